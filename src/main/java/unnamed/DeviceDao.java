package unnamed;

/**
 * Bound devices in the per-user database, as DBManager hands them out. No screen or service reads them
 * yet, so it holds only the database it was given.
 */
public class DeviceDao {
    public final DatabaseHelper dbHelper;

    public DeviceDao(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }
}
