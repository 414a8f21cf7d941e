/*
 * Collects Bluetooth scan results keyed by address: addOrUpdate replaces the entry with the same
 * address in place or appends a new one, so rows keep first-seen order while showing the latest
 * data. Neither addOrUpdate nor clear calls notifyDataSetChanged, so the caller must notify after
 * changing the list. Each row shows a signal image picked from five RSSI bands, the device name or
 * a default name, and the address.
 */
package com.solrerel.voice.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrerel.voice.wifiassistant.R;

import java.util.ArrayList;

import unnamed.DeviceInfo;

public class ScanListAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public ArrayList<DeviceInfo> items;
    public Context context;

    public ScanListAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * A linear search by address; a match is replaced by the whole new result, so its latest RSSI
     * and name win, and it stays in place.
     */
    public void addOrUpdate(DeviceInfo scanResult) {
        boolean exists = false;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getAddress().equals(scanResult.getAddress())) {
                items.set(i, scanResult);
                exists = true;
                break;
            }
        }
        if (!exists) {
            items.add(scanResult);
        }
    }

    /**
     * Does not notify, so the list view keeps stale rows until the caller does.
     */
    public void clear() {
        items.clear();
    }

    public DeviceInfo getScanResult(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so ids shift when entries move.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ScanViewHolder holder;
        if (view == null) {
            holder = new ScanViewHolder();
            view = inflater.inflate(R.layout.layout_devicelist, viewGroup, false);
            holder.nameView = view.findViewById(R.id.device_name);
            holder.addressView = view.findViewById(R.id.device_address);
            holder.rssiView = view.findViewById(R.id.device_rssi);
            view.setTag(holder);
        } else {
            holder = (ScanViewHolder) view.getTag();
        }

        final DeviceInfo scanResult = items.get(position);
        int rssi = scanResult.getRssi();

        // Bands include their upper bound: -85 and -80 give signal 1, -65 gives signal 3, -50
        // gives signal 4, and -45 gives signal 5.
        if (rssi <= -80) {
            holder.getRssiView().setBackgroundResource(R.drawable.img_signal_1);
        } else if (rssi <= -70) {
            holder.getRssiView().setBackgroundResource(R.drawable.img_signal_2);
        } else if (rssi <= -60) {
            holder.getRssiView().setBackgroundResource(R.drawable.img_signal_3);
        } else if (rssi <= -50) {
            holder.getRssiView().setBackgroundResource(R.drawable.img_signal_4);
        } else {
            holder.getRssiView().setBackgroundResource(R.drawable.img_signal_5);
        }

        final String deviceName = scanResult.getName();
        String displayName;
        // A null or empty name falls back to the default device name resource.
        if (!TextUtils.isEmpty(deviceName)) {
            displayName = deviceName;
        } else {
            displayName = context.getString(R.string.dev_default_name);
        }

        String address = scanResult.getAddress();
        holder.getNameView().setText(displayName);
        holder.getAddressView().setText(address);

        return view;
    }

    /**
     * Cached child views of one scan row, stored as the row's tag when it is inflated.
     */
    public static final class ScanViewHolder {
        public TextView nameView;
        public TextView addressView;
        public ImageView rssiView;

        public TextView getAddressView() {
            return this.addressView;
        }

        public ImageView getRssiView() {
            return this.rssiView;
        }

        public TextView getNameView() {
            return this.nameView;
        }

        public void setRssiView(ImageView imageView) {
            this.rssiView = imageView;
        }

        public void setAddressView(TextView textView) {
            this.addressView = textView;
        }

        public void setNameView(TextView textView) {
            this.nameView = textView;
        }
    }
}
