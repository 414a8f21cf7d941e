// Stand-in for the AMap map SDK's render callback (the SDK is not served).
package unnamed;

public interface MapRenderCallback {
}
