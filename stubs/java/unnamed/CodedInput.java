// Stand-in for protobuf-lite's CodedInputStream, the wire input a builder merges from.
package unnamed;

public abstract class CodedInput {
}
