/*
 * Issues user and account requests to the backend through a shared background manager. Each call
 * puts its parameters into a string map and signals onStart on the callback. It then passes the
 * map, the endpoint under ApiConfig.BASE_URL and the callback on to the request. Results come back
 * only through the callback. The first request argument varies by call: null, an empty string, or
 * the given token.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class UserApi {
    public static UserApi instance;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public synchronized static UserApi getInstance() {
        if (instance == null) {
            instance = new UserApi();
        }
        return instance;
    }

    /**
     * 获取用户渠道
     *
     * @param userId 用户ID
     */
    public void getUserUnidChannel(long userId, RequestCallback requestCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("userId", String.valueOf(userId));
        requestCallback.onStart();
        BackgroundManager.getInstance().request(null, ApiConfig.BASE_URL + "/app/user/v1/getUserUnidChannel", map, requestCallback);
    }

    /**
     * 获取登录用户键盘
     *
     * @param token
     */
    public void getUserKeyboard(String token, RequestCallback requestCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        requestCallback.onStart();
        BackgroundManager.getInstance().request(null, ApiConfig.BASE_URL + "/app/user/v1/getUserKeyboard", map, requestCallback);
    }

    /**
     * 获取用户信息
     *
     * @param userId
     * @param token
     */
    public void getUser(Context context, String token, final String userId, RequestCallback requestCallback) {
        // The requested user's id is sent under the friendUserId parameter; the token goes as the
        // request's first argument rather than in the map.
        Map<String, String> map = new HashMap<>();
        map.put("friendUserId", userId);
        requestCallback.onStart();
        BackgroundManager.getInstance().request(token, ApiConfig.BASE_URL + "/app/user/v1/getUser", map, requestCallback);
    }

    /**
     * 获取用户在线状态，勿扰状态
     *
     * @param userId 用户ID
     */
    public void getUserOnlineDisturbState(String userId, RequestCallback requestCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("friendUserId", userId);
        requestCallback.onStart();
        BackgroundManager.getInstance().request(null, ApiConfig.BASE_URL + "/app/user/v1/getUserOnlineDisturbState", map, requestCallback);
    }

    /**
     * 获取好友列表
     *
     * @param token 用户token
     */
    public void getUsers2Friend(String token, RequestCallback requestCallback) {
        // Here the token is a map parameter and an empty string is passed as the first request
        // argument.
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        requestCallback.onStart();
        BackgroundManager.getInstance().request("", ApiConfig.BASE_URL + "/app/user/v1/getUsers2Friend", map, requestCallback);
    }

    /**
     * 修改用户在线状态
     *
     * @param onlineState 在线状态
     */
    public void setOnlineState(int onlineState, RequestCallback requestCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("onlineState", String.valueOf(onlineState));
        // Only this method checks the callback for null before onStart; the callback, null or not,
        // is still handed to the request.
        if (requestCallback != null) {
            requestCallback.onStart();
        }
        BackgroundManager.getInstance().request(null, ApiConfig.BASE_URL + "/app/account/v1/setOnlineState", map, requestCallback);
    }
}
