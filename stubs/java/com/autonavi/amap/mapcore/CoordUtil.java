// Stand-in for the AMap map SDK's CoordUtil (the SDK is not served). Its conversion is native, in the SDK's
// libwgs2gcj.so, which CoordinateTransform loads when the file is there.
package com.autonavi.amap.mapcore;

public class CoordUtil {
    public static native int convertToGcj(double[] wgs, double[] gcj);
}
