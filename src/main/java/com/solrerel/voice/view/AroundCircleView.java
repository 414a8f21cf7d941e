/*
 * Draws its image cropped to a circle and can add an open ring with a progress arc laid over it.
 * Each time the image, border width or size changes, updateShader turns the image into a bitmap
 * shader, rebuilds the paints and the inner and outer rectangles, and then calls updateMatrix,
 * which scales and centers the bitmap inside the inner rectangle. onDraw draws only with these
 * prepared objects. The ready and pendingUpdate flags hold back that rebuild until the constructor
 * has read the styled border attributes, because the ImageView constructor can set an image first.
 */
package com.solrerel.voice.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import unnamed.ViewAttrs;

public class AroundCircleView extends AppCompatImageView {

    /**
     * getScaleType always reports this type and setScaleType rejects every other one, because
     * updateMatrix does its own center-crop.
     */
    public static final ScaleType FIXED_SCALE_TYPE = ScaleType.CENTER_CROP;
    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    public final RectF innerRect = new RectF();
    public final RectF outerRect = new RectF();
    public final Matrix shaderMatrix = new Matrix();
    public final Paint imagePaint = new Paint();
    public final Paint progressPaint = new Paint();
    public Paint ringPaint;

    public int borderColor = Color.GREEN;
    public int borderWidth = 0;

