/*
 * Android service that keeps the saved BLE devices connected and raises alarms for them. A connect
 * goes through startDeviceConnection, which can scan first with a DeviceScanner and then calls
 * BleManager.connect. The ConnectListener callbacks and a main-looper handler then schedule
 * reconnects, RSSI polls, init commands, scan timeouts and Wi-Fi command retries by message code.
 * State lives in per-address maps keyed by the string from addressAlias, and addressByGroup keeps
 * one claimed address per device type. RSSI readings feed checkSignalSensitivity, which starts or
 * cancels the lost alarm. Key events from BleEventHandler reach showAlert through message 65282,
 * and a broadcast receiver handles Bluetooth, A2DP, power and alarm-stop intents.
 */
package com.solrerel.voice.service;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.entity.NoticeBean;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.receiver.MsgReceiver;
import com.solrerel.voice.ui.WindowMessageActivity;
import com.solrerel.voice.wifiassistant.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

import net.evdenex.app.telphone.core.BleManager;

import unnamed.AudioRouteHelper;
import unnamed.BleController;
import unnamed.BleListener;
import unnamed.BluetoothUtil;
import unnamed.ConnectListener;
import unnamed.DeviceCapabilities;
import unnamed.DeviceInfo;
import unnamed.ExecutorHolder2;
import unnamed.ForegroundNotifier;
import unnamed.JsonObject;
import unnamed.Logger;
import unnamed.PrefsUtil;
import unnamed.RssiListener;
import unnamed.ScanCallback2;
import unnamed.SessionManager;
import unnamed.ToastUtil;
import unnamed.WakeLockHelper;
import unnamed.WifiConfigManager;

public class BluetoothService extends Service {

    public static final String TAG = "BluetoothService";

    /**
     * Set in onCreate; null before the service has been created, so static callers depend on
     * launch having run first.
     */
    public static BluetoothService instance;

    public static BluetoothService getInstance() {
        return instance;
    }
    public static BluetoothService getService() {
        return instance;
    }

    /**
     * These static accessors give BleEventHandler and the network callbacks in this package the
     * service's handler, BleManager, DAO and alias map.
     */
    public static Handler getHandler(BluetoothService service) {
        return service.handler;
    }

    public static BleManager getBleManager(BluetoothService service) {
        return service.bleManager;
    }

    public static DataBaseDao getDeviceDao(BluetoothService service) {
        return service.deviceDao;
    }

    public static HashMap<String, String> getAddressAlias(BluetoothService service) {
        return service.addressAlias;
    }

    public static void broadcastAction(BluetoothService service, String action) {
        service.sendActionBroadcast(action);
    }

    public boolean isPendingRecentUpdate() {
        return pendingRecentUpdate;
    }

    public void setPendingRecentUpdate(boolean pending) {
        pendingRecentUpdate = pending;
    }

    /**
     * From API 26 the service is started as a foreground service; onStartCommand shows the
     * required notification through ForegroundNotifier.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, BluetoothService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
    /**
     * Set by showAlert and cleared only by resetAlerts. While it is true, new key alerts are
     * dropped.
     */
    public boolean alarmActive = false;
    public MediaPlayer mPlayer = null;
    /**
     * Follows the phone call state from phoneStateListener. While it is true, playAlarmSound
     * returns at once and a new lost alarm vibrates instead of ringing.
     */
    public boolean callActive = false;
    public Vibrator vibrator;
    public WakeLockHelper netWakeLock;
    public PowerManager.WakeLock screenWakeLock;
    public BleManager bleManager;
    public CountDownTimer alarmTimer;
    public DataBaseDao deviceDao;
    public final static String ACTION_BLE_DEVICE_CONNECT_STATE_CHANGE = "com.solrerel.voice.derived.ACTION_BLE_DEVICE_CONNECT_STATE_CHANGE";
    /**
     * Shared by every device: it counts scan timeouts and timed-out connect failures, and any
     * successful connect resets it to 0. Each sixth failure stretches the next retry to one or two
     * hours.
     */
    public int failureCount = 0;
    /**
     * Static, so the shorter value chosen in onCreate stays for the whole process.
     */
    public static long scanTimeoutMs = 60_000L;
    /**
     * Pending scan per aliased address. An entry means a scan is running and blocks both paths of
     * startDeviceConnection for that address.
     */
    public final HashMap<String, DeviceScanner> scanTasks = new HashMap<>();

    /**
     * Address currently claimed for each type from DeviceCapabilities.getDeviceType; claiming a
     * new address for a type disconnects the previous one.
     */
    public final HashMap<Integer, String> addressByGroup = new HashMap<>();
    /**
     * Maps an address to the key used in every other map and in handler messages.
     * startDeviceConnection only inserts an address mapped to itself, and callbacks that find no
     * entry return early.
     */
    public final HashMap<String, String> addressAlias = new HashMap<>();
    /**
     * Time of the first attempt in a connect round; onConnectFailed compares it with scanTimeoutMs
     * to choose between a 5 s retry and a long back-off.
     */
    public final HashMap<String, Long> connectStartTimes = new HashMap<>();
    public final HashMap<String, Long> scanStartTimes = new HashMap<>();
    /**
     * Status text per address, read by getDeviceStatusText and compared with the connected string
     * by isDeviceConnected.
     */
    public final HashMap<String, String> deviceStates = new HashMap<>();
    /**
     * Set by BleEventHandler when a device reports loss; read and removed in onDisconnected.
     */
    public final HashMap<String, Boolean> lostFlags = new HashMap<>();
    /**
     * Insertion-ordered, and a device stays here up to 20 s after an unplanned disconnect. Lost
     * checks and findConnectableDevice rely on both.
     */
    public final LinkedHashMap<String, Device> connectedDevices = new LinkedHashMap();
    /**
     * Set on connect and cleared by BleEventHandler after it sends the uprecent broadcast.
     */
    public boolean pendingRecentUpdate;

    @Override
    public void onCreate() {
        super.onCreate();
        // instance must be set before anything below runs, because listeners and helpers reach the
        // service through getInstance.
        instance = this;
        // Two phone brands get a 30 s scan timeout instead of 60 s.
        if ("huawei".equalsIgnoreCase(android.os.Build.BRAND) || "honor".equalsIgnoreCase(android.os.Build.BRAND)) {
            scanTimeoutMs = 30_000L;
        }
        // The listeners are registered before connectAllDevices starts connecting, so callbacks
        // for those first attempts reach this service.
        bleManager = BleManager.getInstance(this).addConnectListener(deviceConnectionListener).addDataListener(bleEventListener).addRssiListener(signalListener);

        deviceDao = new DataBaseDao(this);
        // Registered as not exported, so the receiver gets system broadcasts and the custom stop
        // actions only from within this app.
        ContextCompat.registerReceiver(instance, stateReceiver,createActionFilter(), ContextCompat.RECEIVER_NOT_EXPORTED);
        listenPhoneState();

        connectAllDevices();

    }

