/*
 * Lets the user pick one sensitivity level from 1 to 5 for the device open in
 * DeviceSettingActivity. onCreate loads the stored level, and initViews binds the five rows and
 * their check marks. Each tap sets the level and calls refreshView, so exactly one check is shown.
 * On back, handleBackPressed maps the level to a label and saves it to the database and to the
 * shared device object. It returns the label as the result and shows a toast only if the level
 * differs from the one loaded.
 */
package com.solrerel.voice.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.view.NavView;
import com.solrerel.voice.wifiassistant.R;

import unnamed.ToastUtil;

/**
 * Screen for picking a sensitivity level from 1 to 5. On back it stores the level and returns its
 * label under resultKey.
 */
public class SensitivityActivity extends BaseActivity implements View.OnClickListener {

    public static String resultKey = "sensitivityResult";

    /**
     * The current choice; 3 is used when nothing valid was stored.
     */
    public int sensitivityLevel = 3;
    /**
     * The level as loaded in onCreate, compared on back to decide whether to show the toast. It
     * stays -1 if onCreate returned early.
     */
    public int initialLevel = -1;

    public DataBaseDao dataBaseDao;

    public ImageView check1;
    public ImageView check2;
    public ImageView check3;
    public ImageView check4;
    public ImageView check5;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_sensitivity);
        setBackCallbackEnabled(true);
        if (DeviceSettingActivity.currentDevice==null)
            return;
        dataBaseDao = new DataBaseDao(this);
        sensitivityLevel = dataBaseDao.getDevice(DeviceSettingActivity.currentDevice.getDevAddr()).getSensitivityLevel();
        // A negative stored level falls back to 3. For example, a stored -1 shows the third check
        // and, if left untouched, saves 3 on back.
        if (sensitivityLevel < 0)
           sensitivityLevel = 3;
        initialLevel = sensitivityLevel;
        initViews();
        refreshView();
    }

    @Override
    public void handleBackPressed() {
        //关闭窗口前告诉上一页窗口当前选定的选项
        Device device = DeviceSettingActivity.currentDevice;
        if (device == null) {
            finish();
            return;
        }

        String strLevel = "";
        // Levels 1 to 5 map to the five alarm labels; any other value leaves the label empty.
        switch(sensitivityLevel)
        {
            case 1: strLevel = getString(R.string.str_alarm_a);
                break;
            case 2: strLevel = getString(R.string.str_alarm_b);
                break;
            case 3: strLevel = getString(R.string.str_alarm_c);
                break;
            case 4: strLevel = getString(R.string.str_alarm_d);
                break;
            case 5: strLevel = getString(R.string.str_alarm_e);
                break;
        }
        String devAddr = DeviceSettingActivity.currentDevice.getDevAddr();
        if (dataBaseDao.isDeviceExists(devAddr)) {
            dataBaseDao.setSensitivityLevel(sensitivityLevel , devAddr);
        }
        // Also updates the in-memory device held by DeviceSettingActivity, so that object has the
        // new level even when no database row was written.
        DeviceSettingActivity.currentDevice.setSensitivityLevel(sensitivityLevel);

        Intent intent = new Intent();
        intent.putExtra(resultKey, strLevel);
        setResult(RESULT_OK, intent);

        if(initialLevel != sensitivityLevel)
            ToastUtil.show(this, R.string.str_lost_level_set_success);
        finish();
    }

    private void refreshView()
    {
        check1.setVisibility(View.GONE);
        check2.setVisibility(View.GONE);
        check3.setVisibility(View.GONE);
        check4.setVisibility(View.GONE);
        check5.setVisibility(View.GONE);
        // Any level outside 1 to 5 leaves every check hidden.
        switch(sensitivityLevel)
        {
            case 1: check1.setVisibility(View.VISIBLE);
                    break;
            case 2: check2.setVisibility(View.VISIBLE);
                break;
            case 3: check3.setVisibility(View.VISIBLE);
                break;
            case 4: check4.setVisibility(View.VISIBLE);
                break;
            case 5: check5.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.layout_1:
                sensitivityLevel = 1;
                refreshView();
                break;
            case R.id.layout_2:
                sensitivityLevel = 2;
                refreshView();
                break;
            case R.id.layout_3:
                sensitivityLevel = 3;
                refreshView();
                break;
            case R.id.layout_4:
                sensitivityLevel = 4;
                refreshView();
                break;
            // The fifth row has its own id but selects level 5, just as the other rows select 1 to
            // 4.
            case R.id.layout_Discon:
                sensitivityLevel = 5;
                refreshView();
                break;
        }
    }

    private void onNavClick(NavView.NavButton button) {
        if (button == NavView.NavButton.LeftBtnIcon) {
            //NavView 返回按钮点击与 Back 事件处理统一
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    public void initViews() {
        NavView navView = findViewById(R.id.navView);
        navView.setOnNavListener(button -> onNavClick(button));

        findViewById(R.id.layout_1).setOnClickListener(this);
        findViewById(R.id.layout_2).setOnClickListener(this);
        findViewById(R.id.layout_3).setOnClickListener(this);
        findViewById(R.id.layout_4).setOnClickListener(this);
        findViewById(R.id.layout_Discon).setOnClickListener(this);

        check1 = (ImageView) findViewById(R.id.check1);
        check2 = (ImageView) findViewById(R.id.check2);
        check3 = (ImageView) findViewById(R.id.check3);
        check4 = (ImageView) findViewById(R.id.check4);
        check5 = (ImageView) findViewById(R.id.check5);
    }

}
