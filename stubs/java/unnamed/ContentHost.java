// Stand-in for the SmartRefreshLayout part that AppBarOffsetBinder reaches: a host whose content container can stop
// scrolling by itself.
package unnamed;

public interface ContentHost {
    Container getContainer();

    interface Container {
        void setScrollEnabled(boolean enabled);
    }
}
