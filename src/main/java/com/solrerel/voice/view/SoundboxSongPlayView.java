/*
 * Compound music-player panel that inflates its layout, wires each button to a SongPlayListener
 * callback, and shows device state that the host pushes back through its public setters. Most
 * button taps do not change the display themselves. The host reacts to the callback, then calls
 * updatePlayState, setCycleMode, setVolumeValue or applyPowerOffTimer to update icons and timers.
 * A vertical volume slider reports its final value when a touch ends and hides itself after 3
 * seconds without interaction. A popup of shutdown choices stores the chosen minutes, which
 * applyPowerOffTimer then saves and shows as a circular countdown that setPowerStatus can rebuild
 * later from the saved start time.
 */
package com.solrerel.voice.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;

import com.solrerel.voice.wifiassistant.R;

import java.util.Locale;

import unnamed.PrefsUtil;
import unnamed.ToastUtil;

public class SoundboxSongPlayView extends LinearLayout {

    private final Context mContext;

    private ImageView songIcon;
    private ImageView cycleModeBtn;
    private ImageView playStatusBtn;

    private ImageView powerImage;
    private ImageView volumeImage;

    private TextView songNameTxt;
    private TextView songStartTimeTxt;
    private TextView songEndTimeTxt;

    private SeekBar songProgressBar;

    private ObjectAnimator iconAnimator;

    private SongPlayListener songPlayListener;

    /**
     * Created on first show and then reused.
     */
    private PopupMenu popupMenu;

    /**
     * Duration in milliseconds taken from setSongEndTimeTxt, used as the divisor when a start time
     * is turned into a percentage; it stays 0 until an end time is set.
     */
    private double songDuration = 0;
    /**
     * Local play flag; the play button flips it before the host confirms, and updatePlayState
     * overwrites it.
     */
    private boolean playing = false;
    /**
     * Static, so every instance shares the current mode, and any instance resets it to 2 when it
     * initialises; values 0 to 3 pick the icon in setCycleMode.
     */
    private static byte cycleMode;

    private LinearLayout volumeControlLayout;
    private VerticalSeekBar volumeSeekBar;

    private CountDownCircleView countDownView;

    /**
     * Single-shot 3 second timer that hides the volume panel; it is replaced on each restart and
     * cancelled on detach.
     */
    private CountDownTimer countDownTimer;

    //关机定时器
    private int powerOffMinutes;

    public SoundboxSongPlayView(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    public SoundboxSongPlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    public SoundboxSongPlayView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews();
    }

    /**
     * 获取下一个循环播放模式
     */
    public byte getNextCycleMode() {
        // Increments the shared static counter and wraps only the returned value, e.g. a stored 3
        // becomes 4 and 0 is returned, then 5 gives 1; the icon does not change here, only when
        // the host calls setCycleMode.
        return (byte) (++cycleMode % 4);
    }

    public TextView getSongNameTxt() {
        return songNameTxt;
    }

    public SeekBar getSongProgressBar() {
        return songProgressBar;
    }

    /**
     * Rebuilds the items each time the popup opens; each item id is the shutdown delay in minutes,
     * with 0 for immediate shutdown and -1 for cancelling, and the click handler in showPopupMenu
     * reports that id as it is.
     */
    private void fillPowerOffMenu() {
        Menu menu = popupMenu.getMenu();
        menu.clear();
        //显示取消定时器
        if ((countDownView.getVisibility() == VISIBLE)) {
            // The cancel entry (id -1) appears only while a countdown is on screen, placed first
            // above the same delay list that the other branch builds.
            menu.add(0, -1, 0, R.string.str_cancel_timer_txt);
            menu.add(0, 0, 0, R.string.str_shut_down_txt);
            menu.add(0, 10, 0, R.string.str_10_minutes_close_txt);
            menu.add(0, 20, 0, R.string.str_20_minutes_close_txt);
            menu.add(0, 30, 0, R.string.str_30_minutes_close_txt);
            menu.add(0, 60, 0, R.string.str_1_hour_close_txt);
            menu.add(0, 120, 0, R.string.str_2_hour_close_txt);
            menu.add(0, 180, 0, R.string.str_3_hour_close_txt);
            menu.add(0, 240, 0, R.string.str_4_hour_close_txt);
        } else {
            menu.add(0, 0, 0, R.string.str_shut_down_txt);
            menu.add(0, 10, 0, R.string.str_10_minutes_close_txt);
            menu.add(0, 20, 0, R.string.str_20_minutes_close_txt);
            menu.add(0, 30, 0, R.string.str_30_minutes_close_txt);
            menu.add(0, 60, 0, R.string.str_1_hour_close_txt);
            menu.add(0, 120, 0, R.string.str_2_hour_close_txt);
            menu.add(0, 180, 0, R.string.str_3_hour_close_txt);
            menu.add(0, 240, 0, R.string.str_4_hour_close_txt);
        }
    }

