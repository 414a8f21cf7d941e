// Stand-in for the AMap map SDK's IAMap (the SDK is not served).
package com.autonavi.amap.mapcore.interfaces;

public interface IAMap {
}
