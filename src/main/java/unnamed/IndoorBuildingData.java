/*
 * Data holder extending the map SDK's IndoorBuildingInfo with public fields for a building, its
 * floors and an icon URL; center stays null until assigned.
 */
package unnamed;

import android.graphics.Point;

import com.amap.api.maps.model.IndoorBuildingInfo;

public final class IndoorBuildingData extends IndoorBuildingInfo {
    public String buildingName;
    public String poiId;
    public int currentFloorIndex;
    public String[] floorNames;
    public int floorCount;
    public int[] floorIndexes;
    public String iconUrl;
    public Point center = null;
}
