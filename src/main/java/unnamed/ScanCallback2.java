package unnamed;

import java.util.List;

/** A client of BleManager's shared scan. */
public interface ScanCallback2 {

    /** The addresses this client wants to hear of, or null for every device found. */
    List getAddresses();

    void onDeviceFound(DeviceInfo deviceInfo);
}