    /**
     * These field initializers run at construction, before onCreate registers them with
     * BleManager.
     */
    public final BleListener bleEventListener = new BleEventHandler(this);
    public final ConnectListener deviceConnectionListener = new ConnectListener() {
        @Override
        public void onConnectFailed(DeviceInfo device) {
            // Devices that never went through startDeviceConnection have no alias and are ignored.
            String address = addressAlias.get(device.getAddress());
            if (TextUtils.isEmpty(address)) {
                return;
            }

            // Once a round has lasted at least scanTimeoutMs, the device is marked not connected
            // and retried after a back-off. The delay is normally 5 minutes, but every sixth
            // failure waits 1 hour, or 2 hours when keyRunningMode is 3. E.g. failureCount going
            // from 5 to 6 gives 6 % 6 == 0 and the 1-hour delay. Removing the start time makes the
            // next round measure afresh.
            Long startTime = connectStartTimes.get(address);
            if (startTime != null) {
                long elapsed = System.currentTimeMillis() - startTime;

                if (elapsed >= scanTimeoutMs) {
                    failureCount++;
                    deviceStates.put(address, getString(R.string.dev_no_conn));
                    sendDeviceBroadcast(ACTION_BLE_DEVICE_CONNECT_STATE_CHANGE, address);
                    connectStartTimes.remove(address);
                    Message msg = handler.obtainMessage(65281, address);
                    if (failureCount % 6 == 0) {
                        int runningMode = PrefsUtil.getIntWithDefault(BluetoothService.getInstance(), "keyRunningMode", 0);
                        if (runningMode == 3){
                            handler.sendMessageDelayed(msg, 2 * 60 * 60 * 1000L);
                        }else {
                            handler.sendMessageDelayed(msg, 60 * 60 * 1000L);
                        }
                    } else {
                        handler.sendMessageDelayed(msg, 5 * 60 * 1000L);
                    }
                    return;
                }
            }

            // Inside the window, or with no recorded start, a retry follows in 5 s. 65281 goes
            // through connectDevice, so each retry scans again.
            Message msg = handler.obtainMessage(65281, address);
            handler.sendMessageDelayed(msg, 5000);
        }

        @Override
        public void onConnected(DeviceInfo dev) {
            BluetoothUtil.notifyConnected(BluetoothService.this);
            String address = addressAlias.get(dev.getAddress());
            if (TextUtils.isEmpty(address)) {
                return;
            }
            // Makes BleEventHandler broadcast uprecent on the next type-18 notification.
            pendingRecentUpdate = true;
            // Cancels the recent-list removal and delayed lost check left by an earlier
            // disconnect, and any scan timeout.
            handler.removeMessages(65286, address);
            handler.removeMessages(65292, address);
            handler.removeMessages(65285, address);
            DeviceScanner deviceScaner = scanTasks.remove(address);
            if (deviceScaner != null) {
                bleManager.removeScanCallback(deviceScaner);
            }
            failureCount = 0;
            deviceStates.put(address, getString(R.string.dev_connected));
            // connectedDevices holds the DAO's Device object, which later collects the RSSI
            // samples.
            Device device = deviceDao.getDevice(address);
            connectedDevices.put(address, device);
            connectStartTimes.remove(address);
            scanStartTimes.remove(address);

            // The RSSI poll starts at once and then reschedules itself every 2 s. Init commands
            // follow after 800 ms, and 65288 releases the network wake lock after 1 s.
            Message msg = handler.obtainMessage(65283, address);
            handler.sendMessage(msg);

            Message msg2 = handler.obtainMessage(65284, address);
            handler.sendMessageDelayed(msg2, 800);

            handler.sendEmptyMessageDelayed(65288, 1000);
            handler.sendEmptyMessageDelayed(65289, 5000);
        }

        @Override
        public void onDisconnected(boolean manual, DeviceInfo dev) {
            String address = addressAlias.get(dev.getAddress());
            if (TextUtils.isEmpty(address)) {
                return;
            }

            // When the device was connected and is a Wi-Fi device, the Wi-Fi config and stored
            // account are cleared and a running NetWorkerService logs out.
            final Device disDevice = connectedDevices.get(address);
            if (disDevice != null) {
                if (DeviceCapabilities.isWifiDevice(disDevice.getDevCode(), disDevice.getDevModel())) {
                    WifiConfigManager.getInstance().clear();
                    EvdenexIMApp.getInstance().clearAccount();
                    if (NetWorkerService.getInstance() != null) {
                        NetWorkerService.getInstance().logout();
                    }
                }
            }

            // Stops the no-answer timer, the 122 retry loop and the pending wake-lock release,
            // then takes the network wake lock for the reconnect work.
            handler.removeMessages(65287, address);
            handler.removeMessages(65290, address);
            handler.removeMessages(65288);
            acquireNetWakeLock();
            // Stops the 2 s RSSI poll for this address.
            handler.removeMessages(65283, address);
            // The loss flag is consumed here whichever branch follows.
            Boolean lostFlag = lostFlags.remove(address);
            boolean isLostDisconnected = lostFlag != null && lostFlag;
            deviceStates.put(address, getString(R.string.dev_no_conn));
            // A manual disconnect drops the device from the recent list at once and schedules no
            // reconnect. An unplanned one is dropped at once only if the device reported loss and
            // at most one device is saved. Otherwise removal is scheduled at 20 s, a reconnect at
            // 1 s and a lost check (65292) at 5 s, and onConnected cancels the removal and the
            // check if the link returns first.
            if (manual) {
                connectedDevices.remove(address);
                sendActionBroadcast("com.solrerel.voice.derived.msgservice.uprecent");
            } else {
                boolean isLastDeviceDisconnected =
                        deviceDao.getAllDevices().size() <= 1;
                if (isLostDisconnected && isLastDeviceDisconnected) {
                    connectedDevices.remove(address);
                    sendActionBroadcast("com.solrerel.voice.derived.msgservice.uprecent");
                } else {
                    Message msg = handler.obtainMessage(65286, address);
                    handler.sendMessageDelayed(msg, 20_000);

                    Message msg2 = handler.obtainMessage(65281, address);
                    handler.sendMessageDelayed(msg2, 1000);

                    Message msg3 = handler.obtainMessage(65292, address);
                    handler.sendMessageDelayed(msg3, 5000);
                }
            }
            handler.sendEmptyMessageDelayed(65289, 5000);
        }
    };

    public final RssiListener signalListener = new RssiListener() {
        @Override
        public void onRssiRead(DeviceInfo dev, int signal) {
            String address = dev.getAddress();
            Device device = connectedDevices.get(address);
            if (null != device) {
                device.addNewSignal(signal);
            }
            checkSignalSensitivity(address, signal);
        }
    };

    /**
     * Compares link quality with a threshold derived from the saved sensitivity level. The quality
     * comes from the connected Device's getNewSignal, not from the signal argument. With no
     * connected entry it is computed from 0, giving quality 1.0, so no alarm can start.
     */
    public final void checkSignalSensitivity(String address, int signal) {
        Device device = deviceDao.getDevice(address);
        if (device != null) {
            int sensitivity = device.getSensitivityLevel();

            Device connectD = connectedDevices.get(address);
            int new_signal = 0;
            if (null != connectD) {
                new_signal = connectD.getNewSignal();
            }
            float signal_quality = rssiToQuality(new_signal);

            // E.g. level 3 gives (5-3)*0.1 = 0.2, so quality ≤ 0.2, i.e. RSSI ≤ -80 dBm, alarms.
            // Level 5 gives 0, replaced by 0.1 (≤ -85 dBm); level 0 gives 0.5 (≤ -65 dBm).
            float threshold = (float) ((5 - device.getSensitivityLevel()) * 0.1);
            if (threshold == 0) {
                threshold = 0.1f;
            }
            // Starting an alarm needs the device in connectedDevices; cancelling happens only
            // while a lost alarm is active.
            if (signal_quality <= threshold) {
                if (!connectedDevices.containsKey(address)) {
                    return;
                }
                triggerLostAlarm(device);
                String logMsg = String.format("设备 %s 信号质量 %02f ,敏感度 = %d (%02f) 开始报警", address, signal_quality, sensitivity, threshold);
            } else if (signal_quality > threshold && lostAlarmActive) {
                cancelLostAlarm(device);
                String logMsg = String.format("设备 %s 信号质量 %02f ,敏感度 = %d (%02f) 取消报警", address, signal_quality, sensitivity, threshold);
            }
        }
    }

