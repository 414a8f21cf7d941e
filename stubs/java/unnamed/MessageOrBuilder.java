// Stand-in for protobuf-lite's MessageLiteOrBuilder, the base of messages and their builders.
package unnamed;

public interface MessageOrBuilder {
}
