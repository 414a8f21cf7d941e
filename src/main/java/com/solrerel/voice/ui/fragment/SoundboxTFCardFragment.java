/*
 * Drives the playback screen for one Bluetooth sound box and keeps it in step with the device by
 * matching replies to numbered commands. User actions (play, pause, next, previous, cycle mode,
 * volume, seek, power-off timer, song list and search) send commands through the session's
 * BleController. The listener then updates the views and the shared fields from each reply, and
 * some replies send the next command in a chain. A choice of song or track ends in reply 2, which
 * sends 49; reply 49 stores the length and sends 50; reply 50 corrects the position and sends 8;
 * reply 8 starts or stops a local 100 ms timer that advances the shown time between replies. The
 * listener is attached in onResume and detached in onPause.
 */
package com.solrerel.voice.ui.fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.solrerel.voice.base.BaseFragment;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.ui.SoundboxEqAdjustSetActivity;
import com.solrerel.voice.ui.SoundboxMainActivity;
import com.solrerel.voice.view.ExplodeLayout;
import com.solrerel.voice.view.NavView;
import com.solrerel.voice.view.SongListView;
import com.solrerel.voice.view.SoundboxSongPlayView;
import com.solrerel.voice.wifiassistant.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.evdenex.app.telphone.core.SongBean;
import net.evdenex.app.telphone.core.BleManager;

import unnamed.BleController;
import unnamed.DeviceInfo;
import unnamed.Logger;
import unnamed.BleListener;
import unnamed.PrefsUtil;
import unnamed.ByteUtil;
import unnamed.BytesUtil;
import unnamed.ToastUtil;

/**
 * Holds the screen state that the UI callbacks and the reply listener share, and runs both on the
 * main thread.
 */
public class SoundboxTFCardFragment extends BaseFragment {

    private BleManager bleManager;
    private BleController bleController;
    private DBManager dbManager;
    /**
     * Song list last taken from bleController.songList; its size also sets the start index of the
     * next page request.
     */
    private List<SongBean> songs = new ArrayList<>();
    private List<SongBean> pendingSongs = new ArrayList<>();
    private SongListView songListView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Id of the highlighted song, taken from the controller on resume or from reply 2.
     */
    private int selectedSongId;
    private SoundboxSongPlayView songPlayView;
    /**
     * Shown playback position in ms, advanced by the timer and reset from reply 50 and by seeks.
     */
    private int songPosition;
    /**
     * Track length in ms from reply 49; the timer length and seek distances scale from it.
     */
    private int songDuration;
    private CountDownTimer countDownTimer;
    private View rootView;
    private PopupWindow popupWindow;
    private KProgressHUD progressHud;
    private TextView cycleModeText;
    private boolean volumeBusy;
    private ImageView cycleModeIcon;
    /**
     * Cycle mode held before an optimistic change, put back if reply 13 reports failure.
     */
    private byte previousCycleMode;
    /**
     * commandIdle allows one user command in flight at a time. It is cleared before sending and
     * set again by replies to 2, 7 or 13, or at once when the send fails. Until then, taps on
     * play, pause, next, previous, cycle mode and song rows are ignored.
     */
    private boolean commandIdle = true;
    /**
     * Page size for song-list requests; also the multiple that re-enables load more.
     */
    private final int pageSize = 20;
    /**
     * True while the user drags the seek bar, so timer ticks and stored progress do not fight the
     * drag.
     */
    private boolean seeking;
    /**
     * Time when command 50 was sent, used to add transit delay to the position the device reports.
     */
    private long startTimeMillis;
    private EditText searchEdit;
    private TextView songCountText;
    private boolean listReady = true;
    private Handler handler = new Handler();

    /**
     * The left nav icon closes the activity and the right icon opens EQ settings for the same
     * device address.
     */
    private void onNavClick(NavView.NavButton btn) {
        if (btn == NavView.NavButton.LeftBtnIcon) {
            activity.finish();
        } else if (btn == NavView.NavButton.RightBtnIcon) {
            SoundboxEqAdjustSetActivity.start(activity, bleController.address);
        }
    }

    /**
     * Takes the controller's current song id before sending 1, so the list highlight is right
     * before any reply comes.
     */
    public void requestStatus() {
        selectedSongId = bleController.songId;
        bleController.sendCommand(1, null);
    }

