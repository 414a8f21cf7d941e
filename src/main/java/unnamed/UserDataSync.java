package unnamed;

import android.content.Context;
import android.content.Intent;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.receiver.MsgReceiver;

import org.json.JSONArray;

import java.util.HashMap;

/**
 * Fills the new account's database after a device is bound. MsgReceiver does the fetching and
 * storing: these send it the broadcasts it handles.
 */
public class UserDataSync {
    private static String profileUid;

    public static void syncFriends() {
        send(new Intent("com.solrerel.voice.derived.msgservice.upcontact.to.reiceiver"));
    }

    /**
     * The server lists the ids of the account's groups; MsgReceiver fetches and stores each.
     */
    public static void syncGroups() {
        BackgroundManager.getInstance().request(null, ApiConfig.BASE_URL + "/app/group/v1/getUserGroupIds", new HashMap<>(), new RequestCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFailure() {
                Logger.log("group list failed");
            }

            @Override
            public void onResponse(int status, String msg, String data, long serverTime, String reqTag, String reqToken) {
                if (status != 100 || data == null) {
                    return;
                }
                try {
                    JSONArray ids = new JSONArray(data);
                    for (int i = 0; i < ids.length(); i++) {
                        send(new Intent("com.solrerel.voice.derived.msgservice.upgroup").putExtra("groupId", ids.getLong(i)));
                    }
                } catch (Exception e) {
                    Logger.log("group list: " + e);
                }
            }
        });
    }

    /**
     * The recent-chat list is rebuilt from what the other syncs store.
     */
    public static void syncSessions() {
        EvdenexIMApp.getInstance().getContext().sendBroadcast(new Intent("com.solrerel.voice.derived.msgservice.uprecent"));
    }

    /**
     * The account's own user record; without force, only once per account.
     */
    public static void syncProfile(boolean force) {
        String uid = EvdenexIMApp.getInstance().uid;
        if (uid == null || (!force && uid.equals(profileUid))) {
            return;
        }
        profileUid = uid;
        send(new Intent("com.solrerel.voice.derived.msgservice.upcontactsingle").putExtra("friendId", Long.parseLong(uid)));
    }

    // MsgReceiver is registered without filters: it is reached by its class.
    private static void send(Intent intent) {
        Context context = EvdenexIMApp.getInstance().getContext();
        context.sendBroadcast(intent.setClass(context, MsgReceiver.class));
    }
}
