// Stand-in for protobuf-lite's empty ExtensionRegistryLite, ProviderFactory's fallback.
package unnamed;

public class ThrowingFunction implements Provider {
}
