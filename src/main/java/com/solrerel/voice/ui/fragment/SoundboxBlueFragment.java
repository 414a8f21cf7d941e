/*
 * Shows whether the phone's classic Bluetooth link to the selected speaker is up, and lets the
 * user switch the speaker's Bluetooth power through the BLE command session kept by BleManager.
 * onViewCreated reads the target MAC from the host activity, adds the data listener, fetches the
 * device session, binds views and registers for ACL broadcasts. onResume and every ACL connect or
 * disconnect call requestBlueAclDiffStatus, which checks connected profile devices against the
 * speaker's reported classic address. The listener handles replies on the UI thread: codes 0 and
 * 21 trigger a 55 power query, and 54 and 55 replies update powerOn and the power icon. powerOn,
 * connected and the button's selected flag are shared between both paths, so whichever runs last
 * decides what is shown.
 */
package com.solrerel.voice.ui.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solrerel.voice.base.BaseFragment;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.ui.SoundboxMainActivity;
import com.solrerel.voice.view.NavView;
import com.solrerel.voice.wifiassistant.R;

import java.util.List;
import java.util.Objects;

import net.evdenex.app.telphone.core.BleManager;

import unnamed.BleController;
import unnamed.BleListener;
import unnamed.DeviceInfo;
import unnamed.ToastUtil;

public class SoundboxBlueFragment extends BaseFragment {

    /**
     * Replaced by the activity's currentMac in onViewCreated; the listener drops any data whose
     * device address differs from it.
     */
    private String deviceAddress = "";
    private TextView connectStatusText;
    private ImageView blueStatusIcon, ampIcon, soundboxIcon, blueLinkIcon;
    private NavView navView;
    private Button settingButton;
    private BluetoothAdapter bluetoothAdapter;
    private AclReceiver receiver;
    private BleManager telphoneCore;
    private DBManager dbManager;
    private BleController soundboxDevice;
    /**
     * powerOn is flipped on a nav tap before the device answers, and a code 55 reply then
     * overwrites it; connected is written only by the profile check.
     */
    private boolean powerOn, connected, busy;
    /**
     * Cached by startAnimations so stopAnimations can stop them; they stay null until a matching
     * connected device is first found.
     */
    private AnimationDrawable blueLinkAnimation, soundboxAnimation, ampAnimation;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_soundbox_udisk, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the host to be a SoundboxMainActivity; any other host throws
        // ClassCastException here.
        deviceAddress = ((SoundboxMainActivity)activity).currentMac;

        dbManager = new DBManager(context);

