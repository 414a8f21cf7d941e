/*
 * Declares what a map building overlay exposes: an id, its BuildingOverlayOptions, visibility,
 * z-index drawing order, an untyped point list, and teardown through destroy.
 */
package unnamed;

import com.amap.api.maps.model.BuildingOverlayOptions;

import java.util.List;

/**
 * 地图楼块图层接口。
 */
public interface BuildingOverlayDelegate {
    void destroy();

    String getId();

    public BuildingOverlayOptions getOptions();

    public void setOptions(BuildingOverlayOptions options);

    public void setVisible(boolean visible);

    public boolean isVisible();

    public void setZIndex(float zIndex);

    public float getZIndex();

    public void setPoints(List list);

    public List getPoints();
}
