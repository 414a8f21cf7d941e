package com.solrerel.voice.view;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.solrerel.voice.wifiassistant.R;

import java.util.Calendar;
import java.util.Date;

import unnamed.DateUtil;

/**
 * Picks a date and a time of day between two bounds given as "yyyy-MM-dd HH:mm", and hands the
 * choice back in that same form.
 */
public class DateTimePickerDialog {
    public static final String PATTERN = "yyyy-MM-dd HH:mm";

    public interface ResultHandler {
        void onSubmit(String time);
    }

    private final Context context;
    private final Date minDate;
    private final Date maxDate;
    private String title;
    private ResultHandler resultHandler;

    /** A bound that is empty or not in the pattern leaves that side open. */
    public DateTimePickerDialog(Context context, String minDateTime, String maxDateTime) {
        this.context = context;
        this.minDate = parse(minDateTime);
        this.maxDate = parse(maxDateTime);
    }

    public DateTimePickerDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public DateTimePickerDialog setOnResultListener(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
        return this;
    }

    /**
     * @param initial the value shown first: "yyyy-MM-dd HH:mm", "yyyy-MM-dd" (at 00:00) or empty
     *                (now); it is moved into the bounds
     */
    public void show(String initial) {
        Date start = parse(initial);
        if (start == null && initial != null && !initial.isEmpty()) {
            start = DateUtil.parse(initial, "yyyy-MM-dd");
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(clamp(start == null ? new Date() : start));

        DatePicker datePicker = new DatePicker(context);
        // The date picker's own bounds keep whole days; clamp() keeps the time inside them.
        if (minDate != null) datePicker.setMinDate(minDate.getTime());
        if (maxDate != null) datePicker.setMaxDate(maxDate.getTime());
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(calendar.get(Calendar.MINUTE));

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(datePicker);
        content.addView(timePicker);

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content)
                .setNegativeButton(R.string.common_cancel, null)
                .setPositiveButton(R.string.common_confirm, (dialog, which) -> {
                    Calendar picked = Calendar.getInstance();
                    picked.clear();
                    picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                            timePicker.getHour(), timePicker.getMinute());
                    if (resultHandler != null) {
                        resultHandler.onSubmit(DateUtil.format(clamp(picked.getTime()), PATTERN));
                    }
                })
                .show();
    }

    private Date clamp(Date date) {
        if (minDate != null && date.before(minDate)) return minDate;
        if (maxDate != null && date.after(maxDate)) return maxDate;
        return date;
    }

    private static Date parse(String text) {
        return text == null || text.isEmpty() ? null : DateUtil.parse(text, PATTERN);
    }
}
