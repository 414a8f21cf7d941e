/*
 * Shows one speaker, identified by the MAC passed in the intent, as a non-swipeable pager with one
 * tab and fragment per mode that the device supports. onCreate registers both listeners on the
 * shared BleManager and fetches the device session, then builds the tabs and starts a status query
 * on a background executor. A tap on a tab sends a mode-switch command, shows a spinner and locks
 * further switching. The data listener unlocks switching when the device answers, and moves the
 * pager and tab bar to the mode the device reports. Replies about card status fill deviceStatus,
 * which onTabChange uses to refuse the card tabs, and losing the link to this MAC closes the
 * screen.
 */
package com.solrerel.voice.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseIntArray;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.ui.fragment.SoundboxBlueFragment;
import com.solrerel.voice.ui.fragment.SoundboxFMFragment;
import com.solrerel.voice.ui.fragment.SoundboxRecordFragment;
import com.solrerel.voice.ui.fragment.SoundboxTFCardFragment;
import com.solrerel.voice.view.SoundboxMainTabView;
import com.solrerel.voice.view.ViewPagerSlide;
import com.solrerel.voice.wifiassistant.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.evdenex.app.telphone.core.BleManager;

import unnamed.BleController;
import unnamed.BleListener;
import unnamed.ConnectListener;
import unnamed.DeviceCapabilities;
import unnamed.DeviceInfo;
import unnamed.ExecutorHolder2;
import unnamed.ToastUtil;

/**
 * 音箱支持的功能
 */
public class SoundboxMainActivity extends BaseSwipeBackActivity {
    public ViewPagerSlide viewPager;
    public SoundboxMainTabView mainTab;
    /**
     * View ids of the tabs in page order, parallel to fragments; onTabChange maps a page index
     * back to its mode through this list.
     */
    public List tabIds;
    /**
     * Maps a mode byte (0, 3, 5 or 7) to its page index; a mode whose tab was not added reads back
     * as 0, the Bluetooth page.
     */
    public SparseIntArray tabPositions;
    public String currentMac;
    public List fragments;
    /**
     * Page that is shown, or that a mode switch is waiting on; handleData overwrites it with the
     * mode the device reports.
     */
    public int currentIndex;
    public KProgressHUD progressHud; // 切换界面时显示
    /**
     * Card status from replies to commands 20 and 21; 0 blocks the card tabs, and the initial -1
     * allows them until a reply arrives.
     */
    public byte deviceStatus = -1;
    /**
     * Cleared by onTabChange when it sends a switch, and set again only by a recognised reply to
     * command 0.
     */
    public boolean tabSwitchEnabled = true;
    public boolean showDisconnectTip = true; // 设备断开时显示提示
    public BleManager deviceClient;
    public BleController device;

