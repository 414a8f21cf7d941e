package unnamed;

/**
 * Connection events from BleManager, all reported on the main thread. Every method has an empty
 * default, so a listener overrides only the ones it needs.
 */
public abstract class ConnectListener {

    public void onConnecting(DeviceInfo deviceInfo) {
    }

    /** The attempt failed or timed out; the DeviceInfo stays known to BleManager. */
    public void onConnectFailed(DeviceInfo deviceInfo) {
    }

    /** Services are discovered and notifications enabled: commands can be sent. */
    public void onConnected(DeviceInfo deviceInfo) {
    }

    /**
     * The link is gone. autoConnect is the value given to disconnectDevice, false for a link lost
     * without one.
     */
    public void onDisconnected(boolean autoConnect, DeviceInfo deviceInfo) {
    }
}
