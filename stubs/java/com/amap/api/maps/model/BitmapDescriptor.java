// Stand-in for the AMap map SDK's BitmapDescriptor (the SDK is not served): the image of a marker.
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
