/*
 * Lets the user turn four alarm options on or off for the device open in DeviceSettingActivity,
 * and reports the result when leaving. onCreate works out which of the beep and flash options the
 * device supports. initViews then shows only those rows and loads the stored flags. Each tap flips
 * one flag and calls refreshView to redraw the check marks. handleBackPressed sends the beep and
 * flash flags to protocol-two devices, saves all four flags, and returns a text summary of the
 * active ones as the activity result.
 */
package com.solrerel.voice.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.view.NavView;
import com.solrerel.voice.wifiassistant.R;

import net.evdenex.app.telphone.core.BleDeviceAbility;
import net.evdenex.app.telphone.core.BleManager;

import unnamed.BleController;
import unnamed.DeviceCapabilities;
import unnamed.ToastUtil;

/**
 * Screen for the anti-lost alarm options. On back it stores the choices and returns a summary text
 * under resultKey.
 */
public class LostSetActivity extends BaseActivity implements View.OnClickListener {

    public static String resultKey = "lostSetResult";
    /**
     * Session for the device's address, used for the capability checks in onCreate and to push the
     * beep and flash flags in handleBackPressed.
     */
    public BleController deviceController;

    public boolean hasBuzzer; //有蜂鸣器功能
    public boolean hasFlash;
    
    /**
     * These four alarm flags start at defaults that initViews replaces with the values stored for
     * the device; onClick flips them one at a time.
     */
    public boolean beepOn = true;
    public boolean flashOn = true;
    public boolean bellOn = true; //响铃默认开
    public boolean shockOn = false; //默认关闭

    /**
     * Snapshot of the four flags as first shown, e.g. "truetruetruefalse". It stays empty until
     * the first refreshView and is never rewritten after that, because the concatenated text is
     * never empty.
     */
    public String selection="";

    public Device device; //设备
    public DataBaseDao dataBaseDao;

