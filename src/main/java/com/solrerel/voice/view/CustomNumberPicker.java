/*
 * Wraps a DatePickerView in a bottom-anchored, full-width dialog and reports the user's choice
 * through NumberPickerListener. The constructor builds the dialog and looks up its views, so the
 * chained setters can be called at once. setData only copies into a local list; show then pushes
 * that list into the picker, selects the default item and opens the dialog. Confirm reports the
 * picker's current value when there is data, while the cancel button and a back press or outside
 * touch each report cancel.
 */
package com.solrerel.voice.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.solrerel.voice.wifiassistant.R;

import java.util.ArrayList;
import java.util.List;

public class CustomNumberPicker {

    public Dialog dialog;
    public TextView titleView, unitView, spaceView;
    public DatePickerView numberPicker;
    public final Context context;
    public NumberPickerListener listener;
    public final ArrayList<String> data = new ArrayList<>();

    public CustomNumberPicker(Context context) {
        this.context = context;
        initDialog();
        initViews();
    }

    public final void initDialog() {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.BottomDialogTheme);
            dialog.setCancelable(true);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The layout must be set here, before initViews looks up its views.
            dialog.setContentView(R.layout.custom_number_picker);
            // Fires only when the dialog is cancelled by back press or an outside touch. The
            // buttons report to the listener themselves before dismissing.
            dialog.setOnCancelListener(this::onDialogCancel);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        }
    }

    public final void initViews() {
        titleView = dialog.findViewById(R.id.tv_title);
        numberPicker = dialog.findViewById(R.id.number_pv);
        unitView = dialog.findViewById(R.id.tv_unit);
        spaceView = dialog.findViewById(R.id.tv_space);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClick);
        dialog.findViewById(R.id.tv_select).setOnClickListener(this::onConfirmClick);
    }

    public final void onDialogCancel(DialogInterface dialog) {
        if (listener != null) {
            listener.cancel();
        }
    }

    public final void onCancelClick(View v) {
        if (listener != null) {
            listener.cancel();
        }
        // dismiss does not fire the cancel listener set in initDialog, so cancel is reported only
        // once.
        dialog.dismiss();
    }

    public final void onConfirmClick(View v) {
        if (listener != null) {
            // With no data the picker has nothing to select, so the listener hears neither result
            // and the dialog is only dismissed.
            if (!data.isEmpty()) {
                listener.onSelected(numberPicker.getValue());
            }
        }
        dialog.dismiss();
    }

    public CustomNumberPicker setTitle(String text) {
        titleView.setText(text);
        return this;
    }

    /**
     * Copies the items, and a null list leaves the picker empty; the picker sees them only on the
     * next show.
     */
    public CustomNumberPicker setData(List<String> items) {
        this.data.clear();
        if (items != null) {
            this.data.addAll(items);
        }
        return this;
    }

    public CustomNumberPicker setOnSelectListener(NumberPickerListener listener) {
        this.listener = listener;
        return this;
    }

    public CustomNumberPicker setLoop(boolean isLoop) {
        numberPicker.setIsLoop(isLoop);
        return this;
    }

    public CustomNumberPicker show(int defaultIndex) {
        bindData();
        setSelectedIndex(defaultIndex);
        dialog.show();
        return this;
    }

    public final void setSelectedIndex(int index) {
        // Matches the item whose text equals the number, not its position: with data 5, 10, 15,
        // show(10) selects "10". If nothing matches, the selection made in bindData stays.
        numberPicker.setSelected(String.valueOf(index));
        playPulseAnimation(numberPicker);
        updateScrollState();
    }

    public final void bindData() {
        numberPicker.setData(data);
        // Selects the first item; in loop mode the picker rotates its list to put that item in the
        // middle.
        numberPicker.setSelected(0);
        updateScrollState();
    }

    public final void updateScrollState() {
        // With one item or none, touch is disabled and the wheel cannot be dragged.
        numberPicker.setCanScroll(data.size() > 1);
    }

    public interface NumberPickerListener {
        void onSelected(String text);

        void cancel();
    }

    public final void playPulseAnimation(View target) {
        // Over 200 ms the view fades out and back in while growing to 1.3 times its size and
        // returning.
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0f, 1f);
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f, 1f);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, alpha, scaleX, scaleY);
        animator.setDuration(200);
        animator.start();
    }
}
