// Stand-in for the AMap map SDK's EAMapPlatformGestureInfo (the SDK is not served).
package com.autonavi.ae.gmap.gesture;

public class EAMapPlatformGestureInfo {
}
