/*
 * Handles the call-phone toast's confirm button: it closes the toast, cancels notification -1,
 * broadcasts the stop with the captured type and device, then clears notice 3 and any
 * WindowMessageActivity.
 */
package com.solrerel.voice.util;

import android.view.View;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.ui.WindowMessageActivity;

public class ToastConfirmListener implements View.OnClickListener {
    public final ToastDialogBinder binder;

    public ToastConfirmListener(ToastDialogBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onClick(View v) {
        binder.popDialogUtil.toastDialog.dismiss();
        NotificationUtils.cancelNotification(binder.popDialogUtil.context, -1);
        binder.popDialogUtil.sendCallPhoneStop(binder.toastType, binder.device);
        // Clearing the flag makes the next showToast build a new dialog instead of only updating
        // text.
        binder.popDialogUtil.toastShowing = false;
        EvdenexIMApp.getInstance().removeNotice(3L);
        EvdenexIMApp.getInstance().finishActivitiesOfClass(WindowMessageActivity.class);
    }
}
