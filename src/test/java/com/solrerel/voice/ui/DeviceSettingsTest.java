/*
 * Robolectric tests for DeviceSettingActivity and the screens it opens, each run against an
 * AntiLossTag connected through BleManager. openPage prepares a tag of one model: it turns
 * Bluetooth on, clears the manager and the page's static current device, saves the tag to the
 * database, connects it and opens the page by its address. open taps a row and builds the screen
 * the page started, remembering the request in opened; back presses Back on that screen, hands its
 * result to the page when one was asked for, and resumes the page. Each test then checks one
 * change in up to three places: the tag's settings or flags, the database record and the page's
 * text.
 */
package com.solrerel.voice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.wifiassistant.R;

import net.evdenex.app.telphone.core.BleManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.AntiLossTag;
import standin.BleDevice;
import unnamed.ConnectListener;
import unnamed.DeviceInfo;

/**
 * Each settings screen driven from the device's settings page, as the device list opens it, with a
 * stand-in power tag connected: the choice reaches the tag, the database keeps it, the page shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {

    /**
     * One address serves the database record, the connection and the page's devAddress extra
     * alike.
     */
    static final String MAC = "C0:00:00:00:10:03";
    /**
     * Replaced in each openPage; its settings and flags arrays show what the app has written to
     * it.
     */
    AntiLossTag tag;
    DataBaseDao dao;
    /**
     * Kept as a controller so that open and back can pause and resume the page around the screen
     * it starts.
     */
    ActivityController<DeviceSettingActivity> page;
    /** The request of the screen opened last. */
    ShadowActivity.IntentForResult opened;

    /** A tag of this model, found, added and connected as the device list does, and its page opened. */
    void openPage(int model) throws InterruptedException {
        // The three resets come first because the manager instance and the page's current device
        // are static and would otherwise survive from an earlier test.
        BluetoothAdapter.getDefaultAdapter().enable();
        BleManager.instance = null;
        DeviceSettingActivity.currentDevice = null;
        tag = new AntiLossTag(MAC, "Tag", model);
        BleManager manager = BleManager.getInstance(RuntimeEnvironment.getApplication());
        // foundBy gives the DeviceInfo the manager learns for this tag; its name, type, model and
        // code are saved before connecting, as the device list saves them.
        DeviceInfo info = tag.foundBy(manager);
        dao = new DataBaseDao(RuntimeEnvironment.getApplication());
        dao.saveDevice(info.getName(), MAC, info.getType(), info.getModel(), info.getCode());
        // The listener is empty: the test waits on the main looper instead of on connection
        // callbacks.
        manager.connectDevice(info, new ConnectListener() {
        });
        // Two seconds on the main looper let the connection finish, so the page opens on a
        // connected tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        page = Robolectric.buildActivity(DeviceSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceSettingActivity.class).putExtra("devAddress", MAC));
        page.setup();
        // Waits for the reads the page started during setup, so their values are in the views
        // before any check.
        BleDevice.settle();
    }

    String shown(int id) {
        // Reads a TextView's text on the page by id; an id of some other kind of view fails with a
        // ClassCastException.
        return ((TextView) page.get().findViewById(id)).getText().toString();
    }

    /** Taps a row of the page and starts the screen it asks for, while the page waits below. */
    <A extends ComponentActivity> ActivityController<A> open(int row, Class<A> screen) {
        page.get().findViewById(row).performClick();
        // Robolectric records a plain startActivity here too, with request code -1, which back
        // uses to skip delivering a result.
        opened = shadowOf(page.get()).getNextStartedActivityForResult();
        assertEquals(screen.getName(), opened.intent.getComponent().getClassName());
        // Paused as the new screen covers it; back resumes it once that screen is gone.
        page.pause();
        return Robolectric.buildActivity(screen, opened.intent).setup();
    }

    /**
     * Back on the screen: it saves and closes, its result (if asked for) comes back to the page,
     * and the page refreshes from the tag. Returns that result.
     */
    Intent back(ActivityController<? extends ComponentActivity> screen) throws InterruptedException {
        // Back goes through the OnBackPressedDispatcher, so the screen's own Back callback runs
        // and saves before finishing.
        screen.get().getOnBackPressedDispatcher().onBackPressed();
        assertTrue(screen.get().isFinishing());
        Intent result = shadowOf(screen.get()).getResultIntent();
        // Only a screen started for a result gets its result delivered; a plain start has request
        // code -1 and is skipped.
        if (opened.requestCode >= 0) {
            shadowOf(page.get()).receiveResult(opened.intent, shadowOf(screen.get()).getResultCode(), result);
        }
        // The screen is destroyed before the page resumes; settle then lets the page's fresh reads
        // from the tag finish.
        screen.pause().stop().destroy();
        page.resume();
        BleDevice.settle();
        return result;
    }

    static void tapRow(Activity screen, int list, int position) {
        ListView listView = screen.findViewById(list);
        // Uses a fresh row view from the adapter because the list is never laid out; the position
        // is passed as the id as well.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
    }

    @Test
    public void pageShowsTheTagAndRenamesSetsDelayAndSwitchesAntiLost() throws Exception {
        // Model 3: the page shows the version, delay and discharge values this tag reports.
        openPage(3);
        assertEquals("V2.7", shown(R.id.tx_devVersion));
        assertEquals("5 mins", shown(R.id.tx_delay));
        assertEquals("2000 mA", shown(R.id.tx_dischargeA));
        // The tag reports no firmware code and no model name: no empty rows for them.
        assertEquals(View.GONE, page.get().findViewById(R.id.layout_devModel).getVisibility());
        assertEquals(View.GONE, page.get().findViewById(R.id.ikv_device_id).getVisibility());

        page.get().findViewById(R.id.layout_devName).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.layoutName)).getEditText().setText("Bike");
        // The positive button of the rename dialog must write the name to both the database and
        // the page.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Bike", dao.getDevice(MAC).getDevName());
        assertEquals("Bike", shown(R.id.tx_devName));

        page.get().findViewById(R.id.layout_delay).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextInputLayout) dialog.findViewById(R.id.layoutDelay)).getEditText().setText("7");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The 7 typed in is written to the tag at index 0x13, and the page shows it as "7 min".
        assertEquals(7, tag.settings[0x13]);
        assertEquals("7 min", shown(R.id.tx_delay));

        // The anti-lost switch had no listener: a tap changed only its drawing.
        assertTrue(dao.getDevice(MAC).isAllowAntiLost());
        // Turning anti-lost off in the database also hides the distance row.
        page.get().findViewById(R.id.btn_lost_switch).performClick();
        assertFalse(dao.getDevice(MAC).isAllowAntiLost());
        assertEquals(View.GONE, page.get().findViewById(R.id.layout_distance).getVisibility());
    }

    @Test
    public void sleepRowSetsTheTagsSleepTimeWithinRange() throws Exception {
        // Model 1 shows the sleep row, which is found through the parent of its text view.
        openPage(1);
        View row = (View) page.get().findViewById(R.id.tx_sleep).getParent();
        assertTrue(row.isShown());
        row.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextInputLayout time = dialog.findViewById(R.id.layoutTime);
        time.getEditText().setText("300");
        // 300 is refused: the dialog stays open with the range error on the field, and the tag's
        // setting 1 stays 0.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(page.get().getString(R.string.edt_discharge_error), time.getError().toString());
        assertEquals(0, tag.settings[1]);

        time.getEditText().setText("30");
        // 30 is accepted: the dialog closes, the tag's setting 1 becomes 30 and the page shows "30
        // min".
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        BleDevice.settle();
        assertFalse(dialog.isShowing());
        assertEquals(30, tag.settings[1]);
        assertEquals("30 min", shown(R.id.tx_sleep));
    }

    @Test
    public void remindModeTurnsBeepOffAndVibrationOn() throws Exception {
        openPage(1);
        ActivityController<LostSetActivity> screen = open(R.id.layout_alarm, LostSetActivity.class);
        // Each tap toggles one alarm; after Back the tag's flags 3 and 4 and the database's beep,
        // flash and shock fields must agree.
        screen.get().findViewById(R.id.layout_Beep).performClick();
        screen.get().findViewById(R.id.layout_Shock).performClick();
        back(screen);

        assertFalse(tag.flags[3]);
        assertTrue(tag.flags[4]);
        Device device = dao.getDevice(MAC);
        assertFalse(device.isAllowBeepAlarm());
        assertTrue(device.isAllowFlashAlarm());
        assertTrue(device.isAllowShock());
        assertEquals(" Flash Bell Vibrate", shown(R.id.tx_alarm));
    }

    @Test
    public void sensitivityLevelIsKept() throws Exception {
        openPage(1);
        ActivityController<SensitivityActivity> screen = open(R.id.layout_distance, SensitivityActivity.class);
        // The row with id layout_4 picks level 4, which the page shows as "Level 4".
        screen.get().findViewById(R.id.layout_4).performClick();
        back(screen);

        assertEquals(4, dao.getDevice(MAC).getSensitivityLevel());
        assertEquals("Level 4", shown(R.id.tx_distance));
    }

    @Test
    public void ringtoneIsKept() throws Exception {
        openPage(1);
        ActivityController<AlarmListActivity> screen = open(R.id.layout_ring, AlarmListActivity.class);
        // The row is found by the file's index in the screen's alarmFiles, so the check holds
        // whatever the list order; the page shows the name without its extension.
        tapRow(screen.get(), R.id.alarm_list, screen.get().alarmFiles.indexOf("Dione.ogg"));
        back(screen);

        assertEquals("Dione.ogg", dao.getDevice(MAC).getAlarmPath());
        assertEquals("Dione", shown(R.id.tx_ring));
    }

    @Test
    public void chargeLimitReachesTheTagUnderTheModelsLabels() throws Exception {
        openPage(3);
        assertEquals("High", shown(R.id.tx_charge));
        ActivityController<ChargeLimitActivity> screen = open(R.id.layout_charge, ChargeLimitActivity.class);
        // For model 3 the first row stores 90 at index 0x10 and must come back labelled "Low".
        tapRow(screen.get(), R.id.chargelimit_list, 0);
        // Model 3 lists the _l labels: the label returned came from the other set.
        assertEquals("Low", back(screen).getStringExtra(ChargeLimitActivity.chargeLimitKey));

        assertEquals(90, tag.settings[0x10]);
        assertEquals("Low", shown(R.id.tx_charge));
    }

    /** Back without a tap returned the first label although the tag kept its limit. */
    @Test
    public void chargeLimitLeftAloneKeepsItsLabel() throws Exception {
        openPage(1);
        // Back with no tap still returns a label, "Level 2" for model 1, while the tag's value at
        // 0x10 stays 100.
        Intent result = back(open(R.id.layout_charge, ChargeLimitActivity.class));
        assertEquals("Level 2", result.getStringExtra(ChargeLimitActivity.chargeLimitKey));
        assertEquals(100, tag.settings[0x10]);
    }

    @Test
    public void dischargeLimitAReachesTheTag() throws Exception {
        openPage(3);
        ActivityController<DischargeLimitActivity> screen = open(R.id.layout_dischargea, DischargeLimitActivity.class);
        // Row 10 stores 150 at index 0x11, which the page shows as "1500 mA", ten times the stored
        // value.
        tapRow(screen.get(), R.id.discharge_limit_list, 10);
        back(screen);

        assertEquals(150, tag.settings[0x11]);
        assertEquals("1500 mA", shown(R.id.tx_dischargeA));
    }
}
