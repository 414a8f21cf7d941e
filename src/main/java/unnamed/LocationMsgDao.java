package unnamed;

/**
 * Location messages (tb_locationmsg), keyed by the most significant bits of their session id.
 */
public class LocationMsgDao {
    public final DatabaseHelper dbHelper;

    public LocationMsgDao(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void updateStatus(long msgId, int status) {
        dbHelper.getReadableDatabase().execSQL("update tb_locationmsg set status=? where msgId=?",
                new Object[]{status, msgId});
    }
}
