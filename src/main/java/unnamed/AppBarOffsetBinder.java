/*
 * Turns the scroll position of each AppBarLayout in a CoordinatorLayout into two flags for a
 * caller's OffsetListener. For a CoordinatorLayout it first turns off scrolling on the host's
 * container, then attaches one offset listener to each AppBarLayout that is a direct child. Other
 * view types are ignored, and any throwable during setup is printed and swallowed.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public abstract class AppBarOffsetBinder {
    // Reports for each AppBarLayout in a CoordinatorLayout whether it is fully expanded or fully collapsed.
    public static void setupAppBarOffsets(View view, ContentHost host, OffsetListener listener) {
        try {
            if (view instanceof CoordinatorLayout) {
                // Only runs for a CoordinatorLayout, so other views leave the container's
                // scrolling as it was.
                host.getContainer().setScrollEnabled(false);
                ViewGroup viewGroup = (ViewGroup) view;
                // Walks the direct children from last to first; AppBarLayouts nested deeper are
                // not found.
                for (int childCount = viewGroup.getChildCount() - 1; childCount >= 0; childCount--) {
                    View childAt = viewGroup.getChildAt(childCount);
                    if (childAt instanceof AppBarLayout) {
                        ((AppBarLayout) childAt).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                            @Override
                            public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
                                // Offset is 0 when fully expanded and negative while collapsing:
                                // with a scroll range of 200, offset -200 reports (false, true)
                                // and offset -50 reports (false, false).
                                listener.onOffsetStateChanged(offset >= 0, appBarLayout.getTotalScrollRange() + offset <= 0);
                            }
                        });
                    }
                }
            }
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}
