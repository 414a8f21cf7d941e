// Stand-in for the AMap map SDK's ICircle (the SDK is not served).
package com.autonavi.amap.mapcore.interfaces;

public interface ICircle {
}
