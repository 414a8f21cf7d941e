/*
 * Stand-in for com.hjq.permissions.XXPermissions, which no registry serves here. Holds only what
 * the app calls: with(..).permission(..).interceptor(..).request(..) and startPermissionActivity.
 * Grant states come from Android (ContextCompat.checkSelfPermission); the request itself is made
 * by PermissionFragment.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {

    /**
     * Not a manifest permission: the app asks for it below API 33 targets, where showing
     * notifications is a switch in the app's settings rather than a runtime permission.
     */
    static final String NOTIFICATION_SERVICE = "android.permission.NOTIFICATION_SERVICE";

    private final Context context;
    private final List<String> permissions = new ArrayList<>();
    private OnPermissionInterceptor interceptor;

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String[] permissions) {
        this.permissions.addAll(Arrays.asList(permissions));
        return this;
    }

    public XXPermissions interceptor(OnPermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    /**
     * Answers at once when everything is granted already; otherwise hands the request to the
     * interceptor, which may explain first and then launches it (or never does).
     */
    public void request(OnPermissionCallback callback) {
        List<String> all = new ArrayList<>(permissions);
        Activity activity = findActivity(context);
        if (activity == null || deniedOf(context, all).isEmpty()) {
            PermissionFragment.answer(activity, context, all, callback);
            return;
        }
        OnPermissionInterceptor launcher = interceptor != null ? interceptor : new OnPermissionInterceptor() {
        };
        launcher.launchPermissionRequest(activity, all, callback);
    }

    /** Opens the system screen where the user can grant the given permissions by hand. */
    public static void startPermissionActivity(Activity activity, List<String> permissions) {
        Intent intent;
        boolean notifyOnly = permissions.size() == 1 && (NOTIFICATION_SERVICE.equals(permissions.get(0))
                || "android.permission.POST_NOTIFICATIONS".equals(permissions.get(0)));
        if (notifyOnly && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }

    static boolean isGranted(Context context, String permission) {
        if (NOTIFICATION_SERVICE.equals(permission)) {
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    static List<String> deniedOf(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) {
            if (!isGranted(context, p)) {
                denied.add(p);
            }
        }
        return denied;
    }

    static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