    /**
     * Reached 800 ms after connect through 65284, with a key that maps to itself in addressAlias.
     * For sessions that are neither protocol two nor three, it arms the 3 s no-answer disconnect
     * (65287) and runs the init commands on the executor.
     */
    public final void initDevice(String address) {
        String alias = addressAlias.get(address);
        if (TextUtils.isEmpty(alias)) {
            return;
        }
        BleController session = bleManager.getDeviceSession(alias);
        if (!session.isProtocolThree() && !session.isProtocolTwo()) {
            Message msg = handler.obtainMessage(65287, alias);
            handler.sendMessageDelayed(msg, 3000L);
            ExecutorHolder2.getInstance().getExecutor().execute(() -> sendInitCommands(session, alias));
        }
    }

    // Every step is retried up to three more times, 50 ms apart.
    public final void sendInitCommands(BleController session, String address) {
        // The steps run in this fixed order, and one that still fails after its retries is
        // skipped, not fatal. With nine steps this can block for well over a second, so it runs
        // off the main thread.
        int retry = 0;
        while (!session.syncTime() && retry++ < 3) {
            SystemClock.sleep(50L);
        }
        retry = 0;
        while (!session.sendCommand(90, (byte) 1, (byte) 1) && retry++ < 3) {
            SystemClock.sleep(50L);
        }
        retry = 0;
        while (!session.sendCommand(18, (byte) 0) && retry++ < 3) {
            SystemClock.sleep(50L);
        }
        retry = 0;
        while (!session.sendCommand(6, (byte) 1) && retry++ < 3) {
            SystemClock.sleep(50L);
        }
        retry = 0;
        while (!session.sendCommand(48) && retry++ < 3) {
            SystemClock.sleep(50L);
        }
        retry = 0;
        while (!session.sendCommand(59) && retry++ < 3) {
            SystemClock.sleep(50L);
        }
        retry = 0;
        while (!session.sendCommand(33) && retry++ < 3) {
            SystemClock.sleep(50L);
        }
        retry = 0;
        while (!session.sendCommand(74) && retry++ < 3) {
            SystemClock.sleep(50L);
        }
        retry = 0;
        while (!session.sendCommand(76) && retry++ < 3) {
            SystemClock.sleep(50L);
        }
        // Wi-Fi devices then start the 122 loop: the command is sent now and 65290 resends it
        // every 3 s until a type-124 notification or a disconnect removes the message.
        if (DeviceCapabilities.isWifiDevice(session.deviceInfo.getCode(), session.deviceInfo.getModel())) {
            session.sendCommand(122);
            Message msg = handler.obtainMessage(65290, address);
            handler.sendMessageDelayed(msg, 3000L);
        }
    }

    /**
     * Created on first use and reused, with reference counting turned off. Each connect attempt
     * and disconnect acquires it, and message 65288 or releaseNetWakeLock releases it.
     */
    public final void acquireNetWakeLock() {
        if (netWakeLock == null) {
            netWakeLock = WakeLockHelper.create(this, "vf:NetWorkService");
            netWakeLock.setReferenceCounted(false);
        }
        netWakeLock.acquire();
    }

    /**
     * True from a trigger that went past the early returns until cancelLostAlarm; while it is
     * true, later triggers skip the notification and sound step.
     */
    public boolean lostAlarmActive = false;
    /**
     * Grace period in seconds after connect. During it an unstable device cannot alarm, and a
     * cancel waits 3 s before stopping the device.
     */
    public int stableSeconds = 10;
    /**
     * Name of the device that owns the current lost alarm. cancelLostAlarm ignores devices with
     * any other name.
     */
    public String lastDeviceName = "";
    public String statusMessage = "";
    /**
     * Time of the last device-side alarm command that succeeded; used to space those commands at
     * least 3 s apart.
     */
    public long lastAlarmTime = 0;


