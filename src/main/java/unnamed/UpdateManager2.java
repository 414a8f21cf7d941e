/*
 * Checks a remote version file for a newer build, then offers, downloads and installs the APK. A
 * check runs checkVersionRemote on a pooled executor, which reports to the main-thread handler
 * through integer message codes; the handler hides the spinner and shows toasts or the update
 * dialog. Accepting the dialog either installs a cached APK or starts downloadApk, which streams
 * to a temporary file, renames it to the cached APK path and posts back, so the dialog reappears
 * offering installation. Flags such as downloading, dialogShowing, retryAllowed, forceUpdate and
 * updateNotes are shared between the worker threads and the main thread and gate repeat checks,
 * dialogs and downloads. withContext must be called before any method that touches the context.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.databinding.DialogItemDownloadProgressBinding;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.wifiassistant.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * Lazily created singleton; all check and download state lives in instance fields, so every caller
 * shares one update flow.
 */
public class UpdateManager2 {
    /**
     * Used for strings, dialogs, notifications, package queries and file paths; replaced on each
     * withContext call, so later dialogs attach to the most recently supplied context.
     */
    public Context context;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed object
     * to other threads.
     */
    public static volatile UpdateManager2 instance;

    public NotificationCompat.Builder notificationBuilder;
    public NotificationManager notificationManager;

    /**
     * Set once an update or download-failure dialog is shown and cleared by its buttons; while
     * set, showUpdateDialog returns without showing a second dialog.
     */
    public boolean dialogShowing = false;
    /**
     * When true, a check shows the spinner and ignores retryAllowed; when false, the check is
     * silent and skipped after the user has declined.
     */
    public boolean checkOnStart = true;
    /**
     * Gates only the toasts for failure, up to date and download in progress; the update dialog is
     * shown regardless.
     */
    public boolean showPrompt = true;

    /**
     * Set in startDownload before the worker starts and cleared by the handler on codes 2 or -2;
     * blocks both new checks and a second parallel download.
     */
    public boolean downloading = false;
    /**
     * Cleared when the user declines or cancels, set again when they accept or retry.
     */
    public boolean retryAllowed = true;
    /**
     * Set when installApk sends the user to the unknown-sources settings page, so a later
     * showUpdateDialog installs the cached APK directly once the permission is granted.
     */
    public boolean installPermissionRequested = false;

    /**
     * Either flag makes declining exit the app and makes the download show a blocking progress
     * dialog instead of a notification.
     */
    public boolean versionTooLow = false;
    public boolean forceUpdate = false;

    /**
     * Note for the current language from the version file, or null when the file has none for it.
     */
    public String updateNotes;

    public KProgressHUD loadingHud;

    /**
     * These two views exist only after showProgressDialog has inflated the progress layout; until
     * then progress updates skip them.
     */
    public ProgressBar progressBar;
    public TextView progressText;
    public DialogIOSAlert updateDialog;
    public DialogIOSAlert progressDialog;

    /**
     * Double-checked locking: the unlocked null test avoids synchronizing on every call, and the
     * second test inside the lock stops two threads from each creating an instance.
     */
    public static UpdateManager2 getInstance() {
        if (instance == null) {
            synchronized (UpdateManager2.class) {
                if (instance != null) {
                    return instance;
                }
                instance = new UpdateManager2();
            }
        }
        return instance;
    }

    /**
     * Returns the shared instance so a call such as
     * getInstance().withContext(ctx).checkForUpdate() can be chained.
     */
    public UpdateManager2 withContext(Context context) {
        this.context = context;
        return instance;
    }

    public void checkForUpdate() {
        // While an APK is downloading, a new check would only race with it, so it is refused.
        if (downloading) {
            if (showPrompt) {
                ToastUtil.show(context, R.string.update_is_downing);
            }
            return;
        }
        // A visible check always runs; a silent check runs only if the user has not declined the
        // last offer.
        if (checkOnStart) {
            showCheckingHud();
        } else if (!retryAllowed) {
            return;
        }
        // The network request must not run on the main thread, so it is handed to the shared
        // executor.
        ExecutorHolder2.getInstance().getExecutor().execute(this::checkVersionRemote);
    }

    public void setCheckOnStart(boolean checkOnStart) {
        this.checkOnStart = checkOnStart;
    }

    public void setShowPrompt(boolean showPrompt) {
        this.showPrompt = showPrompt;
    }

