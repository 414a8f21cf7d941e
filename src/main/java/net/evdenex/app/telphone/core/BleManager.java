/*
 * Keeps one process-wide manager for Bluetooth devices. It runs a BLE scan and turns each
 * advertisement into a DeviceInfo for the registered scan callbacks. It connects over GATT, finds
 * the notify and write characteristics, and writes commands; it also opens classic RFCOMM sockets
 * for devices that pass the SPP checks. GATT and scan callbacks arrive on binder threads and post
 * numbered messages to a BleHandler on the main looper, which runs the connect sequence
 * (connecting, delayed service discovery, delayed notification setup, connected) and the failure,
 * timeout and teardown work. Per-device state lives in synchronized maps keyed by address; once a
 * BleController is stored in deviceSessions, incoming notify or socket bytes go to its
 * dispatchFrame together with the data listeners.
 */
package net.evdenex.app.telphone.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;
import android.util.SparseArray;

import androidx.collection.ArraySet;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConnectListener;
import unnamed.BleController;
import unnamed.DeviceInfo;
import unnamed.BleListener;
import unnamed.PrefsStore;
import unnamed.DeviceStateListener;
import unnamed.RssiListener;
import unnamed.ScanCallback2;
import unnamed.DeviceInfoUtil;
import unnamed.JsonArray;
import unnamed.JsonObjectWrapper;

/**
 * BLE 模块总入口（单例）。
 *
 * <p>职责概览：
 * <ul>
 *   <li>对外提供扫描、连接/断开、写入指令、监听器注册/注销等操作</li>
 *   <li>维护已绑定设备会话信息：设备信息、GATT 实例、连接状态等</li>
 *   <li>负责通过特征 ID 自动定位读写特征，并处理 Notify 开关</li>
 * </ul>
 */
public class BleManager {

    // 单例实例，volatile 保证可见性，避免 DCL 单例指令重排
    public static volatile BleManager instance;

    // 标准蓝牙 SPP（串口）服务 UUID，用于经典蓝牙 SPP 连接
    public static final UUID sppUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    // 类型 -1001 设备的服务 UUID
    public static final UUID serviceUuidC5A8 = UUID.fromString("0000C5A8-0000-1000-8000-00805F9B34FB");

    // 类型 -1001 设备的特征，Notify 与 Write 共用
    public static final UUID characteristicUuidC2FD = UUID.fromString("0000C2FD-0000-1000-8000-00805F9B34FB");

    // 类型 -2001/-3001 设备的服务 UUID
    public static final UUID serviceUuidFE04 = UUID.fromString("0000FE04-0000-1000-8000-00805F9B34FB");

    // 类型 -2001/-3001 设备的 Notify 特征，无 Write 特征时也用于写
    public static final UUID notifyCharacteristicUuidB84A = UUID.fromString("B84AC9C6-29C5-46D4-bbA1-9D534784330F");
    // 类型 -2001/-3001 设备的 Write 特征
    public static final UUID writeCharacteristicUuidC2E7 = UUID.fromString("C2E758B9-0E78-41E0-b0CB-98A593193FC5");

    // 类型 -2001/-3001 设备的备用服务 UUID
    public static final UUID serviceUuidFDC2 = UUID.fromString("0000FDC2-0000-1000-8000-00805F9B34FB");

    // 类型 -4001 设备的服务 UUID
    public static final UUID serviceUuidEFE0 = UUID.fromString("f000efe0-0451-4000-0000-00000000b000");

    // 类型 -4001 设备的 Notify 特征
    public static final UUID notifyCharacteristicUuidEFE3 = UUID.fromString("f000efe3-0451-4000-0000-00000000b000");
    // 类型 -4001 设备的 Write 特征
    public static final UUID writeCharacteristicUuidEFE1 = UUID.fromString("f000efe1-0451-4000-0000-00000000b000");

    // 默认扫描过滤用的服务 UUID
    public static final UUID serviceUuidFEE7 = UUID.fromString("0000fee7-0000-1000-8000-00805f9b34fb");

    // 0x2902,用于启用 Notify
    public static final UUID clientConfigDescriptorUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    // 主线程 Handler
    public final BleHandler handler;
    // 连接中/已连接的设备信息，deviceAddress -> DeviceInfo
    public final Map devices;
    // 与各设备的连接会话，deviceAddress -> BleController
    public final Map deviceSessions = Collections.synchronizedMap(new HashMap());
    // 扫描监听器
    public final CopyOnWriteArrayList scanCallbacks;
    // BLE 连接事件监听器
    public final CopyOnWriteArrayList connectListeners;
    // BLE 数据监听器
    public final CopyOnWriteArrayList dataListeners;
    // 设备 RSSI 监听器
    public final CopyOnWriteArrayList rssiListeners;
    // 应用上下文
    public final Context context;
    // Gatt 实例，deviceAddress -> BluetoothGatt
    public final Map gatts;
    // 写特征缓存，deviceAddress -> BluetoothGattCharacteristic
    public final Map characteristics;
    // 连接状态，deviceAddress -> 状态码
    public final Map connectStates = Collections.synchronizedMap(new HashMap());
    // 主动断开标识，deviceAddress -> Boolean
    public final Map disconnectFlags = Collections.synchronizedMap(new HashMap());
    // RSSI 读取超时次数，deviceAddress -> Integer
    public final Map rssiReadCounts = Collections.synchronizedMap(new HashMap());
    // 系统蓝牙适配器
    public BluetoothAdapter bluetoothAdapter;
    // BLE 低功耗扫描器
    public BluetoothLeScanner leScanner;
    // 是否正在扫描中
    public boolean scanning;

