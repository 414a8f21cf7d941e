// Stand-in for the AMap map SDK's IndoorBuildingInfo (the SDK is not served).
package com.amap.api.maps.model;

public class IndoorBuildingInfo {
}
