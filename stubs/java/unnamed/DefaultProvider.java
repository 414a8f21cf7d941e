// Stand-in for protobuf's full ExtensionRegistry, which ProviderFactory creates reflectively.
package unnamed;

public class DefaultProvider implements Provider {
}