    /**
     * Must run before any setter is used, because every view reference is looked up here from the
     * inflated layout.
     */
    private void initViews() {
        inflate(mContext, R.layout.view_soundbox_song_play, this);

        songIcon = findViewById(R.id.ImageView_songIcon);
        songNameTxt = findViewById(R.id.TextView_songName);
        songProgressBar = findViewById(R.id.SeekBar_songProgress);
        songStartTimeTxt = findViewById(R.id.TextView_songStartTime);
        songEndTimeTxt = findViewById(R.id.TextView_songEndTime);

        ImageView songFastBackBtn = findViewById(R.id.Btn_songFastBack);
        ImageView songFastForwardBtn = findViewById(R.id.Btn_songFastForward);
        cycleModeBtn = findViewById(R.id.Btn_cycleMode);
        ImageView lastBtn = findViewById(R.id.Btn_songLast);
        ImageView nextBtn = findViewById(R.id.Btn_songNext);
        playStatusBtn = findViewById(R.id.Btn_playStatus);
        ImageView adjustBtn = findViewById(R.id.Btn_adjust);
        volumeSeekBar = findViewById(R.id.SeekBar_volume);
        ImageView musicListBtn = findViewById(R.id.Btn_music_list);
        volumeControlLayout = findViewById(R.id.ll_volume_control);
        volumeImage = findViewById(R.id.iv_volume);
        powerImage = findViewById(R.id.iv_power);
        countDownView = findViewById(R.id.count_down_view);

        // Progress is a percentage; setSongStartTimeTxt scales milliseconds into the range 0 to
        // 100.
        songProgressBar.setMax(100);
        setSongProgressBar(0);
        // This runs before any duration is known, so the ratio is 0.0 / 0.0, which is NaN and
        // converts to int 0, leaving the bar empty.
        setSongStartTimeTxt(0);
        setSongEndTimeTxt(0);

        // Starts every instance at mode 2 and sets its icon; this also resets the static mode
        // shared with other instances.
        setCycleMode((byte) 2);
        cycleModeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (songPlayListener != null)
                    songPlayListener.onCycleModeChanged(getNextCycleMode());
            }
        });

        lastBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (songPlayListener != null)
                    songPlayListener.onPrevious();
            }
        });

        nextBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (songPlayListener != null)
                    songPlayListener.onNext();
            }
        });

        playStatusBtn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_soundbox_play_white));
        playStatusBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is toggled only when a listener is attached, so onPlay and onPause
                // alternate; the button image stays as it is until updatePlayState confirms the
                // state.
                if (songPlayListener != null) {
                    playing = !playing;
                    if (playing)
                        songPlayListener.onPlay();
                    else
                        songPlayListener.onPause();
                }
            }
        });

        adjustBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (songPlayListener != null)
                    songPlayListener.onSettings();
            }
        });

        // Fourteen volume steps, 0 to 14, matching the range setVolumeValue accepts and the
        // thresholds in setVolumeImage.
        volumeSeekBar.setMax(14);
        volumeSeekBar.setOnSeekBarChangeListener(new VerticalSeekBar.OnVerticalSeekBarChangeListener() {
            // Last fromUser flag seen in onProgressChanged, passed along with the volume in
            // onStopTrackingTouch.
            private boolean fromUser;

            @Override
            public void onStopTrackingTouch(VerticalSeekBar seekBar) {
                // When a drag or tap ends, the volume is reported and the 3 second hide timer
                // restarted.
                toggleVolumeHideTimer(true);
                if (songPlayListener != null) {
                    songPlayListener.onVolumeChanged(seekBar.getProgress(), fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(VerticalSeekBar seekBar) {
                // The panel is not hidden while a drag is in progress.
                toggleVolumeHideTimer(false);
            }

            @Override
            public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
                // Runs for every progress change, including changes made in code by
                // setVolumeValue, so the speaker icon follows the level even when nothing is
                // touched.
                setVolumeImage(progress);
                this.fromUser = fromUser;
            }
        });
        musicListBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (songPlayListener != null)
                    songPlayListener.onMusicList();
            }
        });

        // One full turn every 30 seconds at constant speed, repeated forever; updatePlayState and
        // the attach and detach callbacks start, pause and resume it.
        iconAnimator = ObjectAnimator.ofFloat(songIcon, "rotation", 0f, 360f);
        iconAnimator.setInterpolator(new LinearInterpolator());
        iconAnimator.setRepeatCount(ValueAnimator.INFINITE);
        iconAnimator.setRepeatMode(ValueAnimator.RESTART);
        iconAnimator.setDuration(30000L);

        volumeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the speaker icon toggles the slider panel; opening it arms the 3 second
                // auto-hide, and closing it cancels that timer.
                if (volumeControlLayout.getVisibility() == VISIBLE) {
                    volumeControlLayout.setVisibility(GONE);
                    toggleVolumeHideTimer(false);
                } else {
                    volumeControlLayout.setVisibility(VISIBLE);
                    toggleVolumeHideTimer(true);
                }
            }
        });

        powerImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });
        // The power icon starts hidden; only setPowerStatus(0) or cancelling a timer in
        // applyPowerOffTimer shows it.
        powerImage.setVisibility(INVISIBLE);

        // Tapping the running countdown reopens the same menu, which then includes the cancel
        // entry.
        countDownView.setShowCountDownText(true);
        countDownView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu(v);
            }
        });
    }

    public boolean isPlaying(){
        return playing;
    }

    public enum PlayAction {

        PLAY, NEXT;

        /**
         * Returns a new array on each call.
         */
        public static PlayAction[] all() {
            return new PlayAction[]{PLAY, NEXT};
        }
    }

    /**
     * 更新播放状态
     */
    public void updatePlayState(boolean isPlay, PlayAction playAction) {
        // Overwrites the local flag so that a later tap on the play button toggles from the
        // confirmed state.
        playing = isPlay;
        if (playing) {
            // Only a PLAY action continues a paused rotation where it stopped; NEXT, or a rotation
            // that was never paused, calls start, which begins again from 0 degrees.
            if (playAction == PlayAction.PLAY && iconAnimator.isPaused()) {
                iconAnimator.resume();
            } else {
                iconAnimator.start();
            }
            playStatusBtn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_soundbox_pause_white));
        } else {
            // pause keeps the current angle so that a later resume, here or in onAttachedToWindow,
            // continues from it.
            iconAnimator.pause();
            playStatusBtn.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_soundbox_play_white));
        }
    }

    private void showPopupMenu(View v) {
        // The menu is created once, anchored to the view that first opens it, and reused for later
        // taps on either view.
        if (popupMenu == null) {
            popupMenu = new PopupMenu(mContext, v);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The item id is the delay in minutes; it is kept here until
                    // applyPowerOffTimer reads it, so that method acts on the most recent
                    // selection.
                    powerOffMinutes = item.getItemId();
                    if(songPlayListener != null) songPlayListener.onPowerOffSelected(powerOffMinutes);
                    return false;
                }
            });
        }
        // Rebuilt before every show so that the cancel entry matches whether the countdown is
        // visible at that moment.
        fillPowerOffMenu();
        popupMenu.show();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Continues the icon rotation that was paused on detach.
        if (playing && iconAnimator.isPaused()) {
            iconAnimator.resume();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pausing rather than cancelling keeps the angle for onAttachedToWindow; the volume hide
        // timer is cancelled and dropped so that its onFinish cannot run while the view is
        // detached.
        iconAnimator.pause();
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * With true, any running hide timer is cancelled and a fresh 3 second one started, so repeated
     * calls push the hide back; with false the timer is only cancelled and the panel's visibility
     * stays as it is.
     */
    private void toggleVolumeHideTimer(boolean start) {
        if (start) {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // The interval equals the total, so onTick has no work and only onFinish matters.
            countDownTimer = new CountDownTimer(3000, 3000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    volumeControlLayout.setVisibility(GONE);
                }
            };
            countDownTimer.start();
        } else {
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }

    /**
     * 应用定时器
     */
    public void applyPowerOffTimer(){
        // Both values are saved for every selection, including -1 and 0, so that setPowerStatus
        // can later work out how much of the delay remains.
        PrefsUtil.putInt(mContext,"powerOffTime",powerOffMinutes); //保存关机时长
        PrefsUtil.putLong(mContext,"setPowerOffTime",System.currentTimeMillis()); //保存设置时间
        if (powerOffMinutes == -1) { //取消定时器
            powerImage.setVisibility(View.VISIBLE);
            countDownView.stopCountDown();
            ToastUtil.show(mContext,R.string.str_cancel_timer_tip_txt);
        } else if(powerOffMinutes != 0){
            powerImage.setVisibility(View.INVISIBLE);
            countDownView.stopCountDown();
            // The circle counts seconds while the timer runs in milliseconds, e.g. 30 minutes
            // gives a maximum of 1800 and a duration of 1,800,000 ms.
            countDownView.setMaxValue(powerOffMinutes*60);
            countDownView.setCurrentValue(0);
            countDownView.startCountDown(powerOffMinutes*60*1000L, new CountDownCircleView.CountDownListener() {
                @Override
                public void onFinish() {
                    countDownView.setVisibility(View.GONE);
                }

                @Override
                public void onCancel() {
                    countDownView.setVisibility(View.GONE);
                }
            });
            countDownView.setVisibility(View.VISIBLE);
            ToastUtil.showToastText(mContext, getResources().getString(R.string.str_ble_timer_tip1_txt) + powerOffMinutes + getResources().getString(R.string.str_ble_timer_tip2_txt));
        }
    }

    /**
     * 恢复关机时长
     */
    public void setPowerStatus(int countdown) {
        // A countdown argument of 0 only shows the power icon; any other value restores from the
        // saved minutes and start time, and the argument is not used in any other way.
        if (countdown == 0) {
            powerImage.setVisibility(View.VISIBLE);
        } else {
            int powerOffTime = PrefsUtil.getInt2(mContext,"powerOffTime"); //恢复关机时间
            long setPowerOffTime = PrefsUtil.getLong2(mContext,"setPowerOffTime"); //恢复设置时间
            long ct = System.currentTimeMillis() - setPowerOffTime; //经过时间
            // Example: 30 saved minutes and 600,000 ms elapsed give a maximum of 1800, a current
            // value of 600 and 1,200,000 ms left. Once the delay has passed, or when -1 or 0 was
            // saved, the limit is not above the elapsed time and nothing changes.
            if (ct < powerOffTime * 60 * 1000L) {
                powerImage.setVisibility(View.INVISIBLE);
                countDownView.setVisibility(View.VISIBLE);
                countDownView.setMaxValue(powerOffTime * 60);
                countDownView.setCurrentValue((int) (ct / 1000));
                countDownView.startCountDown(powerOffTime * 60 * 1000L - ct, new CountDownCircleView.CountDownListener() {
                    @Override
                    public void onFinish() {
                        countDownView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel() {
                        countDownView.setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    public void setCycleMode(byte cycleMode) {
        SoundboxSongPlayView.cycleMode = cycleMode;
        // Values outside 0 to 3 still update the shared field but leave the icon unchanged.
        if (cycleMode == 0) {
            cycleModeBtn.setImageResource(R.drawable.ic_soundbox_cycle_list_white);
        } else if (cycleMode == 1) {
            cycleModeBtn.setImageResource(R.drawable.ic_soundbox_cycle_one_white);
        } else if (cycleMode == 2) {
            cycleModeBtn.setImageResource(R.drawable.ic_soundbox_cycle_play_white);
        } else if (cycleMode == 3) {
            cycleModeBtn.setImageResource(R.drawable.ic_soundbox_random_play_white);
        }
    }

    public void setSongEndTimeTxt(int songEndTimeMs) {
        // Stored as the divisor for later start times, so the end time has to be set first for
        // progress updates to move the bar.
        songDuration = songEndTimeMs;
        int seconds = songEndTimeMs / 1000;
        // Whole seconds are split into minutes and seconds, e.g. 245,000 ms gives 245 s and
        // "04:05"; durations of 100 minutes or more print three minute digits.
        songEndTimeTxt.setText(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
    }

    public void setSongIcon(Bitmap songIcon) {
        this.songIcon.setImageBitmap(songIcon);
    }

    public void setSongNameTxt(String songNameTxt) {
        this.songNameTxt.setText(songNameTxt);
    }

    public void setSongProgressBar(int songProgressBar) {
        this.songProgressBar.setProgress(songProgressBar);
    }

    public void setSongStartTimeTxt(int songStartTimeMs) {
        // Example: 60,000 ms of a 240,000 ms song gives 25. With songDuration 0, a positive time
        // divides to infinity, which becomes Integer.MAX_VALUE and is held at the bar's maximum of
        // 100 by SeekBar.
        songProgressBar.setProgress((int) ((double) songStartTimeMs / songDuration * 100));
        int seconds = songStartTimeMs / 1000;
        songStartTimeTxt.setText(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
    }

    /**
     * 设置音量进度
     *
     * @param volumeValue 范围：0~14
     */
    public void setVolumeValue(int volumeValue) {
        // Out-of-range values are ignored. Setting the slider reports through onProgressChanged,
        // which updates the icon, but not through onStopTrackingTouch, so onVolumeChanged does not
        // fire for changes the host makes.
        if (volumeValue <= 14 && volumeValue >= 0) {
            volumeSeekBar.setProgress(volumeValue);
        }
    }

    private void setVolumeImage(int volumeValue) {
        // Icon levels: 0 is muted, then 1 to 5, 6 to 10, and 11 and above; negative values leave
        // the icon unchanged.
        if (volumeValue == 0) {
            volumeImage.setImageResource(R.drawable.volume_mute);
        } else if (volumeValue > 0 && volumeValue <= 5) {
            volumeImage.setImageResource(R.drawable.volume_1);
        } else if (volumeValue > 5 && volumeValue <= 10) {
            volumeImage.setImageResource(R.drawable.volume_2);
        } else if (volumeValue > 10 && volumeValue <= 15) {
            volumeImage.setImageResource(R.drawable.volume_3);
        }
    }

    public void setCycleModeVisibility(boolean visibility) {
        // GONE, unlike INVISIBLE, also removes the button's space from the layout.
        cycleModeBtn.setVisibility(visibility ? VISIBLE : GONE);
    }

    /**
     * Callbacks fired by the panel's controls; each one is skipped while no listener is set.
     */
    public interface SongPlayListener {

        /**
         * 上一曲
         */
        void onPrevious();

        /**
         * 播放
         */
        void onPlay();

        /**
         * 暂停
         */
        void onPause();

        /**
         * 下一曲
         */
        void onNext();

        /**
         * 设置
         */
        void onSettings();

        /**
         * 列表
         */
        void onMusicList();

        /**
         * 循环方式
         */
        void onCycleModeChanged(byte cycleMode);

        /**
         * 关机方式
         */
        void onPowerOffSelected(int minutes);

        /**
         * 声音大小
         */
        void onVolumeChanged(int progressValue, boolean fromUser);
    }


    /**
     * Until this is set, taps on the play, previous, next, settings, list and cycle buttons do
     * nothing.
     */
    public void setOnSongPlayListener(SongPlayListener songPlayListener) {
        this.songPlayListener = songPlayListener;
    }

}
