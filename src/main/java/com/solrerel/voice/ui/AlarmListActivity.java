/*
 * Lists the .ogg files in the root of the app's assets as alarm sounds, plays a preview when a row
 * is tapped, and saves the choice when the user leaves. onCreate fills alarmFiles and the adapter
 * in the same order, so one position indexes both, then marks the row that matches the stored
 * alarm path of DeviceSettingActivity.currentDevice. Row clicks move selectedIndex and replace any
 * preview that is playing. The back press and the nav back icon both reach confirmSelection, which
 * writes the path to the database and to the in-memory device and returns it under alarmPathKey.
 */
package com.solrerel.voice.ui;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solrerel.voice.adapter.AlarmAdapter;
import com.solrerel.voice.base.BaseActivity;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.view.NavView;
import com.solrerel.voice.wifiassistant.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.Logger;
import unnamed.ToastUtil;

/**
 * Alarm with list option
 */
public class AlarmListActivity extends BaseActivity {
    /**
     * Holds the one preview player, or null when nothing is loaded; releasePlayer,
     * onPlaybackComplete and onDestroy set it back to null.
     */
    public MediaPlayer player = null;
    public AlarmAdapter adapter;
    public List alarmFiles;
    public int selectedIndex = 0;
    /**
     * Stays -1 until onCreate records the starting row; confirmSelection compares against it so
     * the success toast only appears when the choice changed.
     */
    public int initialIndex = -1;
    public DataBaseDao dao;

    /**
     * Sends the nav back icon through the back dispatcher, so it ends in handleBackPressed and
     * confirms the choice just as the hardware back button does.
     */
    public final void onNavClick(NavView.NavButton button) {
        if (button == NavView.NavButton.LeftBtnIcon) {
            getOnBackPressedDispatcher().onBackPressed();
        }
    }

    public final void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * player is assigned before prepare, so if prepare throws, the unprepared instance stays in
     * the field until the next releasePlayer or onDestroy frees it.
     */
    public final void playPreview(String alarmFile) {
        if (TextUtils.isEmpty(alarmFile)) return;
        // The descriptor is closed when the block ends; MediaPlayer has already taken it in
        // setDataSource.
        try (AssetFileDescriptor afd = getAssets().openFd(alarmFile)) {
            player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.prepare();
            player.setOnCompletionListener(this::onPlaybackComplete);
            player.start();
        } catch (Exception e) {
        }
    }

    /**
     * Nulls the field after release so that a later releasePlayer does not release the same player
     * again.
     */
    public final void onPlaybackComplete(MediaPlayer mp) {
        player.release();
        player = null;
    }

    public final void confirmSelection() {
        // With no sound files there is nothing to save, so the screen closes without setting a
        // result.
        if (alarmFiles == null || alarmFiles.isEmpty()) {
            finish();
            return;
        }

        if (DeviceSettingActivity.currentDevice != null) {
            String selectedFile = (String) alarmFiles.get(selectedIndex);
            String deviceAddr = DeviceSettingActivity.currentDevice.getDevAddr();
            // The database row is only updated if the device is already stored, but the in-memory
            // device below is always updated.
            boolean exists = dao.isDeviceExists(deviceAddr);
            if(exists) {
                dao.setAlarmPath(selectedFile, deviceAddr);
            }
            // update selected alarm into memory
            DeviceSettingActivity.currentDevice.setAlarmPath(selectedFile);

            Intent result = new Intent();
            result.putExtra(alarmPathKey, selectedFile);
            setResult(RESULT_OK, result);
            // For example, a screen opened on row 2 and closed on row 2 shows no toast; closing on
            // row 4 shows it.
            if (initialIndex != -1 && initialIndex != selectedIndex) {
                ToastUtil.show(this, R.string.str_remind_bell_set_success);
            }
            finish();
        } else {
            // With no current device nothing is saved and no result is set.
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power_alarm_list);
        // Use Back button to confirm
        setBackCallbackEnabled(true);

        dao = new DataBaseDao(this);
        NavView nav = (NavView) this.findViewById(R.id.navView);
        nav.setOnNavListener(this::onNavClick);

        // Each matching file is added to alarmFiles and to the adapter together, so adapter
        // positions match list indexes.
        alarmFiles = new ArrayList<>();
        adapter = new AlarmAdapter(this);
        ListView listView = this.findViewById(R.id.alarm_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        try {
            String[] files = getAssets().list("");
            if (files != null) {
                for (String file : files) {
                    // Only top-level asset entries are listed, and only names ending in .ogg are
                    // kept.
                    if (file.endsWith(".ogg")) {
                        alarmFiles.add(file);
                        adapter.addItem(file);
                    }
                }
            }
        } catch (IOException e) {
            Logger.error(e.toString());
        }

        // Get the existing selected alarm for device
        Device device = DeviceSettingActivity.currentDevice;
        if (device != null) {
            Device dbDevice = dao.getDevice(device.getDevAddr());
            String selectedFile = dbDevice.getAlarmPath();
            // The loop does not break, so the last matching index wins; if nothing matches,
            // selectedIndex stays 0 and the first sound is marked.
            for (int i = 0; i < alarmFiles.size(); i++) {
                if (selectedFile.equals(alarmFiles.get(i))) {
                    selectedIndex = i;
                }
            }
        }
        adapter.setSelectedPosition(selectedIndex);
        // The starting row is recorded after restoring, so confirmSelection can tell whether the
        // user changed it.
        initialIndex = selectedIndex;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void handleBackPressed() {
        confirmSelection();
    }

    public final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView parent, View v, int position, long id) {
            String file = (String) alarmFiles.get(position);
            // The old preview is released before the new one starts, so only one player exists at
            // a time.
            releasePlayer();
            playPreview(file);
            selectedIndex = position;
            adapter.setSelectedPosition(selectedIndex);
        }
    };

    public static String alarmPathKey = "alarmPath";
}
