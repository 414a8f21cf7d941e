package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;

import net.evdenex.app.telphone.core.BleManager;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.DeviceInfo;
import unnamed.ExecutorHolder2;
import unnamed.ScanCallback2;

/**
 * Stands in for the BLE radio of the maker's devices (soundboxes, anti-loss tags), which can't be
 * had here, on top of Robolectric's shadowed Bluetooth stack. While powered and in range it
 * advertises once a second (name, one 16-bit service UUID, and under its company id the 8-byte
 * payload: product code, model and type, each big-endian), accepts the app's connectGatt with one
 * service holding a notify and a write characteristic, and hands every write to its subclass,
 * which answers through notify() once the app has enabled notifications; the answers reach the
 * app on the stack's own thread, as on a phone. Its signal is what readRemoteRssi reports;
 * moving it out of range drops the link and stops the adverts. For the tests it also finds itself
 * through the app's scan (foundBy) and runs the main looper until app and devices are quiet
 * (idleFor, settle).
 */
public abstract class BleDevice {

    static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String address;
    public final String name;
    final byte[] advert;
    final int companyId;
    final int service16;
    final BluetoothGattCharacteristic notifyChar;
    final BluetoothGattCharacteristic writeChar;
    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    final Handler main = new Handler(Looper.getMainLooper());
    /**
     * A phone's Bluetooth stack hands notifications to the app on a thread of its own, one at a
     * time, never inside the write that caused them.
     */
    static final ThreadPoolExecutor STACK = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(), r -> {
                Thread t = new Thread(r, "bluetooth stack");
                t.setDaemon(true);
                return t;
            });
    volatile BluetoothGatt gatt;
    BluetoothGattCallback app;
    boolean inRange = true;
    int rssi = -55;

    /** service16 is the 16-bit service UUID; writeUuid may equal notifyUuid (one characteristic). */
    BleDevice(String address, String name, int companyId, int code, int model, int type,
              int service16, String notifyUuid, String writeUuid) {
        this.address = address;
        this.name = name;
        this.companyId = companyId;
        int t = -type;
        advert = new byte[] {(byte) (code >> 8), (byte) code, (byte) (model >> 8), (byte) model,
                (byte) (t >> 8), (byte) t, 0, 0};
        this.service16 = service16;
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString(String.format("0000%04X-0000-1000-8000-00805F9B34FB", service16)),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        boolean one = notifyUuid.equals(writeUuid);
        notifyChar = new BluetoothGattCharacteristic(UUID.fromString(notifyUuid),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | (one ? BluetoothGattCharacteristic.PROPERTY_WRITE : 0),
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        notifyChar.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notifyChar);
        writeChar = one ? notifyChar : new BluetoothGattCharacteristic(UUID.fromString(writeUuid),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        if (!one) {
            service.addCharacteristic(writeChar);
        }
        shadowOf(adapter.getRemoteDevice(address)).setGattConnectionInterceptor(g -> accept(g, service));
        main.post(this::advertise);
    }

    /** One frame written by the app to the write characteristic. */
    abstract void received(byte[] frame);

    public boolean isConnected() {
        return gatt != null;
    }

    /** Moves the device away (the link drops, adverts stop) or back (adverts resume). */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (!inRange && gatt != null) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    /** The signal the phone reads from the device, in dBm. */
    public void setRssi(int rssi) {
        this.rssi = rssi;
        if (gatt != null) {
            shadowOf(gatt).setRssi(rssi);
        }
    }

    /** Sends a notification, as long as the app has enabled them (0x2902 written). */
    void notify(byte[] value) {
        byte[] ccc = notifyChar.getDescriptor(CCC).getValue();
        if (gatt == null || ccc == null || ccc[0] == 0) {
            return;
        }
        BluetoothGatt g = gatt;
        STACK.execute(() -> {
            if (gatt == g) {
                notifyChar.setValue(value);
                app.onCharacteristicChanged(g, notifyChar);
            }
        });
    }

    /** Waits until every notification sent so far, and each one they caused, has reached the app. */
    public static void delivered() {
        try {
            do {
                STACK.submit(() -> { }).get();
            } while (!STACK.getQueue().isEmpty());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper for this long, then on until the app and the devices have nothing
     * more to say to each other: the app's answers to notifications may start new exchanges.
     */
    public static void idleFor(Duration duration) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        delivered();
        main.idleFor(duration);
        for (delivered(); !main.isIdle(); delivered()) {
            main.idle();
        }
    }

    /** Lets the commands the app sends from its worker pool end, then idles for a second. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ExecutorHolder2.getInstance().getExecutor();
        Thread.sleep(50);
        while (pool.getActiveCount() > 0) {
            Thread.sleep(5);
        }
        idleFor(Duration.ofSeconds(1));
    }

    /** Scans with the app's manager, as its device list does, until this device has been found. */
    public DeviceInfo foundBy(BleManager manager) {
        List<DeviceInfo> found = new ArrayList<>();
        ScanCallback2 scan = new ScanCallback2() {
            @Override
            public List getAddresses() {
                return null;
            }

            @Override
            public void onDeviceFound(DeviceInfo deviceInfo) {
                found.add(deviceInfo);
            }
        };
        manager.startScan(scan);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        manager.removeScanCallback(scan);
        return found.stream().filter(d -> d.getAddress().equals(address)).findFirst().get();
    }

    /** Called once notifications are enabled; a device that announces something does it here. */
    void subscribed() {
    }

    final void advertise() {
        if (inRange && gatt == null) {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            // the phone's stack takes the device's name from its advert
            shadowOf(device).setName(name);
            ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord()),
                    rssi, SystemClock.elapsedRealtimeNanos());
            BluetoothLeScanner scanner = adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
            for (ShadowBluetoothLeScanner.ScanParams scan : scanner == null
                    ? List.<ShadowBluetoothLeScanner.ScanParams>of() : shadowOf(scanner).getActiveScans()) {
                List<ScanFilter> filters = scan.scanFilters();
                if (scan.scanCallback() != null
                        && (filters == null || filters.isEmpty() || filters.stream().anyMatch(f -> f.matches(result)))) {
                    scan.scanCallback().onScanResult(1, result);
                }
            }
        }
        main.postDelayed(this::advertise, 1000);
    }

    final byte[] scanRecord() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(2);
        out.write(0x01);
        out.write(0x06);
        out.write(3);
        out.write(0x03);
        out.write(service16 & 0xFF);
        out.write(service16 >> 8);
        out.write(3 + advert.length);
        out.write(0xFF);
        out.write(companyId & 0xFF);
        out.write(companyId >> 8 & 0xFF);
        out.write(advert, 0, advert.length);
        byte[] n = name.getBytes();
        out.write(1 + n.length);
        out.write(0x09);
        out.write(n, 0, n.length);
        return out.toByteArray();
    }

    /**
     * The app called connectGatt. Out of range nothing answers and the app's own timeout fails the
     * attempt; in range the link comes up once connectGatt has returned, as on a phone.
     */
    final void accept(BluetoothGatt g, BluetoothGattService service) {
        if (!inRange) {
            return;
        }
        ShadowBluetoothGatt shadow = shadowOf(g);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Relay());
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notifyChar);
        shadow.setRssi(rssi);
        notifyChar.getDescriptor(CCC).setValue(null);
        gatt = g;
        main.post(() -> shadow.notifyConnection(address));
    }

    /** Passes the stack's callbacks on to the app, and the app's writes to the device. */
    final class Relay extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                gatt = null;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            app.onDescriptorWrite(g, d, status);
            if (Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                subscribed();
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            if (c == writeChar) {
                received(c.getValue());
            }
        }
    }
}
