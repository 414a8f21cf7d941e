/*
 * Builds a bottom popup that shows a vertical list of text rows and a cancel button. The base
 * class passes its content object to createContentView, and that object must be a List<String>.
 * createView inflates the layout, keeps the row container in itemContainer and fills it through
 * populateItems. populateItems can be called again later to replace the rows.
 */
package com.solrerel.voice.popwin;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrerel.voice.wifiassistant.R;

import java.util.List;

import unnamed.BasePopupMenu;

/**
 * 通用的底部弹出列表菜单
 */
public class ListBottomPushMenu extends BasePopupMenu {
    /**
     * Only createView assigns this, and populateItems dereferences it, so createView has to run
     * before populateItems.
     */
    public LinearLayout itemContainer;

    public interface BottomPushMenuListener {
    }

    public ListBottomPushMenu(Context context) {
        super(context, null);
    }

    // 监听器未被保存，始终返回null
    public static BottomPushMenuListener getListener(ListBottomPushMenu menu) {
        return null;
    }

    public void setOnBottomPushMenuListener(BottomPushMenuListener listener) {
    }

    @Override
    public View createContentView(Object o) {
        return createView((List<String>) o);
    }

    public View createView(List<String> items) {
        View contentView = View.inflate(context, R.layout.bottom_push_list_menu, null);
        itemContainer = (LinearLayout) contentView.findViewById(R.id.Container_items);

        this.populateItems(items);
        contentView.findViewById(R.id.Btn_cancel).setOnClickListener(view -> {
            getListener(this);
            dismiss();
        });
        return contentView;
    }

    public void populateItems(List<String> items) {
        // A null or empty list returns before removeAllViews, so the rows already shown stay in
        // place instead of being cleared.
        if (items == null || items.isEmpty()) {
            return;
        }
        itemContainer.removeAllViews();
        for (String name : items) {
            // Each name gets its own inflated row, and rows are added in list order; duplicate
            // names give duplicate rows.
            View v = View.inflate(context, R.layout.view_bp_list_item, null);
            TextView textView = (TextView) v.findViewById(R.id.TextView_value);
            textView.setText(name);
            itemContainer.addView(v);
            v.setOnClickListener(view -> getListener(this));
        }
    }
}
