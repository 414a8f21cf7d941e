/*
 * Application class that holds a process-wide singleton, a newest-first list of live activities,
 * and the logged-in account. onCreate does its setup only in the main process: it publishes
 * instance, registers itself for activity lifecycle callbacks, and loads the account, starting
 * crash reporting and a pinyin dictionary only after the privacy flag is set. The lifecycle
 * callbacks keep the activity list and a started-activity count up to date. That count detects a
 * return from background, which reconnects Bluetooth devices and notifies AppForegroundHandler.
 * The account is stored as JSON under the preference key "account"; getAccount loads it lazily.
 */
package com.solrerel.voice;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.work.Configuration;

import com.tencent.bugly.crashreport.CrashReport;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.NoticeBean;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.ui.WindowMessageActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import unnamed.Logger;
import unnamed.AppForegroundHandler;
import unnamed.SessionBillingManager;
import unnamed.PrefsUtil;
import unnamed.BluetoothUtil;
import unnamed.JsonParser;
import unnamed.PinyinHelper;

public class EvdenexIMApp extends Application implements Application.ActivityLifecycleCallbacks, Configuration.Provider {
    /**
     * Set only in onCreate, and only in the main process, so it is null in other processes and
     * before onCreate runs.
     */
    public static EvdenexIMApp instance = null;
    /**
     * Newest activity sits at index 0, because onActivityCreated inserts at the front; entries
     * leave on destroy or through finishActivity.
     */
    public static final Vector<Activity> activities = new Vector<>();
    public Context appContext;
    public AccountBean account;
    public String token;
    public String region;
    public String uid;
    public boolean deviceSpeaking;

    /**
     * Keyed by NoticeBean.getKey(), so putting a notice with an existing key replaces the old one.
     */
    public final LongSparseArray notices = new LongSparseArray();

    public boolean hasInitialized = false;
    /**
     * Counts activities started and not yet stopped; onActivityStarted reads it before
     * incrementing to detect a return to foreground.
     */
    public int foregroundCount = 0;
    /**
     * True until the first activity start after launch, and set true again when the last activity
     * is destroyed, so a fresh launch is not treated as coming back from background.
     */
    public boolean appLaunching = true;
    public static EvdenexIMApp getInstance() {
        return instance;
    }