        // The listener stays registered with the manager until onDestroy removes it, so replies
        // keep arriving while the fragment exists.
        telphoneCore = BleManager.getInstance(context)
                .addDataListener(commandListener);
        soundboxDevice = telphoneCore.getDeviceSession(deviceAddress);
        initViews();
        // Registered after initViews because every ACL broadcast runs requestBlueAclDiffStatus,
        // which writes to the views.
        registerAclReceiver();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterAclReceiver();
        if(null != telphoneCore){
            telphoneCore.removeDataListener(commandListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        requestBlueAclDiffStatus();
    }

    protected void initViews() {
        navView = (NavView) findView(R.id.NavView);
        navView.setLeftIcon(R.drawable.nav_back_icon);
        navView.setOnNavListener(this::onNavButtonClick);
        blueStatusIcon = (ImageView) findView(R.id.iv_blue_status);
        blueLinkIcon = (ImageView) findView(R.id.iv_blue_link);
        soundboxIcon = (ImageView) findView(R.id.iv_soundbox);
        ampIcon = (ImageView) findView(R.id.iv_amp);
        connectStatusText = (TextView) findView(R.id.tv_soundbox_connect_status);
        settingButton = (Button) findView(R.id.btn_go_setting);
        // The selected flag is the gate: it is true only when speaker power is on and no link is
        // found, and only then does a tap open the system Bluetooth settings.
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(settingButton.isSelected()){
                    startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
                }else{
                    ToastUtil.showToast(context,R.string.str_ble_go_connection_toast_txt);
                }
            }
        });
    }

    private final BleListener commandListener = new BleListener() {
        @Override
        public void onDataReceived(DeviceInfo deviceInfo, int code, int id, byte[] data) {
            // Objects.equals lets a null address on either side compare without throwing.
            if(!Objects.equals(deviceAddress, deviceInfo.getAddress())){
                return;
            }
            // Every branch touches views or fragment state, so the work is posted to the
            // activity's UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (code) {
                        case 0:
                            // Reads data[0], so an empty payload throws here; a first byte of 0
                            // asks the speaker for its power state with command 55.
                            if(id != 85){
                                if(0x00 == data[0]){
                                    /*!----初始化蓝牙power的打开状态--」》》》》*/
                                    soundboxDevice.sendCommand(55, null);
                                }
                            }
                            break;
                        case 21:
                            soundboxDevice.sendCommand(55, null);
                            break;
                        case 54:
                            // The reply's payload is not read; the UI follows powerOn as it was
                            // set by the tap. For example, powerOn false, tap, powerOn true, 54
                            // sent with 1, reply shows the on icon and toast.
                            if(id == 85){
                                busy = false;

                                if(!powerOn){
                                    blueStatusIcon.setImageResource(R.drawable.ic_bluetooth_no_conn);
                                    connectStatusText.setText(R.string.str_bluetooth_not_connected);
                                    settingButton.setVisibility(View.VISIBLE);
                                    settingButton.setSelected(false);
                                    navView.setRightIcon(R.drawable.bt_power_close_h);
                                    stopAnimations();
                                    ToastUtil.showToast(context,R.string.str_ble_off_toast_txt);
                                }else{
                                    settingButton.setSelected(true);
                                    navView.setRightIcon(R.drawable.bt_power_h);
                                    ToastUtil.showToast(context,R.string.str_ble_on_toast_txt);
                                }
                            }
                            busy = true;
                            break;
                        case 55:
                            if(id == 85) {
                                busy = false;

                                // Only a first byte of 1 counts as powered on; any other value is
                                // treated as off.
                                if(1 == data[0]){
                                    powerOn = true;
                                    if(connected){
                                        settingButton.setVisibility(View.GONE);
                                        settingButton.setSelected(false);
                                    }else{
                                        // A session level of 1 keeps the settings button hidden
                                        // even when no link exists.
                                        settingButton.setVisibility(1 == soundboxDevice.level ? View.GONE : View.VISIBLE);
                                        settingButton.setSelected(true);
                                    }
                                    navView.setRightIcon(R.drawable.bt_power_h);
                                }else{
                                    powerOn = false;
                                    settingButton.setSelected(false);
                                    navView.setRightIcon(R.drawable.bt_power_close_h);
                                }
                            }
                            busy = true;
                            break;
                    }
                }
            });
        }
    };

    private void onNavButtonClick(NavView.NavButton navButton)
    {
        if (navButton == NavView.NavButton.LeftBtnIcon) {
            activity.finish();
        } else if (navButton == NavView.NavButton.RightBtnIcon) {
            /*!----蓝牙打开/关闭--」》》》》*/
            powerOn = !powerOn;
            // The flipped flag becomes the payload: 1 to switch on, 0 to switch off.
            int value = powerOn == true ? 1 : 0;
            soundboxDevice.sendCommand(54, (byte) value);
        }
    }
    private void registerAclReceiver() {
        receiver = new AclReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        // ACL broadcasts are sent by the system, so the receiver is registered as exported to
        // receive them.
        ContextCompat.registerReceiver(activity, receiver, filter,
                ContextCompat.RECEIVER_EXPORTED);
    }


    private void unRegisterAclReceiver() {
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            // Clearing the field makes a second call a no-op instead of an unregister of an
            // unknown receiver.
            receiver = null;
        }
    }


    class AclReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)
                    || action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
                requestBlueAclDiffStatus();
            }
        }
    }

    protected void requestBlueAclDiffStatus() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }

        // Only the first connected profile is checked, in the order headset, A2DP, health; if
        // headset and A2DP are both connected, only headset devices are compared. -1 means none is
        // connected.
        int profile = -1;
        if (bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED) {
            profile = BluetoothProfile.HEADSET;
        }else if (bluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED) {
            profile = BluetoothProfile.A2DP;
        }else if (bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH) == BluetoothProfile.STATE_CONNECTED) {
            profile = BluetoothProfile.HEALTH;
        }

        if(-1 != profile)
        {
            // getProfileProxy returns before the proxy is ready, and the listener runs later, so
            // its visibility settings can override the level block below.
            bluetoothAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    List<BluetoothDevice> devices = proxy.getConnectedDevices();
                    // Stays false when the list is empty or no address matches, which sends
                    // control to the not-connected branch.
                    boolean found = false;
                    for (BluetoothDevice device : devices) {
                        String address = device.getAddress();
                        String curAddress = address.replace(":", "");
                        // Connected addresses come with colons, but deviceMac (the classic
                        // address the speaker reports in its 0x21 reply) is compared without
                        // them. For example, "AA:BB:CC:DD:EE:FF" is matched as "AABBCCDDEEFF".
                        if (Objects.equals(curAddress, soundboxDevice.deviceMac)) {
                            blueStatusIcon.setImageResource(R.drawable.ic_bluetooth_conn);
                            connectStatusText.setText(R.string.str_bluetooth_connected);
                            startAnimations();
                            connected = true;
                            found = true;
                            break;
                        }
                    }
                    if(!found){
                        blueStatusIcon.setImageResource(R.drawable.ic_bluetooth_no_conn);
                        connectStatusText.setText(R.string.str_bluetooth_not_connected);
                        stopAnimations();
                        connected = false;
                    }

                    if(connected){
                        settingButton.setVisibility(View.GONE);
                        settingButton.setSelected(false);
                    }else{
                        settingButton.setVisibility(1 == soundboxDevice.level ? View.GONE : View.VISIBLE);
                        // When not connected, the button is selected only while speaker power is
                        // on, matching the gate in the click handler.
                        settingButton.setSelected(powerOn);
                    }
                    // The proxy is closed after one use; each status request opens a new one.
                    bluetoothAdapter.closeProfileProxy(profile, proxy);
                }
                @Override
                public void onServiceDisconnected(int profile) {
                    // 断开连接
                }
            }, profile);
        } else
        {
            // With no connected profile at all, the state is set without querying devices, and the
            // button is shown unless the level check below hides it.
            blueStatusIcon.setImageResource(R.drawable.ic_bluetooth_no_conn);
            connectStatusText.setText(R.string.str_bluetooth_not_connected);
            stopAnimations();
            settingButton.setVisibility(View.VISIBLE);
            settingButton.setSelected(powerOn);
        }
        if(null != soundboxDevice){
            // Level 1 hides both the power toggle and the settings button; any other level shows
            // both.
            if(1 == soundboxDevice.level){
                navView.setShowRightIcon(false);
                settingButton.setVisibility(View.GONE);
            }else{
                navView.setShowRightIcon(true);
                settingButton.setVisibility(View.VISIBLE);
            }
        }
    }

    private void stopAnimations() {
        if (blueLinkAnimation != null) {
            blueLinkAnimation.stop();
            // Resetting the image replaces the link drawable, so the next startAnimations casts a
            // fresh one that starts from its first frame; the other two only stop on their current
            // frame.
            blueLinkIcon.setImageResource(R.drawable.anim_blue_link);
        }
        if (soundboxAnimation != null) soundboxAnimation.stop();
        if (ampAnimation != null) ampAnimation.stop();
    }

    private void startAnimations() {
        // The cast assumes each icon's drawable is an AnimationDrawable; the isRunning checks keep
        // repeated calls from restarting animations already playing.
        blueLinkAnimation = (AnimationDrawable) blueLinkIcon.getDrawable();

        if (!blueLinkAnimation.isRunning()) {
            blueLinkAnimation.start();
        }

        soundboxAnimation = (AnimationDrawable) soundboxIcon.getDrawable();
        if (!soundboxAnimation.isRunning()) {
            soundboxAnimation.start();
        }

        ampAnimation = (AnimationDrawable) ampIcon.getDrawable();
        if (!ampAnimation.isRunning()) {
            ampAnimation.start();
        }
    }
}
