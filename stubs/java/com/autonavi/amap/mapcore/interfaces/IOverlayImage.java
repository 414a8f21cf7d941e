// Stand-in for the AMap map SDK's IOverlayImage (the SDK is not served).
package com.autonavi.amap.mapcore.interfaces;

public interface IOverlayImage {
}
