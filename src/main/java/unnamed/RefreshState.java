package unnamed;

/**
 * What PullToRefreshListener.onPullStateChanged reports of a pull in progress. Nothing in this
 * commit raises that callback, so it carries no data yet.
 */
public class RefreshState {
}
