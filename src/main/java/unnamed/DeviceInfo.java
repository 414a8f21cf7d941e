package unnamed;

import android.util.SparseArray;

/**
 * A BLE device as seen by a scan or rebuilt from a saved Device row: name, address, signal, and
 * the type, model and product code read from its manufacturer data.
 */
public class DeviceInfo {

    private String name;

    /**
     * Kept as the very String instance it was given: BleManager queues and cancels Handler
     * messages with it, and removeMessages matches objects by identity.
     */
    private String address;

    private int rssi;

    /** Device type group: -1001, -2001, -3001, -3501 (SPP) or -4001. */
    private int type;

    /** Model code, e.g. 1003 or 2005. */
    private int model;

    /**
     * Product code as four upper-case hex digits ("0002"), the key of the saved capabilities;
     * empty for devices that advertise none.
     */
    private String code = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The same value as getType; BleManager and BleController read it under this name. */
    public int getDeviceType() {
        return type;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Fills code, model and type of info from the payload stored under the company id mfrId
     * ("4E4D", "D605"; the SPP path hands in its reply the same way). The payload is big-endian:
     * bytes 0-1 the product code (0 = none), 2-3 the model code, 4-5 the type without its sign;
     * anything after that is not read. An advert without such a payload leaves info as it was.
     * Never returns null.
     */
    public DeviceInfo parseManufacturerData(DeviceInfo info, String mfrId, SparseArray<byte[]> data) {
        if (mfrId == null || mfrId.isEmpty() || data == null) {
            return info;
        }
        byte[] bytes = data.get(Integer.parseInt(mfrId, 16));
        if (bytes == null || bytes.length < 6) {
            return info;
        }
        int productCode = (bytes[0] & 0xFF) << 8 | bytes[1] & 0xFF;
        info.code = productCode == 0 ? "" : String.format("%04X", productCode);
        info.model = (bytes[2] & 0xFF) << 8 | bytes[3] & 0xFF;
        info.type = -((bytes[4] & 0xFF) << 8 | bytes[5] & 0xFF);
        return info;
    }

    @Override
    public String toString() {
        return "DeviceInfo{name='" + name + "', address='" + address + "', rssi=" + rssi
                + ", type=" + type + ", model=" + model + ", code='" + code + "'}";
    }
}