    /**
     * Early returns: within stableSeconds of connecting unless the device is stable; while the
     * user's ignore period runs; when anti-lost is off; when the device is not connected. An
     * expired ignore is cleared in the database. E.g. an ignore time of 10 gives 600 s: set 300 s
     * ago returns, set 700 s ago clears and continues, exactly 600 s continues without clearing.
     */
    public final void triggerLostAlarm(Device device) {
        device.toString();
        long ignoreTime = device.getIgnoreDuration();
        long getIgnoreTime = device.getIgnoreTime();

        // Both values are elapsed seconds: since the ignore started and since connect.
        long ignoreDuration = (System.currentTimeMillis() - getIgnoreTime) / 1000;
        long connectedTime = (System.currentTimeMillis() - device.getConnectedTime()) / 1000;
        boolean ignore = device.isIgnore();
        boolean stable = device.isStable();
        if (connectedTime < stableSeconds && !device.isStable()) {
            return;
        }
        if (ignore && ignoreDuration >= 0 && ignoreDuration < ignoreTime * 60) {
            return;
        }
        if (ignore && ignoreDuration > ignoreTime * 60) {
            deviceDao.setIgnore(0, 0, 0, device.getDevAddr());
        }
        boolean isAntiLost = device.isAllowAntiLost();
        if (!device.isAllowAntiLost()) {
            return;
        }
        if (!connectedDevices.containsKey(device.getDevAddr())) {
            return;
        }
        // With beep or flash enabled, the device itself is told to alarm, at most once per 3 s and
        // in up to three tries. Protocol-two sessions get flag 6 set, other sessions command 41
        // with 1 when beeping is on, and otherwise nothing is sent.
        if (device.isAllowAntiLost() && (device.isAllowBeepAlarm() || device.isAllowFlashAlarm())) {
            long nowTime = System.currentTimeMillis();
            if (nowTime - lastAlarmTime < 3000) {
            } else {
                boolean is_success = false;
                int index = 0;
                BleController session = bleManager.getDeviceSession(device.getDevAddr());
                if (session != null) {
                    do {
                        index += 1;
                        if (session.isProtocolTwo()) {
                            is_success = session.setFlag((byte) 6, true);
                        } else if (device.isAllowBeepAlarm()) {
                            is_success = session.sendCommand(41, (byte) 1);
                        } else {
                            break;
                        }
                    } while (!is_success && index < 3);
                    if (is_success) {
                        lastAlarmTime = System.currentTimeMillis();
                    }

                }
            }
        }

        // While an alarm is already running, only the name and, 200 ms later, the status text are
        // refreshed; no new notice or sound starts.
        if (lostAlarmActive) {
            if (!lastDeviceName.equals(device.getDevName())) {
                lastDeviceName = device.getDevName();
            }
            if (!connectedDevices.containsKey(device.getDevAddr())) {
                return;
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (!bleManager.isBleConnected(device.getDevAddr())) {
                        statusMessage = getString(R.string.dialog_disconn_msg);
                    } else {
                        statusMessage = getString(R.string.dialog_lost_msg);
                    }
                }
            }, 200);

        } else {
            // First alarm. The text and type say whether the BLE link is still up (type 1) or gone
            // (type 0). The same title, type and text go to MsgReceiver, to the sign.notice
            // broadcast with the device attached, and to the app notice list under key 2, which
            // cancelLostAlarm removes.
            lastDeviceName = device.getDevName();
            if (!bleManager.isBleConnected(device.getDevAddr())) {
                statusMessage = getString(R.string.dialog_disconn_msg);
            } else {
                statusMessage = getString(R.string.dialog_lost_msg);
            }

            int type = 0;
            if (bleManager.isBleConnected(device.getDevAddr())) {
                type = 1;
            } else {
                type = 0;
            }

            Intent menIntent = new Intent(EvdenexIMApp.getInstance().getContext(), MsgReceiver.class);
            menIntent.setAction("com.solrerel.voice.derived.msgservice.windowmsg");
            menIntent.putExtra("title", lastDeviceName);
            menIntent.putExtra("type", type);
            menIntent.putExtra("messages", statusMessage);
            this.sendBroadcast(menIntent);

            Intent intent = new Intent();
            intent.setAction("com.solrerel.voice.derived.msgservice.sign.notice");
            intent.putExtra("title", lastDeviceName);
            intent.putExtra("type", type);
            intent.putExtra("messages", statusMessage);
            intent.putExtra("dev", device);
            sendBroadcast(intent);

            NoticeBean noticeBean = new NoticeBean();
            noticeBean.setKey(2);
            noticeBean.setType(type);
            noticeBean.setTitle(lastDeviceName);
            noticeBean.setMessage(statusMessage);
            noticeBean.setAction("com.solrerel.voice.derived.msgservice.sign.notice");
            noticeBean.setDevice(device);
            EvdenexIMApp.getInstance().putNotice(noticeBean);

            // The screen is woken and the keyguard disabled. During a call only vibration runs,
            // repeating until stopAlarm. Otherwise the device's beel and shock flags choose sound,
            // vibration or both, with the asset Dione.ogg when no sound is set.
            lostAlarmActive = true;
            acquireScreenWakeLock();
            if (callActive) {
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                long[] pattern = {500, 1000};
                vibrator.vibrate(pattern, 1);
            } else {
                String alarmSound = device.getAlarmPath();
                if (TextUtils.isEmpty(alarmSound)) {
                    alarmSound = "Dione.ogg";
                }
                if (device.isAllowBeel() && device.isAllowShock()){
                    playAlarmSound(alarmSound);
                    startVibration();
                }else if (device.isAllowShock() && !device.isAllowBeel()){
                    startVibration();
                }else if (device.isAllowBeel() && !device.isAllowShock()){
                    playAlarmSound(alarmSound);
                }

            }

            // Sends the device-side alarm again, without the 3 s spacing; a non-protocol-two
            // session with only flash enabled counts as done.
            if (device.isAllowAntiLost() && (device.isAllowBeepAlarm() || device.isAllowFlashAlarm())) {
                int index = 0;
                boolean is_success = false;
                BleController conn = bleManager.getDeviceSession(device.getDevAddr());
                if (conn != null) {
                    do {
                        index += 1;
                        if (conn.isProtocolTwo()) {
                            is_success = conn.setFlag((byte) 6, true);
                        } else if (device.isAllowBeepAlarm()) {
                            is_success = conn.sendCommand(41, (byte) 1);
                        } else {
                            is_success = true;
                        }
                    } while (!is_success && index < 3);
                }
            }
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        },  15 * 1000L);
    }

    /**
     * The device is reloaded from the database so its flags are current. Only the device named in
     * lastDeviceName can cancel an active alarm. Local sound, vibration, dialog, window activity,
     * notice key 2 and screen wake lock stop at once. The device-side stop is posted 1 ms later
     * once the device has been connected longer than stableSeconds, otherwise 3 s later.
     */
    public final void cancelLostAlarm(Device device) {
        if(null == device){
            return;
        }
        device = deviceDao.getDevice(device.getDevAddr());
        if (!lostAlarmActive) {
            return;
        }
        if (!lastDeviceName.equals(device.getDevName())) {
            return;
        }
        long connectedTime = (System.currentTimeMillis() - device.getConnectedTime()) / 1000;
        final Device finalDevice = device;
        int delayedMillis = 0;
        if (connectedTime > stableSeconds){
            delayedMillis = 1;
        }else {
            delayedMillis = 3000;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!finalDevice.isAllowAntiLost() || (!finalDevice.isAllowBeepAlarm() && !finalDevice.isAllowFlashAlarm())) {
                    return;
                }
                BleController session = bleManager.getDeviceSession(finalDevice.getDevAddr());
                if (session != null) {
                    int index = 0;
                    boolean is_success = false;
                    do {
                        // Type -1001 clears flag 6; other types get command 41 with 0 when beeping
                        // is enabled, in up to three tries.
                        if (finalDevice.getDevType() == -1001) {
                            is_success = session.setFlag((byte) 6, false);
                        } else if (finalDevice.isAllowBeepAlarm()) {
                            is_success = session.sendCommand(41, (byte) 0);
                        } else {
                            return;
                        }
                        index += 1;
                    } while (!is_success && index < 3);
                }
            }
        }, delayedMillis);
        stopAlarm();
        sendActionBroadcast("com.solrerel.voice.derived.msgservice.lost.dialog.dismiss");
        EvdenexIMApp.getInstance().finishActivitiesOfClass(WindowMessageActivity.class);
        EvdenexIMApp.getInstance().removeNotice(2);
        releaseScreenWakeLock();
        lostAlarmActive = false;

    }

    /**
     * Ringing or off-hook marks a call active and stops any alarm sound or vibration; idle clears
     * the mark.
     */
    public final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            String logMsg = "监听电话状态：" + incomingNumber;
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    callActive = false;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    callActive = true;
                    stopAlarm();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    callActive = true;
                    stopAlarm();
                    break;
            }
        }
    };


    public final IntentFilter createActionFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        filter.addAction("com.solrerel.voice.derived.msgservice.call.phone.stop");
        filter.addAction("com.solrerel.voice.derived.msgservice.sign.notice.stop");
        filter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        filter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        return filter;
    }
    /**
     * Both music methods only broadcast media-command intents; any exception is logged and
     * swallowed.
     */
    @SuppressLint("Range")
    public final void pauseMusic() {
        try {
            Intent intent = new Intent();
            intent.setAction("com.android.music.musicservicecommand.pause");
            intent.putExtra("command", "pause");
            sendBroadcast(intent);

        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    public final void resumeMusic() {
        try {
            Intent intent = new Intent();
            intent.setAction("com.android.music.musicservicecommand");
            intent.putExtra("command", "play");
            sendBroadcast(intent);
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * From API 30 the listener is registered only when READ_PHONE_STATE is held; without it
     * callActive stays false.
     */
    public void listenPhoneState() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (Build.VERSION.SDK_INT >= 30) {
            if (BluetoothUtil.hasPermission("android.permission.READ_PHONE_STATE")) {
                tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
            return;
        }
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public boolean powerConnected;

    public final BroadcastReceiver stateReceiver = new BroadcastReceiver() {

        // Cancels the pending 15 s auto-stop (65291), stops sound and vibration, and clears
        // alarmActive so the next key alert can show.
        private void resetAfterDelay() {
            handler.removeMessages(65291);
            resetAlerts();
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                // Plugging in power triggers another connect pass.
                case Intent.ACTION_POWER_CONNECTED:
                    powerConnected = true;
                    connectAllDevices();
                    break;
                case Intent.ACTION_POWER_DISCONNECTED:
                    powerConnected = false;
                    break;
                case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                    BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1);

                    switch (state) {
                        // An A2DP disconnect refreshes the audio route; an A2DP connect triggers
                        // another connect pass.
                        case BluetoothA2dp.STATE_DISCONNECTED:
                            AudioRouteHelper.setA2dpConnected(false);
                            AudioRouteHelper.refreshRoute(context);
                            break;
                        case BluetoothA2dp.STATE_CONNECTING:
                            break;
                        case BluetoothA2dp.STATE_CONNECTED:
                            connectAllDevices();
                            break;

                        default:
                            break;
                    }

                    break;

                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    final int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (blueState) {
                        // Bluetooth off: cancel scan timeouts and reconnects, drop every link,
                        // release both wake locks and clear the per-address maps, so the pass
                        // after STATE_ON starts again from the database.
                        case BluetoothAdapter.STATE_OFF:
                            Log.e("BluetoothService", "STATE_OFF");
                            handler.removeMessages(65285);
                            handler.removeMessages(65281);
                            bleManager.stopScan()
                                    .disconnectAll();
                            releaseNetWakeLock();
                            releaseScreenWakeLock();
                            scanTasks.clear();
                            addressAlias.clear();
                            connectStartTimes.clear();
                            scanStartTimes.clear();
                            deviceStates.clear();
                            lostFlags.clear();
                            connectedDevices.clear();
                            sendActionBroadcast(ACTION_BLE_DEVICE_CONNECT_STATE_CHANGE);
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.e("BluetoothService", "STATE_TURNING_OFF");
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.e("TAG", "TURNING_ON");
                            break;
                        case BluetoothAdapter.STATE_ON:
                            // The connect pass runs 1 s after the adapter reports on.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    connectAllDevices();
                                }
                            }, 1000);
                            Log.e("BluetoothService", "STATE_ON");
                            break;
                    }
                    break;

                // Stop from a key alert. Protocol-two sessions clear flags 1, 5 and 7, but only
                // for tostType 2; other sessions get 41 with 0. The reset is posted 200 ms later
                // on the main looper, where onReceive runs.
                case "com.solrerel.voice.derived.msgservice.call.phone.stop": {
                    int tostType = intent.getIntExtra("tostType", -1);
                    Device phoneDevice = (Device) intent.getSerializableExtra("dev");
                    if (phoneDevice != null) {
                        BleController session = bleManager.getDeviceSession(phoneDevice.getDevAddr());
                        if (session.isProtocolTwo()) {
                            if (tostType == 2) {
                                session.setFlag((byte) 1, false);
                                session.setFlag((byte) 5, false);
                                session.setFlag((byte) 7, false);
                            }
                        } else {
                            session.sendCommand(41, (byte) 0);
                        }
                    }
                    new Handler().postDelayed(this::resetAfterDelay, 200);
                    resumeMusic();
                    break;
                }

                // Stop from a lost alarm, which needs the dev extra. A positive ignoreTime starts
                // an ignore period that triggerLostAlarm checks. After the alarm is cancelled,
                // isIknow turns anti-lost off for the device.
                case "com.solrerel.voice.derived.msgservice.sign.notice.stop": {
                    Device device = (Device) intent.getSerializableExtra("dev");
                    boolean ganda = intent.getBooleanExtra("isIknow", false);
                    BleController session = bleManager.getDeviceSession(device.getDevAddr());
                    int ignoreTime = intent.getIntExtra("ignoreTime", 0);
                    if (ignoreTime > 0) {
                        long nowTime = System.currentTimeMillis();
                        deviceDao.setIgnore(1, nowTime, ignoreTime, device.getDevAddr());
                        sendDeviceBroadcast("com.solrerel.voice.derived.ACTION_STOP_LOST_ALARM", device.getDevAddr());
                    }
                    cancelLostAlarm(device);

                    if (ganda) {
                        deviceDao.setAntiLost(0, device.getDevAddr());
                        sendDeviceBroadcast("com.solrerel.voice.derived.ACTION_CLOSE_LOST_FUNCTION", device.getDevAddr());
                    }
                    resumeMusic();
                    break;
                }


            }
        }
    };

    public void resetAlerts() {
        stopAlarm();
        alarmActive = false;
    }

    public boolean connectAllDevices() {
        return connectDevices(false);
    }

    @SuppressLint("UseSparseArrays")
    public boolean connectDevices(boolean isScan) {
        if (!bleManager.isBluetoothEnabled()) {
            return false;
        }
        List<Device> items = deviceDao.getAllDevices();
        if (items.isEmpty()) return false;

        ArrayList<Integer> connectedGroups = new ArrayList<>();
        if (!connectedDevices.isEmpty()) {
            Iterator<Device> it = connectedDevices.values().iterator();
            while (it.hasNext()) {
                Device device = it.next();
                Integer type = DeviceCapabilities.getDeviceType(device.getDevAddr());
                if (!connectedGroups.contains(type)) {
                    connectedGroups.add(type);
                }
            }
        }
        connectedGroups.toString();
        HashMap<Integer, String> deviceMap = new HashMap<>();
        for (Device item : items) {
            if (DeviceCapabilities.isSpecialType(item.getDevAddr())) {
                continue;
            }
            Integer type = DeviceCapabilities.getDeviceType(item.getDevAddr());
            if (!connectedGroups.contains(type) && !deviceMap.containsKey(type)) {
                deviceMap.put(type, item.getDevAddr());
            }
        }
        deviceMap.toString();
        if (deviceMap.isEmpty()) {
            return false;
        }

        // With isScan, a running scan for each chosen address is removed first so connectDevice
        // can start a new one. Without it, addresses already scanning are left alone.
        if(isScan){
            Iterator<String> iterator = deviceMap.values().iterator();
            while (iterator.hasNext()) {
                String address = iterator.next();
                DeviceScanner deviceScaner = scanTasks.remove(address);
                if (deviceScaner != null) {
                    bleManager.removeScanCallback(deviceScaner);
                    Logger.debug("BleManager", "cancel scan device: " + address);
                }
                connectDevice(address);
            }
            return true;
        }

        Iterator<String> iterator = deviceMap.values().iterator();
        while (iterator.hasNext()) {
            connectDevice(iterator.next());
        }

        return true;
    }

    /**
     * This path always scans before connecting.
     */
    public void connectDevice(String address) {
        startDeviceConnection(address, true);
    }

    public synchronized void startDeviceConnection(String address, boolean isScanBeforeConnect) {
        if (!bleManager.isBluetoothEnabled()) {
            return;
        }
        if (TextUtils.isEmpty(address)) {
            return;
        }

        // getDevice must return a Device for the address; a record with an empty address ends
        // here.
        Device item = deviceDao.getDevice(address);
        if (TextUtils.isEmpty(item.getDevAddr())) {
            return;
        }
        if (DeviceCapabilities.isSpecialType(item.getDevAddr())) {
            return;
        }

        // Cancels the pending wake-lock release and holds the lock again for this attempt.
        handler.removeMessages(65288);
        acquireNetWakeLock();

        if (!addressAlias.containsKey(address)) {
            addressAlias.put(address, address);
        }
        // From here on the address is the string stored in addressAlias, the same object used as
        // obj in handler messages. removeMessages(what, obj) matches by identity, so scheduling
        // and removal must both use that stored string.
        address = addressAlias.get(address);
        int type = DeviceCapabilities.getDeviceType(item.getDevAddr());
        // Claims the device type for this address. A different address that held the type is
        // marked not connected and disconnected. E.g. type 1 held by A, now connecting B: A is
        // disconnected and type 1 maps to B.
        releaseAddressGroup(type, address);
        addressByGroup.put(type, address);

        // Scan path, skipped if a scan for the address is already running. It keeps the first
        // start times of the round, scans with every saved address of the same type, and arms the
        // 65285 timeout after scanTimeoutMs.
        if (isScanBeforeConnect) {
            if (!scanTasks.containsKey(address)) {
                handler.removeMessages(65285, address);
                handler.removeMessages(65281, address);

                if (!connectStartTimes.containsKey(address)) {
                    connectStartTimes.put(address, System.currentTimeMillis());
                }
                if (!scanStartTimes.containsKey(address)) {
                    scanStartTimes.put(address, System.currentTimeMillis());
                }

                DeviceScanner scanner = new DeviceScanner(address, getDevicesInGroup(type));
                scanTasks.put(address, scanner);
                bleManager.startScan(scanner);
                Logger.debug("BleManager", "scan device: " + address);

                Message msg = handler.obtainMessage(65285, address);
                handler.sendMessageDelayed(msg, scanTimeoutMs);

                deviceStates.put(address, "正在扫描设备是否在可用范围");
                sendDeviceBroadcast(ACTION_BLE_DEVICE_CONNECT_STATE_CHANGE, "scanning");
            }
        } else {
            // Direct path: builds a DeviceInfo from the saved record and connects, unless a scan
            // for the address is still pending.
            if (!scanTasks.containsKey(address)) {
                handler.removeMessages(65281, address);
                DeviceInfo conn = new DeviceInfo();
                conn.setName(item.getDevName());
                conn.setAddress(item.getDevAddr());
                conn.setType(item.getDevType());
                conn.setModel(item.getDevModel());
                conn.setCode(item.getDevCode());
                bleManager.connect(conn);
                deviceStates.put(address, getString(R.string.dev_connecting));
                sendDeviceBroadcast(ACTION_BLE_DEVICE_CONNECT_STATE_CHANGE, address);
            }
        }

    }

    /**
     * Only addresses that went through startDeviceConnection are handled. Scan, retry, timing and
     * status state are cleared before the BLE disconnect, and the alias entry stays.
     */
    public void disconnectDevice(String address) {
        if (!bleManager.isBluetoothEnabled()) {
            return;
        }
        if (TextUtils.isEmpty(address)) {
            return;
        }
        Device item = deviceDao.getDevice(address);
        if (DeviceCapabilities.isSpecialType(item.getDevAddr())) {
            return;
        }

        if (!addressAlias.containsKey(address)) {
            return;
        }

        address = addressAlias.get(address);
        handler.removeMessages(65285, address);
        handler.removeMessages(65281, address);

        deviceStates.remove(address);
        connectStartTimes.remove(address);
        scanStartTimes.remove(address);

        DeviceScanner deviceScaner = scanTasks.remove(address);
        if (deviceScaner != null) {
            bleManager.removeScanCallback(deviceScaner);
        }

        bleManager.disconnect(address);
    }

    /**
     * The previous claim is removed first, so addressByGroup holds at most one address per type.
     */
    public void releaseAddressGroup(int type, String address) {
        String oldAddress = addressByGroup.remove(type);
        if (!Objects.equals(oldAddress, address)) {
            deviceStates.put(oldAddress, getString(R.string.dev_no_conn));
            disconnectDevice(oldAddress);
        }
    }

    public final void releaseNetWakeLock() {
        if (netWakeLock != null) {
            netWakeLock.release();
        }
    }


    /**
     * Also re-enables the keyguard that acquireScreenWakeLock disabled.
     */
    public final void releaseScreenWakeLock() {
        if (screenWakeLock != null) {
            screenWakeLock.release();
        }
        if (keyguardLock != null) {
            keyguardLock.reenableKeyguard();
        }
    }

    /**
     * Scan callback for one target address. getAddresses returns the saved addresses of the
     * target's type from getDevicesInGroup, and a strong result for any of them ends this scan.
     */
    public class DeviceScanner implements ScanCallback2 {
        public final String deviceAddress;
        public final List devices;

        public DeviceScanner(String address, List devices) {
            this.deviceAddress = address;
            this.devices = devices;
        }

        @Override
        public List getAddresses() {
            return devices;
        }

        @Override
        public void onDeviceFound(DeviceInfo device) {
            // Results under 20 % are skipped and the scan goes on: -81 dBm gives 18 and is
            // skipped, -75 dBm gives 30 and is accepted.
            int rssi = toSignalPercent(device.getRssi());
            if (rssi < 20) {
                Logger.debug("BleManager", "scan device: " + device.getAddress() + ", rssi: " + rssi + "<20, can`t connect");
                return;
            }

            // The timeout and scan are cleared under the target key, then the found address is
            // connected directly. That address may be a different saved device of the same type.
            String address = device.getAddress();
            handler.removeMessages(65285, deviceAddress);
            DeviceScanner deviceScaner = scanTasks.remove(deviceAddress);
            if (deviceScaner != null) {
                bleManager.removeScanCallback(deviceScaner);
            }

            startDeviceConnection(device.getAddress(), false);
        }

        /**
         * Clamps to -90..-40 dBm and maps linearly onto 0..100, e.g. -65 → 25/50 → 50.
         */
        public final int toSignalPercent(int rssi) {
            if (rssi > -40) {
                rssi = -40;
            }
            if (rssi < -90) {
                rssi = -90;
            }
            rssi += 90;
            float Quality = rssi / 50.0f;
            return (int) (Quality * 100);
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Cleanup follows onBind's null binder: alarm off, timers cancelled, links dropped,
        // listeners and receiver removed, locks released, maps cleared.
        super.onDestroy();
        stopAlarm();
        handler.removeMessages(65285);
        handler.removeMessages(65281);
        handler.removeMessages(65283);
        bleManager.stopScan()
                .disconnectAll()
                .removeDataListener(bleEventListener)
                .removeRssiListener(signalListener)
                .removeConnectListener(deviceConnectionListener);
        unregisterReceiver(stateReceiver);
        stopPhoneListening();
        releaseNetWakeLock();
        releaseScreenWakeLock();
        scanTasks.clear();
        addressAlias.clear();
        connectStartTimes.clear();
        scanStartTimes.clear();
        deviceStates.clear();
        lostFlags.clear();
        connectedDevices.clear();

    }

    public final void stopPhoneListening() {
        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The foreground notification is shown on every start. START_STICKY asks the system to
        // recreate the service if it is killed, and keepAliveTick is scheduled 10 minutes after
        // each start.
        ForegroundNotifier.getInstance().showForeground(this, getResources().getString(com.tencent.bugly.R.string.app_name), getString(R.string.str_click_into_app_txt), null, R.mipmap.ic_launcher);
        handler.postDelayed(()
                -> keepAliveTick(), 10 * 60_000L);

        return START_STICKY;
    }

    public KeyguardManager.KeyguardLock keyguardLock;

    /**
     * Disables the keyguard and takes a dim wake lock that also turns the screen on. The lock is
     * not reference-counted, so one release in releaseScreenWakeLock undoes any number of
     * acquires.
     */
    public final void acquireScreenWakeLock() {

        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (keyguardLock == null) {
            keyguardLock = km.newKeyguardLock("unLock");
        }
        keyguardLock.disableKeyguard();
        if (screenWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            screenWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "app:bright");
            screenWakeLock.setReferenceCounted(false);
        }
        screenWakeLock.acquire();

    }

    public final void keepAliveTick() {
        BluetoothUtil.checkKeepAlive(this);
    }


    public final void sendActionBroadcast(String action) {
        Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    public final void sendDeviceBroadcast(String action, String address) {
        Intent intent = new Intent(action);
        intent.putExtra("devAddress", address);
        sendBroadcast(intent);
    }

    @SuppressLint("HandlerLeak")
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 65282: {
                    // key event reported by the device
                    JsonObject json = (JsonObject) msg.obj;
                    int phoneTostType = json.getIntValue("type");
                    String device = json.getString("devAddress");
                    // Event 4 matters only during a lost alarm. It starts an ignore period of the
                    // device's delay time, shows a toast, broadcasts the stop action and cancels
                    // the alarm; every other event goes to showAlert.
                    if (phoneTostType == 4 && !lostAlarmActive) {
                        return;
                    }
                    if (phoneTostType == 4) {
                        Device device1 = getDeviceDao(BluetoothService.this).getDevice(device);
                        long nowTime = System.currentTimeMillis();
                        getDeviceDao(BluetoothService.this).setIgnore(1, nowTime, device1.getDelayTime(), device);
                        String info = getString(R.string.str_minutes_no_longer_remind, device1.getDelayTime());
                        new Handler(Looper.getMainLooper()).post(() -> showToast(info));
                        sendDeviceBroadcast("com.solrerel.voice.derived.ACTION_STOP_LOST_ALARM", device);
                        cancelLostAlarm(device1);
                    } else {
                        showAlert(phoneTostType, device);
                    }
                    break;
                }
                case 65281: {
                    // connect device
                    String address = (String) msg.obj;
                    connectDevice(address);
                    break;
                }
                case 65291: {
                    stopAlarm();
                    break;
                }
                case 65283: {
                    // periodic RSSI read
                    String address = (String) msg.obj;

                    // Reschedules itself every 2 s until onDisconnected or onDestroy removes
                    // 65283.
                    bleManager.readRssi(address);
                    Message msg1 = getHandler(BluetoothService.this).obtainMessage(65283, address);
                    getHandler(BluetoothService.this).sendMessageDelayed(msg1, 2000L);
                    break;
                }
                case 65284: {
                    // initial commands after connecting
                    String address = (String) msg.obj;
                    initDevice(address);
                    break;
                }
                case 65285: {
                    // scan timeout
                    failureCount++;
                    String address = (String) msg.obj;

                    DeviceScanner deviceScaner = scanTasks.remove(address);
                    if (deviceScaner != null) {
                        bleManager.removeScanCallback(deviceScaner);
                    }
                    Logger.debug("BleManager", "no scan device: " + address);

                    deviceStates.put(address, getString(R.string.dev_no_conn));
                    sendDeviceBroadcast(ACTION_BLE_DEVICE_CONNECT_STATE_CHANGE, address);

                    connectStartTimes.remove(address);

                    Message msg1 = getHandler(BluetoothService.this).obtainMessage(65281, address);
                    if (failureCount % 6 == 0) {
                        int runningMode = PrefsUtil.getIntWithDefault(BluetoothService.getInstance(), "keyRunningMode", 0);
                        if (runningMode == 3){
                            handler.sendMessageDelayed(msg1, 2 * 60 * 60 * 1000L);
                        }else {
                            handler.sendMessageDelayed(msg1, 60 * 60 * 1000L);
                        }
                    } else {
                        getHandler(BluetoothService.this).sendMessageDelayed(msg1, 5 * 60 * 1000L);
                    }
                    break;
                }
                case 65286: {
                    // remove from recent list
                    String address = (String) msg.obj;
                    // Fires 20 s after an unplanned disconnect unless onConnected removed it
                    // first.
                    connectedDevices.remove(address);
                    sendActionBroadcast("com.solrerel.voice.derived.msgservice.uprecent");
                    break;
                }
                case 65287: {
                    // no answer from the device after connecting
                    String address1 = (String) msg.obj;
                    // The session never answered after connect, so it is disconnected with false
                    // as the second argument.
                    bleManager.disconnectDevice(address1, false);
                    Logger.debug("BleManager", "连接上后3秒内未收到设备回应");
                    break;
                }
                case 65290: {
                    // repeat token request for Wi-Fi devices
                    String address2 = (String) msg.obj;
                    BleController conn = bleManager.getDeviceSession(address2);
                    // The loop stops by itself once the session is no longer a Wi-Fi device.
                    if (DeviceCapabilities.isWifiDevice(conn.deviceInfo.getCode(), conn.deviceInfo.getModel())) {
                        conn.sendCommand(122);
                        Message msg3 = getHandler(BluetoothService.this).obtainMessage(65290, address2);
                        handler.sendMessageDelayed(msg3, 3 * 1000L);
                    }
                    break;
                }
                case 65288: {
                    releaseNetWakeLock();
                    break;
                }
                case 65292: {
                    // delayed lost check after a disconnect
                    String address = (String) msg.obj;
                    Device d = deviceDao.getDevice(address);
                    // Only sensitivity level 5 alarms on disconnect. The check runs at 5 s, while
                    // the device is still in connectedDevices, before 65286 removes it at 20 s.
                    if (d.getSensitivityLevel() == 5) {
                        triggerLostAlarm(d);
                    }
                    break;
                }
            }
        }

        private void showToast(String text) {
            ToastUtil.showText(getApplicationContext(), text);
        }
    };


    /**
     * Repeats the whole pattern from index 0 until stopAlarm cancels it: 500 ms pause, 1000 ms on,
     * twice per cycle.
     */
    public final void startVibration() {
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        long[] pattern = {500, 1000, 500, 1000};
        vibrator.vibrate(pattern, 0);
    }

    /**
     * Returns early for unknown devices or while another alert is active. Only type 1 plays sound
     * or vibrates; types 2, 3 and 5 only pick a text, and any other type sends an empty message.
     * The device model is sent as the type extra and the alert type as toastType.
     */
    public final void showAlert(int type, String deviceAddress) {
        String messages = "";
        Device d = deviceDao.getDevice(deviceAddress);
        if (null == d) {
            return;
        }
        if (alarmActive) {
            return;
        }
        String deviceName = d.getDevName();
        int deviceType = d.getDevModel();

        switch (type) {
            case 1: {
                messages = getString(R.string.phone_calling_typea);
                String alarmSound = d.getAlarmPath();
                if(null == alarmSound || d.getAlarmPath().equals("")){
                    alarmSound = "Dione.ogg";
                }
                if (alarmSound == null) {
                    alarmSound = "Dione.ogg";
                }
                if (alarmSound.equals("")) {
                    alarmSound = "Dione.ogg";
                }

                if (d.isAllowBeel() && d.isAllowShock()){
                    playAlarmSound(alarmSound);
                    startVibration();
                }else if (d.isAllowShock() && !d.isAllowBeel()){
                    startVibration();
                }else if (d.isAllowBeel() && !d.isAllowShock()){
                    playAlarmSound(alarmSound);
                }

                break;
            }
            case 2:
                messages = getString(R.string.phone_calling_typeb);
                break;
            case 3:
                messages = getString(R.string.phone_calling_typec);
                break;
            case 5:
               messages = getString(R.string.str_device_low_battery_alarm);
            default:
                break;
        }

        Intent menIntent = new Intent(EvdenexIMApp.getInstance().getContext(), MsgReceiver.class);
        menIntent.setAction("com.solrerel.voice.derived.msgservice.windowmsg");
        menIntent.putExtra("title", deviceName);
        menIntent.putExtra("type", deviceType);
        menIntent.putExtra("messages", messages);
        this.sendBroadcast(menIntent);

        Intent intent = new Intent();
        intent.setAction("com.solrerel.voice.derived.msgservice.call.phone");
        intent.putExtra("title", deviceName);
        intent.putExtra("type", deviceType);
        intent.putExtra("messages", messages);
        intent.putExtra("toastType", type);
        intent.putExtra("dev", d);
        sendBroadcast(intent);

        NoticeBean noticeBean = new NoticeBean();
        noticeBean.setKey(3);
        noticeBean.setToastType(type);
        noticeBean.setType(deviceType);
        noticeBean.setTitle(deviceName);
        noticeBean.setMessage(messages);
        noticeBean.setDevice(d);
        noticeBean.setAction("com.solrerel.voice.derived.msgservice.call.phone");
        EvdenexIMApp.getInstance().putNotice(noticeBean);
        // alarmActive blocks later alerts until resetAlerts runs from the call.phone.stop
        // broadcast. For types other than 1, 65291 stops sound after 15 s but does not clear
        // alarmActive.
        alarmActive = true;
        if (type != 1) {
            handler.sendEmptyMessageDelayed(65291, 15 * 1000L);
        }
    }


    /**
     * Does nothing during a call or while a sound is already playing. It interrupts the talk
     * session, with the stop posted to the main handler, and replaces any previous player. The
     * asset is loaded and looped on the alarm stream once prepared, and other music is paused.
     */
    public final void playAlarmSound(String alarmSound) {
        if (callActive) {
            return;
        }
        if (mPlayer != null && mPlayer.isPlaying()) {
            return;
        }
        SessionManager.getInstance().setTalkEnabled(false);
        SessionManager.getInstance().setInterrupted(true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                SessionManager.getInstance().stopPlayback();
            }
        });
        EvdenexIMApp.getInstance().hasInitialized = true;

        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor fd = getAssets().openFd(alarmSound);
            mPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            AudioAttributes aa = new AudioAttributes.Builder().setLegacyStreamType(AudioManager.STREAM_ALARM).build();
            mPlayer.setAudioAttributes(aa);

            mPlayer.prepareAsync();
            mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mPlayer.setLooping(true);
                    mPlayer.start();
                }
            });
            pauseMusic();

        } catch (IOException ex) {
            Logger.error(ex.toString());
        }
        // A 24-hour CountDownTimer is created only when none exists and calls stopAlarm when it
        // ends; stopAlarm cancels it and sets it back to null.
        if (alarmTimer == null) {
            alarmTimer = new CountDownTimer(24 * 3600 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    Log.e(TAG, "ontick...." + millisUntilFinished / 1000 + "s后结束");

                }

                @Override
                public void onFinish() {
                    stopAlarm();
                }
            };
            alarmTimer.start();
        }
    }

    /**
     * Each part is null-checked, so it can run when nothing is playing; it also clears the app
     * flag set by playAlarmSound.
     */
    public void stopAlarm() {

        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        if (vibrator != null) {
            vibrator.cancel();
        }

        if (alarmTimer != null) {
            alarmTimer.cancel();
            alarmTimer = null;
        }
        EvdenexIMApp.getInstance().hasInitialized = false;
    }

    /**
     * Among connected devices with the ability, returns the first with a speaker; failing that the
     * first without one, or null.
     */
    public Device findConnectableDevice() {
        Device noSpeakerDevice = null;
        for (Device device : connectedDevices.values()) {
            if (!DeviceCapabilities.hasAbility(device.getDevAddr())) {
                continue;
            }
            if (!DeviceCapabilities.lacksSpeaker(device.getDevAddr())) {
                return device;
            }
            if (noSpeakerDevice == null) {
                noSpeakerDevice = device;
            }
        }
        return noSpeakerDevice;
    }

    /**
     * Returns the saved addresses whose type equals groupId, in DAO order.
     */
    public final List getDevicesInGroup(int groupId) {
        List devices = new ArrayList<>();
        List<Device> items = deviceDao.getAllDevices();
        for (Device item : items) {
            if (groupId == DeviceCapabilities.getDeviceType(item.getDevAddr())) {
                devices.add(item.getDevAddr());
            }
        }
        return devices;
    }

    /**
     * Without a stored status, the text is derived from the live BLE connection state.
     */
    public String getDeviceStatusText(String address) {
        String status = deviceStates.get(address);
        if (status == null) {
            status = getString(bleManager.isBleConnected(address)
                    ? R.string.dev_connected
                    : R.string.dev_no_conn);
        }
        return status;
    }

    /**
     * Clamps to -90..-40 dBm and maps linearly onto 0.0..1.0, e.g. -80 → 10/50 = 0.2.
     */
    public final float rssiToQuality(int rssi) {
        if (rssi > -40) {
            rssi = -40;
        }
        if (rssi < -90) {
            rssi = -90;
        }
        rssi += 90;
        return (float) rssi / 50.0f;
    }



    /**
     * True when any connected device of the same type as address has the connected status text,
     * not necessarily address itself.
     */
    public boolean isDeviceConnected(String address) {
        int type = DeviceCapabilities.getDeviceType(address);
        for (Device device : connectedDevices.values()) {
            if (type == DeviceCapabilities.getDeviceType(device.getDevAddr())) {
                String status = deviceStates.get(device.getDevAddr());
                if (Objects.equals(status, getString(R.string.dev_connected))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when any device in connectedDevices has the ability, whatever its status text.
     */
    public boolean hasConnectedDevice() {
        for (Device device : connectedDevices.values()) {
            if (DeviceCapabilities.hasAbility(device.getDevAddr())) {
                return true;
            }
        }
        return false;
    }


}
