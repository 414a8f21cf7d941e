/*
 * Shows and edits the settings of one BLE device, whose address arrives in the "devAddress" extra.
 * onCreate loads the stored Device and registers a connection listener, a data listener and a
 * broadcast receiver. Once the device is connected, bindViews looks up the detail views and
 * loadDeviceState picks a path by protocol. Protocol-two devices are polled on a background
 * executor and their labels are filled by updateDetailInfo; other devices get a status command and
 * are filled by updateBasicInfo, in both cases 500 ms later on the main handler. Edits go through
 * dialogs that write to the BleController session, or through child activities whose results come
 * back in onActivityResult, and static fields hold the shared device, model and PowerState.
 */
package com.solrerel.voice.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.alex.alexswitch.ISwitch;
import com.google.android.material.textfield.TextInputLayout;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.view.IconKeyValueItemView;
import com.solrerel.voice.view.NavView;
import com.solrerel.voice.wifiassistant.R;

import java.util.Locale;
import java.util.Objects;

import net.evdenex.app.telphone.core.BleDeviceAbility;
import net.evdenex.app.telphone.core.BleManager;
import net.evdenex.app.telphone.core.PowerState;

import unnamed.BleController;
import unnamed.BleListener;
import unnamed.ConnectListener;
import unnamed.DeviceCapabilities;
import unnamed.DeviceInfo;
import unnamed.ExecutorHolder2;
import unnamed.Logger;
import unnamed.ToastUtil;

