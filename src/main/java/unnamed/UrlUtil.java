package unnamed;

import android.text.TextUtils;

public class UrlUtil {
    /**
     * The server stores icons by path; a path becomes a URL on the API server, a full URL is kept.
     */
    public static String getFullUrl(String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("http")) {
            return path == null ? "" : path;
        }
        return ApiConfig.BASE_URL + (path.startsWith("/") ? path : "/" + path);
    }
}
