/*
 * Static Android helpers of several unrelated kinds: splitting a number into powers of two,
 * relative-time text from string resources, a list of SOS user ids kept in preferences, URL query
 * lookup, hiding the keyboard, HMAC-SHA256 and MD5 hashing, a running-service check, a
 * Chinese-locale check and appending lines to log files. getSosUserIds and hasSosLocationSession
 * share preference entries. The first rewrites the "sosUserId" entry as a JSON list and reads it
 * back. The second uses each id from that list to build a "sosLocationMsgSessionId:" key. The
 * other helpers share no state.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solrerel.voice.wifiassistant.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class AppUtils {
    /**
     * Reads the binary text from its last character, so the character at position i from the right
     * adds 2^i; for 10 ("1010") the list is [2, 8], lowest first. Zero gives "0" and an empty
     * list.
     */
    public static List toPowersOfTwo(long j) {
        List arrayList = new ArrayList();
        String binaryString = Long.toBinaryString(j);
        int length = binaryString.length();
        for (int i = 0; i < length; i++) {
            // Each one-character substring is "0" or "1", so parseLong here only tests whether the
            // bit is set.
            if (Long.parseLong(binaryString.substring(length - (i + 1), length - i)) > 0) {
                arrayList.add(Long.valueOf((long) Math.pow(2.0d, i)));
            }
        }
        return arrayList;
    }

    /**
     * Works in whole elapsed minutes. Zero, negative (future) and 518400 (12 months of 30 days) or
     * more all fall back to the "now" text.
     */
    public static String formatTimeAgo(long time, Context context) {
        String text = context.getString(R.string.str_time_now);
        // Integer division truncates, so 119 elapsed seconds count as 1 minute.
        long minutes = (System.currentTimeMillis() - time) / 1000 / 60;
        if (minutes < 60 && minutes > 0) {
            text = minutes + context.getString(R.string.str_time_mins_ago);
            // Exactly one minute uses the singular resource instead of the plural text built
            // above.
            if (minutes == 1) {
                return minutes + context.getString(R.string.str_time_min_ago);
            }
            return text;
        }
        if (minutes >= 60 && minutes < 1440) {
            // Hours, days and weeks are truncated in the same way, so 150 minutes gives 2 hours.
            int hours = (int) (minutes / 60);
            return hours + context.getString(R.string.str_time_hour_ago);
        }
        if (minutes >= 1440 && minutes < 10080) {
            int days = (int) (minutes / 1440);
            return days + context.getString(R.string.str_time_day_ago);
        }
        if (minutes >= 10080 && minutes < 43200) {
            int weeks = (int) (minutes / 10080);
            return weeks + context.getString(R.string.str_time_week_ago);
        }
        // Two cases reach this line. Zero or negative minutes fail every range above, and ages of
        // 518400 minutes or more are also caught here.
        if (minutes < 43200 || minutes >= 518400) {
            return text;
        }
        // Counts units of 43200 minutes (30 days), from 1 up to 11.
        int months = (int) (minutes / 43200);
        return months + context.getString(R.string.str_time_month_ago);
    }

    /**
     * Each call first reads "sosUserId" as a long and overwrites the entry with a JSON list. That
     * list holds the id when it is positive and is empty otherwise. The method then reads the
     * entry back as text and parses it into a list of Long.
     */
    public static List getSosUserIds(Context context) {
        // Stores a single saved id as a JSON list
        try {
            long j = PrefsUtil.getLong2(context, "sosUserId");
            List arrayList = new ArrayList();
            if (j > 0) {
                arrayList.add(Long.valueOf(j));
            }
            PrefsUtil.putString(context, "sosUserId", JsonParser.toJson(arrayList));
        } catch (Exception unused) {
        }
        String string22 = PrefsUtil.getString2(context, "sosUserId");
        // Missing or empty text gives an empty list, and so does unparsable JSON, through the
        // catch below.
        if (TextUtils.isEmpty(string22)) {
            return new ArrayList();
        }
        try {
            return JsonParser.fromJsonList(string22, Long.class);
        } catch (Exception unused2) {
            return new ArrayList();
        }
    }

    /**
     * Takes the text after the first '?'. When there is none, indexOf gives -1 and the whole
     * string is used. The text is split on '&', and the raw value of the first pair whose name
     * matches exactly is returned. For "a?x=1&y=2" and "y" the result is "2". Values are not
     * URL-decoded, and an empty or null url or an absent name gives "".
     */
    public static String getQueryParam(String str, String str2) {
        String str3 = "";
        if (!TextUtils.isEmpty(str)) {
            for (String str4 : str.substring(str.indexOf("?") + 1).split("&")) {
                if (str4.startsWith(str2 + "=")) {
                    return str4.substring(str2.length() + 1);
                }
            }
        }
        return str3;
    }

    /**
     * Clears focus first, then asks the input method service to hide the keyboard for this view's
     * window. The result is false when the service is unavailable; otherwise it is whatever the
     * hide call reports.
     */
    public static boolean hideKeyboard(EditText editText) {
        editText.clearFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) editText.getContext().getSystemService("input_method");
        if (inputMethodManager != null) {
            return inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        return false;
    }

    /**
     * Uses the UTF-8 bytes of the first argument as the key and returns the raw 32-byte MAC of the
     * second argument's UTF-8 bytes. Any failure is rethrown as an unchecked RuntimeException.
     */
    public static byte[] hmacSha256(String str, String str2) {
        try {
            SecretKeySpec secretKeySpec = new SecretKeySpec(str.getBytes(StandardCharsets.UTF_8), "hmac-sha256");
            Mac mac = Mac.getInstance("hmac-sha256");
            mac.init(secretKeySpec);
            return mac.doFinal(str2.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns true as soon as any saved SOS id has a non-empty "sosLocationMsgSessionId:<id>"
     * entry; an empty id list gives false. Because it goes through getSosUserIds, each call also
     * performs that method's rewrite of the stored id.
     */
    public static boolean hasSosLocationSession(Context context) {
        Iterator it = getSosUserIds(context).iterator();
        while (it.hasNext()) {
            if (!TextUtils.isEmpty(PrefsUtil.getString2(context, "sosLocationMsgSessionId:" + ((Long) it.next())))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares each running service's class name with the given class's name. Null arguments, a
     * missing ActivityManager or an empty service list all give false.
     */
    public static boolean isServiceRunning(Context context, Class cls) {
        int i = 0;
        if (context != null && cls != null) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
            if (activityManager == null) {
                return false;
            }
            List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
            if (runningServices != null && !runningServices.isEmpty()) {
                while (i < runningServices.size()) {
                    if (runningServices.get(i).service.getClassName().equals(cls.getName())) {
                        return true;
                    }
                    i++;
                }
            }
        }
        return false;
    }

    /**
     * Compares only the language part of the default locale, so every zh variant, whatever its
     * country, counts.
     */
    public static boolean isChineseLocale() {
        return Locale.getDefault().getLanguage().equals(new Locale("zh").getLanguage());
    }

    /**
     * Hashes the string's bytes in the platform default charset and writes each byte as two
     * lowercase hex digits, 32 characters in all. A byte 0x0a becomes "a" and is padded to "0a".
     * If MD5 is unavailable, the method logs the error and returns the decimal String.hashCode
     * instead.
     */
    public static String md5(String str) {
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(str.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte b : messageDigest.digest()) {
                String hexString = Integer.toHexString(b & 0xff);
                if (hexString.length() == 1) {
                    hexString = "0" + hexString;
                }
                sb.append(hexString);
            }
            return sb.toString().replace("-", "");
        } catch (NoSuchAlgorithmException e) {
            Logger.log(e.toString());
            return String.valueOf(str.hashCode());
        }
    }

    /**
     * Appends the second argument plus a newline to <name>.txt in the "log" directory from
     * StorageDirs, creating the directory if needed. An empty or null name writes nothing. Errors
     * are only logged, and the finally block closes the writer whenever it was opened.
     */
    public static void writeLog(String str, String str2) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        Writer writer = null;
        try {
            String str3 = StorageDirs.getBaseDirPath("log");
            File file = new File(str3);
            if (!file.exists()) {
                file.mkdirs();
            }
            writer = new FileWriter(str3 + "/" + str + ".txt", true);
            writer.write(str2 + "\n");
        } catch (Exception e) {
            Logger.log(e.toString());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Logger.log(e.toString());
                }
            }
        }
    }
}
