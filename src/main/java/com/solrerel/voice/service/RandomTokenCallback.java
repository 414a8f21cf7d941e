/*
 * Receives the server's random value that BleEventHandler.fetchAuthToken requested and hands it to
 * registerDevice, the next step of the bind chain. The spid and device address it passes along are
 * captured at construction. On any error it makes a Wi-Fi device resend command 122 and arms the 3
 * s 65290 repeat.
 */
package com.solrerel.voice.service;

import android.content.Context;
import android.os.Message;

import com.solrerel.voice.net.base.DefaultNetCallback;

import unnamed.BleController;
import unnamed.DeviceCapabilities;
import unnamed.JsonObject;
import unnamed.JsonParser;

public class RandomTokenCallback extends DefaultNetCallback {

    public final BleEventHandler bleHandler;
    public final String spid;
    public final String address;

    public RandomTokenCallback(BleEventHandler manager, Context context, String spid, String address) {
        super(context);
        this.bleHandler = manager;
        this.spid = spid;
        this.address = address;
    }

    /**
     * Unlike AccountSyncCallback, no error code is exempt from the retry.
     */
    @Override
    public void showError(int errorCode, String message) {
        BleController conn = BluetoothService.getBleManager(bleHandler.service).getDeviceSession(address);
        if (DeviceCapabilities.isWifiDevice(conn.deviceInfo.getCode(), conn.deviceInfo.getModel())) {
            conn.sendCommand(122);
            Message msg = BluetoothService.getHandler(bleHandler.service).obtainMessage(65290, address);
            BluetoothService.getHandler(bleHandler.service).sendMessageDelayed(msg, 3 * 1000L);
        }
    }
    @Override
    public void onSuccessDetail(int code, String msg, String result, long serverTime, String data) {
        JsonObject json = JsonParser.parseObject(data);
        // The random field of the data payload becomes both the encryption input and the bean seed
        // in registerDevice.
        String randomData = json.getString("random");
        bleHandler.registerDevice(spid, randomData, address);
    }
}
