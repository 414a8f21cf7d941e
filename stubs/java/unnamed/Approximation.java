// Stand-in for the AMap SDK's Java WGS-84 to GCJ-02 conversion, used where its native one is missing. It is the
// forward offset that CoordinateTransform.gcjToWgs84 also writes out, on the same ellipsoid.
package unnamed;

public abstract class Approximation {
    /** Returns {longitude, latitude} in GCJ-02. */
    public static double[] approximate(double longitude, double latitude) {
        double x = longitude - 105.0;
        double y = latitude - 35.0;
        double pi = CoordinateTransform.PI;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        dLat += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        dLat += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
        dLat += (160.0 * Math.sin(y / 12.0 * pi) + 320.0 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        dLng += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
        dLng += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
        dLng += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0 * pi)) * 2.0 / 3.0;
        double a = CoordinateTransform.semiMajorAxis;
        double ee = CoordinateTransform.eccentricitySquared;
        double radLat = latitude / 180.0 * pi;
        double magic = 1.0 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = dLat * 180.0 / ((1.0 - ee) * a / (magic * sqrtMagic) * pi);
        dLng = dLng * 180.0 / (a / sqrtMagic * Math.cos(radLat) * pi);
        return new double[] {longitude + dLng, latitude + dLat};
    }
}
