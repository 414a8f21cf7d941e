/*
 * Shows a full-width dialog pinned to the bottom of the screen, with two wheel pickers for
 * choosing minutes and seconds between a minimum and a maximum given in seconds, and reports the
 * choice as total seconds. The constructor builds the dialog and finds its views, so setTitle and
 * setListener can be chained right after it. show then fills the minute and second lists, hooks
 * minute changes to rebuild the second list, preselects a time and displays the dialog. The two
 * item lists belong to this object and are cleared and refilled on each load, and
 * updateScrollState reads their sizes after every reload.
 */
package com.solrerel.voice.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solrerel.voice.wifiassistant.R;

import java.util.ArrayList;
import java.util.Locale;

public class TimeRangePickerDialog {
  public Context context;
  public Dialog dialog;
  public TextView titleView;
  public DatePickerView minutePicker;
  public DatePickerView secondPicker;
  public TimeSelectCallback listener;

  // Range bounds: totals in seconds, split into minute and second parts
  public int minTotalSeconds;
  public int maxTotalSeconds;
  /**
   * Derived once in the constructor; for example 75 and 200 seconds give minMinute 1, minSecond
   * 15, maxMinute 3 and maxSecond 20.
   */
  public int minMinute;
  public int minSecond;
  public int maxMinute;
  public int maxSecond;

  /**
   * Two-digit strings backing the pickers, refilled in place rather than replaced; their sizes
   * decide whether each picker may scroll.
   */
  public final ArrayList<String> minuteItems = new ArrayList<>();
  public final ArrayList<String> secondItems = new ArrayList<>();

  /**
   * Gets either the chosen total in seconds from the select button or a cancel notice from the
   * cancel button, and the dialog is dismissed after either one.
   */
  public interface TimeSelectCallback {
    void onSelected(int totalSeconds);

    void cancel();
  }

  /**
   * @param context          Context
   * @param minSeconds       Minimum selectable time in seconds
   * @param maxSeconds       Maximum selectable time in seconds
   */
  public TimeRangePickerDialog(Context context, int minSeconds, int maxSeconds) {
    this.context = context;
    this.minTotalSeconds  = minSeconds;
    this.maxTotalSeconds = maxSeconds;
    this.minMinute       = minSeconds / 60;
    this.minSecond       = minSeconds % 60;
    this.maxMinute       = maxSeconds / 60;
    this.maxSecond       = maxSeconds % 60;

    // Auto-initialize dialog and views
    initDialog();
    // initDialog must run first because bindViews looks its views up in the dialog that initDialog
    // creates.
    bindViews();
  }

  public TimeRangePickerDialog setTitle(String title) {
    titleView.setText(title);
    return this;
  }

  public TimeRangePickerDialog setListener(TimeSelectCallback listener) {
    this.listener = listener;
    return this;
  }

  public TimeRangePickerDialog show(int seconds) {
    // An inverted range returns without loading or showing anything, so no callback can fire.
    if (maxTotalSeconds < minTotalSeconds) return this;
    // The lists are loaded before the time is preselected so that the two-digit strings
    // setSelectedTime looks up are already in the pickers.
    loadData();
    bindMinuteListener();
    setSelectedTime(seconds);
    dialog.show();
    return this;
  }

  public final void initDialog() {
    // The null check keeps a second call from building another dialog.
    if (dialog == null) {
      dialog = new Dialog(context, R.style.pickerDialog);
      // Not cancelable, so the back key and taps outside do not close it, and only the two buttons
      // dismiss it.
      dialog.setCancelable(false);
      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      dialog.setContentView(R.layout.custom_minutes_picker);

      // Adjust dialog window to match screen width
      Window window = dialog.getWindow();
      if (window != null) {
        window.setGravity(Gravity.BOTTOM);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams lp = window.getAttributes();
        // The width is set to the full display width in pixels, which together with bottom gravity
        // makes the dialog span the screen edge to edge.
        lp.width = dm.widthPixels;
        window.setAttributes(lp);
      }
    }
  }

