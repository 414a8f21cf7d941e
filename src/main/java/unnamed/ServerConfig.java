package unnamed;

import java.net.URI;

/**
 * Where the app's servers are. The code names placeholder hosts (cn.server.example,
 * app.vendor.example); the system property "host.NAME" points one at a real server, e.g.
 * host.cn.server.example=http://127.0.0.1:8080 replaces scheme, host and port of each URL built
 * for that host.
 */
public class ServerConfig {
    private static final ServerConfig instance = new ServerConfig();

    public static ServerConfig getInstance() {
        return instance;
    }

    /**
     * The URL with its origin replaced where a setting names its host; otherwise unchanged.
     */
    public static String resolve(String url) {
        try {
            URI uri = new URI(url);
            String origin = uri.getHost() == null ? null : System.getProperty("host." + uri.getHost());
            if (origin == null) {
                return url;
            }
            String rest = uri.getRawPath() == null ? "" : uri.getRawPath();
            if (uri.getRawQuery() != null) {
                rest += "?" + uri.getRawQuery();
            }
            return origin + rest;
        } catch (Exception e) {
            return url;
        }
    }

    public String getAdvertisingUrl() {
        return ApiConfig.BASE_URL + "/api/advertising";
    }
}
