// Stand-in for the AMap map SDK's IPoint (the SDK is not served).
package com.autonavi.amap.mapcore;

public class IPoint {
}
