package unnamed;

import java.util.HashMap;
import java.util.Map;

public class HttpManager {
    private static final HttpManager instance = new HttpManager();

    public static HttpManager getInstance() {
        return instance;
    }

    /**
     * The addresses of the app's web pages (sign-in, help, feedback, ...), keyed by page.
     */
    public void requestWebUrls(RequestCallback requestCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", ApiConfig.appId);
        requestCallback.onStart();
        BackgroundManager.getInstance().request(null, ApiConfig.BASE_URL + "/app/sys/v1/getWebUrls", map, requestCallback);
    }
}
