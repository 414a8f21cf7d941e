/*
 * Contract for overlay images drawn by a MapController. An overlay is attached to a controller and
 * drawn with a float matrix, an int and a float, and it answers queries on removal, bounds, info
 * window, clickability, drawability and display level.
 */
package unnamed;

import android.graphics.Rect;

import com.autonavi.amap.mapcore.interfaces.IOverlayImage;

public interface OverlayDrawable extends IOverlayImage {
    void attach(MapController mapController);

    void draw(MapController mapController, float[] ms, int i, float f);

    void setDisplayed(boolean visible);

    boolean isRemoved();

    Rect getBounds();

    boolean isInfoWindowShown();

    boolean isClickable();

    boolean isDrawable();

    int getDisplayLevel();
}
