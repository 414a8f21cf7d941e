/*
 * Drives the About screen: version label, update check, hotline dialing, legal pages and the
 * running-mode setting. onCreate inflates the layout and calls initViews, which wires the clicks
 * and shows the stored mode. The running mode is an index into array_running_mode, kept in
 * preferences under "keyRunningMode". The dialog builds radio buttons whose ids equal those
 * indexes. Confirming stores the chosen index, updates the label, notifies NetWorkerService when
 * an instance exists, and applies the mode through BluetoothUtil.
 */
package com.solrerel.voice.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.view.DialogIOSAlert;
import com.solrerel.voice.view.IconKeyValueItemView;
import com.solrerel.voice.view.NavView;
import com.solrerel.voice.wifiassistant.R;

import unnamed.BluetoothUtil;
import unnamed.DisplayUtils;
import unnamed.PrefsUtil;
import unnamed.UpdateManager2;

public class AboutActivity extends BaseSwipeBackActivity implements View.OnClickListener {

    public IconKeyValueItemView runningModeItem;


    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    public final void dialPhone(String number) {
        // 直接跳转拨号界面，不会直接拨出电话
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // 如果不是在Activity（例如Service中），则必须添加，或者直接使用ApplicationContext
        intent.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Configures the shared update manager with this context before checking, and sets both flags
     * again on every call.
     */
    public final void checkForUpdate() {
        UpdateManager2 manager = UpdateManager2.getInstance().withContext(context);
        manager.setCheckOnStart(true);
        manager.setShowPrompt(true);
        manager.checkForUpdate();
    }

    public void initViews() {
        ((NavView) findViewById(R.id.navView)).setOnNavListener(this::onNavClick);
        ((RelativeLayout) findViewById(R.id.rl_check_update)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.rl_hotline)).setOnClickListener(this);

        ((TextView) findViewById(R.id.tx_version)).setText(String.format("%s%s", EvdenexIMApp.getInstance().getVersionName(), BluetoothUtil.isDebuggable(context)?"-debug":""));
        
        findViewById(R.id.tv_software_license).setOnClickListener(this::onSoftwareLicenseClick);
        findViewById(R.id.tv_privacy_policy).setOnClickListener(this::onPrivacyPolicyClick);
        findViewById(R.id.tv_icp_filing).setOnClickListener(this::onIcpFilingClick);

        runningModeItem = findViewById(R.id.ikv_set_running_mode);
        String[] modeStrings = getResources().getStringArray(R.array.array_running_mode);
        // The stored value defaults to 0, the first array entry. It must be a valid index into
        // modeStrings, or the lookup throws.
        int modeId = PrefsUtil.getIntWithDefault(context, "keyRunningMode", 0);
        runningModeItem.setValue(modeStrings[modeId]);
        runningModeItem.setOnClickListener(this);
        if (BluetoothUtil.isRunningModeHidden()) {
            runningModeItem.setVisibility(View.GONE);
        }
    }

    public final void onNavClick(NavView.NavButton navBtn) {
        if (navBtn == NavView.NavButton.LeftBtnIcon) {
            onBackPressed();
        }
    }

    public final void onSoftwareLicenseClick(View view) {
        // 软件授权信息
        WebActivity.launchWifiDisclaimer(this);
    }

    public final void onPrivacyPolicyClick(View view) {
        // 隐私政策
        WebActivity.launchWifiPrivacy(this);
    }

    public final void onIcpFilingClick(View view) {
        // ICP信息
        WebActivity.Companion.launch(this, "https://beian.miit.gov.cn/#/home", null);
    }

    public final void onRunningModeSelected(RadioGroup rg, View view) {
        // Radio button ids were set to array indexes, so the checked id is stored directly as the
        // mode index.
        int modeId = rg.getCheckedRadioButtonId();
        PrefsUtil.putInt(context, "keyRunningMode", modeId);
        String[] modeStrings = getResources().getStringArray(R.array.array_running_mode);
        runningModeItem.setValue(modeStrings[modeId]);
        // The service is notified only when an instance exists. The mode is still applied through
        // BluetoothUtil in both cases.
        NetWorkerService ns = NetWorkerService.getInstance();
        if (ns != null) {
            ns.updateRunningMode();
        }
        BluetoothUtil.applyRunningMode(context);
    }

    /**
     * Builds the mode picker in code. A RadioGroup with a divider above each option is placed as
     * the custom view of an alert whose confirm button saves the choice.
     */
    public final void showRunningModeDialog() {
        RadioGroup rg = new RadioGroup(context);
        rg.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rg.setBackgroundColor(Color.WHITE);
        RadioGroup.LayoutParams rbLP = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rbLP.setMarginStart(DisplayUtils.dp2px(context, 16f));
        RadioGroup.LayoutParams dividerLP = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.common_divider_height));
        int margin12Px = DisplayUtils.dp2px(context, 12f);

        String[] modeStrings = getResources().getStringArray(R.array.array_running_mode);
        for (int i = 0; i < modeStrings.length; i++) {
            // Indexes 1 and 2 get no button, so only the other modes can be chosen here. The saved
            // value keeps its array position; for example, picking the fourth entry saves 3.
            if (i == 1 || i == 2) {
                continue;
            }
            View lineView = new View(context);
            lineView.setLayoutParams(dividerLP);
            lineView.setBackgroundColor(0xffdfdfdf);
            rg.addView(lineView);
            RadioButton tRadioButton = new RadioButton(context);
            // The id equals the array index, and onRunningModeSelected relies on this to map the
            // checked button back to a mode.
            tRadioButton.setId(i);
            tRadioButton.setLayoutParams(rbLP);
            tRadioButton.setPadding(margin12Px, margin12Px, margin12Px, margin12Px);
            tRadioButton.setText(modeStrings[i]);
            tRadioButton.setTextSize(18);
            rg.addView(tRadioButton);
        }

        int modeId = PrefsUtil.getIntWithDefault(context, "keyRunningMode", 0);
        // Pre-selects the stored mode. If that mode is 1 or 2, no button matches and none appears
        // selected.
        rg.check(modeId);

        DialogIOSAlert alert = new DialogIOSAlert(context);
        alert.setCancelable(true);
        alert.setTitle(getString(R.string.str_set_running_mode));
        alert.setNegativeButton(getString(R.string.common_cancel), null);
        // Only the positive button saves. Cancel leaves the preferences unchanged.
        alert.setPositiveButton(getString(R.string.common_confirm), v -> onRunningModeSelected(rg, v));
        alert.setCustomView(rg);
        alert.show();
    }


    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_check_update:
                checkForUpdate();
                break;
            case R.id.rl_hotline:
                // En dashes are removed from the configured number before it is put into the tel:
                // URI.
                dialPhone(getString(R.string.str_hot_line_number).replace("\u2013", ""));
                break;
            case R.id.ikv_set_running_mode:
                showRunningModeDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initViews();
    }
}
