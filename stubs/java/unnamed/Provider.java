// Stand-in for protobuf-lite's ExtensionRegistryLite as ProviderFactory hands it out.
package unnamed;

public interface Provider {
}
