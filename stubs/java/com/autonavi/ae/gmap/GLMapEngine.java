// Stand-in for the AMap map SDK's GLMapEngine (the SDK is not served).
package com.autonavi.ae.gmap;

public class GLMapEngine {
}
