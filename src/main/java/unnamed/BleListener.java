package unnamed;

/**
 * Receives what BleController reads from a device. Every method has an empty default, so a
 * listener overrides only the ones it needs.
 */
public abstract class BleListener {

    /**
     * A device event: 1 SOS key, 2-3 other keys, 4 alarm stopped on the device, 5 battery low.
     */
    public void onDeviceEvent(DeviceInfo deviceInfo, int code) {
    }

    /**
     * A protocol-one frame: the command, the value of an answer (0x55 acknowledges the command,
     * 0 for a report) and the payload, never null.
     */
    public void onDataReceived(DeviceInfo deviceInfo, int cmd, int val, byte[] payload) {
    }

    /**
     * A protocol-two message: type 0 after a power state (read it from the session), type 1 with
     * the key body, type 11 with its body.
     */
    public void onResult(DeviceInfo deviceInfo, int type, byte[] body) {
    }

    /** A protocol-four message of a module. */
    public void onPacket(DeviceInfo deviceInfo, int module, int type, byte[] body) {
    }
}
