// Stand-in for the AMap map SDK's LatLngBounds (the SDK is not served).
package com.amap.api.maps.model;

public class LatLngBounds {
}
