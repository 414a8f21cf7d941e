/*
 * Handles the SOS confirm button: it closes the dialog, broadcasts the stop with the checkbox
 * state, then clears the notification, the notice under the SOS id and any WindowMessageActivity.
 */
package com.solrerel.voice.util;

import android.view.View;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.ui.WindowMessageActivity;

public class SosConfirmListener implements View.OnClickListener {

    public final SosDialogBinder binder;

    public SosConfirmListener(SosDialogBinder binder) {
        this.binder = binder;
    }

    @Override
    public void onClick(View view) {
        binder.popDialogUtil.sosDialog.dismiss();
        // sosCheckBox is read from the shared PopDialogUtil, where SosDialogBinder stored it when
        // the dialog was bound.
        binder.popDialogUtil.sendSosStop(binder.msgId, binder.title, binder.popDialogUtil.sosCheckBox.isChecked());
        NotificationUtils.cancelNotification(binder.popDialogUtil.context, -1);
        // 把有关的通知撤掉！
        EvdenexIMApp.getInstance().removeNotice(binder.msgId);
        // 并且将有关的所有 activity 都 finish 掉！
        EvdenexIMApp.getInstance().finishActivitiesOfClass(WindowMessageActivity.class);
    }
}
