/*
 * Backs a list of saved Bluetooth devices, drawing one row per device with its signal or radar
 * progress, connection status, name, time since it was last connected, MAC, battery level, ignore
 * countdown and delete button. The devices sit in an in-memory list that addDevice, setDevices,
 * updateRssi, setScanState, moveToTop and removeDevice change, and each of them calls
 * notifyDataSetChanged so the rows are rebound. Each getView call reads the stored record for the
 * row's address from DataBaseDao and the live session from BleManager. While drawing, getView may
 * also clear an expired ignore state, both in the database and as a session flag.
 */
package com.solrerel.voice.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrerel.voice.entity.Device;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.view.AroundCircleView;
import com.solrerel.voice.view.CountDownCircleView;
import com.solrerel.voice.wifiassistant.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.evdenex.app.telphone.core.BleManager;

import unnamed.AppUtils;
import unnamed.BleController;
import unnamed.DeviceCapabilities;
import unnamed.ToastUtil;

public class DevicelistAdapter extends BaseAdapter {

    /**
     * Raw list holding Device objects, so every read casts back to Device.
     */
    public final ArrayList devices;
    public final Context context;
    public final LayoutInflater inflater;
    /**
     * Read in getView for each row, for its ignore state and anti-loss permission, and written
     * there when an ignore period ends or is cancelled.
     */
    public final DataBaseDao dataBase;
    /**
     * True only while the last status given to setScanState was exactly "scanning".
     */
    public boolean scanning;

    public DevicelistAdapter(Context context) {
        this.context = context;
        this.devices = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
        this.dataBase = new DataBaseDao(context);
    }

    /**
     * Appends without checking for duplicates, so the same address can appear in two rows.
     */
    public void addDevice(Device device) {
        devices.add(device);
        notifyDataSetChanged();
    }

    /**
     * A null list leaves the adapter empty rather than failing.
     */
    public void setDevices(List<Device> devList) {
        devices.clear();
        if (devList != null) {
            devices.addAll(devList);
        }
        notifyDataSetChanged();
    }

