package com.solrerel.voice.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.solrerel.voice.ui.fragment.SoundboxBlueFragment;
import com.solrerel.voice.ui.fragment.SoundboxFMFragment;
import com.solrerel.voice.ui.fragment.SoundboxRecordFragment;
import com.solrerel.voice.ui.fragment.SoundboxTFCardFragment;
import com.solrerel.voice.view.AdjustItemGridView;
import com.solrerel.voice.view.SoundboxSongPlayView;
import com.solrerel.voice.wifiassistant.R;

import net.evdenex.app.telphone.core.BleManager;
import net.evdenex.app.telphone.core.SongBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import standin.BleDevice;
import standin.Soundbox;
import unnamed.ConnectListener;
import unnamed.DeviceCapabilities;

/**
 * The soundbox screens opened from the device list on a stand-in soundbox whose product has a card
 * player, a recorder, FM and EQ: each job is done on the screen, and the speaker and the screen
 * agree afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundboxScreensTest {

    static final String MAC = "C0:00:00:00:20:10";

    Soundbox box;
    ActivityController<SoundboxMainActivity> screen;

    /**
     * The app starts (the agreement taken), then the speaker is found and connected as the device
     * list does, and its page opened from there.
     */
    @Before
    public void openSoundboxPage() throws InterruptedException {
        // Animations off, as a phone's developer options allow: the player's turning disc would
        // otherwise run the clock a minute ahead whenever the looper idles.
        ValueAnimator.setDurationScale(0);
        BluetoothAdapter.getDefaultAdapter().enable();
        BleManager.instance = null;
        box = new Soundbox(MAC, "Soundbox", 0x0002, 2005);
        Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        BleManager manager = BleManager.getInstance(RuntimeEnvironment.getApplication());
        manager.connectDevice(box.foundBy(manager), new ConnectListener() {
        });
        idle(2);

        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceCapabilities.openDevicePage(list, MAC, true);
        Intent started = shadowOf(list).getNextStartedActivity();
        screen = Robolectric.buildActivity(SoundboxMainActivity.class, started).setup();
        BleDevice.settle();
    }

    static void idle(int seconds) {
        BleDevice.idleFor(Duration.ofSeconds(seconds));
    }

    void tapTab(int tab) throws InterruptedException {
        screen.get().findViewById(tab).performClick();
        BleDevice.settle();
    }

    Fragment page(Class<? extends Fragment> type) {
        for (Object fragment : screen.get().fragments) {
            if (type.isInstance(fragment)) {
                return (Fragment) fragment;
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    <V extends View> V view(Class<? extends Fragment> type, int id) {
        return page(type).requireView().findViewById(id);
    }

    @Test
    public void tabsFollowTheProductSwitchTheSpeakersModeAndCloseWhenItGoes() throws Exception {
        for (int tab : new int[] {R.id.Tab_bluetooth, R.id.Tab_tfcard, R.id.Tab_record, R.id.Tab_fm}) {
            assertEquals(View.VISIBLE, screen.get().findViewById(tab).getVisibility());
        }
        tapTab(R.id.Tab_fm);
        assertEquals(5, box.mode);
        assertEquals(3, screen.get().viewPager.getCurrentItem());
        assertTrue(screen.get().findViewById(R.id.Tab_fm).isSelected());

        box.setInRange(false);
        idle(1);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void cardPageListsTheSongsAndPlaysTheOneTapped() throws Exception {
        Class<? extends Fragment> tf = SoundboxTFCardFragment.class;
        tapTab(R.id.Tab_tfcard);
        assertEquals(3, box.mode);
        view(tf, R.id.Btn_music_list).performClick();
        idle(1);
        ListView songs = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.songListView);
        assertEquals(3, songs.getAdapter().getCount());
        songs.performItemClick(null, 1, 1);
        idle(1);
        assertEquals(1, box.song);
        assertEquals("Rain", ((TextView) view(tf, R.id.TextView_songName)).getText().toString());
        assertEquals("03:07", text(tf, R.id.TextView_songEndTime));

        // A drag to the middle of the bar moves the song there, from a second or so into it.
        SoundboxSongPlayView player = view(tf, R.id.SoundboxSongPlayView);
        SeekBar bar = player.getSongProgressBar();
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(50);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(1);
        int at = seconds(text(tf, R.id.TextView_songStartTime));
        assertTrue(at + " s", at >= 94 && at <= 96);
        // A drag back held for two seconds while the song plays lands where it was let go: the
        // time the song went on during the drag is added to the way back.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        Thread.sleep(2000);
        idle(2);
        bar.setProgress(25);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(1);
        int back = seconds(text(tf, R.id.TextView_songStartTime));
        assertTrue(back + " s", back >= at - 47 && back <= at - 43);

        player.findViewById(R.id.Btn_playStatus).performClick();
        idle(1);
        assertArrayEquals(new byte[] {0}, box.setting(7));
        assertFalse(player.isPlaying());

        // A tap whose write the busy link refuses leaves the buttons working for the next taps.
        BluetoothGatt link = (BluetoothGatt) BleManager.getInstance(RuntimeEnvironment.getApplication()).gatts.get(MAC);
        shadowOf(link).setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_REQUEST_BUSY);
        player.findViewById(R.id.Btn_songNext).performClick();
        shadowOf(link).setWriteCharacteristicResult(BluetoothStatusCodes.SUCCESS);
        assertEquals(1, box.song);

        // In single-song repeat (the third mode after list repeat) a song left to its end starts
        // again.
        for (int i = 0; i < 3; i++) {
            player.findViewById(R.id.Btn_cycleMode).performClick();
            idle(1);
        }
        box.lengths.set(2, 3);
        player.findViewById(R.id.Btn_songNext).performClick();
        idle(1);
        assertEquals(2, box.song);
        assertEquals("Harbour", ((TextView) view(tf, R.id.TextView_songName)).getText().toString());
        idle(4);
        assertEquals(2, box.song);
        assertTrue(text(tf, R.id.TextView_songStartTime), seconds(text(tf, R.id.TextView_songStartTime)) < 3);
        assertEquals("00:03", text(tf, R.id.TextView_songEndTime));

        // The speaker's own search lists the songs whose names hold the text.
        player.findViewById(R.id.Btn_music_list).performClick();
        View popup = latestPopup();
        ((TextView) popup.findViewById(R.id.et_search_music)).setText("ar");
        popup.findViewById(R.id.tv_search).performClick();
        idle(1);
        assertEquals(1, songs.getAdapter().getCount());
        assertEquals("Harbour", ((SongBean) songs.getAdapter().getItem(0)).getSongName());
    }

    String text(Class<? extends Fragment> type, int id) {
        return ((TextView) view(type, id)).getText().toString();
    }

    /** A time the player shows, "mm:ss", in seconds. */
    static int seconds(String time) {
        return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
    }

    @Test
    public void bluetoothPageSwitchesTheSpeakersBluetoothOff() throws Exception {
        Class<? extends Fragment> blue = SoundboxBlueFragment.class;
        // Back from the card player: the speaker reports Bluetooth mode and the page asks for its
        // Bluetooth power, which is on.
        tapTab(R.id.Tab_tfcard);
        tapTab(R.id.Tab_bluetooth);
        assertEquals(0, box.mode);
        view(blue, R.id.NavView).findViewById(R.id.Nav_right_icon).performClick();
        idle(1);
        assertArrayEquals(new byte[] {0}, box.setting(54));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_ble_off_toast_txt),
                ShadowToast.getTextOfLatestToast());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_bluetooth_not_connected),
                ((TextView) view(blue, R.id.tv_soundbox_connect_status)).getText().toString());
        assertFalse(view(blue, R.id.btn_go_setting).isSelected());
    }

    @Test
    public void fmPageScansTunesAndPlays() throws Exception {
        Class<? extends Fragment> fm = SoundboxFMFragment.class;
        tapTab(R.id.Tab_fm);
        // No stations stored yet: the page starts a scan by itself and lists what the speaker found.
        idle(1);
        RecyclerView stations = view(fm, R.id.rv_fm_list);
        assertEquals(3, stations.getAdapter().getItemCount());
        stations.measure(0, 0);
        stations.layout(0, 0, 1000, 2000);
        stations.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle(1);
        assertEquals("101.10", ((TextView) view(fm, R.id.tv_fm_mhz)).getText().toString());

        view(fm, R.id.btn_play_pause).performClick();
        idle(1);
        assertArrayEquals(new byte[] {1}, box.setting(7));
        assertTrue(view(fm, R.id.btn_play_pause).isSelected());
    }

    @Test
    public void eqPageSetsThePresetTheUserTaps() throws Exception {
        tapTab(R.id.Tab_tfcard);
        view(SoundboxTFCardFragment.class, R.id.Btn_adjust).performClick();
        Intent started = shadowOf(screen.get()).getNextStartedActivity();
        ActivityController<SoundboxEqAdjustSetActivity> eq =
                Robolectric.buildActivity(SoundboxEqAdjustSetActivity.class, started).setup();
        idle(1);
        GridView grid = eq.get().findViewById(R.id.AdjustItemGridView);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        grid.getChildAt(3).findViewById(R.id.rootView).performClick();
        grid.getChildAt(5).findViewById(R.id.rootView).performClick();
        assertArrayEquals(new byte[] {5}, box.setting(9));
        int selected = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (AdjustItemGridView.GridItem.isSelected((AdjustItemGridView.GridItem) grid.getAdapter().getItem(i))) {
                selected = selected * 10 + i + 1;
            }
        }
        assertEquals(6, selected);
        // The selected cell, which alone shows its tick, is as tall as the others in its row.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);
        assertEquals(grid.getChildAt(4).getHeight(), grid.getChildAt(5).getHeight());
    }

    @Test
    public void recorderRecordsNotesListsSearchesPlaysAndDeletes() throws Exception {
        Class<? extends Fragment> rec = SoundboxRecordFragment.class;
        tapTab(R.id.Tab_record);
        assertEquals(7, box.mode);
        // The page reads the recorder's state on a thread of its own, with pauses between commands.
        for (Thread reader : Thread.getAllStackTraces().keySet()) {
            if (Arrays.stream(reader.getStackTrace()).anyMatch(f -> f.getMethodName().startsWith("runRecordSetup"))) {
                reader.join(10000);
            }
        }
        BleDevice.settle();
        // The second time round the list has been fetched once, and the new record joins it.
        for (String note : new String[] {"Kitchen", "Garden"}) {
            view(rec, R.id.recordButton).performClick();
            BleDevice.settle();
            assertEquals(2, box.recState);
            view(rec, R.id.iv_record_stop).performClick();
            BleDevice.settle();
            Dialog save = ShadowDialog.getLatestDialog();
            ((TextView) save.findViewById(R.id.editText)).setText(note);
            save.findViewById(R.id.btn_ok).performClick();
            BleDevice.settle();
            view(rec, R.id.iv_record_list).performClick();
            BleDevice.settle();
            View window = latestPopup();
            assertEquals(box.records.size(), rowCount(window));
            assertEquals(note, lastRowNote(window));
            window.findViewById(R.id.tv_close).performClick();
        }
        assertEquals(1, box.recState);
        assertEquals("Kitchen", box.records.get(0).note);
        assertEquals("Garden", box.records.get(1).note);
        box.records.forEach(r -> r.seconds = 60);

        // Next on the first record plays the second, and on the last the app stops at the list's end.
        view(rec, R.id.iv_record_list).performClick();
        BleDevice.settle();
        View list = latestPopup();
        RecyclerView rows = list.findViewById(R.id.rv_record_list);
        ImageView playState = list.findViewById(R.id.iv_play_state);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        BleDevice.settle();
        list.findViewById(R.id.iv_next).performClick();
        BleDevice.settle();
        assertEquals(box.records.get(1).id, box.playing);
        assertTrue(((TextView) list.findViewById(R.id.tv_record_name)).getText().toString().endsWith("Garden"));
        assertEquals(R.drawable.ic_soundbox_pause_white, shadowOf(playState.getDrawable()).getCreatedFromResId());
        list.findViewById(R.id.iv_next).performClick();
        BleDevice.settle();
        assertArrayEquals(new byte[] {0}, box.setting(7));
        assertEquals(R.drawable.ic_soundbox_play_white, shadowOf(playState.getDrawable()).getCreatedFromResId());

        // The speaker's own search: the keyword finds one record of the two.
        list.findViewById(R.id.iv_search).performClick();
        View search = latestPopup();
        ((CompoundButton) search.findViewById(R.id.cb_keyword)).setChecked(true);
        ((TextView) search.findViewById(R.id.et_keyword)).setText("Gard");
        search.findViewById(R.id.btn_search).performClick();
        BleDevice.settle();
        assertEquals(1, rowCount(list));
        assertEquals("Garden", lastRowNote(list));

        // A tap plays the record and the bar shows Pause. A long press offers to delete it, which
        // is refused while it plays; the bar's button pauses it, and then the speaker drops it.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        BleDevice.settle();
        assertEquals(box.records.get(1).id, box.playing);
        assertEquals(View.VISIBLE, list.findViewById(R.id.cl_media_control).getVisibility());
        assertEquals(R.drawable.ic_soundbox_pause_white, shadowOf(playState.getDrawable()).getCreatedFromResId());
        for (boolean playing : new boolean[] {true, false}) {
            int dialogs = ShadowDialog.getShownDialogs().size();
            rows.findViewHolderForAdapterPosition(0).itemView.performLongClick();
            ViewGroup options = ShadowDialog.getLatestDialog().findViewById(R.id.ll_container);
            ((ViewGroup) options.getChildAt(0)).getChildAt(0).performClick();
            assertEquals(dialogs + (playing ? 1 : 2), ShadowDialog.getShownDialogs().size());
            if (playing) {
                playState.performClick();
                BleDevice.settle();
                assertArrayEquals(new byte[] {0}, box.setting(7));
                assertEquals(R.drawable.ic_soundbox_play_white, shadowOf(playState.getDrawable()).getCreatedFromResId());
            }
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        BleDevice.settle();
        assertEquals(1, box.records.size());
        assertEquals("Kitchen", box.records.get(0).note);
        assertEquals(0, rowCount(list));
        assertEquals(View.GONE, list.findViewById(R.id.cl_media_control).getVisibility());
    }

    static View latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static int rowCount(View recordList) {
        return ((RecyclerView) recordList.findViewById(R.id.rv_record_list)).getAdapter().getItemCount();
    }

    static String lastRowNote(View recordList) {
        RecyclerView rows = recordList.findViewById(R.id.rv_record_list);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        return ((TextView) rows.findViewHolderForAdapterPosition(rows.getAdapter().getItemCount() - 1).itemView
                .findViewById(R.id.TextView_singer)).getText().toString();
    }
}