    public Bitmap bitmap;
    public BitmapShader bitmapShader;
    public int bitmapHeight;
    public int bitmapWidth;
    public float radius;
    public SweepGradient sweepGradient;
    public Matrix rotateMatrix;
    public String ringColorName = "#dddddd";
    public int[] reverseColors = {Color.RED, Color.GREEN, Color.BLUE};
    public int[] colors = {
            Color.parseColor("#31d9b4"),
            Color.parseColor("#36d2d5"),
            Color.parseColor("#3fc8ef"),
            Color.parseColor("#4bbdf0")};
    public float ringStrokeDimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
            getResources().getDisplayMetrics());

    /**
     * These two flags have no initializers, so a pendingUpdate set while the superclass
     * constructor runs is not reset when the field initializers run afterwards.
     */
    public boolean ready;
    public boolean pendingUpdate;
    public int progress;

    public AroundCircleView(Context context) {
        this(context, null, 0);
    }

    /**
     * Returns null for a null drawable or when the bitmap cannot be created, such as when the
     * allocation runs out of memory or the measured size is zero.
     * updateShader then skips drawing setup.
     */
    public final Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;
            // A ColorDrawable is drawn into a 1x1 bitmap, and the CLAMP shader spreads that single
            // pixel over the whole circle.
            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            } else if (drawable.getIntrinsicWidth() <= 0) {
                // Both specs are UNSPECIFIED with size 0, so onMeasure below sets a size of 0 by
                // 0, and createBitmap rejects that and lands in the catch.
                int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

                measure(w, h);
                int height = getMeasuredHeight();
                int width = getMeasuredWidth();
                System.out.println(height + "---" + width);
                bitmap = Bitmap.createBitmap(width, height, BITMAP_CONFIG);

            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            // The bounds match the bitmap so that the drawable fills it.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);

            return bitmap;
        } catch (OutOfMemoryError | IllegalArgumentException e) {
            return null;
        }
    }

    public final void updateShader() {
        // Calls made before the constructor finishes only set pendingUpdate; the constructor
        // replays them once ready is true.
        if (!ready) {
            pendingUpdate = true;
            return;
        }
        if (bitmap == null) {
            return;
        }
        // The gradient center is fixed in pixels and does not follow the view's size.
        sweepGradient = new SweepGradient(108, 108, reverseColors, null);

        rotateMatrix = new Matrix();

        bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        imagePaint.setAntiAlias(true);
        imagePaint.setShader(bitmapShader);

        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(borderColor);
        progressPaint.setStrokeWidth(borderWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(borderWidth);
        ringPaint.setColor(Color.parseColor(ringColorName));
        ringPaint.setStrokeCap(Paint.Cap.ROUND);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        // With a 216px view and a border of 10: outerRect becomes (7,10,206,206), and innerRect
        // starts at the origin as (5,5,194,191), so its size is 189x186 and the radius is 93.
        outerRect.set(borderWidth - 3, borderWidth, getWidth() - borderWidth, getHeight() - borderWidth);
        innerRect.set(borderWidth / 2, borderWidth / 2, outerRect.width() - borderWidth / 2, outerRect.height() - borderWidth / 2);

        radius = Math.min(innerRect.height() / 2.0f, innerRect.width() / 2.0f);

        updateMatrix();

        invalidate();
    }

    public final void updateMatrix() {
        shaderMatrix.set(null);

        float scale;
        float dx = 0;
        float dy = 0;

        // Cross-multiplying compares the aspect ratios without dividing. A relatively wider bitmap
        // is scaled to fill the height and shifted by half its overflow; for example, 200x100 into
        // 100x100 gives a scale of 1 and dx of -50.
        if (bitmapWidth * innerRect.height() > innerRect.width() * bitmapHeight) {
            scale = innerRect.height() / (float) bitmapHeight;
            dx = (innerRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = innerRect.width() / (float) bitmapWidth;
            dy = (innerRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Adding 0.5 before the int cast rounds non-negative offsets to the nearest pixel, and the
        // borderWidth shift lines the image up with the inset rectangles.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

        bitmapShader.setLocalMatrix(shaderMatrix);
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    @Override
    public ScaleType getScaleType() {
        return FIXED_SCALE_TYPE;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }

        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, imagePaint);
        if (borderWidth != 0) {

            // Angles run clockwise from three o'clock, so a sweep of 300 degrees that starts at
            // 120 leaves a 60-degree gap centered at the bottom.
            canvas.drawArc(outerRect, 120, 300, false, ringPaint);

            // The rotation uses the same fixed point as the gradient center.
            rotateMatrix.setRotate(115, 108, 108);
            sweepGradient.setLocalMatrix(rotateMatrix);
            progressPaint.setShader(sweepGradient);

            if(progress != 0)
                canvas.drawArc(outerRect, 120, progress, false, progressPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The view is always square, at the smaller of the two spec sizes whatever the mode; a
        // 300x200 spec gives 200x200.
        setMeasuredDimension(Math.min(width, height), Math.min(width, height));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rectangles and the radius depend on the view's size, so they are rebuilt here.
        updateShader();
    }

    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        // Only the progress arc changes color; the ring keeps ringColorName.
        this.progressPaint.setColor(this.borderColor);
        invalidate();
    }

    public void setProgress(int progress) {
        // The input is taken as a percentage of the ring: 100 gives 300 degrees, the ring's full
        // span, and 50 gives 150. There is no clamping, so 120 gives a full 360-degree circle.
        // postInvalidate also works from threads other than the UI thread.
        this.progress = (int)(progress * 3.0);
        postInvalidate();
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        this.borderWidth = borderWidth;
        // The stroke widths and both rectangles depend on the border width, so updateShader
        // rebuilds them.
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // When the ImageView constructor calls this, the bitmap is stored but updateShader only
        // sets pendingUpdate.
        bitmap = toBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // The fixed type is accepted silently because the constructor has already applied it
        // through super.
        if (scaleType != FIXED_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format(
                    "ScaleType %s not supported.", scaleType));
        }
    }

    public AroundCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AroundCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // This calls the superclass version because this class's own setScaleType does nothing
        // with a valid type.
        super.setScaleType(FIXED_SCALE_TYPE);

        TypedArray a = context.obtainStyledAttributes(attrs,
                ViewAttrs.AroundCircleView, defStyle, 0);

        // The attributes are read by index into the styleable array; a border width of 0 leaves
        // both the ring and the progress arc undrawn in onDraw.
        borderWidth = a.getDimensionPixelSize(2, 0);
        borderColor = a.getColor(1, Color.GREEN);
        a.recycle();

        ready = true;

        // The deferred rebuild runs now that the border width and color are known.
        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }
}
