/*
 * Animates a growing circle, drawn with an erasing paint, outward from a given point. explode
 * records the center, computes a radius that reaches the farthest corner from the size cached by
 * onSizeChanged, and runs a ValueAnimator whose updates store the current radius and request a
 * redraw. onDraw then draws the circle at that radius. When the animation ends the optional
 * listener is told first, then the radius is reset to 0 and a last redraw removes the circle.
 */
package com.solrerel.voice.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class ExplodeLayout extends LinearLayout {

    public interface OnAnimationListener {
        void onAnimationEnd();
    }

    public ValueAnimator animator;

    public int viewWidth;
    public int viewHeight;
    public Paint paint;
    public float radius;
    public float centerX;
    public float centerY;

    public OnAnimationListener animationListener;

    public ExplodeLayout(Context context) {
        this(context, null);
    }

    public ExplodeLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExplodeLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ExplodeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initPaint();
    }

    public final void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG); // 抗锯齿画笔
        paint.setColor(Color.RED);
        // DST_OUT makes the circle remove the pixels already drawn for this view instead of
        // painting red, so only the color's alpha matters.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }


    public void explode(float x, float y) {
        centerX = x;
        centerY = y;

        // For a 400x300 view and x=100, y=50: dOw = 300, dOh = 250, and radius = sqrt(90000 +
        // 62500) ≈ 390.5, the distance to the bottom-right corner, so the final circle covers the
        // whole view. Before the first size change both sizes are 0 and the radius is just the
        // distance to (0,0).
        float dOw = Math.max(x, viewWidth - x); // 中心点x轴在左边或右边
        float dOh = Math.max(y, viewHeight - y); // 中心点y轴在上边或下边
        float dOm = (float) Math.sqrt(dOw * dOw + dOh * dOh); // 勾股定理计算半径

        animator = ValueAnimator.ofFloat(0, dOm);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (animationListener != null) {
                    animationListener.onAnimationEnd();
                }
                // Resetting after the listener runs means the last redraw shows no circle.
                radius = 0;
                postInvalidate();
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (Float) animation.getAnimatedValue();
                postInvalidate();
            }
        });
        animator.start();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached here because explode needs the size to compute the radius.
        viewWidth = getWidth();
        viewHeight = getHeight();
    }

    public void setOnAnimationListener(OnAnimationListener l) {
        this.animationListener = l;
    }

}
