/*
 * Seek bar shown vertically: it swaps width and height while measuring and on size changes, and
 * rotates the canvas a quarter turn before the base class draws. It handles touches itself,
 * mapping the finger's y position onto progress and reporting start, progress and stop through its
 * own listener instead of the base one. Inside a scrolling container a drag begins only after the
 * finger has moved past the touch slop, so vertical scrolls are not read as progress changes.
 */
package com.solrerel.voice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * 垂直SeekBar
 */

public class VerticalSeekBar extends AppCompatSeekBar {

    /**
     * Distance in pixels a finger must travel before a touch in a scrolling container counts as a
     * drag.
     */
    private int touchSlop;
    private boolean isDragging;
    private float progressOffset;
    /**
     * y of the last ACTION_DOWN; it is recorded only in scrolling-container mode.
     */
    private float downY;
    private OnVerticalSeekBarChangeListener seekBarListener;

    /**滚动容器（有些View需要判断滚动*/
    private boolean inScrollingContainer = false;
    public VerticalSeekBar(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
    public interface OnVerticalSeekBarChangeListener {
        void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(VerticalSeekBar seekBar);

        void onStopTrackingTouch(VerticalSeekBar seekBar);
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        // Rotating 90 degrees maps the horizontal track onto the vertical axis, and the translate
        // by -width moves the rotated drawing back inside the view's bounds.
        canvas.rotate(90.0F);
        canvas.translate(0.0F, (float) (-this.getWidth()));
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled bar consumes nothing; otherwise every event returns true so the rest of the
        // gesture keeps arriving here.
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                //判断是否为滚动容器
                if (getInScrollingContainer()) {
                    downY = event.getY();
                } else {
                    setPressed(true);
                    invalidate();
                    startDrag();
                    updateProgressFromTouch(event);
                    requestParentNoIntercept();
                    // Resends the swapped size so that the base class lays out the thumb again for
                    // the new progress.
                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (isDragging) {
                    updateProgressFromTouch(event);
                } else if (Math.abs(event.getY() - downY) > touchSlop) {
                    setPressed(true);
                    invalidate();
                    startDrag();
                    updateProgressFromTouch(event);
                    requestParentNoIntercept();
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            }
            //抬起
            case MotionEvent.ACTION_UP: {
                if (isDragging) {
                    updateProgressFromTouch(event);
                    stopDrag();
                    setPressed(false);
                } else {
                    // A tap with no drag still produces start, progress and stop, so listeners see
                    // a complete gesture and onStopTrackingTouch reports the tapped value.
                    startDrag();
                    updateProgressFromTouch(event);
                    stopDrag();
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                invalidate();
                break;
            }
        }
        return true;
    }

    public void setInScrollingContainer(boolean inScrollingContainer) {
        this.inScrollingContainer = inScrollingContainer;
    }

    /**获取是否为滚动容器*/
    public boolean getInScrollingContainer() {
        return inScrollingContainer;
    }


    public void setOnSeekBarChangeListener(OnVerticalSeekBarChangeListener listener) {
        this.seekBarListener = listener;
    }

    public void startDrag() {
        isDragging = true;
        if (this.seekBarListener != null) {
            this.seekBarListener.onStartTrackingTouch(this);
        }

    }

    public void stopDrag() {
        isDragging = false;
        if (this.seekBarListener != null) {
            this.seekBarListener.onStopTrackingTouch(this);
        }
    }

    private void updateProgressFromTouch(MotionEvent event) {
        int height = getHeight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int availableHeight = height - paddingTop - paddingBottom;
        int y = (int) event.getY();

        float offset = 0.0F;
        float progress;
        // With height 200 and padding 10 on each side the usable height is 180, and y = 100 gives
        // 0.5, progress 7 of 14. y is measured from the top padding, and results past max are
        // clamped by the base setProgress.
        if (y > height - paddingBottom) {
            // Touches below the bottom padding give the maximum, and touches above the top padding
            // give 0.
            progress = 1.0F;
        } else if (y < paddingTop) {
            progress = 0.0F;
        } else {
            offset = this.progressOffset;
            progress = (float) (y - paddingTop) / availableHeight;
        }

        setProgress((int) (offset + progress * getMax()));
    }

    private void requestParentNoIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures with the specs exchanged, then exchanges the result, so a tall, narrow bar is
        // measured the way the base horizontal bar would be.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        this.setMeasuredDimension(this.getMeasuredHeight(), this.getMeasuredWidth());
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Every size callback reaches the base class with width and height swapped to match the
        // rotated drawing.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        // fromUser is isPressed(), so it is true during a touch that set the pressed state, and
        // false for calls from code such as setVolumeValue and for a tap inside a scrolling
        // container.
        if (seekBarListener != null) seekBarListener.onProgressChanged(this, getProgress(), isPressed());
    }
}
