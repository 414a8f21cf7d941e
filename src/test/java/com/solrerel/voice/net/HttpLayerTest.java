package com.solrerel.voice.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.service.BleEventHandler;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.ui.AboutActivity;
import com.solrerel.voice.wifiassistant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.ApiServer;
import unnamed.ApiConfig;
import unnamed.DeviceInfo;
import unnamed.UpdateManager2;

@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer().start().hostTheApp();
        // The default server, as BleEventHandler sets it when a device names none.
        ApiConfig.setServer("https://cn.server.example", "443");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void wifiDeviceBindsItsAccountAndItsFriendsAndGroupsAreStored() {
        long device = server.addDevice("SP-0001", "Kitchen box");
        long ann = server.addUser("Ann");
        server.makeFriends(device, ann);
        long team = server.addGroup("Team", ann, device);
        BluetoothService.instance = null;
        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
        BleEventHandler handler = (BleEventHandler) service.bleEventListener;
        DeviceInfo wifi = new DeviceInfo();
        wifi.setAddress("C0:00:00:00:30:01");

        // The device reports its server and id (command 124), then answers the ping (command 18),
        // which asks the server for a random and binds the device with it.
        String config = "{\"host\":\"https://cn.server.example\",\"port\":\"443\",\"spid\":\"SP-0001\"}";
        handler.onDataReceived(wifi, 124, 0, config.getBytes(StandardCharsets.UTF_8));
        handler.fetchAuthToken(wifi.getAddress());

        EvdenexIMApp app = EvdenexIMApp.getInstance();
        ApiServer.waitOnMainLooper(() -> app.token != null);
        assertEquals(device, app.getAccount().getUidLong());
        assertEquals(device, (long) server.uidOf(app.token));
        // The bound account's friends and groups come down through MsgReceiver.
        DBManager db = new DBManager(app);
        ApiServer.waitOnMainLooper(() -> db.getUserDao().isFriend(ann) && db.getGroupDao().findById(team) != null
                && db.getGroupMemberDao().getGroupMember(team, ann) != null);
        assertEquals("Ann", db.getUserDao().getUser(ann).getNickName());
        assertEquals("Team", db.getGroupDao().findById(team).getName());
        assertEquals(ann, db.getGroupDao().findById(team).getAdminUserId());
    }

    @Test
    public void updateCheckFindsTheNewerVersionAndSavesItsApk() throws Exception {
        server.publishVersion(2, false, "新版本", "新版本", "Version 2: faster pairing", "새 버전", "新バージョン");
        UpdateManager2.instance = null;
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        UpdateManager2 manager = UpdateManager2.getInstance();
        File apk = manager.withContext(activity).getApkFile();
        apk.delete();

        activity.findViewById(R.id.rl_check_update).performClick();
        ApiServer.waitOnMainLooper(() -> manager.updateDialog != null && manager.updateDialog.dialog.isShowing());
        assertEquals("Version 2: faster pairing", manager.updateDialog.messageView.getText().toString());

        manager.updateDialog.positiveButton.performClick();
        // Only the worker runs now: the main looper stays still, so the app's signature check of
        // the finished file (it is no APK signed like this app, so it is deleted) has not run yet.
        long end = System.currentTimeMillis() + 10000;
        while (!apk.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertArrayEquals(server.getApk(), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void updateCheckWithoutAServerClosesItsSpinnerAndSaysSo() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("host.app.vendor.example", "http://127.0.0.1:" + closed.getLocalPort());
        }
        UpdateManager2.instance = null;
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        activity.findViewById(R.id.rl_check_update).performClick();
        ApiServer.waitOnMainLooper(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.str_check_update_fail_txt), ShadowToast.getTextOfLatestToast());
        assertFalse(UpdateManager2.getInstance().loadingHud.isShowing());
    }
}
