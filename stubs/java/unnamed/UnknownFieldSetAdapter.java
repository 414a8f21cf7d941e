// Stand-in for protobuf-lite's UnknownFieldSchema, which keeps the fields a schema doesn't know.
package unnamed;

public abstract class UnknownFieldSetAdapter {
}
