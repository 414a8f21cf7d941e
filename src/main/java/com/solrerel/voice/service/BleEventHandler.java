/*
 * Reacts to BLE events and notifications on behalf of BluetoothService, using its BleManager
 * sessions, per-address maps and main-looper handler. onDeviceEvent turns device events 2 to 6,
 * and event 1 when SOS is off, into a 65282 message that the service's handler passes to showAlert
 * or the lost-alarm ignore logic. onDataReceived dispatches on the notification type. Type 18 may
 * start the Wi-Fi account chain fetchAuthToken → RandomTokenCallback → registerDevice →
 * AccountSyncCallback. Type 124 stores server settings sent by the device and pings it with
 * command 18. Other types flag loss, force a disconnect, save a new device by MAC or store time
 * and sequence values.
 */
package com.solrerel.voice.service;

import android.app.Activity;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.DeviceBean;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.EvdenexNetLink;
import com.solrerel.voice.ui.DeviceListActivity;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.wifiassistant.R;

import java.util.List;

import unnamed.AesUtil;
import unnamed.ApiConfig;
import unnamed.AppUtils;
import unnamed.BleController;
import unnamed.BleListener;
import unnamed.BytesCodec;
import unnamed.DeviceApi;
import unnamed.DeviceCapabilities;
import unnamed.DeviceInfo;
import unnamed.ExecutorHolder2;
import unnamed.JsonObject;
import unnamed.PrefsUtil;
import unnamed.ToastUtil;
import unnamed.WifiConfigManager;

public class BleEventHandler extends BleListener {

    public final BluetoothService service;

    public BleEventHandler(BluetoothService service) {
        this.service = service;
    }

    @Override
    public void onDeviceEvent(DeviceInfo device, int data) {
        // Event 1 drops through to the shared path below when SOS is off; events 2 to 6 go
        // straight there; every other value is ignored.
        switch (data) {
            case 1: {
                boolean sosState = PrefsUtil.getBoolean2(BluetoothService.getInstance(), "sosStatus");
                List userId = AppUtils.getSosUserIds(BluetoothService.getInstance());

                // With SOS on, a non-empty contact list broadcasts the send-SOS action and sends
                // 41 with 2. An empty list sends 43 and 41 with 0 and posts a toast to the main
                // thread. Either way the event is not forwarded to the service.
                if (sosState) {
                    BleController conn = service.bleManager.getDeviceSession(device.getAddress());
                    if (!userId.isEmpty()) {
                        BluetoothService.broadcastAction(service, "com.solrerel.voice.derived.msgservice.sendsos");
                        conn.sendCommand(41, (byte)2);
                    } else {
                        conn.sendCommand(43, (byte)0);
                        conn.sendCommand(41, (byte)0);
                        BluetoothService.getHandler(service).post(() -> ToastUtil.showRes(BluetoothService.getInstance(), R.string.str_no_sos_contact_tips));
                    }
                    return;
                }
            }
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                break;
            default:
                return;
        }
        BleController controller = service.bleManager.getDeviceSession(device.getAddress());
        // Command 43 with 0 goes out for every forwarded event; its result is not checked.
        boolean isSuccess_event = controller.sendCommand(43, (byte) 0);

        // The keys type and devAddress are the ones the service's 65282 case reads back.
        JsonObject json = new JsonObject();
        json.put("type", data);
        json.put("devAddress", device.getAddress());
        Message msg = BluetoothService.getHandler(service).obtainMessage(65282, json);
        BluetoothService.getHandler(service).sendMessage(msg);
    }

