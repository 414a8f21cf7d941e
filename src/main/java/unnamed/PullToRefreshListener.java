/*
 * Callback contract for a pull-to-refresh layout. Each method receives the layout that fired it,
 * and the state-change callback also gets a moving flag, a byte state code and the new
 * RefreshState.
 */
package unnamed;

import net.evdenex.imui.msglist.messages.ptr.PullToRefreshLayout;

/**
 * 下拉刷新状态监听回调
 */
public interface PullToRefreshListener {

    void onRefreshStarted(PullToRefreshLayout layout);

    void onRefreshFinished(PullToRefreshLayout layout);

    void onPullCancelled(PullToRefreshLayout layout);

    void onPullComplete(PullToRefreshLayout layout);

    void onPullStateChanged(PullToRefreshLayout layout, boolean moving, byte state, RefreshState newState);
}
