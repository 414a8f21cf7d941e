package unnamed;

/**
 * Intercom channels in the per-user database, as DBManager hands them out. No screen or service reads them
 * yet, so it holds only the database it was given.
 */
public class ChannelDao {
    public final DatabaseHelper dbHelper;

    public ChannelDao(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }
}
