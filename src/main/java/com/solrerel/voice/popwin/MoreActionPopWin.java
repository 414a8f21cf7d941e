/*
 * Shows a small popup with four action buttons and dims the host activity while it is open. The
 * constructor sets the window size and touch behaviour, lowers the activity window alpha to 0.5
 * right away, installs the content and wires the buttons to onClick. Pressing any button dismisses
 * the popup, and the dismiss listener sets the alpha back to 1. The Context must be an Activity,
 * because setWindowAlpha casts it.
 */
package com.solrerel.voice.popwin;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.solrerel.voice.wifiassistant.R;

public class MoreActionPopWin extends PopupWindow implements View.OnClickListener {
    public final Context context;

    public MoreActionPopWin(Context context) {
        super(context);

        this.context = context;
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        setOutsideTouchable(true);
        setFocusable(true);
        // Dimming happens when the popup is constructed, not when it is shown, so creating an
        // instance dims the screen until the popup is dismissed.
        setWindowAlpha(0.5f);
        setBackgroundDrawable(new ColorDrawable(0x00000000));

        View contentView = LayoutInflater.from(context).inflate(R.layout.win_more_action, null, false);
        // Measuring with UNSPECIFIED specs gives the content a measured width and height before
        // the window is shown.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        setContentView(contentView);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
        // This has to come after setContentView, because the bindings find the buttons through
        // getContentView.
        bindClickListeners();
    }

    public final void bindClickListeners() {
        getContentView().findViewById(R.id.Btn_create_group).setOnClickListener(this);
        getContentView().findViewById(R.id.Btn_join_group).setOnClickListener(this);
        getContentView().findViewById(R.id.Btn_add_friend).setOnClickListener(this);
        getContentView().findViewById(R.id.Btn_scan).setOnClickListener(this);
    }

    /**
     * 设置窗口的透明度
     *
     * @param bgAlpha 透明度
     */
    public void setWindowAlpha(float bgAlpha) {
        // Sets the alpha of the whole activity window. For example, 0.5 makes everything behind
        // the popup half transparent.
        WindowManager.LayoutParams lp =
                ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    public interface MoreActionListener {
    }

    public void setOnMoreActionListener(MoreActionListener listener) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.Btn_create_group:
                break;
            case R.id.Btn_join_group:
                break;
            case R.id.Btn_add_friend:
                break;
            case R.id.Btn_scan:
                break;
            default:
                break;
        }
        // Runs after the switch for every click, so each of the four buttons closes the popup.
        dismiss();
    }
}
