/*
 * Stores device records and their alarm settings in a local SQLite table named device, reached
 * through one shared DeviceDbHelper per database file name. Rows are found by devAddr and never
 * physically removed: markDeviceDeleted sets deleted=1, getDevice, getAllDevices and the setters'
 * existence check skip such rows, and saveDevice turns a deleted row back on. Each setter first
 * checks that a visible row exists and does nothing otherwise, then runs one UPDATE. Database
 * errors inside each method are caught, so callers get defaults instead of exceptions.
 */
package com.solrerel.voice.model.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.solrerel.voice.entity.Device;

import java.util.ArrayList;
import java.util.Objects;

import unnamed.Logger;

public class DataBaseDao {
    /**
     * Shared by every DataBaseDao opened on the same file name, since getInstance hands out one
     * helper per name.
     */
    public final DeviceDbHelper dbHelper;

    public DataBaseDao(Context context) {
        dbHelper = DeviceDbHelper.getInstance(context, "newmineantilost.db");
    }

    public void saveDevice(String devName, String devAddr, int devType, int devModel, String devCode) {
        if (devAddr == null) return;
        // Passing true also counts soft-deleted rows, so re-adding a device marked deleted updates
        // its old row instead of inserting a second row for the same address. If the existence
        // query fails, exists stays true and the update branch runs.
        boolean exists = queryDeviceExists(devAddr, true);
        try {
            if (!exists) {
                // New rows get allowBeel=1, sensiLevel=3, allowBeepAlarm=1, allowFlashAlarm=1,
                // delayTime=10 and ignoreDuration from its schema default of 10. deleted=0 is
                // written explicitly because the column created by onCreate has no default, and a
                // NULL there would never match the deleted=0 filters.
                dbHelper.getWritableDatabase().execSQL("insert into device (devName,devAddr,devType,devModel," +
                                "allowBeel,sensiLevel,allowBeepAlarm,allowFlashAlarm,devCode,delayTime,deleted) values(?,?,?,?,1,3,1,1,?,10,0)",
                        new Object[]{devName, devAddr, devType, devModel, devCode});
            } else {
                // Only name, type, model and code are overwritten; alarm path, sensitivity,
                // switches and ignore state survive from before the soft delete.
                dbHelper.getWritableDatabase().execSQL("update device set deleted=0, devName=?, devType=?, devModel=?, devCode=? where devAddr=? ",
                        new Object[]{devName, devType, devModel, devCode, devAddr});
            }
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    /**
     * The row keeps its settings, so it drops out of getDevice, getAllDevices and the setters, but
     * saveDevice can restore it.
     */
    public void markDeviceDeleted(String devAddr) {
        try {
            dbHelper.getWritableDatabase().execSQL("update device set deleted=1 where devAddr=?", new Object[]{devAddr});
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    public boolean isDeviceExists(String devAddr) {
        return queryDeviceExists(devAddr, false);
    }

    /**
     * Starts from true and becomes false only when the query returns zero rows, so an exception or
     * a null cursor reports the device as present. Example: for a row with address A and
     * deleted=1, queryDeviceExists(A, true) is true and queryDeviceExists(A, false) is false.
     */
    public boolean queryDeviceExists(String devAddr, boolean includeDeleted) {
        boolean exists = true;
        try {
            String sql = includeDeleted ? "select devAddr from device where devAddr=?"
                    : "select devAddr from device where devAddr=?" + " and deleted=0";
            Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, new String[]{devAddr});
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    exists = false;
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.log(e.toString());
        }
        return exists;
    }

    /**
     * Returns a new Device even when no visible row matches, so callers get a Device with no
     * setter called rather than null. If several visible rows shared the address, each would
     * overwrite the fields in turn and the last would win.
     */
    public Device getDevice(String devAddr) {
        Device device = new Device();
        try {
            Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select * from device where devAddr=? and deleted=0",
                    new String[]{String.valueOf(devAddr)});
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Indexes follow the table's column order (0 _id, 1 devName, 2 devAddr, 11
                    // alarmPath, 20 delayTime, 23 ignoreDuration, 24 deleted); 0, 7 to 10, 18, 19
                    // and 24 are not read. onUpgrade appends its columns in that same order, so a
                    // new column must go at the end or every index here and in getAllDevices
                    // shifts.
                    device.setDevName(cursor.getString(1));
                    device.setDevAddr(cursor.getString(2));
                    device.setDevType(cursor.getInt(3));
                    // Only an exact 1 reads as true; any other stored value, such as 2, reads as
                    // false.
                    device.setAllowBeel(cursor.getInt(4) == 1);
                    device.setAllowShock(cursor.getInt(5) == 1);
                    device.setSensitivityLevel(cursor.getInt(6));

                    String alarmPath = cursor.getString(11);
                    // TextUtils.isEmpty is true for both null and an empty string, so a row with
                    // no stored path falls back to Ariel.ogg.
                    if (TextUtils.isEmpty(alarmPath)) {
                        alarmPath = "Ariel.ogg";
                    }
                    device.setAlarmPath(alarmPath);

                    device.setIgnore(cursor.getInt(12) == 1);
                    device.setIgnoreTime(cursor.getLong(13));
                    device.setAllowAntiLost(cursor.getInt(14) == 1);
                    device.setAllowBeepAlarm(cursor.getInt(15) == 1);
                    device.setAllowFlashAlarm(cursor.getInt(16) == 1);
                    device.setConnectedTime(cursor.getLong(17));
                    device.setDelayTime(cursor.getLong(20));
                    device.setDevModel(cursor.getInt(21));
                    device.setDevCode(cursor.getString(22));
                    device.setIgnoreDuration(cursor.getLong(23));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
            Logger.log(e.toString());
        }
        return device;
    }

    /**
     * Returns the visible rows ordered by _id descending, using the same column mapping as
     * getDevice. On an exception the rows read so far are returned and nothing is logged, so an
     * empty list can mean either no devices or a failure before the first row.
     */
    public ArrayList getAllDevices() {
        ArrayList devices = new ArrayList();
        try {
            Cursor cursor = dbHelper.getReadableDatabase().query("device", null, "deleted=0", null, null, null, "_id DESC");
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Device device = new Device();
                    device.setDevName(cursor.getString(1));
                    device.setDevAddr(cursor.getString(2));
                    device.setDevType(cursor.getInt(3));
                    device.setAllowBeel(cursor.getInt(4) == 1);
                    device.setAllowShock(cursor.getInt(5) == 1);
                    device.setSensitivityLevel(cursor.getInt(6));

                    String alarmPath = cursor.getString(11);
                    if (TextUtils.isEmpty(alarmPath)) {
                        alarmPath = "Ariel.ogg";
                    }
                    device.setAlarmPath(alarmPath);

                    device.setIgnore(cursor.getInt(12) == 1);
                    device.setIgnoreTime(cursor.getLong(13));
                    device.setAllowAntiLost(cursor.getInt(14) == 1);
                    device.setAllowBeepAlarm(cursor.getInt(15) == 1);
                    device.setAllowFlashAlarm(cursor.getInt(16) == 1);
                    device.setConnectedTime(cursor.getLong(17));
                    device.setDelayTime(cursor.getLong(20));
                    device.setDevModel(cursor.getInt(21));
                    device.setDevCode(cursor.getString(22));
                    device.setIgnoreDuration(cursor.getLong(23));
                    devices.add(device);
                    cursor.moveToNext();
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return devices;
    }

    /**
     * Pass 1 to switch a flag on, since the readers treat only 1 as true.
     */
    public void setBeelAndShock(int allowBeel, int allowShock, String devAddr) {
        if (!isDeviceExists(devAddr)) return;
        try {
            dbHelper.getWritableDatabase().execSQL("update device set allowBeel=?, allowShock=? where devAddr=? ",
                    new Object[]{allowBeel, allowShock, devAddr});
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    public void setBeepAndFlashAlarm(int allowBeepAlarm, int allowFlashAlarm, String devAddr) {
        if (!isDeviceExists(devAddr)) return;
        try {
            dbHelper.getWritableDatabase().execSQL("update device set allowBeepAlarm=?,allowFlashAlarm=? where devAddr=? ",
                    new Object[]{allowBeepAlarm, allowFlashAlarm, devAddr});
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    public void setAntiLost(int allowAntiLost, String devAddr) {
        if (!isDeviceExists(devAddr)) return;
        try {
            dbHelper.getWritableDatabase().execSQL("update device set allowAntiLost=? where devAddr=? ",
                    new Object[]{allowAntiLost, devAddr});
        } catch (Exception e) {
            Logger.log(e.toString());
        }
        // Switching anti-lost off also sets ignore, lIgnoreTime and ignoreDuration to 0, even if
        // the update above failed; ignoreDuration becomes 0 here, not the schema default of 10.
        if (allowAntiLost == 0) {
            setIgnore(0, 0, 0, devAddr);
        }
    }

    public void setDelayTime(long delayTime, String devAddr) {
        if (!isDeviceExists(devAddr)) return;
        try {
            dbHelper.getWritableDatabase().execSQL("update device set delayTime=? where devAddr=? ",
                    new Object[]{delayTime, devAddr});
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }


    /**
     * Writes the ignore flag, lIgnoreTime and ignoreDuration in one statement, so the three change
     * together.
     */
    public void setIgnore(int ignore, long lIgnore, long ignoreDur, String devAddr) {
        if (!isDeviceExists(devAddr)) return;
        try {
            // The column name is quoted because IGNORE is an SQLite keyword.
            dbHelper.getWritableDatabase().execSQL("update device set `ignore`=?, lIgnoreTime=?, ignoreDuration=? where devAddr=? ",
                    new Object[]{ignore, lIgnore, ignoreDur, devAddr});
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    public void setDevName(String devName, String devAddr) {
        if (!isDeviceExists(devAddr)) return;
        try {
            dbHelper.getWritableDatabase().execSQL("update device set devName=? where devAddr=? ",
                    new Object[]{devName, devAddr});
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    public void setAlarmPath(String alarmPath, String devAddr) {
        if (!isDeviceExists(devAddr)) return;
        try {
            dbHelper.getWritableDatabase().execSQL("update device set alarmPath=? where devAddr=? ",
                    new Object[]{alarmPath, devAddr});
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    public void setSensitivityLevel(int sensitivityLevel, String devAddr) {
        if (!isDeviceExists(devAddr)) return;
        try {
            dbHelper.getWritableDatabase().execSQL("update device set sensiLevel=? where devAddr=? ",
                    new Object[]{sensitivityLevel, devAddr});
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    public static class DeviceDbHelper extends SQLiteOpenHelper {
        public static String dbName;
        public static volatile DeviceDbHelper instance;

        public DeviceDbHelper(Context context, String name) {
            // Version 1009 makes SQLiteOpenHelper call onCreate for a new file and onUpgrade for
            // an existing file with a lower version.
            super(context, name, null, 1009);
            // Static, so it records the name of the most recently created helper, which
            // getInstance compares against.
            dbName = name;
        }

        /**
         * Closes and discards the current helper when a different name is asked for, then builds
         * one if none is left. Example: on the first call dbName is null, Objects.equals fails,
         * instance is already null and a new helper is created; a later call with the same name
         * returns that helper.
         */
        public static synchronized DeviceDbHelper getInstance(Context context, String name) {
            if (!Objects.equals(dbName, name)) {
                if (null != instance) {
                    instance.close();
                }
                instance = null;
            }
            if (null == instance) {
                synchronized (DeviceDbHelper.class) {
                    if (null == instance) {
                        instance = new DeviceDbHelper(context, name);
                    }
                }
            }
            return instance;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // A new database gets every column at once, including ignoreDuration with default 10
            // and deleted, and onUpgrade does not run for it.
            db.execSQL("CREATE TABLE IF NOT EXISTS device(_id VARCHAR PRIMARY KEY, devName TEXT, devAddr TEXT, devType INT, allowBeel INT, allowShock INT, sensiLevel INT, latitude DOUBLE, longitude DOUBLE, address TEXT, locTime TEXT, alarmPath TEXT, `ignore` INT, lIgnoreTime TEXT, allowAntiLost INT, allowBeepAlarm INT, allowFlashAlarm INT, connectedTime INT, disconnectTime INT, connectState TEXT, delayTime INT, devModel INT, devCode TEXT, ignoreDuration INT NOT NULL DEFAULT 10, deleted INT )");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Each pass applies the single step from version i to i+1, so steps chain: upgrading
            // from 1005 to 1009 runs cases 1005 to 1008 and adds devModel, devCode, ignoreDuration
            // and deleted. A version with no case adds nothing.
            for (int i = oldVersion; i < newVersion; i++) {
                switch (i) {
                    case 1000:
                        //给devices表添加防丢器忽略字段
                        db.execSQL("alter table device add `ignore` INT");
                        db.execSQL("alter table device add lIgnoreTime TEXT");
                        break;
                    case 1001:
                        //给devices表添加总开关
                        db.execSQL("alter table device add allowAntiLost INT");
                        db.execSQL("alter table device add allowBeepAlarm INT");
                        db.execSQL("alter table device add allowFlashAlarm INT");
                        break;
                    case 1002:
                        //给devices表添加连接、断开时间
                        db.execSQL("alter table device add connectedTime INT");
                        db.execSQL("alter table device add disconnectTime INT");
                        break;
                    case 1003:
                        //给devices表添加设备连接，断开状态
                        db.execSQL("alter table device add connectState TEXT");
                        break;
                    case 1004:
                        //防丢器提醒延迟时间
                        db.execSQL("alter table device add delayTime INT");
                        break;
                    case 1005:
                        //防丢器设备模式
                        db.execSQL("alter table device add devModel INTEGER");
                        break;
                    case 1006:
                        //防丢器设备code
                        db.execSQL("alter table device add devCode TEXT");
                        break;
                    case 1007:
                        //防丢器忽略时长
                        db.execSQL("ALTER TABLE device ADD ignoreDuration INT NOT NULL DEFAULT 10");
                        break;
                    case 1008:
                        // Default 0 keeps every existing row visible to the deleted=0 filters
                        // after the upgrade.
                        db.execSQL("ALTER TABLE device ADD deleted INT NOT NULL DEFAULT 0");
                        break;
                }
            }
        }
    }
}
