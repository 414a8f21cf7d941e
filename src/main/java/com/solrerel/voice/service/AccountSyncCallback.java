/*
 * Handles the server's reply to the device-bind request sent by BleEventHandler.registerDevice. On
 * success it parses an AccountBean from the data payload, stores it in the app, starts
 * NetWorkerService and runs the friend, group, session and profile syncs. On most errors it makes
 * a Wi-Fi device resend command 122 and arms the service's 65290 message, which repeats that
 * command every 3 s until a type-124 notification or a disconnect removes it.
 */
package com.solrerel.voice.service;

import android.content.Context;
import android.os.Message;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.network.NetWorkerService;

import unnamed.BleController;
import unnamed.DeviceCapabilities;
import unnamed.JsonParser;
import unnamed.UserDataSync;

public class AccountSyncCallback extends DefaultNetCallback {

    /**
     * bleHandler is the route to the owning BluetoothService; address is the aliased key whose
     * device session is retried on failure.
     */
    public final BleEventHandler bleHandler;
    public final String address;

    public AccountSyncCallback(BleEventHandler manager, Context context, String address) {
        super(context);
        this.bleHandler = manager;
        this.address = address;
    }

    @Override
    public void showError(int code, String message) {
        // Codes 108 and 200003 end here with no retry; any other code restarts the 122 loop, but
        // only when the session's device is a Wi-Fi device.
        if (code != 108 && code != 200003){
            BleController conn = BluetoothService.getBleManager(bleHandler.service).getDeviceSession(address);
            if (DeviceCapabilities.isWifiDevice(conn.deviceInfo.getCode(), conn.deviceInfo.getModel())) {
                conn.sendCommand(122);
                Message msg = BluetoothService.getHandler(bleHandler.service).obtainMessage(65290, address);
                BluetoothService.getHandler(bleHandler.service).sendMessageDelayed(msg, 3 * 1000L);
            }
        }
    }

    @Override
    public void onSuccessDetail(int code, String msg, String result, long serverTime, String data) {
        AccountBean account = JsonParser.fromJson(data, AccountBean.class);
        // A payload that does not parse ends the flow without saving an account or starting any
        // sync.
        if (account == null) {
            return;
        }
        EvdenexIMApp.getInstance().saveAccount(account);
        NetWorkerService.start(BluetoothService.getInstance());
        UserDataSync.syncFriends();
        UserDataSync.syncGroups();
        UserDataSync.syncSessions();
        UserDataSync.syncProfile(true);
    }


}
