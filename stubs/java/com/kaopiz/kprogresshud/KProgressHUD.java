/*
 * Stand-in for com.kaopiz.kprogresshud.KProgressHUD, which no registry serves here: a dialog with
 * a spinner and a label over the screen. The app calls it by its readable names and by short ones
 * (h = create, o = setStyle, c = Style, l = setCancellable, p = show, j = isShowing, i = dismiss,
 * m = the label, k = the animation speed); only those are here.
 */
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE
    }

    /** The short name that some callers use for Style. */
    public static final class c {
        public static final Style SPIN_INDETERMINATE = Style.SPIN_INDETERMINATE;

        private c() {
        }
    }

    private final Dialog dialog;
    private final TextView label;

    private KProgressHUD(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth((int) (100 * density));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(10 * density);
        box.setBackground(background);

        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        box.addView(spinner);

        label = new TextView(context);
        label.setTextColor(Color.WHITE);
        label.setPadding(0, pad / 2, 0, 0);
        label.setVisibility(View.GONE);
        box.addView(label);

        dialog.setContentView(box);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(false);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public static KProgressHUD h(Context context) {
        return create(context);
    }

    /** Only the indeterminate spinner is used, and it is what the dialog shows. */
    public KProgressHUD setStyle(Style style) {
        return this;
    }

    public KProgressHUD o(Style style) {
        return setStyle(style);
    }

    /** The text under the spinner; null or empty hides it. */
    public KProgressHUD m(String text) {
        label.setText(text);
        label.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
        return this;
    }

    /** Whether the back key closes the dialog. */
    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        return this;
    }

    public KProgressHUD l(boolean cancellable) {
        return setCancellable(cancellable);
    }

    /** The spinner's speed factor: the platform spinner turns at one fixed speed. */
    public KProgressHUD k(int scale) {
        return this;
    }

    public KProgressHUD show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public KProgressHUD p() {
        return show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public boolean j() {
        return isShowing();
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void i() {
        dismiss();
    }
}
