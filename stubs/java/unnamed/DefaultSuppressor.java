// Stand-in for kotlin's default PlatformImplementations: ThrowableSuppressor as it is.
package unnamed;

public class DefaultSuppressor extends ThrowableSuppressor {
}
