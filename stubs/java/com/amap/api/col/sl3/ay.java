// Stand-in for the AMap SDK's base gesture detector (the SDK is not served): keeps the previous event (c), the
// pressures of this and the previous event (e, f) and the time between them (g), and whether a gesture is in
// progress (b); each touch goes to the start handler c() or, during a gesture, to b().
package com.amap.api.col.sl3;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public abstract class ay {
    public final Context context;
    public final float edgeSlop;
    public boolean b;
    public MotionEvent c;
    public MotionEvent current;
    public float e;
    public float f;
    public long g;

    public ay(Context context) {
        this.context = context;
        this.edgeSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (b) {
            b(action, event);
        } else {
            c(action, event, event.getActionIndex());
        }
        return true;
    }

    /** Handles a touch while no gesture is in progress. */
    public abstract void c(int action, MotionEvent event, int pointerIndex);

    /** Handles a touch during a gesture. */
    public abstract void b(int action, MotionEvent event);

    /** Takes event as the current one; c must hold the previous event. */
    public void d(MotionEvent event) {
        if (current != null) {
            current.recycle();
        }
        current = MotionEvent.obtain(event);
        g = event.getEventTime() - c.getEventTime();
        e = event.getPressure(event.getActionIndex());
        f = c.getPressure(c.getActionIndex());
    }

    public void a() {
        if (c != null) {
            c.recycle();
            c = null;
        }
        if (current != null) {
            current.recycle();
            current = null;
        }
        b = false;
    }

    /** A gesture is sloppy while one of its first two fingers is within the edge slop of the screen. */
    public boolean j(MotionEvent event, int pointerIndex) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float offsetX = event.getRawX() - event.getX();
        float offsetY = event.getRawY() - event.getY();
        for (int i = 0; i < Math.min(2, event.getPointerCount()); i++) {
            float x = event.getX(i) + offsetX;
            float y = event.getY(i) + offsetY;
            if (x < edgeSlop || y < edgeSlop || x > metrics.widthPixels - edgeSlop || y > metrics.heightPixels - edgeSlop) {
                return true;
            }
        }
        return false;
    }
}
