package net.evdenex.imui.msglist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A row container that can keep touches from its children, so that in select mode a tap anywhere
 * on the row reaches the container's own click listener.
 */
public class ChildClickableLinearLayout extends LinearLayout {

    private boolean childClickable = true;

    public ChildClickableLinearLayout(Context context) {
        super(context);
    }

    public ChildClickableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChildClickable(boolean clickable) {
        childClickable = clickable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !childClickable || super.onInterceptTouchEvent(ev);
    }
}
