/*
 * A circular record toggle. Each click flips state between 0 (idle) and 1 (recording), animates
 * three radii and passes the new state to the listener. onMeasure derives the centre and base
 * radii from the view size. onDraw stacks, in order, the outer disc, the inner circle, a disc in
 * the outer colour whose growth covers the inner circle, the icon scaled to iconRadius, and the
 * ring stroke. setState jumps straight to a state's end radii, with no animation and no listener
 * call.
 */
package com.solrerel.voice.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import unnamed.ViewAttrs;

/**
 * The view registers itself as its own click listener in init, so calling setOnClickListener from
 * outside replaces the toggle behaviour.
 */
public class RecordButton extends View implements View.OnClickListener {
    // 0: 未录音, 1: 录音中
    public int state = 0;

    /**
     * 外环的颜色
     */
    public int outerColor;
    /**
     * 内圈的颜色
     */
    public int innerColor;
    /**
     * 环状线的颜色
     */
    public int ringColor;
    /**
     * 环状线的宽度
     */
    public float ringWidth;

    /**
     * 中心图标
     */
    public Bitmap icon;
    /**
     * 中心点的x坐标
     */
    public float centerX;
    /**
     * 中心点的y坐标
     */
    public float centerY;

    /**
     * 最大半径,也是外环的半径
     */
    public float maxRadius;
    /**
     * Resting radius of the inner circle: two thirds of maxRadius.
     */
    public float targetRadius;
    public float circleRadius;
    /**
     * Radius of the disc painted in outerColor over the inner circle. It is 0 while idle and
     * maxRadius while recording.
     */
    public float ringRadius;
    /**
     * Half the side of the square the icon is scaled into, so 0 draws nothing visible.
     */
    public float iconRadius;
    /**
     * Icon half-size while recording: one sixth of the width.
     */
    public float maxOffset;
    public Paint paint;
    public RectF iconRect;
    public OnRecordButtonClickListener listener;

    public RecordButton(Context context) {
        this(context, null);
    }

