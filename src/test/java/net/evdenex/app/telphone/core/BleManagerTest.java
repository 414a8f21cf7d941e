/*
 * Connects BleManager to simulated Bluetooth devices, a soundbox and an anti-loss tag, found by
 * scanning, and checks the replies and state each session keeps. setUp enables the default
 * adapter, clears the static manager before getInstance, and registers a listener. That listener
 * writes each callback as a string into events, and the tests assert on the last entries.
 * scanAndConnect connects and advances the main looper two seconds. After each send or device
 * action, the tests call BleDevice.delivered() before reading events or session fields.
 */
package net.evdenex.app.telphone.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.AntiLossTag;
import standin.BleDevice;
import standin.Soundbox;
import unnamed.BleController;
import unnamed.BleListener;
import unnamed.ConnectListener;
import unnamed.DeviceInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleManagerTest {

    BleManager manager;
    /**
     * Entries look like "event 1", "6/85 [12]", "result 0", "connected <address>" or "disconnected
     * <address>".
     */
    final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        BluetoothAdapter.getDefaultAdapter().enable();
        // Clearing the static instance keeps getInstance from handing back the manager, with its
        // listeners and sessions, left by an earlier test.
        BleManager.instance = null;
        manager = BleManager.getInstance(RuntimeEnvironment.getApplication());
        manager.addDataListener(new BleListener() {
            @Override
            public void onDeviceEvent(DeviceInfo deviceInfo, int code) {
                events.add("event " + code);
            }

            @Override
            public void onDataReceived(DeviceInfo deviceInfo, int cmd, int val, byte[] payload) {
                // Arrays.toString renders the payload as "[12]", so a reply to command 6 with
                // value 85 and payload {12} reads "6/85 [12]".
                events.add(cmd + "/" + val + " " + Arrays.toString(payload));
            }

            @Override
            public void onResult(DeviceInfo deviceInfo, int type, byte[] body) {
                events.add("result " + type);
            }
        });
    }

    /** Scans until the device with this address shows up, connects to it, returns its session. */
    BleController scanAndConnect(BleDevice device) {
        manager.connectDevice(device.foundBy(manager), new ConnectListener() {
            @Override
            public void onConnected(DeviceInfo deviceInfo) {
                events.add("connected " + deviceInfo.getAddress());
            }

            @Override
            public void onDisconnected(boolean autoConnect, DeviceInfo deviceInfo) {
                events.add("disconnected " + deviceInfo.getAddress());
            }
        });
        // Advances the main looper's clock by two seconds and runs the tasks that fall due, giving
        // the scan and the connection time to complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        BleDevice.delivered();
        // remove() checks and drops the connected entry in one step, so later checks on the last
        // entries see only data and events.
        assertTrue(events.remove("connected " + device.address));
        return manager.getDeviceSession(device.address);
    }

    @Test
    public void soundboxFoundByScanAnswersCommandsFromItsState() {
        Soundbox box = new Soundbox("C0:00:00:00:20:05", "Soundbox", 0, 2005);
        BleController session = scanAndConnect(box);
        assertEquals(-2001, session.deviceInfo.getDeviceType());
        assertEquals(2005, session.deviceInfo.getModel());

        assertTrue(session.sendCommand(5, (byte) 0, (byte) 12));
        assertTrue(session.sendCommand(6, (byte) 0));
        BleDevice.delivered();
        assertEquals("6/85 [12]", events.get(events.size() - 1));
        // The 12 sent with command 5 comes back both in the reply payload and in the session's
        // clickCount.
        assertEquals(12, session.clickCount);

        session.sendCommand(0, (byte) 5);
        BleDevice.delivered();
        assertEquals("0/0 [5]", events.get(events.size() - 1));
        session.sendCommand(18, (byte) 0);
        BleDevice.delivered();
        // The 5 sent with command 0, echoed as "0/0 [5]", is what cmdState holds after command 18.
        assertEquals(5, session.cmdState);
        assertEquals(8, session.batteryPercent);
        // The classic address the speaker reports is what the Bluetooth page matches A2DP against.
        session.sendCommand(0x21);
        BleDevice.delivered();
        assertEquals("A0B1C2D3E4F5", session.deviceMac);
        assertEquals("V1.2.3", session.versionName);

        box.pressSos();
        BleDevice.delivered();
        // The event entry is second to last because the press adds one more entry after it.
        assertEquals("event 1", events.get(events.size() - 2));
    }

    @Test
    public void antiLossTagAnswersFramesAndDropsTheLinkOutOfRange() {
        AntiLossTag tag = new AntiLossTag("C0:00:00:00:10:01", "Tag", 1001);
        BleController session = scanAndConnect(tag);
        assertEquals(-1001, session.deviceInfo.getDeviceType());
        assertEquals("Tag", session.deviceName);

        assertTrue(session.setTwoBytes(0x11, 150));
        // With the field cleared to -1, the 150 written by setTwoBytes is still returned, so the
        // getter does not depend on the cached field.
        session.dischargeLimitA = -1;
        assertEquals(150, session.getDischargeLimitA());
        assertTrue(session.getPowerState() != null);
        BleDevice.delivered();
        assertEquals("result 0", events.get(events.size() - 1));
        // powerState is filled by the reply that produced "result 0", once the reply is delivered.
        assertEquals(90, session.powerState.getmBatteryP());

        tag.pressKey(1);
        BleDevice.delivered();
        assertEquals("event 1", events.get(events.size() - 1));

        tag.setInRange(false);
        // Running the main looper's pending tasks lets the link drop and the disconnected callback
        // arrive.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("disconnected " + tag.address));
        assertFalse(manager.isBleConnected(tag.address));

        // Back in range it is found and connected again, and answers from the same state.
        tag.setInRange(true);
        // Reconnecting yields the session from getDeviceSession again; clearing the field once
        // more shows the tag kept 150 across the dropped link.
        session = scanAndConnect(tag);
        session.dischargeLimitA = -1;
        assertEquals(150, session.getDischargeLimitA());
    }
}
