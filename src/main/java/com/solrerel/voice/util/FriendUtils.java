package com.solrerel.voice.util;

import android.content.Context;

import com.solrerel.voice.model.db.DBManager;

/**
 * Friend relations as the intercom keys need them.
 */
public final class FriendUtils {
    private FriendUtils() {
    }

    /**
     * A user with a one-way intercom grant (tb_onewayintercom) that has not run out is a one-way
     * friend: the user can be listened to, not talked to.
     */
    public static boolean isOneWayFriend(Context context, long uid) {
        return new DBManager(context).getOnewayIntercomDao().getByTargetId(uid) != null
                && !MessageSender.isOnewayExpired(context, uid);
    }
}
