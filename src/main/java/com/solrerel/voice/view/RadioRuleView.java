/*
 * A horizontal ruler whose labelled ticks run from minScale to maxScale, with a draggable
 * indicator line topped by a circle. Each tick interval is worth scaleCount / scaleStep units, and
 * values are kept rounded to one decimal. onSizeChanged computes stepCount, stepSpacing and
 * rulerHeight. Drawing, touch mapping and setScaleValue all read those values, so before the first
 * layout stepSpacing is 0 and setScaleValue puts the indicator at padding. Changing minScale or
 * maxScale later does not rebuild the tick layout until the next size change.
 */
package com.solrerel.voice.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.Locale;

import unnamed.ViewAttrs;

public class RadioRuleView extends View {
    /**
     * 左右文本内边距.
     */
    public final float padding;
    /**
     * 文本颜色
     */
    public final int textColor;
    /**
     * 刻度线颜色
     */
    public final int lineColor;
    /**
     * 指示器颜色
     */
    public final int indicatorColor;
    /**
     * 最小刻度值
     */
    public float minScale;
    /**
     * 最大刻度值
     */
    public float maxScale;
    /**
     * 刻度格子数的除数，二者之商为每格的刻度值
     */
    public final float scaleStep;
    /**
     * 刻度格子数
     */
    public final int scaleCount;
    /**
     * 刻度文字大小
     */
    public final float textSize;

    /**
     * Number of tick intervals; stepCount + 1 ticks are drawn.
     */
    public int stepCount;
    public float scaleValue;
    /**
     * Pixel x of the indicator. When set by touch it stays between padding and width - padding.
     */
    public float indicatorX;
    public int width;
    public int height;
    public boolean canDrag = true;
    public float stepSpacing;
    public float rulerHeight;
    public Paint textPaint;
    public Paint linePaint;
    public Rect textBounds;

    public RadioRuleView(Context context) {
        this(context, null);
    }

    public RadioRuleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadioRuleView(
            Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public RadioRuleView(Context context, AttributeSet attrs, int defStyleAttr,
                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                ViewAttrs.RadioRuleView, defStyleAttr, defStyleRes);
        // Attributes are read by index in the ViewAttrs.RadioRuleView array. With the defaults
        // each interval is worth 5 / 4 = 1.25 units over a 0 to 20 range.
        this.minScale = typedArray.getFloat(7, 0f);
        this.maxScale = typedArray.getFloat(6, 20f);
        this.scaleStep = typedArray.getFloat(4, 4f);
        this.scaleCount = typedArray.getInt(1, 5);
        this.textSize = typedArray.getDimensionPixelSize(3, 15);
        this.padding = typedArray.getDimension(5, 10f);
        this.textColor = typedArray.getColor(2, Color.DKGRAY);
        this.lineColor = typedArray.getColor(8, Color.DKGRAY);
        this.indicatorColor =
                typedArray.getColor(0, Color.RED);
        typedArray.recycle();
        initPaint();
    }

    public boolean isCanDrag() {
        return canDrag;
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public float getMinScale() {
        return minScale;
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public float getScaleValue() {
        return scaleValue;
    }

    public void setScaleValue(float scaleValue) {
        // Rounds through a ROOT-locale string, so the decimal separator is always '.' and
        // parseFloat accepts it. For example, 3.14 becomes 3.1.
        this.scaleValue = Float.parseFloat(String.format(Locale.ROOT, "%.1f", scaleValue));
        this.indicatorX =
                (float) ((scaleValue - minScale) * scaleStep / scaleCount * stepSpacing + padding);
        postInvalidate();
    }

    public final void initPaint() {
        this.scaleValue = minScale;
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textBounds = new Rect();
        // Measures the digit height once; drawScale uses it to centre labels vertically.
        textPaint.getTextBounds("0123456789", 0, 10, textBounds);
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(indicatorColor);
        linePaint.setStrokeWidth(5);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawScale(canvas);
        drawIndicator(canvas);
    }

    public final void drawScale(Canvas canvas) {
        canvas.save();
        // Major ticks run from 80% of rulerHeight to its bottom and minor ticks from 90%. Labels
        // are centred on half of rulerHeight.
        float bottomY = (float) (rulerHeight * 0.8);
        float safeLineBottomY = (float) (rulerHeight * 0.9);
        float textY = (float) (rulerHeight / 2 + textBounds.height() / 2.0);
        for (int i = 0; i <= stepCount; i++) {
            // A tick is major and labelled only when its value is exactly even. With 1.25 per
            // interval, i = 8 gives 10 and is major, while i = 1 gives 1.25 and is minor.
            if ((minScale + i * (scaleCount / scaleStep)) % 2 == 0) {
                textPaint.setStrokeWidth(3);
                textPaint.setColor(lineColor);
                canvas.drawLine(i * stepSpacing + padding, bottomY, i * stepSpacing + padding,
                        rulerHeight, textPaint);
                textPaint.setColor(textColor);
                // The label drops any fraction by truncating to int.
                canvas.drawText(String.valueOf((int) (minScale + i * (scaleCount / scaleStep))),
                        i * stepSpacing + padding, textY, textPaint);
            } else {
                textPaint.setStrokeWidth(2);
                textPaint.setColor(lineColor);
                canvas.drawLine(i * stepSpacing + padding, safeLineBottomY, i * stepSpacing + padding,
                        rulerHeight, textPaint);
            }
        }
        canvas.restore();
    }

    public final void drawIndicator(Canvas canvas) {
        canvas.save();
        float topY = (float) (rulerHeight * 0.1);
        // The circle's centre y equals its radius, so it touches the top of the view. Its radius
        // is 60% of the 10% gap above the line.
        float circleR = (float) (topY * 0.6);
        canvas.drawLine(indicatorX, topY, indicatorX, rulerHeight, linePaint);
        canvas.drawCircle(indicatorX, circleR, circleR, linePaint);
        canvas.restore();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = getWidth();
        height = getHeight();
        indicatorX = padding;
        // Rounds up a range that is not a whole number of intervals. For example, 20 / 1.25 gives
        // 16.
        stepCount = (int) Math.ceil((maxScale - minScale) / (scaleCount / scaleStep));
        // For example, width 660 and padding 10 give 640 / 16 = 40 px per interval.
        stepSpacing = (float) ((width - padding * 2) / stepCount);
        rulerHeight = (float) (height * 0.7);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Stops the parent intercepting the gesture so it cannot take over the drag;
                // ACTION_UP hands control back.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!isCanDrag()) {
                    // When dragging is off, move events are consumed without changing the value or
                    // redrawing.
                    return true;
                }
                float touchX = event.getX();
                // Clamps the indicator to the drawn ruler span.
                if (touchX < padding) {
                    indicatorX = padding;
                } else if (touchX > width - padding) {
                    indicatorX = width - padding;
                } else {
                    this.indicatorX = touchX;
                }
                // Maps pixels back to units. For example, x 170 gives (160 / 40) * 5 / 4 = 5.0.
                scaleValue = Float.parseFloat(
                        String.format(Locale.ROOT,
                                "%.1f",
                                minScale + (indicatorX - padding) / stepSpacing * scaleCount / scaleStep));
                break;
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        postInvalidate();
        return true;
    }

    public void setOnScaleValueChangedListener(OnScaleValueChangedListener listener) {

    }

    public interface OnScaleValueChangedListener {
    }

}
