/*
 * A horizontal time selector. It draws a line with totalCount + 1 evenly spaced tick points, 13
 * hour labels, and a shadowed circular thumb on the selected point. onSizeChanged builds the
 * points list; onDraw and the touch helpers index into it, so they need a layout pass first.
 * Pressing near the thumb starts a drag that follows the finger and snaps to a point on release. A
 * press that moves less than 30 px selects a point within 30 px. setStartText fills the labels,
 * wrapping past 24.
 */
package com.solrerel.voice.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.ViewAttrs;

public class SetChargeTimeView extends View {

    public int defaultLineWidth;
    public Paint linePaint;
    public int thumbColor;
    public float drawX;
    public float centerY;
    public int lineWidth;
    public int tickHalfHeight;
    public int defaultColor = Color.rgb(0x21, 0x21, 0x21);
    public int defaultCount = 5;
    public int defaultIndex = 0;
    public int textColor;
    public int viewHeight;
    /**
     * Tick positions as Point objects, one per interval boundary, rebuilt on every size change.
     */
    public List points;
    //定义两侧间距可以移动
    public int margin;
    /**
     * margin keeps 0 unless the margin attribute is set, because readAttr only visits attributes
     * present in the XML. It is also the thumb radius and the drag hit distance.
     */
    public int defaultMargin;
    public int defaultThumbColor = Color.WHITE;
    public Paint thumbPaint;
    public int selectedIndex = 0; //当前选中的下标
    /**
     * Number of intervals. The field default is 11, but readAttr falls back to 5.
     */
    public int totalCount = 11;
    /**
     * Whole pixels per interval.
     */
    public int segmentWidth;
    public float touchX = 0;
    public int viewWidth;
    /**
     * Drawn at the first 13 tick positions whatever totalCount is.
     */
    public int [] labels = new int[13];

