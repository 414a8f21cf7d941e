/*
 * Reads and writes app settings in Android SharedPreferences, picking the file for each key. A
 * fixed set of keys shared by all accounts goes to the common file "newmineapp", and other keys go
 * to a per-user file named from the app id, current uid and region. Shortcut slots
 * "SHORTCUT_KEY_1" to "SHORTCUT_KEY_18" live in a separate per-account file. Both name methods run
 * on every access and first copy an older-named XML file to the new name when only the old one
 * exists.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.solrerel.voice.EvdenexIMApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class PrefsUtil {

	/**
	 * Writes null to slots 1 through count in accountId's shortcut file, which SharedPreferences
	 * treats as removing each key; each slot is a separate commit, and a count of zero or less
	 * does nothing.
	 */
	public static void clearShortcuts(Context ctx, String accountId, int count) {
		int i = 1;
		while (i <= count) {
			putShortcutValue(ctx, accountId, new StringBuilder().append("SHORTCUT_KEY_").append(i).toString(), null);
			i = i + 1;
		}

		return;
	}

	/**
	 * Looks in the current uid's shortcut file, not accountId's, for the first slot whose value
	 * equals accountId and clears it, returning that commit's result; with no match it returns
	 * false. accountId must be non-null because equals is called on it.
	 */
	public static boolean removeShortcut(Context ctx, String accountId) {
		int i = 0;
		boolean result = true;
		while (i < 18) {
			int index = i + 1;
			if (accountId.equals(getUserString(ctx, new StringBuilder().append("SHORTCUT_KEY_").append(index).toString()))) {
				result = putUserString(ctx, new StringBuilder().append("SHORTCUT_KEY_").append(index).toString(), null);
				break;
			} else {
				result = false;
				i = index;
			}
		}

		return result;
	}

	/**
	 * Returns the stored values, not slot names, of accountId's slots in slot order, skipping
	 * unset or empty ones; for example, with only slots 2 and 5 set the list has two entries, slot
	 * 2's value first.
	 */
	public static List getShortcutKeys(Context ctx, String accountId) {
		ArrayList keys = new ArrayList();
		int i = 1;
		while (i <= 18) {
			String value = getShortcutValue(ctx, accountId, new StringBuilder().append("SHORTCUT_KEY_").append(i).toString());
			if (!TextUtils.isEmpty(value)) {
				keys.add(value);
			}

			i = i + 1;
		}

		return keys;
	}

	public static boolean getBoolean2(Context ctx, String key) {
		return getBooleanWithDefault(ctx, key, false);
	}

	public static boolean getBooleanWithDefault(Context ctx, String key, boolean defValue) {
		return ctx.getSharedPreferences(getPrefsFileName(key), 0).getBoolean(key, defValue);
	}

	public static int getInt2(Context ctx, String key) {
		return getIntWithDefault(ctx, key, -1);
	}

	public static int getIntWithDefault(Context ctx, String key, int defValue) {
		return ctx.getSharedPreferences(getPrefsFileName(key), 0).getInt(key, defValue);
	}

	/**
	 * The key includes the current uid, e.g. uid "42" gives "lockUser_42", and since it is not in
	 * the shared list it lands in that user's own file.
	 */
	public static String getLockUser(Context ctx) {
		return getString2(ctx, new StringBuilder().append("lockUser_").append(EvdenexIMApp.getInstance().uid).toString());
	}

	public static long getLong2(Context ctx, String key) {
		return getLongWithDefault(ctx, key, -1L);
	}

	public static long getLongWithDefault(Context ctx, String key, long defValue) {
		return ctx.getSharedPreferences(getPrefsFileName(key), 0).getLong(key, defValue);
	}

	/**
	 * Maps a key to a preferences file name, migrating an older file on the way; for example, with
	 * app id "a.b.c", uid "7" and region "cn", a non-shared key resolves to "abc_vf_7cn".
	 */
	public static String getPrefsFileName(String key) {
		// Keys shared by all accounts are kept in the common preferences file
		if (Objects.equals(key, "keyApiServerHost") || Objects.equals(key, "keyApiServerPost")
				|| Objects.equals(key, "account") || Objects.equals(key, "phone") || Objects.equals(key, "savepwd")
				|| Objects.equals(key, "pwd") || Objects.equals(key, "countryName")
				|| Objects.equals(key, "countryCode") || Objects.equals(key, "has_showtip")
				|| Objects.equals(key, "HAS_SHOW_PRIVACY_POLICY_DIALOG")
				|| Objects.equals(key, "keyCheckStorageSpaceTime") || Objects.equals(key, "keyAdvertisingVersionCode")
				|| Objects.equals(key, "keyShowAdvertisingInterval") || Objects.equals(key, "keyShowAdvertisingTime")
				|| Objects.equals(key, "keyRunningMode")) {
			return "newmineapp";
		}
		String uid = EvdenexIMApp.getInstance().uid;
		String prefix = ApiConfig.appId.replace(".", "");
		String oldName = new StringBuilder().append("newmineapp_").append(uid).append(EvdenexIMApp.getInstance().region).toString();
		String newName = new StringBuilder().append(prefix).append("_vf_").append(uid).append(EvdenexIMApp.getInstance().region).toString();
		Context ctx = EvdenexIMApp.getInstance().getContext();
		File prefsDir = new File(ctx.getDataDir(), "shared_prefs");
		File oldFile = new File(new StringBuilder().append(prefsDir).append("/").append(oldName).append(".xml").toString());
		File newFile = new File(new StringBuilder().append(prefsDir).append("/").append(newName).append(".xml").toString());
		// Without an old file to move, or once the new file exists, newName is returned with no
		// lock; SharedPreferences creates the file on first write.
		if (!newFile.exists() && oldFile.exists()) {
			// The class lock makes concurrent first calls copy only once; the checks are repeated
			// inside because another thread may have finished the copy meanwhile.
			synchronized (PrefsUtil.class) {
				String name = newFile.exists() ? newName : oldName;
				if (oldFile.exists() && !newFile.exists()) {
					// Copy the old preferences file to its new name; the old name is used if this fails
					File tmpFile = new File(newFile.getPath() + ".tmp");
					// The copy goes to a .tmp file and is then renamed, so newFile never exists
					// half-written.
					try (FileInputStream in = new FileInputStream(oldFile);
							FileOutputStream out = new FileOutputStream(tmpFile)) {
						byte[] buffer = new byte[1024];
						while (true) {
							int read = in.read(buffer);
							if (read == -1) {
								break;
							}
							out.write(buffer, 0, read);
						}
						in.close();
						out.flush();
						out.close();
						// The old file is left in place; after a successful rename the check above
						// returns newName from then on.
						if (tmpFile.renameTo(newFile)) {
							name = newName;
						}
					} catch (Exception e) {
						// Any I/O error is only logged and the old name is returned, so reads
						// still see the old data.
						Logger.log(e.toString());
					}
				}
				return name;
			}
		}
		return newName;
	}

	/**
	 * Same migration as getPrefsFileName but for the shortcut file of the given uid, with "nm_" as
	 * the old prefix and "_vfshortcut_" as the new; the region still comes from the app instance.
	 */
	public static String getShortcutPrefsFileName(String uid) {
		String prefix = ApiConfig.appId.replace(".", "");
		String oldName = new StringBuilder().append("nm_").append(uid).append(EvdenexIMApp.getInstance().region).toString();
		String newName = new StringBuilder().append(prefix).append("_vfshortcut_").append(uid).append(EvdenexIMApp.getInstance().region).toString();
		Context ctx = EvdenexIMApp.getInstance().getContext();
		File prefsDir = new File(ctx.getDataDir(), "shared_prefs");
		File oldFile = new File(new StringBuilder().append(prefsDir).append("/").append(oldName).append(".xml").toString());
		File newFile = new File(new StringBuilder().append(prefsDir).append("/").append(newName).append(".xml").toString());
		if (!newFile.exists() && oldFile.exists()) {
			synchronized (PrefsUtil.class) {
				String name = newFile.exists() ? newName : oldName;
				if (oldFile.exists() && !newFile.exists()) {
					// Copy the old shortcut file to its new name; the old name is used if this fails
					File tmpFile = new File(newFile.getPath() + ".tmp");
					try (FileInputStream in = new FileInputStream(oldFile);
							FileOutputStream out = new FileOutputStream(tmpFile)) {
						byte[] buffer = new byte[1024];
						while (true) {
							int read = in.read(buffer);
							if (read == -1) {
								break;
							}
							out.write(buffer, 0, read);
						}
						in.close();
						out.flush();
						out.close();
						if (tmpFile.renameTo(newFile)) {
							name = newName;
						}
					} catch (Exception e) {
						Logger.log(e.toString());
					}
				}
				return name;
			}
		} else {
			return newName;
		}
	}

	public static String getString2(Context ctx, String key) {
		return getStringWithDefault(ctx, key, null);
	}

	public static String getStringWithDefault(Context ctx, String key, String defValue) {
		return ctx.getSharedPreferences(getPrefsFileName(key), 0).getString(key, defValue);
	}

	/**
	 * commit() writes synchronously on the calling thread and returns false if the write fails.
	 */
	public static boolean putBoolean(Context ctx, String key, boolean value) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(getPrefsFileName(key), 0).edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}

	public static boolean putInt(Context ctx, String key, int value) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(getPrefsFileName(key), 0).edit();
		editor.putInt(key, value);
		return editor.commit();
	}

	public static boolean putLong(Context ctx, String key, long value) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(getPrefsFileName(key), 0).edit();
		editor.putLong(key, value);
		return editor.commit();
	}

	public static boolean putString(Context ctx, String key, String value) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(getPrefsFileName(key), 0).edit();
		editor.putString(key, value);
		return editor.commit();
	}

	/**
	 * Writes to the current uid's shortcut file, whereas putShortcutValue writes to the file of
	 * the accountId it is given.
	 */
	public static boolean putUserString(Context ctx, String key, String value) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(getShortcutPrefsFileName(EvdenexIMApp.getInstance().uid), 0).edit();
		editor.putString(key, value);
		return editor.commit();
	}

	public static boolean putShortcutValue(Context ctx, String accountId, String key, String value) {
		SharedPreferences.Editor editor = ctx.getSharedPreferences(getShortcutPrefsFileName(accountId), 0).edit();
		editor.putString(key, value);
		return editor.commit();
	}

	public static void setLockUser(Context ctx, String user) {
		putString(ctx, new StringBuilder().append("lockUser_").append(EvdenexIMApp.getInstance().uid).toString(), user);
	}

	public static String getUserString(Context ctx, String key) {
		return ctx.getSharedPreferences(getShortcutPrefsFileName(EvdenexIMApp.getInstance().uid), 0).getString(key, null);
	}

	public static String getShortcutValue(Context ctx, String accountId, String key) {
		return ctx.getSharedPreferences(getShortcutPrefsFileName(accountId), 0).getString(key, null);
	}

	/**
	 * Returns the 1-based slot in the current uid's shortcut file holding accountId, or 0 if none
	 * does; setting i to 18 ends the loop at the first match, e.g. a match in slot 3 returns 3.
	 */
	public static int getShortcutIndex(Context ctx, String accountId) {
		int i = 0;
		int result = 0;
		while (i < 18) {
			int index = i + 1;
			if (accountId.equals(getUserString(ctx, new StringBuilder().append("SHORTCUT_KEY_").append(index).toString()))) {
				result = index;
				i = 18;
			} else {
				i = index;
			}
		}

		return result;
	}
}
