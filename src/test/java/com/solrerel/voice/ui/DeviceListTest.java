/*
 * Robolectric tests that drive the app's first screens end to end: the splash's privacy dialog,
 * the device list, the scan screen whose result adds a soundbox, the soundbox page and the list's
 * long-press menu. Each test starts from phone(), which turns the adapter on, drops the static
 * instances kept from an earlier test and grants runtime permissions. Robolectric records
 * startActivity and startService calls instead of launching them, so each next screen is built by
 * hand from the intent the previous one started, and runStartedService does the same for
 * BluetoothService. The tests move time forward with idle so that queued Bluetooth work and
 * delayed screen changes run before each check.
 */
package com.solrerel.voice.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.wifiassistant.R;

import net.evdenex.app.telphone.core.BleManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.BleDevice;
import standin.Soundbox;
import unnamed.PrefsUtil;

/**
 * The start of the app: the privacy dialog, the device list, adding a device found by a scan, and
 * a command from a device's long-press menu, each against a stand-in soundbox.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    /**
     * Robolectric's application for the running test, used to shadow started services and
     * permissions, to read preferences and to resolve string resources.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, because the nulled fields are static and would otherwise carry the
     * manager, service and database of the test before into this one.
     */
    @Before
    public void phone() {
        // Enabled before any screen is built, so every screen built afterwards finds the default
        // adapter on.
        BluetoothAdapter.getDefaultAdapter().enable();
        BleManager.instance = null;
        BluetoothService.instance = null;
        // The database helper is static too: without this a test finds the devices of the one before.
        DataBaseDao.DeviceDbHelper.instance = null;
        // The permissions the user granted on an earlier run.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Moves time on by whole seconds through BleDevice.idleFor, so that work posted with a delay
     * gets its chance to run; idle(3), for example, passes three seconds.
     */
    static void idle(int seconds) {
        BleDevice.idleFor(Duration.ofSeconds(seconds));
    }

    /** Android's part: creates the service that the screens started, once. */
    void runStartedService() {
        Intent started;
        // Drains Robolectric's queue of recorded service starts in order; getNextStartedService
        // returns null once the queue is empty, which ends the loop.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // The getService() check keeps a second start intent from creating a second service
            // once one exists; intents naming other services are taken off the queue and ignored.
            if (BluetoothService.getService() == null
                    && BluetoothService.class.getName().equals(started.getComponent().getClassName())) {
                // create() followed by startCommand(0, 1) is what the system does for a started
                // service: onCreate, then onStartCommand with no flags and start id 1.
                Robolectric.buildService(BluetoothService.class, started).create().startCommand(0, 1);
            }
        }
        // Gives the newly created service three seconds for its first work before the caller
        // inspects any screen.
        idle(3);
    }

    /**
     * setup() takes the list through create, start, resume and visible; running the service it
     * started afterwards hands callers a list whose service is already up.
     */
    ActivityController<DeviceListActivity> openList() {
        ActivityController<DeviceListActivity> list = Robolectric.buildActivity(DeviceListActivity.class).setup();
        runStartedService();
        return list;
    }

    static TextView rowStatus(ListView rows, int position) {
        // Asks the adapter for a fresh row view instead of reading a child of the ListView, which
        // is never laid out here and may have no children.
        return rows.getAdapter().getView(position, null, rows).findViewById(R.id.tx_time);
    }

    @Test
    public void firstRunLinksThenAgreeOpensTheDeviceList() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // This is the first dialog the test shows, so the latest dialog is the privacy dialog.
        Dialog privacy = ShadowDialog.getLatestDialog();
        TextView message = privacy.findViewById(R.id.tv_message);
        // The links are the ClickableSpans of the message text, taken in order: the first and
        // second each start a page whose intent carries key_type 8 and 9 respectively.
        ClickableSpan[] links = ((Spanned) message.getText()).getSpans(0, message.length(), ClickableSpan.class);
        links[0].onClick(message);
        assertEquals(8, shadowOf(splash.get()).getNextStartedActivity().getIntExtra("key_type", 0));
        links[1].onClick(message);
        assertEquals(9, shadowOf(splash.get()).getNextStartedActivity().getIntExtra("key_type", 0));

        // Agreeing is checked through the preference flag read right after.
        privacy.findViewById(R.id.btn_ok).performClick();
        assertTrue(PrefsUtil.getBoolean2(app, "HAS_SHOW_PRIVACY_POLICY_DIALOG"));
        // One second lets the splash's delayed step run; it starts two activities, and their
        // intents are read back in the order they were started.
        idle(1);
        // The advertising page comes over the device list.
        assertEquals(AdvertisingActivity.class.getName(),
                shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
        // The list is built from the splash's own intent, so it receives whatever extras the
        // splash put in it.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(DeviceListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, next).setup().get();
        runStartedService();
        // A first run has no saved devices: the list is empty and the no-connect view is shown
        // instead.
        assertEquals(0, ((ListView) list.findViewById(R.id.list_devices)).getCount());
        assertTrue(list.findViewById(R.id.device_no_connect).isShown());
    }

    /**
     * From the start: the soundbox a scan finds is added and connected, and tapped it opens the
     * page with the tabs, and its menu has the rows, that its product's entry in the feature list
     * the app ships allows.
     */
    @Test
    public void scanAddsTheSoundboxWhosePageAndMenuFollowItsProduct() {
        // Created before any screen, so the scan started later can find it.
        Soundbox box = new Soundbox("C0:00:00:00:20:02", "Speaker", 0x0002, 2005);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash is only needed to accept the privacy dialog; its controller is not kept.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        ActivityController<DeviceListActivity> list = openList();

        list.get().findViewById(R.id.device_no_connect).performClick();
        // The empty-list view starts the scan for a result; the request is kept so the result can
        // be delivered against the same intent.
        ShadowActivity.IntentForResult asked = shadowOf(list.get()).getNextStartedActivityForResult();
        // Paused while the scan covers it, and resumed only after the scan's result has reached
        // it.
        list.pause();
        ActivityController<DeviceScanActivity> scan = Robolectric.buildActivity(DeviceScanActivity.class, asked.intent).setup();
        // After two seconds of scanning exactly one device must be listed.
        idle(2);
        ListView found = scan.get().findViewById(R.id.list_device);
        assertEquals(1, found.getCount());
        assertEquals("Speaker", ((TextView) found.getAdapter().getView(0, null, found)
                .findViewById(R.id.device_name)).getText().toString());
        // Tapping the row finishes the scan screen and leaves its result intent behind.
        found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
        assertTrue(scan.get().isFinishing());

        // receiveResult calls the list's onActivityResult with the scan's result code and intent;
        // the scan is destroyed before the list resumes.
        shadowOf(list.get()).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(scan.get()).getResultIntent());
        scan.pause().stop().destroy();
        list.resume();
        // Three seconds let the list save and connect the device before the database and the box
        // are checked.
        idle(3);
        assertTrue(new DataBaseDao(app).isDeviceExists(box.address));
        assertTrue(box.isConnected());
        ListView rows = list.get().findViewById(R.id.list_devices);
        assertEquals(app.getString(R.string.dev_connected), rowStatus(rows, 0).getText().toString());
        assertEquals(app.getString(R.string.str_device_txt, "Speaker"), ((TextView) rows.getAdapter()
                .getView(0, null, rows).findViewById(R.id.tx_devName)).getText().toString());

        // A null view is enough for the list's click listener, which starts the soundbox page;
        // that start intent is then used to build the page.
        rows.performItemClick(null, 0, 0);
        SoundboxMainActivity page = Robolectric.buildActivity(SoundboxMainActivity.class,
                shadowOf(list.get()).getNextStartedActivity()).setup().get();
        for (int tab : new int[] {R.id.Tab_bluetooth, R.id.Tab_tfcard, R.id.Tab_record, R.id.Tab_fm}) {
            assertTrue(page.findViewById(tab).isShown());
        }
        assertEquals(app.getString(R.string.soundbox_main_tab_intercom),
                ((TextView) page.findViewById(R.id.tv_bluetooth)).getText().toString());

        // The long-press listener is called directly with a row view; the menu it shows becomes
        // the latest dialog.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rowStatus(rows, 0), 0, 0);
        Dialog menu = ShadowDialog.getLatestDialog();
        for (int row : new int[] {R.id.btn_shutdown_device, R.id.iks_standby_auto_shutdown, R.id.iks_boot_prompt,
                R.id.ikv_lost_settings}) {
            assertTrue(menu.findViewById(row).isShown());
        }
        // The last two checks cover rows this product's entry does not allow: they must be hidden.
        assertFalse(menu.findViewById(R.id.iks_ear_detection).isShown());
        assertFalse(menu.findViewById(R.id.iks_ptt_extension_line).isShown());
    }

    @Test
    public void shutDownFromTheLongPressMenuSwitchesTheSoundboxOff() {
        // This test skips scanning: the device is written straight into the database as if added
        // on an earlier run, and opening the list alone must connect it.
        Soundbox box = new Soundbox("C0:00:00:00:20:05", "Speaker", 0, 2005);
        new DataBaseDao(app).saveDevice(box.name, box.address, -2001, 2005, "");
        ActivityController<DeviceListActivity> list = openList();
        assertTrue(box.isConnected());

        ListView rows = list.get().findViewById(R.id.list_devices);
        rows.getOnItemLongClickListener().onItemLongClick(rows, rowStatus(rows, 0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_shutdown_device).performClick();
        idle(1);
        // box.setting(51) gives the bytes the box holds for that setting; the shutdown command
        // leaves one zero byte, drops the link and turns the row to not connected.
        assertArrayEquals(new byte[] {0}, box.setting(51));
        assertFalse(box.isConnected());
        assertEquals(app.getString(R.string.dev_no_conn), rowStatus(rows, 0).getText().toString());
    }
}