    public SetChargeTimeView(Context context) {
        this(context, null);
    }

    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel. For example, 35dp at density 2 gives 70 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public SetChargeTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        points = new ArrayList();
        initAttrs(context, attrs);
    }

    public final void initAttrs(Context context, AttributeSet attrs) {
        //初始化内容
        defaultLineWidth = dpToPx(context, 2);
        defaultMargin = dpToPx(context, 35);
        textColor = Color.rgb(0x21, 0x21, 0x21);
        lineWidth = dpToPx(context, 1);
        thumbColor = Color.WHITE;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ViewAttrs.SetChargeTimeView);

        // Visits only attributes actually present, so fields without an attribute keep the values
        // set above.
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            readAttr(attr, typedArray);
        }
        typedArray.recycle();
        //线画笔
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(Color.BLACK);
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setStrokeWidth(1);

        //圆点画笔
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(thumbColor);
        thumbPaint.setStyle(Paint.Style.FILL);

        //阴影
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        thumbPaint.setShadowLayer(2, 0, 0, Color.rgb(0x21, 0x21, 0x21));
    }

    public void setTotalCount(int totalCount) {
        // Takes effect only when onSizeChanged next rebuilds the points.
        this.totalCount = totalCount;
    }

    public void setStartText(int startText) {
        for (int i = 0; i < 13; i++) {
            int k = i + startText;
            // Wraps the hour once past 24. For example, start 20 gives 20, 21, 22, 23, 0, ..., 8.
            if (k < 24) {
                labels[i] = k;
            } else {
                labels[i] = k - 24;
            }
        }
    }

    public interface OnPointResultListener {

    }

    public void setOnPointResultListener(OnPointResultListener onPointResultListener) {

    }

    public final void readAttr(int attr, TypedArray typedArray) {
        // Attributes are identified by their index in the ViewAttrs.SetChargeTimeView array.
        if (attr == 2) {
            textColor = typedArray.getColor(attr, defaultColor);
        } else if (attr == 0) {
            thumbColor = typedArray.getColor(attr, defaultThumbColor);
        } else if (attr == 3) {
            lineWidth = typedArray.getDimensionPixelSize(attr, defaultLineWidth);
        } else if (attr == 1) {
            margin = typedArray.getDimensionPixelSize(attr, defaultMargin);
        } else if (attr == 4) {
            totalCount = typedArray.getInteger(attr, defaultCount);
        }
    }

    public boolean dragging = false;
    public float downX = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                // A press within margin pixels of the thumb's point starts a drag.
                if (isNearSelected(downX)) { //匹配到选中区域,开始move
                    dragging = true;
                } else { //未匹配到,认为是点击事件
                    dragging = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    touchX = event.getX();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Cleared so the next drag does not start from a stale position.
                touchX = 0;
                float upX = event.getX();
                if (dragging) {
                    // Snaps to the first point within half an interval of the release. For
                    // example, with 60 px intervals that is within 30 px.
                    if (findNearPoint(upX) != null) {
                        invalidate();
                    }
                } else if (Math.abs(downX - upX) < 30) {
                    if (findPointNear(upX) != null) {
                        invalidate();
                    }
                }
                downX = 0;
                dragging = false;
                break;
        }
        return true;
    }

    //判断点在不在 拖拉圆里面
    public final boolean isNearSelected(float x) {
        // Assumes onSizeChanged has already filled points.
        Point currentPoint = (Point) points.get(selectedIndex);
        return (Math.abs(currentPoint.x - x) < margin);
    }

    //查找最近可设置的点
    public final Point findNearPoint(float x) {
        for (int i = 0; i < points.size(); i++) {
            Point point = (Point) points.get(i);
            // segmentWidth / 2 is integer division, so an odd width rounds the snap distance down.
            if (Math.abs(point.x - x) < (segmentWidth / 2)) {
                selectedIndex = i;
                return point;
            }
        }
        return null;
    }

    //查找靠近的圆点
    public final Point findPointNear(float x) {
        for (int i = 0; i < points.size(); i++) {
            Point point = (Point) points.get(i);
            if (Math.abs(point.x - x) < 30) {
                selectedIndex = i;
                return point;
            }
        }
        return null;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //画线
        Point first = (Point) points.get(0);
        Point last = (Point) points.get(points.size() - 1);
        // The base line spans from the first to the last point at the vertical middle.
        canvas.drawLine(first.x, viewHeight / 2, last.x, viewHeight / 2, linePaint);
        //点
        for (Iterator iterator = points.iterator(); iterator.hasNext();) {
            Point point = (Point) iterator.next();
            canvas.drawLine(point.x, point.y - tickHalfHeight, point.x, point.y + tickHalfHeight, linePaint);
        }
        //画文字
        linePaint.setTextSize(25);
        linePaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i <= 12; i++) {
            String aa = String.format("%s", labels[i]);
            // Label i sits at point i's x, at a quarter of the height minus 10 px. Labels with an
            // index above totalCount land beyond the last point.
            canvas.drawText(aa, (margin + segmentWidth * i), (viewHeight / 4 - 10), linePaint);
        }

        //画圆点
        if (dragging) {
            // Keeps the dragged thumb within the margins so it stays fully on screen.
            if (touchX < margin) {
                touchX = margin;
            }
            if (touchX > (viewWidth - margin)) {
                touchX = (viewWidth - margin);
            }
            drawX = touchX;
        } else {
            // Outside a drag the thumb sits on the selected point.
            Point point = (Point) points.get(selectedIndex);
            drawX = point.x;
        }
        canvas.drawCircle(drawX, centerY, margin, thumbPaint);

    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewHeight = h;
        viewWidth = w;
        centerY = viewHeight / 2;
        tickHalfHeight = h / 8;
        // For example, width 730, margin 35 and totalCount 11 give 660 / 11 = 60 px. Leftover
        // pixels are dropped, so the last point can fall short of the right margin.
        segmentWidth = (w - (margin * 2)) / totalCount;
        // Cleared first so repeated size changes do not add duplicate points.
        points.clear();
        for (int i = 0; i <= totalCount; i++) {
            points.add(new Point(margin + (segmentWidth * i), viewHeight / 2));
        }

    }


}
