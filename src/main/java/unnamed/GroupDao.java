package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrerel.voice.entity.GroupBean;

/**
 * Groups (tb_group) as the server's group reply gives them.
 */
public class GroupDao {
    public final DatabaseHelper dbHelper;

    public GroupDao(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    // 0 when the group is not stored.
    public int getState(long gid) {
        int state = 0;
        Cursor c = dbHelper.getReadableDatabase().rawQuery("select state from tb_group where gId=?",
                new String[]{String.valueOf(gid)});
        if (c.moveToNext()) {
            state = c.getInt(0);
        }
        c.close();
        return state;
    }

    /**
     * Null when the group is not stored. The user's own membership row comes with it, as in the
     * server's reply; the members do not.
     */
    public GroupBean findById(long gid) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String[] args = new String[]{String.valueOf(gid)};
        GroupBean group = null;
        Cursor c = db.rawQuery("select gId, name, icon, adminUserId, state from tb_group where gId=?", args);
        if (c.moveToNext()) {
            group = new GroupBean();
            group.setgId(c.getLong(0));
            group.setName(c.getString(1));
            group.setIcon(c.getString(2));
            group.setAdminUserId(c.getLong(3));
            group.setState(c.getInt(4));
        }
        c.close();
        if (group != null) {
            // The per-user database holds only this user's memberships.
            Cursor u = db.rawQuery("select * from tb_usergroup where groupId=?", args);
            if (u.moveToNext()) {
                group.setUserGroup(UserGroupDao.read(u));
            }
            u.close();
        }
        return group;
    }

    public void saveGroup(GroupBean group) {
        ContentValues cv = new ContentValues();
        cv.put("gId", group.getgId());
        cv.put("name", group.getName());
        cv.put("icon", group.getIcon());
        cv.put("adminUserId", group.getAdminUserId());
        cv.put("state", group.getState());
        dbHelper.getReadableDatabase().replace("tb_group", null, cv);
    }

    // Sets the name the recent-chat list shows for the group.
    public void setRecentName(long gid, String name) {
        dbHelper.getReadableDatabase().execSQL("update tb_recentchat set name=? where uid=? and type=2",
                new Object[]{name, gid});
    }
}
