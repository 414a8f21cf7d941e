package unnamed;

import com.solrerel.voice.entity.DeviceBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Binding a Wi-Fi device: the server hands out a one-time random, the device id encrypted with it
 * binds the device and answers with its account (AccountBean, with the IM server's TCP service).
 */
public class DeviceApi {
    private static final DeviceApi instance = new DeviceApi();

    public static DeviceApi getInstance() {
        return instance;
    }

    public void fetchRandom(String tag, RequestCallback requestCallback) {
        requestCallback.onStart();
        BackgroundManager.getInstance().request(tag, ApiConfig.BASE_URL + "/app/device/v1/getRandom", new HashMap<>(), requestCallback);
    }

    public void bindDevice(String spid, DeviceBean bean, RequestCallback requestCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("spid", spid);
        map.put("devUUID", bean.devUUID);
        map.put("devType", String.valueOf(bean.devType));
        map.put("os", bean.os);
        map.put("osVer", bean.osVer);
        map.put("fwVer", bean.fwVer);
        map.put("ext", bean.ext);
        map.put("pushManufacturer", bean.pushManufacturer);
        map.put("pushToken", bean.pushToken);
        map.put("devLanguage", bean.devLanguage);
        requestCallback.onStart();
        BackgroundManager.getInstance().request(null, ApiConfig.BASE_URL + "/app/device/v1/bindDevice", map, requestCallback);
    }
}