    // 默认扫描过滤器（按服务 UUID）
    public static final ArrayList scanFilters = new ArrayList() {
        {
            // A result passes the platform filter if it advertises any one of these four service
            // UUIDs. getScanFilters falls back to this list only when no UUID set has been saved
            // under "ble_service_uuids".
            add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(serviceUuidC5A8)).build());
            add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(serviceUuidFE04)).build());
            add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(serviceUuidFDC2)).build());
            add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(serviceUuidFEE7)).build());
        }
    };

    /**
     * Built lazily by getScanFilters and replaced outright by saveServiceUuids. Null means the
     * list has not been built yet. The list is handed to startScan, so a change only takes effect
     * on the next hardware scan start.
     */
    public ArrayList serviceFilters;

    // 蓝牙扫描回调：接收 ScanResult，并负责解析并分发
    public final ScanCallback scanCallback;

    // Gatt 连接/断开/数据收发 回调：后续逻辑通过 handler 转到主线程处理
    public final BluetoothGattCallback gattCallback;
    /**
     * Notified through handler.post, so on the main thread, when an SPP session is created from a
     * socket reply (onSocketConnected) or removed in disconnectBtSocket (onSocketDisconnected).
     */
    public final CopyOnWriteArrayList socketListeners;
    /**
     * Maps the device address in its colon form, as returned by BluetoothDevice.getAddress, to a
     * BluetoothSocket. An entry is put only after connect() has returned, and it is removed in
     * disconnectBtSocket.
     */
    public final Map sockets;
    /**
     * The key is the scanned address with its colons removed. The value is Object[]{BLE address,
     * Boolean isSpp}, written by putSppDevice and read back by createBtSocket in that exact
     * layout.
     */
    public final Map sppDeviceInfo;

    /**
     * Allocates all listener lists, maps and both platform callbacks before the adapter is looked
     * up. bluetoothAdapter stays null when the Bluetooth system service is missing, which is why
     * most public methods check it or go through isBluetoothEnabled.
     */
    public BleManager(Context context) {
        this.scanning = false;
        // Binding to the main looper means every handleMessage branch, and so every
        // ConnectListener, RssiListener and socket-listener call made from it, runs on the main
        // thread whatever thread posted the message.
        this.handler = new BleHandler(Looper.getMainLooper());
        this.scanCallbacks = new CopyOnWriteArrayList();
        this.connectListeners = new CopyOnWriteArrayList();
        this.dataListeners = new CopyOnWriteArrayList();
        this.rssiListeners = new CopyOnWriteArrayList();
        this.devices = Collections.synchronizedMap(new HashMap());
        this.gatts = Collections.synchronizedMap(new HashMap());
        this.characteristics = Collections.synchronizedMap(new HashMap());
        // Receives raw results from the platform scanner on a binder thread. It drops records
        // without scan data, applies a software service filter where startScan passed no filters,
        // builds a DeviceInfo, and hands it to the matching ScanCallback2 instances directly,
        // without going through the handler.
        this.scanCallback = new ScanCallback() {
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
            }

            // A null result or a result without a ScanRecord is ignored silently, so callers see
            // nothing for such advertisements.
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                if (result != null) {
                    ScanRecord scanRecord = result.getScanRecord();
                    if (scanRecord != null) {
                        // startScan passes null filters on HUAWEI devices running HarmonyOS 4.3.0,
                        // so the same filtering is done here by hand. A result is kept if any of
                        // its advertised service UUIDs equals the service UUID of any filter from
                        // getScanFilters. For example, a record listing only FEE7 passes with the
                        // default filters, while a record with no service UUID list is dropped
                        // before any DeviceInfo is built.
                        if ("HUAWEI".equalsIgnoreCase(Build.BRAND)) {
                            if (DeviceInfoUtil.isHarmonyOs() && "4.3.0".equals(DeviceInfoUtil.getHarmonyVersion())) {
                                List list = scanRecord.getServiceUuids();
                                if (list == null) {
                                    return;
                                }

                                boolean hasUuid = false;

                                for (Object o : list) {
                                    ParcelUuid parcelUuid = (ParcelUuid) o;

                                    // The break only leaves the inner filter loop; the outer loop
                                    // keeps going, but hasUuid cannot turn false again once set.
                                    for (Object scanFilter : BleManager.this.getScanFilters()) {
                                        if (parcelUuid.equals(((ScanFilter) scanFilter).getServiceUuid())) {
                                            hasUuid = true;
                                            break;
                                        }
                                    }
                                }

                                if (!hasUuid) {
                                    return;
                                }
                            }
                        }

                        // The manufacturer id string and the raw bytes are both derived by
                        // DeviceInfoUtil from the same SparseArray; the id also selects the SPP
                        // branch below.
                        SparseArray manufacturerData = scanRecord.getManufacturerSpecificData();
                        String mn = DeviceInfoUtil.getManufacturerId(manufacturerData);
                        Log.e("BleManager", "制造商数据: " + mn + ":" + DeviceInfoUtil.toHexString(DeviceInfoUtil.getManufacturerBytes(manufacturerData)));
                        BluetoothDevice bluetoothDevice = result.getDevice();
                        DeviceInfo newDeviceInfo = new DeviceInfo();
                        newDeviceInfo.setName(bluetoothDevice.getName());
                        newDeviceInfo.setAddress(bluetoothDevice.getAddress());
                        newDeviceInfo.setRssi(result.getRssi());
                        // The DeviceInfo returned here, not newDeviceInfo, is the object handed to
                        // the scan callbacks and the one whose code and address are used for the
                        // SPP mapping.
                        DeviceInfo deviceInfo = newDeviceInfo.parseManufacturerData(newDeviceInfo, mn, manufacturerData);
                        deviceInfo.toString();
                        result.toString();
                        Iterator iterator;

                        // Only results whose manufacturer id equals "D605" register an SPP
                        // mapping. The SPP flag comes from the saved capability JSON looked up by
                        // the device code, so a device whose code is absent from that JSON gets
                        // whatever a default BleDeviceAbility reports.
                        if (Objects.equals(mn, "D605")) {
                            BleDeviceAbility ability = BleManager.this.loadDeviceAbility(deviceInfo.getCode());
                            // The SPP key is the colon-free form of the scanned address; the
                            // stored BLE address keeps the colons used by deviceSessions.
                            // ability.isSpp() decides whether createBtSocket may open a socket.
                            String address = deviceInfo.getAddress().replace(":", "");
                            BleManager.this.putSppDevice(address, deviceInfo.getAddress(), ability.isSpp());
                        }

                        // A ScanCallback2 whose getAddresses returns null receives every device.
                        // Otherwise it receives only devices whose address is in its list: with a
                        // list holding one address, results for other devices are skipped for that
                        // callback but still reach the others.
                        iterator = BleManager.this.scanCallbacks.iterator();

                        while (iterator.hasNext()) {
                            ScanCallback2 scanCallback2 = (ScanCallback2) iterator.next();
                            List scanAddresses = scanCallback2.getAddresses();
                            if (scanAddresses != null && !scanAddresses.contains(deviceInfo.getAddress())) {
                                continue;
                            }

                            scanCallback2.onDeviceFound(deviceInfo);
                        }

                    }
                }
            }
        };
        // The platform invokes these methods on a binder thread. Connection and discovery results
        // are turned into handler messages so that the state changes and listener calls happen on
        // the main thread. Notification data is the exception: it is dispatched straight from this
        // thread.
        this.gattCallback = new BluetoothGattCallback() {
            // Re-stores the gatt instance for the address on every state change, then resolves the
            // address through the stored DeviceInfo so that later handler work uses the same key
            // the DeviceInfo reports.
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                Thread.currentThread().getName();
                BluetoothDevice device = gatt.getDevice();
                String address = device.getAddress();
                BleManager.this.gatts.put(address, gatt);
                DeviceInfo deviceInfo = (DeviceInfo) BleManager.this.devices.get(address);
                if (deviceInfo != null) {
                    address = deviceInfo.getAddress();
                }

                // A state change answers both pending timeouts, so they are cancelled: message 8
                // is the 10-second connect timeout from connectDevice and message 17 is the
                // 5-second disconnect timeout from disconnectGattDelayed. Left pending, either
                // would later fire the failure or teardown path a second time.
                BleManager.this.handler.removeMessages(8, address);
                BleManager.this.handler.removeMessages(17, address);
                Integer integer;
                Message msg;
                // newState 0 (disconnected) is routed by the recorded state. If the device was
                // connecting, or has no record (null defaults to 3841), the failure path runs via
                // message 2. If it was connected (3842) or disconnecting (3844), the teardown path
                // runs via message 3. A recorded 3843 triggers neither. For example, after
                // disconnect() sets 3844, the disconnected callback leads to message 3 and
                // onDisconnected.
                switch (newState) {
                    case 0:
                        integer = (Integer) BleManager.this.connectStates.get(address);
                        if (integer == null) {
                            integer = 3841;
                        }

                        if (integer == 3841) {
                            msg = BleManager.this.handler.obtainMessage(2, address);
                            BleManager.this.handler.sendMessage(msg);
                        } else if (integer == 3842 || integer == 3844) {
                            msg = BleManager.this.handler.obtainMessage(3, address);
                            BleManager.this.handler.sendMessage(msg);
                        }
                        break;
                    case 1:
                    default:
                        break;
                    // newState 2 (connected) requests a high-priority connection interval and
                    // waits 500 ms before message 5 starts service discovery; the handler performs
                    // the discoverServices call.
                    case 2:
                        BluetoothGatt g = gatt;
                        g.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                        Message discoverMsg = BleManager.this.handler.obtainMessage(5, address);
                        BleManager.this.handler.sendMessageDelayed(discoverMsg, 500L);
                }

            }

            // Status 0 (GATT_SUCCESS) continues the connect sequence. An MTU of 512 is requested,
            // a session is created, and after 500 ms message 7 enables notifications and reports
            // onConnected. Any other status sends message 6, which takes the same failure path as
            // a connect failure.
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                Thread.currentThread().getName();
                BluetoothDevice device = gatt.getDevice();
                String address = device.getAddress();
                BleManager.this.gatts.put(address, gatt);
                if (status == 0) {
                    BluetoothGatt g = gatt;
                    g.requestMtu(512);
                    DeviceInfo deviceInfo = (DeviceInfo) BleManager.this.devices.get(address);
                    if (deviceInfo != null) {
                        // Storing the session here is what makes isBleConnected true for the
                        // address, before notifications are enabled and before onConnected fires.
                        // No session is created if the DeviceInfo was already removed.
                        BleManager.this.deviceSessions.put(address, new BleController(BleManager.this, deviceInfo));
                    }

                    Message mtuMsg = BleManager.this.handler.obtainMessage(7, address);
                    BleManager.this.handler.sendMessageDelayed(mtuMsg, 500L);
                } else {
                    Message closeMsg = BleManager.this.handler.obtainMessage(6, address);
                    BleManager.this.handler.sendMessage(closeMsg);
                }

            }

            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);
            }

            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
            }

            // Runs on the binder thread, not through the handler, so dispatchFrame and the data
            // listeners are called off the main thread. Data for an address without a session, for
            // example after teardown removed it, is dropped.
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);
                BluetoothDevice device = gatt.getDevice();
                String deviceAddress = device.getAddress();
                DeviceInfo deviceInfo = (DeviceInfo) BleManager.this.devices.get(deviceAddress);
                byte[] dataBuffer = characteristic.getValue();
                Arrays.toString(dataBuffer);
                Thread.currentThread().getName();
                BleController deviceData = (BleController) BleManager.this.deviceSessions.get(deviceAddress);
                if (deviceData != null) {
                    deviceData.dispatchFrame(deviceInfo, dataBuffer, BleManager.this.dataListeners);
                }

            }

            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
            }

            // A reply cancels the pending 30-second timeout (message 16) and resets the
            // consecutive-miss count that readRssi's timeouts build up. The value travels to the
            // main thread as a JSON object with "devAddress" and "rssi" in message 9.
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                super.onReadRemoteRssi(gatt, rssi, status);

                try {
                    BluetoothDevice bluetoothDevice = gatt.getDevice();
                    String address = bluetoothDevice.getAddress();
                    DeviceInfo deviceInfo = (DeviceInfo) BleManager.this.devices.get(address);
                    if (deviceInfo != null) {
                        address = deviceInfo.getAddress();
                    }

                    BleManager.this.handler.removeMessages(16, address);
                    BleManager.this.rssiReadCounts.remove(address);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("devAddress", address);
                    jsonObject.put("rssi", rssi);
                    Message msg = BleManager.this.handler.obtainMessage(9, jsonObject);
                    BleManager.this.handler.sendMessage(msg);
                } catch (JSONException e) {
                    Log.e("BleManager", e.toString());
                }

            }

            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);
                Thread.currentThread().getName();
            }
        };
        this.sockets = Collections.synchronizedMap(new HashMap());
        this.socketListeners = new CopyOnWriteArrayList();
        this.sppDeviceInfo = Collections.synchronizedMap(new HashMap());
        // Keeps the application context so that the process-wide instance does not hold on to the
        // Context passed in, which may be an Activity.
        this.context = context.getApplicationContext();
        // "bluetooth" is the value of Context.BLUETOOTH_SERVICE.
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService("bluetooth");
        if (bluetoothManager != null) {
            this.bluetoothAdapter = bluetoothManager.getAdapter();
        }

    }

    /**
     * Builds the list on first use and returns the same list afterwards. A saved
     * "ble_service_uuids" set replaces the defaults completely: a saved set holding one FEE7
     * string yields a single filter, and the C5A8, FE04 and FDC2 defaults are not added.
     * UUID.fromString throws IllegalArgumentException on a malformed saved string.
     */
    public final List getScanFilters() {
        if (this.serviceFilters == null) {
            this.serviceFilters = new ArrayList();
            Set serviceUuidStringArray = PrefsStore.getStringSet(this.context, "ble_service_uuids", (Set) null);
            if (serviceUuidStringArray == null) {
                this.serviceFilters.addAll(scanFilters);
            } else {
                String uuidString;
                // The for-update clause runs after the body, so each string is first read into
                // uuidString and then turned into a filter and appended.
                for (Iterator iterator = serviceUuidStringArray.iterator(); iterator.hasNext(); this.serviceFilters.add((new ScanFilter.Builder()).setServiceUuid(new ParcelUuid(UUID.fromString(uuidString))).build())) {
                    uuidString = (String) iterator.next();
                }
            }
        }

        return this.serviceFilters;
    }

    /**
     * Double-checked locking over the volatile field. The context matters only on the call that
     * creates the instance; contexts passed in later calls are ignored.
     */
    public static BleManager getInstance(Context context) {
        if (instance == null) {
            synchronized (BleManager.class) {
                if (instance == null) {
                    instance = new BleManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Duplicate registrations are ignored, so a listener is called once per event. The method
     * returns this so that calls can be chained.
     */
    public synchronized BleManager addConnectListener(ConnectListener connectListener) {
        if (!this.connectListeners.contains(connectListener)) {
            this.connectListeners.add(connectListener);
        }

        return this;
    }

    public synchronized BleManager addDataListener(BleListener bleDataListener) {
        if (!this.dataListeners.contains(bleDataListener)) {
            this.dataListeners.add(bleDataListener);
        }

        return this;
    }

    public synchronized BleManager addRssiListener(RssiListener rssiListener) {
        if (!this.rssiListeners.contains(rssiListener)) {
            this.rssiListeners.add(rssiListener);
        }

        return this;
    }

    /**
     * Socket listeners are called only from handler.post blocks, so they run on the main thread.
     */
    public synchronized BleManager addSocketListener(DeviceStateListener npListener) {
        if (!this.socketListeners.contains(npListener)) {
            this.socketListeners.add(npListener);
        }

        return this;
    }

    /**
     * A later scan of the same device overwrites the earlier entry. The array layout, BLE address
     * first and Boolean second, must match the casts in createBtSocket.
     */
    public void putSppDevice(String spp, String ble, boolean isSpp) {
        this.sppDeviceInfo.put(spp, new Object[]{ble, isSpp});
    }

    /**
     * Drops every registered scan callback, not just one. With Bluetooth off only the bookkeeping
     * is reset; with it on, the scanner stops and scanning is cleared only if a scanner was
     * obtained by an earlier startScan.
     */
    public synchronized BleManager stopScan() {
        if (!this.isBluetoothEnabled()) {
            this.scanCallbacks.clear();
            this.scanning = false;
            return this;
        } else {
            this.scanCallbacks.clear();
            if (this.leScanner != null) {
                this.leScanner.stopScan(this.scanCallback);
                this.scanning = false;
            }

            return this;
        }
    }

    /**
     * The hardware scan stops only when the last callback is removed. With two callbacks
     * registered, removing one leaves the scan running for the other.
     */
    public synchronized BleManager removeScanCallback(ScanCallback2 callback) {
        if (!this.isBluetoothEnabled()) {
            this.scanCallbacks.clear();
            this.scanning = false;
            return this;
        } else {
            this.scanCallbacks.remove(callback);
            if (this.leScanner != null && this.scanCallbacks.isEmpty()) {
                this.leScanner.stopScan(this.scanCallback);
                this.scanning = false;
            }

            return this;
        }
    }

    /**
     * Closes the gatt immediately but leaves it in gatts. Message 18 after 1 s disconnects,
     * refreshes and closes it again and removes it from the map. connectDevice removes pending 18
     * messages before opening a new gatt, so an old cleanup cannot remove the new instance.
     */
    public final synchronized void closeGatt(String devAddress) {
        BluetoothGatt bluetoothGatt = (BluetoothGatt) this.gatts.get(devAddress);
        if (bluetoothGatt != null) {
            bluetoothGatt.close();
            Message message = this.handler.obtainMessage(18, devAddress);
            this.handler.sendMessageDelayed(message, 1000L);
        }

    }

    /**
     * Same as connectDevice with no extra listener.
     */
    public BleManager connect(DeviceInfo deviceInfo) {
        return this.connectDevice(deviceInfo, (ConnectListener) null);
    }

    /**
     * Starts an LE GATT connection. Progress and results reach ConnectListener callbacks through
     * handler messages: 1 for connecting, 2, 6 or 8 for failure, 7 for connected. The call returns
     * right away; returning this allows chaining.
     */
    public synchronized BleManager connectDevice(DeviceInfo deviceInfo, ConnectListener connectListener) {
        if (!this.isBluetoothEnabled()) {
            return this;
        } else if (deviceInfo == null) {
            return this;
        } else {
            if (connectListener != null) {
                this.addConnectListener(connectListener);
            }

            String deviceAddress = deviceInfo.getAddress();
            // Stored before the adapter check so the failure message can find the DeviceInfo and
            // call onConnectFailed.
            this.devices.put(deviceAddress, deviceInfo);
            if (this.bluetoothAdapter == null) {
                Message message = this.handler.obtainMessage(2, deviceAddress);
                this.handler.sendMessage(message);
                return this;
            } else {
                // A second connect while the state is 3841 (connecting) is ignored. Other states,
                // including 3843 after a failure or no state at all, start a new attempt.
                Integer connectState = (Integer) this.connectStates.get(deviceAddress);
                if (connectState != null && connectState == 3841) {
                    Log.e("BleManager", deviceAddress + " is connecting");
                    return this;
                } else {
                    // Marking 3841 before connectGatt makes an early disconnected callback count
                    // as a connect failure. Removing all message-18 cleanups stops a pending close
                    // of an older gatt from removing the one stored below.
                    this.connectStates.put(deviceAddress, 3841);
                    this.handler.removeMessages(18);
                    BluetoothDevice bluetoothDevice = this.bluetoothAdapter.getRemoteDevice(deviceAddress);
                    // autoConnect false makes the platform attempt a direct connection once
                    // instead of waiting in the background; TRANSPORT_LE forces LE on dual-mode
                    // devices.
                    BluetoothGatt bluetoothGatt = bluetoothDevice.connectGatt(this.context, false, this.gattCallback, BluetoothDevice.TRANSPORT_LE);
                    Message message;
                    // On success, listeners get onConnecting via message 1, and message 8 fires
                    // the failure path after 10 s unless a state change cancels it first.
                    if (bluetoothGatt != null) {
                        this.gatts.put(deviceAddress, bluetoothGatt);
                        message = this.handler.obtainMessage(1, deviceAddress);
                        this.handler.sendMessage(message);
                        message = this.handler.obtainMessage(8, deviceAddress);
                        this.handler.sendMessageDelayed(message, 10000L);
                    } else {
                        // connectGatt returned null, so the same cleanup as the failure handler
                        // runs, followed by the failure message.
                        this.disconnectGatt(deviceAddress);
                        this.refreshGattCache(deviceAddress);
                        this.closeGatt(deviceAddress);
                        message = this.handler.obtainMessage(2, deviceAddress);
                        this.handler.sendMessage(message);
                    }

                    return this;
                }
            }
        }
    }

    /**
     * Opens an RFCOMM socket to the SPP UUID on a background thread, then starts a SocketReader. A
     * device with a scan mapping is refused if its capability says no SPP or if its BLE address
     * already has a session; a device with no mapping skips both checks. Devices named NM_VF_V08,
     * V09, V23, V25 or V28 (case-insensitive) get no socket.
     */
    public void createBtSocket(BluetoothDevice device) {
        if (device == null) {
            Log.e("BleManager", "createBtSocket: BluetoothDevice is null");
        } else {
            // The colon-free form is the key putSppDevice used in onScanResult.
            String btAddress = device.getAddress().replace(":", "");
            Object[] info = (Object[]) this.sppDeviceInfo.get(btAddress);
            if (info != null) {
                String btName = (String) info[0];
                boolean isSpp = (Boolean) info[1];
                if (!isSpp) {
                    Log.e("BleManager", "BT Name: " + device.getName() + ", BT Address: " + device.getAddress() + ", 不支持SPP");
                    return;
                }

                // A BLE session for the mapped BLE address blocks SPP, so a device is not driven
                // over both links at once.
                if (this.isBleConnected(btName)) {
                    Log.e("BleManager", "BT Name: " + device.getName() + ", BT Address: " + device.getAddress() + ", BLE Address: " + btName + ", 已连接BLE禁止连接SPP");
                    return;
                }
            }

            if (!"NM_VF_V08".equalsIgnoreCase(device.getName()) && !"NM_VF_V09".equalsIgnoreCase(device.getName()) && !"NM_VF_V23".equalsIgnoreCase(device.getName()) && !"NM_VF_V25".equalsIgnoreCase(device.getName()) && !"NM_VF_V28".equalsIgnoreCase(device.getName())) {
                (new Thread() {
                    public void run() {
                        super.run();
                        String devAddress = device.getAddress();
                        BluetoothSocket bluetoothSocket = null;

                        try {
                            // A new socket is made only when none is stored for the address or the
                            // stored one is no longer connected; otherwise the thread returns
                            // doing nothing.
                            if (!BleManager.this.sockets.containsKey(devAddress) || !((BluetoothSocket) BleManager.this.sockets.get(devAddress)).isConnected()) {
                                bluetoothSocket = device.createRfcommSocketToServiceRecord(BleManager.sppUuid);
                                if (bluetoothSocket == null) {
                                    Log.e("BleManager", "connectBtSocket: BluetoothSocket is null");
                                    return;
                                }

                                if (bluetoothSocket.isConnected()) {
                                    return;
                                }

                                // Starts a 5-second watchdog: message 20 carries this socket, and
                                // if connect() is still blocked the handler closes it, which makes
                                // connect() throw, then calls requestProfileConnectionState to try
                                // again. Discovery is cancelled first because a running discovery
                                // slows the connection down.
                                BleManager.this.handler.removeMessages(20);
                                if (BleManager.this.bluetoothAdapter != null) {
                                    BleManager.this.bluetoothAdapter.cancelDiscovery();
                                }

                                Message message = BleManager.this.handler.obtainMessage(20, bluetoothSocket);
                                BleManager.this.handler.sendMessageDelayed(message, 5000L);
                                bluetoothSocket.connect();
                                // Reached only after connect() has returned. The socket is stored,
                                // the watchdog cancelled, and a reader thread started for incoming
                                // data.
                                BleManager.this.sockets.put(devAddress, bluetoothSocket);
                                BleManager.this.handler.removeMessages(20);
                                (new SocketReader(bluetoothSocket)).start();
                            }

                            return;
                        } catch (IOException socketException) {
                            Log.e("BleManager", socketException.toString());
                            if (bluetoothSocket != null) {
                                try {
                                    bluetoothSocket.close();
                                } catch (IOException eClose) {
                                    Log.e("BleManager", socketException.toString());
                                }
                            }

                            Log.e("BleManager", "BT SOCKET 连接超时,重新连接");
                        }
                    }
                }).start();
            }
        }
    }

    /**
     * On API level 31 and above it runs only when BLUETOOTH_CONNECT has been granted (0 is
     * PERMISSION_GRANTED). It picks A2DP if that profile reports state 2 (connected), otherwise
     * GATT, and asks for a profile proxy. ProfileListener then calls createBtSocket for the first
     * connected device. If neither profile reports connected, nothing happens.
     */
    public final void requestProfileConnectionState() {
        if (Build.VERSION.SDK_INT < 31 || ContextCompat.checkSelfPermission(this.context, "android.permission.BLUETOOTH_CONNECT") == 0) {
            if (this.bluetoothAdapter == null) {
                Log.e("BleManager", "requestProfileConnectionState: bluetoothAdapter is null");
                return;
            }

            int profileType = -1;

            int state;
            state = BluetoothProfile.A2DP;
            if (this.bluetoothAdapter.getProfileConnectionState(state) == 2) {
                profileType = state;
            } else {
                state = BluetoothProfile.GATT;
                if (this.bluetoothAdapter.getProfileConnectionState(state) == 2) {
                    profileType = state;
                }
            }

            if (profileType != -1) {
                BluetoothProfile.ServiceListener serviceListener = new ProfileListener(this);
                this.bluetoothAdapter.getProfileProxy(this.context, serviceListener, profileType);
            }
        }
    }

    /**
     * Returns false without an adapter; otherwise returns the platform's answer to the disable
     * request.
     */
    public boolean disableBluetooth() {
        return this.bluetoothAdapter != null ? this.bluetoothAdapter.disable() : false;
    }

    /**
     * Passes true, which is stored as the disconnect flag and reported as the first argument of
     * onDisconnected. On the socket path, true also means no reconnect is scheduled.
     */
    public synchronized BleManager disconnect(String devAddress) {
        this.disconnectDevice(devAddress, true);
        return this;
    }

    /**
     * Chooses the path from getDeviceSession(devAddress).isStatusCode(): when true, the socket is
     * closed; otherwise the GATT link is taken down. Because getDeviceSession falls back to a
     * fresh controller, the result for an unknown address comes from that new object.
     */
    public synchronized BleManager disconnectDevice(String devAddress, boolean autoConnect) {
        if (this.getDeviceSession(devAddress).isStatusCode()) {
            this.disconnectBtSocket(devAddress, autoConnect);
        } else {
            // The flag is stored before the disconnect starts so that the teardown handler
            // (message 3 or 17) can read it. State 3844 makes the later disconnected callback take
            // the teardown path instead of the failure path.
            this.disconnectFlags.put(devAddress, autoConnect);
            this.disconnectGattDelayed(devAddress);
            this.connectStates.put(devAddress, 3844);
        }

        return this;
    }

    /**
     * Walks the gatts keys, which can include gatts still waiting for their message-18 cleanup.
     * disconnect removes nothing from gatts synchronously, so the iteration is not disturbed.
     */
    public synchronized BleManager disconnectAll() {
        Iterator iterator = this.gatts.keySet().iterator();

        while (iterator.hasNext()) {
            String address = (String) iterator.next();
            this.disconnect(address);
        }

        return this;
    }

    /**
     * Removing the socket from the map first means a second call for the same address only logs.
     * Closing the socket ends any blocked read in its SocketReader, whose own exit calls this
     * method again.
     */
    public void disconnectBtSocket(String devAddress, final boolean autoConnect) {
        if (devAddress == null) {
            Log.e("BleManager", "disconnectBtSocket: devAddress is null");
        } else {
            BluetoothSocket bluetoothSocket = (BluetoothSocket) this.sockets.remove(devAddress);
            if (bluetoothSocket == null) {
                Log.e("BleManager", "bt socket is null");
            } else {
                try {
                    bluetoothSocket.close();
                    InputStream socketInputStream = bluetoothSocket.getInputStream();
                    if (socketInputStream != null) {
                        socketInputStream.close();
                    }

                    OutputStream socketOutputStream = bluetoothSocket.getOutputStream();
                    if (socketOutputStream != null) {
                        socketOutputStream.close();
                    }
                } catch (IOException e) {
                    Log.e("BleManager", e.toString());
                }

                // The session and DeviceInfo are dropped together so that isBleConnected turns
                // false. Listeners are notified on the main thread only if a DeviceInfo was
                // present.
                this.deviceSessions.remove(devAddress);
                DeviceInfo deviceInfo = (DeviceInfo) this.devices.remove(devAddress);
                if (deviceInfo != null) {
                    this.handler.post(() -> {
                        Iterator iterator = BleManager.this.socketListeners.iterator();

                        while (iterator.hasNext()) {
                            DeviceStateListener listener = (DeviceStateListener) iterator.next();
                            listener.onSocketDisconnected(deviceInfo, autoConnect);
                        }

                    });
                }

                // Any pending watchdog or retry is cancelled. With autoConnect false, an empty
                // message 20 after 1 s closes nothing and just re-queries the profiles, which can
                // reconnect through ProfileListener. disconnect() passes true, so no retry
                // follows; SocketReader's exit and message 19 pass false, so they retry.
                this.handler.removeMessages(20);
                if (!autoConnect) {
                    this.handler.sendEmptyMessageDelayed(20, 1000L);
                    Log.e("BleManager", "BT SOCKET 连接异常断开,重新连接");
                }

            }
        }
    }

    /**
     * Requests the link-level disconnect only. It neither closes the gatt nor posts any message,
     * so callers pair it with refreshGattCache and closeGatt.
     */
    public final synchronized void disconnectGatt(String devAddress) {
        BluetoothGatt bluetoothGatt = (BluetoothGatt) this.gatts.get(devAddress);
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
        }

    }

    /**
     * With a gatt present, it disconnects and posts message 17 after 5 s. If no disconnected
     * callback arrives before then, teardown is forced. Without a gatt, teardown runs at once
     * through message 3, since no callback can arrive.
     */
    public final synchronized void disconnectGattDelayed(String devAddress) {
        BluetoothGatt bluetoothGatt = (BluetoothGatt) this.gatts.get(devAddress);
        if (bluetoothGatt != null) {
            bluetoothGatt.disconnect();
            String deviceAddress = devAddress;
            DeviceInfo deviceInfo = (DeviceInfo) this.devices.get(devAddress);
            if (deviceInfo != null) {
                deviceAddress = deviceInfo.getAddress();
            }

            Message message = this.handler.obtainMessage(17, deviceAddress);
            this.handler.sendMessageDelayed(message, 5000L);
        } else {
            Message message = this.handler.obtainMessage(3, devAddress);
            this.handler.sendMessage(message);
        }

    }

    /**
     * Enables notifications in two steps: the local setCharacteristicNotification, then a write of
     * the 0x2902 descriptor on the device. Properties bit 16 is PROPERTY_NOTIFY and bit 32 is
     * PROPERTY_INDICATE, and notify is preferred when both are set. A thrown exception leaves
     * success false, so the descriptor is not written.
     */
    public final synchronized void enableNotification(String devAddress, BluetoothGatt bluetoothGatt) {
        DeviceInfo deviceInfo = (DeviceInfo) this.devices.get(devAddress);
        if (deviceInfo != null) {
            BluetoothGattCharacteristic gattCharacteristic = this.getNotifyCharacteristic(deviceInfo, bluetoothGatt);
            if (gattCharacteristic != null) {
                boolean success = false;

                try {
                    success = bluetoothGatt.setCharacteristicNotification(gattCharacteristic, true);
                } catch (Exception e) {
                    Log.e("BleManager", "SetCharacteristicNotification error: " + e);
                }

                if (success) {
                    BluetoothGattDescriptor gattDescriptor = gattCharacteristic.getDescriptor(clientConfigDescriptorUuid);
                    if (gattDescriptor != null) {
                        if ((gattCharacteristic.getProperties() & 16) != 0) {
                            gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        } else if ((gattCharacteristic.getProperties() & 32) != 0) {
                            gattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                        }

                        bluetoothGatt.writeDescriptor(gattDescriptor);
                    }
                }

                Thread.currentThread().getName();
            }
        }
    }

    public boolean enableBluetooth() {
        return this.bluetoothAdapter != null ? this.bluetoothAdapter.enable() : false;
    }

    /**
     * Never returns null. For an address without a stored session it builds a new controller
     * around a bare DeviceInfo carrying only the address, without storing it, so each such call
     * gets a new object.
     */
    public synchronized BleController getDeviceSession(String deviceAddress) {
        BleController deviceData = (BleController) this.deviceSessions.get(deviceAddress);
        if (deviceData == null) {
            DeviceInfo deviceInfo = new DeviceInfo();
            deviceInfo.setAddress(deviceAddress);
            deviceData = new BleController(this, deviceInfo);
        }

        return deviceData;
    }

    /**
     * Reads the JSON saved by saveDeviceAbility on every call. The layout is {"capabilities":
     * {"0x<code>": {...}}}; for a code of "1A2B" the lookup key is "0x1A2B". Each flag is true
     * only when its integer is 1. With nothing saved, or no entry for the code, a default
     * BleDeviceAbility is returned.
     */
    public BleDeviceAbility loadDeviceAbility(String brand) {
        BleDeviceAbility abilityMp = new BleDeviceAbility();
        String ability = PrefsStore.getString(this.context, "ble_dev_ability", (String) null);
        if (ability != null) {
            JsonObjectWrapper abilityJson = (new JsonObjectWrapper(ability)).getObject("capabilities");
            if (abilityJson.has("0x" + brand)) {
                JsonObjectWrapper deviceAbility = abilityJson.getObject("0x" + brand);
                abilityMp.setCategory(deviceAbility.getInt("category"));
                abilityMp.setName(deviceAbility.getString("name"));
                abilityMp.setIdentifier(deviceAbility.getString("identifier"));
                abilityMp.setProductimg(deviceAbility.getString("productimg"));
                abilityMp.setThumbnails(deviceAbility.getString("thumbnails"));
                abilityMp.setType(deviceAbility.getInt("type"));
                abilityMp.setProtocol(deviceAbility.getInt("protocol"));
                abilityMp.setPayloadsize(deviceAbility.getInt("payloadsize"));
                abilityMp.setWifi(deviceAbility.getInt("wifi") == 1);
                abilityMp.setSpp(deviceAbility.getInt("spp") == 1);
                abilityMp.setAntiloss(deviceAbility.getInt("antiloss") == 1);
                abilityMp.setSpeaker(deviceAbility.getInt("speaker") == 1);
                abilityMp.setBuzzer(deviceAbility.getInt("buzzer") == 1);
                abilityMp.setInear(deviceAbility.getInt("inear") == 1);
                abilityMp.setOnekeyoff(deviceAbility.getInt("onekeyoff") == 1);
                abilityMp.setBoottone(deviceAbility.getInt("boottone") == 1);
                abilityMp.setStandbytimeout(deviceAbility.getInt("standbytimeout") == 1);
                // The capability key is "balance" while the setter is setBattery; the mpcaps block
                // below can overwrite this value.
                abilityMp.setBattery(deviceAbility.getInt("balance") == 1);
                abilityMp.setInfopage(deviceAbility.getInt("infopage") == 1);
                abilityMp.setTf(deviceAbility.getInt("tf") == 1);
                abilityMp.setPlay(deviceAbility.getInt("play") == 1);
                abilityMp.setRec(deviceAbility.getInt("rec") == 1);
                abilityMp.setSearch(deviceAbility.getInt("search") == 1);
                abilityMp.setNote(deviceAbility.getInt("note") == 1);
                abilityMp.setErase(deviceAbility.getInt("erase") == 1);
                abilityMp.setFm(deviceAbility.getInt("fm") == 1);
                abilityMp.setEq(deviceAbility.getInt("eq") == 1);
                abilityMp.setFindme(deviceAbility.getInt("findme") == 1);
                abilityMp.setRelated(deviceAbility.getInt("related") == 1);
                abilityMp.setSecretary(deviceAbility.getInt("secretary") == 1);
                abilityMp.setRadar(deviceAbility.getInt("radar") == 1);
                abilityMp.setStory(deviceAbility.getInt("story") == 1);
                abilityMp.setSts(deviceAbility.getInt("sts") == 1);
                abilityMp.setAichat(deviceAbility.getInt("aichat") == 1);
                abilityMp.setVibrationAlarm(deviceAbility.getInt("vibration") == 1);
                abilityMp.setNightlight(deviceAbility.getInt("nightlight") == 1);
                // mpcaps is optional. When present, its own "balance" flag replaces the battery
                // flag set above, so a top-level balance of 1 and an mpcaps balance of 0 end with
                // battery false.
                if (!deviceAbility.isNull("mpcaps")) {
                    JsonObjectWrapper mpcaps = deviceAbility.getObject("mpcaps");
                    BleDeviceAbility.MpAbility mpAbility = new BleDeviceAbility.MpAbility();
                    mpAbility.setName(mpcaps.getString("name"));
                    mpAbility.setModel(mpcaps.getString("model"));
                    mpAbility.setPtt(mpcaps.getInt("ptt") == 1);
                    mpAbility.setCharge(mpcaps.getInt("charge") == 1);
                    mpAbility.setDischarge(mpcaps.getInt("discharge") == 1);
                    mpAbility.setHibernate(mpcaps.getInt("hibernate") == 1);
                    mpAbility.setOutputKey(mpcaps.getInt("outputkey") == 1);
                    mpAbility.setBeepKey(mpcaps.getInt("beepkey") == 1);
                    mpAbility.setLightKey(mpcaps.getInt("lightkey") == 1);
                    mpAbility.setConnStatus(mpcaps.getInt("connstatus") == 1);
                    mpAbility.setBalance(mpcaps.getInt("balance") == 1);
                    abilityMp.setBattery(mpAbility.isBalance());
                    mpAbility.setVoltage(mpcaps.getInt("voltage") == 1);
                    mpAbility.setAmpere(mpcaps.getInt("ampere") == 1);
                    mpAbility.setWatts(mpcaps.getInt("watts") == 1);
                    mpAbility.setCapacity(mpcaps.getInt("capacity") == 1);
                    abilityMp.setMpcaps(mpAbility);
                }
            }
        }

        return abilityMp;
    }

    /**
     * Reads the saved layout {"services": {"<SERVICE UUID>": {"notify": [...], "write": [...]}}}.
     * Services are visited in the order getServices returns them, and their UUIDs are upper-cased,
     * so the keys must be upper case. The first matching service ends the search: the first UUID
     * in its array for the type is looked up there, and a missing characteristic gives null. No
     * saved JSON or no matching service also gives null.
     */
    public final BluetoothGattCharacteristic findCharacteristic(String type, BluetoothGatt bluetoothGatt) {
        String characteristics = PrefsStore.getString(this.context, "ble_characteristics", (String) null);
        if (characteristics != null) {
            JsonObjectWrapper firmwareJson = (new JsonObjectWrapper(characteristics)).getObject("services");
            List gattServiceList = bluetoothGatt.getServices();

            for (Object o : gattServiceList) {
                BluetoothGattService bluetoothGattService = (BluetoothGattService) o;
                String serviceId = bluetoothGattService.getUuid().toString().toUpperCase();
                if (firmwareJson.has(serviceId)) {
                    JsonObjectWrapper service = firmwareJson.getObject(serviceId);
                    JsonArray cmd0 = service.getArray(type);
                    String cmd1 = cmd0.getString(0);
                    return bluetoothGattService.getCharacteristic(UUID.fromString(cmd1));
                }
            }
        }

        return null;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * The saved table wins. Otherwise the device type selects fixed UUIDs; types -2001 and -3001
     * try service FE04 and then FDC2. Any other type, or a missing service or characteristic,
     * returns null, and enableNotification then does nothing.
     */
    public final synchronized BluetoothGattCharacteristic getNotifyCharacteristic(DeviceInfo deviceInfo, BluetoothGatt gatt) {
        BluetoothGattCharacteristic bluetoothGattCharacteristic = findCharacteristic("notify", gatt);
        if (bluetoothGattCharacteristic != null) {
            return bluetoothGattCharacteristic;
        } else {
            switch (deviceInfo.getDeviceType()) {
                case -4001:
                    BluetoothGattService txtService = gatt.getService(serviceUuidEFE0);
                    if (txtService != null) {
                        bluetoothGattCharacteristic = txtService.getCharacteristic(notifyCharacteristicUuidEFE3);
                    }
                    break;
                case -3001:
                case -2001:
                    BluetoothGattService ftService = gatt.getService(serviceUuidFE04);
                    if (ftService == null) {
                        ftService = gatt.getService(serviceUuidFDC2);
                    }

                    if (ftService != null) {
                        bluetoothGattCharacteristic = ftService.getCharacteristic(notifyCharacteristicUuidB84A);
                    }
                    break;
                case -1001:
                    BluetoothGattService hvService = gatt.getService(serviceUuidC5A8);
                    if (hvService != null) {
                        bluetoothGattCharacteristic = hvService.getCharacteristic(characteristicUuidC2FD);
                    }
            }

            return bluetoothGattCharacteristic;
        }
    }

    /**
     * Same lookup order as getNotifyCharacteristic, except that for types -2001 and -3001 a
     * service without the C2E7 write characteristic falls back to the B84A notify characteristic
     * for writing.
     */
    public final synchronized BluetoothGattCharacteristic getWriteCharacteristic(DeviceInfo deviceInfo, BluetoothGatt gatt) {
        BluetoothGattCharacteristic bluetoothGattCharacteristic = findCharacteristic("write", gatt);
        if (bluetoothGattCharacteristic != null) {
            return bluetoothGattCharacteristic;
        } else {
            switch (deviceInfo.getDeviceType()) {
                case -4001:
                    BluetoothGattService txtService = gatt.getService(serviceUuidEFE0);
                    if (txtService != null) {
                        bluetoothGattCharacteristic = txtService.getCharacteristic(writeCharacteristicUuidEFE1);
                    }
                    break;
                case -3001:
                case -2001:
                    BluetoothGattService ftService = gatt.getService(serviceUuidFE04);
                    if (ftService == null) {
                        ftService = gatt.getService(serviceUuidFDC2);
                    }

                    if (ftService != null) {
                        bluetoothGattCharacteristic = ftService.getCharacteristic(writeCharacteristicUuidC2E7);
                        if (bluetoothGattCharacteristic == null) {
                            bluetoothGattCharacteristic = ftService.getCharacteristic(notifyCharacteristicUuidB84A);
                        }
                    }
                    break;
                case -1001:
                    BluetoothGattService hvService = gatt.getService(serviceUuidC5A8);
                    if (hvService != null) {
                        bluetoothGattCharacteristic = hvService.getCharacteristic(characteristicUuidC2FD);
                    }
            }

            return bluetoothGattCharacteristic;
        }
    }

    /**
     * False both without an adapter and with the adapter switched off; scanning and connecting
     * return early in both cases.
     */
    public boolean isBluetoothEnabled() {
        return this.bluetoothAdapter != null && this.bluetoothAdapter.isEnabled();
    }

    /**
     * Looks the session up by the controller's address field, so a controller obtained from
     * getDeviceSession for an unknown address reports false.
     */
    public synchronized boolean isSessionConnected(BleController devAddress) {
        return devAddress == null ? false : this.deviceSessions.containsKey(devAddress.address);
    }

    /**
     * True from the moment onServicesDiscovered or a socket reply stores a session, until teardown
     * or disconnectBtSocket removes it.
     */
    public synchronized boolean isBleConnected(String address) {
        return this.deviceSessions.containsKey(address);
    }

    /**
     * Starts an asynchronous RSSI read and arms a 30-second timeout, message 16. The timeout is
     * armed even when no gatt is stored, so a missing gatt counts as a missed read.
     * onReadRemoteRssi cancels it, and ten consecutive timeouts disconnect the device.
     */
    public BleManager readRssi(String devAddress) {
        BluetoothGatt bluetoothGatt = (BluetoothGatt) this.gatts.get(devAddress);
        if (bluetoothGatt != null) {
            bluetoothGatt.readRemoteRssi();
        }

        String deviceAddress = devAddress;
        DeviceInfo deviceInfo = (DeviceInfo) this.devices.get(devAddress);
        if (deviceInfo != null) {
            deviceAddress = deviceInfo.getAddress();
        }

        Message message = this.handler.obtainMessage(16, deviceAddress);
        this.handler.sendMessageDelayed(message, 30000L);
        return this;
    }

    /**
     * Calls the hidden BluetoothGatt.refresh method by reflection so that the platform drops its
     * cached services for the device before the next discovery. A missing method or a failed call
     * is swallowed.
     */
    public final synchronized void refreshGattCache(String madAddress) {
        try {
            BluetoothGatt bluetoothGatt = (BluetoothGatt) this.gatts.get(madAddress);
            Method bluetoothGattMethod = BluetoothGatt.class.getMethod("refresh");
            if (bluetoothGatt != null) {
                bluetoothGattMethod.invoke(bluetoothGatt);
            }
        } catch (Exception e) {
            e.getMessage();
        }

    }

    public synchronized BleManager removeConnectListener(ConnectListener connectListener) {
        if (connectListener != null) {
            this.connectListeners.remove(connectListener);
        }

        return this;
    }

    public synchronized BleManager removeDataListener(BleListener bleDataListener) {
        if (bleDataListener != null) {
            this.dataListeners.remove(bleDataListener);
        }

        return this;
    }

    /**
     * Unlike the other remove methods there is no null check; removing null from the list just
     * leaves it unchanged.
     */
    public synchronized BleManager removeRssiListener(RssiListener listener) {
        this.rssiListeners.remove(listener);
        return this;
    }

    public synchronized BleManager removeSocketListener(DeviceStateListener npListener) {
        if (npListener != null) {
            this.socketListeners.remove(npListener);
        }

        return this;
    }

    /**
     * The callback is added even while a scan is already running, and the hardware scan is started
     * only once. With Bluetooth off the callback is not registered at all. Scan mode 1 is
     * SCAN_MODE_BALANCED. On HUAWEI HarmonyOS 4.3.0 the scan runs without filters, and
     * onScanResult does the service filtering instead.
     */
    public synchronized BleManager startScan(ScanCallback2 scanCallback) {
        if (!this.isBluetoothEnabled()) {
            return this;
        } else {
            if (!this.scanCallbacks.contains(scanCallback)) {
                this.scanCallbacks.add(scanCallback);
            }

            if (this.scanning) {
                return this;
            } else {
                this.leScanner = this.bluetoothAdapter.getBluetoothLeScanner();
                if (this.leScanner == null) {
                    Log.e("BleManager", "BluetoothLeScanner is null!!!");
                    return this;
                } else {
                    ScanSettings scanSettings = (new ScanSettings.Builder()).setScanMode(1).build();
                    List filterList = null;
                    if ("HUAWEI".equalsIgnoreCase(Build.BRAND) && DeviceInfoUtil.isHarmonyOs() && "4.3.0".equals(DeviceInfoUtil.getHarmonyVersion())) {
                        filterList = null;
                    } else {
                        filterList = this.getScanFilters();
                    }

                    this.leScanner.startScan(filterList, scanSettings, this.scanCallback);
                    this.scanning = true;
                    return this;
                }
            }
        }
    }

    /**
     * The JSON is read back by loadDeviceAbility on each call, so a new save affects the next
     * lookup without a restart.
     */
    public void saveDeviceAbility(String abilityJson) {
        PrefsStore.putString(this.context, "ble_dev_ability", abilityJson);
    }

    /**
     * Read back by findCharacteristic on each call; write characteristics already cached in the
     * characteristics map keep being used until teardown clears them.
     */
    public void saveCharacteristics(String characteristicsJson) {
        PrefsStore.putString(this.context, "ble_characteristics", characteristicsJson);
    }

    /**
     * Expects {"services": {"arrays": ["uuid", ...]}}. The ArraySet drops duplicate strings. An
     * empty array saves nothing and keeps the current filters. Otherwise the set is persisted and
     * serviceFilters is rebuilt at once, but a scan already running keeps its old filters until
     * startScan starts the hardware scan again.
     */
    public void saveServiceUuids(String serviceUuidStringJson) {
        ArraySet serviceUuidStringList = new ArraySet();
        JsonObjectWrapper serviceUuidStringJsonObj = (new JsonObjectWrapper(serviceUuidStringJson)).getObject("services");
        JsonArray serviceUuidStringJsonArr = serviceUuidStringJsonObj.getArray("arrays");

        for (int i = 0; i < serviceUuidStringJsonArr.length(); ++i) {
            serviceUuidStringList.add(serviceUuidStringJsonArr.getString(i));
        }

        if (!serviceUuidStringList.isEmpty()) {
            PrefsStore.putStringSet(this.context, "ble_service_uuids", serviceUuidStringList);
            this.serviceFilters = new ArrayList();

            Iterator iterator;
            String suuid;
            for (iterator = serviceUuidStringList.iterator(); iterator.hasNext(); this.serviceFilters.add((new ScanFilter.Builder()).setServiceUuid(new ParcelUuid(UUID.fromString(suuid))).build())) {
                suuid = (String) iterator.next();
            }
        }

    }

    /**
     * With no stored socket the data is dropped without any report. Write errors are logged, not
     * thrown, so the caller cannot tell that the write failed.
     */
    public void writeSocket(String deviceAddress, byte[] datas) {
        try {
            BluetoothSocket bluetoothSocket = (BluetoothSocket) this.sockets.get(deviceAddress);
            if (bluetoothSocket != null) {
                OutputStream socketOutputStream = bluetoothSocket.getOutputStream();
                socketOutputStream.write(datas);
            }
        } catch (IOException e) {
            Log.e("BleManager", e.toString());
        }

    }

    /**
     * When the session's isStatusCode() is true, the bytes go to the socket and the result is true
     * whatever the write did. Otherwise the write characteristic is looked up once, cached per
     * address, and cleared in teardown. The returned value is the platform's answer to
     * writeCharacteristic, which reports whether the write was queued, not whether the device
     * received it.
     */
    public synchronized boolean writeToDevice(String devAddress, byte[] datas) {
        DeviceInfo deviceInfo = (DeviceInfo) this.devices.get(devAddress);
        if (this.getDeviceSession(devAddress).isStatusCode()) {
            this.writeSocket(deviceInfo.getAddress(), datas);
            return true;
        } else {
            BluetoothGatt gatt = (BluetoothGatt) this.gatts.get(devAddress);
            if (deviceInfo != null && gatt != null) {
                BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) this.characteristics.get(devAddress);
                if (characteristic == null) {
                    characteristic = this.getWriteCharacteristic(deviceInfo, gatt);
                }

                if (characteristic == null) {
                    return false;
                } else {
                    this.characteristics.put(devAddress, characteristic);
                    characteristic.setValue(datas);
                    boolean result = gatt.writeCharacteristic(characteristic);
                    Thread.currentThread().getName();
                    return result;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Used once per requestProfileConnectionState call to read the profile's connected devices,
     * after which the proxy is released.
     */
    public static class ProfileListener implements BluetoothProfile.ServiceListener {
        public final BleManager manager;

        public ProfileListener(BleManager manager) {
            this.manager = manager;
        }

        /**
         * Only the first connected device is passed to createBtSocket. The proxy is closed in
         * every non-null case, whether or not a device was found.
         */
        public void onServiceConnected(int profileType, BluetoothProfile bluetoothProfile) {
            if (bluetoothProfile != null) {
                List devices = bluetoothProfile.getConnectedDevices();
                if (!devices.isEmpty()) {
                    BluetoothDevice device = (BluetoothDevice) devices.get(0);
                    this.manager.createBtSocket(device);
                }

                this.manager.bluetoothAdapter.closeProfileProxy(profileType, bluetoothProfile);
            }

        }

        public void onServiceDisconnected(int i) {
        }
    }

    /**
     * Runs the per-device state machine on the main thread. Codes: 1 connecting; 2, 6 and 8
     * connect failure, discovery failure and connect timeout; 3 and 17 teardown; 5 service
     * discovery; 7 notifications and connected; 9 RSSI value; 16 RSSI timeout; 18 delayed second
     * close; 19 socket reply timeout; 20 socket watchdog or retry.
     */
    public final class BleHandler extends Handler {
        public BleHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            String deviceAddress;
            DeviceInfo deviceInfo;
            switch (msg.what) {
                case 1:
                    deviceAddress = (String) msg.obj;
                    // No DeviceInfo means the device was already removed, so the connecting notice
                    // is skipped.
                    deviceInfo = (DeviceInfo) BleManager.this.devices.get(deviceAddress);
                    if (deviceInfo != null) {
                        Iterator iterator = BleManager.this.connectListeners.iterator();

                        while (iterator.hasNext()) {
                            ConnectListener connectListener = (ConnectListener) iterator.next();
                            connectListener.onConnecting(deviceInfo);
                        }
                    }
                    break;
                // The three failure causes share one cleanup: disconnect, refresh the cache,
                // close, and mark 3843. The DeviceInfo is kept in devices so that onConnectFailed
                // can receive it and a later connectDevice is not blocked, since only 3841 blocks.
                case 2:
                case 6:
                case 8:
                    deviceAddress = (String) msg.obj;
                    if (msg.what == 2) {
                        Log.e("BleManager", "\t\nconnectFail > devAddress: " + deviceAddress);
                    } else if (msg.what == 6) {
                        Log.e("BleManager", "\t\ndiscoverServiceFail > devAddress: " + deviceAddress);
                    } else if (msg.what == 8) {
                        Log.e("BleManager", "\t\nconnectOverTime > devAddress: " + deviceAddress);
                    }

                    BleManager.this.disconnectGatt(deviceAddress);
                    BleManager.this.refreshGattCache(deviceAddress);
                    BleManager.this.closeGatt(deviceAddress);
                    BleManager.this.connectStates.put(deviceAddress, 3843);
                    deviceInfo = (DeviceInfo) BleManager.this.devices.get(deviceAddress);
                    if (deviceInfo != null) {
                        Iterator iterator = BleManager.this.connectListeners.iterator();

                        while (iterator.hasNext()) {
                            ConnectListener bleListener = (ConnectListener) iterator.next();
                            bleListener.onConnectFailed(deviceInfo);
                        }
                    }
                    break;
                // Removes the characteristic cache, disconnect flag, state, session and
                // DeviceInfo; the gatt entry goes later with message 18 from closeGatt. A missing
                // flag counts as false. Message 7 stores false, so a disconnect started by the
                // remote side after connecting reports false, while disconnect() reports true.
                case 3:
                case 17:
                    deviceAddress = (String) msg.obj;
                    Boolean user = (Boolean) BleManager.this.disconnectFlags.get(deviceAddress);
                    if (user == null) {
                        user = false;
                    }

                    BleManager.this.connectStates.put(deviceAddress, 3844);
                    BleManager.this.disconnectGatt(deviceAddress);
                    BleManager.this.refreshGattCache(deviceAddress);
                    BleManager.this.closeGatt(deviceAddress);
                    BleManager.this.characteristics.remove(deviceAddress);
                    BleManager.this.disconnectFlags.remove(deviceAddress);
                    BleManager.this.connectStates.remove(deviceAddress);
                    BleManager.this.deviceSessions.remove(deviceAddress);
                    deviceInfo = (DeviceInfo) BleManager.this.devices.remove(deviceAddress);
                    if (deviceInfo != null) {
                        Iterator iterator = BleManager.this.connectListeners.iterator();

                        while (iterator.hasNext()) {
                            ConnectListener listener = (ConnectListener) iterator.next();
                            listener.onDisconnected(user, deviceInfo);
                        }
                    }
                    break;
                // Discovery starts here on the main thread, 500 ms after the connected callback. A
                // missing gatt or a refused start sends message 6 and the failure path.
                case 5:
                    deviceAddress = (String) msg.obj;
                    BluetoothGatt bluetoothGatt = (BluetoothGatt) BleManager.this.gatts.get(deviceAddress);
                    if (bluetoothGatt != null) {
                        if (!bluetoothGatt.discoverServices()) {
                            Message failMsg = BleManager.this.handler.obtainMessage(6, deviceAddress);
                            BleManager.this.handler.sendMessage(failMsg);
                        }
                    } else {
                        Message failMsg = BleManager.this.handler.obtainMessage(6, deviceAddress);
                        BleManager.this.handler.sendMessage(failMsg);
                    }
                    break;
                // Marks the device connected (3842) even when the gatt is missing and
                // notifications could not be enabled. Setting the disconnect flag to false makes a
                // later remote disconnect report false. Without a DeviceInfo it returns before
                // notifying anyone.
                case 7:
                    deviceAddress = (String) msg.obj;
                    BluetoothGatt connectedGatt = (BluetoothGatt) BleManager.this.gatts.get(deviceAddress);
                    if (connectedGatt != null) {
                        BleManager.this.enableNotification(deviceAddress, connectedGatt);
                    }

                    BleManager.this.connectStates.put(deviceAddress, 3842);
                    BleManager.this.disconnectFlags.put(deviceAddress, false);
                    deviceInfo = (DeviceInfo) BleManager.this.devices.get(deviceAddress);
                    if (deviceInfo == null) {
                        return;
                    }

                    Iterator connectedIterator = BleManager.this.connectListeners.iterator();

                    while (connectedIterator.hasNext()) {
                        ConnectListener connectListener = (ConnectListener) connectedIterator.next();
                        connectListener.onConnected(deviceInfo);
                    }
                    break;
                // Listeners are called only while the device's DeviceInfo is still stored; a
                // reading that arrives after teardown is dropped.
                case 9:
                    try {
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        deviceAddress = jsonObject.getString("devAddress");
                        int rssi = jsonObject.getInt("rssi");
                        deviceInfo = (DeviceInfo) BleManager.this.devices.get(deviceAddress);
                        if (deviceInfo == null) {
                            return;
                        }

                        Iterator rssiIterator = BleManager.this.rssiListeners.iterator();

                        while (rssiIterator.hasNext()) {
                            RssiListener listener = (RssiListener) rssiIterator.next();
                            listener.onRssiRead(deviceInfo, rssi);
                        }
                    } catch (JSONException e) {
                        Log.e("BleManager", e.toString());
                    }
                    break;
                // Counts consecutive missed RSSI reads. With 9 misses stored, this timeout makes
                // 10, so the device is disconnected with autoConnect false and the count removed;
                // any successful read resets the count first.
                case 16:
                    String devAddress = (String) msg.obj;
                    Integer count = (Integer) BleManager.this.rssiReadCounts.get(devAddress);
                    if (count == null) {
                        count = 0;
                    }

                    Integer count2 = count + 1;
                    if (count2 == 10) {
                        BleManager.this.disconnectDevice(devAddress, false);
                        BleManager.this.rssiReadCounts.remove(devAddress);
                        Log.e("BleManager", "多次读取BLE信号失败，断开重连：" + devAddress);
                    } else {
                        BleManager.this.rssiReadCounts.put(devAddress, count2);
                    }
                    break;
                // The second pass of the closeGatt cleanup: the gatt is disconnected, refreshed
                // and closed once more, then removed from gatts.
                case 18:
                    deviceAddress = (String) msg.obj;
                    BleManager.this.disconnectGatt(deviceAddress);
                    BleManager.this.refreshGattCache(deviceAddress);
                    BluetoothGatt bluetoothGatt2 = (BluetoothGatt) BleManager.this.gatts.remove(deviceAddress);
                    if (bluetoothGatt2 != null) {
                        bluetoothGatt2.close();
                        Log.e("BleManager", "bluetoothGatt close one more time");
                    }
                    break;
                // SocketReader posts this 5 s after it starts, and a command-200 reply cancels it.
                // Without that reply the socket is torn down with autoConnect false, which
                // schedules a reconnect.
                case 19:
                    deviceAddress = (String) msg.obj;
                    BleManager.this.disconnectBtSocket(deviceAddress, false);
                    break;
                // msg.obj holds the socket when the createBtSocket watchdog fires and is null for
                // the retry posted by disconnectBtSocket. In both cases the profiles are
                // re-queried afterwards, which can start a new socket connection.
                case 20:
                    try {
                        if (msg.obj != null) {
                            BluetoothSocket bluetoothSocket = (BluetoothSocket) msg.obj;
                            bluetoothSocket.close();
                        }
                    } catch (IOException e) {
                        Log.e("BleManager", e.toString());
                    }

                    BleManager.this.requestProfileConnectionState();
            }
        }
    }

    /**
     * Blocks on the socket's input stream until end of stream or an I/O error, then closes the
     * socket and calls disconnectBtSocket with autoConnect false, which schedules a reconnect.
     */
    public class SocketReader extends Thread {
        public final BluetoothSocket socket;

        public SocketReader(BluetoothSocket socket) {
            this.socket = socket;
        }

        public void run() {
            super.run();

            try {
                BluetoothDevice device = this.socket.getRemoteDevice();
                String deviceAddress = device.getAddress();
                // Arms the 5-second timeout, message 19, that tears the socket down unless a
                // device-information reply with command 200 arrives in time.
                Message timeout_msg = BleManager.this.handler.obtainMessage(19, deviceAddress);
                BleManager.this.handler.sendMessageDelayed(timeout_msg, 5000L);
                InputStream sockerInputStream = this.socket.getInputStream();

                try {
                    while (true) {
                        byte[] buffer = new byte[256];
                        // A new 256-byte buffer is used per read; only the bytes read are passed
                        // on.
                        int readCount = sockerInputStream.read(buffer);
                        // read returns -1 at end of stream; that ends the loop and leads to the
                        // close and reconnect below.
                        if (readCount < 0) {
                            break;
                        }

                        byte[] packet = Arrays.copyOf(buffer, readCount);

                        // Once a session exists, the bytes go straight to dispatchFrame. Before
                        // that, they are parsed only to find the reply that creates the session.
                        BleController deviceData = (BleController) BleManager.this.deviceSessions.get(deviceAddress);
                        if (deviceData != null) {
                            DeviceInfo deviceInfo = (DeviceInfo) BleManager.this.devices.get(deviceAddress);
                            deviceData.dispatchFrame(deviceInfo, packet, BleManager.this.dataListeners);
                        } else {
                            BleController.parsePackets(packet, (command, data) -> {
                                // 200 为设备信息应答，据此建立 SPP 会话
                                if (command == 200 && data != null && data.length >= 2) {
                                    BleManager.this.handler.removeMessages(19, deviceAddress);
                                    SparseArray<byte[]> manufacturerDatas = new SparseArray<>();
                                    // The first two payload bytes are skipped: a 10-byte payload
                                    // yields an 8-byte array copied from index 2. The result is
                                    // stored under the fixed key and parsed with the fixed id that
                                    // parseManufacturerData is given here.
                                    byte[] commanData = new byte[data.length - 2];
                                    System.arraycopy(data, 2, commanData, 0, commanData.length);
                                    manufacturerDatas.put(20045, commanData);
                                    DeviceInfo newDeviceInfo = new DeviceInfo();
                                    newDeviceInfo.setName(device.getName());
                                    newDeviceInfo.setAddress(device.getAddress());
                                    DeviceInfo deviceInfo = newDeviceInfo.parseManufacturerData(newDeviceInfo, "4E4D", manufacturerDatas);
                                    // Every socket-created device gets type -3501, whatever
                                    // parsing produced.
                                    deviceInfo.setType(-3501);
                                    BleManager.this.devices.put(device.getAddress(), deviceInfo);
                                    deviceInfo.toString();
                                    BleController deviceData1 = new BleController(BleManager.this, deviceInfo);
                                    // The session's ability is forced to SPP, since this device
                                    // was reached over a socket and not through a scan mapping.
                                    deviceData1.ability.setSpp(true);
                                    BleManager.this.deviceSessions.put(deviceInfo.getAddress(), deviceData1);
                                    BleManager.this.handler.post(() -> {
                                        Iterator iterator = BleManager.this.socketListeners.iterator();

                                        while (iterator.hasNext()) {
                                            DeviceStateListener listener = (DeviceStateListener) iterator.next();
                                            listener.onSocketConnected(deviceInfo);
                                        }

                                    });
                                }

                            });
                        }
                    }
                } catch (IOException e) {
                    Log.e("BleManager", e.toString());
                }

                // Reached after end of stream or after an I/O error inside the loop; an error
                // while closing goes to the outer catch and skips disconnectBtSocket.
                sockerInputStream.close();
                this.socket.close();
                BleManager.this.disconnectBtSocket(deviceAddress, false);
            } catch (IOException e) {
                Log.e("BleManager", e.toString());
            }

        }
    }
}
