// Stand-in for protobuf-lite's ExtensionSchema as FactoryHolder hands it out.
package unnamed;

public interface SchemaProvider {
}
