/*
 * Fills the SOS dialog's views when MDDialog binds its content, using the id, title, type and
 * message captured when showSosDialog built it. The views it finds are stored in PopDialogUtil's
 * public sos fields, so later code can read them; the confirm button gets a SosConfirmListener
 * that reads this binder's id and title.
 */
package com.solrerel.voice.util;

import android.view.Gravity;
import android.view.View;

import com.solrerel.voice.view.MDDialog;
import com.solrerel.voice.wifiassistant.R;

public class SosDialogBinder implements MDDialog.ViewCallback {

    public final PopDialogUtil popDialogUtil;
    public final long msgId;
    public final String title;
    public final int type;
    public final String message;

    public SosDialogBinder(PopDialogUtil popDialogUtil, long msgId, String title, int type, String message) {
        this.popDialogUtil = popDialogUtil;
        this.msgId = msgId;
        this.title = title;
        this.type = type;
        this.message = message;
    }

    @Override
    public void bindView(View view) {
        // Written into the shared object so SosConfirmListener can read the checkbox and dismiss
        // through it.
        popDialogUtil.sosIcon = view.findViewById(R.id.circleImg);
        popDialogUtil.sosTitle = view.findViewById(R.id.tv_title);
        popDialogUtil.sosMessage = view.findViewById(R.id.title0);
        popDialogUtil.sosCheckBox = view.findViewById(R.id.checkBox);
        popDialogUtil.sosConfirmButton = view.findViewById(R.id.btn_yes);

        popDialogUtil.sosConfirmButton.setOnClickListener(new SosConfirmListener(this));

        popDialogUtil.sosConfirmButton.setText(R.string.common_confirm);
        // The default SOS title is set first; only type 1 replaces it, and any other type keeps
        // it.
        popDialogUtil.sosTitle.setText(R.string.str_sos_alarm_txt);
        // 类型 1 为红外报警
        if (type == 1) {
            popDialogUtil.sosTitle.setText(R.string.infrared_alarm_message);
        }
        popDialogUtil.sosMessage.setText(message);
        popDialogUtil.sosMessage.setGravity(Gravity.START);
        popDialogUtil.sosIcon.setImageResource(R.mipmap.ic_launcher);
        popDialogUtil.sosCheckBox.setVisibility(View.VISIBLE);
    }
}
