/*
 * BaseAdapter that shows a list of strings, with the ".ogg" text removed from each label, and a
 * check icon on the one row at selectedPosition. Rows are recycled: the views found in a newly
 * inflated row are cached in a ViewHolder2 stored as the view's tag, and a reused row reads them
 * back from that tag.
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

public class AlarmAdapter extends BaseAdapter {
    /**
     * Starts at 0, so the first row is checked until a caller sets another position; a value
     * outside the list checks no row.
     */
    public int selectedPosition = 0;
    public final List items = new ArrayList();
    public final LayoutInflater inflater;

    public AlarmAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    /**
     * Does not notify the list; the new row appears only after notifyDataSetChanged, which
     * setSelectedPosition also triggers.
     */
    public void addItem(String s) {
        items.add(s);
    }

    public void setSelectedPosition(int pos) {
        selectedPosition = pos;
        notifyDataSetChanged();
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.power_adapter_alarm, parent ,false);
            holder = new ViewHolder2();
            holder.setCheckIcon(convertView.findViewById(R.id.alarm_check));
            holder.setLabel(convertView.findViewById(R.id.alarm_text));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }

        // Removes every ".ogg" occurrence, e.g. "Bell.ogg" becomes "Bell".
        holder.getLabel().setText(((String) items.get(position)).replace(".ogg", ""));
        // The icon is hidden first because a recycled row may still show it from the position it
        // displayed before.
        holder.getCheckIcon().setVisibility(View.GONE);
        if (selectedPosition == position) {
            holder.getCheckIcon().setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Caches the check icon and label of one inflated row, so a reused row needs no findViewById
     * calls.
     */
    public class ViewHolder2 {



        private ImageView checkIcon;
        private TextView label;







        private ViewHolder2() {
        }

        private TextView getLabel() {
            return label;
        }

        private ImageView getCheckIcon() {
            return checkIcon;
        }

        private void setLabel(TextView label) {
            this.label = label;
        }

        private void setCheckIcon(ImageView checkIcon) {
            this.checkIcon = checkIcon;
        }
    }
}
