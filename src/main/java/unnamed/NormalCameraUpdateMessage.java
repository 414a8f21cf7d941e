/*
 * Camera update that applies position, zoom, bearing and tilt as a plain change to the map state.
 */
package unnamed;

import android.graphics.Point;

import com.autonavi.ae.gmap.GLMapState;
import com.autonavi.amap.mapcore.AbstractCameraUpdateMessage;

public final class NormalCameraUpdateMessage extends AbstractCameraUpdateMessage {
    @Override
    public final void mergeCameraUpdateDelegate(AbstractCameraUpdateMessage cameraUpdateDelegate) {
        Point geoPoint = this.geoPoint;
        cameraUpdateDelegate.geoPoint = geoPoint == null ? cameraUpdateDelegate.geoPoint : geoPoint;
        cameraUpdateDelegate.zoom = Float.isNaN(this.zoom) ? cameraUpdateDelegate.zoom : this.zoom;
        cameraUpdateDelegate.bearing = Float.isNaN(this.bearing) ? cameraUpdateDelegate.bearing : this.bearing;
        cameraUpdateDelegate.tilt = Float.isNaN(this.tilt) ? cameraUpdateDelegate.tilt : this.tilt;
    }

    @Override
    public final void runCameraUpdate(GLMapState mapState) {
        this.normalChange(mapState);
    }
}
