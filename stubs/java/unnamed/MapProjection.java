// Stand-in for the AMap map SDK's map projection (the SDK is not served).
package unnamed;

public class MapProjection {
}
