/*
 * Posts a getGroupInfo request through BackgroundManager, under the caller's tag, with the group
 * id as the only parameter.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GroupApi {
    private static final GroupApi instance = new GroupApi();

    public static GroupApi getInstance() {
        return instance;
    }

    /**
     * The group with the caller's membership (userGroup) and its members.
     */
    public void getGroupInfo(Context context, String tag, String gid, RequestCallback requestCallback) {
        Map<String, String> map = new HashMap<>();
        map.put("gId", gid);
        // onStart is called on the calling thread before the request is handed to
        // BackgroundManager.
        requestCallback.onStart();
        BackgroundManager.getInstance().request(tag, ApiConfig.BASE_URL + "/app/group/v1/getGroupInfo", map, requestCallback);
    }
}
