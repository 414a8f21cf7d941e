// Stand-in for the AMap map SDK's overlay manager (the SDK is not served).
package unnamed;

public class OverlayController {
}
