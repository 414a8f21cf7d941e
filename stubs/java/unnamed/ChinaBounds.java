// Stand-in for the AMap SDK's China check: the rectangle inside which GCJ-02 offsets apply.
package unnamed;

public abstract class ChinaBounds {
    public static boolean isInChina(double latitude, double longitude) {
        return longitude >= 72.004 && longitude <= 137.8347 && latitude >= 0.8293 && latitude <= 55.8271;
    }
}
