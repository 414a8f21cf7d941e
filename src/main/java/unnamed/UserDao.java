/*
 * Reads and writes rows of tb_user, where one row holds both a user's profile and that user's
 * friend relationship. Each call gets the database from the DatabaseHelper. queryUser reads
 * columns by position, while saveUser writes them by name through replace. The friend queries test
 * friendstate=1. markMissingFriends, queryUser and isFriend catch exceptions, log them through
 * Logger and return null or false; the other methods let SQLite errors reach the caller.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;

import java.util.List;

public class UserDao {
    public DatabaseHelper dbHelper;

    public UserDao(DatabaseHelper databaseHelper) {
        this.dbHelper = databaseHelper;
    }

    // Sets friend state 3 on every stored friend that is not in the given list.
    public void markMissingFriends(List<UserBean> list) {
        try {
            SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
            // Builds one query that excludes each listed uid: for uids 5 and 9 the filter ends in
            // "and uid!=5 and uid!=9". An empty list matches every row with friendstate 1 and
            // black2Friend 0, and all of those rows get state 3.
            StringBuilder sb = new StringBuilder("select * from tb_user where friendstate=1 and black2Friend=0");
            for (int i = 0; i < list.size(); i++) {
                sb.append(" and uid!=").append(list.get(i).getUid());
            }
            Cursor cursor = readableDatabase.rawQuery(sb.toString(), null);
            try {
                while (cursor.moveToNext()) {
                    // Column 0 is the uid, as in queryUser. Each update runs while this cursor is
                    // still open.
                    setFriendState(cursor.getLong(0), 3);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            // A failure partway through the loop is only logged, so the rows updated before it
            // stay changed.
            Logger.error(e.toString());
        }
    }

    public void deleteUser(long uid) {
        // Unlike markMissingFriends, this method does not catch errors.
        this.dbHelper.getReadableDatabase().execSQL(buildDeleteSql(Long.valueOf(uid)));
    }

    public String getPhoneNum(long uid) {
        String phoneNum;
        // Returns phoneNum from the first matching row, or null when no row has this uid.
        Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery("select phoneNum from tb_user where uid=?", new String[]{String.valueOf(uid)});
        if (cursor.moveToNext()) {
            phoneNum = cursor.getString(0);
        } else {
            phoneNum = null;
        }
        cursor.close();
        return phoneNum;
    }

    public UserBean getUser(long uid) {
        // Calls queryUser without the friendstate filter, so rows for non-friends are returned
        // too.
        return queryUser(uid, false);
    }

    public UserBean queryUser(long uid, boolean friendsOnly) {
        UserBean userBean = null;
        try {
            // friendsOnly adds "and friendstate=1"; the uid is bound as a string argument.
            Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery("select * from tb_user where uid=?" + (friendsOnly ? " and friendstate=1" : ""), new String[]{String.valueOf(uid)});
            if (cursor.moveToNext()) {
                userBean = new UserBean();
                // Columns are read by position: 0 to 14 fill the UserBean and 15 to 33 fill the
                // nested UserFriendBean, so any change to the table's column order needs the same
                // change here.
                userBean.setUid(cursor.getLong(0));
                userBean.setNmId(cursor.getString(1));
                userBean.setPhoneNum(cursor.getString(2));
                userBean.setNickName(cursor.getString(3));
                userBean.setSignature(cursor.getString(4));
                userBean.setIcon(cursor.getString(5));
                userBean.setLetter(cursor.getString(6));
                userBean.setGender(cursor.getInt(7));
                userBean.setSeachSet(cursor.getInt(8));
                userBean.setFriendSet(cursor.getInt(9));
                userBean.setState(cursor.getInt(10));
                userBean.setOnlineState(cursor.getInt(11));
                userBean.setRegTime(cursor.getLong(12));
                userBean.setLastLoginTime(cursor.getLong(13));
                userBean.setAvatar(cursor.getString(14));
                UserFriendBean userFriendBean = new UserFriendBean();
                userFriendBean.setUfId(cursor.getLong(15));
                userFriendBean.setUserId(cursor.getLong(16));
                userFriendBean.setFriendUserId(cursor.getLong(17));
                userFriendBean.setAliasName(cursor.getString(18));
                userFriendBean.setFromType(cursor.getInt(19));
                userFriendBean.setFromGroupId(cursor.getString(20));
                userFriendBean.setApplyInfo(cursor.getString(21));
                userFriendBean.setApplyTime(cursor.getLong(22));
                userFriendBean.setAgreeTime(cursor.getLong(23));
                userFriendBean.setRejectTime(cursor.getLong(24));
                userFriendBean.setDelTime(cursor.getLong(25));
                userFriendBean.setState(cursor.getInt(26));
                userFriendBean.setApplyType(cursor.getInt(27));
                // Flag columns read as true only when the stored integer is exactly 1.
                userFriendBean.setBlack2Friend(cursor.getInt(28) == 1);
                userFriendBean.setBlack2User(cursor.getInt(29) == 1);
                userFriendBean.setTopSet(cursor.getInt(30) == 1);
                userFriendBean.setMsgTipSet(cursor.getInt(31) == 1);
                userFriendBean.setBleAutoPlay(cursor.getInt(32) == 1);
                userFriendBean.setPhoneAutoPlay(cursor.getInt(33) == 1);
                userBean.setUserFriend(userFriendBean);
            }
            cursor.close();
        } catch (Exception e) {
            // If the error comes after userBean was created, the partly filled bean is returned
            // instead of null.
            Logger.error(e.toString());
        }
        return userBean;
    }

    // Defaults to enabled when no matching friend row exists.
    public boolean isMsgTipEnabled(long uid) {
        // A row with black2Friend set or friendstate other than 1 does not match, so it falls back
        // to the default as well.
        Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery("select msgTipSet from tb_user where uid = " + uid + " and black2Friend=0 and friendstate=1", null);
        boolean enabled = true;
        // Only a matching row whose msgTipSet is not 1 turns the setting off; for example, a
        // stored 0 gives false.
        if (cursor.moveToNext() && cursor.getInt(0) != 1) {
            enabled = false;
        }
        cursor.close();
        return enabled;
    }

    public void saveUser(UserBean userBean) {
        SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("uid", Long.valueOf(userBean.getUid()));
        contentValues.put("nmId", userBean.getNmId());
        contentValues.put("phoneNum", userBean.getPhoneNum());
        contentValues.put("nickName", userBean.getNickName());
        contentValues.put("signature", userBean.getSignature());
        contentValues.put("icon", userBean.getIconJson());
        contentValues.put("letter", userBean.getLetter());
        contentValues.put("gender", Integer.valueOf(userBean.getGender()));
        contentValues.put("seachSet", Integer.valueOf(userBean.getSeachSet()));
        contentValues.put("friendSet", Integer.valueOf(userBean.getFriendSet()));
        contentValues.put("state", Integer.valueOf(userBean.getState()));
        contentValues.put("onlineState", Integer.valueOf(userBean.getOnlineState()));
        contentValues.put("regTime", Long.valueOf(userBean.getRegTime()));
        contentValues.put("lastLoginTime", Long.valueOf(userBean.getLastLoginTime()));
        contentValues.put("avatar", userBean.getAvatar());
        // getUserFriend() must return a bean here, since every friend column is read from it.
        contentValues.put("ufId", Long.valueOf(userBean.getUserFriend().getUfId()));
        contentValues.put("userId", Long.valueOf(userBean.getUserFriend().getUserId()));
        contentValues.put("friendUserId", Long.valueOf(userBean.getUserFriend().getFriendUserId()));
        contentValues.put("aliasName", userBean.getUserFriend().getAliasName());
        contentValues.put("fromType", Integer.valueOf(userBean.getUserFriend().getFromType()));
        contentValues.put("fromGroupId", userBean.getUserFriend().getFromGroupId());
        contentValues.put("applyInfo", userBean.getUserFriend().getApplyInfo());
        contentValues.put("applyTime", Long.valueOf(userBean.getUserFriend().getApplyTime()));
        contentValues.put("agreeTime", Long.valueOf(userBean.getUserFriend().getAgreeTime()));
        contentValues.put("rejectTime", Long.valueOf(userBean.getUserFriend().getRejectTime()));
        contentValues.put("delTime", Long.valueOf(userBean.getUserFriend().getDelTime()));
        contentValues.put("friendstate", Integer.valueOf(userBean.getUserFriend().getState()));
        contentValues.put("applyType", Integer.valueOf(userBean.getUserFriend().getApplyType()));
        contentValues.put("black2Friend", Boolean.valueOf(userBean.getUserFriend().isBlack2Friend()));
        contentValues.put("black2User", Boolean.valueOf(userBean.getUserFriend().isBlack2User()));
        contentValues.put("topSet", Boolean.valueOf(userBean.getUserFriend().isTopSet()));
        contentValues.put("msgTipSet", Boolean.valueOf(userBean.getUserFriend().isMsgTipSet()));
        // replace inserts the row, and when it collides with an existing row on a unique
        // constraint, SQLite deletes the old row first. Columns left out of contentValues, such as
        // bleAutoPlay and phoneAutoPlay, then take the table defaults.
        readableDatabase.replace("tb_user", null, contentValues);
    }

    public final String buildDeleteSql(Long uid) {
        // %s formats the Long as a decimal, so uid 42 gives "delete from tb_user where uid = 42".
        return String.format("delete from tb_user where uid = %s", uid);
    }

    public void setFriendState(long uid, int state) {
        // markMissingFriends passes state 3; the friend queries here look only for state 1.
        this.dbHelper.getReadableDatabase().execSQL("update tb_user set friendstate=" + state + " where uid=" + uid);
    }

    public void setBlack2User(long uid, int state) {
        // The value goes straight into black2User, and queryUser reads that column as true only
        // when it is 1.
        this.dbHelper.getReadableDatabase().execSQL("update tb_user set black2User=" + state + " where uid=" + uid);
    }

    public boolean isFriend(long uid) {
        SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        boolean friend = false;
        try {
            Cursor cursor = readableDatabase.rawQuery("select * from tb_user where uid=" + uid + " and friendstate=1", null);
            if (cursor != null) {
                // Any matching row makes friend true; duplicate rows make no difference.
                if (cursor.getCount() > 0) {
                    friend = true;
                }
                cursor.close();
                return friend;
            }
            // A null cursor counts as not a friend.
            return false;
        } catch (Exception e) {
            Logger.error(e.toString());
            // friend is still false if the query itself threw, and true only if the error came
            // after the count was checked.
            return friend;
        }
    }
}
