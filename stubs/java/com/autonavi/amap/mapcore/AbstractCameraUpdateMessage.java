// Stand-in for the AMap map SDK's AbstractCameraUpdateMessage (the SDK is not served): a camera change, where a null
// point or a NaN value leaves that part of the camera as it is.
package com.autonavi.amap.mapcore;

import android.graphics.Point;

import com.autonavi.ae.gmap.GLMapState;

public abstract class AbstractCameraUpdateMessage {
    public Point geoPoint;
    public float zoom = Float.NaN;
    public float bearing = Float.NaN;
    public float tilt = Float.NaN;

    public abstract void mergeCameraUpdateDelegate(AbstractCameraUpdateMessage cameraUpdateDelegate);

    public abstract void runCameraUpdate(GLMapState mapState);

    public void normalChange(GLMapState mapState) {
        if (geoPoint != null) {
            mapState.center = geoPoint;
        }
        if (!Float.isNaN(zoom)) {
            mapState.zoom = zoom;
        }
        if (!Float.isNaN(bearing)) {
            mapState.bearing = bearing;
        }
        if (!Float.isNaN(tilt)) {
            mapState.tilt = tilt;
        }
    }
}
