// Stand-in for the AMap statistics SDK's stored app record: one row per key. The selectors built here pick rows of
// the in-memory RecordDatabase; they are not SQL.
package unnamed;

import java.util.Objects;

public class AppInfo {
    public final String key;

    public AppInfo(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public static String selectAllClause() {
        return "*";
    }

    public static String whereKey(String key) {
        return "key:" + key;
    }

    /** Whether the row is one that where (a selector from this class) picks. */
    public static boolean matches(AppInfo row, String where) {
        return selectAllClause().equals(where) || whereKey(row.key).equals(where);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AppInfo && Objects.equals(key, ((AppInfo) o).key);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(key);
    }
}
