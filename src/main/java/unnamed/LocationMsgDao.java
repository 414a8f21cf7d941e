/*
 * Writes location-message rows: save inserts a row or replaces one that clashes on a key, and
 * updateStatus changes the status of an existing row.
 */
package unnamed;

/**
 * Location messages (tb_locationmsg), keyed by the most significant bits of their session id.
 */
public class LocationMsgDao {
    public final DatabaseHelper dbHelper;

    public LocationMsgDao(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void save(long msgId, String sessionId, int status) {
        dbHelper.getWritableDatabase().execSQL("replace into tb_locationmsg(msgId, sessionid, status) values(?, ?, ?)",
                new Object[]{msgId, sessionId, status});
    }

    /**
     * Changes nothing when no row has this msgId, so save must have run first.
     */
    public void updateStatus(long msgId, int status) {
        dbHelper.getReadableDatabase().execSQL("update tb_locationmsg set status=? where msgId=?",
                new Object[]{status, msgId});
    }
}
