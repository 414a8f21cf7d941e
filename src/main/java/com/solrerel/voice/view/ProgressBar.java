/*
 * Draws a horizontal progress bar: a grey background rectangle, then a filled rectangle whose
 * width follows currentCount / maxCount. Up to a quarter of progress the fill is one solid colour.
 * Above that it is a linear gradient through the first three or four entries of the shared colors
 * array. onMeasure stores width and height, and onDraw builds its rectangles from them.
 * setCurrentCount clamps against the maxCount already stored, so setMaxCount has to come first.
 */
package com.solrerel.voice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ProgressBar extends View {
    public Paint paint;

    public int width;
    public int height;

    public float currentCount;
    public float maxCount;

    /**
     * Static, so setColor on any instance changes the fill for every bar. Above half progress
     * onDraw copies four entries from it, so it must hold at least four.
     */
    public static int[] colors = {0xffff0000, Color.rgb(0xff, 0x7f, 0x00), Color.rgb(0x00, 0xb2, 0x00),
		Color.rgb(0x00, 0x7b, 0xff)};


    public ProgressBar(Context context) {
	super(context);
	init(context);
    }

    public ProgressBar(Context context, AttributeSet attrs) {
	super(context, attrs);
	init(context);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
	super(context, attrs, defStyleAttr);
	init(context);
    }

    public final void init(Context context) {

    }


    public float getCurrentCount() {
	return currentCount;
    }


    public float getMaxCount() {
	return maxCount;
    }



    @Override
    public void onDraw(Canvas canvas) {
	super.onDraw(canvas);
	// A fresh Paint on each draw means a shader from an earlier frame never carries over into the
	// solid-colour case.
	paint = new Paint();
	paint.setAntiAlias(true);

	//背景颜色

	paint.setColor(Color.rgb(0xc3, 0xc3, 0xc3));

	//画背景：结束位置需要-2
	RectF rectF = new RectF(2, 2, width - 2, height - 2);
	canvas.drawRect(rectF, paint);

	// For example, 30 of 120 gives rate 0.25, which still takes the solid-colour branch.
	float rate = currentCount / maxCount;

	//进度条:结束位置需要-3
	RectF rectF2 = new RectF(3, 3, (width - 3) * rate, height - 3);

	//如果进度小于等于四分之一,则只显示第一种颜色
	if (rate <= 1.0 / 4) {
	    // Zero progress paints transparent, so only the grey background shows.
	    if (rate != 0) {
		paint.setColor(colors[0]);
	    } else {
		//进度为0,则无颜色
		paint.setColor(Color.TRANSPARENT);
	    }
	} else {
	    //显示部分或者全部
	    int [] colorList;
	    int len;
	    // For example, rate 0.4 uses three colours and rate 0.6 uses all four.
	    if (rate <= 2.0 / 4) { //显示前三种颜色
		len = 3;
	    } else { //显示全部4种颜色
		len = 4;
	    }
	    colorList = new int[len];
	    System.arraycopy(colors, 0 , colorList, 0, len);

	    float[] positions = new float[len];

	    if (len == 2) {
		positions[0] = (float) 0.2;
		positions[1] = 1 - 0.2f;
	    } else if (len == 4) {
		positions[0] = 0.02f;
		positions[1] = 0.25f;
		positions[2] = 0.4f;
		positions[3] = 1;
	    } else {
		positions[0] = 0;
		// Puts the second colour where one quarter of full progress falls inside the filled span.
		// For example, rate 0.4 gives 0.25 / 0.4 = 0.625.
		positions[1] = maxCount / 4 / currentCount;
		positions[2] = 1 - (float) 0.0 * 2 ;
	    }
	    // Forces the last stop to 1, so the gradient ends exactly at the filled bar's right edge.
	    positions[len - 1] = 1;

	    // The gradient runs from the bar's top-left corner to its bottom-right corner, matching
	    // rectF2.
	    LinearGradient lg = new LinearGradient(3, 3, (width - 3) * rate, height - 3,
		colorList, positions, Shader.TileMode.MIRROR);
	    paint.setShader(lg);


	}


	canvas.drawRect(rectF2, paint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
	int widthSize = MeasureSpec.getSize(widthMeasureSpec);
	int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
	int heightSize = MeasureSpec.getSize(heightMeasureSpec);

	//最终viewWidth
	if (widthSpecMode == MeasureSpec.EXACTLY || widthSpecMode == MeasureSpec.AT_MOST) {
	    width = widthSize;
	} else {
	    // An UNSPECIFIED width mode yields a zero-width view.
	    width = 0;
	}

	//最终ViewHeight
	if (heightSpecMode == MeasureSpec.AT_MOST || heightSpecMode == MeasureSpec.UNSPECIFIED) {
	    // Any non-EXACTLY height mode gets the 6dp default, even when the parent offers more.
	    height = dpToPx(6); //这里统一给6dp的默认高度
	} else {
	    height = heightSize;
	}

	setMeasuredDimension(width, height);
    }

    public final int dpToPx(int dpValue) {
	final float scale = getContext().getResources().getDisplayMetrics().density;
	// Rounds half away from zero. For example, 6dp at density 2.75 is 16.5, which becomes 17 px.
	return (int) (dpValue * scale + (dpValue >= 0 ? 0.5f : -0.5f));
    }

    public void setColor(int[] colors) {
	ProgressBar.colors = colors;
    }

    public void setCurrentCount(float currentCount) {
	// Values above maxCount are capped. setMaxCount neither re-clamps nor redraws.
	this.currentCount = currentCount > maxCount ? maxCount : currentCount;
	invalidate();
    }


    public void setMaxCount(float maxCount) {
	this.maxCount = maxCount;
    }
}
