/*
 * Operations a map controller offers on top of the SDK's IAMap. They cover conversion between
 * latitude/longitude, geo, pixel, screen and map coordinates, rendering, touch and gesture input,
 * marker images and overlays, camera moves, and switches for traffic, buildings, indoor maps and
 * gestures. The conversion methods return nothing; each writes its result into a point object the
 * caller passes in.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Location;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.autonavi.ae.gmap.GLMapEngine;
import com.autonavi.ae.gmap.GLMapState;
import com.autonavi.ae.gmap.gesture.EAMapPlatformGestureInfo;
import com.autonavi.ae.gmap.listener.AMapWidgetListener;
import com.autonavi.amap.mapcore.AbstractCameraUpdateMessage;
import com.autonavi.amap.mapcore.DPoint;
import com.autonavi.amap.mapcore.FPoint;
import com.autonavi.amap.mapcore.IPoint;
import com.autonavi.amap.mapcore.interfaces.IAMap;
import com.autonavi.amap.mapcore.message.AbstractGestureMapMessage;

public interface MapController extends IAMap {
    Context getMapContext();

    boolean isMapReady();

    void changeRenderMode(int mode);

    /**
     * The output type sets the precision. IPoint holds integer geo or pixel values, DPoint holds
     * double latitude/longitude, and FPoint or PointF hold float map or screen positions. The
     * passed object is the only output.
     */
    void latLngToGeo(double latitude, double longitude, IPoint point);

    void geoToLatLng(int x, int y, DPoint point);

    void changeTrafficState(boolean enabled);

    void changeLogoPosition(int position);

    void geoToMapPoint(int x, int y, FPoint point);

    int getSurfaceWidth();

    String getMapConfig(String str);

    void screenToMapPoint(int x, int y, PointF point);

    void changeIndoorState(boolean enabled);

    /**
     * Marker images come back as MarkerImpl from this method or createMarker, and
     * removeMarkerImage takes such an object back.
     */
    MarkerImpl addMarkerImage(BitmapDescriptor bitmapDescriptor, boolean addToList);

    boolean consumeTouch(MotionEvent motionEvent);

    void changeMapType(int type);

    /**
     * Touch and gesture input enters here and through addTouchEvent, which both take an engine id
     * with the event. consumeTouch, handleTouch and handleGesture instead return a result to the
     * caller.
     */
    void addGestureMessage(int engineId, AbstractGestureMapMessage message);

    float[] getViewMatrix();

    void getGeoCenter(IPoint point);

    void removeMarkerImage(MarkerImpl marker);

    void setCustomStyle(String paramString);

    float getLevelScale(int level);

    void setStyleLayer(String layerName, boolean visible, int mode);

    OverlayController getOverlayController();

    void latLngToPixel(double latitude, double longitude, IPoint point);

    void latLngToMapPoint(double latitude, double longitude, FPoint point);

    void requestRender();

    GLMapEngine getEngine();

    void setRenderPaused(boolean paused);

    boolean removeOverlay(String id);

    boolean isEngineCreated(int engineId);

    float getScale();

    int handleGesture(EAMapPlatformGestureInfo paramEAMapPlatformGestureInfo);

    void resetRender();

    void addTouchEvent(int engineId, MotionEvent motionEvent);

    int getSurfaceHeight();

    SurfaceInfo getSurfaceInfo(int mode);

    boolean isRendering();

    void updateMyLocation(Location location);

    GLMapState getMapState();

    void changeZoomPosition(int position);

    /**
     * Camera changes are AbstractCameraUpdateMessage objects, given either to this method or to
     * animateCameraMessage.
     */
    void moveCameraMessage(AbstractCameraUpdateMessage message);

    void changeZoomGestureState(boolean enabled);

    LatLngBounds getBoundsAt(LatLng latLng, float zoom);

    void clearCache();

    int getCoordType(int mode);

    int getGlMode();

    void pixelToGeo(int x, int y, IPoint point);

    float getMaxZoom();

    float getZoomOffset(int level);

    boolean handleTouch(MotionEvent motionEvent);

    void changeScrollGestureState(boolean enabled);

    void destroyMap();

    MarkerImpl createMarker(BitmapDescriptor bitmapDescriptor);

    void refreshMap();

    void setLevelScale(int level, float scale);

    MapProjection getMapProjection();

    void animateCameraMessage(AbstractCameraUpdateMessage message);

    void setRenderCallback(MapRenderCallback callback);

    void changeMapMode(int mode);

    float getMinZoom();

    void changeGestureState(boolean first, boolean second);

    boolean hasOverlay(String id);

    void changeBuildingState(boolean enabled);

    void resumeRender();

    float getPixelRatio(int engineId);

    boolean isIndoorShown();

    /**
     * Custom styles arrive either as a string through setCustomStyle or as raw bytes with a
     * boolean flag here.
     */
    void setCustomStyleData(boolean enabled, byte[] data);

    void pauseRender();

    void setWidgetListener(AMapWidgetListener listener);

    Point getCenterPoint();

    void pixelToLatLng(int x, int y, DPoint point);

    float getTilt();

    void screenToGeo(float x, float y, IPoint point);

    float getRotation();

    void changeTouchPoiState(boolean enabled);

    int getMapMode();

    void stopAnimation();

    void setSurfaceSize(int width, int height);

    View getMapView();
}