    public RecordButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray =
                context.obtainStyledAttributes(attrs, ViewAttrs.RecordButton, defStyleAttr, 0);
        // Attributes are read by index in the ViewAttrs.RecordButton array.
        outerColor = typedArray.getColor(2, 0xFFDADADA);
        innerColor = typedArray.getColor(1, 0xFFD94A49);
        ringColor = typedArray.getColor(3, 0xFFCCCCCC);
        ringWidth = typedArray.getDimension(4, 1f);
        Drawable drawable = typedArray.getDrawable(0);
        // Only bitmap drawables are kept; any other drawable type leaves icon null, so no icon is
        // drawn.
        if (drawable instanceof BitmapDrawable) {
            this.icon = ((BitmapDrawable) drawable).getBitmap();
        }
        typedArray.recycle();
        init();
    }

    public static void setIconRadius(RecordButton button, float radius) {
        button.iconRadius = radius;
    }

    public static void setCircleRadius(RecordButton button, float radius) {
        button.circleRadius = radius;
    }

    public static void setRingRadius(RecordButton button, float radius) {
        button.ringRadius = radius;
    }

    public final void init() {
        setOnClickListener(this);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        iconRect = new RectF();
    }

    public final void startAnimation(
            float startCircleRadius, float endCircleRadius, float startRingRadius,
            float endRingRadius, float startIconRadius, float endIconRadius) {
        // The three animators run at the same time. The inner circle finishes in 100 ms, the disc
        // and icon in 200 ms.
        ValueAnimator circleAnimator = ValueAnimator.ofFloat(startCircleRadius, endCircleRadius);
        ValueAnimator ringAnimator = ValueAnimator.ofFloat(startRingRadius, endRingRadius);
        ValueAnimator iconAnimator = ValueAnimator.ofFloat(startIconRadius, endIconRadius);
        circleAnimator.setInterpolator(new LinearInterpolator());
        ringAnimator.setInterpolator(new LinearInterpolator());
        iconAnimator.setInterpolator(new LinearInterpolator());
        circleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the field and schedules a redraw.
                setCircleRadius(RecordButton.this, (Float) animation.getAnimatedValue());
                postInvalidate();
            }
        });

        ringAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setRingRadius(RecordButton.this, (Float) animation.getAnimatedValue());
                postInvalidate();
            }
        });

        iconAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                setIconRadius(RecordButton.this, (Float) animation.getAnimatedValue());
                postInvalidate();
            }
        });
        circleAnimator.setDuration(100);
        ringAnimator.setDuration(200);
        iconAnimator.setDuration(200);
        circleAnimator.start();
        ringAnimator.start();
        iconAnimator.start();
    }

    public int getState() {
        return state;
    }

    @Override
    public void onClick(View v) {
        switch (state) {
            case 0:
                // Entering recording grows the inner circle to full size, the covering disc from 0
                // to maxRadius and the icon from 0 to maxOffset. For a 300 px square that is 100
                // to 150, 0 to 150, and an icon up to 100 px wide.
                startAnimation(targetRadius, maxRadius, 0f, maxRadius, 0f, maxOffset);
                // The state changes as soon as the animation starts, so the listener sees the new
                // state while the radii are still moving.
                state = 1;
                break;
            case 1:
                // Runs the same three animations in reverse, back to the idle radii.
                startAnimation(maxRadius, targetRadius, maxRadius, 0f, maxOffset, 0f);
                state = 0;
                break;
            default:
                break;
        }
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each later shape paints over the earlier ones, so the drawing order sets what stays
        // visible.
        paint.setColor(outerColor);
        paint.setStyle(Paint.Style.FILL);
        // 画最外环
        canvas.drawCircle(centerX, centerY, maxRadius, paint);
        // 画第一个
        paint.setColor(innerColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, circleRadius, paint);
        // 画第二个
        paint.setColor(outerColor);
        paint.setStyle(Paint.Style.FILL);
        // Drawn after the inner circle in the outer colour, so as it grows it hides the inner
        // circle.
        canvas.drawCircle(centerX, centerY, ringRadius, paint);
        // 画icon
        if (icon != null) {
            // The icon is centred at the view centre (centerX, centerY).
            float left = centerX - iconRadius;
            float top = centerY - iconRadius;
            float right = centerX + iconRadius;
            float bottom = centerY + iconRadius;
            iconRect.set(left, top, right, bottom);
            // The whole bitmap is scaled into iconRect, centred on the view.
            canvas.drawBitmap(icon, null, iconRect, paint);
        }
        // 画环形框
        paint.setColor(ringColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        // Insetting by half the stroke width keeps the ring inside maxRadius.
        canvas.drawCircle(centerX, centerY, maxRadius - ringWidth / 2, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes come straight from the specs whatever their mode, after super has set the measured
        // dimensions.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        centerX = width / 2.0f;
        centerY = height / 2.0f;
        // Uses the shorter side, so the circles fit a non-square view.
        maxRadius = Math.min(width, height) / 2.0f;
        targetRadius = maxRadius * 2 / 3;
        // Every measure pass resets circleRadius to the idle value, whatever the current state.
        circleRadius = targetRadius;
        // Based on width alone, not on the shorter side.
        maxOffset = width / 6.0f;
    }

    public void setColor(int color) {
        // One colour drives both the inner circle and the ring stroke.
        this.innerColor = color;
        this.ringColor = color;
        postInvalidate();
    }

    public void setIcon(int resId) {
        this.icon = BitmapFactory.decodeResource(getResources(), resId);
        postInvalidate();
    }

    public void setOnRecordButtonClickListener(OnRecordButtonClickListener listener) {
        this.listener = listener;
    }

    public void setState(int state) {
        this.state = state;
        // Any value other than 0 or 1 is stored but leaves the radii unchanged.
        switch (state) {
            case 1:
                circleRadius = maxRadius;
                ringRadius = maxRadius;
                iconRadius = maxOffset;
                break;
            case 0:
                circleRadius = targetRadius;
                ringRadius = 0;
                iconRadius = 0;
                break;
        }
        postInvalidate();
    }

    public interface OnRecordButtonClickListener {
        void onStateChanged(int state);
    }
}
