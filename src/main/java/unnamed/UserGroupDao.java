/*
 * Reads and writes tb_usergroup rows, each one user's membership of one group, looked up by
 * groupId and userId. find runs the query and hands the current row to read, which copies all
 * seventeen columns into a UserGroupBean; saveUserGroup writes the same seventeen columns back
 * with one replace.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.solrerel.voice.entity.UserGroupBean;

/**
 * A user's membership of a group (tb_usergroup): the server's userGroup block of a group reply.
 */
public class UserGroupDao {
    public final DatabaseHelper dbHelper;

    public UserGroupDao(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    // Null when the user is not known as a member of the group.
    public UserGroupBean find(long groupId, long userId) {
        Cursor c = dbHelper.getReadableDatabase().rawQuery("select * from tb_usergroup where groupId=? and userId=?",
                new String[]{String.valueOf(groupId), String.valueOf(userId)});
        // A fresh cursor sits before the first row, so moveToNext lands on the first match; if
        // several rows match, only that one is read.
        UserGroupBean ug = c.moveToNext() ? read(c) : null;
        // The bean holds copied values, so the cursor can be closed before returning.
        c.close();
        return ug;
    }

    /**
     * Reads the cursor's current row without moving or closing it, so callers looping over a
     * multi-row query can reuse it. Columns are found by name, so the column order of select *
     * does not matter.
     */
    public static UserGroupBean read(Cursor c) {
        UserGroupBean ug = new UserGroupBean();
        ug.setUgId(c.getLong(c.getColumnIndex("ugId")));
        ug.setUserId(c.getLong(c.getColumnIndex("userId")));
        ug.setGroupId(c.getLong(c.getColumnIndex("groupId")));
        ug.setNickName(c.getString(c.getColumnIndex("nickName")));
        ug.setJoinTime(c.getLong(c.getColumnIndex("joinTime")));
        ug.setDelTime(c.getLong(c.getColumnIndex("delTime")));
        ug.setAutoRecState(c.getInt(c.getColumnIndex("autoRecState")));
        ug.setTopSetState(c.getInt(c.getColumnIndex("topSetState")));
        ug.setTopSetTimestamp(c.getLong(c.getColumnIndex("topSetTimestamp")));
        ug.setMsgTipState(c.getInt(c.getColumnIndex("msgTipState")));
        ug.setTtsState(c.getInt(c.getColumnIndex("ttsState")));
        ug.setShareLocationState(c.getInt(c.getColumnIndex("shareLocationState")));
        ug.setState(c.getInt(c.getColumnIndex("state")));
        ug.setMsgVoiceState(c.getInt(c.getColumnIndex("msgVoiceState")));
        ug.setUserState(c.getInt(c.getColumnIndex("userState")));
        ug.setUserManagerState(c.getInt(c.getColumnIndex("userManagerState")));
        ug.setAddressBookState(c.getInt(c.getColumnIndex("addressBookState")));
        return ug;
    }

    // A group reply without a userGroup block (the user is no member) stores nothing.
    public void saveUserGroup(UserGroupBean ug) {
        if (ug == null) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("ugId", ug.getUgId());
        cv.put("userId", ug.getUserId());
        cv.put("groupId", ug.getGroupId());
        cv.put("nickName", ug.getNickName());
        cv.put("joinTime", ug.getJoinTime());
        cv.put("delTime", ug.getDelTime());
        cv.put("autoRecState", ug.getAutoRecState());
        cv.put("topSetState", ug.getTopSetState());
        cv.put("topSetTimestamp", ug.getTopSetTimestamp());
        cv.put("msgTipState", ug.getMsgTipState());
        cv.put("ttsState", ug.getTtsState());
        cv.put("shareLocationState", ug.getShareLocationState());
        cv.put("state", ug.getState());
        cv.put("msgVoiceState", ug.getMsgVoiceState());
        cv.put("userState", ug.getUserState());
        cv.put("userManagerState", ug.getUserManagerState());
        cv.put("addressBookState", ug.getAddressBookState());
        // replace inserts the row, first deleting any existing row that clashes on one of the
        // table's unique keys, so saving a membership again overwrites it instead of failing.
        dbHelper.getReadableDatabase().replace("tb_usergroup", null, cv);
    }
}
