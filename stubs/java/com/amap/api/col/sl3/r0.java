// Stand-in for the AMap SDK's request base (the SDK is not served), as CustomRequest fills it in.
package com.amap.api.col.sl3;

import java.util.Map;

public abstract class r0 {
    public abstract byte[] getEntityBytes();

    public abstract Map<String, String> getParams();

    public abstract Map<String, String> getRequestHead();

    public abstract String getURL();
}
