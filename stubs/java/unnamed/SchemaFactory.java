// Stand-in for protobuf-lite's SchemaFactory.
package unnamed;

public interface SchemaFactory {
    MessageSchema createSchema(Class<?> messageType);
}
