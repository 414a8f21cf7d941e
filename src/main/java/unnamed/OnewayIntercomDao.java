package unnamed;

import android.database.Cursor;

import com.solrerel.voice.entity.OnewayIntercom;

/**
 * One-way intercom grants (tb_onewayintercom), one row per peer user.
 */
public class OnewayIntercomDao {
    public final DatabaseHelper dbHelper;

    public OnewayIntercomDao(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    // Null when no grant is stored for the user.
    public OnewayIntercom getByTargetId(long targetId) {
        OnewayIntercom oneway = null;
        Cursor c = dbHelper.getReadableDatabase().rawQuery(
                "select userId, receivedTime, onewayDuration from tb_onewayintercom where userId=?",
                new String[]{String.valueOf(targetId)});
        if (c.moveToNext()) {
            oneway = new OnewayIntercom();
            oneway.setUserId(c.getLong(0));
            oneway.setReceivedTime(c.getLong(1));
            oneway.setOnewayDuration(c.getInt(2));
        }
        c.close();
        return oneway;
    }
}
