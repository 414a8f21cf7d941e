/*
 * Shows a placeholder made of an image, a tip text and a skip button, all found by id in a layout
 * inflated into this LinearLayout. Both constructors end in initView, which sizes the image as a
 * square from the screen size and hides the skip button. The setters then change the image, the
 * tip and the background, and setSkip reveals the button with its label.
 */
package com.solrerel.voice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrerel.voice.wifiassistant.R;

import unnamed.DisplayUtils;

public class EmptyView extends LinearLayout {

    public final Context context;
    public View rootView;
    public ImageView emptyImage;   // image
    public TextView tipText;       // tip txt
    public TextView skipView;

    public EmptyView(Context context) {
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attr) {
        super(context, attr);
        this.context = context;
        initView();
    }

    public final void initView() {
        // Inflating with this as root and attachToRoot true returns the root itself, so rootView
        // is this EmptyView and setBgColor colors the whole view.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_empty, this, true);

        emptyImage = (ImageView) findViewById(R.id.Empty_img);
        // On a 1080x1920 screen the smaller side is 1080, so the image becomes 270x270 px; the
        // params object is edited and then set back so the new size is applied.
        LayoutParams layoutParams = (LayoutParams) emptyImage.getLayoutParams();
        // square image, a quarter of the smaller screen side
        layoutParams.width = (int) (Math.min(DisplayUtils.getScreenWidth(context), DisplayUtils.getScreenHeight(context)) / 4f);
        layoutParams.height = layoutParams.width;
        emptyImage.setLayoutParams(layoutParams);

        tipText = (TextView) findViewById(R.id.Empty_tip);

        skipView = (TextView) findViewById(R.id.Btn_skip);
        // The button stays hidden and takes no space until setSkip is called.
        skipView.setVisibility(GONE);
        skipView.setOnClickListener(view -> onSkipClicked(view));
    }

    public void setBgColor(int resId) {
        rootView.setBackgroundColor(resId);
    }

    public void setImage(int resId) {
        emptyImage.setImageResource(resId);
    }

    public void setTip(String text) {
        tipText.setText(text);
    }

    public void setTip(int resId) {
        tipText.setText(resId);
    }

    public void setSkip(String text) {
        skipView.setVisibility(VISIBLE);
        skipView.setText(text);
    }

    public final void onSkipClicked(View view) {}

    public void setOnSkipClickListener(OnSkipClickListener listener) {
    }

    public interface OnSkipClickListener {

    }

}
