/*
 * Reconciles stored SdkInit state with an InitConfig and a ReportConfig, then runs a stats report,
 * starts an UploadTask or runs UpdateLoader.Checker. initialize saves flag changes and decides
 * whether to upload. checkAndRun is the instance path, reached through the lazily built singleton,
 * and records a failed check in loadStatus. newInstance is a separate reflection helper that uses
 * the context's class loader.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Constructor;

/**
 * 本地更新管理及入口类
 */
public final class UpdateManager {


    /**
     * Starts at -1. checkAndRun sets it to 1 on any false result and from then on returns false at
     * once; nothing here resets it.
     */
    public volatile int loadStatus = -1;

    public abstract static class SingletonHolder {
        /**
         * Built on the first getInstance call, when the holder class is initialized.
         */
        public static UpdateManager instance = new UpdateManager();
    }

    /**
     * 通过 context 的 ClassLoader 加载类并调用其构造器创建实例, 失败时返回 null
     */
    public static Object newInstance(Context context, String className, Class[] parameterTypes, Object[] args) {
        // setAccessible allows non-public constructors to be used. Any Throwable, from a missing
        // class to an exception thrown by the constructor, is logged and gives null.
        try {
            Class clazz = context.getClassLoader().loadClass(className);
            if (clazz != null) {
                Constructor constructor = clazz.getDeclaredConstructor(parameterTypes);
                constructor.setAccessible(true);
                return constructor.newInstance(args);
            }
        } catch (Throwable e) {
            ErrorReporter2.logException(e, "po", "tt");
        }
        return null;
    }

    public static UpdateManager getInstance() {
        return SingletonHolder.instance;
    }

    public static void setPrivacyStatus(Context context, boolean status) {
        SdkInit sdkInit = SdkInit.load(context);

        sdkInit.setPrivacyStatus(status);
        sdkInit.save(context);
    }

    public static void initialize(Context context, ReportConfig reportConfig, InitConfig initConfig) {
        boolean enabled, collect;

        if (initConfig == null) {
            return;
        }

        // Stays true when no stored state exists, so a first run reaches the upload branch without
        // any version checks.
        boolean status = true;
        enabled = initConfig.isEnabled();
        collect = initConfig.isCollectEnabled();
        SdkInit sdkInit = SdkInit.load(context);
        RequestParams requestParams = new RequestParams(initConfig.getName(), initConfig.getVersion());

        if (sdkInit != null) {
            status = false;

            boolean changed = false;

            if (enabled != sdkInit.isEnabled()) {
                sdkInit.setEnabled(enabled);

                changed = true;
            }

            if (collect != sdkInit.isCollectEnabled()) {
                sdkInit.setCollectEnabled(collect);

                changed = true;
            }

            // Writes only when the enabled or collect flag differed from the config.
            if (changed) {
                sdkInit.save(context);
            }

            if (reportConfig != null) {
                if (!sdkInit.isEnabled()) {
                    // 未开启时直接执行上报任务
                    runTask(context, reportConfig);
                } else if (sdkInit.isCollectEnabled() && reportConfig.getVersion().equals(reportConfig.getBuildVersion()) && requestParams.isValid()) {

                    // An upload is wanted only if the base version is compatible with the running
                    // version, the target is greater than the running version, and either nothing
                    // is installed yet or the target is greater than the stored version info's
                    // k().
                    if (VersionUtils.isCompatible(requestParams.getBaseVersion(), reportConfig.getVersion()) && VersionUtils.compare(requestParams.getTargetVersion(),
                            reportConfig.getVersion()) > 0 && (!sdkInit.isInstalled() || VersionUtils.compare(requestParams.getTargetVersion(), sdkInit.getVersionInfo()
                            .k()) > 0)) {
                        status = true;
                    }
                }
            }
        }

        // Also needs a non-empty name and key, and UploadTask.isLoaded must be false for this
        // config. The cache store is set up before it is queried.
        if (status && !TextUtils.isEmpty(initConfig.getName()) && !TextUtils.isEmpty(initConfig.getKey()) && !UploadTask.isLoaded
                (reportConfig)) {
            CacheStore.Holder.instance.init(context);

            CacheStore.Holder.instance.setConfig(reportConfig);

            CacheStore cacheStore = CacheStore.Holder.instance;
            String name = requestParams.getName();
            requestParams.getBaseVersion();
            // An already cached name and target version skips the upload. Otherwise a new state,
            // keeping any stored privacy flag, goes to an UploadTask together with the config's
            // callback.
            if (!cacheStore.contains(name, requestParams.getTargetVersion())) {
                StringPair stringPair = new StringPair(initConfig.getName(), initConfig.getPath(context));
                com.amap.api.col.sl3.nc versionInfo = new com.amap.api.col.sl3.nc(requestParams.getName(), requestParams.getBaseVersion(), requestParams.getTargetVersion(), initConfig.getInfo
                        (context));
                SdkInit localState = new SdkInit(stringPair, versionInfo, initConfig.getPath(context), false, initConfig.isEnabled
                        (), initConfig.isCollectEnabled(), initConfig.isAutoUpdate());

                if (sdkInit != null) {
                    localState.setPrivacyStatus(sdkInit.getPrivacyStatus());
                }

                new UploadTask(context, requestParams, localState, initConfig.getCallback()).start();
            }
        }
    }

    public static boolean isEnabled(Context context, ReportConfig reportConfig) {
        if (context == null) {
            return false;
        }

        // The result is the stored privacy flag; a null context, or UploadTask.isLoaded being
        // false, gives false.
        if (!UploadTask.isLoaded(reportConfig)) {
            return false;
        }

        return SdkInit.load(context).getPrivacyStatus();
    }

    public static void runTask(Context context, ReportConfig reportConfig) {
        new StatsReporter().report(context, reportConfig);
    }

    /**
     * 根据本地更新配置执行后续操作
     */
    public final boolean checkAndRun(Context context, ReportConfig reportConfig) {

        // 此前检查未通过, 直接返回
        if (this.loadStatus == 1) {
            return false;
        }

        SdkInit sdkInit = SdkInit.load(context);

        boolean status = false;
        // Needs stored version info, an installed state, and a non-empty version equal to the
        // build version.
        if (sdkInit != null && sdkInit.getVersionInfo() != null && reportConfig != null
                && !TextUtils.isEmpty(reportConfig.getBuildVersion()) && !TextUtils.isEmpty(reportConfig.getVersion()) && reportConfig.getVersion()
                .equals(reportConfig.getBuildVersion()) &&
                sdkInit.isInstalled()) {


            if (!sdkInit.isEnabled()) {
                // 未开启时直接执行上报任务
                runTask(context, reportConfig);

            } else if (sdkInit.isCollectEnabled() && !TextUtils.isEmpty(sdkInit.getVersionInfo().j()) && !TextUtils.isEmpty(sdkInit.getVersionInfo().k())) {

                // The checker runs only when the running version equals the version info's j() and
                // is below its k(). The disabled branch above runs the report but leaves status
                // false, so it also sets loadStatus to 1.
                if (VersionUtils.compare(reportConfig.getVersion(), sdkInit.getVersionInfo().j()) == 0 && VersionUtils.compare(reportConfig.getVersion(),
                        sdkInit.getVersionInfo().k()) < 0) {

                    TaskDetails details = new TaskDetails(context, reportConfig);
                    UpdateLoader.Checker checker = new UpdateLoader.Checker(sdkInit, details.getSourcePath(), details.getTargetPath());

                    status = checker.check(context, reportConfig);
                }
            }
        }

        if (!status) {
            this.loadStatus = 1;
        }

        return status;
    }
}
