// Stand-in for the AMap SDK's gesture helpers (the SDK is not served); f is the focus point of the fingers down.
package com.amap.api.col.sl3;

import android.graphics.PointF;
import android.view.MotionEvent;

public abstract class az {
    public static PointF f(MotionEvent event) {
        int count = event.getPointerCount();
        float x = 0;
        float y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        return new PointF(x / count, y / count);
    }
}
