package unnamed;

/**
 * The push channel that DeviceUtils reports to the server with the device. This build registers
 * with no push service, so both stay null until one sets them.
 */
public final class PushConfig {
    public static String manufacturer;
    public static String token;

    private PushConfig() {
    }
}
