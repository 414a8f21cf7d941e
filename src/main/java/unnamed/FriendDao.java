package unnamed;

/**
 * Friends in the per-user database, as DBManager hands them out. No screen or service reads them
 * yet, so it holds only the database it was given.
 */
public class FriendDao {
    public final DatabaseHelper dbHelper;

    public FriendDao(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }
}
