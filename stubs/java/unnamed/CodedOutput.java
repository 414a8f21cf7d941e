// Stand-in for protobuf-lite's CodedOutputStream, the wire output a message writes to.
package unnamed;

public abstract class CodedOutput {
}
