/*
 * Scans for BLE devices through the shared BleManager and lists the ones that pass
 * DeviceCapabilities.isWifiDevice and are not yet in the database. Tapping a row returns that
 * device's address, type, model, name and code as the activity result. onResume checks Bluetooth
 * and starts a scan. onPause cancels the pending timeout and removes this callback, so scanning
 * only runs while the screen is in the foreground. timeoutHandler checks the list after 10 seconds
 * and again 15 seconds later, then stops and shows the empty state. Found devices come in through
 * onDeviceFound and are added to the list on the UI thread.
 */
package com.solrerel.voice.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solrerel.voice.adapter.ScanListAdapter;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.view.NavView;
import com.solrerel.voice.wifiassistant.R;

import java.util.List;

import net.evdenex.app.telphone.core.BleManager;

import unnamed.BluetoothUtil;
import unnamed.DeviceCapabilities;
import unnamed.DeviceInfo;
import unnamed.LocationUtil;
import unnamed.ScanCallback2;
import unnamed.ToastUtil;

public class DeviceScanActivity extends BaseSwipeBackActivity implements ScanCallback2 {

    /**
     * The message code for the scan timeout that timeoutHandler handles.
     */
    private static final int MSG_SCAN_AGAIN = 10001;

    public ImageView deviceImage;
    public ImageView scanAnimImage;
    public ListView deviceList;
    public LinearLayout emptyLayout;
    public TextView emptyText;
    public Context context3;// 当前上下文
    public BleManager bleManager;// ble

    public ScanListAdapter adapter;
    /**
     * Counts the empty timeouts since the last startScanning; the second one stops the search.
     */
    public int retryCount = 0;
    /**
     * Devices already saved in the database; onDeviceFound leaves these out of the list.
     */
    public List devices;

    /**
     * On each timeout with an empty list, retryCount goes up. For example, startScanning resets it
     * to 0 and posts the first check after 10 s. The first empty check raises it to 1, asks for
     * location, and posts another check after 15 s. The second raises it to 2, shows the final
     * toast, stops the animation and removes the scan callback. If any row exists, the handler
     * just stops the animation and shows the list.
     */
    public Handler timeoutHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SCAN_AGAIN:
                    if (adapter.getCount() <= 0) {
                        deviceList.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                        retryCount++;
                        if (retryCount >= 2) {
                            ToastUtil.show(context3, R.string.str_no_search_device_tip2);
                            if (((AnimationDrawable) scanAnimImage.getDrawable()).isRunning()) {
                                ((AnimationDrawable) scanAnimImage.getDrawable()).stop();
                            }
                            scanAnimImage.setVisibility(View.GONE);
                            deviceImage.setVisibility(View.VISIBLE);
                            emptyText.setVisibility(View.VISIBLE);
                            bleManager.removeScanCallback(DeviceScanActivity.this);
                            return;
                        }
                        checkLocationEnabled();
                        scanAnimImage.setVisibility(View.VISIBLE);
                        emptyText.setVisibility(View.GONE);
                        deviceImage.setVisibility(View.GONE);
                        ToastUtil.show(context3, R.string.str_no_search_device_tip1);
                        // The hasMessages check keeps at most one timeout pending.
                        if(!timeoutHandler.hasMessages(MSG_SCAN_AGAIN)) {
                            timeoutHandler.sendEmptyMessageDelayed(MSG_SCAN_AGAIN, 15*1000); // 15s timeout
                        }
                    } else {
                        if (((AnimationDrawable) scanAnimImage.getDrawable()).isRunning()) {
                            ((AnimationDrawable) scanAnimImage.getDrawable()).stop();
                        }
                        emptyLayout.setVisibility(View.GONE);
                        deviceList.setVisibility(View.VISIBLE);
                    }