    /**
     * Steps run in this order, and any exception is swallowed silently, so a throw in an earlier
     * step skips every later step, including the process kill.
     */
    public void exitApp() {
        try {
            finishAllActivities();
            SessionBillingManager.getInstance().release();
            if (NetWorkerService.getInstance() != null) {
                NetWorkerService.getInstance().shutdown();
            }

            stopService(new Intent(appContext, BluetoothService.class));
            Process.killProcess(Process.myPid());
            System.exit(0);
        } catch (Exception e) {
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        super.attachBaseContext(context);
    }

    /**
     * Clears the in-memory fields and overwrites the stored JSON; a later getAccount then returns
     * a new empty AccountBean unless loadAccount finds stored data.
     */
    public void clearAccount() {
        account = null;
        token = null;
        uid = null;
        region = null;
        PrefsUtil.putString(this, "account", null);
    }

    /**
     * Removes the activity from the list before finishing it, and skips finish() if it is already
     * destroyed; WindowMessageActivity closes with no transition animation.
     */
    public void finishActivity(Activity activity) {
        if (activity == null) return;
        try {
            activities.remove(activity);
            if (!activity.isDestroyed())
                activity.finish();
            if (activity instanceof WindowMessageActivity) {
                activity.overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    /**
     * Needs an exact class match, so subclasses do not count; only the first match, which is the
     * newest, is finished. The break right after finishActivity removes that entry keeps the loop
     * from advancing the Vector iterator after a removal.
     */
    public void finishActivitiesOfClass(Class cls) {
        if (cls == null) return;
        try {
            for (Activity activity : activities) {
                if (activity.getClass().equals(cls)) {
                    finishActivity(activity);
                    break;
                }
            }
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    /**
     * The list is cleared here, so the later onActivityDestroyed removals find nothing to remove.
     */
    public void finishAllActivities() {
        for (Activity activity : activities) {
            activity.finish();
        }
        activities.clear();
    }

    /**
     * Never returns null: with nothing stored it returns a new empty AccountBean, which is kept in
     * memory but not saved.
     */
    public AccountBean getAccount() {
        if (account == null) loadAccount();
        if (account == null) account = new AccountBean();
        return account;
    }

    /**
     * Returns the newest activity of exactly this class, or null if there is none.
     */
    public Activity findActivity(Class cls) {
        for (Activity activity : activities) {
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    public Context getContext() {
        return appContext;
    }

    public LongSparseArray getNotices() {
        return notices;
    }

    // get VersionCode
    public int getVersionCode() {
        // Falls back to 1 if the package lookup throws NameNotFoundException.
        PackageManager pm = getPackageManager();
        PackageInfo pinfo;
        try {
            pinfo = pm.getPackageInfo(getPackageName(), 0);
            return pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log(e.toString());
            return 1;
        }
    }

    public String getVersionName() {
        // Falls back to "1.0.0" if the package lookup throws NameNotFoundException.
        PackageManager pm = getPackageManager();
        PackageInfo pinfo;
        try {
            pinfo = pm.getPackageInfo(getPackageName(), 0);
            return pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log(e.toString());
            return "1.0.0";
        }
    }

    public final void initSdks() {
        // Load stored login account information
        loadAccount();
        // Third-party SDKs start only after the privacy policy dialog was shown
        boolean hasShow = PrefsUtil.getBoolean2(this, "HAS_SHOW_PRIVACY_POLICY_DIALOG");
        if (hasShow) {
                CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", BluetoothUtil.isDebuggable(getInstance().getContext()));
                // Fixed pinyin for a polyphonic character
                HashMap map = new HashMap<>();
                map.put("\u85cf", new String[]{"ZANG"});
                PinyinHelper.addDict(map);
        }
    }

    /**
     * With nothing stored, the fields keep their current values; region is normalised to "" so it
     * is never null after a load, while token and uid may still be null.
     */
    public final void loadAccount() {
        String str = PrefsUtil.getString2(this, "account");
        if (TextUtils.isEmpty(str)) return;
        account = JsonParser.fromJson(str, AccountBean.class);
        token = account.getToken();
        uid = account.getUid();
        region = account.getRegion();
        if (region == null) region = "";
    }

    /**
     * True while at least one activity is between started and stopped.
     */
    public boolean isInForeground() {
        return foregroundCount > 0;
    }

    /**
     * This app has no chat screen (its screens are the device ones), so no conversation is ever on
     * show and the intercom treats every target as not being looked at.
     */
    public boolean isChatPageVisible() {
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activity.getClass().toString();
        // Inserting at the front keeps the list ordered from newest to oldest.
        activities.add(0, activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activity.getClass().toString();
        activities.remove(activity);
        // With no activities left, the next start counts as a new launch.
        if (activities.isEmpty()) {
            appLaunching = true;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Example: at launch, the first start clears appLaunching and the count goes 0 to 1 with
        // no reconnect. Moving from A to B, B starts before A stops, so the count goes 1, 2, 1.
        // After going to background the count is 0, so the next start calls connectDevices(false)
        // and onForeground.
        if (appLaunching) {
            appLaunching = false;
        } else if (foregroundCount == 0) {

            BluetoothService bs = BluetoothService.getService();
            if (bs != null) {
                bs.connectDevices(false);
            }
            AppForegroundHandler.getInstance().onForeground(this);
        }
        foregroundCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // There is no lower bound; the count relies on every stop being paired with an earlier
        // start.
        foregroundCount--;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        // In any other process, this returns before instance, appContext or the lifecycle
        // callbacks are set up.
        if (!isMainProcess()) return;
        appContext = getApplicationContext();
        instance = this;
        registerActivityLifecycleCallbacks(this);
        initSdks();
    }

    /**
     * WorkManager (DaemonWorker) starts on first use with its defaults: no startup provider is
     * merged into this manifest.
     */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public boolean isDeviceSpeaking() {
        return deviceSpeaking;
    }

    public void removeNotice(long key) {
        notices.remove(key);
    }

    /**
     * Merges with the current account: a new bean with an empty token, devid 0 or null
     * serviceInfos inherits those values from the old one. The passed bean is itself modified and
     * then becomes the account saved as JSON. A null argument is ignored.
     */
    public void saveAccount(AccountBean acc) {
        if (acc == null) return;
        if (account != null) {
            if (TextUtils.isEmpty(acc.getToken()))
                acc.setToken(account.getToken());
            if (acc.getDevid() == 0)
                acc.setDevid(account.getDevid());
            if (acc.getServiceInfos() == null)
                acc.setServiceInfos(account.getServiceInfos());
        }
        account = acc;
        token = account.getToken();
        uid = account.getUid();
        region = account.getRegion();
        if (region == null) region = "";
        PrefsUtil.putString(this, "account", JsonParser.toJson(acc));
    }

    public void putNotice(NoticeBean noticeBean) {
        notices.put(noticeBean.getKey(), noticeBean);
    }

    public void setDeviceSpeaking(boolean speaking) {
        deviceSpeaking = speaking;
    }

    /**
     * True only if a running process has this pid and the application's main process name; if
     * neither matches, it returns false.
     */
    public final boolean isMainProcess() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List processInfos = am.getRunningAppProcesses();
        String mainProcessName = getApplicationInfo().processName;
        int myPid = Process.myPid();
        for (Object info: processInfos) {
            ActivityManager.RunningAppProcessInfo appProcessInfo = (ActivityManager.RunningAppProcessInfo) info;
            if (appProcessInfo.pid == myPid && mainProcessName.equals(appProcessInfo.processName)) {
                return true;
            }
        }
        return false;
    }

}
