/*
 * Gives per-user access to the app's database: a constructor fetches a DatabaseHelper for a user
 * id, and thirteen getters each build their DAO on that helper on first call and return the same
 * object afterwards. The one-argument constructor takes the id from the running app instance, so
 * the database chosen is the one for whichever uid is set at that moment. The public DAO fields
 * stay null until their getter runs, so callers should go through the getters.
 */
package com.solrerel.voice.model.db;

import android.content.Context;

import com.solrerel.voice.EvdenexIMApp;

import unnamed.DatabaseHelper;
import unnamed.EvdenexMessageDao;
import unnamed.RecentChatDao;
import unnamed.GroupDao;
import unnamed.GroupMemberDao;
import unnamed.DeviceDao;
import unnamed.TempSessionDao;
import unnamed.ChannelDao;
import unnamed.UserDao;
import unnamed.FriendDao;
import unnamed.ContactDao;
import unnamed.LocationMsgDao;
import unnamed.OnewayIntercomDao;
import unnamed.UserGroupDao;

public class DBManager {
    public final Context context;
    /**
     * Holds the user id passed in, the same value used for the helper lookup.
     */
    public final String dbName;
    /**
     * Shared by every DAO this manager creates, so they all work on the same user's database.
     */
    public final DatabaseHelper dbHelper;
    public UserDao userDao;
    public RecentChatDao recentChatDao;
    public ChannelDao channelDao;
    public ContactDao contactDao;
    public TempSessionDao tempSessionDao;
    public FriendDao friendDao;
    public GroupDao groupDao;
    public GroupMemberDao groupMemberDao;
    public EvdenexMessageDao messageDao;
    public DeviceDao deviceDao;
    public UserGroupDao userGroupDao;
    public LocationMsgDao locationMsgDao;
    public OnewayIntercomDao onewayIntercomDao;

    public DBManager(Context context) {
        // Delegates to the two-argument constructor, so code that only has a Context gets the
        // current user's database.
        this(context, EvdenexIMApp.getInstance().uid);
    }

    public ChannelDao getChannelDao() {
        // The first call builds the DAO on dbHelper and later calls return that same instance;
        // every other getter follows this pattern.
        if (channelDao == null) {
            channelDao = new ChannelDao(dbHelper);
        }
        return channelDao;
    }

    public ContactDao getContactDao() {
        if (contactDao == null) {
            contactDao = new ContactDao(dbHelper);
        }
        return contactDao;
    }

    public GroupDao getGroupDao() {
        if (groupDao == null) {
            groupDao = new GroupDao(dbHelper);
        }
        return groupDao;
    }
    public GroupMemberDao getGroupMemberDao() {
        if (groupMemberDao == null) {
            groupMemberDao = new GroupMemberDao(dbHelper);
        }
        return groupMemberDao;
    }
    public EvdenexMessageDao getMessageDao() {
        if (messageDao == null) {
            messageDao = new EvdenexMessageDao(dbHelper);
        }
        return messageDao;
    }

    public DeviceDao getDeviceDao() {
        if (deviceDao == null) {
            deviceDao = new DeviceDao(dbHelper);
        }
        return deviceDao;
    }

    public UserGroupDao getUserGroupDao() {
        if (userGroupDao == null) {
            userGroupDao = new UserGroupDao(dbHelper);
        }
        return userGroupDao;
    }

    public LocationMsgDao getLocationMsgDao() {
        if (locationMsgDao == null) {
            locationMsgDao = new LocationMsgDao(dbHelper);
        }
        return locationMsgDao;
    }

    public OnewayIntercomDao getOnewayIntercomDao() {
        if (onewayIntercomDao == null) {
            onewayIntercomDao = new OnewayIntercomDao(dbHelper);
        }
        return onewayIntercomDao;
    }

    public RecentChatDao getRecentChatDao() {
        if (recentChatDao == null) {
            recentChatDao = new RecentChatDao(dbHelper);
        }
        return recentChatDao;
    }

    public TempSessionDao getTempSessionDao() {
        if (tempSessionDao == null) {
            tempSessionDao = new TempSessionDao(dbHelper);
        }
        return tempSessionDao;
    }

    public UserDao getUserDao() {
        if (userDao == null) {
            userDao = new UserDao(dbHelper);
        }
        return userDao;
    }

    public FriendDao getFriendDao() {
        if (friendDao == null) {
            friendDao = new FriendDao(dbHelper);
        }
        return friendDao;
    }
    public DBManager(Context context, String uid) {
        this.context = context;
        this.dbName = uid;
        // Two managers built with the same uid ask DatabaseHelper for the same key; whether they
        // share one helper depends on getInstance.
        dbHelper = DatabaseHelper.getInstance(context, uid);
    }
}
