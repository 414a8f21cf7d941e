/*
 * Tracks a multi-pointer drag on top of the base detector ay and reports its start, updates and
 * end to a Listener. Each call to d recomputes delta as the move of the point az.f returns, from
 * the stored event copy to the new event, and adds it to totalDelta. Method c begins the gesture
 * for codes 5 and 2 once j returns false; method b feeds updates for code 2 and ends the gesture
 * for codes 3 and 6. The stored event is replaced only when the listener accepts an update, so
 * deltas are measured from the last accepted event.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.amap.api.col.sl3.ay;
import com.amap.api.col.sl3.az;

public final class TwoFingerGestureDetector extends ay {
    /**
     * Shared zero handed out as delta when pointer counts differ; callers of getDelta must not
     * modify it, or every later zero delta would change as well.
     */
    public static final PointF ZERO_POINT = new PointF();

    public final Listener listener;

    public PointF currentFocus;
    public PointF delta = new PointF();

    /**
     * While true the gesture has not begun: onGestureBegin has not been called and no end will be
     * reported.
     */
    public boolean sloppyGesture;

    public PointF previousFocus;

    /**
     * Running sum of every delta computed by d, starting at (0,0).
     */
    public PointF totalDelta = new PointF();

    public final PointF getDelta() {
        return this.delta;
    }

    @Override // com.amap.api.col.sl3.ay
    public final void d(MotionEvent motionEvent) {
        super.d(motionEvent);
        MotionEvent motionEvent2 = this.c;
        this.currentFocus = az.f(motionEvent);
        this.previousFocus = az.f(motionEvent2);
        PointF delta2;
        // When the stored event and the new one have different pointer counts the delta is forced
        // to zero instead of subtracted; with equal counts, points (100,200) then (112,195) give a
        // delta of (12,-5).
        if (this.c.getPointerCount() != motionEvent.getPointerCount()) {
            delta2 = ZERO_POINT;
        } else {
            delta2 = new PointF(currentFocus.x - previousFocus.x, currentFocus.y - previousFocus.y);
        }
        this.delta = delta2;
        // totalDelta is updated in place, so a reference to it obtained earlier sees the new sum.
        delta2 = this.totalDelta;
        delta2.x = delta2.x + this.delta.x;
        delta2 = this.totalDelta;
        delta2.y = delta2.y + this.delta.y;
    }

    @Override // com.amap.api.col.sl3.ay
    public final void a() {
        super.a();
        // A reset always clears the sloppy flag, so each gesture starts unflagged until j is
        // consulted.
        this.sloppyGesture = false;
    }

    @Override // com.amap.api.col.sl3.ay
    public final void c(int i, MotionEvent motionEvent, int i2) {
        switch (i) {
            // Code 2, the value of MotionEvent.ACTION_MOVE: while the gesture is still sloppy each
            // move asks j again, and the first false result begins the gesture and stores the
            // listener's answer in b.
            case 2:
                if (this.sloppyGesture) {
                    this.sloppyGesture = j(motionEvent, i2);
                    if (!this.sloppyGesture) {
                        b = this.listener.onGestureBegin(this);
                        return;
                    }
                    return;
                }
                return;
            // Code 5, the value of MotionEvent.ACTION_POINTER_DOWN: resets, keeps its own copy of
            // the event through MotionEvent.obtain since the caller may recycle the original,
            // zeroes g and computes the first delta before deciding whether to begin.
            case 5:
                a();
                this.c = MotionEvent.obtain(motionEvent);
                g = 0L;
                d(motionEvent);
                this.sloppyGesture = j(motionEvent, i2);
                if (!this.sloppyGesture) {
                    b = this.listener.onGestureBegin(this);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override // com.amap.api.col.sl3.ay
    public final void b(int i, MotionEvent motionEvent) {
        switch (i) {
            case 2:
                d(motionEvent);
                // An update goes to the listener only when e / f exceeds 0.67; only if the
                // listener returns true is the stored copy recycled and replaced, so a refused
                // update leaves later deltas measured from the older event.
                if (e / f > 0.67f && this.listener.onGestureUpdate(this)) {
                    this.c.recycle();
                    this.c = MotionEvent.obtain(motionEvent);
                    return;
                }
                return;
            // Code 3, the value of ACTION_CANCEL, ends without computing a delta; code 6, the
            // value of ACTION_POINTER_UP, computes one first so the listener sees the final move.
            // onGestureEnd is called only if the gesture had begun.
            case 3:
                if (!this.sloppyGesture) {
                    this.listener.onGestureEnd(this);
                }
                a();
                return;
            case 6:
                d(motionEvent);
                if (!this.sloppyGesture) {
                    this.listener.onGestureEnd(this);
                }
                a();
                return;
            default:
                return;
        }
    }

    public TwoFingerGestureDetector(Context context, Listener listener) {
        super(context);
        this.listener = listener;
    }

    public interface Listener {
        boolean onGestureBegin(TwoFingerGestureDetector twoFingerGestureDetector);

        void onGestureEnd(TwoFingerGestureDetector twoFingerGestureDetector);

        boolean onGestureUpdate(TwoFingerGestureDetector twoFingerGestureDetector);
    }
}
