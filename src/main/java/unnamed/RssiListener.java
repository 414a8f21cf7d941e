package unnamed;

/** Signal strength read from a connected device, in dBm. */
public interface RssiListener {

    void onRssiRead(DeviceInfo deviceInfo, int rssi);
}
