// Stand-in for SmartRefreshLayout's listener of whether the app bar is fully expanded or fully collapsed.
package unnamed;

public interface OffsetListener {
    void onOffsetStateChanged(boolean expanded, boolean collapsed);
}
