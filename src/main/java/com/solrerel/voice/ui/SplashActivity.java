/*
 * Runs the launch screen. On first run it shows a dialog whose message links to the service
 * agreement and privacy policy; agreeing stores a flag and continues, and disagreeing closes the
 * screen. Continuing starts the Bluetooth service and initialises AppManager when Bluetooth is on.
 * It then posts message 2001 with a one-second delay, and the main-thread handler answers it by
 * opening the device list and finishing. onDestroy drops that pending message so a closed splash
 * never opens the list.
 */
package com.solrerel.voice.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.wifiassistant.R;

import unnamed.AppManager;
import unnamed.BluetoothUtil;
import unnamed.PermissionChecker;
import unnamed.PrefsUtil;

@SuppressLint("CustomSplashScreen")
public class SplashActivity extends AppCompatActivity {

    /**
     * Runs on the main looper; 2001 is the only message it acts on.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2001) {
                enterApp();
            }
        }
    };

    public final void setTransparentStatusBar(Activity activity) {
        // Lets the layout draw under the status bar, which is then made transparent.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    public final void enterApp() {
        // The device list is started before this screen finishes, so the task is never left
        // without an activity.
        openDeviceList();
        AppManager.getInstance().onSplashFinish(this);
        finish();
    }

    public final void openDeviceList() {
        DeviceListActivity.start(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 被带到前台时直接关闭
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setTransparentStatusBar(this);
        setContentView(R.layout.activity_splash);
        if (!PrefsUtil.getBoolean2(this, "HAS_SHOW_PRIVACY_POLICY_DIALOG")) {
            showPrivacyDialog();
        } else {
            startAfterPrivacy();
        }
    }

    @Override
    public void onDestroy() {
        mainHandler.removeMessages(2001);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void onDisagreeClicked(View v) {
        finish();
    }

    public final void onAgreeClicked(View v) {
        // The flag is stored before continuing, so the dialog appears only until the user agrees
        // once.
        PrefsUtil.putBoolean(this, "HAS_SHOW_PRIVACY_POLICY_DIALOG", true);
        startAfterPrivacy();
    }

    public final void showPrivacyDialog() {
        String tipStr1 = this.getString(R.string.str_privacy_policy_dialog_msg_1);
        String tipStr2 = this.getString(R.string.str_privacy_policy_dialog_msg_2);
        // The links are found by the 《 and 》 marks in the second string and shifted by the first
        // string's length, so msg2 must contain two such pairs. Example: with msg1 of length 10
        // and msg2 "read 《A》 and 《B》", the spans cover 15–18 and 23–26, each end including its
        // closing mark.
        int str1Len = tipStr1.length();
        int str2LeftStart = tipStr2.indexOf("《");
        int str2RightStart = tipStr2.indexOf("》") + 1;
        // The second pair is searched from just past the first closing mark, so the first link is
        // not found twice.
        int str3LeftStart = tipStr2.indexOf("《", str2RightStart);
        int str3RightStart = tipStr2.indexOf("》", str2RightStart) + 1;

        SpannableString tipContentStr = new SpannableString(tipStr1 + tipStr2);
        // 处理第一个可点击部分
        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.startServiceAgreement(SplashActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Colours the link text without calling super, so the default link underline is
                // not applied.
                ds.setColor(getResources().getColor(R.color.colorPrimary));
            }
        };
        tipContentStr.setSpan(clickableSpan1,
                str1Len + str2LeftStart,
                str1Len + str2RightStart,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 处理第二个可点击部分
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.startPrivacyPolicy(SplashActivity.this);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.colorPrimary));
            }
        };
        tipContentStr.setSpan(clickableSpan2,
                str1Len + str3LeftStart,
                str1Len + str3RightStart,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        DialogIOSAlert dialogIOSAlert = new DialogIOSAlert(this);
        dialogIOSAlert.setTitle(getString(R.string.str_service_agreement_and_privacy_policy_txt));
        dialogIOSAlert.setMessage(tipContentStr);
        // Without LinkMovementMethod the message text would not pass taps to the clickable spans.
        dialogIOSAlert.setMessageMovementMethod(LinkMovementMethod.getInstance());
        dialogIOSAlert.setMessageGravity(Gravity.START);
        // Back and outside taps are ignored, so the user must choose agree or disagree.
        dialogIOSAlert.setCancelable(false);
        dialogIOSAlert.setPositiveTextColor(getResources().getColor(R.color.colorPrimary));
        dialogIOSAlert.setNegativeButton(getString(R.string.common_not_agree), this::onDisagreeClicked);
        dialogIOSAlert.setPositiveButton(getString(R.string.common_agree), this::onAgreeClicked);
        dialogIOSAlert.show();
    }

    public final void startAfterPrivacy() {
        if (BluetoothUtil.isEnabled()) {
            boolean hasPermission = true;
            // On Android 12 and later the service starts only when READ_PHONE_STATE is already
            // granted; AppManager is initialised either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                hasPermission = PermissionChecker.isGranted(this, Manifest.permission.READ_PHONE_STATE);
            }
            if (hasPermission) {
                BluetoothService.launch(this);
            }
            AppManager.getInstance().init();
        }
        // The one-second delay runs whether or not Bluetooth was on, so the device list always
        // opens.
        mainHandler.sendEmptyMessageDelayed(2001, 1000);
    }
}
