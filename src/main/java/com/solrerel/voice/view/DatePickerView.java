/*
 * Draws a vertical wheel of strings in which the center item is largest and most opaque, and the
 * others shrink and fade with distance. Dragging adds to offset, and each time offset passes half
 * an item spacing the selection moves by one. When not looping this changes selectedIndex; when
 * looping it rotates the list around a fixed index. On release, a Timer task posts to a
 * main-thread handler every 10 ms, which walks offset back to zero and then reports the centered
 * item. Nothing is drawn until onMeasure has sized the text and set ready.
 */
package com.solrerel.voice.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.wifiassistant.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class DatePickerView extends View {

    public final Context context;
    public final List<String> items = new ArrayList<>();
    /**
     * Alpha range used for items, from 120 far out to 255 at the center.
     */
    public final float maxAlpha = 255;
    public final float minAlpha = 120;
    public Paint textPaint;
    public Paint otherPaint;

    public int viewHeight;
    public int viewWidth;
    /**
     * Largest text size, used for an item exactly at the center; onMeasure replaces these
     * defaults.
     */
    public float itemHeight = 80;
    /**
     * The distance between item centers is itemSpacingRatio * minTextSize.
     */
    public float itemSpacingRatio = 2.8f;
    public float minTextSize = 40;
    /**
     * Vertical drag distance, in pixels, of the center item from the middle; positive is downward.
     */
    public float offset = 0;

    public int selectedIndex;
    public boolean ready = false;
    public boolean loop = true;
    public boolean canScroll = true;

    public SelectListener selectListener;

    //auto scroll
    public float lastTouchY;
    public Timer timer;
    public ScrollTask scrollTask;
    /**
     * The last centered text that caused a vibration; it is kept across touches.
     */
    public String lastValue;
    public Vibrator vibrator;
    public boolean touching;

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        initPaints();
    }

    public final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Runs on the main thread, so offset changes and redraws never race the Timer thread.
            // Each message moves offset 10 px toward zero, for example 35, 25, 15, 5, then 0, and
            // only a message that finds the task still set reports the selection, so queued extra
            // messages do not report twice.
            if (Math.abs(offset) < 10) {
                offset = 0;
                if (scrollTask != null) {
                    scrollTask.cancel();
                    scrollTask = null;
                    //call select listener.
                    notifySelected();
                }
            } else {
                offset = offset - offset / Math.abs(offset) * 10;
            }
            invalidate();
        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!canScroll) {
            // Returning false leaves the gesture unconsumed so that parent views can handle it.
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    public final void onTouchDown(MotionEvent event) {
        // Stops any snap-back in progress, so the new drag starts from the current offset.
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        lastTouchY = event.getY();
        touching = true;
    }

    public final void onTouchUp() {
        touching = false;
        // An offset already at zero needs no animation and reports no selection.
        if (Math.abs(offset) < 0.0001) {
            offset = 0;
            return;
        }
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        scrollTask = new ScrollTask(handler);
        // The timer is dropped on detach, so a new one is made on the next release.
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(scrollTask, 0, 10);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public String getValue() {
        // Throws IndexOutOfBoundsException when the list is empty.
        return items.get(selectedIndex);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ready) {
            drawItems(canvas);
        }
    }

    public final void drawItems(Canvas canvas) {
        if (items == null || items.isEmpty()) {
            return;
        }
        //draw the middle one
        float scale = computeScale(viewHeight / 4.0f, offset);
        // Size and alpha both follow scale: with itemHeight 60, minTextSize about 27 and scale
        // 0.75, the size is about 52.
        float size = (itemHeight - minTextSize) * scale + minTextSize;
        textPaint.setTextSize(size);
        int alpha = (int) (minAlpha + (maxAlpha - minAlpha) * scale);
        textPaint.setAlpha(alpha);
        float x = (float) (viewWidth / 2.0);
        float y = (float) (viewHeight / 2.0 + offset);
        Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
        // Subtracting the midpoint of the font's top and bottom centers the glyphs on y.
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex), x, baseline, textPaint);
        //draw others
        for (int i = 1; (selectedIndex - i) >= 0; i++) {
            drawNeighbor(canvas, i, -1);
        }
        for (int i = 1; (selectedIndex + i) < items.size(); i++) {
            drawNeighbor(canvas, i, 1);
        }
        // Vibrates only during a touch, and only when the centered text changes.
        if (touching && !Objects.equals(lastValue, items.get(selectedIndex))) {
            this.lastValue = items.get(selectedIndex);
            //vibrate
            vibrate();
        }
    }

    public final void drawNeighbor(Canvas canvas, int offsetItem, int direction) {
        // y works out to the middle plus direction * spacing * offsetItem + offset, so all items
        // move with the drag; with spacing 76, the item above and offset 20, d is 56 and the item
        // sits 56 px above the middle.
        float d = itemSpacingRatio * minTextSize * offsetItem + direction * offset;
        float scale = computeScale(viewHeight / 4.0f, d);
        float size = (itemHeight - minTextSize) * scale + minTextSize;
        otherPaint.setTextSize(size);
        int alpha = (int) (minAlpha + (maxAlpha - minAlpha) * scale);
        otherPaint.setAlpha(alpha);
        float y = (float) (viewHeight / 2.0 + direction * d);
        Paint.FontMetricsInt fmi = otherPaint.getFontMetricsInt();
        float baseline = (float) (y - (fmi.bottom / 2.0 + fmi.top / 2.0));
        canvas.drawText(items.get(selectedIndex + direction * offsetItem), (float) (viewWidth / 2.0), baseline, otherPaint);
    }

    public final void initPaints() {
        timer = new Timer();
        //draw current text
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        //other text
        otherPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        otherPaint.setStyle(Paint.Style.FILL);
        otherPaint.setTextAlign(Paint.Align.CENTER);
        otherPaint.setColor(0xFF333333);
    }

    /**
     * Moves the first item to the end, so the item after the centered one takes its index; without
     * loop it does nothing, and the caller moves selectedIndex instead.
     */
    public final void rotateNext() {
        if (!loop) {
            return;
        }
        String first = items.get(0);
        items.remove(0);
        items.add(first);
    }

    public final void rotatePrevious() {
        if (!loop) {
            return;
        }
        String last = items.get(items.size() - 1);
        items.remove(items.size() - 1);
        items.add(0, last);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds the finger movement since the last event to offset.
                offset += event.getY() - lastTouchY;
                // Past half a spacing, the previous item becomes current and a full spacing is
                // subtracted, so with spacing 76 an offset of 40 becomes -36 and the text does not
                // jump.
                if (offset > itemSpacingRatio * minTextSize / 2) {
                    // At the first item without loop, the offset keeps growing during the drag and
                    // snaps back on release.
                    if (!loop && selectedIndex == 0) {
                        lastTouchY = event.getY();
                        invalidate();
                        return true;
                    }
                    if (!loop) {
                        selectedIndex--;
                    }
                    rotatePrevious();
                    offset = offset - itemSpacingRatio * minTextSize;
                } else if (offset < -itemSpacingRatio * minTextSize / 2) {
                    // At the last index, an upward drag stops shifting the selection.
                    if (selectedIndex == items.size() - 1) {
                        lastTouchY = event.getY();
                        invalidate();
                        return true;
                    }
                    if (!loop) {
                        selectedIndex++;
                    }
                    rotateNext();
                    offset = offset + itemSpacingRatio * minTextSize;
                }
                lastTouchY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp();
                break;
        }
        return true;
    }

    public final float computeScale(float base, float y) {
        // Falls off with the square of the distance and is clamped at 0, so base 105 and distance
        // 52.5 give 0.75.
        float scale = (float) (1 - Math.pow(y / base, 2));
        return scale < 0 ? 0 : scale;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = getMeasuredHeight();
        viewWidth = getMeasuredWidth();
        //按照View的高度计算字体大小
        itemHeight = viewHeight / 7.0f;
        if(itemHeight < 50){
            itemHeight = 50;
            itemSpacingRatio = 2.0f;
        }else if(itemHeight < 60){
            itemHeight = 60;
            itemSpacingRatio = 2.8f;
        }else{
            itemSpacingRatio = 2.8f;
        }
        minTextSize = itemHeight / 2.2f;
        ready = true;
        invalidate();
    }

    public void setData(List<String> items) {
        this.items.clear();
        if (null != items) this.items.addAll(items);
        // init selected item
        selectedIndex = this.items.size() / 4;
        invalidate();
    }

    public void setOnSelectListener(SelectListener listener) {
        selectListener = listener;
    }

    public final void notifySelected() {
        if (selectListener != null) {
            selectListener.onSelected(items.get(selectedIndex));
        }
    }

    public void setIsLoop(boolean loop) {
        this.loop = loop;
    }

    public void setSelected(int selected) {
        selectedIndex = selected;
        if (loop) {
            // In loop mode the list is rotated until the chosen item sits at index size/2, with
            // selectedIndex following it; for 10 items and index 8, three rotateNext calls leave
            // it at index 5.
            int distance = items.size() / 2 - selectedIndex;
            if (distance < 0) {
                for (int i = 0; i < -distance; i++) {
                    rotateNext();
                    selectedIndex--;
                }
            } else if (distance > 0) {
                for (int i = 0; i < distance; i++) {
                    rotatePrevious();
                    selectedIndex++;
                }
            }
        }
        invalidate();
    }

    public void setSelected(String item) {
        for (int i = 0; i < items.size(); i++) {
            // Only the first matching item is selected; if nothing matches, the selection is
            // unchanged.
            if (items.get(i).equals(item)) {
                setSelected(i);
                return;
            }
        }
    }

    public interface SelectListener {
        void onSelected(String selected);
    }

    public static class ScrollTask extends TimerTask {

        public Handler handler;

        public ScrollTask(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Runs on the Timer thread and only posts a message, leaving all state changes to the
            // handler.
            handler.sendMessage(handler.obtainMessage());
        }
    }

    public final void vibrate() {
        if (vibrator == null) {
            vibrator = (Vibrator) EvdenexIMApp.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
        }
        // Waits 0 ms, then vibrates for 20 ms, and -1 means no repeat; the service comes from the
        // application instance and is kept after the first call.
        long[] pattern = {0, 20};
        vibrator.vibrate(pattern, -1);
    }
}
