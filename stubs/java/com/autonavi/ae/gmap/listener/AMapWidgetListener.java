// Stand-in for the AMap map SDK's AMapWidgetListener (the SDK is not served).
package com.autonavi.ae.gmap.listener;

public interface AMapWidgetListener {
}