    @Override
    public void onDataReceived(DeviceInfo device, int data, int command, byte[] notifyParamsLike) {
        // The raw address is mapped through addressAlias, and the mapped string is the key for
        // every map and message below. Any notification cancels the 3 s no-answer disconnect
        // (65287) that initDevice arms.
        String address = BluetoothService.getAddressAlias(service).get(device.getAddress());
        BluetoothService.getHandler(service).removeMessages(65287, address);
        switch (data) {
            case 18: {
                // onConnected sets the flag, so uprecent is broadcast once, on the first type-18
                // notification after each connect.
                if (service.isPendingRecentUpdate()) {
                    service.setPendingRecentUpdate(false);
                    BluetoothService.broadcastAction(service, "com.solrerel.voice.derived.msgservice.uprecent");
                }

                BleController conn = BluetoothService.getBleManager(service).getDeviceSession(address);
                if (DeviceCapabilities.isWifiDevice(device.getCode(), device.getModel())) {
                    // A Wi-Fi device in power-saving mode does not start the token fetch.
                    if (!conn.powerSaving) {
                        fetchAuthToken(address);
                    }
                }
                break;
            }
            case 51:
                // Only command 85 with an empty payload flags the device as lost. onDisconnected
                // consumes the flag, and with only one saved device it then stops reconnecting.
                if (command == 85 && notifyParamsLike.length == 0) {
                    service.lostFlags.put(address, Boolean.TRUE);
                }
                break;
            case 71:
                BluetoothService.getBleManager(service).disconnectDevice(address, true);
                break;
            case 98:
                BluetoothService.getBleManager(service).getDeviceSession(address).sendCommand(97);
                // Turns the payload into a colon-separated MAC, e.g. bytes 0x12,0x34 → "1234" →
                // ":12:34" → substring(1) → "12:34".
                String mac = BytesCodec.bytesToHex(notifyParamsLike).replaceAll("(.{2})", ":$1");
                mac = mac.substring(1);
                // An unknown MAC is saved with the current device's name, type, model and code,
                // and an open DeviceListActivity reloads its list on the main thread. The MAC is
                // then connected directly, with no scan.
                if (!BluetoothService.getDeviceDao(service).isDeviceExists(mac)) {
                    BluetoothService.getDeviceDao(service).saveDevice(device.getName(), mac, device.getType(), device.getModel(),
                            device.getCode());
                    Activity activity = EvdenexIMApp.getInstance().findActivity(DeviceListActivity.class);
                    if (activity instanceof DeviceListActivity) {
                        DeviceListActivity childActivity = (DeviceListActivity) activity;
                        BluetoothService.getHandler(service).post(childActivity::loadDeviceList);
                    }
                }
                service.startDeviceConnection(mac, false);
                break;
            case 124:
                // Ends the 65290 loop that kept resending command 122.
                BluetoothService.getHandler(service).removeMessages(65290, address);
                // The payload is decoded with the platform default charset. If either host or port
                // is empty after parsing, a fixed default server on port 443 is used.
                String mess = new String(notifyParamsLike);
                WifiConfigManager.getInstance().parseConfig(mess);

                String host = WifiConfigManager.getInstance().getHost();
                String port = WifiConfigManager.getInstance().getPort();
                if (TextUtils.isEmpty(host) || TextUtils.isEmpty(port)) {
                    ApiConfig.setServer("https://cn.server.example", "443");
                }else {
                    ApiConfig.setServer(host, port);
                }

                // pingDevice sleeps between retries, so it runs on the executor rather than the
                // caller's thread.
                ExecutorHolder2.getInstance().getExecutor().execute(() -> pingDevice(address));
                break;
            case 125:
                // Only command 0 carries these values. The whole payload is read as a long by
                // bytesToLong and kept only when positive. A ninth byte, when present, becomes the
                // sequence counter.
                if (command == 0) {
                    long time = BytesCodec.bytesToLong(notifyParamsLike);
                    if (time > 0) {
                        MessageSender.lastTimestamp = time;
                    }
                    if (notifyParamsLike.length > 8 ) {
                        MessageSender.sequenceCounter = notifyParamsLike[ 8 ];
                    }
                }
                break;
        }
    }

    /**
     * Sends command 18 once, then retries up to five more times 50 ms apart, stopping at the first
     * success: at most six sends and 250 ms of sleep. This blocks the calling thread.
     */
    public final void pingDevice(String macAddress) {
        BleController controller =
                BluetoothService.getBleManager(service).getDeviceSession(macAddress);
        int index_ping = 0;
        while (!controller.sendCommand(18) && index_ping++ < 5) {
            SystemClock.sleep(50);
        }
    }


    /**
     * Returns early when a token is set, NetWorkerService is running and the native link reports
     * connected. It also returns when the Wi-Fi config has no spid. Otherwise it requests a random
     * value with an empty argument, and RandomTokenCallback carries the spid and address on.
     */
    public final void fetchAuthToken(String macAddress) {
        if (!TextUtils.isEmpty(EvdenexIMApp.getInstance().token)
                && AppUtils.isServiceRunning(BluetoothService.getInstance(), NetWorkerService.class)
                && EvdenexNetLink.getInstance().nativeIsConnected() ) {
            return;
        }

        String spid = WifiConfigManager.getInstance().getSpid();
        if (TextUtils.isEmpty(spid)) {
            return;
        }
        DeviceApi.getInstance().fetchRandom("",
                new RandomTokenCallback(
                        this, BluetoothService.getInstance(), spid, macAddress));

    }

    /**
     * Encrypts spid together with the random value via AesUtil and builds the device bean from the
     * same random value. It then binds, and AccountSyncCallback either stores the account or
     * restarts the 122 retry.
     */
    public final void registerDevice(String spid, String randomData, String address) {
        String spidSrc = AesUtil.encrypt(spid, randomData);
        DeviceBean bean = WifiConfigManager.getInstance().createDeviceBean(randomData);
        DeviceApi.getInstance().bindDevice(spidSrc, bean, new AccountSyncCallback( this, BluetoothService.getInstance(), address));
    }


}
