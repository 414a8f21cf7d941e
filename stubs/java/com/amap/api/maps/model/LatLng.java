// Stand-in for the AMap map SDK's LatLng (the SDK is not served): a latitude and longitude in degrees.
package com.amap.api.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** The SDK's unchecked form; values are taken as they are either way here. */
    public LatLng(double latitude, double longitude, boolean isCheck) {
        this(latitude, longitude);
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
