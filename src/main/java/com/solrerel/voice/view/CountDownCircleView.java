/*
 * Draws a countdown ring with a centered minutes-and-seconds label, driven by a currentValue that
 * climbs toward maxValue. The constructor reads the styled attributes first and only then builds
 * the three paints, because the paints copy the colors and ring width. After that, the color and
 * width setters keep the paints and fields in step. startCountDown animates currentValue with a
 * linear ValueAnimator, and each step repaints through onDraw, drawRing and drawCountText. The
 * shared running flag blocks value changes and restarts until the animator reaches maxValue or
 * stopCountDown clears it, and the listener hears onFinish once at the end or onCancel when a
 * running countdown is stopped or the view is detached.
 */
package com.solrerel.voice.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import unnamed.ViewAttrs;

public class CountDownCircleView extends View {
    /**
     * Degrees of the progress arc, recomputed from currentValue on each drawRing call.
     */
    public float sweepAngle;
    public boolean autoStart = false;
    public int firstColor;
    public int secondColor;
    public int[] colorArray = new int[]{Color.parseColor("#2773FF"), Color.parseColor("#27C0D2"), Color.parseColor("#40C66E")};
    public int textSize;
    public boolean showCountDownText = true;
    public float circleWidth;
    public int textColor;
    public int maxValue;
    public int currentValue;

    public Paint bgPaint;
    public Paint arcPaint;
    public Paint textPaint;
    public ValueAnimator animator;
    /**
     * True from a successful startCountDown until either the final animator step or stopCountDown;
     * while it is true the value setters are ignored and a second start is refused.
     */
    public boolean running;
    public CountDownListener finishListener;

    public CountDownCircleView(Context context) {
        this(context, null);
    }