                    break;
                default:
                    break;
            }
        }
    };

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        ///当listview item 被点击时执行
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            // Stops receiving scan results before the screen closes with the chosen device.
            bleManager.removeScanCallback(DeviceScanActivity.this);// 关闭查询蓝牙设备

            // The position is passed straight to the adapter, which holds the scan results in row
            // order.
            DeviceInfo scanResult = adapter.getScanResult(position);

            Intent intent = new Intent();
            intent.putExtra("DEV_ADDRESS", scanResult.getAddress());
            intent.putExtra("DEV_TYPE", scanResult.getType());
            intent.putExtra("DEV_MODEL", scanResult.getModel());
            intent.putExtra("DEV_NAME", scanResult.getName());
            intent.putExtra("DEV_CODE", scanResult.getCode());
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_scan);

        context3 = this;
        bleManager = BleManager.getInstance(this);// 初始化蓝牙

        initViews();// 初始化控件
        loadDevices();
    }

    /**
     * Starts the scan and switches the empty area to its animated searching state.
     */
    public final void startScanning() {
        bleManager.startScan(this);
        deviceList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
        deviceImage.setVisibility(View.GONE);
        scanAnimImage.setVisibility(View.VISIBLE);
        if (!((AnimationDrawable) scanAnimImage.getDrawable()).isRunning()) {
            ((AnimationDrawable) scanAnimImage.getDrawable()).start();
        }

        // The reset gives every new scan its full two timeouts.
        retryCount = 0;
        // 10seconds before notify user to rescan device
        if(!timeoutHandler.hasMessages(MSG_SCAN_AGAIN)) {
            timeoutHandler.sendEmptyMessageDelayed(MSG_SCAN_AGAIN, 10000L);
        }
    }

    public final void checkBluetoothAndScan() {
        if (!bleManager.isBluetoothEnabled()) {
            new DialogIOSAlert(DeviceScanActivity.this).setTitle(getString(R.string.bluetooth_close)).setMessage(getString(R.string.blue_message)).setCancelable(false)
                    .setNegativeButton(getString(R.string.common_cancel), null).setPositiveButton(getString(R.string.str_openBlue), this::onOpenBluetoothClick).show();
        } else {
            // The rows are cleared only when Bluetooth is already on; the path through
            // onOpenBluetoothClick keeps the existing rows.
            adapter.clear();
            startScanning();
        }
    }

    public final void onOpenBluetoothClick(View v) {
        // If Bluetooth cannot be turned on from here, the system Bluetooth settings are opened
        // instead of scanning.
        if (!bleManager.enableBluetooth()) {
            BluetoothUtil.openBluetoothSettings(context3);
        } else {
            startScanning();
        }
    }

    /**
     * Runs once in onCreate, so onDeviceFound filters against this snapshot of the database.
     */
    public void loadDevices() {
        DataBaseDao dao = new DataBaseDao(this);
        devices = dao.getAllDevices();
    }

    public final void onOpenLocationClick(View view) {
        LocationUtil.openLocationSettings(context3);
    }

    /**
     * Called on the first empty timeout; shows a prompt only when location is off, and ignores any
     * exception thrown by the check.
     */
    public final void checkLocationEnabled() {
        try {
            boolean locationEnabled = LocationUtil.isLocationEnabled(context3);
            if (!locationEnabled) { // check location whether enabled.
                new DialogIOSAlert(context3).setTitle(getString(R.string.str_warm_prompt_txt)).setMessage(getString(R.string.str_scan_ble_gps_tip_txt))
                        .setNegativeButton(getString(R.string.common_cancel), null).setPositiveButton(getString(R.string.str_open_txt), this::onOpenLocationClick)
                        .setCancelable(false).show();
            }
        } catch (Exception e) {
        }
    }

    public void initViews() {
        NavView nav = (NavView) this.findViewById(R.id.navView);
        nav.setOnNavListener(new NavView.NavListener() {
            public void onNavClick(NavView.NavButton button) {
                switch (button) {
                    case LeftBtnIcon:
                        onBackPressed();
                        break;
                    case RightBtnTxt:
                        checkBluetoothAndScan();
                    default:
                        break;
                }
            }

        });

        deviceList = (ListView) this.findViewById(R.id.list_device);
        adapter = new ScanListAdapter(this);
        deviceList.setAdapter(adapter);
        deviceList.setOnItemClickListener(itemClickListener);

        emptyLayout = (LinearLayout) this.findViewById(R.id.ll_empty);
        emptyText = (TextView) this.findViewById(R.id.list_empty);
        deviceImage = (ImageView) this.findViewById(R.id.device_img);
        scanAnimImage = (ImageView) this.findViewById(R.id.device_animimg);

        // The empty area shows its text and animation before any scan has reported.
        deviceList.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.VISIBLE);
        deviceImage.setVisibility(View.GONE);
        scanAnimImage.setVisibility(View.VISIBLE);

        // Tapping the empty area starts a new scan, like the nav text button.
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkBluetoothAndScan();
            }
        });
    }

    @Override
    public List getAddresses() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs every time the screen comes back, so a scan stopped in onPause starts again.
        checkBluetoothAndScan();
    }

    @Override
    public void onDeviceFound(DeviceInfo deviceInfo) {
        // set device name for unknown device
        if(TextUtils.isEmpty(deviceInfo.getName())) {
            deviceInfo.setName(DeviceCapabilities.getDeviceDisplayName(deviceInfo));
        }
        // Only add Wifi devices to the scan list
        if (!DeviceCapabilities.isWifiDevice(deviceInfo.getCode(), deviceInfo.getModel())) {
            return;
        }
        // The result changes views, so the work is posted to the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                int position = -1;
                // If devices is null, every found device counts as new.
                if (devices != null) {
                    for (int j = 0; j < devices.size(); j++) {
                        Device device = (Device) devices.get(j);
                        // if there is the device already added
                        if (device.getDevAddr().equals(deviceInfo.getAddress())) {
                            position = j;
                            break;
                        }
                    }
                }

                // if not added
                if (position == -1) {
                    if (((AnimationDrawable) scanAnimImage.getDrawable()).isRunning()) {
                        ((AnimationDrawable) scanAnimImage.getDrawable()).stop();
                    }
                    emptyLayout.setVisibility(View.GONE);
                    deviceList.setVisibility(View.VISIBLE);

                    // addOrUpdate is given the found device each time it is reported;
                    // notifyDataSetChanged then redraws the list.
                    adapter.addOrUpdate(deviceInfo);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the pending timeout keeps it from firing on a paused screen.
        timeoutHandler.removeMessages(MSG_SCAN_AGAIN);
        bleManager.removeScanCallback(this);// 关闭查询蓝牙设备
    }
}
