/*
 * Shows the saved Bluetooth devices in a list and lets the user connect, disconnect, configure and
 * delete them, and opens scanning, help pages and a Bluetooth reset from a side drawer. onCreate
 * loads devices from the database into the list adapter and queues a state refresh for each one on
 * a background executor. It also registers listeners on the BleManager and a local broadcast
 * receiver, all of which push updates into the adapter. Long-pressing a row builds a bottom
 * settings dialog whose rows are shown or hidden by the device session's capabilities; its
 * switches send commands through that session and flip back when a send fails. Child screens
 * started with launchForResult report back through onResultReceived, which adds a scanned device
 * or updates the anti-loss dialog still held in lostSettingsBinding.
 */
package com.solrerel.voice.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.OnPermissionInterceptor;
import com.hjq.permissions.XXPermissions;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.adapter.DevicelistAdapter;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.databinding.DialogLostSettingsBinding;
import com.solrerel.voice.databinding.PopupItemDeviceSettingsBinding;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.view.CustomNumberPicker;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.view.IconKeySwitchItemView;
import com.solrerel.voice.view.NavView;
import com.solrerel.voice.wifiassistant.R;

import java.util.ArrayList;
import java.util.List;

import net.evdenex.app.telphone.core.BleManager;

import unnamed.AppUtils;
import unnamed.BackgroundManager;
import unnamed.BleController;
import unnamed.BluetoothUtil;
import unnamed.ConnectListener;
import unnamed.DeviceCapabilities;
import unnamed.DeviceInfo;
import unnamed.DeviceStateListener;
import unnamed.ExecutorHolder2;
import unnamed.Logger;
import unnamed.PermissionChecker;
import unnamed.PrefsUtil;
import unnamed.RssiListener;
import unnamed.ToastUtil;
import unnamed.UpdateManager2;

/**
 * The main device screen; it implements View.OnClickListener so the drawer's text rows can share
 * one switch-based handler in onClick.
 */
