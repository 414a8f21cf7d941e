package unnamed;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.DeviceBean;

import org.json.JSONObject;

/**
 * What a Wi-Fi device reports over Bluetooth (command 124): its API server and its id,
 * as JSON {"host": "https://...", "port": "443", "spid": "..."}. Cleared when the device goes.
 */
public class WifiConfigManager {
    private static final WifiConfigManager instance = new WifiConfigManager();

    private String host;
    private String port;
    private String spid;

    public static WifiConfigManager getInstance() {
        return instance;
    }

    public synchronized void clear() {
        host = null;
        port = null;
        spid = null;
    }

    /**
     * Text that is not the device's JSON leaves nothing set, so the default server is used.
     */
    public synchronized void parseConfig(String config) {
        clear();
        try {
            JSONObject json = new JSONObject(config);
            host = json.optString("host", null);
            port = json.optString("port", null);
            spid = json.optString("spid", null);
        } catch (Exception e) {
            Logger.log("wifi config: " + e);
        }
    }

    public synchronized String getHost() {
        return host;
    }

    public synchronized String getPort() {
        return port;
    }

    public synchronized String getSpid() {
        return spid;
    }

    /**
     * This phone's details, with the server's one-time random in ext so the server knows which
     * random the device id was encrypted with.
     */
    public DeviceBean createDeviceBean(String random) {
        DeviceBean bean = DeviceUtils.createDeviceBean(EvdenexIMApp.getInstance().getContext());
        bean.ext = random;
        return bean;
    }
}
