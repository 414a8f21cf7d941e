/*
 * Stores and queries chat message rows in the tb_newminemsg SQLite table through the supplied
 * DatabaseHelper. saveMessage writes a whole message bean as one row; the readers rebuild beans by
 * column position, and the updaters change messagestatus or isOffline for rows picked by session
 * id, peer id, type and status. Status and type values are the ordinals of Message2's enums, so
 * the stored numbers follow the enum declaration order. updateOfflineStatus alone runs on a
 * background executor and announces its change with a broadcast; every other method works on the
 * calling thread.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.text.TextUtils;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.EvdenexMsgBean;

import java.util.ArrayList;
import java.util.List;

public class EvdenexMessageDao {
    // 数据库帮助类
    public final DatabaseHelper dbHelper;

    public EvdenexMessageDao(DatabaseHelper databaseHelper) {
        dbHelper = databaseHelper;
    }

    /**
     * Copies every bean field into one row, storing the two booleans as 1 or 0. replace inserts
     * the row, or, when it clashes with a unique or primary key of the table, deletes the clashing
     * row first, so saving a bean again overwrites the stored row instead of failing.
     */
    public void saveMessage(EvdenexMsgBean messageBean) {
        SQLiteDatabase sQLiteDatabase = this.dbHelper.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("msgId", Long.valueOf(messageBean.getMsgId()));
        contentValues.put("targetid", Long.valueOf(messageBean.getTargetid()));
        contentValues.put("sourceid", Long.valueOf(messageBean.getSourceid()));
        contentValues.put("targettype", Integer.valueOf(messageBean.getTargettype()));
        contentValues.put("sessionid", messageBean.getSessionid());
        contentValues.put("timestamp", Long.valueOf(messageBean.getTimestamp()));
        contentValues.put("payloadtype", Integer.valueOf(messageBean.getPayloadtype()));
        contentValues.put("sourcegroupid", Long.valueOf(messageBean.getSourcegroupid()));
        contentValues.put("messagetype", Integer.valueOf(messageBean.getMessagetype()));
        contentValues.put("text", messageBean.getText());
        contentValues.put("mediaFilePath", messageBean.getMediaFilePath());
        contentValues.put("duration", Long.valueOf(messageBean.getDuration()));
        contentValues.put("messagestatus", Integer.valueOf(messageBean.getMessagestatus()));
        contentValues.put("timestring", Long.valueOf(messageBean.getTimestring()));
        contentValues.put("iuser_id", Long.valueOf(messageBean.getIuser_id()));
        contentValues.put("iuser_displayname", messageBean.getIuser_displayname());
        contentValues.put("iuser_avatarfilepath", messageBean.getIuser_avatarfilepath());
        contentValues.put("isOffline", Integer.valueOf(messageBean.isOffline() ? 1 : 0));
        contentValues.put("isComplete", Integer.valueOf(messageBean.isComplete() ? 1 : 0));
        sQLiteDatabase.replace("tb_newminemsg", null, contentValues);
    }

    /**
     * Returns failed sends whose timestamp is newer than now minus 3,600,000 and orders them
     * oldest first; the stored timestamp is compared directly with System.currentTimeMillis, so
     * with a clock of 10,000,000 only rows with timestamp above 6,400,000 come back.
     */
    public List getFailedMessages() {
        SQLiteDatabase sQLiteDatabase = this.dbHelper.getReadableDatabase();
        long currentTimeMillis = System.currentTimeMillis() - 3600000;
        Cursor rawQuery = sQLiteDatabase.rawQuery("select * from tb_newminemsg where messagestatus=" + Message2.MessageStatus.SEND_FAILED.ordinal() + " and timestamp>" + currentTimeMillis + " order by timestamp asc", null);
        ArrayList arrayList2 = new ArrayList();
        while (rawQuery.moveToNext()) {
            EvdenexMsgBean evdenexMsgBean = new EvdenexMsgBean();
            // Columns are read by position 0 to 17 from select *, so this mapping relies on the
            // table columns being in the order msgId, targetid, sourceid and so on through
            // isOffline; isComplete is not read back.
            evdenexMsgBean.setMsgId(rawQuery.getLong(0));
            evdenexMsgBean.setTargetid(rawQuery.getLong(1));
            evdenexMsgBean.setSourceid(rawQuery.getLong(2));
            evdenexMsgBean.setTargettype(rawQuery.getInt(3));
            evdenexMsgBean.setSessionid(rawQuery.getString(4));
            evdenexMsgBean.setTimestamp(rawQuery.getLong(5));
            evdenexMsgBean.setPayloadtype(rawQuery.getInt(6));
            evdenexMsgBean.setSourcegroupid(rawQuery.getLong(7));
            evdenexMsgBean.setMessagetype(rawQuery.getInt(8));
            evdenexMsgBean.setText(rawQuery.getString(9));
            evdenexMsgBean.setMediaFilePath(rawQuery.getString(10));
            evdenexMsgBean.setDuration(rawQuery.getLong(11));
            evdenexMsgBean.setMessagestatus(rawQuery.getInt(12));
            evdenexMsgBean.setTimestring(rawQuery.getLong(13));
            evdenexMsgBean.setIuser_id(rawQuery.getLong(14));
            evdenexMsgBean.setIuser_displayname(rawQuery.getString(15));
            evdenexMsgBean.setIuser_avatarfilepath(rawQuery.getString(16));
            evdenexMsgBean.setOffline(rawQuery.getInt(17) == 1);
            arrayList2.add(evdenexMsgBean);
        }
        rawQuery.close();
        return arrayList2;
    }

    /**
     * True when at least one row carries this session id; an empty or null id, or any database
     * error, which is logged, gives false.
     */
    public boolean hasSession(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return false;
        }
        try {
            SQLiteDatabase sQLiteDatabase = dbHelper.getReadableDatabase();
            Cursor rawQuery = sQLiteDatabase.rawQuery("SELECT * FROM tb_newminemsg WHERE sessionid=?", new String[]{sessionId});
            boolean z = rawQuery.getCount() > 0;
            rawQuery.close();
            return z;
        } catch (Exception e) {
            Logger.log(e.toString());
            return false;
        }
    }

    /**
     * Same test as hasSession but only rows flagged isComplete=1 count, so a session that is
     * stored but not complete gives false.
     */
    public boolean isSessionComplete(String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return false;
        }
        try {
            SQLiteDatabase sQLiteDatabase = dbHelper.getReadableDatabase();
            Cursor rawQuery = sQLiteDatabase.rawQuery("SELECT * FROM tb_newminemsg WHERE sessionid=? AND isComplete=1", new String[]{sessionId});
            boolean z = rawQuery.getCount() > 0;
            rawQuery.close();
            return z;
        } catch (Exception e) {
            Logger.log(e.toString());
            return false;
        }
    }

    /**
     * Sets the status on every row with this session id; the id is bound as a parameter while the
     * integer status goes into the SQL text. An empty or null id changes nothing.
     */
    public void updateMessageStatus(String sessionId, int messageStatus) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }

        dbHelper.getReadableDatabase().execSQL("UPDATE tb_newminemsg SET messagestatus=" + messageStatus + " where sessionid=?", new String[]{sessionId});
    }

    /**
     * Moves rows sent by the app's current uid to this target, with targettype 1, status succeeded
     * or arrived and one of the listed payload types, into the listened state.
     */
    public void markSentListened(long targetId) {
        dbHelper.getReadableDatabase().execSQL("UPDATE tb_newminemsg SET messagestatus=" + Message2.MessageStatus.SEND_LISTENED.ordinal() + " where sourceid=" + EvdenexIMApp.getInstance().uid + " and targetid=" + targetId + " and targettype=1 and (messagestatus=" + Message2.MessageStatus.SEND_SUCCEED.ordinal() + " or messagestatus=" + Message2.MessageStatus.SEND_ARRIVED.ordinal() + ") and (payloadtype=4 or payloadtype=14 or payloadtype=30 or payloadtype=51 or payloadtype=31)");
    }

    /**
     * Uses exactly the filter of markSentListened and returns the matching session ids, so it must
     * run before that method to see those rows: once marked listened they no longer match either
     * query.
     */
    public List getPlayableSessionIds(long targetId) {
        Cursor rawQuery = dbHelper.getReadableDatabase().rawQuery("select sessionid from tb_newminemsg where sourceid=" + EvdenexIMApp.getInstance().uid + " and targetid=" + targetId + " and targettype=1 and (messagestatus=" + Message2.MessageStatus.SEND_SUCCEED.ordinal() + " or messagestatus=" + Message2.MessageStatus.SEND_ARRIVED.ordinal() + ") and (payloadtype=4 or payloadtype=14 or payloadtype=30 or payloadtype=51 or payloadtype=31)", null);
        ArrayList arrayList = new ArrayList();
        while (rawQuery.moveToNext()) {
            arrayList.add(rawQuery.getString(0));
        }
        rawQuery.close();
        return arrayList;
    }

    /**
     * Returns at once; the update runs on the shared executor, so callers cannot rely on the row
     * having changed when this method returns.
     */
    public void updateOfflineStatus(String sessionId, boolean isOffline) {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        ExecutorHolder2.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Wait up to about a second for the message row to be stored
                int i = 0;
                // Checks hasSession up to 11 times with at most 10 sleeps of 100 ms; if the row is
                // still missing after the last check, the update below runs anyway and simply
                // changes no rows.
                while (!EvdenexMessageDao.this.hasSession(sessionId)) {
                    if (i >= 10) {
                        break;
                    }
                    SystemClock.sleep(100);
                    i++;
                }
                EvdenexMessageDao.getDbHelper(EvdenexMessageDao.this).getWritableDatabase().execSQL("UPDATE tb_newminemsg SET isOffline=" + (isOffline ? 1 : 0) + " where sessionid=?", new String[]{sessionId});
                // The broadcast carrying the session id is sent whether or not a row was updated,
                // so receivers should read the stored status again rather than assume it changed.
                Intent intent = new Intent("com.solrerel.voice.derived.update_msg_status");
                intent.putExtra("sessionId", sessionId);
                EvdenexIMApp.getInstance().getContext().sendBroadcast(intent);
            }
        });
    }

    /**
     * Finds the row with this session id where the user is sender or receiver; if several rows
     * match, the loop keeps the last one the cursor returned, and null means an empty id or no
     * match.
     */
    public EvdenexMsgBean findMessage(long userId,String sessionId) {
        if (TextUtils.isEmpty(sessionId)) {
            return null;
        }
        EvdenexMsgBean evdenexMsgBean = null;

        Cursor rawQuery = dbHelper.getReadableDatabase().rawQuery("select * from tb_newminemsg where (sourceid=? or targetid=? )  and sessionid=? ", new String[]{String.valueOf(userId), String.valueOf(userId), sessionId});
        while (rawQuery.moveToNext()) {
            evdenexMsgBean = new EvdenexMsgBean();
            evdenexMsgBean.setMsgId(rawQuery.getLong(0));
            evdenexMsgBean.setTargetid(rawQuery.getLong(1));
            evdenexMsgBean.setSourceid(rawQuery.getLong(2));
            evdenexMsgBean.setTargettype(rawQuery.getInt(3));
            evdenexMsgBean.setSessionid(rawQuery.getString(4));
            evdenexMsgBean.setTimestamp(rawQuery.getLong(5));
            evdenexMsgBean.setPayloadtype(rawQuery.getInt(6));
            evdenexMsgBean.setSourcegroupid(rawQuery.getLong(7));
            evdenexMsgBean.setMessagetype(rawQuery.getInt(8));
            evdenexMsgBean.setText(rawQuery.getString(9));
            evdenexMsgBean.setMediaFilePath(rawQuery.getString(10));
            evdenexMsgBean.setDuration(rawQuery.getLong(11));
            evdenexMsgBean.setMessagestatus(rawQuery.getInt(12));
            evdenexMsgBean.setTimestring(rawQuery.getLong(13));
            evdenexMsgBean.setIuser_id(rawQuery.getLong(14));
            evdenexMsgBean.setIuser_displayname(rawQuery.getString(15));
            evdenexMsgBean.setIuser_avatarfilepath(rawQuery.getString(16));
            evdenexMsgBean.setOffline(rawQuery.getInt(17) == 1);
        }
        rawQuery.close();
        return evdenexMsgBean;
    }

    public void deleteMessages(long userId, int targetType) {
        // Deletes every row of this target type in which the user is sender or receiver, except
        // rows whose msgId is 1000.
        dbHelper.getReadableDatabase().execSQL("delete from tb_newminemsg where (sourceid=" + userId + " or targetid=" + userId + ") and targettype=" + targetType + " and msgId!=1000");
    }

    /**
     * Never returns null: with no received voice message it returns a fresh bean holding only
     * default values; otherwise it fills just the media path, target type, source id and source
     * group id of the newest one by timestamp.
     */
    public EvdenexMsgBean getLatestVoiceMessage() {
        Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery("select * from tb_newminemsg where messagetype=" + Message2.MessageType.RECEIVE_VOICE.ordinal() + " order by timestamp desc limit 0,1", null);
        EvdenexMsgBean evdenexMsgBean = new EvdenexMsgBean();
        if (cursor.moveToNext()) {
            evdenexMsgBean.setMediaFilePath(cursor.getString(10));
            evdenexMsgBean.setTargettype(cursor.getInt(3));
            evdenexMsgBean.setSourceid(cursor.getLong(2));
            evdenexMsgBean.setSourcegroupid(cursor.getLong(7));
        }
        cursor.close();
        return evdenexMsgBean;
    }

    public void markVoiceReceived(long targetId, int targetType) {
        // Marks received voice and voice-mail rows still in the receiving state as received for
        // this peer; the peer id fills both the sourceid and the targetid placeholder.
        this.dbHelper.getReadableDatabase().execSQL("UPDATE tb_newminemsg SET messagestatus=" + Message2.MessageStatus.RECEIVE_SUCCEED.ordinal() + " where ( sourceid=? or targetid=? ) and targettype=? and messagestatus=" + Message2.MessageStatus.RECEIVE_GOING.ordinal() + " and (messagetype=" + Message2.MessageType.RECEIVE_VOICE.ordinal() + " or messagetype=" + Message2.MessageType.RECEIVE_VOICE_MAIL.ordinal() + ")", new String[]{String.valueOf(targetId), String.valueOf(targetId), String.valueOf(targetType)});
    }

    /**
     * Turns every row still in the sending state into failed, across all sessions; those from the
     * last hour then appear in getFailedMessages.
     */
    public void resetSendingToFailed() {
        this.dbHelper.getReadableDatabase().execSQL("UPDATE tb_newminemsg SET messagestatus=" + Message2.MessageStatus.SEND_FAILED.ordinal() + " where messagestatus=" + Message2.MessageStatus.SEND_GOING.ordinal());
    }

    /**
     * Reads the status of the first matching row; 0 comes back both for an empty id and for no
     * row, and 0 is also the ordinal of the first MessageStatus constant, so callers cannot tell
     * these cases apart.
     */
    public int getMessageStatusBySession(String sessionId) {
        int messageStatus = 0;
        if (TextUtils.isEmpty(sessionId)) {
            return messageStatus;
        }
        Cursor rawQuery = dbHelper.getReadableDatabase().rawQuery("SELECT messagestatus FROM tb_newminemsg where sessionid=?", new String[]{sessionId});
        if (rawQuery.moveToNext()) {
            messageStatus = rawQuery.getInt(rawQuery.getColumnIndex("messagestatus"));
        }
        rawQuery.close();
        return messageStatus;
    }

    /**
     * Static accessor through which the Runnable in updateOfflineStatus reaches the helper.
     */
    public static DatabaseHelper getDbHelper(EvdenexMessageDao evdenexMessageDao) {
        return evdenexMessageDao.dbHelper;
    }
}
