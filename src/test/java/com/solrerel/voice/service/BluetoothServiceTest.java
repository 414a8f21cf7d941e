/*
 * Drives BluetoothService under Robolectric against simulated devices saved through DataBaseDao.
 * Each test starts the service as the screens do, advances the devices' time with idle or polls
 * with waitFor. It then reads the device's state, the service's status text and alarm fields, the
 * app's notices and the broadcasts sent. setUp clears the BleManager and database singletons and
 * tearDown destroys the service and closes the database, so one test's context and data don't
 * carry into the next.
 */
package com.solrerel.voice.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.NoticeBean;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.ui.WindowMessageActivity;
import com.solrerel.voice.wifiassistant.R;

import net.evdenex.app.telphone.core.BleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.AntiLossTag;
import standin.BleDevice;
import standin.Soundbox;

@RunWith(RobolectricTestRunner.class)
public class BluetoothServiceTest {

    EvdenexIMApp app;
    DataBaseDao dao;
    /**
     * Null until startService runs, which tearDown checks.
     */
    ServiceController<BluetoothService> controller;
    BluetoothService service;

    @Before
    public void setUp() {
        app = (EvdenexIMApp) RuntimeEnvironment.getApplication();
        // The service scans and connects through the default adapter, so it is switched on first.
        BluetoothAdapter.getDefaultAdapter().enable();
        // Singletons of an earlier test hold that test's context and database.
        BleManager.instance = null;
        // Runs before the new DataBaseDao is made, so the dao doesn't reuse the helper of an
        // earlier test.
        closeDatabase();
        dao = new DataBaseDao(app);
        // Robolectric's player needs to be told what a data source holds: the alarm clips play 3 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        closeDatabase();
    }

    static void closeDatabase() {
        if (DataBaseDao.DeviceDbHelper.instance != null) {
            DataBaseDao.DeviceDbHelper.instance.close();
        }
        // Both static fields are cleared even when there was nothing to close.
        DataBaseDao.DeviceDbHelper.instance = null;
        DataBaseDao.DeviceDbHelper.dbName = null;
    }

    /** Started the way the screens start it, in the foreground. */
    void startService() {
        BluetoothService.launch(app);
        // launch only asks the app to start the service; the recorded intent is then used to build
        // it, so it starts the way launch asked.
        Intent started = shadowOf(app).getNextStartedService();
        controller = Robolectric.buildService(BluetoothService.class, started).create().startCommand(0, 1);
        service = controller.get();
    }

    static void idle(int seconds) {
        BleDevice.idleFor(Duration.ofSeconds(seconds));
    }

    /** For what the service does on its background pool (the init commands). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 100 checks 50 ms apart, about 5 s, with main-looper work run after each sleep.
        // The assert fails the test if the condition still doesn't hold.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void savedDeviceIsFoundAndConnectedByTheServiceItself() throws Exception {
        Soundbox box = new Soundbox("C0:00:00:00:20:05", "Soundbox", 0, 2005);
        // Saved before the service starts, so the service finds and connects it without the test
        // asking.
        dao.saveDevice(box.name, box.address, -2001, 2005, "");

        startService();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        idle(3);
        assertTrue(box.isConnected());
        assertEquals(app.getString(R.string.dev_connected), service.getDeviceStatusText(box.address));
        // The init commands follow: 90 [1, 1] is the second of them.
        waitFor(() -> box.setting(90) != null);
        assertArrayEquals(new byte[] {1, 1}, box.setting(90));
    }

    @Test
    public void connectedDeviceOutlivesTheScanTimeoutOfASecondConnectAndDropsOutOfRange() {
        AntiLossTag tag = new AntiLossTag("C0:00:00:00:10:01", "Tag", 1001);
        dao.saveDevice(tag.name, tag.address, -1001, 1001, "");
        startService();
        // Steps the main looper 100 ms at a time until the tag reads as connecting, with no upper
        // bound.
        while (!app.getString(R.string.dev_connecting).equals(service.getDeviceStatusText(tag.address))) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Power plugged in while the tag connects: the service scans for it again.
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        idle(3);
        assertTrue(tag.isConnected());

        // 70 s runs past the scan timeout of the second connect, yet the tag must still be
        // connected.
        idle(70);
        assertTrue(tag.isConnected());
        assertEquals(app.getString(R.string.dev_connected), service.getDeviceStatusText(tag.address));

        // Out of range, the service scans for the tag again, and its scan timeout still ends that.
        tag.setInRange(false);
        // 62 s lets that scan timeout run out while the tag is out of range.
        idle(62);
        assertEquals(app.getString(R.string.dev_no_conn), service.getDeviceStatusText(tag.address));
    }

    @Test
    public void tagMovingAwayRaisesTheLostAlarmAndTheDialogStopsIt() {
        AntiLossTag tag = new AntiLossTag("C0:00:00:00:10:01", "Tag", 1001);
        dao.saveDevice(tag.name, tag.address, -1001, 1001, "");
        dao.setAntiLost(1, tag.address);
        startService();
        idle(3);
        assertTrue(tag.isConnected());

        // The signal, read every 2 s, falls below what sensitivity 3 allows.
        tag.setRssi(-88);
        // 8 s gives about four signal readings at the 2 s interval.
        idle(8);
        assertTrue(service.lostAlarmActive);
        assertTrue(service.mPlayer.isPlaying());
        // A disabled keyguard lock keeps the lock screen off while the alarm sounds.
        assertFalse(shadowOf(service.keyguardLock).isEnabled());
        assertTrue(tag.flags[6]);
        // Key 2 of the app's notices holds the lost-device notice.
        NoticeBean notice = (NoticeBean) app.getNotices().get(2);
        assertEquals("Tag", notice.getTitle());

        // With no screen in front, MsgReceiver opens the window-message screen, which shows the dialog.
        Intent window = shadowOf(app).getNextStartedActivity();
        assertEquals(WindowMessageActivity.class.getName(), window.getComponent().getClassName());
        Robolectric.buildActivity(WindowMessageActivity.class, window).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_iknow).performClick();
        // One second lets the service act on what the dialog sent.
        idle(1);

        assertFalse(service.lostAlarmActive);
        // The player is released, not only stopped, once the alarm ends.
        assertNull(service.mPlayer);
        // the lock screen is back once the alarm ends
        assertTrue(shadowOf(service.keyguardLock).isEnabled());
        assertFalse(tag.flags[6]);
        assertNull(app.getNotices().get(2));
        // "I know" also switches the anti-loss function off for this tag.
        assertFalse(dao.getDevice(tag.address).isAllowAntiLost());
    }

    @Test
    public void keyPressOnTheTagGivesItsAlert() {
        AntiLossTag tag = new AntiLossTag("C0:00:00:00:10:01", "Tag", 1001);
        dao.saveDevice(tag.name, tag.address, -1001, 1001, "");
        startService();
        idle(3);

        // Key 1 is expected to give toastType 1 and the typea calling text.
        tag.pressKey(1);
        idle(1);
        Intent alert = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "com.solrerel.voice.derived.msgservice.call.phone".equals(i.getAction()))
                .findFirst().get();
        assertEquals(1, alert.getIntExtra("toastType", 0));
        assertEquals(app.getString(R.string.phone_calling_typea), alert.getStringExtra("messages"));
        // Key 3 of the app's notices holds the key-press alert.
        assertEquals(1, ((NoticeBean) app.getNotices().get(3)).getToastType());
        assertTrue(service.mPlayer.isPlaying());
    }
}
