/*
 * Stores group members in the tb_groupmember table through the shared DatabaseHelper. Rows are
 * written by column name in saveMember but read back by column position in getGroupMember, so both
 * depend on the table's column order. pageMembers and removeMembersExcept first select matching
 * rows, then call getGroupMember or setMemberState once per row.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrerel.voice.entity.GroupMemberBean;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberDao {
    public DatabaseHelper dbHelper;

    public GroupMemberDao(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * 将除了传入用户外的所有群成员状态设为 3
     *
     * @param groupId 群组ID
     * @param list    传入用户
     */
    public void removeMembersExcept(long groupId, List<GroupMemberBean> list) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            StringBuilder sb = new StringBuilder();
            sb.append("select * from tb_groupmember");
            sb.append(" where groupId=").append(groupId);
            // Each listed user adds one exclusion; an empty list leaves only the groupId filter,
            // so every member of the group gets state 3.
            for (GroupMemberBean di : list) {
                sb.append(" and userId!=")
                        .append(di.getUserId());
            }
            Cursor c = db.rawQuery(sb.toString(), null);
            try {
                while (c.moveToNext()) {
                    // Column 1 is read as the userId, the same position getGroupMember uses.
                    setMemberState(groupId, c.getLong(1), 3);
                }
            } finally {
                c.close();
            }
        } catch (Exception e) {
            // Failures, including a null list, are only logged, so callers cannot tell whether any
            // state changed.
            Logger.log(e.toString());
        }
    }

    /**
     * 按userId和groupId获取群成员基本信息
     */
    public GroupMemberBean getGroupMember(long groupId, long userId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        GroupMemberBean gm = null;
        Cursor c = db.rawQuery("select * from tb_groupmember where groupId=?  and userId=?",
                new String[]{String.valueOf(groupId), String.valueOf(userId)});
        // Only the first matching row is used; with no match the method returns null.
        if (c.moveToNext()) {
            gm = new GroupMemberBean();
            gm.setUgId(c.getLong(0));
            gm.setUserId(c.getLong(1));
            gm.setGroupId(c.getLong(2));
            gm.setNickName(c.getString(3));
            gm.setIcon(c.getString(4));
            gm.setLetter(c.getString(5));
            gm.setGender(c.getInt(6));
            gm.setJoinTime(c.getLong(7));
            gm.setState(c.getInt(8));
            gm.setUserState(c.getInt(9));
            // saveMember stores 1 for an admin, so any other value reads as false.
            gm.setAdmin(c.getInt(10) == 1);
            gm.setUserNickName(c.getString(11));
            gm.setUserManagerState(c.getInt(12));
        }
        c.close();
        return gm;
    }

    /**
     * 分页获取状态为 1 的群成员，管理员在前，按加入时间升序
     */
    public List<GroupMemberBean> pageMembers(long groupId, int page, int size) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        List<GroupMemberBean> members = new ArrayList<>();
        // A page of zero or less is treated as page 1; page 3 with size 20 yields "limit 40, 20",
        // skipping 40 rows.
        Cursor c = db.rawQuery("select * from tb_groupmember where groupId=" + groupId
                + " and state=1"
                + " order by isAdmin desc, "
                + "joinTime asc  limit "
                + ((page <= 0 ? 1 : page) - 1) * size + ", " + size, null);
        while (c.moveToNext()) {
            // Columns 2 and 1 are groupId and userId, so each row is looked up again to build the
            // full bean.
            members.add(getGroupMember(c.getLong(2), c.getLong(1)));
        }
        c.close();
        return members;
    }

    public void saveMember(GroupMemberBean gm) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("ugId", gm.getUgId());
        cv.put("userId", gm.getUserId());
        cv.put("groupId", gm.getGroupId());
        cv.put("nickName", gm.getNickName());
        cv.put("icon", gm.getIcon());
        cv.put("letter", gm.getLetter());
        cv.put("gender", gm.getGender());
        cv.put("joinTime", gm.getJoinTime());
        cv.put("state", gm.getState());
        cv.put("privilegeState", gm.getUserState());
        cv.put("isAdmin", gm.isAdmin() ? 1 : 0);
        cv.put("groupNickname", gm.getUserNickName());
        cv.put("administratorState", gm.getUserManagerState());
        // A row that conflicts with this one on a unique or primary key is replaced; otherwise a
        // new row is inserted, so saving an existing member overwrites all its columns.
        db.replace("tb_groupmember", null, cv);
    }

    /**
     * 设置群成员的状态信息
     */
    public void setMemberState(long groupId, long userId, int state) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // A pair with no matching row updates nothing and raises no error.
        db.execSQL("update tb_groupmember set state="
                + state + " where groupId=" + groupId + " and "
                + "userId=" + userId);
    }
}