    public final BleListener deviceDataListener = new BleListener() {
        @Override
        public void onDataReceived(DeviceInfo device, final int send, final int receive, final byte[] data) {
            // Drops data from any other device, because the listener sits on the shared manager;
            // the handling moves to the UI thread because it touches views.
            if (!Objects.equals(currentMac, device.getAddress())) {
                return;
            }
            runOnUiThread(() -> handleData(send, receive, data));
        }

        private void handleData(final int send, final int receive, final byte[] data) {
            switch (send) {
                case 0:
                    // 切换模式的应答
                    if (receive == 85) {
                        return;
                    }
                    // data[0] holds the mode the device ended in; -84 falls back to the first page
                    // with a toast, and any unknown value returns before the unlock below, so
                    // switching stays locked.
                    switch (data[0]) {
                        case -84:
                            currentIndex = 0;
                            ToastUtil.showText(context, "\u8bbe\u5907\u6682\u4e0d\u652f\u6301\u6b64\u529f\u80fd");
                            break;
                        case 0:
                            currentIndex = tabPositions.get(0);
                            break;
                        case 3:
                            currentIndex = tabPositions.get(3);
                            break;
                        case 5:
                            currentIndex = tabPositions.get(5);
                            break;
                        case 7:
                            currentIndex = tabPositions.get(7);
                            // Entering record mode also refreshes the record page so it shows
                            // current content.
                            if (fragments.get(currentIndex) instanceof SoundboxRecordFragment) {
                                ((SoundboxRecordFragment) fragments.get(currentIndex)).refresh();
                            }
                            break;
                        default:
                            return;
                    }
                    // Only a recognised switch reply reaches here, which is what unlocks
                    // onTabChange and hides the spinner.
                    viewPager.setCurrentItem(currentIndex);
                    mainTab.setCurrentItem(currentIndex);
                    tabSwitchEnabled = true;
                    if (progressHud.isShowing()) {
                        progressHud.dismiss();
                    }
                    break;
                case 18:
                    // 查询当前模式的应答
                    if (receive != 85) {
                        return;
                    }
                    // Modes 0 and 6 both show the Bluetooth page; for an unknown mode currentIndex
                    // is left as it was but still reapplied below.
                    switch (data[0]) {
                        case 0:
                        case 6:
                            currentIndex = tabPositions.get(0);
                            break;
                        case 3:
                            currentIndex = tabPositions.get(3);
                            break;
                        case 5:
                            currentIndex = tabPositions.get(5);
                            break;
                        case 7:
                            currentIndex = tabPositions.get(7);
                            break;
                        default:
                            break;
                    }
                    // This reply does not touch tabSwitchEnabled or the spinner, since no switch
                    // was pending.
                    viewPager.setCurrentItem(currentIndex);
                    mainTab.setCurrentItem(currentIndex);
                    break;
                case 20:
                    // TF卡状态
                    deviceStatus = data[0];
                    break;
                case 21:
                    if (receive == 85) {
                        // Command 21 updates the status only with receive 85, whereas command 20
                        // above stores data[0] unconditionally.
                        deviceStatus = data[0];
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public final ConnectListener connectionListener = new ConnectListener() {
        @Override
        public void onDisconnected(boolean autoConnect, DeviceInfo deviceInfo) {
            // Losing the link to this MAC closes the screen.
            if (!Objects.equals(currentMac, deviceInfo.getAddress())) {
                return;
            }
            if (showDisconnectTip) {
                ToastUtil.show(context, R.string.str_device_disconnected_tip_txt);
            }
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soundbox_main_content);
        currentMac = getIntent().getStringExtra("currentMac");
        deviceClient = BleManager.getInstance(this)
                .addConnectListener(connectionListener)
                .addDataListener(deviceDataListener);
        // initTab reads device.ability, deviceInfo and cmdState, so the session must be
        // fetched first.
        device = deviceClient.getDeviceSession(currentMac);
        initTab();
        initData();
    }

    @Override
    public void onDestroy() {
        // The spinner is dismissed before the window goes away, and the listeners are removed so
        // the shared manager stops calling into a destroyed screen.
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }
        super.onDestroy();
        if (deviceClient != null) {
            deviceClient.removeConnectListener(connectionListener)
                    .removeDataListener(deviceDataListener);
        }
    }

    public void initData() {
        // Runs off the main thread because queryDeviceStatus sleeps between sends.
        ExecutorHolder2.getInstance().getExecutor().execute(this::queryDeviceStatus);
    }

    public void initTab() {
        mainTab = findViewById(R.id.MainTab);
        fragments = new ArrayList<Fragment>();
        tabIds = new ArrayList<Integer>();
        tabPositions = new SparseIntArray();

        fragments.add(new SoundboxBlueFragment());
        tabIds.add(R.id.Tab_bluetooth);
        tabPositions.put(0, 0);
        // Next free page index; the order is Bluetooth, TF, record, then FM, and TF and record are
        // added only when the device has a card. Example: a card device that can play but not
        // record, with FM, gets tabPositions {0→0, 3→1, 5→2}, so a reported mode 7 shows page 0.
        int index = 1;
        if (DeviceCapabilities.hasTfCard(currentMac)) {
            if (device.ability.isPlay()) {
                fragments.add(new SoundboxTFCardFragment());
                tabIds.add(R.id.Tab_tfcard);
                tabPositions.put(3, index++);
            }
            if (device.ability.isRec()) {
                fragments.add(new SoundboxRecordFragment());
                tabIds.add(R.id.Tab_record);
                tabPositions.put(7, index++);
            }
        }
        if (device.ability.isFm()) {
            fragments.add(new SoundboxFMFragment());
            tabIds.add(R.id.Tab_fm);
            tabPositions.put(5, index++);
        }
        mainTab.setTabs(tabIds);
        mainTab.setOnTabChangeListener(this::onTabChange);
        initViewPager();
        // Built here so that onTabChange and handleData can call show and dismiss without null
        // checks.
        progressHud = KProgressHUD.create(this.context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .l(true)
                .k(2);
        // If cmdState has no tab, get returns 0 and the first page is shown.
        viewPager.setCurrentItem(tabPositions.get(device.cmdState));
        mainTab.setCurrentItem(tabPositions.get(device.cmdState));

        // 对讲设备的蓝牙页显示为对讲
        if ("0002".equals(device.deviceInfo.getCode()) || "0005".equals(device.deviceInfo.getCode())) {
            TextView btTv = (TextView) mainTab.findViewById(R.id.tv_bluetooth);
            if (btTv != null) {
                btTv.setText(R.string.soundbox_main_tab_intercom);
            }
        }
    }

    public final void initViewPager() {
        // Paging by swipe is off, so pages change only through tab selection or device replies.
        // BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT leaves only the visible page resumed, while a
        // limit of 2 keeps the neighbouring pages alive.
        viewPager = findViewById(R.id.ViewPager);
        viewPager.setCanScroll(false);
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return (Fragment) fragments.get(position);
            }
        });
    }

    /**
     * Sends the mode query 18, then 21, then 221, each tried up to four times 50 ms apart with a
     * 50 ms gap before the next. The retry count runs 0 to 3 over failed sends, and the break
     * comes on the fourth failure. Replies arrive through handleData, where 221 falls into the
     * default case.
     */
    public final void queryDeviceStatus() {
        int retry = 0;
        while (!device.sendCommand(18, (byte) 0)) {
            if (retry++ >= 3) break;
            SystemClock.sleep(50L);
        }

        SystemClock.sleep(50L);
        retry = 0;
        while (!device.sendCommand(21)) {
            if (retry++ >= 3) break;
            SystemClock.sleep(50L);
        }

        SystemClock.sleep(50L);
        retry = 0;
        while (!device.sendCommand(221)) {
            if (retry++ >= 3) break;
            SystemClock.sleep(50L);
        }
    }

    /**
     * Returns true only when a switch was sent. Checks run in order: card-less device, same tab,
     * switch already pending. Example: choosing the TF tab at index 1 sends mode 3, sets cmdState
     * to 3, moves the pager to 1, locks switching and shows the spinner until a reply with data[0]
     * of 3 arrives.
     */
    public final boolean onTabChange(boolean clicked, int index) {
        // The tabs that play from the card (TF, recorder) need one; Bluetooth and FM do not.
        if (index != 0 && (Integer) tabIds.get(index) != R.id.Tab_fm && deviceStatus == 0) {
            ToastUtil.show(context, R.string.str_no_tf_card_txt);
            return false;
        }
        if (currentIndex == index) {
            return false;
        }

        if (!tabSwitchEnabled) {
            return false;
        }
        // 切换设备模式
        int id = (Integer) tabIds.get(index);
        if (id != R.id.Tab_bluetooth) {
            if (id == R.id.Tab_tfcard) {
                device.sendCommand(0, (byte) 3);
                device.cmdState = 3;
            } else if (id == R.id.Tab_record) {
                device.sendCommand(0, (byte) 7);
                device.cmdState = 7;
            } else if (id == R.id.Tab_fm) {
                device.sendCommand(0, (byte) 5);
                device.cmdState = 5;
            }
        } else {
            // Unlike the other modes, Bluetooth leaves device.cmdState unchanged.
            device.sendCommand(0, (byte) 0);
        }
        currentIndex = index;
        viewPager.setCurrentItem(index);
        tabSwitchEnabled = false;
        viewPager.setCanScroll(false);
        if (!progressHud.isShowing()) {
            progressHud.show();
        }
        return true;
    }

    /**
     * Puts the MAC under the same extra key that onCreate reads.
     */
    public static void start(Activity activity, String deviceMac) {
        Intent intent = new Intent(activity, SoundboxMainActivity.class);
        intent.putExtra("currentMac", deviceMac);
        activity.startActivity(intent);
    }

    /**
     * Lets callers suppress the disconnect toast while still letting the screen close on
     * disconnect.
     */
    public void setShowDisconnectTip(boolean tip) {
        showDisconnectTip = tip;
    }
}
