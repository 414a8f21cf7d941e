/*
 * Lets the user pick one of four charge limit presets for the current device and sends the choice
 * over the device session from BleManager when the user leaves. The value that is sent depends on
 * DeviceSettingActivity.deviceModel. Models 2 and 4, model 3, and models 5 and 6 each read their
 * own table, and all other models use defaultValues. A table entry is divided by 10 before
 * sending, and the session's chargeLimit is multiplied by 10 before it is matched.
 * restoreSelection maps the stored limit back to a row before the labels are added. The back press
 * and the nav back icon both run confirmSelection, which returns the chosen label under
 * chargeLimitKey.
 */
package com.solrerel.voice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solrerel.voice.adapter.ChargeLimitAdapter;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.view.NavView;
import com.solrerel.voice.wifiassistant.R;

import java.util.ArrayList;
import java.util.List;

import net.evdenex.app.telphone.core.BleManager;

import unnamed.BleController;
import unnamed.ToastUtil;

/**
 * Charge limit with list option
 */
public class ChargeLimitActivity extends BaseActivity {
    public ChargeLimitAdapter adapter;
    public BleController settings;
    public int selectedIndex = 0; // The index that the current selected value
    /**
     * presetIndex indexes the value tables and is what gets sent to the device. selectedIndex
     * indexes the labels returned to the caller. A click or restoreSelection sets both.
     */
    public int presetIndex = 2; //The selected index the user could adjust
    /**
     * Holds the labels in row order, so confirmSelection can read the label at selectedIndex.
     */
    public List currentOptions;
    public String[] optionLabels;
    /**
     * Stays -1 until the first restoreSelection records the starting preset, so the success toast
     * only shows when the preset changed.
     */
    public int initialIndex = -1;

    /**
     * Each table has four entries that line up with the four label rows; position i is the value
     * that is sent when row i is chosen.
     */
    public final int[] defaultValues = {500,1000,1500,2000};
    public final int[] type2And4Values = {1000,2000,2200,2300};
    public final int[] spareValuesA = {1000,2000,2200,2300};
    public final int[] type3Values = {900,1500,1500,1800};
    public final int[] spareValuesB = {1000,2000,2200,2300};
    public final int[] type5And6Values = {800,1200,1200,1300};
    public final int[] spareValuesC = {800,1200,1200,1300};

    private void onNavClick(NavView.NavButton button) {
        if (button == NavView.NavButton.LeftBtnIcon) {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_chargelimit_list);
        // Use Back button to confirm
        setBackCallbackEnabled(true);

        Device dev1 = DeviceSettingActivity.currentDevice;
        // With no current device, the session is looked up with an empty address.
        String devAddr = dev1 != null?dev1.getDevAddr():"";
        settings = BleManager.getInstance(this).getDeviceSession(devAddr);
        NavView nav = (NavView) this.findViewById(R.id.navView);
        nav.setOnNavListener(this::onNavClick);

        currentOptions = new ArrayList<>();
        adapter = new ChargeLimitAdapter(this);
        ListView listView = this.findViewById(R.id.chargelimit_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        optionLabels = getResources().getStringArray(R.array.charging_current_options);
        // Restored first, so the rows show the label set that restoreSelection picks for the model.
        restoreSelection();
        for (String val : optionLabels) {
            currentOptions.add(val);
            adapter.addItem(val);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void confirmSelection() {
        // The returned label comes from selectedIndex, while the value sent to the device comes
        // from presetIndex.
        String limit = (String) currentOptions.get(selectedIndex);
        int chargeLimit = 0;
        if (DeviceSettingActivity.deviceModel == 2 || DeviceSettingActivity.deviceModel == 4) {
            // For example, a model 3 device on row 1 reads type3Values[1] = 1500 and sends 150.
            chargeLimit = type2And4Values[presetIndex]/10;
        } else if (DeviceSettingActivity.deviceModel == 3) {
            chargeLimit = type3Values[presetIndex]/10;
        } else if (DeviceSettingActivity.deviceModel == 5 || DeviceSettingActivity.deviceModel == 6) {
            chargeLimit = type5And6Values[presetIndex]/10;
        } else {
            chargeLimit = defaultValues[presetIndex]/10;
        }
        // The session's chargeLimit and the toast depend on setMode succeeding, but the label is
        // returned to the caller even when it fails.
        boolean setRes = settings.setMode(chargeLimit);
        if (setRes) {
            settings.chargeLimit = chargeLimit;
            if (initialIndex != -1 && initialIndex != presetIndex) {
                ToastUtil.show(context, R.string.dialog_set_charing_successful);
            }
        }

        // Return selected value to the caller
        Intent result = new Intent();
        result.putExtra(chargeLimitKey, limit);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Multiplies the stored chargeLimit by 10 and picks the first table entry equal to it. For
     * example, chargeLimit 220 on a model 2 device gives 2200, which is index 2 of
     * type2And4Values. If nothing matches, presetIndex keeps its earlier value, which is 2 on
     * first use.
     */
    public void restoreSelection() {
        // Get user setting
        if (DeviceSettingActivity.deviceModel == 2 || DeviceSettingActivity.deviceModel == 4) {
            int limit = settings.chargeLimit*10;
            for(int i = 0; i < type2And4Values.length; i++) {
                if (limit == type2And4Values[i]) {
                    presetIndex = i;
                    break;
                }
            }
        } else if (DeviceSettingActivity.deviceModel == 3) {
            int limit = settings.chargeLimit*10;
            for(int i = 0; i < type3Values.length; i++) {
                // type3Values holds 1500 at both index 1 and index 2; the break means a stored 150
                // always restores to index 1.
                if (limit == type3Values[i]) {
                    presetIndex = i;
                    break;
                }
            }
        } else if (DeviceSettingActivity.deviceModel == 5 || DeviceSettingActivity.deviceModel == 6) {
            int limit = settings.chargeLimit*10;
            for(int i = 0; i < type5And6Values.length; i++) {
                if (limit == type5And6Values[i]) {
                    presetIndex = i;
                    break;
                }
            }
        } else {
            int limit = settings.chargeLimit*10;
            for(int i = 0; i < defaultValues.length; i++) {
                if (limit == defaultValues[i]) {
                    presetIndex = i;
                    break;
                }
            }
        }

        // Model 3 uses a different label array, and a stored match at index 3 is shown as index 2.
        if(DeviceSettingActivity.deviceModel == 3) {
            optionLabels = context.getResources().getStringArray(R.array.charging_current_options_l);
            if(presetIndex == 3) {
                presetIndex = 2;
            }
        }

        // Both indexes are brought into line, so the row shown, the label returned and the value
        // sent start out the same.
        selectedIndex = presetIndex;
        adapter.setSelectedPosition(presetIndex);
        // Only the first call records the starting preset.
        if(initialIndex == -1) {
            initialIndex = presetIndex;
        }
    }

    @Override
    public void handleBackPressed() {
        confirmSelection();
    }

    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            // A click sets both indexes, so the label and the sent value always come from the same
            // row.
            selectedIndex = position;
            adapter.setSelectedPosition(selectedIndex);
            presetIndex = selectedIndex;
        }
    };

    public static String chargeLimitKey = "chargeLimit";
}
