// Stand-in for the AMap map SDK's AbstractGestureMapMessage (the SDK is not served).
package com.autonavi.amap.mapcore.message;

public abstract class AbstractGestureMapMessage {
}