    /**
     * Only one timer runs: starting always cancels the old one first, so repeated play replies
     * don't stack tick counts.
     */
    private void setCountDownRunning(boolean run) {
        if (run) {
            if (countDownTimer != null) countDownTimer.cancel();
            // Runs for the rest of the track in 100 ms ticks, e.g. length 180000 and position
            // 60000 give 120000 ms, about 1200 ticks.
            countDownTimer = new CountDownTimer(songDuration - songPosition, 100) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // 0.1s
                    if (!seeking) {
                        // Adds the tick length in place of reading the device, so the shown time
                        // drifts until the next reply 50 resets it.
                        songPosition += 100;
                        songPlayView.setSongStartTimeTxt(songPosition);
                    }
                }

                @Override
                public void onFinish() {
                    // Only in cycle mode 1, shown by updateCycleMode as the single-cycle text, are
                    // both times zeroed and the track length asked for again through 49, which
                    // restarts the reply chain.
                    if (bleController.cycleMode == 1) {
                        songPlayView.setSongStartTimeTxt(0);
                        songPlayView.setSongEndTimeTxt(0);
                        bleController.sendCommand(49, null);
                    }
                }
            }.start();
        } else {
            if (countDownTimer != null) countDownTimer.cancel();
        }
    }

    /**
     * Receives replies from all devices on the shared BleManager and handles only those from this
     * fragment's address.
     */
    private final BleListener listener = new BleListener() {
        @Override
        public void onDataReceived(final DeviceInfo info, final int cmd, final int code, final byte[] data) {
            if (!Objects.equals(bleController.address, info.getAddress())) {
                return;
            }
            // View changes and field writes are moved to the UI thread, so the reply handling
            // never races the click handlers on these fields.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // code 85 acknowledges the command
                    switch (cmd) {
                        case 19:
                            if (bleController.songList != null) {
                                // Search results replace the list, the count is shown in
                                // full-width brackets, and the spinner from search is closed.
                                songs = bleController.songList;
                                songListView.setSongs(songs);
                                songCountText.setText(String.format(Locale.getDefault(), "（%d）", songs.size()));
                                // A full page suggests more songs remain, so load more is enabled
                                // only when the count is a multiple of pageSize. 40 songs
                                // qualifies and 37 does not. An empty reply (0 songs) also
                                // qualifies.
                                if (songs.size() % pageSize == 0) {
                                    refreshLayout.setEnableLoadMore(true);
                                }
                            }
                            dismissProgress();
                            break;
                        // Replaces the list from the controller's cache without changing load more
                        // or the spinner.
                        case 4:
                            if (bleController.songList != null) {
                                songs = bleController.songList;
                                songListView.setSongs(songs);
                                songCountText.setText(String.format(Locale.getDefault(), "（%d）", songs.size()));
                            }
                            break;
                        case 20:
                            // A first data byte of 0 closes the popup and empties the shown list.
                            if (data[0] == 0) {
                                popupWindow.dismiss();
                                listReady = true;
                                songs.clear();
                                songListView.setSongs(songs);
                            }
                            break;
                        case 2:
                            // Reply 2 reports the current song; it re-enables commands and sends
                            // 49 to start the duration, position and state chain.
                            selectedSongId = ByteUtil.parseSongId(data);
                            String name = ByteUtil.decodeText(ByteUtil.parseSongName(data));
                            songListView.setSelSongId(selectedSongId);
                            songPlayView.setSongNameTxt(name);
                            commandIdle = true;
                            bleController.sendCommand(49, null);
                            break;
                        case 16:
                            if (code == 85) {
                                songPlayView.updatePlayState(true, SoundboxSongPlayView.PlayAction.NEXT);
                            }
                            break;
                        case 49:
                            // The length in ms is read from the reply bytes and then the position
                            // is asked for with 50.
                            songDuration = BytesUtil.toInt(data);
                            songPlayView.setSongEndTimeTxt(songDuration);
                            bleController.sendCommand(50, null);
                            startTimeMillis = System.currentTimeMillis();
                            break;
                        case 5:
                            if (code == 85) break;
                            // A volume report (any code other than 85) moves the slider unless
                            // volumeBusy is set.
                            if (!volumeBusy) {
                                songPlayView.setVolumeValue(data[0]);
                            }
                            break;
                        case 6:
                            // Only an acknowledged 6 carries a volume that is applied.
                            if (code != 85) break;
                            songPlayView.setVolumeValue(data[0]);
                            break;
                        case 7:
                            // Both branches re-enable commands; only a non-acknowledge reply
                            // carries a play state, where 1 starts the timer and anything else
                            // stops it.
                            if (code == 85) {
                                commandIdle = true;
                            } else {
                                commandIdle = true;
                                songPlayView.updatePlayState(data[0] == 1, SoundboxSongPlayView.PlayAction.PLAY);
                                setCountDownRunning(data[0] == 1);
                            }
                            break;
                        case 8:
                            // Same state handling as reply 7, but leaves commandIdle as it is,
                            // since 8 is sent by the chain and not by a tap.
                            songPlayView.updatePlayState(data[0] == 1, SoundboxSongPlayView.PlayAction.PLAY);
                            setCountDownRunning(data[0] == 1);
                            break;
                        case 14:
                            if (code == 85) {
                                // The device reports its cycle mode, so the play view, the popup
                                // icon and text, and the controller are all synced to it.
                                byte mode = data[0];
                                songPlayView.setCycleMode(mode);
                                updateCycleMode(mode);
                                bleController.cycleMode = mode;
                            }
                            break;
                        case 13:
                            if (code != 85) {
                                // The mode was set before sending, so a failed reply puts back
                                // previousCycleMode and shows a not-supported toast.
                                bleController.cycleMode = previousCycleMode;
                                songPlayView.setCycleMode(previousCycleMode);
                                ToastUtil.showRes(context, R.string.str_device_not_support_playback_mode_txt);
                            } else {
                                // On success the toast names the new mode using the label
                                // updateCycleMode returns, which also refreshes the popup icon.
                                songPlayView.setCycleMode(bleController.cycleMode);
                                ToastUtil.showText(context
                                        , getResources().getString(R.string.str_switch_mode_toast_txt
                                                , updateCycleMode(bleController.cycleMode)));
                            }
                            commandIdle = true;
                            break;
                        case 50:
                            bleController.sendCommand(8, null);
                            // Device position plus time since 50 was sent, e.g. 30000 reported
                            // after a 150 ms wait gives 30150 ms.
                            songPosition = (int) (BytesUtil.toInt(data) + (System.currentTimeMillis() - startTimeMillis));
                            songPlayView.setSongStartTimeTxt(songPosition);
                            break;
                        case 29:
                            if (code == 85) {
                                // An acknowledged seek (29) is followed by 30, whose reply asks
                                // for the position again through 50.
                                bleController.sendCommand(30, null);
                            }
                            break;
                        case 30:
                            bleController.sendCommand(50, null);
                            startTimeMillis = System.currentTimeMillis();
                            break;
                        case 52:
                            if (code == 85) {
                                // Formats the byte as two hex digits and parses them back, so a
                                // negative byte reads as unsigned: 0x96 gives 150, not -106.
                                int time = Integer.parseInt(String.format("%02X", data[0]), 16) ;
                                songPlayView.setPowerStatus(time);
                            }
                            break;
                        case 51:
                        case 53:
                            if (code == 85) {
                                // Acknowledged replies to both timer commands, 51 set and 53
                                // cancel, refresh the timer shown in the play view.
                                songPlayView.applyPowerOffTimer();
                            }
                            break;
                    }
                }
            });
        }
    };

    /**
     * x and y hold the last touch-down point in the song list; ofy is 100dp in pixels, added to y
     * for the explosion origin.
     */
    private float x, y, ofy;

    /**
     * Builds the song-list popup once, from initViews; clicks, search, paging and the
     * explode-then-dismiss animation are wired here.
     */
    private void initPopup() {
        ofy = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100.0f, getResources().getDisplayMetrics());
        ExplodeLayout view = (ExplodeLayout) View.inflate(activity, R.layout.popup_item_music_list, null);
        // Closing runs the explode animation first and dismisses the popup only when it ends;
        // blankView is shown during the animation and hidden on dismiss.
        view.setOnAnimationListener(new ExplodeLayout.OnAnimationListener() {
            @Override
            public void onAnimationEnd() {
                popupWindow.dismiss();
            }
        });
        View blankView = view.findViewById(R.id.blankView);
        view.findViewById(R.id.tv_empty_tip);
        LinearLayout cycleModePlay = (LinearLayout) view.findViewById(R.id.ll_play_mode);
        cycleModePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!commandIdle) return;
                commandIdle = false;
                byte mode = songPlayView.getNextCycleMode();
                // Saves the old mode and then sets the new one at once, so a failed reply 13 can
                // roll back.
                previousCycleMode = bleController.cycleMode;
                if (!bleController.sendCommand(13, mode)) commandIdle = true;
                bleController.cycleMode = mode;
            }
        });
        cycleModeIcon = (ImageView) view.findViewById(R.id.iv_play_mode);
        cycleModeText = (TextView) view.findViewById(R.id.tv_play_mode);
        songCountText = (TextView) view.findViewById(R.id.tv_music_count);
        View close = view.findViewById(R.id.tv_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blankView.setVisibility(View.VISIBLE);
                // Explodes from a point inset from the popup's top-right corner by half the close
                // button's width and height.
                view.explode(view.getWidth() - v.getWidth() / 2f, v.getHeight() / 2f);
            }
        });
        View search_btn = view.findViewById(R.id.tv_search);
        searchEdit = (EditText) view.findViewById(R.id.et_search_music);
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = searchEdit.getText().toString();
                byte[] bytes = ByteUtil.stringToBytes(str);
                // Only when the send works is the cached list dropped, the view emptied, paging
                // turned off and the spinner shown; reply 19 fills the list.
                if (bleController.sendCommand(91, bytes)) {
                    if (bleController.songList != null)
                        bleController.songList.clear();
                    songListView.setSongs(null);
                    refreshLayout.setEnableLoadMore(false);
                    showProgress();
                }
            }
        });
        refreshLayout = view.findViewById(R.id.refreshLayout);
        // Asks for the 1-based range after the loaded songs, e.g. 260 loaded gives 261 to 280,
        // sent as 0x05 0x01 0x18 0x01.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // request the next page of songs, indices are sent low byte first
                if (bleController.sendCommand(3, (byte) (songs.size() + 1)
                        , (byte) ((songs.size() + 1) >> 8), (byte) (songs.size() + pageSize)
                        , (byte) ((songs.size() + pageSize) >> 8))) {
                    // Paging stays off after a request; reply 19 turns it back on only for a full
                    // page.
                    refreshLayout.finishLoadMore();
                    refreshLayout.setEnableLoadMore(false);
                }
            }
        });
        songListView = view.findViewById(R.id.songListView);
        songListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Saves where the finger went down; returning false lets the list still scroll and
                // handle clicks.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    x = event.getX();
                    y = event.getY();
                }
                return false;
            }
        });
        songListView.setOnSongListListener(new SongListView.OnSongClickListener() {
            @Override
            public void onSongClick(int index, SongBean song) {
                if (!commandIdle) return;
                commandIdle = false;
                selectedSongId = song.getId();
                bleController.songId = selectedSongId;
                bleController.songTitle = song.getSongName();
                // When playSong returns true, both times are zeroed, 16 is sent with the id low
                // byte first (300 gives 0x2C 0x01) and the popup explodes from the tapped row.
                if (songListView.playSong(song)) {
                    songPlayView.setSongStartTimeTxt(0);
                    songPlayView.setSongEndTimeTxt(0);
                    if (!bleController.sendCommand(16, ((byte) song.getId()), ((byte) (song.getId() >> 8)))) commandIdle = true;
                    songPlayView.setSongNameTxt(song.getSongName());
                    blankView.setVisibility(View.VISIBLE);
                    view.explode(x, y + ofy);
                } else {
                    // When playSong returns false, command 7 toggles playback: playSong has just
                    // flipped the row's flag, so 1 (play, as onPlay sends) or 0 (pause).
                    byte state = song.isPlay() ? (byte) 0x01 : 0x00;
                    if (!bleController.sendCommand(7, state)) commandIdle = true;
                }

                if (!pendingSongs.isEmpty()) searchEdit.setText(null);
            }
        });
        // Focusable and full screen with a clear background; outside touches do not dismiss it.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.Animations_BottomPush1);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                blankView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Wires the nav bar, play view, popup and seek bar; it needs bleController set first, as
     * onActivityCreated does.
     */
    public void initViews() {
        NavView navView = (NavView) findView(R.id.NavView);
        navView.setLeftIcon(R.drawable.nav_back_icon);
        navView.setOnNavListener(this::onNavClick);

        songPlayView = (SoundboxSongPlayView) findView(R.id.SoundboxSongPlayView);
        songPlayView.setOnSongPlayListener(new SoundboxSongPlayView.SongPlayListener() {
            @Override
            public void onPlay() {
                if (commandIdle) {
                    commandIdle = false;
                    // 1 plays and 0 pauses, as the song rows and the reply to 7 read it.
                    if (!bleController.sendCommand(7, (byte) 0x01)) commandIdle = true;
                }
            }

            @Override
            public void onPause() {
                if (commandIdle) {
                    commandIdle = false;
                    if (!bleController.sendCommand(7, (byte) 0x00)) commandIdle = true;
                }
            }

            @Override
            public void onPrevious() {
                if (!commandIdle) return;
                commandIdle = false;
                // Both track buttons send 17 (0 back, 1 forward) and clear the times and timer
                // before any reply; commandIdle stays cleared until a reply sets it.
                if (!bleController.sendCommand(17, (byte) 0x00)) commandIdle = true;
                songPlayView.updatePlayState(true, SoundboxSongPlayView.PlayAction.NEXT);
                setCountDownRunning(false);
                songPlayView.setSongStartTimeTxt(0);
                songPlayView.setSongEndTimeTxt(0);
            }

            @Override
            public void onNext() {
                if (!commandIdle) return;
                commandIdle = false;
                if (!bleController.sendCommand(17, (byte) 0x01)) commandIdle = true;
                songPlayView.updatePlayState(true, SoundboxSongPlayView.PlayAction.NEXT);
                setCountDownRunning(false);
                songPlayView.setSongStartTimeTxt(0);
                songPlayView.setSongEndTimeTxt(0);
            }

            @Override
            public void onMusicList() {
                // Only the first page (indices 1 to 20, sent as 1, 0, 20, 0) is asked for, and
                // only when the controller has no cached list; otherwise the cached list is shown.
                if (bleController.songList == null) {
                    if (bleController.sendCommand(3
                            , (byte) 1, (byte) 0, (byte) pageSize, (byte) 0)) {
                        refreshLayout.setEnableLoadMore(false);
                        showProgress();
                    }
                }
                popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                // Scrolls the list to the selected id minus five.
                songListView.setSelection(selectedSongId - 5);
            }

            @Override
            public void onSettings() {
                SoundboxEqAdjustSetActivity.start(activity, bleController.address);
            }

            @Override
            public void onCycleModeChanged(byte mode) {
                if (!commandIdle) return;
                commandIdle = false;
                previousCycleMode = bleController.cycleMode;
                if (!bleController.sendCommand(13, mode)) commandIdle = true;
                bleController.cycleMode = mode;
            }

            @Override
            public void onVolumeChanged(int volume, boolean fromUser) {
                if (fromUser) {
                    // Only user drags send 5 with a 0 byte then the level; changes made in code do
                    // not echo back to the device.
                    bleController.sendCommand(5, (byte) 0x00, (byte) volume);
                }
            }

            @Override
            public void onPowerOffSelected(int value) {
                // -1 cancels the power-off timer with 53; other values set it with 51.
                if (value == -1) {
                    bleController.sendCommand(53, null);
                } else {
                    bleController.sendCommand(51, (byte) value);
                    // Value 0 also turns off the disconnect tip, stores -1 and the current time in
                    // prefs, disconnects and closes the screen.
                    if (value == 0) {
                        ((SoundboxMainActivity) activity).setShowDisconnectTip(false);
                        PrefsUtil.putInt(context, "powerOffTime", -1);
                        PrefsUtil.putLong(context, "setPowerOffTime", System.currentTimeMillis());
                        bleManager.disconnect(bleController.address);
                        activity.finish();
                    }
                }
            }
        });
        initPopup();
        songPlayView.getSongProgressBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // progress holds the bar position before a drag; start holds when the drag began.
            private int progress = 0;
            private long start = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    double v = progress / 100.0;
                    songPlayView.setSongStartTimeTxt((int) (v * songDuration));
                }
                // Not updated during a drag, so the release can measure the distance from the
                // pre-drag position.
                if (!seeking)
                    this.progress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                start = System.currentTimeMillis();
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
                int time = (int) (System.currentTimeMillis() - start);
                // Progress is read as a percent of the track, e.g. 30 to 50 of 200000 ms gives
                // 40000 ms.
                int value = (int) ((seekBar.getProgress() - this.progress) / 100.0 * songDuration);
                this.progress = seekBar.getProgress();
                // The local position moves by the full distance before the drag time is taken off
                // for the command.
                songPosition += value;
                // seek by seconds: 0 forwards, 1 backwards
                if (value > 0) {
                    // While playing, the drag time is taken off, e.g. 40000 minus 1500 gives
                    // 38500, sent as direction 0 and 38 seconds low byte first.
                    if (songPlayView.isPlaying()) value -= time;
                    int sec = Math.abs(value / 1000);
                    bleController.sendCommand(29, value < 0 ? (byte) 0x01 : (byte) 0x00, (byte) sec, (byte) (sec >> 8));
                } else {
                    // Backward, e.g. -40000 minus 1500 gives -41500, sent as direction 1 and 41
                    // seconds; the division drops the fraction toward zero.
                    if (songPlayView.isPlaying()) value -= time;
                    int sec = Math.abs(value / 1000);
                    bleController.sendCommand(29, (byte) 0x01, (byte) sec, (byte) (sec >> 8));
                }
            }
        });
    }

    /**
     * Sets the popup icon and text for modes 0 to 3 and returns the same label for the toast.
     */
    private String updateCycleMode(byte mode) {
        if (mode == 0x0) {
            cycleModeIcon.setImageResource(R.drawable.ic_soundbox_cycle_list);
            cycleModeText.setText(R.string.str_order_play);
            return getResources().getString(R.string.str_order_play);
        } else if (mode == 0x01) {
            cycleModeIcon.setImageResource(R.drawable.ic_soundbox_cycle_one);
            cycleModeText.setText(R.string.str_single_cycle);
            return getResources().getString(R.string.str_single_cycle);
        } else if (mode == 0x02) {
            cycleModeIcon.setImageResource(R.drawable.ic_soundbox_cycle_play);
            cycleModeText.setText(R.string.str_list_cycle);
            return getResources().getString(R.string.str_list_cycle);
        } else if (mode == 0x03) {
            cycleModeIcon.setImageResource(R.drawable.ic_soundbox_random_play);
            cycleModeText.setText(R.string.str_random_play);
            return getResources().getString(R.string.str_random_play);
        }
        // Any other mode leaves the views unchanged and returns an empty label.
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_soundbox_tfcard, container, false);
        // Kept as the anchor view for showing the popup at the bottom.
        rootView = view;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SoundboxMainActivity mainActivity = (SoundboxMainActivity) activity;
        String currentMac = mainActivity.currentMac;
        dbManager = new DBManager(context);
        bleManager = BleManager.getInstance(context);
        // The session comes from the address the host activity holds; initViews must run after
        // this, since its handlers use bleController.
        bleController = bleManager.getDeviceSession(currentMac);
        initViews();
    }

    private void showProgress() {
        try {
            // A new HUD is built only when none is showing, so repeated requests don't stack
            // spinners; any exception is logged and not thrown.
            if (progressHud == null || !progressHud.isShowing()) {
                progressHud = KProgressHUD.create(activity)
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .m(getString(R.string.searching))
                        .setCancellable(true)
                        .k(2)
                        .show();
            }
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    private void dismissProgress() {
        try {
            if (progressHud != null && progressHud.isShowing()) {
                progressHud.dismiss();
            }
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // On leaving, the view shows paused, the popup closes, replies stop coming and the timer
        // stops; onResume reads the state again.
        if (songPlayView != null) songPlayView.updatePlayState(false, SoundboxSongPlayView.PlayAction.PLAY);
        if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
        if (bleManager != null) bleManager.removeDataListener(listener);
        setCountDownRunning(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is added before requestStatus so the reply to 1 is not missed.
        bleManager.addDataListener(listener);
        requestStatus();
    }

}
