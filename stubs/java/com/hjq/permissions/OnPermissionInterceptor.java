/*
 * Stand-in for com.hjq.permissions.OnPermissionInterceptor (XXPermissions), which no registry
 * serves here. The app overrides launchPermissionRequest to explain first, then calls this
 * default through OnPermissionInterceptor.super to make the real request.
 */
package com.hjq.permissions;

import android.app.Activity;

import java.util.List;

public interface OnPermissionInterceptor {

    /** Asks Android for those of allPermissions that are not granted yet and answers callback. */
    default void launchPermissionRequest(Activity activity, List<String> allPermissions, OnPermissionCallback callback) {
        PermissionFragment.launch(activity, allPermissions, callback);
    }
}