public class DeviceListActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    /**
     * Request codes passed to launchForResult and answered in onResultReceived; REQUEST_CODO is
     * the exception, going to ActivityCompat.requestPermissions and coming back in
     * onRequestPermissionsResult.
     */
    private static final int REQ_START_SCAN = 1;
    private static final int REQ_OPEN_LOC_SET = 102;
    private static final int REQ_ALARM_PATH = 23;
    private static final int REQ_DELAY_ALARM = 22;
    private static final int REQ_SENSITIVITY = 21;
    private static final int REQUEST_CODO = 101;

    /**
     * Indexed by the stored sensitivity level minus one in showLostSettingsDialog, so the five
     * entries cover levels 1 to 5; for example level 3 reads index 2, str_alarm_c.
     */
    public static final int[] alarmNameIds = {
            R.string.str_alarm_a,
            R.string.str_alarm_b,
            R.string.str_alarm_c,
            R.string.str_alarm_d,
            R.string.str_alarm_e
    };
    public DrawerLayout drawerLayout;
    public RelativeLayout emptyView;
    public DevicelistAdapter adapter;
    /**
     * Set to this at the start of onCreate and used as the Context for dialogs, toasts and
     * preferences, and cast back to Activity where an Activity is required.
     */
    public Context context2;
    /**
     * Created and registered in registerActionReceiver2 during onCreate and unregistered in
     * onDestroy, so the two calls stay paired over the activity's life.
     */
    public ActionReceiver receiver2;
    public DataBaseDao dataBase;
    public BleManager telphoneCore;

    /**
     * Rebuilt on every long press by showDeviceSettingsPopup; updateDeviceSettingsPopup returns
     * early while this is null or not showing.
     */
    public Dialog popupDialog;
    public PopupItemDeviceSettingsBinding
            popupBinding;    //弹出框
    /**
     * Kept after the anti-loss dialog closes, so result handlers and the delay picker null-check
     * it before writing values into its rows.
     */
    public DialogLostSettingsBinding
            lostSettingsBinding;
    /**
     * Set by the long-press listener and read by the settings popup, removeDevice callers, the
     * anti-loss dialog and the delay picker, which all act on this device.
     */
    public Device selectedDevice;
    public KProgressHUD progressHud;
    /**
     * Time of the last accepted list tap, used by itemClickListener to drop taps that come within
     * one second of it.
     */
    public long lastClickTime;
    /**
     * Created with no Looper argument, so it posts to the thread that builds the activity; used
     * for the 5 s Bluetooth restart and the 200 ms delayed disconnects.
     */
    public final Handler handler = new Handler();
    public final AdapterView.OnItemClickListener itemClickListener = (parent, view, pos, id) -> {
        // Debounce: a tap at 1500 ms after one accepted at 1000 ms is dropped because the gap of
        // 500 is under 1000; a tap at 2100 ms is accepted and becomes the new reference.
        if (System.currentTimeMillis() - lastClickTime < 1000L) return;
        lastClickTime = System.currentTimeMillis();
        Device clickedDevice = adapter.getDevice(pos);
        // With Bluetooth off, nothing is attempted; the dialog offers to turn it on instead.
        if (!telphoneCore.isBluetoothEnabled()) {
            showBluetoothOffDialog();
            return;
        }
        // A connected device opens its detail page; otherwise a connection is started through the
        // service and a toast is shown without waiting for the outcome.
        if (telphoneCore.isBleConnected(clickedDevice.getDevAddr())) {
            DeviceCapabilities.openDevicePage((Activity) context2, clickedDevice.getDevAddr(), false);
        } else {
            BluetoothService.getService().startDeviceConnection(clickedDevice.getDevAddr(), false);
            ToastUtil.showRes(context2, R.string.str_device_are_connected);
        }

    };
    /**
     * Returning true consumes the long press, so Android does not also deliver an item click for
     * the same gesture.
     */
    public final AdapterView.OnItemLongClickListener itemLongClickListener = (parent, view, pos, id) -> {
        selectedDevice = (Device) parent.getItemAtPosition(pos);
        showDeviceSettingsPopup();
        return true;
    };
    /**
     * Socket connect and disconnect events set the row's signal score to 100 or 0, the same 0 to
     * 100 scale that rssiListener writes.
     */
    public final DeviceStateListener deviceStateListener = new DeviceStateListener() {
        @Override
        public void onSocketConnected(DeviceInfo deviceInfo) {
            adapter.updateRssi(deviceInfo.getAddress(), 100);
        }

        @Override
        public void onSocketDisconnected(DeviceInfo deviceInfo, boolean isMaster) {
            adapter.updateRssi(deviceInfo.getAddress(), 0);
        }
    };
    /**
     * BLE connect and disconnect events are mapped onto the same 100 and 0 scores as the socket
     * events, so either path updates the row.
     */
    public final ConnectListener deviceEventListener = new ConnectListener() {

        @Override
        public void onConnected(DeviceInfo info) {
            adapter.updateRssi(info.getAddress(), 100);
        }

        @Override
        public void onDisconnected(boolean isMaster, DeviceInfo deviceInfo) {
            String devAddr = deviceInfo.getAddress();
            adapter.updateRssi(devAddr, 0);
        }

    };
    public final RssiListener rssiListener = new RssiListener() {
        @Override
        public void onRssiRead(DeviceInfo deviceInfo, int rssi){

            // The fraction from normalizeRssi is scaled to a 0 to 100 score and truncated by the
            // int cast; -65 dBm gives 0.5 and a score of 50.
            float fraction = normalizeRssi(rssi);
            int homeScore = (int) (100 * fraction);
            adapter.updateRssi(deviceInfo.getAddress(), homeScore);
        }

        // Clamps the RSSI to -90..-40 dBm and maps it to 0..1
        private float normalizeRssi(int rssi) {
            if (rssi > -40) {
                rssi = -40;
            }

            if (rssi < -90) {
                rssi = -90;
            }
            rssi += 90;

            return rssi / 50f;
        }
    };

    /**
     * Convenience launcher that starts this screen from another activity with a plain intent and
     * no extras.
     */
    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, DeviceListActivity.class));
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        int id = view.getId();

        switch (id) {
            case R.id.device_addimg:
                startActivity(new Intent(this, DeviceScanActivity.class));
                break;
            case R.id.tv_about:
                AboutActivity.start(this);
                drawerLayout.closeDrawer(GravityCompat.START, false);
                break;
            case R.id.tv_exit_app:
                EvdenexIMApp.getInstance().exitApp();
                break;
            case R.id.tv_feedback:
                WebActivity.launchFeedback(this);
                break;
            case R.id.tv_keep_alive_setting:
                WebActivity.launchKeepAlive(this);
                break;
            case R.id.tv_reset_bluetooth:
                showResetBluetoothDialog();
                break;
            case R.id.tv_delete_all_device:
                confirmDeleteAllDevices();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        setBackCallbackEnabled(true);

        context2 = this;
        showAutoRunTip();
        requestRequiredPermissions();

        dataBase = new DataBaseDao(this);
        // The three listeners registered here are the same instances removed in onDestroy;
        // getInstance returns the manager that addRssiListener hands back in the chain.
        telphoneCore = BleManager.getInstance(this)
                .addConnectListener(deviceEventListener)
                .addSocketListener(deviceStateListener)
                .addRssiListener(rssiListener);

        adapter = new DevicelistAdapter(this);

        initViews();
        initDeviceList();

        // The receiver is registered last, after the adapter and database exist, because its
        // broadcasts write to both.
        registerActionReceiver2();
    }

    @Override
    public void onDestroy() {
        telphoneCore
                .removeConnectListener(deviceEventListener)
                .removeSocketListener(deviceStateListener)
                .removeRssiListener(rssiListener);

        unregisterReceiver(receiver2);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODO) {
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        showLocationPermissionDialog();
                        return;
                    }
                }
                BluetoothService.launch(context2);
            } else {
                showLocationPermissionDialog();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        BackgroundManager.getInstance().resetState();
        BackgroundManager.getInstance().clearPending();
        BackgroundManager.getInstance().refresh();
        startBluetoothService();
        configureSdkSettings();
    }

    public void initViews() {
        drawerLayout = findViewById(R.id.drawerLayout);
        NavView navView = findViewById(R.id.navView);
        // The left nav icon opens the drawer; the right icon goes to scanning only after the
        // permission and Bluetooth checks pass.
        navView.setOnNavListener(this::onNavItemClick);
        emptyView = findViewById(R.id.device_no_connect);
        ListView lv = findViewById(R.id.list_devices);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(itemClickListener);
        lv.setOnItemLongClickListener(itemLongClickListener);
        // Tapping the empty-list placeholder follows the same permission-gated path to scanning as
        // the right nav icon.
        emptyView.setOnClickListener(DeviceListActivity.this::onNoConnectClick);
        findViewById(R.id.tv_delete_all_device).setOnClickListener(this);
        findViewById(R.id.tv_reset_bluetooth).setOnClickListener(this);
        findViewById(R.id.tv_keep_alive_setting).setOnClickListener(this);
        findViewById(R.id.tv_feedback).setOnClickListener(this);
        findViewById(R.id.tv_about).setOnClickListener(this);
        findViewById(R.id.tv_exit_app).setOnClickListener(this);
    }

    private void onNavItemClick(NavView.NavButton btn) {
        switch (btn) {
            case LeftBtnIcon:
                drawerLayout.openDrawer(GravityCompat.START);
                break;
            case RightBtnIcon:
                if (checkPermissionsGranted()) {
                    startScanActivity();
                }
                break;
        }
    }

    private void onNoConnectClick(View v) {
        if (checkPermissionsGranted()) {
            startScanActivity();
        }
    }

    /**
     * Builds the list of permissions still denied: Bluetooth scan and connect only on Android 12
     * (API 31) and later, plus both location permissions on every version; an empty list means
     * nothing is missing.
     */
    public final ArrayList collectMissingPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            List<String> scanPerms = PermissionChecker.getDenied(this,
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT);
            if (!scanPerms.isEmpty()) permissions.addAll(scanPerms);
        }

        List<String> locationPerms = PermissionChecker.getDenied(this,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        if (!locationPerms.isEmpty()) permissions.addAll(locationPerms);
        return permissions;
    }

    /**
     * Returns true when nothing is missing; otherwise it shows an explanation dialog whose confirm
     * button requests the missing permissions with REQUEST_CODO and returns false right away, so
     * callers must not proceed on false.
     */
    public final boolean checkPermissionsGranted() {
        ArrayList<String> permissions = collectMissingPermissions();
        if (!permissions.isEmpty()) {
            new DialogIOSAlert(context2)
                    .setTitle(getString(R.string.str_request_permission_title_txt))
                    .setMessage(getString(R.string.search_ble_request_permission_tips))
                    .setNegativeButton(getString(R.string.common_cancel), null)
                    .setPositiveButton(getString(R.string.common_confirm), v -> ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), REQUEST_CODO)).show();
            return false;
        }
        return true;
    }

    /**
     * Asks for two permissions at most once per cool-down, each with its own explanation dialog; a
     * refusal stores the current time in preferences and the next attempt waits until enough time
     * has passed.
     */
    public final void requestRequiredPermissions() {
        long curtime = System.currentTimeMillis();
        long lastUpdateTime = PrefsUtil.getLong2(context2, "refuseApplyNotification1");
        long timediff = curtime - lastUpdateTime;
        // The cool-down is 7 * 24 * 3600 * 1000 = 604,800,000 ms, seven days, which still fits in
        // an int before it is widened for the comparison.
        if (timediff >= 7 * 24 * 3600 * 1000) {
            final String[] permission = new String[1];
            int apitarget = getApplicationInfo().targetSdkVersion;
            // The permission name is chosen by the app's target SDK, not the device's SDK; targets
            // of 33 and above ask for POST_NOTIFICATIONS.
            if (apitarget >= 33) {
                permission[0] = "android.permission.POST_NOTIFICATIONS";
            } else {
                permission[0] = "android.permission.NOTIFICATION_SERVICE";
            }

            // The interceptor shows a custom dialog before the system request; the real request is
            // made only when the user confirms.
            XXPermissions.with(this).permission(permission).interceptor(new OnPermissionInterceptor() {
                @Override
                public void launchPermissionRequest(Activity activity, List<String> allPermissions, OnPermissionCallback callback) {
                    DialogIOSAlert dialogalert = new DialogIOSAlert(context2);
                    dialogalert.setTitle(getString(R.string.str_warm_prompt_txt)).setMessage(getString(R.string.str_request_notify_permission_txt))
                            .setMessageGravity(Gravity.CENTER);
                    dialogalert.setNegativeTextColor(Color.LTGRAY);
                    dialogalert.setPositiveTextColor(ContextCompat.getColor(context2, R.color.colorPrimaryDark));
                    // Declining only stores the refusal time, which starts the seven-day
                    // cool-down; no system dialog appears.
                    dialogalert.setNegativeButton(getString(R.string.str_negative_notify_permission_txt), this::onNegativeClick)
                            .setPositiveButton(getString(R.string.str_postive_notify_permission_txt), (v) ->
                            {
                                this.onPositiveClick(activity, allPermissions, callback, v);
                            }).show();
                }

                private void onNegativeClick(View btn) {
                    PrefsUtil.putLong(context2, "refuseApplyNotification1", System.currentTimeMillis());
                }

                private void onPositiveClick(Activity activity, List<String> allPermissions, OnPermissionCallback callback, View btn) {
                    // Calls the interface's default launchPermissionRequest, which performs the
                    // actual request the interceptor held back.
                    OnPermissionInterceptor.super.launchPermissionRequest(activity, allPermissions, callback);
                }


            }).request(new OnPermissionCallback() {

                @Override
                public void onGranted(List<String> permissions, boolean all) {
                }

                @Override
                public void onDenied(List<String> permissions, boolean never) {
                    // On denial, the library's permission settings page opens for the denied
                    // permissions.
                    XXPermissions.startPermissionActivity((Activity) (DeviceListActivity.this), permissions);
                }
            });
        }
        // The phone-state request is made only on Android 11 (API 30) and later, with its own
        // refusal timestamp key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            long lastUpdateTime2 = PrefsUtil.getLong2(context2, "refuseApplyPhoneStatePermissionTime");
            long timediff2 = System.currentTimeMillis() - lastUpdateTime2;
            // This cool-down is 12 * 3600 * 1000 = 43,200,000 ms, twelve hours; a denial from the
            // dialog or from the system both reset it.
            if (timediff2 > 12 * 3600 * 1000) {
                XXPermissions.with(context2).permission(new String[]{Manifest.permission.READ_PHONE_STATE}).interceptor(new OnPermissionInterceptor() {
                    @Override
                    public void launchPermissionRequest(Activity activity, List<String> allPermissions, OnPermissionCallback callback) {
                        final DialogIOSAlert dialogalert = new DialogIOSAlert(context2);
                        dialogalert.setTitle(getString(R.string.str_request_permission_title_txt))
                                .setMessage(getString(R.string.phone_state_request_permission_tips))
                                .setCancelable(false)
                                .setNegativeButton(getString(R.string.common_cancel), btn -> onNegativeClick(btn))
                                .setPositiveButton(getString(R.string.common_confirm), btn -> onPositiveClick(activity, allPermissions, callback, btn)).show();

                    }

                    private void onNegativeClick(View v) {
                        PrefsUtil.putLong(context2, "refuseApplyPhoneStatePermissionTime", System.currentTimeMillis());
                    }

                    private void onPositiveClick(Activity activity, List<String> allPermissions, OnPermissionCallback callback, View v) {
                        OnPermissionInterceptor.super.launchPermissionRequest(activity, allPermissions, callback);
                    }

                }).request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // Only a full grant tells the network and Bluetooth services to start
                        // listening to phone state, and each is skipped when getService returns
                        // null.
                        if (all) {
                            NetWorkerService service = NetWorkerService.getService();
                            if (service != null)
                                service.listenPhoneState();
                            BluetoothService blueservice = BluetoothService.getService();
                            if (blueservice != null)
                                blueservice.listenPhoneState();
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // Records the refusal time for the cool-down and then calls the Bluetooth
                        // helper's permission-denied notice.
                        PrefsUtil.putLong(context2, "refuseApplyPhoneStatePermissionTime", System.currentTimeMillis());
                        BluetoothUtil.notifyPermissionDenied(context2, Manifest.permission.READ_PHONE_STATE);
                    }
                });

            }
        }


    }

    /**
     * Resets the radio: when Bluetooth is on and can be turned off, a spinner shows and it is
     * turned back on after 5 s; when it cannot be switched programmatically, system Bluetooth
     * settings open instead.
     */
    public final void startScan() {
        if (telphoneCore.isBluetoothEnabled()) {
            boolean ispass = telphoneCore.disableBluetooth();
            if (ispass) {
                showProgressHud();
                // The 5000 ms delay gives the adapter time to turn off before
                // onDelayedConnectTimeout turns it on again and hides the spinner.
                handler.postDelayed(this::onDelayedConnectTimeout, 5000);
            } else {
                BluetoothUtil.openBluetoothSettings(context2);
            }
        } else {
            // When Bluetooth is already off it is simply turned on, falling back to the settings
            // screen if that call fails.
            if (!telphoneCore.enableBluetooth()) {
                BluetoothUtil.openBluetoothSettings(context2);
            }
        }
    }

    /**
     * Second half of startScan: turns Bluetooth back on and dismisses the spinner whether or not
     * the enable call succeeded.
     */
    public final void onDelayedConnectTimeout() {
        telphoneCore.enableBluetooth();
        dismissProgressHud();
    }

    /**
     * The dialog is not cancelable, so the user has to choose cancel or the turn-on button.
     */
    public final void showBluetoothOffDialog() {
        new DialogIOSAlert(this).setTitle(getString(R.string.bluetooth_close))
                .setMessage(getString(R.string.blue_message))
                .setCancelable(false)
                .setNegativeButton(getString(R.string.common_cancel), null)
                .setPositiveButton(getString(R.string.str_openBlue), v -> onOpenBluetoothClick(v))
                .show();
    }

    public final void onOpenBluetoothClick(View v) {
        if (!telphoneCore.enableBluetooth()) {
            BluetoothUtil.openBluetoothSettings(context2);
        }
    }

    /**
     * Opens the scan screen only with Bluetooth on; its pick comes back as REQ_START_SCAN in
     * onResultReceived.
     */
    public final void startScanActivity() {
        if (!ensureBluetoothEnabled()) return;
        Intent scan = new Intent(this, DeviceScanActivity.class);
        launchForResult(scan, REQ_START_SCAN);
    }

    public final boolean ensureBluetoothEnabled() {
        if (!telphoneCore.isBluetoothEnabled()) {
            showBluetoothOffDialog();
            return false;
        }
        return true;
    }


    /**
     * Builds a bottom-sheet dialog for selectedDevice; address, session and service are read once
     * here and captured by the button lambdas, so every action targets the device that was
     * long-pressed.
     */
    public final void showDeviceSettingsPopup() {

        BluetoothService blueservice = BluetoothService.getService();
        final String address = selectedDevice.getDevAddr();
        final BleController session = telphoneCore.getDeviceSession(address);
        popupBinding = PopupItemDeviceSettingsBinding.inflate(getLayoutInflater());
        popupDialog = new Dialog(context2, R.style.BottomDialogTheme);
        popupDialog.setContentView(popupBinding.getRoot());
        Window wd = popupDialog.getWindow();
        if (wd != null) {
            wd.setGravity(Gravity.BOTTOM);
            wd.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The dialog is shown before updateDeviceSettingsPopup runs, because that method returns
        // early while the dialog is not showing.
        popupDialog.show();

        DeviceCapabilities.setDeviceThumbnail(popupBinding.ivDeviceIcon, address);
        popupBinding.tvDeviceName.setText(selectedDevice.getDevName());
        updateDeviceSettingsPopup();

        popupBinding.btnSetDefaultDevice.setOnClickListener(this::onSetDefaultClick);
        popupBinding.btnConnectDevice.setOnClickListener((v) -> onConnectClick(address, session, blueservice, v));
        popupBinding.btnDeleteDevice.setOnClickListener(this::onDeleteClick);
        popupBinding.btnShutdownDevice.setOnClickListener((v) -> onReconnectClick(session, blueservice, address, v));
        popupBinding.btnSendSosClickTimes.setOnClickListener((v) -> onSosClick(session, v));
        popupBinding.btnSwitchBleMode.setOnClickListener((v) -> onCancelClick(v));

        popupBinding.iksStandbyAutoShutdown.setOnIKVItemListener((b, isopen) -> onDelaySwitchChanged(session, b, isopen));
        popupBinding.iksEarDetection.setOnIKVItemListener((b, isopen) -> onAlarmSwitchChanged(session, b, isopen));
        popupBinding.iksBootPrompt.setOnIKVItemListener((b, isopen) -> onBeepSwitchChanged(session, b, isopen));
        // The find-headphones and device-association switches get listeners with empty bodies, so
        // toggling them sends nothing.
        popupBinding.iksFindHeadphones.setOnIKVItemListener((b, isopen) ->
        {
        });
        popupBinding.iksPttExtensionLine.setOnIKVItemListener((b, isopen) -> onFindMeSwitchChanged(session, b, isopen));
        popupBinding.iksDeviceAssociation.setOnIKVItemListener((b, isopen) ->
        {
        });

        popupBinding.ikvLostSettings.setOnClickListener(this::onLostSettingsClick);
        popupBinding.ikvSecretaryFunction.setOnClickListener(this::onCloseClick);
        popupBinding.ikvDeviceInfo.setOnClickListener((v) -> onSettingsClick(address, v));

        popupBinding.btnCancel.setOnClickListener(this::onDismissClick);

    }

    /**
     * Refreshes the popup: first resets every row to a default visibility, then reads the session
     * for switch states and hides rows the device does not support; a disconnected device keeps
     * only the connect and delete buttons.
     */
    public final void updateDeviceSettingsPopup() {
        Dialog dialog = popupDialog;
        // Exits when no popup exists or it has been closed, so this can be called at any time
        // without a check by the caller.
        if (dialog == null || popupBinding == null || !dialog.isShowing()) return;
        popupBinding.btnSetDefaultDevice.setVisibility(View.GONE);
        popupBinding.btnConnectDevice.setVisibility(View.VISIBLE);
        popupBinding.btnDeleteDevice.setVisibility(View.VISIBLE);
        popupBinding.btnShutdownDevice.setVisibility(View.VISIBLE);
        popupBinding.btnSendSosClickTimes.setVisibility(View.GONE);
        popupBinding.btnSwitchBleMode.setVisibility(View.GONE);
        popupBinding.iksStandbyAutoShutdown.setVisibility(View.VISIBLE);
        popupBinding.iksEarDetection.setVisibility(View.VISIBLE);
        popupBinding.iksBootPrompt.setVisibility(View.VISIBLE);
        popupBinding.iksFindHeadphones.setVisibility(View.GONE);
        popupBinding.iksPttExtensionLine.setVisibility(View.VISIBLE);
        popupBinding.iksDeviceAssociation.setVisibility(View.GONE);
        popupBinding.ikvLostSettings.setVisibility(View.VISIBLE);
        popupBinding.ikvSecretaryFunction.setVisibility(View.GONE);
        popupBinding.ikvDeviceInfo.setVisibility(View.VISIBLE);

        String address = selectedDevice.getDevAddr();
        BleController session = telphoneCore.getDeviceSession(address);
        if (telphoneCore.isBleConnected(address)) {
            popupBinding.btnConnectDevice.setText(R.string.str_disconnect_device);
        } else {
            popupBinding.btnConnectDevice.setText(R.string.str_connect_device);
        }
        // The mode button's label depends on session.isStatusCode(); the button itself stays
        // hidden unless the connected branch leaves it visible.
        if (session.isStatusCode()) {
            popupBinding.btnSwitchBleMode.setText(R.string.str_switch_to_ble_mode);
        } else {
            popupBinding.btnSwitchBleMode.setText(R.string.str_switch_to_spp_mode);
        }
        popupBinding.btnSendSosClickTimes.setText(getString(R.string.str_click_key_send_sos, session.getSosClickCount()));
        // The standby switch reads as on for any countdown above zero; onDelaySwitchChanged writes
        // 60 or 0 there.
        popupBinding.iksStandbyAutoShutdown.setSwitchOpen(session.countdown > 0);
        popupBinding.iksEarDetection.setSwitchOpen(session.muteEnabled);
        popupBinding.iksBootPrompt.setSwitchOpen(session.dischargeEnabled);
        popupBinding.iksFindHeadphones.setSwitchOpen(session.beepEnabled);
        popupBinding.iksPttExtensionLine.setSwitchOpen(session.antiLost);
        popupBinding.iksDeviceAssociation.setSwitchOpen(false);

        // Connected branch: each check hides one row that the device's capability flags or
        // DeviceCapabilities lookups rule out; rows that pass keep the defaults set above.
        if (telphoneCore.isBleConnected(address)) {
            // Hide the items the connected device does not support
            if (DeviceCapabilities.isShutdownHidden(address)) {
                popupBinding.btnShutdownDevice.setVisibility(View.GONE);
            }
            // The SOS button is hidden here for any category other than 1; it was already set to
            // GONE above, so this check has no visible effect on its own.
            if (session.ability.getCategory() != 1) {
                popupBinding.btnSendSosClickTimes.setVisibility(View.GONE);
            }
            if (!DeviceCapabilities.supportsStandbyShutdown(address)) {
                popupBinding.iksStandbyAutoShutdown.setVisibility(View.GONE);
            }
            if (!DeviceCapabilities.supportsEarDetection(address)) {
                popupBinding.iksEarDetection.setVisibility(View.GONE);
            }
            if (!DeviceCapabilities.supportsBootPrompt(address)) {
                popupBinding.iksBootPrompt.setVisibility(View.GONE);
            }
            if (!session.ability.isFindme()) {
                popupBinding.iksFindHeadphones.setVisibility(View.GONE);
            }
            // A null mpcaps value is treated the same as missing PTT support, which also avoids
            // dereferencing null.
            if (session.ability.getMpcaps() == null || !session.ability.getMpcaps().ptt) {
                popupBinding.iksPttExtensionLine.setVisibility(View.GONE);
            }
            if (!session.ability.isRelated()) {
                popupBinding.iksDeviceAssociation.setVisibility(View.GONE);
            }
            if (DeviceCapabilities.lacksAntiloss(address)) {
                popupBinding.ikvLostSettings.setVisibility(View.GONE);
            }
            if (!session.ability.isSecretary()) {
                popupBinding.ikvSecretaryFunction.setVisibility(View.GONE);
            }
            // Devices of the special type also lose the default, connect and delete buttons, and
            // the early return skips the SPP check below, leaving the mode button at its GONE
            // default.
            if (DeviceCapabilities.isSpecialType(address)) {
                popupBinding.btnSetDefaultDevice.setVisibility(View.GONE);
                popupBinding.btnConnectDevice.setVisibility(View.GONE);
                popupBinding.btnDeleteDevice.setVisibility(View.GONE);
                return;
            }
            if (!session.ability.isSpp()) {
                popupBinding.btnSwitchBleMode.setVisibility(View.GONE);
            }
        } else {
            popupBinding.btnShutdownDevice.setVisibility(View.GONE);
            popupBinding.btnSendSosClickTimes.setVisibility(View.GONE);
            popupBinding.btnSwitchBleMode.setVisibility(View.GONE);
            popupBinding.iksStandbyAutoShutdown.setVisibility(View.GONE);
            popupBinding.iksEarDetection.setVisibility(View.GONE);
            popupBinding.iksBootPrompt.setVisibility(View.GONE);
            popupBinding.iksFindHeadphones.setVisibility(View.GONE);
            popupBinding.iksPttExtensionLine.setVisibility(View.GONE);
            popupBinding.iksDeviceAssociation.setVisibility(View.GONE);
            popupBinding.ikvLostSettings.setVisibility(View.GONE);
            popupBinding.ikvSecretaryFunction.setVisibility(View.GONE);
            popupBinding.ikvDeviceInfo.setVisibility(View.GONE);
            if (DeviceCapabilities.isSpecialType(address)) {
                popupBinding.btnSetDefaultDevice.setVisibility(View.GONE);
                popupBinding.btnConnectDevice.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Moves the selected device to the top of the adapter's list and confirms it with a toast.
     */
    public final void onSetDefaultClick(View v) {
        popupDialog.dismiss();
        adapter.moveToTop(selectedDevice);
        ToastUtil.showRes(context2, R.string.str_has_set_default_device);
    }

    /**
     * Toggles the connection: a connected device receives command 90 with byte 3 before the
     * service disconnects it, otherwise a connection starts; the list is redrawn either way.
     */
    public final void onConnectClick(String address, BleController session, BluetoothService blueservice, View v) {
        popupDialog.dismiss();
        if (telphoneCore.isBleConnected(address)) {
            session.sendCommand(90, (byte) 0x3);
            blueservice.disconnectDevice(address);
        } else {
            blueservice.startDeviceConnection(address, false);
            ToastUtil.showRes(context2, R.string.str_device_are_connected);
        }

        adapter.notifyDataSetChanged();
    }

    public final void onDeleteClick(View v) {
        popupDialog.dismiss();
        removeDevice(selectedDevice);
    }


    /**
     * Bound to the shutdown button: protocol-two sessions send a status query and disconnect 200
     * ms later; other sessions disconnect only when command 0x33 with byte 0 was sent.
     */
    public final void onReconnectClick(BleController session, BluetoothService blueservice, String address, View v) {
        popupDialog.dismiss();
        if (session.isProtocolTwo()) {
            session.queryStatus();
            // The 200 ms delay lets the command go out before the service drops the link.
            handler.postDelayed(() -> blueservice.disconnectDevice(address), 200);
        } else {
            boolean isok = session.sendCommand(0x33, (byte) 0x0);
            if (isok) {
                handler.postDelayed(() -> blueservice.disconnectDevice(address), 200);
            }
        }


    }


    /**
     * Toggles the stored click count between 2 and 3; a count of 2 becomes 3, and 3 or any other
     * value becomes 2, and the new count goes straight into the button label.
     */
    public final void onSosClick(BleController session, View v) {
        int cnt = session.getSosClickCount();
        cnt = cnt == 2 ? 3 : 2;
        session.saveKeyClickNumber(cnt);
        popupBinding.btnSendSosClickTimes.setText(getString(R.string.str_click_key_send_sos, cnt));
    }

    public final void onCancelClick(View v) {
        popupDialog.dismiss();
    }

    public final void onCloseClick(View v) {
        popupDialog.dismiss();
    }


    public final void onSettingsClick(String address, View v) {
        popupDialog.dismiss();
        DeviceSettingActivity.start((Activity) context2, address);
    }

    public final void onDismissClick(View v) {
        popupDialog.dismiss();
    }

    /**
     * Sends command 90 with byte 3, disconnects, marks the record deleted in the database, clears
     * the adapter's scan state, removes the row and updates the placeholder;
     * BluetoothService.getService() is used without a null check.
     */
    public final void removeDevice(Device selectedDevice) {

        BleController session = telphoneCore.getDeviceSession(selectedDevice.getDevAddr());
        session.sendCommand(90, (byte) 0x3);
        BluetoothService blueservice = BluetoothService.getService();
        blueservice.disconnectDevice(selectedDevice.getDevAddr());
        dataBase.markDeviceDeleted(selectedDevice.getDevAddr());
        adapter.setScanState("");
        adapter.removeDevice(selectedDevice);
        updateEmptyView();
    }

    public final void dismissProgressHud() {
        if (progressHud != null && progressHud.isShowing())
            progressHud.dismiss();
    }

    /**
     * Does nothing when the list is empty; otherwise it asks for confirmation before
     * deleteDevicesNotConnected runs.
     */
    public final void confirmDeleteAllDevices() {
        if (adapter == null || adapter.getCount() == 0) return;
        new DialogIOSAlert(this).setTitle(getString(R.string.str_delete_all_device))
                .setMessage(getString(R.string.str_delete_all_device_tip))
                .setNegativeButton(getString(R.string.common_cancel), null)
                .setPositiveButton(getString(R.string.common_confirm), this::onDeleteAllConfirm)
                .setCancelable(true)
                .show();
    }

    public final void onDeleteAllConfirm(View v) {
        deleteDevicesNotConnected();
    }

    /**
     * idx only moves past devices that are kept, because removeDevice shrinks the adapter and the
     * next device slides into the same index; with [A kept, B, C] it keeps A, moves to 1, removes
     * B, then removes C.
     */
    public final void deleteDevicesNotConnected() {
        int idx = 0;
        while (adapter.getCount() > 0 && adapter.getCount() > idx) {
            Device device = adapter.getDevice(idx);
            // Only a device that is both of the special type and connected is kept; every other
            // device is removed.
            if (DeviceCapabilities.isSpecialType(device.getDevAddr()) && telphoneCore.isBleConnected(device.getDevAddr())) {
                idx++;
            } else {
                removeDevice(device);
            }
        }
    }

    /**
     * Stores the spinner in progressHud so dismissProgressHud can close it later.
     */
    public final void showProgressHud() {
        progressHud = KProgressHUD.create(context2).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).m(getString(R.string.str_please_wait)).l(true).k(2).show();
    }

    /**
     * Sends 0x3a with 60 or 0 and a trailing zero byte; on success the session's countdown mirrors
     * the value, on failure the switch is flipped back so the UI matches the device.
     */
    public final void onDelaySwitchChanged(BleController session, IconKeySwitchItemView.KeySwitchButton btn, boolean isopen) {
        byte param = (byte) (isopen ? 60 : 0);
        boolean isok = session.sendCommand(0x3a, param, (byte) 0);
        if (isok) {
            session.countdown = isopen ? 60 : 0;
        } else {
            popupBinding.iksStandbyAutoShutdown.setSwitchOpen(!isopen);
        }

    }

    /**
     * Turning on sends 0x49 with 1, or 2 for model 2006; turning off sends 0x49 with 0 and also
     * sets lightMode to 2; a failed send flips the switch back.
     */
    public final void onAlarmSwitchChanged(BleController session, IconKeySwitchItemView.KeySwitchButton btn, boolean isopen) {
        boolean isok;
        if (isopen) {
            byte param = 1;
            if (selectedDevice.getDevModel() == 2006)
                param = 2;
            isok = session.sendCommand(0x49, param);
            if (isok) {
                session.muteEnabled = true;
            } else {
                popupBinding.iksEarDetection.setSwitchOpen(false);
            }
        } else {
            isok = session.sendCommand(0x49, (byte) 0);
            if (isok) {
                session.muteEnabled = false;
                session.lightMode = 2;
            } else {
                popupBinding.iksEarDetection.setSwitchOpen(true);
            }
        }
    }

    /**
     * The byte is inverted relative to the switch: on sends 0 and off sends 1, while
     * dischargeEnabled stores the switch state itself.
     */
    public final void onBeepSwitchChanged(BleController session, IconKeySwitchItemView.KeySwitchButton btn, boolean isopen) {
        boolean isok = session.sendCommand(0x4b, (byte) (isopen ? 0 : 1));
        if (isok) {
            session.dischargeEnabled = isopen;
        } else {
            popupBinding.iksBootPrompt.setSwitchOpen(!isopen);
        }

    }

    /**
     * Sends 0x4d with 1 for on and 0 for off, storing the state in session.antiLost on success and
     * flipping the PTT row's switch back on failure.
     */
    public final void onFindMeSwitchChanged(BleController session, IconKeySwitchItemView.KeySwitchButton btn, boolean isopen) {
        boolean isok = session.sendCommand(0x4d, (byte) (isopen ? 1 : 0));
        if (isok) {
            session.antiLost = isopen;
        } else {
            popupBinding.iksPttExtensionLine.setSwitchOpen(!isopen);
        }
    }

    /**
     * Closes the settings popup before opening the anti-loss dialog so the two do not stack.
     */
    public final void onLostSettingsClick(View v) {
        popupDialog.dismiss();
        showLostSettingsDialog();
    }

    /**
     * Upper bound for the delay picker; the loop in showDelayPicker stops before it, offering 1 to
     * 59.
     */
    private static final int NB_TIME = 60;

    /**
     * Reads the database record rather than selectedDevice, so values saved earlier by the picker
     * or the switch appear; each row opens a child screen or picker that writes back into
     * lostSettingsBinding.
     */
    public final void showLostSettingsDialog() {
        final Device device = dataBase.getDevice(selectedDevice.getDevAddr());
        final BleController session = telphoneCore.getDeviceSession(device.getDevAddr());

        lostSettingsBinding = DialogLostSettingsBinding.inflate(getLayoutInflater());
        AlertDialog dlg = new AlertDialog.Builder(this).create();
        lostSettingsBinding.iksLostSwitch.setSwitchOpen(device.isAllowAntiLost());
        lostSettingsBinding.ikvLostLevel.setValue(getString(alarmNameIds[device.getSensitivityLevel() - 1]));
        String reminMode = "";
        // The beep text appears only when the device allows beeping and the session reports a
        // buzzer; bell and shock texts get a leading space, so bell alone shows as " <bell>".
        reminMode += (device.isAllowBeepAlarm() && session.ability.isBuzzer()) ? getString(R.string.str_setting_beep) : "";
        reminMode += device.isAllowBeel() ? (" " + getString(R.string.str_setting_beel)) : "";
        reminMode += device.isAllowShock() ? (" " + getString(R.string.str_setting_shock)) : "";
        lostSettingsBinding.ikvRemindMode.setValue(reminMode);
        String alarmPath = device.getAlarmPath();
        // The ".ogg" extension is stripped for display; "alarm1.ogg" shows as "alarm1".
        alarmPath = alarmPath.replace(".ogg", "");
        lostSettingsBinding.ikvRemindRingtone.setValue(alarmPath);
        long delayTime = device.getDelayTime();
        // The delay is shown in whole minutes with %d, for example "5 " followed by the minutes
        // label.
        lostSettingsBinding.ikvIgnoreTime.setValue(String.format("%d " + getString(R.string.str_setting_min), delayTime));
        lostSettingsBinding.iksLostSwitch.setOnIKVItemListener((b, isopen) -> onAntiLostToggled(device, b, isopen));
        lostSettingsBinding.ikvLostLevel.setOnClickListener((v) -> onSensitivityClick(device, v));
        lostSettingsBinding.ikvRemindMode.setOnClickListener((v) -> onLostDelayClick(device, v));
        lostSettingsBinding.ikvRemindRingtone.setOnClickListener((v) -> onAlarmPathClick(device, v));
        lostSettingsBinding.ikvIgnoreTime.setOnClickListener(this::onDelayPickerClick);
        dlg.setView(lostSettingsBinding.getRoot());
        dlg.show();
    }

    /**
     * Writes 1 or 0 to the database for this address and redraws the list.
     */
    public final void onAntiLostToggled(Device device, IconKeySwitchItemView.KeySwitchButton b, boolean isopen) {
        dataBase.setAntiLost(isopen ? 1 : 0, device.getDevAddr());
        adapter.notifyDataSetChanged();
    }

    /**
     * The device is handed over through the static DeviceSettingActivity.currentDevice field
     * because the intent carries no extras; the chosen level comes back as REQ_SENSITIVITY.
     */
    public final void onSensitivityClick(Device device, View v) {
        DeviceSettingActivity.currentDevice = device;
        Intent intent = new Intent(context2, SensitivityActivity.class);
        launchForResult(intent, REQ_SENSITIVITY);
    }

    /**
     * Opens the remind-mode screen; its result comes back as REQ_DELAY_ALARM and is written into
     * the remind-mode row.
     */
    public final void onLostDelayClick(Device device, View v) {
        DeviceSettingActivity.currentDevice = device;
        Intent intent = new Intent(context2, LostSetActivity.class);
        launchForResult(intent, REQ_DELAY_ALARM);
    }

    /**
     * Opens the ringtone list; the chosen file name returns as REQ_ALARM_PATH.
     */
    public final void onAlarmPathClick(Device device, View v) {
        DeviceSettingActivity.currentDevice = device;
        Intent intent = new Intent(context2, AlarmListActivity.class);
        launchForResult(intent, REQ_ALARM_PATH);
    }

    public final void onDelayPickerClick(View v) {
        showDelayPicker();
    }

    /**
     * Offers 1 to 59 minutes in a looping picker that starts at the stored delay; a choice updates
     * the row, saves it to the database and shows a toast.
     */
    public final void showDelayPicker() {
        ArrayList<String> data = new ArrayList<>();
        for (int i = 1; i < NB_TIME; i++)
            data.add(String.valueOf(i));

        final Device device = dataBase.getDevice(selectedDevice.getDevAddr());
        CustomNumberPicker picker = new CustomNumberPicker(context2);
        picker.setTitle(getString(R.string.dialog_delay_title) + "(" + getString(R.string.str_minutes) + ")").setLoop(true).setData(data).setOnSelectListener(new CustomNumberPicker.NumberPickerListener() {

            @Override
            public void cancel() {
            }

            @Override
            public void onSelected(String selected) {
                // The picker's entries are the strings from the loop above, so this parse always
                // gets a number.
                int mindelay = Integer.parseInt(selected);
                if (lostSettingsBinding != null)
                    lostSettingsBinding.ikvIgnoreTime.setValue(String.format("%s " + getString(R.string.str_setting_min), mindelay));
                dataBase.setDelayTime(mindelay, device.getDevAddr());
                ToastUtil.showText(context2, getString(R.string.dialog_delay_successful));
            }
        }).show((int) device.getDelayTime());
    }

    /**
     * Shown when permissions from checkPermissionsGranted were denied; its confirm button opens
     * this app's system settings page.
     */
    public final void showLocationPermissionDialog() {
        new DialogIOSAlert(this).setTitle(getString(R.string.str_request_permission_title_txt)).setMessage(getString(R.string.str_request_location_permission_txt)).setMessageGravity(Gravity.CENTER).setNegativeButton(getString(R.string.common_cancel), null).setPositiveButton(getString(R.string.str_auto_run_go_setting_txt), this::openAppSettings).show();
    }

    /**
     * Opens the app details page for this package; on return, onResultReceived checks the
     * permissions again.
     */
    public final void openAppSettings(View v) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        launchForResult(intent, REQ_OPEN_LOC_SET);
    }

    public final void showResetBluetoothDialog() {
        new DialogIOSAlert(this).setTitle(getString(R.string.str_reset_bluetooth)).setMessage(getString(R.string.str_reset_bluetooth_tip)).setNegativeButton(getString(R.string.common_cancel), null).setPositiveButton(getString(R.string.common_confirm), this::resetBluetooth).setCancelable(true).show();
    }

    /**
     * Reset runs the same off-and-on cycle as startScan.
     */
    public final void resetBluetooth(View v) {
        startScan();
    }

    /**
     * Registers the receiver for device list broadcasts
     */
    public final void registerActionReceiver2() {
        receiver2 = new ActionReceiver();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solrerel.voice.derived.ACTION_STOP_LOST_ALARM");
        filter.addAction("com.solrerel.voice.derived.ACTION_BLE_DEVICE_CONNECT_STATE_CHANGE");
        filter.addAction("com.solrerel.voice.derived.ACTION_ADD_BT_DEVICE");
        // RECEIVER_NOT_EXPORTED keeps these actions from being delivered by other apps'
        // broadcasts.
        ContextCompat.registerReceiver(this, receiver2, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Shown once ever: the flag is saved before the dialog appears, so closing it by any route
     * still counts as shown.
     */
    public final void showAutoRunTip() {
        boolean has_showed = PrefsUtil.getBooleanWithDefault(context2, "has_showtip", false);
        if (has_showed) return;
        PrefsUtil.putBoolean(context2, "has_showtip", true);
        DialogIOSAlert alert = new DialogIOSAlert(context2);
        alert.setTitle(getString(R.string.str_warm_prompt_txt)).setMessage(getString(R.string.str_request_auto_run_txt)).setMessageGravity(Gravity.CENTER);
        alert.setNegativeTextColor(Color.LTGRAY);
        alert.setPositiveTextColor(ContextCompat.getColor(context2, R.color.colorPrimaryDark));
        alert.setNegativeButton(getString(R.string.str_set_up_later_txt), null).setPositiveButton(getString(R.string.str_now_go_to_set_txt), this::onKeepAliveClick).show();
    }

    public final void onKeepAliveClick(View v) {
        WebActivity.launchKeepAlive((Activity) context2);
    }

    /**
     * Shows the placeholder only when the adapter is empty; it is safe to call before initViews,
     * since it returns while either field is null.
     */
    public final void updateEmptyView() {
        if (emptyView == null || adapter == null) return;
        int vis = (adapter.getCount() == 0) ? View.VISIBLE : View.GONE;
        emptyView.setVisibility(vis);
    }

    /**
     * Runs a silent update check on every resume, with the start check and the prompt both turned
     * off.
     */
    public final void configureSdkSettings() {
        UpdateManager2 updateManager = UpdateManager2.getInstance().withContext(context2);
        updateManager.setCheckOnStart(false);
        updateManager.setShowPrompt(false);
        updateManager.checkForUpdate();
    }

    public void initDeviceList() {
        loadDeviceList();
    }

    /**
     * Fills the adapter straight from the database without waiting; each device's refresh runs on
     * the shared executor so refreshDeviceState's sleeps stay off the UI thread.
     */
    public void loadDeviceList() {
        List<Device> res = dataBase.getAllDevices();
        List<Device> list = new ArrayList<>();
        for (int i = 0; i < res.size(); i++) {
            final Device device = res.get(i);
            ExecutorHolder2.getInstance().getExecutor().execute(() -> refreshDeviceState(device));
            list.add(device);
        }
        adapter.setDevices(list);
        updateEmptyView();

    }

    @Override
    public void onResultReceived(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQ_OPEN_LOC_SET) {
            ArrayList<String> permissions = collectMissingPermissions();
            // The service is launched only when no permission is still missing after the user
            // returns from settings.
            if (permissions.isEmpty()) {
                BluetoothService.launch(context2);
            }
            return;
        }

        if (data == null) return;

        switch (requestCode) {
            // Builds a Device from the scan screen's extras, with -1 for a missing type or model;
            // a known address only shows a toast, a new one is saved, re-read from the database,
            // added to the list and connected if not already.
            case REQ_START_SCAN: {
                String address = data.getStringExtra("DEV_ADDRESS");
                int dtype = data.getIntExtra("DEV_TYPE", -1);
                int model = data.getIntExtra("DEV_MODEL", -1);
                String name = data.getStringExtra("DEV_NAME");
                String code = data.getStringExtra("DEV_CODE");
                Device device = new Device();
                device.setDevAddr(address);
                device.setDevName(name);
                device.setDevType(dtype);
                device.setDevModel(model);
                device.setDevCode(code);

                if (dataBase.isDeviceExists(address)) {
                    ToastUtil.showRes(this, R.string.toast_dev_alread);
                } else {

                    dataBase.saveDevice(name, address, dtype, model, code);
                    Device device2 = dataBase.getDevice(address);
                    adapter.addDevice(device2);

                    // BluetoothService.getService() is used without a null check here.
                    BluetoothService blueservice = BluetoothService.getService();
                    boolean isconnected = blueservice.isDeviceConnected(address);
                    if (!isconnected) {

                        blueservice.startDeviceConnection(address, false);
                    }
                }
                updateEmptyView();
                break;
            }
            // Only updates the ringtone row of an open anti-loss dialog, stripping ".ogg" like
            // showLostSettingsDialog does.
            case REQ_ALARM_PATH: {
                String alarmFile = data.getStringExtra(AlarmListActivity.alarmPathKey);
                if (lostSettingsBinding != null && alarmFile != null) {
                    alarmFile = alarmFile.replace(".ogg", "");
                    lostSettingsBinding.ikvRemindRingtone.setValue(alarmFile);
                }
                break;
            }
            case REQ_DELAY_ALARM: {
                String value = data.getStringExtra(LostSetActivity.resultKey);
                if (lostSettingsBinding != null)
                    lostSettingsBinding.ikvRemindMode.setValue(value);
                break;
            }
            case REQ_SENSITIVITY: {
                String level = data.getStringExtra(SensitivityActivity.resultKey);
                if (lostSettingsBinding != null)
                    lostSettingsBinding.ikvLostLevel.setValue(level);
                break;
            }
        }
    }

    /**
     * Starts the Bluetooth service if it is not running, using startForegroundService on Android
     * 8.0 (API 26) and later as that version requires; any exception is only logged.
     */
    public final void startBluetoothService() {
        try {
            if (!AppUtils.isServiceRunning(this, BluetoothService.class)) {
                Intent intent = new Intent(this, BluetoothService.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    this.startForegroundService(intent);
                } else {
                    startService(intent);
                }
            }
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    @Override
    public void handleBackPressed() {

        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            Intent launchIntent = new Intent(Intent.ACTION_MAIN).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).addCategory(Intent.CATEGORY_HOME);
            startActivity(launchIntent);
        }
    }

    /**
     * Runs on the executor thread: skips disconnected devices, then for protocol-one sessions
     * sends command 18 and, if supported, commands 59 and 76, each 50 ms after the previous one.
     */
    public final void refreshDeviceState(Device device) {
        if (!telphoneCore.isBleConnected(device.getDevAddr())) {
            return;
        }
        BleController session = telphoneCore.getDeviceSession(device.getDevAddr());
        if (session.isProtocolOne()) {
            session.sendCommand(18, (byte) 0);
            if (session.ability.isStandbytimeout()) {
                // SystemClock.sleep blocks the calling thread, which is why this runs on the
                // executor and not the UI thread.
                SystemClock.sleep(50);
                session.sendCommand(59);
            }

            if (session.ability.isBoottone()) {
                SystemClock.sleep(50);
                session.sendCommand(76);
            }
        }
    }

    /**
     * Receives the three actions registered in registerActionReceiver2 and updates the adapter; a
     * null action is ignored.
     */
    public class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent data) {
            String action = data.getAction();
            if (action == null) return;
            switch (action) {
                case "com.solrerel.voice.derived.ACTION_STOP_LOST_ALARM":

                    adapter.notifyDataSetChanged();
                    break;

                // Adds the device read from the database by the broadcast's address and refreshes
                // the empty placeholder.
                case "com.solrerel.voice.derived.ACTION_ADD_BT_DEVICE": {

                    String devAddress = data.getStringExtra("devAddress");
                    Device addItem = dataBase.getDevice(devAddress);
                    adapter.addDevice(addItem);
                    updateEmptyView();
                    break;
                }
                // Passes the broadcast's address to the adapter's scan state; removeDevice passes
                // an empty string to the same call.
                case "com.solrerel.voice.derived.ACTION_BLE_DEVICE_CONNECT_STATE_CHANGE": {

                    String devAddr = data.getStringExtra("devAddress");
                    adapter.setScanState(devAddr);
                    break;
                }
            }
        }

    }

}
