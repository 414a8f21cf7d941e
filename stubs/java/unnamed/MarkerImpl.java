// Stand-in for the AMap map SDK's marker implementation (the SDK is not served).
package unnamed;

public class MarkerImpl {
}
