/*
 * Builds an alert dialog from a fixed layout whose title, message, two buttons and divider are
 * looked up once in the constructor. The setters fill in texts and click handlers and raise the
 * has flags. show runs updateViews, which turns those flags into visibility, and only then shows
 * the dialog, so visibility changes from setters called after show wait for the next show. The
 * dialog starts non-cancelable, and empty texts fall back to placeholder labels. With no button
 * set, a single default confirm button is shown that just dismisses.
 */
package com.solrerel.voice.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.MovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.solrerel.voice.wifiassistant.R;

public class DialogIOSAlert {
    public final Dialog dialog;
    public final TextView titleView;
    public final TextView messageView;
    public final TextView positiveButton;
    public final TextView negativeButton;
    public final View divider;
    public final LinearLayoutCompat container;

    public boolean hasTitle = false;
    public boolean hasMessage = false;
    public boolean hasPositive = false;
    public boolean hasNegative = false;
    public DialogInterface.OnDismissListener dismissListener;

    public DialogIOSAlert(Context context) {
        dialog = new Dialog(context, R.style.dialogiosalert);
        Window window = dialog.getWindow();
        // The content is set on the window so that the views below can be found through it right
        // away.
        window.setContentView(R.layout.dialog_iso_alert);
        titleView = window.findViewById(R.id.tv_title);
        messageView = window.findViewById(R.id.tv_message);
        negativeButton = window.findViewById(R.id.btn_cancel);
        positiveButton = window.findViewById(R.id.btn_ok);
        divider = window.findViewById(R.id.hline);
        container = window.findViewById(R.id.ll_container);
        // Back presses and outside touches do nothing until setCancelable(true) is called.
        dialog.setCancelable(false);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public final void onDismissClick(View view) {
        dialog.dismiss();
    }

    public final void onNegativeClick(View.OnClickListener cb, View view) {
        if (cb != null) {
            cb.onClick(view);
        }
        // The negative button always dismisses, after running its callback.
        dialog.dismiss();
    }

    public final void onPositiveClick(View.OnClickListener cb, boolean autoDimiss, View view) {
        if (cb != null) {
            cb.onClick(view);
        }
        // With autoDimiss false the dialog stays open, and the callback must dismiss it.
        if (autoDimiss) {
            dialog.dismiss();
        }
    }

    public DialogIOSAlert setNegativeTextColor(int color) {
        if (negativeButton != null) {
            negativeButton.setTextColor(color);
        }
        return this;
    }

    public DialogIOSAlert setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public DialogIOSAlert setCustomView(View view) {
        if (view != null) {
            // Each call appends, so two calls leave two views in the container.
            container.addView(view);
        }
        return this;
    }

    public final void updateViews() {
        if (hasTitle) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            titleView.setVisibility(View.GONE);
        }
        if (hasMessage) {
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
        // All buttons and the divider start hidden, and exactly one of the four flag cases below
        // shows them.
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        if (!hasPositive && !hasNegative) {
            // Overrides any earlier text and handler, since neither button flag was set.
            positiveButton.setText("确定");
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setOnClickListener(this::onDismissClick);
        }
        if (hasPositive && hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
        if (hasPositive && !hasNegative) {
            positiveButton.setVisibility(View.VISIBLE);
        }
        if (!hasPositive && hasNegative) {
            negativeButton.setVisibility(View.VISIBLE);
        }
        // Applied only when set, and again each time updateViews runs.
        if (dismissListener != null) {
            dialog.setOnDismissListener(dismissListener);
        }
    }

    public DialogIOSAlert setMessage(CharSequence message) {
        // The flag is raised even for empty text, which then shows the placeholder.
        hasMessage = true;
        if (TextUtils.isEmpty(message)) {
            messageView.setText("内容");
        } else {
            messageView.setText(message);
        }
        return this;
    }

    public DialogIOSAlert setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
        return this;
    }

    public DialogIOSAlert setMessageMovementMethod(MovementMethod method) {
        messageView.setMovementMethod(method);
        return this;
    }

    public DialogIOSAlert setNegativeButton(String text, View.OnClickListener cb) {
        hasNegative = true;
        if (TextUtils.isEmpty(text)) {
            negativeButton.setText("取消");
        } else {
            negativeButton.setText(text);
        }
        negativeButton.setOnClickListener(view -> onNegativeClick(cb, view));
        return this;
    }

    public DialogIOSAlert setPositiveTextColor(int color) {
        if (positiveButton != null) {
            positiveButton.setTextColor(color);
        }
        return this;
    }

    public DialogIOSAlert setPositiveButton(String text, View.OnClickListener cb) {
        // Same as setPositiveButtonWithDismiss with auto-dismiss turned on.
        return setPositiveButtonWithDismiss(text, true, cb);
    }

    public DialogIOSAlert setPositiveButtonWithDismiss(String text, boolean autoDismiss, View.OnClickListener cb) {
        hasPositive = true;
        if (TextUtils.isEmpty(text)) {
            positiveButton.setText("确定");
        } else {
            positiveButton.setText(text);
        }
        positiveButton.setOnClickListener(view -> onPositiveClick(cb, autoDismiss, view));
        return this;
    }

    public DialogIOSAlert setTitle(String title) {
        hasTitle = true;
        if (TextUtils.isEmpty(title)) {
            titleView.setText("标题");
        } else {
            titleView.setText(title);
        }
        return this;
    }

    public void show() {
        // This is where visibility is applied from the flags, so it must run before the dialog
        // appears.
        updateViews();
        dialog.show();
    }
}