    public ImageView check1;
    public ImageView check2;
    public ImageView check3;
    public ImageView check4;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_power_lost_set);
        setBackCallbackEnabled(true);

        dataBaseDao = new DataBaseDao(this);
        // Reloads the device row by the address of the device open in DeviceSettingActivity, so
        // the flags shown come from storage rather than from the in-memory object.
        device = dataBaseDao.getDevice(DeviceSettingActivity.currentDevice.getDevAddr());

        BleManager manager = BleManager.getInstance(this);
        deviceController = manager.getDeviceSession(device.getDevAddr()); //根据地址得到BleController
        // If the device reports a code, support comes from its ability data; otherwise it falls
        // back to the address check and the model number. In both branches hasFlash is only set
        // for protocol-two devices and stays false for others.
        if (!TextUtils.isEmpty(deviceController.deviceInfo.getCode())) {
            hasBuzzer = deviceController.ability.isBuzzer();
            if (deviceController.isProtocolTwo())
            {
                BleDeviceAbility.MpAbility mpcaps = deviceController.ability.getMpcaps();
                if(mpcaps!=null && mpcaps.isLightKey())
                    hasFlash = true;
                else
                    hasFlash = false;
            }
        }
        else
        {
            hasBuzzer = false;
            if (!DeviceCapabilities.lacksBuzzer(deviceController.address))
                hasBuzzer = true;
            if (deviceController.isProtocolTwo())
            {
                if(DeviceSettingActivity.deviceModel == 1  || DeviceSettingActivity.deviceModel == 5  )
                    hasFlash = true;
                else
                    hasFlash = false;
            }
        }

        // initViews must run first, because it assigns check1..check4 and loads the alarm flags
        // from the stored device. refreshView then takes its first snapshot of the loaded values.
        initViews();
        refreshView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public void handleBackPressed() {
        //关闭窗口前告诉上一页窗口当前选定的选项
        Device device = DeviceSettingActivity.currentDevice;
        if (device==null)
        {
            finish();
            return;
        }

        String devAddr = device.getDevAddr();
        String strSelection = "";
        //2代防丢设备有蜂鸣器和灯光功能，1代带蜂鸣器的设备只有蜂鸣器功能
        if (deviceController.isProtocolTwo())
        {
            if(hasBuzzer && beepOn) {
                strSelection = strSelection + getString(R.string.str_setting_beep);
            }
            // The beep flag is sent to the device even when hasBuzzer is false; only the summary
            // text depends on support. The same holds for the flash flag below.
            deviceController.setFlag((byte) 3, beepOn);

            if(hasFlash && flashOn) {
                strSelection = strSelection + " " + getString(R.string.str_setting_flash);
            }
            deviceController.setFlag((byte) 4, flashOn);
        }
        else
        {
            if(hasBuzzer && beepOn) {
                strSelection = strSelection + getString(R.string.str_setting_beep);
            }
        }
        // Example: a protocol-two device with buzzer and flash, with every flag on except shock,
        // gives the beep label, a space, the flash label, a space, and the bell label.
        if (bellOn) {
            strSelection = strSelection + " " + getString(R.string.str_setting_beel);
        }
        if (shockOn)
            strSelection = strSelection + " " + getString(R.string.str_setting_shock);

        // The database is only written when a row exists for the address; the result and the toast
        // below happen either way.
        if (dataBaseDao.isDeviceExists(devAddr)) {
            dataBaseDao.setBeepAndFlashAlarm(beepOn ? 1:0, flashOn ? 1:0, devAddr);
            dataBaseDao.setBeelAndShock( bellOn? 1:0, shockOn? 1:0, devAddr);
        }

        Intent intent = new Intent();
        intent.putExtra(resultKey, strSelection);
        setResult(RESULT_OK, intent);
        String chkStr = String.valueOf(beepOn) + flashOn +bellOn +shockOn;
        // chkStr uses the same order as selection. Loading true,true,true,false and turning shock
        // on gives "truetruetruetrue", which differs and shows the toast. Toggling a flag twice
        // restores the snapshot and shows no toast.
        if(!selection.isEmpty() && !(selection.equals(chkStr))) //有修改才进行提示
            ToastUtil.show(this, R.string.str_reminder_set_success);
        finish();
    }

    /**
     * Hides all four check marks, then shows one for each flag that is on. check1..check4 must
     * already be assigned by initViews.
     */
    public final void refreshView()
    {
        check1.setVisibility(View.GONE);
        check2.setVisibility(View.GONE);
        check3.setVisibility(View.GONE);
        check4.setVisibility(View.GONE);
        if(beepOn)check1.setVisibility(View.VISIBLE);
        if(flashOn)check2.setVisibility(View.VISIBLE);
        if(bellOn)check3.setVisibility(View.VISIBLE);
        if(shockOn)check4.setVisibility(View.VISIBLE);
        if (selection.isEmpty())
            selection = String.valueOf(beepOn) + flashOn + bellOn + shockOn;
    }
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_Beep:
                beepOn = !beepOn;
                refreshView();
                break;
            case R.id.layout_Flash:
                flashOn = !flashOn;
                refreshView();
                break;
            case R.id.layout_Bell:
                bellOn = !bellOn;
                refreshView();
                break;
            case R.id.layout_Shock:
                shockOn = !shockOn;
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

        findViewById(R.id.layout_Beep).setOnClickListener(this);
        findViewById(R.id.layout_Flash).setOnClickListener(this);
        findViewById(R.id.layout_Bell).setOnClickListener(this);
        findViewById(R.id.layout_Shock).setOnClickListener(this);
        check1 = (ImageView) findViewById(R.id.check1);
        check2 = (ImageView) findViewById(R.id.check2);
        check3 = (ImageView) findViewById(R.id.check3);
        check4 = (ImageView) findViewById(R.id.check4);
        LinearLayout ly_alarmtype = findViewById(R.id.ly_alarm_type);
        View view = findViewById(R.id.view_div);
        RelativeLayout flashlayout = findViewById(R.id.layout_Flash);
        // Without flash support, the flash row and its divider are hidden. Without both beep and
        // flash, the whole alarm-type group is hidden.
        if (hasFlash == false)
        {
           view.setVisibility(View.GONE);
           flashlayout.setVisibility(View.GONE);
        }
        if (hasBuzzer == false && hasFlash == false)
            ly_alarmtype.setVisibility(View.GONE);

        // The stored flags are loaded last; onCreate calls refreshView right after, and that call
        // takes the snapshot in selection.
        beepOn = device.isAllowBeepAlarm();
        flashOn = device.isAllowFlashAlarm();
        bellOn = device.isAllowBeel();
        shockOn = device.isAllowShock();

    }

}
