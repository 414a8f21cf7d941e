// Stand-in for the AMap map SDK's circle overlay base (the SDK is not served).
package unnamed;

public interface BaseCircle {
}
