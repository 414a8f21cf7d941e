/*
 * Offers a fixed single-choice list of current values, from 2500 down to 500 in steps of 100, each
 * shown through the mA string resource. One position is marked with a check view, chosen through
 * setSelectedIndex, which redraws the list.
 */
package com.solrerel.voice.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrerel.voice.wifiassistant.R;

import java.util.ArrayList;
import java.util.List;

public class DischargeLimitAdapter extends BaseAdapter {

    public Context context;
    public List items;
    public int selectedIndex = 0;
    public LayoutInflater inflater;


    public DischargeLimitAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList();
        this.inflater = LayoutInflater.from(context);

        // Counts 25 down to 5, giving 21 boxed integers: 2500, 2400, …, 500.
        for (int i = 25; i > 4; i--) {
            this.items.add(i * 100);
        }
        notifyDataSetChanged();
    }

    public List getItems() {
        return this.items;
    }

    /**
     * -1 falls back to the first item (2500); any other value is kept as given, so an out-of-range
     * index marks no row.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = 0;
        if (index != -1) {
            this.selectedIndex = index;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        AlarmViewHolder viewHolder;
        if (view == null) {
            view = this.inflater.inflate(R.layout.power_adapter_alarm, viewGroup, false);
            viewHolder = new AlarmViewHolder();
            viewHolder.checkView = (ImageView) view.findViewById(R.id.alarm_check);
            viewHolder.textView = (TextView) view.findViewById(R.id.alarm_text);
            view.setTag(viewHolder);
        } else {
            viewHolder = (AlarmViewHolder) view.getTag();
        }

        viewHolder.getTextView().setText(context.getString(R.string.str_mA, this.items.get(position)));
        // Hidden first so a recycled row does not keep a check mark from another position.
        viewHolder.getCheckView().setVisibility(View.GONE);

        if (this.selectedIndex == position) {
            viewHolder.getCheckView().setVisibility(View.VISIBLE);
        }

        return view;
    }

    public class AlarmViewHolder {
        public ImageView checkView;
        public TextView textView;

        public AlarmViewHolder() {
        }

        public TextView getTextView() {
            return this.textView;
        }

        public ImageView getCheckView() {
            return this.checkView;
        }

        public void setTextView(TextView textView2) {
            this.textView = textView2;
        }

        public void setCheckView(ImageView imageView) {
            this.checkView = imageView;
        }
    }
}
