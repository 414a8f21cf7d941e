// Stand-in for SmartRefreshLayout's RefreshLayout under the name EventListener (its OnLoadMoreListener) gives it; it is that interface.
package unnamed;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public interface Marker extends RefreshLayout {
}
