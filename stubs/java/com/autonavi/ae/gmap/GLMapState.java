// Stand-in for the AMap map SDK's GLMapState (the SDK is not served): the camera of the map.
package com.autonavi.ae.gmap;

import android.graphics.Point;

public class GLMapState {
    public Point center;
    public float zoom;
    public float bearing;
    public float tilt;
}