    /**
     * Updates every entry whose address matches, duplicates included, and notifies even when
     * nothing matched.
     */
    public void updateRssi(String devAddr, int rssi) {
        for (int i = 0; i < devices.size(); i++) {
            final Device device = (Device) devices.get(i);
            if (device.getDevAddr().equals(devAddr)) {
                device.setRssi(rssi);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Any other string, null included, turns scanning off.
     */
    public void setScanState(final String status) {
        scanning = "scanning".equals(status);
        notifyDataSetChanged();
    }

    public Device getDevice(int position) {
        return (Device) devices.get(position);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    /**
     * Every row reports id 0, so ids cannot tell rows apart.
     */
    @Override
    public long getItemId(int i) {
        return 0L;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        // A new row inflates the layout once and caches its child views in the tag; a recycled row
        // reuses them, so any state set here must be reset for the next device.
        DeviceViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.power_adapter_lost, viewGroup, false);
            holder = new DeviceViewHolder();
            holder.radarView = view.findViewById(R.id.acv_icon);
            holder.iconView = view.findViewById(R.id.acv_iv);
            holder.nameView = view.findViewById(R.id.tx_devName);
            holder.addressView = view.findViewById(R.id.tx_devAddr);
            holder.macView = view.findViewById(R.id.tx_mac);
            holder.timeView = view.findViewById(R.id.tx_time);
            holder.positionView = view.findViewById(R.id.tx_position);
            holder.deleteButton = view.findViewById(R.id.list_delete_btn);
            holder.ignoreButton = view.findViewById(R.id.list_ignore_btn);
            holder.signView = view.findViewById(R.id.list_sign_val);
            holder.countDownView = view.findViewById(R.id.count_down_view);
            holder.batteryIcon = view.findViewById(R.id.iv_battery);
            holder.batteryText = view.findViewById(R.id.tv_battery);
            view.setTag(holder);
        } else {
            holder = (DeviceViewHolder) view.getTag();
        }

        final Device device = (Device) devices.get(position);
        // Reset first because a recycled row still shows the previous device's state.
        holder.ignoreButton.setVisibility(View.GONE);
        holder.countDownView.setVisibility(View.GONE);

        // The result is used without a null check, so a stored record must exist for every listed
        // address.
        final Device dbDevice = dataBase.getDevice(device.getDevAddr());
        if (dbDevice.isIgnore()) {
            final BleController bleCtrl = BleManager.getInstance(this.context).getDeviceSession(device.getDevAddr());
            if (BleManager.getInstance(this.context).isSessionConnected(bleCtrl)) {
                // Stored in minutes.
                long ignoreDuration = dbDevice.getIgnoreDuration();
                // The view's maximum is in seconds (set below), the stored duration in minutes.
                if (holder.countDownView.getMaxValue() != ignoreDuration * 60) {
                    holder.countDownView.stopCountDown();
                }
                // Whole seconds since the ignore began, e.g. started 90,500 ms ago gives 90 after
                // integer division; a 5-minute duration gives 300 in total.
                long passedSeconds = (System.currentTimeMillis() - dbDevice.getIgnoreTime()) / 1000;
                long totalSeconds = ignoreDuration * 60;
                // When the period has run out, the stored ignore fields are zeroed, the view
                // hidden and, for protocol-two sessions, flag 0x09 cleared.
                if (passedSeconds >= totalSeconds) {
                    dataBase.setIgnore(0, 0L, 0L, device.getDevAddr());
                    holder.countDownView.setVisibility(View.GONE);
                    if (bleCtrl.isProtocolTwo()) {
                        bleCtrl.setFlag((byte) 0x09, false);
                    }
                } else {
                    holder.countDownView.setVisibility(View.VISIBLE);
                    holder.countDownView.setMaxValue((int) totalSeconds);
                    // Computed again just before use; with 300 total and 90 passed the countdown
                    // runs for 210,000 ms.
                    passedSeconds = (System.currentTimeMillis() - dbDevice.getIgnoreTime()) / 1000;
                    holder.countDownView.setCurrentValue((int) passedSeconds);
                    holder.countDownView.startCountDown((totalSeconds - passedSeconds) * 1000, new CountDownCircleView.CountDownListener() {
                        @Override
                        public void onFinish() {
                            holder.countDownView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onCancel() {
                            holder.countDownView.setVisibility(View.GONE);
                        }
                    });
                    // Tapping the circle ends the ignore early: it stops the countdown, clears the
                    // stored state and the session flag, and shows a toast.
                    holder.countDownView.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            holder.countDownView.stopCountDown();
                            dataBase.setIgnore(0, 0L, 0L, device.getDevAddr());
                            if (bleCtrl.isProtocolTwo()) {
                                bleCtrl.setFlag((byte) 0x09, false);
                            }
                            ToastUtil.show(context, R.string.str_cancel_ignore_txt);
                        }
                    });
                }
            } else {
                // If ignored but not connected, the circle is hidden and the stored state is kept,
                // so expiry is checked again the next time the row is bound while connected.
                holder.countDownView.setVisibility(View.GONE);
            }
        } else {
            // Stops any countdown the recycled row was still running for another device.
            holder.countDownView.stopCountDown();
        }

        holder.signView.setVisibility(View.GONE);

        // A connected device of the special type shows full progress; any other device uses its
        // raw RSSI value as the progress.
        if (DeviceCapabilities.isSpecialType(device.getDevAddr()) && BleManager.getInstance(this.context).isBleConnected(device.getDevAddr())) {
            holder.radarView.setProgress(100);
        } else {
            holder.radarView.setProgress(device.getRssi());
        }

        DeviceCapabilities.setDeviceThumbnail(holder.radarView, device.getDevAddr());

        // The list is laid out before the service that the list's onResume starts is created (when
        // the splash screen did not start it): until then no device is connected.
        BluetoothService service = BluetoothService.getService();
        String statusText = service != null ? service.getDeviceStatusText(device.getDevAddr())
                : context.getString(R.string.dev_no_conn);
        // While scanning, a device that is not of the special type and not connected shows the
        // scanning text instead; Objects.equals copes with a null status.
        if (scanning && !Objects.equals(statusText, context.getString(R.string.dev_connected)) && !DeviceCapabilities.isSpecialType(device.getDevAddr())) {
            statusText = context.getString(R.string.scanning_for_device_availability);
        }
        holder.timeView.setVisibility(View.VISIBLE);
        holder.timeView.setText(statusText);
        // The text is parsed as HTML so the red "spp" tag added for special-type devices renders.
        String deviceNameText = context.getString(R.string.str_device_txt, device.getDevName());
        if (DeviceCapabilities.isSpecialType(device.getDevAddr())) {
            deviceNameText = deviceNameText + " <font color='#d94a49'>spp</font>";
        }
        holder.nameView.setText(Html.fromHtml(deviceNameText));
        // The view named for the address actually shows how long ago the device was connected.
        String formattedTime = AppUtils.formatTimeAgo(device.getConnectedTime(), this.context);
        holder.addressView.setText(formattedTime);
        holder.macView.setText(String.format("MAC：%s", device.getDevAddr()));
        holder.positionView.setText("");

        // Battery info
        BleManager bleManager = BleManager.getInstance(this.context);
        BleController bleCtrl = bleManager.getDeviceSession(device.getDevAddr());

        // Short-circuit order means the session is read only once the device is connected.
        if (bleManager.isBleConnected(device.getDevAddr()) && bleCtrl.ability.isBattery()) {
            // A negative percentage hides both the battery icon and the text.
            if (bleCtrl.batteryPercent >= 0) {
                holder.batteryIcon.setVisibility(View.VISIBLE);
                int index;
                // New protocol: the value is a percentage and the index is its tens digit, e.g. 57
                // gives index 5 and "57%", 105 gives index 10 and the text capped at "100%". Old
                // protocol: the value is itself the index and the text is (index + 1) tens, e.g. 4
                // gives "50%", anything above 9 gives "100%".
                if (DeviceCapabilities.isNewProtocol(device.getDevAddr())) {
                    index = bleCtrl.batteryPercent / 10;
                    if (bleCtrl.batteryPercent > 100) {
                        holder.batteryText.setText(String.format(Locale.getDefault(), "%d%%", 100));
                    } else {
                        holder.batteryText.setText(String.format(Locale.getDefault(), "%d%%", bleCtrl.batteryPercent));
                    }
                } else {
                    index = bleCtrl.batteryPercent;
                    if (index > 9) {
                        holder.batteryText.setText(String.format(Locale.getDefault(), "%d0%%", 10));
                    } else {
                        holder.batteryText.setText(String.format(Locale.getDefault(), "%d0%%", index + 1));
                    }
                }
                // The icon table has ten entries, so any index above 9 uses the last one.
                if (index > 9) {
                    holder.batteryIcon.setImageResource(batteryIcons[9]);
                } else {
                    holder.batteryIcon.setImageResource(batteryIcons[index]);
                }
                // Index 11 (new-protocol values 110 to 119, or old-protocol value 11) shows the
                // icon without text.
                if (index == 11) {
                    holder.batteryText.setVisibility(View.GONE);
                } else {
                    holder.batteryText.setVisibility(View.VISIBLE);
                }
            } else {
                holder.batteryIcon.setVisibility(View.GONE);
                holder.batteryText.setVisibility(View.GONE);
            }
        } else {
            holder.batteryIcon.setVisibility(View.GONE);
            holder.batteryText.setVisibility(View.GONE);
        }

        // The delete button appears only for a connected device that allows anti-loss and for
        // which lacksAntiloss is false.
        if (DeviceCapabilities.lacksAntiloss(device.getDevAddr()) ||
                !BleManager.getInstance(this.context).isBleConnected(device.getDevAddr()) ||
                !dbDevice.isAllowAntiLost()) {
            holder.deleteButton.setVisibility(View.GONE);
        } else {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Removes the first equal entry; a device that was not in the list is still inserted at the
     * top, so the list grows.
     */
    public void moveToTop(final Device device) {
        devices.remove(device);
        devices.add(0, device);
        notifyDataSetChanged();
    }

    /**
     * Removes only the first equal entry; absent devices leave the list unchanged but rows are
     * still redrawn.
     */
    public void removeDevice(Device device) {
        devices.remove(device);
        notifyDataSetChanged();
    }

    /**
     * Child views of one row, found once at inflation and kept in the row's tag.
     */
    public static class DeviceViewHolder {
        public AroundCircleView radarView;
        public ImageView iconView;
        public TextView nameView;
        public TextView addressView;
        public TextView macView;
        public TextView timeView;
        public TextView positionView;
        public ImageView deleteButton;
        public ImageView ignoreButton;
        public ImageView signView;
        public CountDownCircleView countDownView;
        public ImageView batteryIcon;
        public TextView batteryText;
    }

    /**
     * Battery icons indexed 0 to 9 by the level index from getView, which clamps larger indexes to
     * the last entry.
     */
    public static final int[] batteryIcons = {
            R.drawable.c5,
            R.drawable.c15,
            R.drawable.c25,
            R.drawable.c35,
            R.drawable.c45,
            R.drawable.c55,
            R.drawable.c65,
            R.drawable.c75,
            R.drawable.c85,
            R.drawable.c100
    };
}
