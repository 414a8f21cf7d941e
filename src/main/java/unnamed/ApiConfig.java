package unnamed;

/**
 * The API server. A Wi-Fi device reports its server over Bluetooth (BleEventHandler) and
 * setServer makes it the base of every API call and web page.
 */
public class ApiConfig {
    /**
     * Names the per-account preference files (PrefsUtil).
     */
    public static String appId = "com.solrerel.voice.wifiassistant";

    public static String BASE_URL = baseOf("https://cn.server.example", "443");

    /**
     * host may come with or without its scheme; https is assumed when it has none.
     */
    public static void setServer(String host, String port) {
        BASE_URL = baseOf(host, port);
    }

    private static String baseOf(String host, String port) {
        if (!host.contains("://")) {
            host = "https://" + host;
        }
        return ServerConfig.resolve(host + ":" + port);
    }

    // The pages WebActivity falls back to when the server's list of page addresses can't be had.
    public static String getSignUrl() {
        return BASE_URL + "/api/sign";
    }

    public static String getHelpUrl() {
        return BASE_URL + "/api/help";
    }

    public static String getSurvivalSettingsUrl() {
        return BASE_URL + "/api/survivalSettings";
    }

    public static String getFeedbackUrl() {
        return BASE_URL + "/api/feedback";
    }
}
