/*
 * Stand-in for com.alex.alexswitch.ISwitch, which no registry serves here: an on/off switch drawn
 * as a track with a round button. A click toggles it and tells the listener open() or close();
 * setIsOpen changes it without telling.
 */
package com.alex.alexswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ISwitch extends View {

    /** Told of each change that a click makes. */
    public interface b {
        void open();

        void close();
    }

    private static final int CLOSE_COLOR = 0xFFE5E5E5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean isOpen;
    private int openColor = 0xFF4CD964;
    private int buttonColor = 0xFFFFFFFF;
    private b listener;

    public ISwitch(Context context) {
        this(context, null);
    }

    public ISwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setIsOpen(boolean open) {
        isOpen = open;
        invalidate();
    }

    public boolean getIsOpen() {
        return isOpen;
    }

    public void setOpenColor(int color) {
        openColor = color;
        invalidate();
    }

    public void setButtonColor(int color) {
        buttonColor = color;
        invalidate();
    }

    public void setOnISwitchOnClickListener(b listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        isOpen = !isOpen;
        invalidate();
        if (listener != null) {
            if (isOpen) {
                listener.open();
            } else {
                listener.close();
            }
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float r = Math.min(w, h) / 2f;
        track.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        paint.setColor(isOpen ? openColor : CLOSE_COLOR);
        canvas.drawRoundRect(track, r, r, paint);
        // The button sits at the right end when open and at the left end when closed.
        float cx = isOpen ? track.right - r : track.left + r;
        paint.setColor(buttonColor);
        canvas.drawCircle(cx, track.centerY(), r * 0.85f, paint);
    }
}
