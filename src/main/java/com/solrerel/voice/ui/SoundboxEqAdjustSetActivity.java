/*
 * Shows seven EQ sound modes for one Bluetooth device in a grid and sends the chosen mode to it.
 * The device address arrives through the intent extra set by start. onCreate registers
 * deviceListener with BleManager, gets the session for that address, builds the grid, and asks the
 * device for its current mode. A reply from the same address with protocol code 10 and data type
 * 85 selects the matching grid item on the UI thread. Tapping an item sends its index through
 * applyEqMode, and onDestroy removes the listener.
 */
package com.solrerel.voice.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.view.AdjustItemGridView;
import com.solrerel.voice.view.NavView;
import com.solrerel.voice.wifiassistant.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.evdenex.app.telphone.core.BleManager;

import unnamed.BleController;
import unnamed.BleListener;
import unnamed.DeviceInfo;

/**
 * EQ 音效调节
 */
public class SoundboxEqAdjustSetActivity extends BaseActivity {

    public BleManager connectionManager;
    public BleController device;
    public AdjustItemGridView eqGrid;

    public static void start(Activity activity, String address) {
        Intent intent = new Intent(activity, SoundboxEqAdjustSetActivity.class);
        intent.putExtra("devAddress", address);
        activity.startActivity(intent);
    }

    public final BleListener deviceListener = new BleListener() {
        @Override
        public void onDataReceived(DeviceInfo device, int protocolCode, int dataType, byte[] data) {
            // Only data whose address matches this screen's session is handled.
            if (!Objects.equals(getDevice().address, device.getAddress()))
                return;
            // The grid is a view, so its update is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (protocolCode == 10 && dataType == 85) {
                        // The first payload byte is used directly as the grid index to select.
                        getEqGrid().selectItem(data[0]);
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_soundbox_eq_adjust_set);

        String devAddress = getIntent().getStringExtra("devAddress");
        // addDataListener returns the manager here, and the same instance is kept so onDestroy can
        // remove the listener from it.
        connectionManager = BleManager.getInstance(this).addDataListener(this.deviceListener);
        device = connectionManager.getDeviceSession(devAddress);

        initViews();
        loadEqModes();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        connectionManager.removeDataListener(deviceListener);
    }

    private BleController getDevice() {
        return device;
    }

    private AdjustItemGridView getEqGrid() {
        return eqGrid;
    }

    public final void applyEqMode(int eq) {
        // A mode value of 7 sends nothing; the grid's indices 0 to 6 all go through.
        if (eq == 7) {
            return;
        }

        device.sendCommand(9, (byte)eq);
    }

    public void loadEqModes() {
        // The current mode is requested first. The listener posts its selection to the UI thread,
        // where this method also runs, so the selection is applied only after setItems below.
        device.sendCommand(10, null);

        List<AdjustItemGridView.GridItem> items = new ArrayList<>();

        // Items are added in id order 0 to 6, so a grid index equals the item id that is sent as
        // the EQ mode.
        AdjustItemGridView.GridItem item1 = new AdjustItemGridView.GridItem();
        item1.setId(0);
        item1.setLabel("默认");
        item1.setSelected(false);
        item1.setIcon(SoundboxEqAdjustSetActivity.this.getDrawable(R.drawable.soundbox_eq_mode_normal_icon));
        items.add(item1);

        AdjustItemGridView.GridItem item2 = new AdjustItemGridView.GridItem();
        item2.setId(1);
        item2.setLabel("摇滚");
        item2.setSelected(false);
        item2.setIcon(SoundboxEqAdjustSetActivity.this.getDrawable(R.drawable.soundbox_eq_mode_rock_icon));
        items.add(item2);

        AdjustItemGridView.GridItem item3 = new AdjustItemGridView.GridItem();
        item3.setId(2);
        item3.setLabel("流行");
        item3.setSelected(false);
        item3.setIcon(SoundboxEqAdjustSetActivity.this.getDrawable(R.drawable.soundbox_eq_mode_pop_icon));
        items.add(item3);

        AdjustItemGridView.GridItem item4 = new AdjustItemGridView.GridItem();
        item4.setId(3);
        item4.setLabel("古典");
        item4.setSelected(false);
        item4.setIcon(SoundboxEqAdjustSetActivity.this.getDrawable(R.drawable.soundbox_eq_mode_classic_icon));
        items.add(item4);

        AdjustItemGridView.GridItem item5 = new AdjustItemGridView.GridItem();
        item5.setId(4);
        item5.setLabel("柔软");
        item5.setSelected(false);
        item5.setIcon(SoundboxEqAdjustSetActivity.this.getDrawable(R.drawable.soundbox_eq_mode_soft_icon));
        items.add(item5);

        AdjustItemGridView.GridItem item6 = new AdjustItemGridView.GridItem();
        item6.setId(5);
        item6.setLabel("爵士");
        item6.setSelected(false);
        item6.setIcon(SoundboxEqAdjustSetActivity.this.getDrawable(R.drawable.soundbox_eq_mode_jazz_icon));
        items.add(item6);

        AdjustItemGridView.GridItem item7 = new AdjustItemGridView.GridItem();
        item7.setId(6);
        item7.setLabel("超重低音");
        item7.setSelected(false);
        item7.setIcon(SoundboxEqAdjustSetActivity.this.getDrawable(R.drawable.soundbox_eq_mode_exbass_icon));
        items.add(item7);

        eqGrid.setItems(items);
    }

    public void initViews() {
        NavView navView = findViewById(R.id.NavView);
        navView.setOnNavListener(new NavView.NavListener() {
            @Override
            public void onNavClick(NavView.NavButton navButton) {
                if (navButton == NavView.NavButton.LeftBtnIcon)
                    finish();
            }
        });

        eqGrid = findViewById(R.id.AdjustItemGridView);
        eqGrid.setOnAdjustItemListener(new AdjustItemGridView.OnItemClickListener() {
            @Override
            public void onItemClick(int index, AdjustItemGridView.GridItem item) {
                // Marks the tapped item selected, writes it back at its index, then sends that
                // index as the mode.
                item.setSelected(true);
                getEqGrid().setItem(index, item);
                applyEqMode(index);
            }
        });
    }
}
