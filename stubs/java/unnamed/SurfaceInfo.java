// Stand-in for the AMap map SDK's render-surface description (the SDK is not served).
package unnamed;

public class SurfaceInfo {
}
