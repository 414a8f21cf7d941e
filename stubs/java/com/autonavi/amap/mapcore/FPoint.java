// Stand-in for the AMap map SDK's FPoint (the SDK is not served).
package com.autonavi.amap.mapcore;

public class FPoint {
}