    public CountDownCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 获取属性值
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, ViewAttrs.CountDownCircleView, defStyleAttr, 0);
        // Each attribute falls back to its default when absent, giving a count from 0 to 60 with a
        // 2 dp ring; the text size default of 13 is in raw pixels, not scaled.
        firstColor = typedArray.getColor(4, Color.LTGRAY);
        secondColor = typedArray.getColor(7, Color.BLUE);
        textSize = typedArray.getDimensionPixelSize(1, 13);
        circleWidth = typedArray.getDimension(2, dpToPx(2));
        textColor = typedArray.getColor(0, Color.BLUE);
        autoStart = typedArray.getBoolean(5, false);
        maxValue = typedArray.getInt(6, 60);
        currentValue = typedArray.getInt(3, 0);
        // Every value needed later is already copied into fields at this point, so initPaints,
        // which reads them, can run next.
        typedArray.recycle();
        // 初始化画笔
        initPaints();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 确保是个圆形
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        width = Math.min(screenWidth, width);
        height = Math.min(screenHeight, height);
        // Each spec size is capped at the screen size, and the smaller side is then used for both,
        // so specs of 1080 by 600 on a 1080 by 1920 screen give a 600 by 600 view.
        setMeasuredDimension(Math.min(width, height), Math.min(width, height));
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Nothing is drawn once currentValue exceeds maxValue, for example after a setCurrentValue
        // call past the end.
        if (currentValue <= maxValue) {
            final int radius = getWidth() / 2;
            // Pulling the radius in by half the stroke width keeps the whole stroke inside the
            // view: a 200 px view with a 10 px ring gives radius 100 and arcRadius 95, so the
            // stroke covers 90 to 100.
            final int arcRadius = (int) (radius - circleWidth / 2);
            drawRing(canvas, radius, arcRadius);
            if (showCountDownText) {
                drawCountText(canvas, radius);
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Cancelling here stops animator updates from invalidating a detached view. It also
        // reports onCancel to the listener while a countdown runs.
        stopCountDown();
    }

    public final void drawRing(Canvas canvas, int radius, int arcRadius) {
        // 绘制圆环
        canvas.drawCircle(radius, radius, arcRadius, bgPaint);
        // Fraction of the range already used, in degrees: 15 of 60 gives 90.
        sweepAngle = ((currentValue * 360f / maxValue) * 1f);
        RectF arc = new RectF(radius - arcRadius, radius - arcRadius,
                radius + arcRadius, radius + arcRadius);
        // Starting at the top (-90) with a negative sweep draws counter-clockwise over the part
        // still remaining, so 90 degrees used gives a -270 sweep; at currentValue == maxValue the
        // sweep is 0 and only the background circle shows.
        canvas.drawArc(arc, -90, sweepAngle - 360, false, arcPaint);
    }

    public final void drawCountText(Canvas canvas, int radius) {
        String content;
        int diff = maxValue - currentValue;
        // When the values are equal, the completion label is shown instead of 00'00''.
        if (maxValue == currentValue) {
            textPaint.setTextSize(textSize);
            content = "完成";
        } else {
            textPaint.setTextSize(textSize);
            // The remaining units are split into minutes and seconds, each with a leading zero
            // below 10, so diff 75 reads 01'15'' and diff 600 reads 10'00''.
            content = (diff / 60 < 10 ? "0" + diff / 60 : diff / 60) + "'"
                    + (diff % 60 < 10 ? "0" + diff % 60 : diff % 60) + "''";
        }
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(textColor);
        textPaint.setStrokeWidth(0);
        Rect rect = new Rect();
        // 先求得这段文字所占据的矩阵大小,然后处理x和y的对齐问题
        textPaint.getTextBounds(content, 0, content.length(), rect);
        // 获取已中点为基准线
        Paint.FontMetricsInt fontInt = textPaint.getFontMetricsInt();
        // Reduces to radius + (bottom - top) / 2 - bottom, which centers the font's line box on
        // the circle center; with top -40 and bottom 10 the baseline sits 15 px below the center.
        int baseline = radius + (radius + fontInt.bottom - (radius + fontInt.top)) / 2 - fontInt.bottom;
        canvas.drawText(content, radius, baseline, textPaint);
    }

    public void setShowCountDownText(boolean showCountDownText) {
        this.showCountDownText = showCountDownText;
    }

    public final void initPaints() {
        // 第一个圆
        bgPaint = new Paint();
        // 抗锯齿
        bgPaint.setAntiAlias(true);
        // 防抖动
        bgPaint.setDither(true);
        bgPaint.setColor(firstColor);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(circleWidth);

        // 第二个圆
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setDither(true);
        arcPaint.setColor(secondColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(circleWidth);

        // text 画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
    }

    public void setFirstColor(int firstColor) {
        this.firstColor = firstColor;
        bgPaint.setColor(firstColor);
        invalidate();
    }

    public void setSecondColor(int secondColor) {
        this.secondColor = secondColor;
        arcPaint.setColor(secondColor);
        invalidate();
    }

    public void setColorArray(int[] colorArray) {
        this.colorArray = colorArray;
        invalidate();
    }

    public void setCurrentValue(int currentValue) {
        // A running countdown owns currentValue, so external writes are dropped until it ends.
        if (running) {
            return;
        }
        this.currentValue = currentValue;
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        if (running) {
            return;
        }
        this.maxValue = maxValue;
        invalidate();
    }

    public void setCircleWidth(int circleWidth) {
        // The argument is in dp; it is converted with the view's display metrics and truncated to
        // whole pixels before both strokes are updated.
        this.circleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, circleWidth, getResources().getDisplayMetrics());
        bgPaint.setStrokeWidth(this.circleWidth);
        arcPaint.setStrokeWidth(this.circleWidth);
        invalidate();
    }

    public int getCurrentValue() {
        return currentValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    /**
     * 开始倒计时
     *
     * @param duration 一次动画时长(ms)
     */
    public void startCountDown(long duration, CountDownListener listener) {
        if (running) {
            return;
        }
        // A non-positive duration starts nothing and leaves running false, so no listener call
        // follows.
        if (duration <= 0) {
            return;
        }
        running = true;
        this.finishListener = listener;
        // Integer values run linearly from the current value to maxValue over the whole duration.
        // Each step repaints, and the step that reaches maxValue reports completion once.
        animator = ValueAnimator.ofInt(currentValue, maxValue);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                currentValue = (int) valueAnimator.getAnimatedValue();
                invalidate();
                // Clearing running before onFinish means a later stopCountDown call, including the
                // one from onDetachedFromWindow, reports no onCancel.
                if (running && currentValue == maxValue) {
                    running = false;
                    if (finishListener != null) {
                        finishListener.onFinish();
                    }
                }
            }
        });
        // 匀速
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(duration);
        animator.start();
    }

    /**
     * 停止倒计时
     */
    public void stopCountDown() {
        // onCancel is reported only while a countdown runs, including on detach.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        if (running && finishListener != null) {
            finishListener.onCancel();
        }
        // Cleared last so that the onCancel check above still sees the running state.
        running = false;
    }

    public static float dpToPx(float dp) {
        // Scales by the system display density and adds 0.5 without truncating, so 2 dp at density
        // 3 returns 6.5.
        return (dp * Resources.getSystem().getDisplayMetrics().density) + 0.5f;
    }

    /**
     * Replaces the listener that startCountDown stored, so a running countdown reports to the new
     * one.
     */
    public void setOnFinishListener(CountDownListener listener) {
        this.finishListener = listener;
    }

    /**
     * Callbacks from the countdown: onFinish when the animation reaches maxValue, onCancel when
     * stopCountDown ends a running one.
     */
    public interface CountDownListener {
        void onFinish();

        void onCancel();
    }

}
