// Stand-in for protobuf-lite's FieldSet of a message's extensions.
package unnamed;

public class ExtensionFieldSet {
}