    /**
     * Picks the version file by which BluetoothUtil mode is active; getApkUrl uses the same
     * branching so the downloaded package matches the version that was checked.
     */
    public final String getVersionUrl() {
        if (BluetoothUtil.isAssistant()) {
            return "http://app.vendor.example/assistant/version.html";
        } else if (BluetoothUtil.isProduceTest()) {
            return "http://app.vendor.example/downloads/vendor-produce_test/version.html";
        } else {
            return "";
        }
    }

    public final String getApkUrl() {
        if (BluetoothUtil.isAssistant()) {
            return "http://app.vendor.example/assistant/vendor_wifi_assistant.apk";
        } else if(BluetoothUtil.isProduceTest()) {
            return "http://app.vendor.example/downloads/vendor-produce_test/vendor_produce_test.apk";
        } else {
            return "";
        }
    }

    /**
     * Reads the version file line by line. Line 1 is the integer version code. Lines 2 to 6 hold
     * one note per language. Line 7 is the force flag, where "1" forces the update. For example,
     * language "en" takes the note from line 4. Any exception, a missing URL among them, counts as
     * a failed check (-1), which also closes the checking spinner.
     */
    public final void checkVersionRemote() {
        URL url = null;
        InputStream is = null;
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        try {
            String remoteVersionUrl = getVersionUrl();
            url = new URL(ServerConfig.resolve(remoteVersionUrl));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            // Short limits: two seconds to connect, five seconds between reads, after which the
            // exception path reports a failed check.
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(5000);
            connection.connect();

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK) {
                Logger.log("检查版本失败");
                handler.sendEmptyMessage(-1);
                return;
            }

            is = connection.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            // Counting starts at 1 so lineCount matches the line numbers used in the switch and
            // the comparisons below.
            int lineCount = 1;
            // Stays "0" when the first line is empty or the file has no lines.
            String versionText = "0";
            int messageLine = 1;
            // Reset before reading so a note or force flag from an earlier check does not leak
            // into this one.
            this.updateNotes = null;
            this.forceUpdate = false;
            String language = BluetoothUtil.getLanguage();
            switch (language) {
                case "zh-Hans": messageLine = 2; break;
                case "zh-Hant": messageLine = 3; break;
                case "en": messageLine = 4; break;
                case "ko": messageLine = 5; break;
                case "ja": messageLine = 6; break;
                // No line is numbered 0, so an unlisted language gets no note and the dialog falls
                // back to the generic tip.
                default: messageLine = 0; break;
            }
            while ((line = reader.readLine()) != null) {
                if (lineCount == 1) {
                    if (!TextUtils.isEmpty(line)) {
                        versionText = line;
                    }
                } else if (lineCount == messageLine) {
                    updateNotes = line;
                } else if (lineCount == 7) {
                    try {
                        // "1" forces the update; "0", "2" or a non-numeric line such as "yes" does
                        // not.
                        forceUpdate = Integer.parseInt(line) == 1;
                    } catch (NumberFormatException ignore) {
                        forceUpdate = false;
                    }
                }
                lineCount++;
            }

            // For example, a first line "105" parses to 105, while "1.0.5" fails to parse and
            // leaves -1.
            int vCode = -1;
            try {
                vCode = Integer.parseInt(versionText);
            } catch (NumberFormatException ignore) {
                // an unparsable version line keeps -1
            }

            // Code 1 makes the handler show the update dialog.
            if (isNewerVersion(vCode)) {
                handler.sendEmptyMessage(1);
            } else {
                // When the remote version is not newer, any cached APK is removed so it is not
                // offered later.
                File cachedApk = getApkFile();
                if (cachedApk.exists()) {
                    cachedApk.delete();
                }
                // Code 0 means already up to date.
                handler.sendEmptyMessage(0);
            }
        } catch (Exception e) {
            Logger.log(e.toString());
            handler.sendEmptyMessage(-1);
        } finally {
            // Each resource is closed in its own try so one failing close does not prevent the
            // others.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Logger.log(e.toString());
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.log(e.toString());
                }
            }

            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception e) {
                    Logger.log(e.toString());
                }
            }
        }
    }

    /**
     * Bound to the main looper so toasts and dialogs run on the UI thread even though the check
     * and download post from worker threads. Codes: -1 check failed, 0 up to date, 1 newer
     * version, 2 download finished, -2 download failed.
     */
    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Every result first removes the checking spinner, whichever code arrives.
            hideHud();
            switch (msg.what) {
                case -1:
                    if (showPrompt) {
                        ToastUtil.show(context, R.string.str_check_update_fail_txt);
                    }
                    break;
                case 0:
                    if (showPrompt) {
                        ToastUtil.show(context, R.string.str_is_latest_version_txt);
                    }
                    break;
                case 1:
                    showUpdateDialog();
                    break;
                case 2:
                    downloading = false;
                    dismissNotification();
                    // After a finished download the cached APK now exists, so showUpdateDialog
                    // offers installation instead of another download.
                    showUpdateDialog();
                    break;
                case -2:
                    downloading = false;
                    dismissNotification();
                    ToastUtil.show(context, R.string.update_down_fail);
                    showDownloadFailDialog();
                    break;
            }
        }
    };

    /**
     * Removes whichever download indicator startDownload created; either reference may still be
     * null.
     */
    public final void dismissNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(-777);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public final void hideHud() {
        try {
            // Dismiss errors are logged rather than thrown, so a message can still show its toast
            // or dialog afterwards.
            if (loadingHud != null && loadingHud.isShowing()) {
                loadingHud.dismiss();
            }
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    public final void startDownload() {
        // Forced updates block the user with a modal progress dialog; optional ones show progress
        // in a notification.
        if (versionTooLow || forceUpdate) {
            showProgressDialog();
        } else {
            showDownloadNotification();
        }
        // The indicator is created on each call, but only the first call while idle starts a
        // worker.
        if (!downloading) {
            downloading = true;
            ExecutorHolder2.getInstance().getExecutor().execute(this::downloadApk);
        }
    }

    public final void showUpdateDialog() {
        // No dialog while the app is in the background; the result of the check is dropped.
        if (!EvdenexIMApp.getInstance().isInForeground()) {
            return;
        }

        if (dialogShowing) {
            return;
        }

        String message;
        String positive;
        final boolean installable;
        final File apkFile = getApkFile();
        if (apkFile.exists()) {
            // Reads package name, version and signatures straight from the APK file without
            // installing it; returns null for a file that cannot be parsed.
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
            // A cached APK from another package or signed with other keys is deleted rather than
            // offered.
            if (packageInfo != null && hasMatchingSignature(packageInfo)) {
                // version compare
                int vCode = packageInfo.versionCode;
                if (isNewerVersion(vCode)) {
                    installable = true;
                    // The user was sent to grant the install permission earlier and has now
                    // granted it, so installation starts without another prompt.
                    if (installPermissionRequested && canInstallPackages(context)) {
                        installApk(apkFile.getAbsolutePath());
                        return;
                    }
                } else {
                    // A cached APK at or below the installed version is stale, so it is deleted
                    // and a fresh download is offered.
                    installable = false;
                    apkFile.delete();
                }
            } else {
                apkFile.delete();
                installable = false;
            }
        } else {
            installable = false;
        }

        if (installable) {
            message = context.getString(R.string.new_version_installation_prompt);
            positive = context.getString(R.string.common_confirm);
        } else {
            if (versionTooLow) {
                message = context.getString(R.string.app_version_too_low);
            } else if (!TextUtils.isEmpty(updateNotes)) {
                // The version file holds one note per line, so line breaks are written as the two
                // characters backslash and n; for example "Fixes\nNew" becomes two lines.
                message = updateNotes.replace("\\n", "\n");
            } else {
                message = context.getString(R.string.str_version_update_tip_txt);
            }
            positive = context.getString(R.string.common_confirm);
        }
        updateDialog = new DialogIOSAlert(context);
        updateDialog.setTitle(context.getString(R.string.str_version_update_txt));
        updateDialog.setMessage(message);
        updateDialog.setMessageGravity(Gravity.START);
        // Lets links inside the note text respond to taps.
        updateDialog.setMessageMovementMethod(LinkMovementMethod.getInstance());
        updateDialog.setCancelable(false);
        updateDialog.setNegativeButton(context.getString(R.string.common_cancel), this::onLaterClick);
        // installable and apkFile are captured now, so the button acts on the state seen when the
        // dialog was built.
        updateDialog.setPositiveButton(positive, v -> onInstallClick(installable, apkFile, v));
        try {
            updateDialog.show();
            dialogShowing = true;
        } catch (Exception e) {
            dialogShowing = false;
            Logger.log(e.toString());
        }
    }

    /**
     * Declining blocks later silent checks; for a forced or too-low version the app cannot
     * continue and exits.
     */
    public final void onLaterClick(View v) {
        dialogShowing = false;
        retryAllowed = false;
        if (versionTooLow || forceUpdate) {
            EvdenexIMApp.getInstance().exitApp();
            return;
        }
    }

    /**
     * Installs the cached APK when one is ready, otherwise downloads it.
     */
    public final void onInstallClick(boolean isInstallable, File installFile, View v) {
        dialogShowing = false;
        retryAllowed = true;
        if (isInstallable) {
            String path = installFile.getAbsolutePath();
            installApk(path);
        } else {
            startDownload();
        }
    }

    /**
     * Same foreground rule as the update dialog; the retry button restarts the download directly
     * without a new version check.
     */
    public final void showDownloadFailDialog() {
        if (!EvdenexIMApp.getInstance().isInForeground()) {
            return;
        }
        DialogIOSAlert prompt = new DialogIOSAlert(context);
        prompt.setTitle(context.getString(R.string.str_version_update_txt));
        prompt.setMessage(context.getString(R.string.str_download_new_version_fail_txt));
        prompt.setMessageGravity(Gravity.CENTER);
        prompt.setCancelable(false);
        prompt.setNegativeButton(context.getString(R.string.common_cancel), this::onCancelClick);
        prompt.setPositiveButton(context.getString(R.string.common_confirm), this::onRetryClick);
        try {
            prompt.show();
            dialogShowing = true;
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    public final void onCancelClick(View v) {
        dialogShowing = false;
        retryAllowed = false;
        if (versionTooLow || forceUpdate) {
            EvdenexIMApp.getInstance().exitApp();
            return;
        }
    }

    public final void onRetryClick(View v) {
        dialogShowing = false;
        retryAllowed = true;
        startDownload();
    }

    /**
     * Touches views, so it must run on the main thread; updateDownloadProgress posts it there. For
     * example, 42 shows "42%".
     */
    public final void setProgressValue(int value) {
        progressBar.setProgress(value);
        progressText.setText(String.format(Locale.getDefault(), "%d%%", value));
    }

    public final void showProgressDialog() {
        // Keeps references to the bar and percentage text so updateDownloadProgress can reach them
        // later.
        DialogItemDownloadProgressBinding binding = DialogItemDownloadProgressBinding.inflate(LayoutInflater.from(context));
        progressBar = binding.pbDownload;
        progressText = binding.tvPercent;
        progressDialog = new DialogIOSAlert(context);
        progressDialog.setTitle(context.getString(R.string.update_is_downing));
        progressDialog.setCancelable(false);
        progressDialog.setCustomView(binding.getRoot());
        progressDialog.show();
    }

    /**
     * Starts with an indeterminate bar until the first percentage arrives; the fixed notification
     * id lets updates replace it and dismissNotification cancel it.
     */
    public final void showDownloadNotification() {
        // create notification
        notificationBuilder = new NotificationCompat.Builder(context, "com.solrerel.voice.channel_download")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.str_is_download_new_version_txt))
                .setTicker(context.getString(R.string.str_is_download_new_version_txt))
                .setAutoCancel(false)
                .setOngoing(true)
                .setDefaults(8)
                .setSound(null)
                .setVibrate(null)
                .setProgress(0, 0, true);

        // NotificationManager was responsible for notification notify
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // From Android O a notification posted to a channel that does not exist is not shown, so
        // the silent low-importance channel is registered first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = NotificationChannelFactory.createChannel(
                    "com.solrerel.voice.channel_download",
                    context.getString(R.string.notice_channel_download),
                    NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            channel.setVibrationPattern(null);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        notificationManager.notify(-777, notificationBuilder.build());
    }

    /**
     * Called from the download worker. The notification is updated from that thread, while the
     * dialog views are changed through the handler on the main thread.
     */
    public final void updateDownloadProgress(int progress) {
        if (notificationBuilder != null && notificationManager != null) {
            // update notification
            notificationBuilder.setContentInfo(progress + "%");
            notificationBuilder.setProgress(100, progress, false);
            notificationManager.notify(-777, notificationBuilder.build());
        }
        if (progressBar != null && progressText != null) {
            handler.post(() -> setProgressValue(progress));
        }
    }

    public final void downloadApk() {
        FileOutputStream out = null;
        InputStream is = null;
        URL url;
        HttpURLConnection connection = null;
        try {
            // Uses the same mode-based choice as the version check, so the package fetched matches
            // the version offered.
            url = new URL(ServerConfig.resolve(getApkUrl()));
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setReadTimeout(5 * 1000);
            connection.connect();
            int responseCode = connection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Replaces the indeterminate bar with a determinate one at 0%.
                updateDownloadProgress(0);
                File tmp = getTempApkFile();
                File apk = getApkFile();
                int length = connection.getContentLength();
                is = connection.getInputStream();
                out = new FileOutputStream(tmp);
                byte[] buffer = new byte[1024];
                int len;
                int progress;
                int lastProgress = 0;
                // Kept as a double so the ratio below is not truncated by integer division.
                double readSize = 0;
                while ((len = is.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    readSize += len;
                    // For example, with a 2,000,000-byte APK, after 204,800 bytes the ratio gives
                    // 10.24, cut to 10. When the server sends no length, getContentLength returns
                    // -1, the result is negative and no progress after 0 is posted.
                    progress = (int) ((readSize / length) * 100);
                    // Only posts when the whole percentage rises, so at most about 100 updates are
                    // sent instead of one per 1 KB buffer.
                    if (progress > lastProgress) {
                        lastProgress = progress;
                        updateDownloadProgress(lastProgress);
                    }
                }
                // Data is written to the temporary file first and moved to the cached path only
                // after the stream ends, so a broken download is never taken for a complete APK.
                tmp.renameTo(apk);
                handler.sendEmptyMessage(2);
            } else {
                handler.sendEmptyMessage(-2);
            }
        } catch (IOException e) {
            Logger.log(e.toString());
            handler.sendEmptyMessage(-2);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
                if (out != null) {
                    out.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException e) {
                Logger.log(e.toString());
            }
        }
    }

    /**
     * Prefers the app's external cache directory and falls back to internal files when external
     * storage is unavailable; the same fixed name is used by the check, the dialog and the
     * download.
     */
    public final File getApkFile() {
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null) {
            return new File(externalCacheDir.getAbsolutePath() + "/vendor.apk");
        } else {
            return new File(context.getFilesDir().getAbsolutePath() + "/vendor.apk");
        }
    }

    /**
     * Lives in the same directory as the final file so the rename after download stays within one
     * directory.
     */
    public final File getTempApkFile() {
        File externalCacheDir = context.getExternalCacheDir();
        if (externalCacheDir != null) {
            return new File(externalCacheDir.getAbsolutePath() + "/vendortempfile.apk");
        } else {
            return new File(context.getFilesDir().getAbsolutePath() + "/vendortempfile.apk");
        }
    }

    public final void installApk(String path) {
        File apkfile = new File(path);
        // Returns quietly when the file is missing.
        if (!apkfile.exists()) {
            return;
        }
        PackageInfo archiveInfo = context.getPackageManager().getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        // The signature is checked again here because this method can also be reached from the
        // dialog with a file that changed since it was shown.
        if (!hasMatchingSignature(archiveInfo)) {
            apkfile.delete();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O the user must allow this app to install packages; without it the
            // settings page is opened and the flag makes the next update dialog install straight
            // away.
            if (!canInstallPackages(context)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + context.getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                installPermissionRequested = true;
                return;
            }
        }
        installPermissionRequested = false;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The installer reads the APK through the content URI, so it needs this temporary read
            // grant.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // A content URI from the app's FileProvider is used instead of a file path; the
            // authority must match the one declared for the provider.
            Uri contentUri = FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider",
                    apkfile);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    /**
     * Accepts an archive only if it has this app's package name and exactly the same set of
     * signing certificates as the installed app. Comparing sets ignores order, and an empty or
     * missing list on either side rejects the archive.
     */
    private boolean hasMatchingSignature(PackageInfo archiveInfo) {
        if (archiveInfo == null || !context.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] expected = installed.signatures;
            Signature[] actual = archiveInfo.signatures;
            if (expected == null || actual == null || expected.length == 0 || actual.length == 0) {
                return false;
            }
            return new HashSet<>(Arrays.asList(expected)).equals(new HashSet<>(Arrays.asList(actual)));
        } catch (PackageManager.NameNotFoundException e) {
            Logger.log(e.toString());
            return false;
        }
    }

    /**
     * Before Android O there is no per-app install permission to check, so true is returned.
     */
    public final boolean canInstallPackages(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return context.getPackageManager().canRequestPackageInstalls();
        } else {
            return true;
        }
    }

    /**
     * Shows the spinner that every handler message dismisses; failures to show it are only logged,
     * and the check still runs.
     */
    public final void showCheckingHud() {
        try {
            loadingHud = KProgressHUD.create(context)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .m(context.getString(R.string.str_is_check_update_txt))
                    .l(true)
                    .k(2)
                    .show();
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    /**
     * Strictly greater: remote 105 against installed 104 is newer, while 104 against 104 is not,
     * and an unparsable remote version of -1 is below any real installed code.
     */
    public final boolean isNewerVersion(int vCode) {
        return vCode > EvdenexIMApp.getInstance().getVersionCode();
    }
}
