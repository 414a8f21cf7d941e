/*
 * Reads and writes the tb_recentchat table of recent conversations, each identified by uid and
 * type, through the shared DatabaseHelper. queryRecentChats returns one page and builds a
 * multi-key ORDER BY from these sources, in order: the active chat while Bluetooth is connected,
 * the latest conversation, saved shortcut keys, the pin flag and the timestamp. The other methods
 * each do one task: delete a row, list chats active in the last hour, read an unread count or the
 * @-mention flag, or upsert a row.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.service.BluetoothService;

import java.util.ArrayList;
import java.util.List;

public class RecentChatDao {
  public final DatabaseHelper dbHelper;

  public RecentChatDao(DatabaseHelper dbHelper) {
    this.dbHelper = dbHelper;
  }

  /**
   * Deletes every row that matches both uid and type.
   */
  public void deleteRecent(long uid, int type) {
    dbHelper
        .getReadableDatabase()
        .execSQL(
            "delete from tb_recentchat where uid=" + uid + " and type=" + type);
  }

  public List queryRecentChats(long userId, int page, int pageSize) {
    SQLiteDatabase sqLiteDatabase = this.dbHelper.getReadableDatabase();
    // Pages start at 1, and page 0 or a negative page is treated as page 1; for example, page 3
    // with pageSize 20 gives offset 40.
    int offset = ((page <= 0 ? 1 : page) - 1) * pageSize;
    BluetoothService service = BluetoothService.getService();
    // Each ORDER BY key is a boolean expression sorted desc, so rows where it is true come first;
    // each fragment ends in ", " so the next one can be chained after it.
    String shortcutOrder = "";
    // While a Bluetooth device is connected, the active chat is sorted first
    String activeOrder =
        service != null && BluetoothService.getService().hasConnectedDevice()
            ? "uid="
                + NetWorkerService.getInstance().activeChat[0]
                + " and type="
                + NetWorkerService.getInstance().activeChat[1]
                + " desc, "
            : "";
    try {
      EvdenexIMApp app = EvdenexIMApp.getInstance();
      // Each shortcut key is a "type,uid" string. A malformed entry throws and is logged, which
      // leaves shortcutOrder empty, so the query runs without shortcut ordering.
      List keys = PrefsUtil.getShortcutKeys(app, app.uid);
      if (!keys.isEmpty()) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
          String s = (String) keys.get(i);
          String[] args = s.split(",");
          long type = Long.parseLong(args[0]);
          long uid = Long.parseLong(args[1]);
          sb.append("type");
          sb.append("=");
          sb.append(type);
          sb.append(" AND ");
          sb.append("uid");
          sb.append("=");
          sb.append(uid);
          // Keys are appended in list order, so earlier shortcuts outrank later ones.
          sb.append(" DESC, ");
        }
        shortcutOrder = sb.toString();
      }
    } catch (Exception e) {
      Logger.log(e.toString());
    }

    // For example, with no Bluetooth link and no shortcuts, the order is the latest conversation
    // first, then pinned rows, then the newest timestamps.
    String sql =
        "select * from tb_recentchat order by "
            + activeOrder
            + " uid=(select uid from tb_recentchat order by timestamp desc limit 0,1) and type=(select type from tb_recentchat order by timestamp desc limit 0,1) desc, "
            + shortcutOrder
            + "isTop desc, timestamp desc limit "
            + offset
            + ","
            + pageSize;
    Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
    List list = new ArrayList<>();

    while (cursor.moveToNext()) {
      // Each row becomes a RecentChatBean filled from all nine columns, which are looked up by
      // name.
      RecentChatBean obj = new RecentChatBean();
      int v = cursor.getColumnIndex("uid");
      obj.setUid(cursor.getLong(v));
      v = cursor.getColumnIndex("name");
      obj.setName(cursor.getString(v));
      v = cursor.getColumnIndex("type");
      obj.setType(cursor.getInt(v));
      v = cursor.getColumnIndex("content");
      obj.setContent(cursor.getString(v));
      v = cursor.getColumnIndex("timestamp");
      obj.setTimestamp(cursor.getLong(v));
      v = cursor.getColumnIndex("avatar");
      obj.setAvatar(cursor.getString(v));
      v = cursor.getColumnIndex("unreadcount");
      obj.setUnReadCount(cursor.getInt(v));
      v = cursor.getColumnIndex("isTop");
      obj.setIsTop(cursor.getInt(v));
      v = cursor.getColumnIndex("isAt");
      obj.setIsAt(cursor.getInt(v));
      list.add(obj);
    }

    cursor.close();
    return list;
  }

  public List queryRecentUids() {
    SQLiteDatabase sqLiteDatabase = this.dbHelper.getReadableDatabase();
    String sql = "SELECT uid,type FROM tb_recentchat WHERE timestamp>=? ORDER BY timestamp desc";
    // Only rows stamped within the last hour (3600000 ms) are returned, newest first, which
    // assumes timestamp holds epoch milliseconds.
    String[] args = new String[] {String.valueOf(System.currentTimeMillis() - 3600000L)};
    Cursor cursor = sqLiteDatabase.rawQuery(sql, args);
    List list = new ArrayList<>();
    while (cursor.moveToNext()) {
      RecentChatBean bean = new RecentChatBean();
      // Columns are read by position, matching the uid,type order in the SELECT.
      bean.setUid(cursor.getLong(0));
      bean.setType(cursor.getInt(1));
      list.add(bean);
    }
    cursor.close();
    return list;
  }

  public int getUnreadCount(long uid, int type) {
    int count = 0;

    try {
      String condition = "";
      // The uid and type filters are added only when positive, so 0 matches any; for example, uid
      // 0 and type 2 give "where unreadcount >0  and type=2".
      if (uid > 0L) {
        StringBuilder builder = new StringBuilder();
        builder.append(" and ");
        builder.append("uid");
        builder.append("=");
        builder.append(uid);
        condition = builder.toString();
      }

      if (type > 0) {
        StringBuilder builder = new StringBuilder();
        builder.append(condition);
        builder.append(" and ");
        builder.append("type");
        builder.append("=");
        builder.append(type);
        condition = builder.toString();
      }

      String sql = "select unreadcount from tb_recentchat where unreadcount >0 " + condition;

      Cursor cursor = this.dbHelper.getReadableDatabase().rawQuery(sql, null);

      // Only the first matching row's count is returned, not a sum; no rows, or any exception,
      // yields 0.
      if (cursor.moveToNext()) {
        int index = cursor.getColumnIndex("unreadcount");
        count = cursor.getInt(index);
      }
      cursor.close();
    } catch (Exception e) {
      Logger.log(e.toString());
    }
    return count;
  }

  public boolean hasAtMe(long uid) {
    int isAt = 0;
    SQLiteDatabase sqLiteDatabase = this.dbHelper.getReadableDatabase();
    StringBuilder sql = new StringBuilder();
    sql.append("select ");
    sql.append("isAt");
    sql.append(" from ");
    sql.append("tb_recentchat");
    sql.append(" where ");
    sql.append("uid");
    sql.append(" = ");
    sql.append(uid);
    sql.append(" and ");
    sql.append("type");
    // Only type 2 rows are checked; the result is true only when isAt is exactly 1, and a missing
    // row gives false.
    sql.append("=2");
    Cursor cursor = sqLiteDatabase.rawQuery(sql.toString(), null);

    if (cursor.moveToNext()) {
      isAt = cursor.getInt(cursor.getColumnIndex("isAt"));
    }

    cursor.close();
    return isAt == 1;
  }

  public void saveRecent(RecentChatBean bean) {
    SQLiteDatabase sqLiteDatabase = this.dbHelper.getReadableDatabase();
    ContentValues values = new ContentValues();
    values.put("uid", Long.valueOf(bean.getUid()));
    values.put("name", bean.getName());
    values.put("type", Integer.valueOf(bean.getType()));
    values.put("content", bean.getContent());
    values.put("timestamp", Long.valueOf(bean.getTimestamp()));
    values.put("avatar", bean.getAvatar());
    values.put("unreadcount", Integer.valueOf(bean.getUnReadCount()));
    values.put("isTop", Integer.valueOf(bean.getIsTop()));
    values.put("isAt", Integer.valueOf(bean.getIsAt()));
    // replace issues INSERT OR REPLACE, so a row that clashes on a unique key of the table is
    // overwritten rather than duplicated.
    sqLiteDatabase.replace("tb_recentchat", null, values);
  }
}