  public final void bindViews() {
    titleView      = dialog.findViewById(R.id.tv_title);
    minutePicker   = dialog.findViewById(R.id.minute_pv);
    secondPicker   = dialog.findViewById(R.id.seconds_pv);

    dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> {
      if (listener != null) listener.cancel();
      dialog.dismiss();
    });
    dialog.findViewById(R.id.tv_select).setOnClickListener(v -> {
      if (listener != null) {
        // Values are parsed from the selected two-digit strings; for example "02" and "30" give
        // 2*60+30 = 150 seconds.
        int min = Integer.parseInt(minutePicker.getValue());
        int sec = Integer.parseInt(secondPicker.getValue());
        listener.onSelected(min * 60 + sec);
      }
      // Dismissed even when no listener is set.
      dialog.dismiss();
    });
  }

  public final void loadData() {
    // Populate minute list
    minuteItems.clear();
    // For a range of 75 to 200 seconds this adds "01", "02" and "03".
    for (int m = minMinute; m <= maxMinute; m++) {
      minuteItems.add(twoDigits(m));
    }

    // Populate second list based on current minute range
    secondItems.clear();
    // With a single minute in range the seconds run from minSecond to maxSecond. Otherwise the
    // first minute is preselected, so its seconds run from minSecond to 59, for example "15" to
    // "59" for a 75-second minimum.
    if (maxMinute == minMinute) {
      for (int s = minSecond; s <= maxSecond; s++)
        secondItems.add(twoDigits(s));
    } else {
      for (int s = minSecond; s < 60; s++)
        secondItems.add(twoDigits(s));
    }

    // Apply data to pickers
    minutePicker.setData(minuteItems);
    secondPicker.setData(secondItems);
    // Both pickers start on their first item, the range minimum.
    minutePicker.setSelected(0);
    secondPicker.setSelected(0);

    // initialize scroll state
    updateScrollState();
  }

  /**
   * Bind listener to reload secondPicker when minutePicker changes
   */
  public final void bindMinuteListener() {
    minutePicker.setOnSelectListener(new DatePickerView.SelectListener() {
      @Override
      public void onSelected(String value) {
        // The picker's value is its two-digit string, so "03" parses to 3.
        int m = Integer.parseInt(value);
        loadSecondsFor(m);
      }
    });
  }

  public final void loadSecondsFor(int m) {
    secondItems.clear();
    // The first minute starts at minSecond, the last minute stops at maxSecond, and minutes in
    // between get all 60. For 75 to 200 seconds, minute 3 gets "00" to "20" and minute 2 gets "00"
    // to "59".
    if (m == minMinute) {
      for (int s = minSecond; s < 60; s++)
        secondItems.add(twoDigits(s));
    } else if (m == maxMinute) {
      for (int s = 0; s <= maxSecond; s++)
        secondItems.add(twoDigits(s));
    } else {
      for (int s = 0; s < 60; s++)
        secondItems.add(twoDigits(s));
    }
    secondPicker.setData(secondItems);
    // The second selection resets to the first item of the new list.
    secondPicker.setSelected(0);

    // Animate pulses to indicate sync
    animatePulse(secondPicker);

    // Update scroll capabilities after sync
    updateScrollState();
  }

  public final void animatePulse(View v) {
    // Fades out and back in while growing to 1.3 times its size and back, over 200 milliseconds.
    PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f, 1f);
    PropertyValuesHolder sx = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f, 1f);
    PropertyValuesHolder sy = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f, 1f);

    ObjectAnimator.ofPropertyValuesHolder(v, alpha, sx, sy)
        .setDuration(200)
        .start();
  }

  public final void setSelectedTime(int seconds) {
    // Out-of-range values are ignored, leaving the first items chosen by loadData selected.
    if (seconds < minTotalSeconds || seconds > maxTotalSeconds) return;
    // Selects by text; for example 135 seconds selects "02" and then "15".
    minutePicker.setSelected(twoDigits(seconds / 60));
    animatePulse(minutePicker);
    secondPicker.setSelected(twoDigits(seconds % 60));
    animatePulse(secondPicker);

    // Update scroll capabilities
    updateScrollState();
  }

  /**
   * Enable/disable scrolling for pickers based on item count
   */
  public final void updateScrollState() {
    // A list with one item or none cannot scroll; for example a range inside a single minute fixes
    // the minute picker.
    minutePicker.setCanScroll(minuteItems.size() > 1);
    secondPicker.setCanScroll(secondItems.size() > 1);
  }

  /**
   * Format integer to two-digit String, e.g., 5->"05"
   */
  public final String twoDigits(int value) {
    return value < 10 ? ("0" + value) : String.valueOf(value);
  }

  public static String formatTime(int seconds) {
    // Splits the value into minutes and remainder; for example 125 gives "02:05", and minutes
    // above 99 print with more than two digits.
    return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
  }
}
