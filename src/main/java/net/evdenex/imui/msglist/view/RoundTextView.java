package net.evdenex.imui.msglist.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text on a rounded, filled background (the time label above a message).
 */
public class RoundTextView extends AppCompatTextView {

    private final GradientDrawable background = new GradientDrawable();

    public RoundTextView(Context context) {
        this(context, null);
    }

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(background);
    }

    /** Corner radius in pixels. */
    public void setBgCornerRadius(int radius) {
        background.setCornerRadius(radius);
    }

    public void setBgColor(int color) {
        background.setColor(color);
    }
}
