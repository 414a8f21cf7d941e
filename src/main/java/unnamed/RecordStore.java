/*
 * Stores AppInfo records in a RecordDatabase built from RecordDbConfig. queryAll reads all
 * records. saveRecord inserts a record with a new key; for an existing key it updates the stored
 * row unless an equal record is already there. Failures are reported or printed, never thrown.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public final class RecordStore {
  public Context context;
  
  public RecordDatabase database;
  
  public RecordStore(Context context, boolean quiet) {
    this.context = context;
    this.database = createDatabase(context, quiet);
  }
  
  /**
   * Returns null when construction fails. With quiet set, the error report is skipped and the
   * constructor leaves database null.
   */
  public static RecordDatabase createDatabase(Context context, boolean quiet) {
    try {
      return new RecordDatabase(context, RecordDatabase.createSpec(RecordDbConfig.class));
    } catch (Throwable throwable) {
      if (!quiet)
        ErrorReporter.report(throwable, "sd", "gdb"); 
      return null;
    } 
  }
  
  public final List queryAll() {
    try {
      String where = AppInfo.selectAllClause();
      return this.database.query(where, AppInfo.class, true);
    } catch (Throwable throwable) {
      throwable.printStackTrace();
      return null;
    } 
  }
  
  public final void saveRecord(AppInfo info) {
    if (info == null)
      return; 
    try {
      // If the constructor left database null, creation is retried here, and this time a failure
      // is reported.
      if (this.database == null)
        this.database = createDatabase(this.context, false); 
      String where = AppInfo.whereKey(info.getKey());
      List<AppInfo> list = this.database.find(where, AppInfo.class);
      if (list == null || list.size() == 0) {
        this.database.insert(info);
      } else {
        // An equal stored record means nothing has changed, so the update is skipped.
        for (AppInfo existing : list) {
          if (existing.equals(info))
            return; 
        } 
        this.database.update(where, info);
      } 
    } catch (Throwable throwable) {
      ErrorReporter.report(throwable, "sd", "it");
    } 
  }
}
