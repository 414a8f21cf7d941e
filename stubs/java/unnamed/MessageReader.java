// Stand-in for protobuf-lite's Reader, the field-by-field input of a schema.
package unnamed;

public interface MessageReader {
}
