/*
 * Drives the FM radio screen of a Bluetooth soundbox through the device session for the MAC chosen
 * in the host activity, sending numbered commands and showing the replies in a station list, a
 * frequency label, a volume bar and a play/pause button. onViewCreated gets the manager and
 * session and wires the widgets; onResume registers deviceCallback and starts a background refresh
 * that asks for stations or the current station, the play state and the volume. Replies reach
 * deviceCallback, which checks the device address and applies each one on the UI thread. A scan
 * shows a HUD and ends on a 0x13 event, or 30 seconds after the last station event when
 * messageHandler fakes that event.
 */
package com.solrerel.voice.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.solrerel.voice.base.BaseFragment;
import com.solrerel.voice.base.LViewHolder;
import com.solrerel.voice.ui.SoundboxMainActivity;
import com.solrerel.voice.view.NavView;
import com.solrerel.voice.wifiassistant.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.evdenex.app.telphone.core.BleManager;
import net.evdenex.app.telphone.core.SongBean;

import unnamed.BleController;
import unnamed.BleListener;
import unnamed.DeviceInfo;
import unnamed.ExecutorHolder2;

public class SoundboxFMFragment extends BaseFragment {
    public BleController deviceClient;
    public BleManager telphoneService;
    public SeekBar volumeSeekBar;
    public ImageView playPauseButton;
    public TextView mhzText;
    public Button scanButton;
    public TextView noFmTipsText;
    /**
     * Set by startScan and cleared only by refreshDeviceState; while true, an end-of-scan event
     * with an empty list does not start a new scan.
     */
    public boolean scanning;
    public KProgressHUD progressHud;
    public SongAdapter fmAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_soundbox_more, container, false);
    }

    @Override
    public void onDestroy() {
        // Drops any pending 30-second timeout so it cannot fire into a destroyed fragment.
        messageHandler.removeCallbacksAndMessages(null);
        hideSearchingHud();
        super.onDestroy();
    }


    @Override
    public void onPause() {
        super.onPause();
        if (telphoneService != null) {
            // The null check covers a pause before onViewCreated has set the manager.
            telphoneService.removeDataListener(deviceCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Relies on onViewCreated having already set telphoneService; each resume re-registers the
        // listener that onPause removed.
        telphoneService.addDataListener(deviceCallback);
        refreshInBackground();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host must be a SoundboxMainActivity, or this cast throws.
        String mac = ((SoundboxMainActivity) activity).currentMac;
        telphoneService = BleManager.getInstance(context);
        deviceClient = telphoneService.getDeviceSession(mac);
        initViews();
    }

    public void refreshInBackground() {
        ExecutorHolder2.getInstance().getExecutor().execute(this::refreshDeviceState);
    }

    public void initViews() {
        NavView navView = findView(R.id.NavView);
        navView.setOnNavListener(this::onNavClick);

        mhzText = findView(R.id.tv_fm_mhz);
        noFmTipsText = findView(R.id.tv_no_fm_tips);
        volumeSeekBar = findView(R.id.sb_volume);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Records whether the last change came from the user, so progress set from device
            // replies is not sent back to the device.
            public boolean changed;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                changed = fromUser;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                //设置音量
                if (changed) {
                    // Sent once, on release, with the progress as one byte.
                    deviceClient.sendCommand(0x05, (byte) 0, (byte) seekBar.getProgress());
                }
            }
        });
        // A negative value means the volume is not yet known, so the bar keeps its default until a
        // reply arrives.
        int u = deviceClient.clickCount;
        if (u > -1) {
            volumeSeekBar.setProgress(u);
        }
        scanButton = findView(R.id.btn_scan_fm);
        scanButton.setOnClickListener(this::startScan);
        playPauseButton = findView(R.id.btn_play_pause);
        playPauseButton.setOnClickListener(this::togglePlayPause);

        RecyclerView recyclerView = findView(R.id.rv_fm_list);
        recyclerView.setAdapter(fmAdapter = new SongAdapter());
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
    }

    private void startScan(View view) {
        // Local state is reset only when the command is accepted; otherwise the screen stays as it
        // was.
        if (deviceClient.sendCommand(0x16, (byte) 1)) {
            showSearchingHud();
            scanning = true;
            // Clearing the shared queue makes a later refreshDeviceState treat the device as
            // having no stations.
            List<SongBean> stations = deviceClient.songQueue;
            if (stations != null) {
                stations.clear();
            }
            fmAdapter.setSongs(null);
            fmAdapter.setSelectedSongId(-1);//先取消选中
            mhzText.setText("--");
        }
    }

    public final void togglePlayPause(View view) {
        // Sends the opposite of the shown state: a selected (playing) button sends 0, an
        // unselected one sends 1.
        deviceClient.sendCommand(0x07, (byte) (playPauseButton.isSelected() ? 0 : 1));
    }


    public final void onNavClick(NavView.NavButton navButton) {
        if (navButton == NavView.NavButton.LeftBtnIcon) {//左上角的返回圖標
            activity.finish();
        }
    }


    /**
     * Runs on the executor thread and blocks with sleeps. Each command is tried up to 4 times,
     * stopping at the first accepted send, with 50 ms between failed tries, so a command that
     * keeps failing costs 150 ms plus the 50 ms pause after the loop.
     */
    private void refreshDeviceState() {

        List<SongBean> stations = deviceClient.songQueue;
        if (stations == null || stations.isEmpty()) {
            // With no cached stations, command 0x16 is sent with 0; its reply is handled in
            // deviceCallback.
            for (int i = 0, n = 4; i < n; i++) {
                if (deviceClient.sendCommand(0x16, (byte) 0x00)) {
                    break;
                }
                if (i < n - 1) {
                    SystemClock.sleep(50);
                }
            }
            // Clearing the flag lets a following 0x13 with an empty list start a scan by itself.
            scanning = false;
            SystemClock.sleep(50);
        } else {
            // Cached stations are shown at once, then command 0x17 asks for the current station.
            activity.runOnUiThread(this::showStations);
            for (int i = 0, n = 4; i < n; i++) {
                if (deviceClient.sendCommand(0x17)) {
                    break;
                }
                if (i < n - 1) {
                    SystemClock.sleep(50);
                }
            }
            SystemClock.sleep(50);
        }
        for (int i = 0, n = 4; i < n; i++) {
            if (deviceClient.sendCommand(0x08)) {
                break;
            }
            if (i < n - 1) {
                SystemClock.sleep(50);
            }
        }
        SystemClock.sleep(50);

        //查询设备音量
        for (int i = 0, n = 3; i < n; i++) {
            // Polls at most 3 times, 200 ms apart (600 ms at most), stopping as soon as clickCount
            // is no longer negative.
            if (deviceClient.clickCount >=0) {
                break;
            }
            deviceClient.sendCommand(0x06, (byte) 0);
            SystemClock.sleep(200);
        }


    }

    public final void showStations() {
        fmAdapter.setSongs(deviceClient.songQueue);
    }

    private void showSearchingHud() {
        // Any exception here is swallowed, so a HUD problem never stops the scan that startScan
        // has already sent.
        try {
            if (progressHud == null) {
                // Built once on first use and reused on later scans.
                progressHud = KProgressHUD.h(context).o(KProgressHUD.c.SPIN_INDETERMINATE)
                        .m(getString(R.string.searching))
                        .l(true).k(2);
            }
            progressHud.p();
        } catch (Exception ignore) {
        }
    }

    private void hideSearchingHud() {
        try {
            if (progressHud != null) {
                progressHud.i();
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * Runs on the main looper, so the faked event reaches the same code path as a real one; the
     * 0x13 branch does not read data, so passing null is fine.
     */
    public final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {

            //30秒内没有新电台时按搜索结束处理
            if (msg.what == 101) {
                deviceCallback.onDataReceived(deviceClient.deviceInfo, 0x13, 0, null);
            }
        }
    };

    public final BleListener deviceCallback = new BleListener() {
        @Override
        public void onDataReceived(DeviceInfo tag, int dataType, int code2, byte[] data) {
            // Events from other connected devices are ignored.
            if (!Objects.equals(deviceClient.address, tag.getAddress())) {
                return;
            }
            // The listener may be called off the UI thread, so every widget update is posted to
            // it.
            activity.runOnUiThread(() -> {
                switch (dataType) {
                    case 0x16:
                        List<SongBean> stations = deviceClient.songQueue;
                        if (stations != null) {
                            fmAdapter.setSongs(stations);
                        }
                        messageHandler.removeMessages(101);
                        // Each station event restarts the 30-second timer, so a scan without its
                        // own end event finishes 30 seconds after the last station arrived.
                        messageHandler.sendEmptyMessageDelayed(101, 30000);
                        break;
                    case 0x13:
                        messageHandler.removeMessages(101);
                        hideSearchingHud();
                        // With no stations and no scan running, a scan is started through the
                        // button's click handler; during a scan the timeout only ends it, which
                        // prevents a loop of rescans.
                        if (fmAdapter.getItemCount() == 0) {
                            if (!scanning) {
                                scanButton.callOnClick();
                            }
                        } else {
                            deviceClient.sendCommand(0x17);
                        }
                        break;
                    case 0x06:
                        // Only a reply with code2 equal to 0x55 carries the volume, read unsigned
                        // from the first byte.
                        if (code2 == 0x55) {
                            volumeSeekBar.setProgress(data[0] & 0xFF);

                        }
                        break;
                    case 0x07://现在时的音乐播放状态：0暂停，1为播放
                    case 0x08:

                        // The first byte drives the selected state, which togglePlayPause later
                        // reads.
                        boolean selected = (data[0] & 0xFF) == 1;
                        playPauseButton.setSelected(selected);
                        playPauseButton.setImageResource(selected ? R.drawable.ic_soundbox_pause_white : R.drawable.ic_soundbox_play_white);
                        break;
                    case 0x05:
                        if (code2 != 0x55) {
                            volumeSeekBar.setProgress(data[0] & 0xFF);
                        }
                        break;
                    case 0x17: {
                        if (data.length >= 3) {
                            int id = data[0] & 0xFF;
                            // The frequency is little-endian in bytes 1 and 2, and the last two
                            // digits become decimals: bytes {id, 0x3C, 0x28} give 0x283C = 10300,
                            // shown as "103.00".
                            int mhz = ((data[2] & 0xFF) << 8) | (data[1] & 0xFF);
                            StringBuilder mMhz = new StringBuilder(String.valueOf(mhz));
                            mMhz.insert(mMhz.length() - 2, ".");
                            fmAdapter.setSelectedSongId(id);
                            mhzText.setText(mMhz.toString());
                        }
                    }
                    break;
                }

            });
        }
    };


    /**
     * Copies the station list and marks the station whose id equals selectedSongId.
     */
    public class SongAdapter extends RecyclerView.Adapter<LViewHolder> {

        public final ArrayList<SongBean> songs = new ArrayList<>();
        public int selectedSongId = -1;
        /**
         * Adapter position of the marked row, recorded while binding so selectSong can redraw it
         * when the mark moves.
         */
        public int curPosition = -1;


        public void bindSong(final LViewHolder holder, int position) {
            final SongBean item = songs.get(position);

            String mMhz = item.getSongName();
            // The song name holds the frequency text, so each row reads like "FM 103.00 MHz".
            holder.setText2(R.id.TextView_songName, "FM " + mMhz + " MHz");
            int id = item.getId();
            if (selectedSongId == id) {
                curPosition = holder.getAdapterPosition();
                holder.setVisibility2(R.id.v_selected, View.VISIBLE).setTextColor2(R.id.TextView_songName, getResources().getColor(R.color.colorPrimary));
            } else {
                holder.setVisibility2(R.id.v_selected, View.INVISIBLE).setTextColor2(R.id.TextView_songName, getResources().getColor(R.color.colorBlack_8A));
            }
            holder.itemView.setOnClickListener(v -> onSongClicked(item, holder, v));


        }

        public boolean selectSong(SongBean item, int position) {
            // Clicking the already selected station only redraws its row and returns false, which
            // onSongClicked treats as a play/pause toggle.
            if (selectedSongId == item.getId()) {
                notifyItemChanged(position, item);
                return false;
            }
            selectedSongId = item.getId();
            // Redraws the previously marked row first so its highlight is cleared.
            notifyItemChanged(curPosition);
            curPosition = position;
            notifyItemChanged(position, item);
            mhzText.setText(item.getSongName());
            return true;
        }

        public final void onSongClicked(SongBean item, LViewHolder holder, View v) {
            if (selectSong(item, holder.getAdapterPosition())) {
                // A newly picked station is sent as command 0x18 with its id as one byte.
                deviceClient.sendCommand(0x18, (byte) item.getId());
            } else {
                deviceClient.sendCommand(0x07, (byte) (playPauseButton.isSelected() ? 0 : 1));
            }
        }

        @NonNull
        @Override
        public LViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return LViewHolder.create(context, parent, R.layout.view_soundbox_song_list_item);
        }

        public void setSelectedSongId(int selectedSongId) {
            this.selectedSongId = selectedSongId;
            // A full redraw, because any row may hold the old or the new mark.
            notifyDataSetChanged();
        }

        public void setSongs(List<SongBean> songs2) {
            // Copies rather than keeps the given list, so startScan clearing the shared queue does
            // not change rows until the next setSongs; null gives an empty list.
            this.songs.clear();
            if (songs2 != null) {
                this.songs.addAll(songs2);
            }
            notifyDataSetChanged();
            // An empty list shows the no-station tip and hides the play/pause button.
            noFmTipsText.setVisibility(this.songs.isEmpty() ? View.VISIBLE : View.GONE);
            playPauseButton.setVisibility(this.songs.isEmpty() ? View.GONE : View.VISIBLE);

        }

        @Override
        public int getItemCount() {
            return songs.size();
        }

        @Override
        public void onBindViewHolder(@NonNull LViewHolder holder, int position) {
            bindSong(holder, position);
        }


    }
}
