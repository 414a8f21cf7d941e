package com.solrerel.voice.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.service.BleEventHandler;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.ui.AboutActivity;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.wifiassistant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import standin.ApiServer;
import unnamed.ApiConfig;
import unnamed.DeviceInfo;
import unnamed.UpdateManager2;

@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        // A new server for each test, so users, devices and versions added in one test don't reach
        // the next.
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
        // Reset before building, so no service left over from an earlier test stays in the static
        // field.
        BluetoothService.instance = null;
        BluetoothService service = Robolectric.buildService(BluetoothService.class).create().get();
        // The handler is taken from the service's own listener, so the test drives the object the
        // service uses.
        BleEventHandler handler = (BleEventHandler) service.bleEventListener;
        DeviceInfo wifi = new DeviceInfo();
        wifi.setAddress("C0:00:00:00:30:01");

        // The device reports its server and id (command 124), then answers the ping (command 18),
        // which asks the server for a random and binds the device with it.
        String config = "{\"host\":\"https://cn.server.example\",\"port\":\"443\",\"spid\":\"SP-0001\"}";
        handler.onDataReceived(wifi, 124, 0, config.getBytes(StandardCharsets.UTF_8));
        // The same address that reported the config, so the token fetch works with the server and
        // id just parsed.
        handler.fetchAuthToken(wifi.getAddress());

        EvdenexIMApp app = EvdenexIMApp.getInstance();
        // The bind completes asynchronously, so the test waits until the app holds a token.
        ApiServer.waitOnMainLooper(() -> app.token != null);
        assertEquals(device, app.getAccount().getUidLong());
        // The server maps the token back to the device's uid, so the token is the one issued for
        // this device.
        assertEquals(device, (long) server.uidOf(app.token));
        // The bound account's friends and groups come down through MsgReceiver.
        DBManager db = new DBManager(app);
        ApiServer.waitOnMainLooper(() -> db.getUserDao().isFriend(ann) && db.getGroupDao().findById(team) != null
                && db.getGroupMemberDao().getGroupMember(team, ann) != null);
        assertEquals("Ann", db.getUserDao().getUser(ann).getNickName());
        assertEquals("Team", db.getGroupDao().findById(team).getName());
        // The admin read back is Ann, the user passed to addGroup before the device.
        assertEquals(ann, db.getGroupDao().findById(team).getAdminUserId());
    }

    @Test
    public void newerVersionSignedLikeTheAppGoesToTheInstallerOnceUnknownSourcesAreAllowed() throws Exception {
        // Of the five release notes, only the English one is checked, the one shown under the
        // default test locale.
        server.publishVersion(2, false, "新版本", "新版本", "Version 2: faster pairing", "새 버전", "新バージョン");
        AboutActivity activity = aboutWithNoApk();
        UpdateManager2 manager = UpdateManager2.getInstance();

        download(activity, manager);
        // The download is done once the dialog shows the install prompt in place of the notes.
        ApiServer.waitOnMainLooper(() -> activity.getString(R.string.new_version_installation_prompt)
                .equals(manager.updateDialog.messageView.getText().toString()));
        manager.updateDialog.positiveButton.performClick();
        // Installing from this app is not allowed yet: its settings page opens first.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals(Uri.parse("package:" + activity.getPackageName()), settings.getData());

        // Allowed there, the next check installs the downloaded file at once.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        activity.findViewById(R.id.rl_check_update).performClick();
        // The intent is only peeked while waiting, so it is taken off the queue just once, on the
        // next line.
        ApiServer.waitOnMainLooper(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is shared through the app's FileProvider, whose authority is the package name
        // plus ".fileprovider".
        assertEquals(activity.getPackageName() + ".fileprovider", install.getData().getAuthority());
        try (InputStream apk = activity.getContentResolver().openInputStream(install.getData())) {
            // The bytes read through the content URI must equal what the server served, so the
            // whole file reached the installer.
            assertArrayEquals(server.getApk(), apk.readAllBytes());
        }
    }

    @Test
    public void newerVersionSignedByAnotherKeyIsDeletedAndNotInstalled() throws Exception {
        server.publishVersion(2, false, "新版本", "新版本", "Version 2: faster pairing", "새 버전", "新バージョン");
        // Re-signed after publishing, so the served APK no longer matches the key given to the
        // installed app in aboutWithNoApk.
        server.signApkWith("other");
        AboutActivity activity = aboutWithNoApk();
        UpdateManager2 manager = UpdateManager2.getInstance();
        // Installs are allowed from the start, so if no install intent appears below, it is the
        // signature check that stopped it and not the settings step.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);

        DialogIOSAlert notes = download(activity, manager);
        // A dialog other than the notes prompt must show; the next assertion shows that it carries
        // the notes again.
        ApiServer.waitOnMainLooper(() -> manager.updateDialog != notes && manager.updateDialog.dialog.isShowing());
        assertEquals("Version 2: faster pairing", manager.updateDialog.messageView.getText().toString());
        assertFalse(manager.getApkFile().exists());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The about page of the installed app, signed with the app's key, with no APK downloaded yet. */
    private AboutActivity aboutWithNoApk() throws Exception {
        // Resetting the singleton keeps an earlier test's manager, dialogs and spinner out of this
        // one.
        UpdateManager2.instance = null;
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ApiServer.signInstalledApp(activity);
        // A file left by an earlier test would count as already downloaded and skip the download.
        UpdateManager2.getInstance().withContext(activity).getApkFile().delete();
        return activity;
    }

    /** Checks for an update and downloads it from the notes prompt; returns that prompt. */
    private static DialogIOSAlert download(AboutActivity activity, UpdateManager2 manager) {
        activity.findViewById(R.id.rl_check_update).performClick();
        ApiServer.waitOnMainLooper(() -> manager.updateDialog != null && manager.updateDialog.dialog.isShowing());
        assertEquals("Version 2: faster pairing", manager.updateDialog.messageView.getText().toString());
        DialogIOSAlert notes = manager.updateDialog;
        notes.positiveButton.performClick();
        return notes;
    }

    @Test
    public void updateCheckWithoutAServerClosesItsSpinnerAndSaysSo() throws Exception {
        // Port 0 takes a free port, and closing the socket after the block leaves nothing
        // listening there, so the update request fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("host.app.vendor.example", "http://127.0.0.1:" + closed.getLocalPort());
        }
        UpdateManager2.instance = null;
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        activity.findViewById(R.id.rl_check_update).performClick();
        ApiServer.waitOnMainLooper(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.str_check_update_fail_txt), ShadowToast.getTextOfLatestToast());
        // On failure the spinner shown for the check must be closed, not just the toast shown.
        assertFalse(UpdateManager2.getInstance().loadingHud.isShowing());
    }
}