public class DeviceSettingActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    /**
     * Model code of currentDevice, copied from the store in onCreate and onConnected. It picks the
     * charge table in updateDetailInfo, the poll delay in onCreate and the rows shown by
     * bindViews. Being static, it is shared by every instance of this activity.
     */
    public static int deviceModel = -1;
    /**
     * Replaced by bleCallback with the session's PowerState on each result of type 0. The
     * handler's message 1 and updateDetailInfo read it on the main thread.
     */
    public static PowerState powerState = new PowerState();
    public BleManager bleManager;
    /**
     * Reloaded from DataBaseDao after most state changes, so its flags reflect the store rather
     * than the device. onCreate assumes getDevice returns a row for the given address.
     */
    public static Device currentDevice = null;
    public TextView devNameText;
    public TextView devVersionText, distanceText, ringText, sleepText, delayText, chargeText, dischargeAText, dischargeBText, alarmText;
    /**
     * Set to 100 for models 1, 2 and 4 and to 40 for models 3, 5 and 6 in onCreate; every other
     * model keeps 100.
     */
    public long pollDelayMs = 100L;
    /**
     * Stays -1 until a device is loaded; after that it is copied from the stored device and used
     * as a 1-based index into alarmLevelNames.
     */
    public int sensitivityLevel = -1;
    public DataBaseDao dataBaseDao;
    public LinearLayout dischargeLayout, chargeLayout, sleepLayout, powerLayout;
    public ISwitch lostSwitch;
    public RelativeLayout distanceLayout;
    public View distanceView;
    public IconKeyValueItemView deviceIdView;
    public CloseLostReceiver closeLostReceiver;
    public TextInputLayout nameInputLayout;
    public TextInputLayout delayInputLayout;
    public TextInputLayout sleepInputLayout;
    /**
     * Holds the names of sensitivity levels 1 to 5, filled in onCreate, so a stored level must lie
     * in that range for the lookups in updateDetailInfo and updateBasicInfo.
     */
    public final String[] alarmLevelNames = new String[5];
    /**
     * Tables of currents in mA that updateDetailInfo matches against chargeLimit times ten. The
     * position of the first match becomes chargeOptionIndex, so each table lines up position by
     * position with chargingCurrentOptions.
     */
    public final int[] distanceValuesA = {500, 1000, 1500, 2000};
    public final int[] distanceValuesB = {1000, 2000, 2200, 2300};
    public final int[] distanceValuesC = {1000, 2000, 2200, 2300};
    public final int[] dischargeValuesA = {900, 1500, 1500, 1800};
    public final int[] dischargeValuesB = {1000, 2000, 2200, 2300};
    public final int[] chargeValuesA = {800, 1200, 1200, 1300};
    public final int[] chargeValuesB = {800, 1200, 1200, 1300};
    /**
     * Charge option labels, loaded in onCreate and replaced by the charging_current_options_l
     * array for model 3.
     */
    public String[] chargingCurrentOptions;
    /**
     * Kept when no table entry matches the charge limit, so the label falls back to option 2 or to
     * the last matched index.
     */
    public int chargeOptionIndex = 2;
    /**
     * Created while the activity is constructed on the main thread, so its messages run on the
     * main looper. postUiRefresh uses it to move PowerState updates from the BLE callback onto the
     * UI.
     */
    public final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    // Syncs the switch and the distance row with the anti-lost flag of the latest
                    // PowerState. Exceptions, for example when the views are not bound yet, are
                    // only logged.
                    lostSwitch.setIsOpen(powerState.isAllowAntiLost());
                    if (powerState.isAllowAntiLost()) {
                        distanceLayout.setVisibility(View.VISIBLE);
                        distanceView.setVisibility(View.VISIBLE);
                    } else {
                        distanceLayout.setVisibility(View.GONE);
                        distanceView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Logger.log(e.toString());
                }
            }
            // Returning false lets the Handler also pass the message on to its own handleMessage.
            return false;
        }
    });
    /**
     * Registered in onCreate and removed in onDestroy. Both callbacks act only for the device
     * shown on this screen, or for any device while currentDevice is null.
     */
    public final ConnectListener bleListener = new ConnectListener() {
        @Override
        public void onConnected(DeviceInfo deviceInfo) {
            if (currentDevice == null || Objects.equals(currentDevice.getDevAddr(), deviceInfo.getAddress())) {
                // A connect rebuilds the whole screen: it reloads the row, rebinds the views,
                // fetches the state and shows the power section with the offline tip hidden.
                currentDevice = dataBaseDao.getDevice(deviceInfo.getAddress());
                deviceModel = currentDevice.getDevModel();
                bindViews();
                loadDeviceState();
                showPowerLayout();
                DeviceSettingActivity.this.findViewById(R.id.tv_tips).setVisibility(View.GONE);
            }
        }

        @Override
        public void onDisconnected(boolean flag, DeviceInfo deviceInfo) {
            if (currentDevice == null || Objects.equals(currentDevice.getDevAddr(), deviceInfo.getAddress())) {
                // The tip replaces the power section until the next onConnected or onResume shows
                // the section again.
                powerLayout.setVisibility(View.GONE);
                DeviceSettingActivity.this.findViewById(R.id.tv_tips).setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Lets the user set delayMinutes of the connected session, prefilled with its current value.
     * Nothing happens when the device has no session.
     */
    private void showDelayDialog() {
        final BleController deviceSession = this.bleManager.getDeviceSession(currentDevice.getDevAddr());
        if (deviceSession != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setTitle(getString(R.string.dialog_delay_title));
            View dialogView = View.inflate(this, R.layout.power_edt_delay_time, null);
            this.delayInputLayout = dialogView.findViewById(R.id.layoutDelay);
            // The cached delay is formatted with the default locale. A value still at -1 is
            // prefilled as -1.
            this.delayInputLayout.getEditText().setText(String.format(Locale.getDefault(), "%d", new Object[]{Long.valueOf(deviceSession.delayMinutes)}));
            this.delayInputLayout.getEditText().selectAll();
            this.delayInputLayout.setVisibility(View.VISIBLE);
            builder.setView(dialogView);
            builder.setCancelable(false);
            // The null listener is replaced after show, which keeps the dialog open when
            // onDelayConfirm rejects the input. A listener set on the builder would let
            // AlertDialog dismiss the dialog on every positive click.
            builder.setPositiveButton(R.string.str_confirm, null);
            builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialogInterface, int i) {
                    onDelayCancel(dialogInterface, i);
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
            // getButton returns the positive button (-1) only once the dialog is shown, so this
            // call must follow show().
            dialog.getButton(-1).setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    onDelayConfirm(deviceSession, dialog, view);
                }
            });
            // Toggles the keyboard 200 ms after the dialog appears. The prefilled value is already
            // selected, so the first key typed replaces it.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    toggleSoftKeyboard();
                }
            }, 200);
        }
    }

    private void onNavItemClick(NavView.NavButton navButton) {
        if (navButton == NavView.NavButton.LeftBtnIcon) {
            onBackPressed();
        }
    }

    /**
     * Entry point for other screens. The address put here is the one onCreate reads to load
     * currentDevice.
     */
    public static void start(Activity activity, String devAddress) {
        Intent intent = new Intent(activity, DeviceSettingActivity.class);
        intent.putExtra("devAddress", devAddress);
        activity.startActivity(intent);
    }

    public final void showPowerLayout() {
        powerLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Uses the same dialog flow as showDelayDialog. The name is capped at 10 characters by both
     * the counter and a LengthFilter, so pasted text is cut to 10 as well.
     */
    public final void showRenameDialog() {
        if (this.bleManager.getDeviceSession(currentDevice.getDevAddr()) != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setTitle((int) R.string.str_modify_title);
            View dialogView = View.inflate(this, R.layout.power_edt_modify_name, null);
            this.nameInputLayout = dialogView.findViewById(R.id.layoutName);
            this.nameInputLayout.getEditText().setText(currentDevice.getDevName());
            this.nameInputLayout.getEditText().selectAll();
            this.nameInputLayout.setVisibility(View.VISIBLE);
            this.nameInputLayout.getEditText().setMaxEms(10);
            this.nameInputLayout.setCounterEnabled(true);
            this.nameInputLayout.setCounterMaxLength(10);
            this.nameInputLayout.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
            builder.setView(dialogView);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.str_confirm, null);
            builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialogInterface, int i) {
                    onRenameCancel(dialogInterface, i);
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(-1).setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    onRenameConfirm(dialog, view);
                }
            });
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    toggleSoftKeyboard();
                }
            }, 200);
        }
    }

    public final void openLostSet() {
        // Request codes 21 to 24 used by these launchers are the cases onActivityResult handles.
        // openDischargeLimit starts its screen without asking for a result.
        startActivityForResult(new Intent(this.context, LostSetActivity.class), 21);
    }

    public final void openAlarmList() {
        startActivityForResult(new Intent(this.context, AlarmListActivity.class), 23);
    }

    public final void openChargeLimit() {
        startActivityForResult(new Intent(this.context, ChargeLimitActivity.class), 24);
    }

    /**
     * type is 17 for the A row and 18 for the B row, as passed by onClick.
     */
    public final void openDischargeLimit(int type) {
        Intent intent = new Intent(this, DischargeLimitActivity.class);
        intent.putExtra("type", type);
        startActivity(intent);
    }

    public final void openSensitivity() {
        startActivityForResult(new Intent(this.context, SensitivityActivity.class), 22);
    }

    /**
     * Edits sleepMinutes of the session with the same dialog flow as showDelayDialog;
     * onSleepConfirm accepts 0 to 255.
     */
    public final void showSleepDialog() {
        final BleController deviceSession = this.bleManager.getDeviceSession(currentDevice.getDevAddr());
        if (deviceSession != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
            builder.setTitle(getString(R.string.dialog_sleep_title));
            View dialogView = View.inflate(this, R.layout.power_edt_sleep_time, null);
            this.sleepInputLayout = dialogView.findViewById(R.id.layoutTime);
            this.sleepInputLayout.getEditText().setText(String.format(Locale.getDefault(), "%d", new Object[]{Integer.valueOf(deviceSession.sleepMinutes)}));
            this.sleepInputLayout.getEditText().selectAll();
            this.sleepInputLayout.setVisibility(View.VISIBLE);
            builder.setView(dialogView);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.str_confirm, null);
            builder.setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialogInterface, int i) {
                    onSleepCancel(dialogInterface, i);
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
            dialog.getButton(-1).setOnClickListener(new View.OnClickListener() {

                public void onClick(View view) {
                    onSleepConfirm(deviceSession, dialog, view);
                }
            });
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    toggleSoftKeyboard();
                }
            }, 200);
        }
    }

    /**
     * True only when the discharge, charge and sleep rows are all shown. pollDeviceData waits for
     * those values only in that case, so a device that shows just some of the rows skips all of
     * these waits.
     */
    public final boolean areDetailLayoutsVisible() {
        return dischargeLayout.getVisibility() == View.VISIBLE &&
                chargeLayout.getVisibility() == View.VISIBLE &&
                sleepLayout.getVisibility() == View.VISIBLE;
    }

    public final void hideKeyboard(EditText editText) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            // Uses the field's window token, so the edit text must still be attached when this is
            // called.
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Protocol-two devices get a background poll through loadDeviceInBackground, then
     * refreshLostState fills the detail labels 500 ms later. Other devices get a status command
     * through requestStatusUpdate, then loadBasicInfo fills the basic labels 500 ms later.
     * bindViews must have run first, because both paths write to the bound text views.
     */
    public void loadDeviceState() {
        if (currentDevice != null) {
            if (DeviceCapabilities.isProtocolTwo(currentDevice.getDevAddr())) {
                sensitivityLevel = currentDevice.getSensitivityLevel();
                loadDeviceInBackground();
                refreshLostState();
            } else {
                requestStatusUpdate();
                loadBasicInfo();
            }
        }
    }

    /**
     * Binds the navigation and the anti-lost row at creation, before any connection, and routes
     * switch flips to onLostSwitchChanged.
     */
    public void setupNav() {
        ((NavView) findViewById(R.id.NavView)).setOnNavListener(navButton -> onNavItemClick(navButton));
        powerLayout = findViewById(R.id.ll_power);
        // Bound here too, so the close-lost receiver and the switch also work while the device is
        // not connected.
        lostSwitch = findViewById(R.id.btn_lost_switch);
        distanceLayout = findViewById(R.id.layout_distance);
        distanceView = findViewById(R.id.v_distance);
        lostSwitch.setOnISwitchOnClickListener(new ISwitch.b() {
            public void open() {
                onLostSwitchChanged(true);
            }

            public void close() {
                onLostSwitchChanged(false);
            }
        });
    }

    /**
     * Stored like the anti-lost switch of the device list's lost settings. The sensitivity row
     * is only offered while anti-lost is on.
     */
    public final void onLostSwitchChanged(boolean isOpen) {
        // 1 enables and 0 disables. refreshLostState, loadBasicInfo and CloseLostReceiver read the
        // same store field back.
        dataBaseDao.setAntiLost(isOpen ? 1 : 0, currentDevice.getDevAddr());
        distanceLayout.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        distanceView.setVisibility(isOpen ? View.VISIBLE : View.GONE);
    }

    /**
     * Refreshes the anti-lost switch when ACTION_CLOSE_LOST_FUNCTION is broadcast for this
     * screen's device address. Broadcasts for other addresses, or arriving while currentDevice is
     * null, are ignored. The new state is read from the store, not from the intent.
     */
    public class CloseLostReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Objects.equals(action, "com.solrerel.voice.derived.ACTION_CLOSE_LOST_FUNCTION")) {
                String stringExtra = intent.getStringExtra("devAddress");
                if (currentDevice != null && Objects.equals(currentDevice.getDevAddr(), stringExtra)) {
                    currentDevice = dataBaseDao.getDevice(currentDevice.getDevAddr());
                    lostSwitch.setIsOpen(currentDevice.isAllowAntiLost());
                    if (currentDevice.isAllowAntiLost()) {
                        distanceLayout.setVisibility(View.VISIBLE);
                        distanceView.setVisibility(View.VISIBLE);
                        return;
                    }
                    distanceLayout.setVisibility(View.GONE);
                    distanceView.setVisibility(View.GONE);
                }
            }
        }
    }

    public final void onRenameCancel(DialogInterface dialogInterface, int i) {
        // Also hides the keyboard that toggleSoftKeyboard opened.
        dialogInterface.dismiss();
        hideKeyboard(nameInputLayout.getEditText());
    }

    /**
     * An empty name leaves the dialog open with nothing saved. A saved name is also pushed to a
     * running DeviceListActivity, found through EvdenexIMApp.findActivity, so its list reloads
     * with the new name.
     */
    public final void onRenameConfirm(AlertDialog alertDialog, View view) {
        String input = nameInputLayout.getEditText().getText().toString();
        if (!TextUtils.isEmpty(input)) {
            dataBaseDao.setDevName(input, currentDevice.getDevAddr());
            devNameText.setText(input);
            ToastUtil.showToast(context, (int) R.string.str_modify_successful);
            Activity activity = EvdenexIMApp.getInstance().findActivity(DeviceListActivity.class);
            if (activity instanceof DeviceListActivity) {
                ((DeviceListActivity) activity).loadDeviceList();
            }
            alertDialog.dismiss();
            hideKeyboard(nameInputLayout.getEditText());
        }
    }

    public final void onDelayCancel(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        hideKeyboard(delayInputLayout.getEditText());
    }

    public final void onDelayConfirm(BleController deviceSession, AlertDialog alertDialog, View view) {
        String input = delayInputLayout.getEditText().getText().toString();
        if (!TextUtils.isEmpty(input)) {
            // Accepts 1 to 59 minutes; anything else shows an error and keeps the dialog open.
            // Example: 30 passes, while 0 or 60 sets the error.
            int parseInt = Integer.parseInt(input);
            if (parseInt <= 59 && parseInt >= 1) {
                delayInputLayout.setErrorEnabled(false);
                // Protocol-two sessions report success through setSosCount, and the label and
                // cached minutes change only when it returns true. Other sessions get a command
                // carrying the value as one byte and are always reported as successful.
                if (deviceSession.isProtocolTwo()) {
                    if (deviceSession.setSosCount(parseInt)) {
                        delayText.setText(String.format("%s " + getString(R.string.str_setting_min), new Object[]{Integer.valueOf(parseInt)}));
                        deviceSession.delayMinutes = parseInt;
                        ToastUtil.showToastText(context, getString(R.string.dialog_delay_successful));
                    } else {
                        ToastUtil.showToastText(context, getString(R.string.dialog_delay_failed));
                    }
                } else {
                    deviceSession.sendCommand(0x2f, (byte) parseInt);
                    delayText.setText(String.format("%s " + getString(R.string.str_setting_min), new Object[]{Integer.valueOf(parseInt)}));
                    deviceSession.delayMinutes = parseInt;
                    ToastUtil.showToastText(context, getString(R.string.dialog_delay_successful));
                }
                // The dialog also closes after a protocol-two failure; only a range error keeps it
                // open.
                alertDialog.dismiss();
                hideKeyboard(delayInputLayout.getEditText());
            } else {
                delayInputLayout.setError(getString(R.string.edt_discharge_error));
            }
        }
    }

    public final void onSleepConfirm(BleController deviceSession, AlertDialog alertDialog, View view) {
        String input = sleepInputLayout.getEditText().getText().toString();
        if (!TextUtils.isEmpty(input)) {
            // The range 0 to 255 fits in one unsigned byte. A value of 0 is shown as the
            // close-dormancy text instead of a minute count.
            int parseInt = Integer.parseInt(input);
            if (parseInt > 255 || parseInt < 0) {
                sleepInputLayout.setError(getString(R.string.edt_discharge_error));
                return;
            }
            sleepInputLayout.setErrorEnabled(false);
            // The session applies the value, and the label and cached sleepMinutes change only
            // when it returns true.
            if (deviceSession.setDuration(parseInt)) {
                String format = String.format("%s " + getString(R.string.str_setting_min), new Object[]{Integer.valueOf(parseInt)});
                if (parseInt == 0) {
                    format = getString(R.string.str_close_dormancy);
                }
                sleepText.setText(format);
                deviceSession.sleepMinutes = parseInt;
                ToastUtil.showToastText(context, getString(R.string.dialog_sleep_successful));
            } else {
                ToastUtil.showToastText(context, getString(R.string.dialog_sleep_failed));
            }
            // Closes even when setDuration fails, after the failure toast.
            alertDialog.dismiss();
            hideKeyboard(sleepInputLayout.getEditText());
        }
    }

    public final void onSleepCancel(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        hideKeyboard(sleepInputLayout.getEditText());
    }

    /**
     * Fills the detail labels for protocol-two devices from three sources: the session fields that
     * pollDeviceData waited on, the static powerState and the stored row. A negative session value
     * means not yet known.
     */
    public final void updateDetailInfo() {
        BleController deviceSession = bleManager.getDeviceSession(currentDevice.getDevAddr());
        if (deviceSession != null) {
            devNameText.setText(currentDevice.getDevName());
            devVersionText.setText(deviceSession.versionName);
            String firmwareCode = DeviceCapabilities.getFirmwareCode(currentDevice.getDevAddr());
            if (!TextUtils.isEmpty(firmwareCode)) {
                findViewById(R.id.layout_devModel).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tx_devModel)).setText(firmwareCode);
            }
            // A negative sleep value leaves the label blank and 0 shows the sleep-off text. Any
            // other value, for example 15, becomes "15 " plus the mins string.
            if (deviceSession.sleepMinutes < 0) {
                sleepText.setText("");
            } else if (deviceSession.sleepMinutes == 0) {
                sleepText.setText(getString(R.string.str_sleep_close));
            } else {
                sleepText.setText(String.format("%d " + getString(R.string.str_setting_mins), new Object[]{Integer.valueOf(deviceSession.sleepMinutes)}));
            }
            // An unknown delay is shown as 0 with the singular min string.
            if (deviceSession.delayMinutes < 0) {
                delayText.setText(String.format("%d " + getString(R.string.str_setting_min), new Object[]{0}));
            } else {
                delayText.setText(String.format("%d " + getString(R.string.str_setting_mins), new Object[]{Long.valueOf(deviceSession.delayMinutes)}));
            }
            // The first table entry matching the device's charge limit selects the option index
            if (deviceModel == 2 || deviceModel == 4) {
                // Models 2 and 4 search distanceValuesB. Example: chargeLimit 200 gives 2000,
                // which is index 1.
                for (int i = 0; i < distanceValuesB.length; i++) {
                    if (deviceSession.chargeLimit * 10 == distanceValuesB[i]) {
                        chargeOptionIndex = i;
                        break;
                    }
                }
            } else if (deviceModel == 3) {
                // Model 3 uses dischargeValuesA, where 1500 appears twice, so chargeLimit 150
                // always yields index 1.
                for (int i = 0; i < dischargeValuesA.length; i++) {
                    if (deviceSession.chargeLimit * 10 == dischargeValuesA[i]) {
                        chargeOptionIndex = i;
                        break;
                    }
                }
            } else if (deviceModel == 5 || deviceModel == 6) {
                // Models 5 and 6 use chargeValuesA. Example: chargeLimit 120 gives 1200, first
                // found at index 1.
                for (int i = 0; i < chargeValuesA.length; i++) {
                    if (deviceSession.chargeLimit * 10 == chargeValuesA[i]) {
                        chargeOptionIndex = i;
                        break;
                    }
                }
            } else {
                // Every other model uses distanceValuesA. Example: chargeLimit 50 gives 500 at
                // index 0.
                for (int i = 0; i < distanceValuesA.length; i++) {
                    if (deviceSession.chargeLimit * 10 == distanceValuesA[i]) {
                        chargeOptionIndex = i;
                        break;
                    }
                }
            }
            // Model 3 switches to its own label array and maps index 3 to 2. Example: chargeLimit
            // 180 matches 1800 at index 3 and is shown with label 2.
            if (deviceModel == 3) {
                chargingCurrentOptions = context.getResources().getStringArray(R.array.charging_current_options_l);
                if (chargeOptionIndex == 3) {
                    chargeOptionIndex = 2;
                }
            }
            chargeText.setText(chargingCurrentOptions[chargeOptionIndex]);
            // The session holds the discharge limits in tens of mA, so a value of 150 is shown as
            // "1500 mA".
            dischargeAText.setText(String.format(Locale.getDefault(), "%d mA", new Object[]{Integer.valueOf(deviceSession.dischargeLimitA * 10)}));
            dischargeBText.setText(String.format(Locale.getDefault(), "%d mA", new Object[]{Integer.valueOf(deviceSession.dischargeLimitB * 10)}));
            String beelPart = "";
            // Model 100 omits beep and flash; for every model, beel and shock come from the stored
            // row. Each part after beep gets a leading space. Example: beep alone gives just the
            // beep text, while beep and shock give beep, a space, then shock.
            if (deviceModel != 100) {
                beelPart = beelPart + (powerState.isAllowBeepAlarm() ? getString(R.string.str_setting_beep) : "");
                beelPart = beelPart + (powerState.isAllowFlashAlarm() ? " " + getString(R.string.str_setting_flash) : "");
            }
            String alarmText = beelPart + (currentDevice.isAllowBeel() ? " " + getString(R.string.str_setting_beel) : "")
                    + (currentDevice.isAllowShock() ? " " + getString(R.string.str_setting_shock) : "");
            this.alarmText.setText(alarmText);
            sensitivityLevel = currentDevice.getSensitivityLevel();
            // Example: level 3 shows alarmLevelNames[2].
            this.distanceText.setText(this.alarmLevelNames[sensitivityLevel - 1]);
            // The ring label is the stored alarm file name without its .ogg suffix. Example: a.ogg
            // shows as a.
            this.ringText.setText(currentDevice.getAlarmPath().replace(".ogg", ""));
        }
    }

    /**
     * Fills the basic labels for devices that are not protocol two. All alarm flags come from the
     * stored row, and the device id row appears only when the session reports a model name.
     */
    public final void updateBasicInfo() {
        BleController deviceSession = bleManager.getDeviceSession(currentDevice.getDevAddr());
        if (deviceSession != null) {
            devNameText.setText(currentDevice.getDevName());
            devVersionText.setText(deviceSession.versionName);
            if (!TextUtils.isEmpty(deviceSession.modelName)) {
                deviceIdView.setVisibility(View.VISIBLE);
                deviceIdView.setValue(deviceSession.modelName);
            }
            sensitivityLevel = currentDevice.getSensitivityLevel();
            this.distanceText.setText(this.alarmLevelNames[sensitivityLevel - 1]);
            String beelPart = "";
            String alarmText = beelPart + (currentDevice.isAllowBeepAlarm() ? getString(R.string.str_setting_beep) : "")
                    + (currentDevice.isAllowBeel() ? " " + getString(R.string.str_setting_beel) : "")
                    + (currentDevice.isAllowShock() ? " " + getString(R.string.str_setting_shock) : "");
            this.alarmText.setText(alarmText);
            this.ringText.setText(currentDevice.getAlarmPath().replace(".ogg", ""));
            // Unlike updateDetailInfo, a negative delay is written as it is rather than replaced
            // by 0.
            this.delayText.setText(String.format("%d " + getString(R.string.str_setting_min), new Object[]{Long.valueOf(deviceSession.delayMinutes)}));
        }
    }

    // Queries each missing value from the device, retrying a few times with short pauses
    public final void pollDeviceData() {
        // Runs on the executor thread, so its sleeps do not block the screen. Any exception,
        // including an interrupt, ends the poll and is only logged.
        try {
            BleController deviceSession = bleManager.getDeviceSession(currentDevice.getDevAddr());
            if (deviceSession != null) {
                // requestPowerInfo is sent until a version name is known, at most four times.
                // Tries 0, 1 and 2 each sleep 10 ms; try 3 sends and then breaks.
                byte versionTries = 0;
                while (true) {
                    if (!TextUtils.isEmpty(deviceSession.versionName)) {
                        break;
                    }
                    deviceSession.requestPowerInfo();
                    if (versionTries >= 3) {
                        break;
                    }
                    Thread.sleep(10);
                    versionTries = (byte) (versionTries + 1);
                }
                // Each remaining loop checks its getter at most four times, with three 10 ms
                // sleeps, and stops once the value is no longer -1. A value still missing
                // afterwards stays -1 and is handled by the negative-value branches of
                // updateDetailInfo.
                if (deviceSession.delayMinutes == -1) {
                    byte delayTries = 0;
                    while (deviceSession.getDelayMinutes() == -1 && delayTries < 3) {
                        Thread.sleep(10);
                        delayTries = (byte) (delayTries + 1);
                    }
                }
                // Sleep and the charge and discharge limits are waited on only while all three
                // detail rows are visible.
                if (areDetailLayoutsVisible()) {
                    byte sleepTries = 0;
                    while (deviceSession.getSleepMinutes() == -1 && sleepTries < 3) {
                        Thread.sleep(10);
                        sleepTries = (byte) (sleepTries + 1);
                    }
                }
                if (areDetailLayoutsVisible() && deviceSession.chargeLimit == -1) {
                    byte chargeTries = 0;
                    while (deviceSession.getChargeLimit() == -1 && chargeTries < 3) {
                        Thread.sleep(10);
                        chargeTries = (byte) (chargeTries + 1);
                    }
                }
                if (areDetailLayoutsVisible() && deviceSession.dischargeLimitA == -1) {
                    byte dischargeATries = 0;
                    while (deviceSession.getDischargeLimitA() == -1 && dischargeATries < 3) {
                        Thread.sleep(10);
                        dischargeATries = (byte) (dischargeATries + 1);
                    }
                }
                if (areDetailLayoutsVisible() && deviceSession.dischargeLimitB == -1) {
                    byte dischargeBTries = 0;
                    while (deviceSession.getDischargeLimitB() == -1 && dischargeBTries < 3) {
                        Thread.sleep(10);
                        dischargeBTries = (byte) (dischargeBTries + 1);
                    }
                }
                // Finally requests the power state and sets the volume to 20. onDestroy sets it
                // back to 0 for protocol-two devices, which are the only ones this poll runs for.
                deviceSession.getPowerState();
                deviceSession.setVolume(20.0d);
            }
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    /**
     * Copies the shown device id to the clipboard. Returning true consumes the long click even
     * when the value is empty.
     */
    public final boolean onDeviceIdLongClick(View view) {
        String value = deviceIdView.getValue();
        if (!TextUtils.isEmpty(value)) {
            ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Label", value));
            ToastUtil.showToast(context, (int) R.string.str_copy_success_txt);
        }
        return true;
    }

    /**
     * Can be called from the BLE callback thread; the update itself runs on the handler's looper.
     */
    public void postUiRefresh() {
        this.handler.sendEmptyMessage(1);
    }

    /**
     * Protocol-two counterpart of loadBasicInfo. The switch and distance row follow the stored
     * anti-lost flag at once; the detail labels follow 500 ms later.
     */
    public void refreshLostState() {
        currentDevice = dataBaseDao.getDevice(currentDevice.getDevAddr());
        lostSwitch.setIsOpen(currentDevice.isAllowAntiLost());
        if (currentDevice.isAllowAntiLost()) {
            distanceLayout.setVisibility(View.VISIBLE);
            distanceView.setVisibility(View.VISIBLE);
        } else {
            distanceLayout.setVisibility(View.GONE);
            distanceView.setVisibility(View.GONE);
        }
        handler.postDelayed(new Runnable() {

            public void run() {
                updateDetailInfo();
            }
        }, 500);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is RESULT_OK, so cancelled child screens leave the labels unchanged. Each child
        // returns the finished label text under its result key.
        if (resultCode == -1) {
            switch (requestCode) {
                case 21:
                    alarmText.setText(intent.getStringExtra(LostSetActivity.resultKey));
                    return;
                case 22:
                    distanceText.setText(intent.getStringExtra(SensitivityActivity.resultKey));
                    return;
                case 23:
                    String stringExtra = intent.getStringExtra(AlarmListActivity.alarmPathKey);
                    // Strips .ogg the same way updateDetailInfo does.
                    ringText.setText(stringExtra.replace(".ogg", ""));
                    return;
                case 24:
                    chargeText.setText(intent.getStringExtra(ChargeLimitActivity.chargeLimitKey));
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        // Only rows wired by bindViews reach this method, so these clicks work only after a
        // connection. layout_hotline opens the sleep dialog.
        switch (view.getId()) {
            case R.id.layout_alarm:
                openLostSet();
                return;
            case R.id.layout_charge:
                openChargeLimit();
                return;
            case R.id.layout_delay:
                showDelayDialog();
                return;
            case R.id.layout_devName:
                showRenameDialog();
                return;
            case R.id.layout_dischargea:
                openDischargeLimit(17);
                return;
            case R.id.layout_dischargeb:
                openDischargeLimit(18);
                return;
            case R.id.layout_distance:
                openSensitivity();
                return;
            case R.id.layout_hotline:
                showSleepDialog();
                return;
            case R.id.layout_ring:
                openAlarmList();
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView((int) R.layout.activity_device_setting);
        String stringExtra = getIntent().getStringExtra("devAddress");
        // The manager returned by each add call is chained, and onDestroy removes the same two
        // listeners.
        this.bleManager =
                BleManager.getInstance(this).
                        addConnectListener(this.bleListener).
                        addDataListener(this.bleCallback);
        this.dataBaseDao = new DataBaseDao(this);
        currentDevice = this.dataBaseDao.getDevice(stringExtra);
        // getDevice must find a row for the extra's address. Its model drives the poll delay here
        // and the visible rows in bindViews.
        deviceModel = currentDevice.getDevModel();
        // Index 0 holds level 1, so level n is shown as alarmLevelNames[n - 1].
        this.alarmLevelNames[0] = getString(R.string.str_alarm_a);
        this.alarmLevelNames[1] = getString(R.string.str_alarm_b);
        this.alarmLevelNames[2] = getString(R.string.str_alarm_c);
        this.alarmLevelNames[3] = getString(R.string.str_alarm_d);
        this.alarmLevelNames[4] = getString(R.string.str_alarm_e);
        this.chargingCurrentOptions = this.context.getResources().getStringArray(R.array.charging_current_options);
        if (deviceModel == 1 || deviceModel == 2 || deviceModel == 4) {
            this.pollDelayMs = 100;
        } else if (deviceModel == 3 || deviceModel == 5 || deviceModel == 6) {
            this.pollDelayMs = 40;
        }
        // setupNav binds the anti-lost switch before any connection, and the receiver keeps the
        // switch in sync with broadcasts.
        setupNav();
        registerActionReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The session is looked up again here; this volume reset pairs with setVolume(20) in
        // pollDeviceData.
        if (currentDevice != null && DeviceCapabilities.isProtocolTwo(currentDevice.getDevAddr())) {
            this.bleManager.getDeviceSession(currentDevice.getDevAddr()).setVolume(0.0d);
        }
        // Unregisters exactly what onCreate registered.
        this.bleManager.removeConnectListener(this.bleListener).removeDataListener(this.bleCallback);
        unregisterActionReceiver();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The detail views are only bound and filled while the device is connected. The power
        // layout is shown in either case, and onDisconnected hides it again.
        if (currentDevice != null && this.bleManager.isBleConnected(currentDevice.getDevAddr())) {
            bindViews();
            loadDeviceState();
        }
        showPowerLayout();
    }

    /**
     * Reloads the row and syncs the anti-lost switch at once. It fills the basic labels 500 ms
     * later on the main handler, which gives the status command from requestStatusUpdate that long
     * to be answered.
     */
    public final void loadBasicInfo() {
        currentDevice = this.dataBaseDao.getDevice(currentDevice.getDevAddr());
        this.lostSwitch.setIsOpen(currentDevice.isAllowAntiLost());
        if (currentDevice.isAllowAntiLost()) {
            this.distanceLayout.setVisibility(View.VISIBLE);
            this.distanceView.setVisibility(View.VISIBLE);
        } else {
            this.distanceLayout.setVisibility(View.GONE);
            this.distanceView.setVisibility(View.GONE);
        }
        this.handler.postDelayed(new Runnable() {

            public void run() {
                updateBasicInfo();
            }
        }, 500);
    }

    /**
     * pollDeviceData sleeps between retries, so it runs on the executor from ExecutorHolder2
     * rather than on the main thread.
     */
    public final void loadDeviceInBackground() {
        ExecutorHolder2.getInstance().getExecutor().execute(new Runnable() {

            public void run() {
                pollDeviceData();
            }
        });
    }

    /**
     * Sends a command with no payload; the reply is not awaited here.
     */
    public final void requestStatusUpdate() {
        BleController deviceSession = this.bleManager.getDeviceSession(currentDevice.getDevAddr());
        if (deviceSession != null) {
            deviceSession.sendCommand(0x30, null);
        }
    }

    /**
     * toggleSoftInput toggles rather than shows, so a keyboard that is already open is closed
     * instead.
     */
    public final void toggleSoftKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.toggleSoftInput(0, 2);
        }
    }

    /**
     * Listens only for ACTION_CLOSE_LOST_FUNCTION. unregisterActionReceiver undoes this
     * registration and does nothing when nothing is registered.
     */
    public final void registerActionReceiver() {
        this.closeLostReceiver = new CloseLostReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.solrerel.voice.derived.ACTION_CLOSE_LOST_FUNCTION");
        ContextCompat.registerReceiver(this.context, this.closeLostReceiver, intentFilter, 2);
    }

    /**
     * Looks up all detail views and wires row clicks to onClick. It must run before the update
     * methods or the dialogs, because they write to these fields. The charge, discharge and sleep
     * rows start hidden and are shown according to the device's capabilities.
     */
    public final void bindViews() {
        this.devNameText = (TextView) findViewById(R.id.tx_devName);
        this.devVersionText = (TextView) findViewById(R.id.tx_devVersion);
        this.deviceIdView = (IconKeyValueItemView) findViewById(R.id.ikv_device_id);
        this.alarmText = (TextView) findViewById(R.id.tx_alarm);
        this.distanceText = (TextView) findViewById(R.id.tx_distance);
        this.ringText = (TextView) findViewById(R.id.tx_ring);
        this.sleepText = (TextView) findViewById(R.id.tx_sleep);
        this.delayText = (TextView) findViewById(R.id.tx_delay);
        this.chargeText = (TextView) findViewById(R.id.tx_charge);
        this.dischargeAText = (TextView) findViewById(R.id.tx_dischargeA);
        this.dischargeBText = (TextView) findViewById(R.id.tx_dischargeB);
        findViewById(R.id.layout_devName).setOnClickListener(this);
        findViewById(R.id.layout_alarm).setOnClickListener(this);
        findViewById(R.id.layout_distance).setOnClickListener(this);
        findViewById(R.id.layout_ring).setOnClickListener(this);
        findViewById(R.id.layout_hotline).setOnClickListener(this);
        findViewById(R.id.layout_charge).setOnClickListener(this);
        findViewById(R.id.layout_dischargea).setOnClickListener(this);
        findViewById(R.id.layout_dischargeb).setOnClickListener(this);
        findViewById(R.id.layout_delay).setOnClickListener(this);
        this.dischargeLayout = (LinearLayout) findViewById(R.id.layout_discharge);
        this.chargeLayout = (LinearLayout) findViewById(R.id.ly_charge);
        this.sleepLayout = (LinearLayout) findViewById(R.id.layout_sleep);
        this.lostSwitch = (ISwitch) findViewById(R.id.btn_lost_switch);
        this.distanceLayout = (RelativeLayout) findViewById(R.id.layout_distance);
        this.distanceView = findViewById(R.id.v_distance);
        this.dischargeLayout.setVisibility(View.GONE);
        this.chargeLayout.setVisibility(View.GONE);
        this.sleepLayout.setVisibility(View.GONE);
        this.deviceIdView.setOnLongClickListener(new View.OnLongClickListener() {

            public boolean onLongClick(View view) {
                return onDeviceIdLongClick(view);
            }
        });
        // When the device has a code and capability data, only the reported capabilities decide
        // and the model switch below is skipped. This path needs a live session for the address.
        if (!TextUtils.isEmpty(currentDevice.getDevCode())) {
            BleDeviceAbility.MpAbility mpcaps =
                    this.bleManager.getDeviceSession(currentDevice.getDevAddr()).ability.getMpcaps();
            if (mpcaps != null) {
                if (mpcaps.isCharge()) {
                    this.chargeLayout.setVisibility(View.VISIBLE);
                }
                if (mpcaps.isDischarge()) {
                    this.dischargeLayout.setVisibility(View.VISIBLE);
                }
                if (mpcaps.isHibernate()) {
                    this.sleepLayout.setVisibility(View.VISIBLE);
                }
                return;
            }
        }
        // Without capability data, models 1 to 13 show all three rows; other models, 100 among
        // them, keep the rows hidden.
        switch (deviceModel) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
                this.dischargeLayout.setVisibility(View.VISIBLE);
                this.chargeLayout.setVisibility(View.VISIBLE);
                this.sleepLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Clearing the field makes a second call do nothing.
     */
    public final void unregisterActionReceiver() {
        if (this.closeLostReceiver != null) {
            unregisterReceiver(this.closeLostReceiver);
            this.closeLostReceiver = null;
        }
    }

    /**
     * Handles only results of type 0, and only for the current device, or for any device while
     * none is set.
     */
    public final BleListener bleCallback = new BleListener() {
        @Override
        public void onResult(DeviceInfo deviceInfo, int i, byte[] data) {
            if (i != 0 || (currentDevice != null && !Objects.equals(currentDevice.getDevAddr(), deviceInfo.getAddress()))) {
                return;
            }
            // Stores the session's PowerState in the static field and persists its anti-lost flag.
            // It then posts message 1, so the switch is updated on the main thread.
            powerState = bleManager.getDeviceSession(deviceInfo.getAddress()).powerState;
            if (powerState.isAllowAntiLost()) {
                // Any error from this store write is ignored.
                try {
                    dataBaseDao.setAntiLost(1, currentDevice.getDevAddr());
                } catch (Exception ignored) {
                }
            } else if (currentDevice != null && currentDevice.getDevAddr() != null) {
                dataBaseDao.setAntiLost(0, currentDevice.getDevAddr());
            }
            postUiRefresh();
        }
    };
}
