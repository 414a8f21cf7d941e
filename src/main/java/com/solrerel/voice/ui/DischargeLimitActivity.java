/*
 * Lets the user pick one of two discharge limits and writes the choice to the device session when
 * the user leaves. The integer extra "type" picks the limit: 17 edits dischargeLimitA and 18 edits
 * dischargeLimitB. The adapter holds each value at ten times the session value, so initViews
 * multiplies by 10 to find the selected row and a click divides by 10. The back press and the nav
 * back icon both run applyLimit. applyLimit finishes without writing when the value is unchanged;
 * otherwise it calls setTwoBytes and shows a success or failure toast.
 */
package com.solrerel.voice.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solrerel.voice.adapter.DischargeLimitAdapter;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.view.NavView;
import com.solrerel.voice.wifiassistant.R;

import net.evdenex.app.telphone.core.BleManager;

import unnamed.BleController;
import unnamed.ToastUtil;

public class DischargeLimitActivity extends BaseActivity {

    public BleController settings;
    /**
     * Read from the "type" extra; any value other than 17 or 18 sets no title and selects no row.
     */
    public int limitType;
    /**
     * Holds the limit in session units, one tenth of the adapter's item values.
     */
    public int selectedValue;

    private void applyLimit() {
        // If no value was ever set, 50 is used.
        if (selectedValue == 0) {
            selectedValue = 50;
        }
        // If the value equals what the session already holds, nothing is sent to the device.
        if(limitType == 17 && selectedValue == settings.dischargeLimitA) {
            finish();
            return;
        } else if(limitType == 18 && selectedValue == settings.dischargeLimitB) {
            finish();
            return;
        }
        // The same limitType is passed as the first argument, so 17 and 18 each write their own
        // limit.
        boolean setRes = settings.setTwoBytes(limitType, selectedValue);
        if (setRes) {
            if (limitType == 17) {
                settings.dischargeLimitA = selectedValue;
                ToastUtil.show(this, getString(R.string.dialog_set_discharing_successful1));
            } else if (limitType == 18) {
                settings.dischargeLimitB = selectedValue;
                ToastUtil.show(this, getString(R.string.dialog_set_discharing_successful2));
            }
        } else {
            if (limitType == 17) {
                ToastUtil.show(this, getString(R.string.dialog_set_discharing_failed1));
            } else if (limitType == 18) {
                ToastUtil.show(this, getString(R.string.dialog_set_discharing_failed2));
            }
        }

        finish();
    }

    private void onNavClick(NavView.NavButton button) {
        if (button == NavView.NavButton.LeftBtnIcon) {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discharge_limit);
        // Use Back button to confirm
        setBackCallbackEnabled(true);

        Device device = DeviceSettingActivity.currentDevice;
        String devAddr = device != null ? device.getDevAddr() : "";
        settings = BleManager.getInstance(this).getDeviceSession(devAddr);

        initViews();
    }

    @Override
    public void handleBackPressed() {
        applyLimit();
    }

    public void initViews() {
        // If the extra is missing, -1 is used, so neither branch below runs and selectedValue
        // stays 0.
        limitType = getIntent().getIntExtra("type", -1);
        NavView navView = (NavView) findViewById(R.id.navView);
        navView.setOnNavListener(this::onNavClick);

        TextView titleView = navView.getTitle();
        TextView tipText = findViewById(R.id.tv_tip);

        final DischargeLimitAdapter adapter = new DischargeLimitAdapter(this);
        if (limitType == 17) {
            titleView.setText(getResources().getString(R.string.str_setting_discharge_protection));
            tipText.setText(R.string.str_choose_discharge_alert_values);

            selectedValue = settings.dischargeLimitA;
            // Multiplies by 10 to match the adapter's item values; a value that is not in the list
            // gives index -1.
            adapter.setSelectedIndex(adapter.getItems().indexOf(selectedValue * 10));
        } else if (limitType == 18) {
            titleView.setText(getResources().getString(R.string.str_setting_maximum_discharging));
            tipText.setText(R.string.str_choose_output_alert_values);

            selectedValue = settings.dischargeLimitB;
            adapter.setSelectedIndex(adapter.getItems().indexOf(selectedValue * 10));
        }

        ListView listView = findViewById(R.id.discharge_limit_list);
        listView.setAdapter(adapter);
        // Scrolls so the selected row sits about five rows below the top. For example, a row at
        // index 8 scrolls to 3, and a missing value (-1 - 5 = -6) is clamped to 0.
        int index = adapter.getItems().indexOf(selectedValue * 10) - 5;
        listView.setSelection(index < 0 ? 0 : index);

        listView.setOnItemClickListener((parent, view, position, id) -> onItemSelected(adapter, parent, view, position, id));
    }

    public final void onItemSelected(DischargeLimitAdapter adapter, AdapterView parent, View view, int position, long id) {
        adapter.setSelectedIndex(position);
        // Integer division turns the item back into session units. For example, an item of 600
        // sets selectedValue to 60.
        selectedValue = ((Integer) (parent.getAdapter().getItem(position))) / 10;
    }
}
