// Stand-in for the AMap statistics SDK's record database: the SDK's SQLite file can't be had, so the rows stay in
// memory and are picked by the selectors AppInfo builds.
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class RecordDatabase {
    public final Object spec;
    private final List<AppInfo> rows = new ArrayList<>();

    public RecordDatabase(Context context, Object spec) {
        this.spec = spec;
    }

    public static Object createSpec(Class<?> config) {
        return config.getName();
    }

    public synchronized List<AppInfo> query(String where, Class<?> type, boolean distinct) {
        return find(where, type);
    }

    public synchronized List<AppInfo> find(String where, Class<?> type) {
        List<AppInfo> found = new ArrayList<>();
        for (AppInfo row : rows) {
            if (type.isInstance(row) && AppInfo.matches(row, where)) {
                found.add(row);
            }
        }
        return found;
    }

    public synchronized void insert(AppInfo row) {
        rows.add(row);
    }

    public synchronized void update(String where, AppInfo row) {
        for (int i = 0; i < rows.size(); i++) {
            if (AppInfo.matches(rows.get(i), where)) {
                rows.set(i, row);
            }
        }
    }
}
