// Stand-in for the AMap map SDK's DPoint (the SDK is not served): a point in doubles, x the longitude and y the
// latitude, taken from and given back to a small pool.
package com.autonavi.amap.mapcore;

import java.util.ArrayDeque;

public class DPoint {
    private static final ArrayDeque<DPoint> POOL = new ArrayDeque<>();
    public double x;
    public double y;

    public static DPoint obtain() {
        return obtain(0, 0);
    }

    public static DPoint obtain(double x, double y) {
        DPoint point;
        synchronized (POOL) {
            point = POOL.poll();
        }
        if (point == null) {
            point = new DPoint();
        }
        point.x = x;
        point.y = y;
        return point;
    }

    public void recycle() {
        synchronized (POOL) {
            if (POOL.size() < 32) {
                POOL.push(this);
            }
        }
    }
}
