package unnamed;

/**
 * Contacts in the per-user database, as DBManager hands them out. No screen or service reads them
 * yet, so it holds only the database it was given.
 */
public class ContactDao {
    public final DatabaseHelper dbHelper;

    public ContactDao(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }
}
