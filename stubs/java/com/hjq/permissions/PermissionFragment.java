/*
 * Part of the stand-in for XXPermissions (com.hjq.permissions), which no registry serves here:
 * a fragment without a view that makes the runtime permission request for a FragmentActivity and
 * takes Android's answer, so the caller's activity needs no onRequestPermissionsResult of its own.
 */
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PermissionFragment extends Fragment {

    private List<String> allPermissions;
    private String[] toRequest;
    private OnPermissionCallback callback;

    private final ActivityResultLauncher<String[]> launcher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(), this::onResult);

    static void launch(Activity activity, List<String> allPermissions, OnPermissionCallback callback) {
        List<String> denied = XXPermissions.deniedOf(activity, allPermissions);
        // The notification switch is no runtime permission: only its settings screen changes it.
        denied.remove(XXPermissions.NOTIFICATION_SERVICE);
        if (denied.isEmpty() || !(activity instanceof FragmentActivity)
                || ((FragmentActivity) activity).getSupportFragmentManager().isStateSaved()) {
            answer(activity, activity, allPermissions, callback);
            return;
        }
        PermissionFragment fragment = new PermissionFragment();
        fragment.allPermissions = allPermissions;
        fragment.toRequest = denied.toArray(new String[0]);
        fragment.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, "XXPermissions").commitNow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (callback == null) {
            // Re-created after a configuration change: the request it served is gone.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            return;
        }
        launcher.launch(toRequest);
    }

    private void onResult(Map<String, Boolean> result) {
        if (callback == null) {
            return;
        }
        OnPermissionCallback cb = callback;
        callback = null;
        Activity activity = getActivity();
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        answer(activity, activity, allPermissions, cb);
    }

    /** Answers the callback from the grant state Android reports now. */
    static void answer(Activity activity, Context context, List<String> all, OnPermissionCallback callback) {
        List<String> denied = XXPermissions.deniedOf(context, all);
        List<String> granted = new ArrayList<>(all);
        granted.removeAll(denied);
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            // Android stops showing its dialog once the user chose "don't ask again"; then it
            // offers no rationale either.
            boolean never = false;
            for (String p : denied) {
                if (activity == null || !ActivityCompat.shouldShowRequestPermissionRationale(activity, p)) {
                    never = true;
                }
            }
            callback.onDenied(denied, never);
        }
    }
}
