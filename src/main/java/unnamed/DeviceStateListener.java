package unnamed;

/** The classic (SPP) socket of a device opened or closed. */
public interface DeviceStateListener {

    void onSocketConnected(DeviceInfo deviceInfo);

    void onSocketDisconnected(DeviceInfo deviceInfo, boolean autoConnect);
}
