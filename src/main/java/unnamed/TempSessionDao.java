package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import com.solrerel.voice.entity.TempSessionInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Temporary (QR-code) sessions in tb_tempsession, one row per peer user.
 */
public class TempSessionDao {
    public final DatabaseHelper dbHelper;

    public TempSessionDao(DatabaseHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    // Null when the user has no temporary session.
    public TempSessionInfo findByUserId(long userId) {
        TempSessionInfo info = null;
        Cursor c = dbHelper.getReadableDatabase().rawQuery("select * from tb_tempsession where userId=?",
                new String[]{String.valueOf(userId)});
        if (c.moveToNext()) {
            info = new TempSessionInfo();
            info.setUserId(c.getLong(0));
            info.setScanTime(c.getLong(1));
            info.setSessionDuration(c.getInt(2));
            info.setQrCodeId(c.getString(3));
            info.setCodeCategory(c.getInt(4));
            info.setTempCode(c.getInt(5));
        }
        c.close();
        return info;
    }

    public void save(TempSessionInfo info) {
        ContentValues cv = new ContentValues();
        cv.put("userId", info.getUserId());
        cv.put("scanTime", info.getScanTime());
        cv.put("sessionDuration", info.getSessionDuration());
        cv.put("qrCodeId", info.getQrCodeId());
        cv.put("codeCategory", info.getCodeCategory());
        cv.put("tempCode", info.getTempCode());
        dbHelper.getReadableDatabase().replace("tb_tempsession", null, cv);
    }

    /**
     * The session block sent ahead of a message to this user: the same keys the receivers read
     * from it (codeId, sessionDur in minutes, startStamp in ms, codeCategory). Empty without a
     * session.
     */
    public String getNoticeText(long userId) {
        TempSessionInfo info = findByUserId(userId);
        if (info == null) {
            return "";
        }
        try {
            return new JSONObject()
                    .put("codeId", info.getQrCodeId())
                    .put("sessionDur", info.getSessionDuration())
                    .put("startStamp", info.getScanTime())
                    .put("codeCategory", info.getCodeCategory())
                    .toString();
        } catch (JSONException e) {
            Logger.log(e.toString());
            return "";
        }
    }
}
