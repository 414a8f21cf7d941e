/*
 * Runs the one-second countdown for AdvertisingActivity on the main looper, reading and writing
 * the activity's countdown through its static accessors. Each message 101 either finishes the
 * activity when the count is zero, or shows the current count, decrements it and posts the next
 * tick.
 */
package com.solrerel.voice.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.solrerel.voice.wifiassistant.R;

public final class CountDownHandler extends Handler {
    public final AdvertisingActivity $activity;

    public CountDownHandler(AdvertisingActivity advertisingActivity, Looper looper) {
        super(looper);
        $activity = advertisingActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 101) {
            if (AdvertisingActivity.access$getCountdown$p(this.$activity) == 0) {
                this.$activity.finish();
                return;
            }
            TextView textView = AdvertisingActivity.access$getBinding(this.$activity).tvSkip;
            // The text uses the value before the decrement. For example, a count of 2 shows 2 and
            // leaves 1 for the next tick.
            String string = $activity.getString(R.string.count_down_skip, new Object[]{AdvertisingActivity.access$getCountdown$p($activity)});
            AdvertisingActivity advertisingActivity = this.$activity;
            AdvertisingActivity.access$setCountdown$p(advertisingActivity, AdvertisingActivity.access$getCountdown$p(advertisingActivity) - 1);
            textView.setText(string);
            sendEmptyMessageDelayed(101, 1000);
        }
    }
}
