/*
 * Stand-in for com.maning.mndialoglibrary.MStatusDialog, which no registry serves here: a short
 * dialog with a status icon and a message that closes itself after a while.
 */
package com.maning.mndialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MStatusDialog {

    private static final long SHOW_MILLIS = 2000;

    private final Context context;

    public MStatusDialog(Context context) {
        this.context = context;
    }

    /** Shows icon and message for two seconds; cancelable lets back or a tap outside close it. */
    public void g(String message, Drawable icon, boolean cancelable) {
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(10 * density);
        box.setBackground(background);

        ImageView image = new ImageView(context);
        image.setImageDrawable(icon);
        box.addView(image, new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setPadding(0, pad / 2, 0, 0);
        text.setText(message);
        box.addView(text);

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.setCancelable(cancelable);
        dialog.show();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }, SHOW_MILLIS);
    }
}
