// Stand-in for the AMap SDK's polygon test: whether a point lies inside a polygon (even-odd rule).
package unnamed;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public abstract class PolygonUtil {
    public static boolean contains(LatLng point, List<LatLng> polygon) {
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            LatLng a = polygon.get(i);
            LatLng b = polygon.get(j);
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                    && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }
}
