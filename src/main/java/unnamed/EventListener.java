package unnamed;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

/**
 * Callback that receives the refresh layout an event concerns; the kernel's OnLoadMoreListener
 * serves the same role where the TF card list loads more songs.
 */
public interface EventListener {
    void onEvent(RefreshLayout marker);
}
