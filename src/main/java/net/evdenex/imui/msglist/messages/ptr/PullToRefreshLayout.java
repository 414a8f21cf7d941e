package net.evdenex.imui.msglist.messages.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container that unnamed.PullToRefreshListener reports on. Nothing in this commit shows a
 * message list or registers such a listener, so it holds no pull handling of its own.
 */
public class PullToRefreshLayout extends FrameLayout {

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
