// Stand-in for protobuf-lite's Schema, cut to the merge that SchemaRegistry calls.
package unnamed;

public interface MessageSchema {
    void mergeFrom(Object message, MessageReader reader, ExtensionRegistry extensionRegistry) throws MessageParseException;
}
