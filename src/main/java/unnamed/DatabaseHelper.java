package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Objects;

/**
 * The signed-in user's IM database, one file per uid. Several DAOs read rows by column position
 * ("select *" then getXxx(n)), so the column order below is part of their contract.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    public static String dbUid;
    public static volatile DatabaseHelper instance;
    public final Context appContext;

    public DatabaseHelper(Context context, String uid) {
        super(context, "im_" + uid + ".db", null, 1);
        this.appContext = context;
        dbUid = uid;
    }

    public static synchronized DatabaseHelper getInstance(Context context, String uid) {
        Context appContext = context.getApplicationContext();
        // Another account (or a new application object) gets its own file; holders of the old
        // helper keep a closed object, as with DeviceDbHelper.
        if (instance != null && (!Objects.equals(dbUid, uid) || instance.appContext != appContext)) {
            instance.close();
            instance = null;
        }
        if (instance == null) {
            instance = new DatabaseHelper(appContext, uid);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // UserDao.queryUser reads columns 0..33 in this order. UserDao.saveUser writes neither
        // auto-play setting, so a friend's voice plays as NetWorkerService assumes for a sender it
        // does not know: on the connected soundbox, not on the phone.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_user(uid INTEGER PRIMARY KEY, nmId TEXT, phoneNum TEXT, nickName TEXT, signature TEXT, icon TEXT, letter TEXT, gender INTEGER, seachSet INTEGER, friendSet INTEGER, state INTEGER, onlineState INTEGER, regTime INTEGER, lastLoginTime INTEGER, avatar TEXT, ufId INTEGER, userId INTEGER, friendUserId INTEGER, aliasName TEXT, fromType INTEGER, fromGroupId TEXT, applyInfo TEXT, applyTime INTEGER, agreeTime INTEGER, rejectTime INTEGER, delTime INTEGER, friendstate INTEGER, applyType INTEGER, black2Friend INTEGER, black2User INTEGER, topSet INTEGER, msgTipSet INTEGER, bleAutoPlay INTEGER DEFAULT 1, phoneAutoPlay INTEGER DEFAULT 0)");
        // GroupMemberDao.getGroupMember reads columns 0..12 in this order.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_groupmember(ugId INTEGER, userId INTEGER, groupId INTEGER, nickName TEXT, icon TEXT, letter TEXT, gender INTEGER, joinTime INTEGER, state INTEGER, privilegeState INTEGER, isAdmin INTEGER, groupNickname TEXT, administratorState INTEGER, UNIQUE(groupId, userId))");
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_recentchat(uid INTEGER, name TEXT, type INTEGER, content TEXT, timestamp INTEGER, avatar TEXT, unreadcount INTEGER, isTop INTEGER, isAt INTEGER, UNIQUE(uid, type))");
        // EvdenexMessageDao reads columns 0..17 in this order. msgId is not unique: failed sends
        // are stored without one.
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_newminemsg(msgId INTEGER, targetid INTEGER, sourceid INTEGER, targettype INTEGER, sessionid TEXT, timestamp INTEGER, payloadtype INTEGER, sourcegroupid INTEGER, messagetype INTEGER, text TEXT, mediaFilePath TEXT, duration INTEGER, messagestatus INTEGER, timestring INTEGER, iuser_id INTEGER, iuser_displayname TEXT, iuser_avatarfilepath TEXT, isOffline INTEGER, isComplete INTEGER, UNIQUE(sessionid))");
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_group(gId INTEGER PRIMARY KEY, name TEXT, icon TEXT, adminUserId INTEGER, state INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_usergroup(ugId INTEGER, userId INTEGER, groupId INTEGER, nickName TEXT, joinTime INTEGER, delTime INTEGER, autoRecState INTEGER, topSetState INTEGER, topSetTimestamp INTEGER, msgTipState INTEGER, ttsState INTEGER, shareLocationState INTEGER, state INTEGER, msgVoiceState INTEGER, userState INTEGER, userManagerState INTEGER, addressBookState INTEGER, UNIQUE(groupId, userId))");
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_tempsession(userId INTEGER PRIMARY KEY, scanTime INTEGER, sessionDuration INTEGER, qrCodeId TEXT, codeCategory INTEGER, tempCode INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_locationmsg(msgId INTEGER PRIMARY KEY, sessionid TEXT, status INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS tb_onewayintercom(userId INTEGER PRIMARY KEY, receivedTime INTEGER, onewayDuration INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only schema so far.
    }
}
