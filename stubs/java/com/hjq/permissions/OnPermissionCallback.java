/*
 * Stand-in for com.hjq.permissions.OnPermissionCallback (XXPermissions), which no registry
 * serves here: the answer to a permission request. Only what the app calls.
 */
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {

    /** Called with the permissions that are granted; all is true when none was refused. */
    void onGranted(List<String> permissions, boolean all);

    /** Called with the refused permissions; never is true when Android will no longer ask. */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
