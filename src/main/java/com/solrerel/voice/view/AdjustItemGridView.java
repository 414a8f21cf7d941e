/*
 * Shows a four-column grid of icon tiles from a list that the view owns, and marks selected
 * entries with a highlighted background and a check icon. Callers fill or replace the list through
 * setItems or setItem, and selectItem moves the selected flag from the previous entry to a new
 * one. Each of these calls notifyDataSetChanged so that the inner adapter rebinds tiles from the
 * current list. A tap on a tile updates selectedItem and reports the position and item to the
 * registered listener. init runs in every constructor and creates the list and adapter that all
 * the other methods use.
 */
package com.solrerel.voice.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.solrerel.voice.wifiassistant.R;

import java.util.ArrayList;
import java.util.List;

public class AdjustItemGridView extends GridView {

    public GridAdapter adapter;
    public List<GridItem> items;
    public Context context;
    /**
     * Holds the entry most recently chosen by selectItem or a tap, and is null until then;
     * selectItem clears this entry's flag before it marks the new one.
     */
    public GridItem selectedItem;

    public interface OnItemClickListener{

        /**
         * 某项被点击
         * @param pos 点击的位置
         * @param item 点击项
         */
        void onItemClick(int pos, GridItem item);

    }

    /**
     * While this is null, taps on tiles do nothing at all, not even an update to selectedItem.
     */
    public OnItemClickListener listener;

    /**
     * 设置调节项卡，改变项卡选中状态
     * @param pos 索引
     */
    public void selectItem(int pos){
        // A position outside the list throws IndexOutOfBoundsException before any state changes.
        GridItem item = items.get(pos);
        if(selectedItem != null) {
            // The check compares ids, not references, so a different object with the current
            // item's id counts as already selected and returns without a redraw.
            if (GridItem.getId(selectedItem) == GridItem.getId(item))
                return;
            selectedItem.setSelected(false);
        }
        selectedItem = item;
        selectedItem.setSelected(true);

        adapter.notifyDataSetChanged();
    }

    public void setItem(int pos, GridItem item){
        // The new entry's own selected flag is shown as it is, and selectedItem keeps pointing at
        // the old object if that was the selected one.
        items.set(pos, item);
        adapter.notifyDataSetChanged();
    }

    /**
     * 设置对应的调节项数据源
     * @param items 数据源
     */
    public void setItems(List<GridItem> items){

        // A null list is ignored, and an empty list clears the grid; the copy goes into the
        // existing list so that the adapter keeps reading the same instance.
        if(items != null) {
            this.items.clear();
            this.items.addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnAdjustItemListener(OnItemClickListener listener){
        this.listener = listener;
    }

    public AdjustItemGridView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public AdjustItemGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public AdjustItemGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    public final void init(){
        this.adapter = new GridAdapter();
        items = new ArrayList<>();
        setAdapter(adapter);
        setNumColumns(4);
    }

    static public class GridItem{
        public boolean selected = false;
        public int id;
        public String label;
        public Drawable icon;

        public static boolean isSelected(GridItem item) {
            return item.selected;
        }

        public static int getId(GridItem item) {
            return item.id;
        }

        public Drawable getIcon() {
            return icon;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setIcon(Drawable icon) {
            this.icon = icon;
        }
    }

    public class GridAdapter extends BaseAdapter{

        public class ViewHolder2{
            public View rootView;
            public ImageView imageView;
            public ImageView selectIcon;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are list positions, not GridItem.id values.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder2 viewHolder2;
            View view;
            // New rows inflate the layout and look up their children once, then store the holder
            // in the tag; recycled rows read the holder back from that tag.
            if(convertView == null){
                view = LayoutInflater.from(context).inflate(R.layout.view_soundbox_adjust_item, null);

                viewHolder2 = new ViewHolder2();
                viewHolder2.rootView = view.findViewById(R.id.rootView);
                viewHolder2.imageView = view.findViewById(R.id.ImageView_item);
                viewHolder2.selectIcon = view.findViewById(R.id.SelectIcon);
                view.setTag(viewHolder2);

            }else{
                view = convertView;
                viewHolder2 = (ViewHolder2) convertView.getTag();
            }

            GridItem item;

            // A null entry skips binding, so a recycled view keeps the icon and background it last
            // showed.
            if((item = items.get(position)) != null){

                viewHolder2.imageView.setImageDrawable(item.getIcon());
                // Both branches set the background and the icon visibility because a recycled view
                // still carries the previous row's state.
                if(GridItem.isSelected(item)){
                    viewHolder2.rootView.setBackground(getResources().getDrawable(R.drawable.soundbox_adjust_item_selected_bg));
                    viewHolder2.selectIcon.setVisibility(VISIBLE);
                }else {
                    viewHolder2.rootView.setBackground(null);
                    viewHolder2.selectIcon.setVisibility(GONE);
                }
                viewHolder2.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The tapped item's own selected flag is not set here, and no redraw is
                        // requested.
                        if(listener != null){
                            if(selectedItem == null){
                                selectedItem = items.get(position);
                            }else {
                                selectedItem.setSelected(false);
                                selectedItem = items.get(position);
                            }
                            listener.onItemClick(position, items.get(position));
                        }

                    }
                });
            }

            return view;
        }
    }
}
