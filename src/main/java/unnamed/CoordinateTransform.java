/*
 * Converts map coordinates between WGS-84 and GCJ-02. wgsToGcj returns points outside ChinaBounds
 * unchanged, loads the native library until one load succeeds (shared static libraryLoaded), and
 * hands a pooled DPoint to convertToGcjPoint, which uses CoordUtil or falls back to Approximation.
 * gcjToWgs84 goes the other way with the two-pass offsetByIteration, adding a further correction
 * from the forward offset series for points in the Taiwan polygon. DPoint values come from a pool
 * via obtain and go back with recycle once read.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.amap.api.maps.model.LatLng;
import com.autonavi.amap.mapcore.CoordUtil;
import com.autonavi.amap.mapcore.DPoint;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class CoordinateTransform {
    public static boolean libraryLoaded = false;
    public static double PI = 3.14159265358979324;
    public static final double[] taiwanNorthPoint = new double[]{25.575374, 120.391111};
    public static final double[] taiwanSouthPoint = new double[]{21.405235, 121.649046};

    /**
     * Eight vertices, tested with PolygonUtil.contains in gcjToWgs84 for points outside
     * ChinaBounds.
     */
    public static final List<LatLng> taiwanPolygon = new ArrayList(Arrays.asList(new LatLng[]{new LatLng(23.379947, 119.757001), new LatLng(24.983296, 120.474496), new LatLng(25.518722, 121.359866), new LatLng(25.41329, 122.443582), new LatLng(24.862708, 122.288354), new LatLng(24.461292, 122.188319), new LatLng(21.584761, 120.968923), new LatLng(21.830837, 120.654445)}));
    /**
     * Ellipsoid semi-major axis in metres; with eccentricitySquared it turns the metre offsets in
     * gcjToWgs84 into degrees.
     */
    public static double semiMajorAxis = 6378245.0;

    public static double eccentricitySquared = 0.00669342162296594323;

    /**
     * 2e-5 times the sine of the input scaled by 3000 and converted to radians; offsetByIteration
     * adds it to the radius.
     */
    public static double sineOffset(double x) {
        return 2.0E-5 * Math.sin(3000.0 * x * (PI / 180.0));
    }

    /**
     * Like sineOffset but 3e-6 times a cosine; offsetByIteration adds it to the angle.
     */
    public static double cosineOffset(double x) {
        return 3.0E-6 * Math.cos(3000.0 * x * (PI / 180.0));
    }

    /**
     * Applied by decodeOffsetToGcj to coordinates scaled by 100000; offsetY mirrors it with sine
     * and cosine swapped.
     */
    public static double offsetX(double x, double y) {
        return Math.cos(y / 100000.0) * (x / 18000.0) + Math.sin(x / 100000.0) * (y / 9000.0);
    }

    public static double offsetY(double x, double y) {
        return Math.sin(y / 100000.0) * (x / 18000.0) + Math.cos(x / 100000.0) * (y / 9000.0);
    }

    public static LatLng wgsToGcj(Context context, LatLng wgsPoint) {
        // A null context yields null, while a point outside ChinaBounds is returned as is.
        if (context == null) {
            return null;
        } else if (!ChinaBounds.isInChina(wgsPoint.latitude, wgsPoint.longitude)) {
            return wgsPoint;
        } else {
            String dllPath = com.amap.api.col.sl3.f0.a(context, "libwgs2gcj.so");
            // The load is tried only for a non-empty path to an existing file and only until it
            // first succeeds; a failure goes to f0.b and leaves libraryLoaded false, so
            // convertToGcjPoint uses Approximation.
            if (!TextUtils.isEmpty(dllPath) && (new File(dllPath)).exists() && !libraryLoaded) {
                try {
                    System.load(dllPath);
                    libraryLoaded = true;
                } catch (Throwable e) {
                    com.amap.api.col.sl3.f0.b(context, e);
                }
            }

            // DPoint takes longitude as x and latitude as y, so the result is rebuilt as LatLng(y,
            // x) and the point is recycled after reading.
            DPoint dpoint = convertToGcjPoint(DPoint.obtain(wgsPoint.longitude, wgsPoint.latitude), libraryLoaded);
            LatLng latLng = new LatLng(dpoint.y, dpoint.x, false);
            dpoint.recycle();
            return latLng;
        }
    }

    // removes the integer offset from a scaled coordinate, then converts the result to GCJ-02
    public static LatLng decodeOffsetToGcj(Context context, LatLng source) {
        try {
            if (!ChinaBounds.isInChina(source.latitude, source.longitude)) {
                return source;
            }
            double longitude = source.longitude;
            double latitude = source.latitude;
            // Scales to units of 1e-5 degree, truncates toward zero and wraps at 36000000 (360
            // degrees); longitude 116.39 becomes 11639000, which the modulo leaves unchanged.
            double x = (long) (longitude * 100000.0) % 36000000L;
            double y = (long) (latitude * 100000.0) % 36000000L;
            // The first estimate subtracts the offset evaluated at the encoded point itself.
            int firstX = (int) (-offsetX(x, y) + x);
            double firstY = (int) (-offsetY(x, y) + y);
            // The second pass re-evaluates the offset at the first estimate and adds 1 for
            // positive or -1 for negative coordinates before truncation; the latitude step uses
            // the refined secondX, so the order matters.
            double secondX = (int) (-offsetX(firstX, firstY) + x + (x > 0.0 ? 1 : -1));
            DPoint point = DPoint.obtain(secondX / 100000.0, (int) (-offsetY(secondX, firstY) + y + (y > 0.0 ? 1 : -1)) / 100000.0);
            // With a null context this yields null; any throwable in the method returns source
            // unchanged.
            LatLng result = wgsToGcj(context, new LatLng(point.y, point.x, false));
            point.recycle();
            return result;
        } catch (Throwable e) {
            e.printStackTrace();
            return source;
        }
    }

    public static double roundTo8(double d) {
        // Scale 8 with rounding mode 4 (HALF_UP) on the exact binary value; 0.123456786 becomes
        // 0.12345679.
        return (new BigDecimal(d)).setScale(8, 4).doubleValue();
    }

    /**
     * Inverts the forward shift by fixed-point iteration: each pass subtracts the current offset
     * estimate, pushes that guess through the polar perturbation (atan2 angle plus cosineOffset,
     * radius plus sineOffset, then +0.0065 and +0.006), and sets target to guess minus (forward
     * result minus input), so a guess that maps exactly onto the input stays put. Two passes run,
     * each rounded to 8 decimals.
     */
    public static DPoint offsetByIteration(double longitude, double latitude) {
        DPoint targetPoint = null;
        double garbX = 0.006401062;
        double garbY = 0.0060424805;

        double tmpLong;
        double tmpLati;
        for(int i = 0; i < 2; ++i) {
            targetPoint = DPoint.obtain();
            tmpLong = longitude - garbX;
            tmpLati = latitude - garbY;
            DPoint garbPoint = DPoint.obtain();
            double radio = Math.atan2(tmpLati, tmpLong) + cosineOffset(tmpLong);
            double rad = Math.sqrt(tmpLong * tmpLong + tmpLati * tmpLati) + sineOffset(tmpLati);
            garbPoint.x = rad * Math.cos(radio) + 0.0065;
            garbPoint.y = rad * Math.sin(radio) + 0.006;
            garbPoint.x = roundTo8(garbPoint.x);
            garbPoint.y = roundTo8(garbPoint.y);
            targetPoint.x = roundTo8(longitude + tmpLong - garbPoint.x);
            targetPoint.y = roundTo8(latitude + tmpLati - garbPoint.y);
            garbX = longitude - targetPoint.x;
            garbY = latitude - targetPoint.y;
        }

        return targetPoint;
    }

    /**
     * Returns the input unchanged (outside ChinaBounds, or when an exception escapes) or a newly
     * obtained point after recycling the input, so callers recycle only the returned point.
     */
    public static DPoint convertToGcjPoint(DPoint wgsPoint, boolean libraryLoaded) {
        try {
            if (ChinaBounds.isInChina(wgsPoint.y, wgsPoint.x)) {
                double[] dDatas = new double[2];
                if (libraryLoaded) {
                    double[] datas = new double[]{wgsPoint.x, wgsPoint.y};
                    try {
                        // A nonzero status or any throwable from the native converter falls back
                        // to Approximation.
                        int result = CoordUtil.convertToGcj(datas, dDatas);
                        if (result != 0) {
                            dDatas = Approximation.approximate(wgsPoint.x, wgsPoint.y);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        dDatas = Approximation.approximate(wgsPoint.x, wgsPoint.y);
                    }
                } else {
                    dDatas = Approximation.approximate(wgsPoint.x, wgsPoint.y);
                }

                wgsPoint.recycle();
                wgsPoint = DPoint.obtain(dDatas[0], dDatas[1]);
            }
        } catch (Throwable e) {
        }

        return wgsPoint;
    }

    /**
     * Null stays null, and any throwable returns the input.
     */
    public static LatLng gcjToWgs84(LatLng gcjPoint) {
        if (gcjPoint == null) {
            return gcjPoint;
        } else {
            try {
                DPoint newPoint;
                LatLng latLng;
                // Inside ChinaBounds the iterative inverse alone gives the result.
                if (ChinaBounds.isInChina(gcjPoint.latitude, gcjPoint.longitude)) {
                    newPoint = offsetByIteration(gcjPoint.longitude, gcjPoint.latitude);
                    latLng = new LatLng(newPoint.y, newPoint.x, false);
                    newPoint.recycle();
                    return latLng;
                }

                // Outside both ChinaBounds and the Taiwan polygon the point gets no correction.
                if (!PolygonUtil.contains(new LatLng(gcjPoint.latitude, gcjPoint.longitude), taiwanPolygon)) {
                    return gcjPoint;
                }

                newPoint = offsetByIteration(gcjPoint.longitude, gcjPoint.latitude);
                double wgLat = newPoint.y;
                double wgLng = newPoint.x;
                // Forward offset series in metres, centred on longitude 105 and latitude 35: each
                // of dLat and dLng sums a polynomial term and three sine groups scaled by 2/3.
                double dLat = -100.0 + 2.0 * (wgLng - 105.0) + 3.0 * (wgLat - 35.0) + 0.2 * (wgLat - 35.0) * (wgLat - 35.0) + 0.1 * (wgLng - 105.0) * (wgLat - 35.0) + 0.2 * Math.sqrt(Math.abs(wgLng - 105.0));
                dLat += (20.0 * Math.sin(PI * (6.0 * (wgLng - 105.0))) + 20.0 * Math.sin(PI * 2.0 * (wgLng - 105.0))) * 2.0 / 3.0;
                dLat += (20.0 * Math.sin(PI * (wgLat - 35.0)) + 40.0 * Math.sin((wgLat - 35.0) / 3.0 * PI)) * 2.0 / 3.0;
                dLat += (160.0 * Math.sin((wgLat - 35.0) / 12.0 * PI) + 320.0 * Math.sin(PI * (wgLat - 35.0) / 30.0)) * 2.0 / 3.0;
                double dLng = 300.0 + (wgLng - 105.0) + 2.0 * (wgLat - 35.0) + 0.1 * (wgLng - 105.0) * (wgLng - 105.0) + 0.1 * (wgLng - 105.0) * (wgLat - 35.0) + 0.1 * Math.sqrt(Math.abs(wgLng - 105.0));
                dLng += (20.0 * Math.sin(PI * (6.0 * (wgLng - 105.0))) + 20.0 * Math.sin(PI * 2.0 * (wgLng - 105.0))) * 2.0 / 3.0;
                dLng += (20.0 * Math.sin(PI * (wgLng - 105.0)) + 40.0 * Math.sin((wgLng - 105.0) / 3.0 * PI)) * 2.0 / 3.0;
                dLng += (150.0 * Math.sin((wgLng - 105.0) / 12.0 * PI) + 300.0 * Math.sin((wgLng - 105.0) / 30.0 * PI)) * 2.0 / 3.0;
                // Converts metre offsets to degrees with the meridian radius
                // a(1-e²)/(1-e²sin²φ)^1.5 for latitude and the prime-vertical radius
                // a/√(1-e²sin²φ) times cos φ for longitude.
                double radLat = wgLat / 180.0 * PI;
                double magic = Math.sin(radLat);
                magic = 1.0 - eccentricitySquared * magic * magic;
                double sqrtMagic = Math.sqrt(magic);
                dLat = dLat * 180.0 / ((1.0 - eccentricitySquared) * semiMajorAxis / (magic * sqrtMagic) * PI);
                dLng = dLng * 180.0 / (semiMajorAxis / sqrtMagic * Math.cos(radLat) * PI);
                LatLng gcjLatLng = new LatLng(wgLat + dLat, wgLng + dLng);
                // 2·wg − gcj equals wg − (gcj − wg), so the forward offset is subtracted once more
                // from the estimate.
                double retLng = wgLng * 2.0 - gcjLatLng.longitude;
                double retLat = wgLat * 2.0 - gcjLatLng.latitude;
                return new LatLng(retLat, retLng);
            } catch (Throwable e) {
                e.printStackTrace();
                return gcjPoint;
            }
        }
    }

}
