/*
 * Drives a Bluetooth device's recorder from a Fragment. User actions become numbered commands sent
 * through a BleController session, and the device's replies come back to BleResponseHandler, which
 * moves them onto the UI thread and updates the buttons, the recording chronometer, the record
 * list and the media bar. The record list sits in a popup whose RecordListAdapter shows
 * bleController.singerSongList. That list is fetched in pages of 20 and can be filtered locally or
 * queried through the search popup. Playback progress is shared state: replies 49 and 50 set
 * durationMs and elapsedMs, a CountDownTimer advances elapsedMs, and the seek bar adjusts it.
 * onCreateView must run first to get the session; onResume registers the reply listener and sends
 * the setup commands, and onPause removes the listener.
 */
package com.solrerel.voice.ui.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.SystemClock
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.SeekBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.kaopiz.kprogresshud.KProgressHUD
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.solrerel.voice.databinding.DialogSetNoteBinding
import com.solrerel.voice.databinding.FragmentSoundboxRecordBinding
import com.solrerel.voice.databinding.PopupItemRecordListBinding
import com.solrerel.voice.databinding.PopupItemRecordSearchBinding
import com.solrerel.voice.model.db.DBManager
import com.solrerel.voice.ui.SoundboxMainActivity
import com.solrerel.voice.view.DateTimePickerDialog
import com.solrerel.voice.view.DialogIOSAlert
import com.solrerel.voice.view.NavView
import com.solrerel.voice.view.TimeRangePickerDialog
import com.solrerel.voice.view.VerticalSeekBar
import com.solrerel.voice.wifiassistant.R

import java.util.Locale

import kotlin.concurrent.thread
import kotlin.math.abs

import net.evdenex.app.telphone.core.BleManager
import net.evdenex.app.telphone.core.SongBean

import unnamed.AppUtils
import unnamed.BleController
import unnamed.BleListener
import unnamed.BytesUtil
import unnamed.ByteUtil
import unnamed.DateUtil
import unnamed.DeviceInfo
import unnamed.DisplayUtils
import unnamed.ToastUtil

/**
 * Device replies reach this fragment only between onResume and onPause, because mMediaCallback is
 * added and removed there; a command sent outside that window gets no UI update.
 */
class SoundboxRecordFragment : Fragment() {
    /**
     * The one playback countdown; setTimerRunning cancels the old timer before starting a new one,
     * so at most one is counting at a time.
     */
    private var timer: CountDownTimer? = null
    /**
     * Wall-clock time stamped when command 50 is sent (by reply 49 or 30); reply 50 adds the time
     * passed since then to the reported position.
     */
    private var recordMillis: Long = 0
    /**
     * Length of the playing record in ms, set by reply 49 through setDurationMs; 0 means unknown,
     * and updateProgress then leaves the seek bar alone.
     */
    private var durationMs = 0
    /**
     * Playback position in ms: reply 50 sets it, each timer tick adds 100, and a finished seek
     * adds the dragged difference.
     */
    private var elapsedMs = 0
    /**
     * True while the user drags the progress bar; timer ticks skip counting and the seek
     * listener's pTick stays at its value from before the drag.
     */
    private var seeking = false
    private var progressHud: KProgressHUD? = null

    private lateinit var mView: FragmentSoundboxRecordBinding

    private lateinit var mActivity: SoundboxMainActivity

    private var telephoneService: BleManager? = null

    /**
     * Session for the device at mActivity.currentMac, set in onCreateView. Every command goes
     * through it, and it holds the playback state read and changed here: listMode, lyricIndex,
     * lyricText, cycleMode and singerSongList.
     */
    private lateinit var bleController: BleController

    /**
     * Set by a successful reply 81 and cleared by the next reply 85, which then treats the last
     * list entry as the new recording instead of redisplaying the list.
     */
    private var busy = false
    /**
     * The note dialog, kept so reply 86 and clearDialogShow can close it.
     */
    private var alert: DialogIOSAlert? = null
    /**
     * Set to false each time the list is requested from the device; clearLocalRecords empties the
     * list only while this is true.
     */
    private var localMode = false
    private var recordListWindow: PopupWindow? = null
    private var recordList: RecyclerView? = null

    /**
     * These views live in the list popup and are assigned in initListView, so reply branches that
     * touch them rely on initViews having run in onCreateView.
     */
    private lateinit var refreshLayout: SmartRefreshLayout
    private lateinit var clMediaControl: ConstraintLayout
    private lateinit var tvSongTitle: TextView
    private lateinit var tvStartTime: TextView
    private lateinit var tvEndTime: TextView
    private lateinit var sbRecordProgress: SeekBar
    private lateinit var sbVolume: VerticalSeekBar
    private lateinit var ivPlayState: ImageView
    private lateinit var ivVolume: ImageView
    private lateinit var llVolume: LinearLayout

    private val dbManager by lazy { DBManager(mActivity) }

    /**
     * Reused buffer for local filter results; it is cleared on each text change, and the adapter
     * may hold it as its rows.
     */
    private val searchResultList by lazy { ArrayList<SongBean>() }

    private val mAdapter by lazy { RecordListAdapter(this) }
    /**
     * Index of the checked quality radio button; replies 92 and 93 set it from the device, and
     * showQualityDialog pre-checks it.
     */
    private var recordQuality = 1
    /**
     * Whether another page may exist. Reply 19 sets it to true when the list size is a multiple of
     * 20, sending a page request sets it to false, and reply 85 reads it.
     */
    private var hasMore = true
    /**
     * Built the first time showSearchWindow runs; the filter values below live in this closure, so
     * choices made on one opening are still there on the next.
     */
    private val searchWindow by lazy {
        // 查询录音记录
        val originalTimeString = "2000-01-01 00:00"
        val endTimeString = "2120-12-31 23:59"
        val durationLimit = 6000
        // The parsed time goes into the query, and the string is what the picker reopens at;
        // unchecking resets both.
        var beginTime = DateUtil.parse(originalTimeString, "yyyy-MM-dd HH:mm")
        var beginDate = ""
        var endTime = DateUtil.parse(endTimeString, "yyyy-MM-dd HH:mm")
        var endDate = ""
        var minDuration = 0
        var maxDuration = durationLimit
        val binding = PopupItemRecordSearchBinding.inflate(layoutInflater)
        // The last argument makes the popup focusable, so the keyword field can take input and a
        // touch outside closes it.
        val popupWindow = PopupWindow(binding.root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        // Checking the box opens a picker preset to today, and the chosen time shows in
        // tvBeginTime. Unchecking hides it and restores the lower bound.
        binding.cbBeginTime.setOnCheckedChangeListener { _, isChecked: Boolean ->
            if (isChecked) {
                DateTimePickerDialog(mActivity, originalTimeString, endTimeString)
                    .setTitle(getString(R.string.begin_time))
                    .setOnResultListener(object : DateTimePickerDialog.ResultHandler {
                        override fun onSubmit(time: String) {
                            beginDate = time
                            beginTime = DateUtil.parse(time, "yyyy-MM-dd HH:mm")
                            binding.tvBeginTime.text = time
                            binding.tvBeginTime.visibility = View.VISIBLE
                        }
                    }).show(DateUtil.formatNow("yyyy-MM-dd"))
            } else {
                binding.tvBeginTime.visibility = View.INVISIBLE
                binding.tvBeginTime.text = null
                beginTime = DateUtil.parse(originalTimeString, "yyyy-MM-dd HH:mm")
                beginDate = ""
            }
        }
        // Tapping the shown time reopens the picker at the last chosen value without changing the
        // checkbox.
        binding.tvBeginTime.setOnClickListener {
            DateTimePickerDialog(mActivity, originalTimeString, endTimeString)
                .setTitle(getString(R.string.begin_time))
                .setOnResultListener(object : DateTimePickerDialog.ResultHandler {
                    override fun onSubmit(time: String) {
                        beginDate = time
                        beginTime = DateUtil.parse(time, "yyyy-MM-dd HH:mm")
                        binding.tvBeginTime.text = time
                    }
                }).show(beginDate)
        }
        binding.cbEndTime.setOnCheckedChangeListener { _, isChecked: Boolean ->
            if (isChecked) {
                // The end picker cannot go earlier than the chosen begin time when the begin
                // condition is on; otherwise its floor is the overall lower bound.
                val minDateTime = if (binding.cbBeginTime.isChecked) beginDate else originalTimeString
                DateTimePickerDialog(mActivity, minDateTime, endTimeString)
                    .setTitle(getString(R.string.end_time))
                    .setOnResultListener(object : DateTimePickerDialog.ResultHandler {
                        override fun onSubmit(time: String) {
                            endDate = time
                            endTime = DateUtil.parse(time, "yyyy-MM-dd HH:mm")
                            binding.tvEndTime.text = time
                            binding.tvEndTime.visibility = View.VISIBLE
                        }
                    }).show(if (binding.cbBeginTime.isChecked) beginDate else DateUtil.formatNow("yyyy-MM-dd"))
            } else {
                binding.tvEndTime.visibility = View.INVISIBLE
                binding.tvEndTime.text = null
                endTime = DateUtil.parse(endTimeString, "yyyy-MM-dd HH:mm")
                endDate = ""
            }
        }
        binding.tvEndTime.setOnClickListener {
            val minDateTime = if (binding.cbBeginTime.isChecked) beginDate else originalTimeString
            DateTimePickerDialog(mActivity, minDateTime, endTimeString)
                .setTitle(getString(R.string.end_time))
                .setOnResultListener(object : DateTimePickerDialog.ResultHandler {
                    override fun onSubmit(time: String) {
                        endDate = time
                        endTime = DateUtil.parse(time, "yyyy-MM-dd HH:mm")
                        binding.tvEndTime.text = time
                    }
                }).show(endDate)
        }
        // Both duration pickers work in whole seconds between 0 and durationLimit.
        binding.cbRecordMinTime.setOnCheckedChangeListener { _, isChecked: Boolean ->
            if (isChecked) {
                TimeRangePickerDialog(mActivity, 0, durationLimit)
                    .setTitle(getString(R.string.min_recording_duration))
                    .setListener(object : TimeRangePickerDialog.TimeSelectCallback {
                        override fun cancel() {}
                        override fun onSelected(totalSeconds: Int) {
                            // Durations are kept in seconds, so 1 min 30 s becomes 90.
                            // durationLimit 6000 is the largest value and still fits the 4-digit
                            // field.
                            minDuration = totalSeconds
                            binding.tvRecordMinTime.text = TimeRangePickerDialog.formatTime(totalSeconds)
                            binding.tvRecordMinTime.visibility = View.VISIBLE
                        }
                    }).show(0)
            } else {
                // Unchecking resets the minimum to 0, so the query sends "0000" in that field.
                binding.tvRecordMinTime.visibility = View.INVISIBLE
                binding.tvRecordMinTime.text = ""
                minDuration = 0
            }
        }
        binding.tvRecordMinTime.setOnClickListener {
            TimeRangePickerDialog(mActivity, 0, durationLimit)
                .setTitle(getString(R.string.min_recording_duration))
                .setListener(object : TimeRangePickerDialog.TimeSelectCallback {
                    override fun cancel() {}
                    override fun onSelected(totalSeconds: Int) {
                        minDuration = totalSeconds
                        binding.tvRecordMinTime.text = TimeRangePickerDialog.formatTime(totalSeconds)
                    }
                }).show(minDuration)
        }
        binding.cbRecordMaxTime.setOnCheckedChangeListener { _, isChecked: Boolean ->
            if (isChecked) {
                // The maximum picker's lower bound is the current minDuration, so through the
                // dialog a maximum cannot be chosen below the minimum.
                TimeRangePickerDialog(mActivity, minDuration, durationLimit)
                    .setTitle(getString(R.string.max_recording_duration))
                    .setListener(object : TimeRangePickerDialog.TimeSelectCallback {
                        override fun cancel() {}
                        override fun onSelected(totalSeconds: Int) {
                            maxDuration = totalSeconds
                            binding.tvRecordMaxTime.text = TimeRangePickerDialog.formatTime(totalSeconds)
                            binding.tvRecordMaxTime.visibility = View.VISIBLE
                        }
                    }).show(minDuration)
            } else {
                binding.tvRecordMaxTime.visibility = View.INVISIBLE
                binding.tvRecordMaxTime.text = ""
                // Unchecking restores durationLimit, so the query still carries a maximum of 6000.
                maxDuration = durationLimit
            }
        }
        binding.tvRecordMaxTime.setOnClickListener {
            TimeRangePickerDialog(mActivity, minDuration, durationLimit)
                .setTitle(getString(R.string.max_recording_duration))
                .setListener(object : TimeRangePickerDialog.TimeSelectCallback {
                    override fun cancel() {}
                    override fun onSelected(totalSeconds: Int) {
                        maxDuration = totalSeconds
                        binding.tvRecordMaxTime.text = TimeRangePickerDialog.formatTime(totalSeconds)
                    }
                }).show(maxDuration)
        }
        binding.cbKeyword.setOnCheckedChangeListener { _, _ -> }
        // All five fields are always sent. An unchecked time or duration goes out with its default
        // bound, and the keyword is appended only when its box is checked.
        binding.btnSearch.setOnClickListener {
            val beginTimeChecked = binding.cbBeginTime.isChecked
            val endTimeChecked = binding.cbEndTime.isChecked
            val minTimeChecked = binding.cbRecordMinTime.isChecked
            val maxTimeChecked = binding.cbRecordMaxTime.isChecked
            val keywordChecked = binding.cbKeyword.isChecked
            // With no condition checked, nothing is sent and a toast asks for one.
            if (beginTimeChecked || endTimeChecked || minTimeChecked || maxTimeChecked || keywordChecked) {
                // Builds a fixed-width text: 14-digit begin, 4-digit minimum seconds, 14-digit
                // end, 4-digit maximum seconds, then the optional keyword. Example with only a 90
                // s minimum: "20000101000000" + "0090" + "21201231235900" + "6000".
                val params = DateUtil.format(beginTime, "yyyyMMddHHmmss") + String.format("%04d", minDuration) +
                        DateUtil.format(endTime, "yyyyMMddHHmmss") + String.format("%04d", maxDuration) +
                        (if (keywordChecked) binding.etKeyword.text.toString() else "")
                val bytes = ByteUtil.stringToBytes(params)
                // The packet is three header bytes 8, 2, 1 followed by the query bytes, and it
                // goes out as command 84.
                val pack = ByteArray(bytes.size + 3)
                pack[0] = 8
                pack[1] = 2
                pack[2] = 1
                System.arraycopy(bytes, 0, pack, 3, bytes.size)
                // Only a successful send clears the current list, closes the popup, turns off
                // load-more and shows the HUD. The HUD stays until a later reply calls dismissHud.
                if (bleController.sendCommand(84, *pack)) {
                    bleController.singerSongList?.clear()
                    mAdapter.setData(null)
                    popupWindow.dismiss()
                    refreshLayout.setEnableLoadMore(false)
                    showHud()
                }
            } else {
                ToastUtil.show(mActivity, R.string.plz_select_one_query_conditions)
            }
        }
        // The popup is the lazy value; its listeners keep the closure's variables alive.
        popupWindow
    }
    /**
     * Both are created on first use. The handler needs the main looper, and the callback instance
     * must be the same object for addDataListener and removeDataListener.
     */
    private val mHandler: UiHandler by lazy { UiHandler(this) }
    private val mMediaCallback: BleResponseHandler by lazy { BleResponseHandler(this) }

    private fun initViews() {
        // Left icon closes the activity; right icon opens the quality dialog.
        mView.navView.setLeftIcon(R.drawable.nav_back_icon)
        mView.navView.setOnNavListener { navButton: NavView.NavButton ->
            if (navButton == NavView.NavButton.LeftBtnIcon) {
                mActivity.finish()
            } else if (navButton == NavView.NavButton.RightBtnIcon) {
                showQualityDialog()
            }
        }

        // For ability category 8 the quality icon is hidden and the separate stop button is
        // removed. The record button takes the stop icon, and its non-start press sends 81 instead
        // of 82.
        if (bleController.ability.category == 8) {
            mView.navView.setShowRightIcon(false)
            mView.ivRecordStop.visibility = View.GONE
            mView.recordButton.setIcon(R.drawable.ic_record_stop)
        }

        // Stays disabled until a reply (80, 81, 82 or 83) enables it; each press disables it
        // again, so the next reply must arrive before another press. 0xFF018800 here is the same
        // color that replies 81 and 83 set as -16676864.
        mView.recordButton.isEnabled = false
        mView.recordButton.setColor(0xFF018800.toInt())
        // Type 1 sends 80 and starts the GIF animation. Any other type sends 81 or 82 as described
        // above and puts the drawable back as a still image.
        mView.recordButton.setOnRecordButtonClickListener { type: Int ->
            if (type == 1) {
                bleController.sendCommand(80)
                Glide.with(mActivity).asGif().load(R.drawable.gif_recording).into(mView.ivRecordingAnim)
            } else {
                if (bleController.ability.category == 8) {
                    bleController.sendCommand(81)
                } else {
                    bleController.sendCommand(82)
                }
                mView.ivRecordingAnim.setImageResource(R.drawable.gif_recording)
            }
            mView.recordButton.isEnabled = false
        }

        mView.ivRecordStop.isEnabled = false
        mView.ivRecordStop.setOnClickListener {
            bleController.sendCommand(81)
        }

        initListView()
        // Enabled only by reply 83 with state 1.
        mView.ivRecordList.isEnabled = false
        mView.ivRecordList.setOnClickListener {
            // With nothing cached, the first page is requested as command 3 with two 16-bit values
            // sent low byte first, 0 and 20. A cached list is shown at once without asking the
            // device.
            val list = bleController.singerSongList
            if (list.isNullOrEmpty()) {
                val result = bleController.sendCommand(3, 0.toByte(), 0.toByte(), 20.toByte(), 0.toByte())
                if (result) {
                    localMode = false
                    refreshLayout.setEnableLoadMore(false)
                    hasMore = false
                    showHud()
                }
            } else {
                mAdapter.setData(bleController.singerSongList)
            }
            // The window opens whether or not the request was sent.
            recordListWindow!!.showAtLocation(mView.root, Gravity.CENTER, 0, 0)
        }
    }

    /**
     * Builds the list popup and its media bar once; the popup, the refresh layout and the media
     * views are reused for the fragment's lifetime.
     */
    private fun initListView() {
        val recordListBinding = PopupItemRecordListBinding.inflate(layoutInflater)
        recordListBinding.tvClose.setOnClickListener { this.recordListWindow!!.dismiss() }
        recordList = recordListBinding.rvRecordList
        refreshLayout = recordListBinding.refreshLayout

        // Pull to refresh requests the first page again and empties the cached list and adapter.
        // finishRefresh runs at once, so the HUD covers the wait for the reply.
        refreshLayout.setOnRefreshListener {
            val result = bleController.sendCommand(3, 0.toByte(), 0.toByte(), 20.toByte(), 0.toByte())
            if (result) {
                localMode = false
                bleController.singerSongList?.clear()
                mAdapter.clear()
                showHud()
            }
            refreshLayout.finishRefresh()
        }
        // Continues after the last record's id, or from 0 when the list is empty. Example: last id
        // 39 gives startIndex 40 and fetchNum 59 (the "and" binds after the "+"), sent as bytes
        // 40, 0, 59, 0.
        refreshLayout.setOnLoadMoreListener {
            val list = bleController.singerSongList
            var startId = if (list != null && list.size > 0) list.last().id else -1
            startId++
            val startIndex = startId and 0xFFFF
            val fetchNum = startId + 19 and 0xFFFF
            val result = bleController.sendCommand(
                3,
                startIndex.toByte(),
                (startIndex shr 8).toByte(),
                fetchNum.toByte(),
                (fetchNum shr 8).toByte()
            )
            // Load-more stays off and hasMore false until reply 19 finds a full page.
            if (result) {
                refreshLayout.setEnableLoadMore(false)
                hasMore = false
                showHud()
            }
            refreshLayout.finishLoadMore()
        }
        recordListBinding.rvRecordList.addItemDecoration(DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL))
        recordListBinding.rvRecordList.setAdapter(mAdapter)

        // Filters the cached device list on each change; the device is not asked.
        recordListBinding.etSearchMusic.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val singerSongList = bleController.singerSongList
                // With nothing cached, typing changes neither the rows nor the clear icon.
                if (singerSongList.isNullOrEmpty()) {
                    return
                }
                // Empty or null text restores the full list. Otherwise rows whose songName or
                // singer contains the text, ignoring case, are copied into searchResultList, and
                // that list becomes the adapter's rows.
                if (s?.isEmpty() != false) {
                    recordListBinding.ivClear.visibility = View.GONE
                    mAdapter.setData(singerSongList)
                } else {
                    recordListBinding.ivClear.visibility = View.VISIBLE
                    searchResultList.clear()
                    for (bean in singerSongList) {
                        if (bean.songName.contains(s, true) || bean.singer.contains(s, true)) {
                            searchResultList.add(bean)
                        }
                    }
                    mAdapter.setData(searchResultList)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
        })
        recordListBinding.ivClear.setOnClickListener { recordListBinding.etSearchMusic.text!!.clear() }
        // Devices without the search ability get no search icon, so the search popup is never
        // built for them.
        if (!bleController.ability.isSearch()) {
            recordListBinding.ivSearch.visibility = View.GONE
        }
        recordListBinding.ivSearch.setOnClickListener { showSearchWindow() }
        // 列表模式下的媒体工具条
        clMediaControl = recordListBinding.clMediaControl
        tvSongTitle = recordListBinding.tvRecordName
        sbRecordProgress = recordListBinding.SeekBarSongProgress
        tvStartTime = recordListBinding.TextViewSongStartTime
        tvEndTime = recordListBinding.TextViewSongEndTime
        sbVolume = recordListBinding.sbVolume
        ivPlayState = recordListBinding.ivPlayState
        ivVolume = recordListBinding.ivVolume
        llVolume = recordListBinding.llVolumeControl
        // Showing the panel loads its level from bleController.clickCount and schedules message
        // 101 to hide it after 3 s. Hiding it by hand cancels that message.
        ivVolume.setOnClickListener {
            if (llVolume.visibility == View.VISIBLE) {
                mHandler.removeMessages(101)
                llVolume.visibility = View.GONE
            } else {
                mHandler.sendEmptyMessageDelayed(101, 3000)
                sbVolume.progress = bleController.clickCount
                llVolume.visibility = View.VISIBLE
            }
        }
        // 音量调节
        sbVolume.setOnSeekBarChangeListener(object : VerticalSeekBar.OnVerticalSeekBarChangeListener {
            // Remembers whether the last progress change came from the user, so a drag that ends
            // without moving sends nothing.
            var trackingTouch = false
            override fun onProgressChanged(seekBar: VerticalSeekBar?, progress: Int, fromUser: Boolean) {
                // The icon follows every change, including changes the reply handlers make.
                setVolumeLevel(progress)
                trackingTouch = fromUser
            }

            override fun onStartTrackingTouch(seekBar: VerticalSeekBar?) {
                // No auto-hide while the thumb is held.
                mHandler.removeMessages(101)
            }

            override fun onStopTrackingTouch(seekBar: VerticalSeekBar?) {
                if (trackingTouch) {
                    mHandler.sendEmptyMessageDelayed(101, 3000)
                    // Sends command 5 with a zero byte and the level, then re-arms the 3 s hide.
                    bleController.sendCommand(5, 0.toByte(), (seekBar!!.progress).toByte())
                }
            }
        })
        // 播放进度调节
        sbRecordProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            // The bar's position before the drag; it is updated only while not seeking, so at
            // release it still holds the starting point.
            private var pTick = 0
            private var startSeekTime: Long = 0
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // While dragging, the start label shows the time under the thumb. Example:
                // progress 50 of a 200000 ms record shows "01:40".
                if (fromUser) updateProgress((progress / 100.0 * durationMs).toInt())
                if (!seeking) pTick = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                startSeekTime = System.currentTimeMillis()
                seeking = true
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seeking = false
                // How long the drag lasted in ms.
                val preTask = (System.currentTimeMillis() - startSeekTime).toInt()
                // Example: durationMs 200000, pTick 10, release at 30 gives diff 40000 ms, and
                // elapsedMs moves by the same amount.
                val diff = ((seekBar!!.progress - pTick) / 100.0 * durationMs).toInt()
                pTick = seekBar.progress
                elapsedMs += diff
                // The seek is sent as command 29 with a direction byte and whole seconds, low byte
                // first. In listMode 1 the drag time is subtracted because playback went on
                // meanwhile. Example: diff 40000, drag 2000 gives 38 s with direction 0; diff 500,
                // drag 2000 gives -1500/1000 = -1, so 1 s with direction 1.
                if (diff > 0) {
                    val msec = abs((if (bleController.listMode == 1) diff - preTask else diff) / 1000)
                    bleController.sendCommand(29, (if (bleController.listMode == 1 && diff < preTask) 1 else 0).toByte(), msec.toByte(), (msec shr 8).toByte())
                } else {
                    // Backward seeks always use direction 1. Example: diff -20000 with a 1000 ms
                    // drag in listMode 1 gives 21 s.
                    val msec = abs((if (bleController.listMode == 1) diff - preTask else diff) / 1000)
                    bleController.sendCommand(29, 1.toByte(), msec.toByte(), (msec shr 8).toByte())
                }
            }
        })
        // Command 17 with 1 or 0 steps records. The timer stops and both labels read 00:00 until
        // later replies send a new duration and position.
        recordListBinding.ivNext.setOnClickListener {
            bleController.sendCommand(17, 1.toByte())
            setTimerRunning(false)
            updateProgress(0)
            setDurationMs(0)
        }
        recordListBinding.ivPrevious.setOnClickListener {
            bleController.sendCommand(17, 0.toByte())
            setTimerRunning(false)
            updateProgress(0)
            setDurationMs(0)
        }
        // 下面是播放工具条上的播放状态控制图标
        ivPlayState.setOnClickListener {
            if (bleController.listMode == 1) {
                if (bleController.sendCommand(7, 0.toByte())) {
                    bleController.listMode = 0
                }
            } else {
                if (bleController.sendCommand(7, 1.toByte())) {
                    bleController.listMode = 1
                }
            }
        }
        // Full-screen and focusable; the transparent background lets the layout draw its own
        // backdrop, and touches outside do not close it.
        recordListWindow = PopupWindow(recordListBinding.root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        recordListWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        recordListWindow!!.isOutsideTouchable = false
        recordListWindow!!.animationStyle = R.style.Animations_BottomPush
    }

    private fun showSearchWindow() {
        searchWindow.showAsDropDown(mView.navView, 0, 0)
    }

    /**
     * Maps a level to one of four icons; a level above 15 or below 0 keeps the current icon.
     */
    private fun setVolumeLevel(progress: Int) {
        if (progress == 0) {
            ivVolume.setImageResource(R.drawable.volume_mute)
        } else if (progress in 1..5) {
            ivVolume.setImageResource(R.drawable.volume_1)
        } else if (progress in 6..10) {
            ivVolume.setImageResource(R.drawable.volume_2)
        } else if (progress in 11..15) {
            ivVolume.setImageResource(R.drawable.volume_3)
        }
    }

    /**
     * Sets the bar to a percentage of durationMs and the start label to mm:ss. Example: 30000 of
     * 120000 gives 25 and "00:30". With durationMs 0 only the label changes, and minutes are not
     * wrapped, so 3600000 shows "60:00".
     */
    fun updateProgress(ms: Int) {
        if (durationMs > 0) {
            sbRecordProgress.progress = (ms * 1.0 / durationMs * 100).toInt()
        }
        val sec = ms / 1000
        val time = String.format(Locale.getDefault(), "%02d:%02d", sec / 60, sec % 60)
        tvStartTime.text = time
    }

    /**
     * Changes only the field and the end label; the bar keeps its position until the next
     * updateProgress.
     */
    fun setDurationMs(ms: Int) {
        durationMs = ms
        val sec = ms / 1000
        val time = String.format(Locale.getDefault(), "%02d:%02d", sec / 60, sec % 60)
        tvEndTime.text = time
    }

    /**
     * @param running true:倒计时开始，false:取消倒计时
     */
    fun setTimerRunning(running: Boolean) {
        // Captured by the new timer; it becomes true on the first tick counted outside a drag, so
        // onFinish clears playback only when this timer really counted.
        var active = false
        if (running) {
            timer?.cancel()
            // Counts down what is left. Example: durationMs 120000 and elapsedMs 30000 give 90000
            // ms, about 900 ticks of 100 ms.
            val total = (durationMs - elapsedMs).toLong()
            timer = object : CountDownTimer(total, 100) {
                override fun onTick(millisUntilFinished: Long) {
                    if (!seeking) {
                        elapsedMs += 100
                        updateProgress(elapsedMs)
                        active = true
                    }
                }

                override fun onFinish() {
                    // Both labels go back to 00:00 whenever the countdown ends.
                    updateProgress(0)
                    setDurationMs(0)
                    if (active) {
                        // Playback state is cleared only when the finished entry's lyricIndex is
                        // the id of the last adapter row.
                        if (bleController.lyricIndex == mAdapter.data.lastOrNull()?.id) {
                            // Command 7 with 0 is sent and the media bar is hidden; lyric state is
                            // cleared so no row stays marked.
                            bleController.sendCommand(7, 0.toByte())
                            clMediaControl.visibility = View.GONE
                            bleController.currentIndex = -1
                            bleController.lyricIndex = -1
                            bleController.lyricText = ""
                            mAdapter.notifyDataSetChanged()
                        }
                    }
                }
            }.start()
        } else {
            // Stopping does not reset elapsedMs, so a later start resumes from the same position.
            timer?.cancel()
        }
    }

    /**
     * Order matters: the binding and activity come first, then the session for the current
     * address. Lyric state is cleared so no row starts marked, and initViews runs last because it
     * reads bleController. The cast throws if the host is not a SoundboxMainActivity.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = FragmentSoundboxRecordBinding.inflate(inflater)
        mActivity = activity as SoundboxMainActivity
        telephoneService = BleManager.getInstance(mActivity)
        bleController = telephoneService!!.getDeviceSession(mActivity.currentMac)
        bleController.lyricIndex = -1
        bleController.lyricText = ""
        initViews()
        return mView.root
    }

    /**
     * Closes the list, stops receiving replies, hides the media bar and stops the countdown.
     */
    override fun onPause() {
        super.onPause()
        recordListWindow?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        telephoneService?.removeDataListener(mMediaCallback)
        clMediaControl.visibility = View.GONE
        setTimerRunning(false)
    }

    /**
     * The three controls start disabled until replies report the device state. Setup runs 200 ms
     * later through a Handler on the current thread's looper.
     */
    override fun onResume() {
        super.onResume()
        mView.recordButton.isEnabled = false
        mView.ivRecordStop.isEnabled = false
        mView.ivRecordList.isEnabled = false
        telephoneService!!.addDataListener(mMediaCallback)
        Handler().postDelayed({ runRecordSetup() }, 200)
    }

    /**
     * A new HUD is created only when none is showing, so repeated calls do not stack. Any
     * exception from creating or showing it is swallowed.
     */
    private fun showHud() {
        try {
            if (progressHud == null || !progressHud!!.isShowing()) {
                progressHud = KProgressHUD.create(mActivity)
                    .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                    .m(getString(R.string.common_loading))
                    .l(true)
                    .k(2)
                    .show()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Does nothing when no HUD is showing; exceptions are swallowed as in showHud.
     */
    fun dismissHud() {
        try {
            if (progressHud != null && progressHud!!.isShowing()) {
                progressHud!!.dismiss()
            }
        } catch (e: Exception) {
        }
    }

    /** Called by the host when the device has switched to recorder mode: reads the state again. */
    fun refresh() {
        // Before onCreateView there is no session; onResume runs the setup then.
        if (::bleController.isInitialized) {
            runRecordSetup()
        }
    }

    /** The list's page (19) or the playing record (83, 94) changed: the HUD goes and the rows are redrawn. */
    fun refreshRecordState() {
        dismissHud()
        mAdapter.notifyDataSetChanged()
    }

    // 仅在本地模式下清空录音列表
    fun clearLocalRecords() {
        // The adapter is emptied together with the shared list so no stale rows stay on screen.
        if (localMode) {
            bleController.singerSongList?.clear()
            mAdapter.clear()
        }
    }

    /**
     * requestType 1 saves the recording just made (opened from reply 85); 2 edits the selected
     * row's note from the options. Editing is refused for the record whose id equals lyricIndex.
     */
    private fun showNoteDialog(requestType: Int) {
        if (requestType == 2) {
            val bean = mAdapter.getSelectedItem()!!
            val mark = bean.id
            if (mark == bleController.lyricIndex) {
                Snackbar.make(recordListWindow!!.contentView, R.string.current_recording_cant_edit_note, Snackbar.LENGTH_SHORT).show()
                return
            }
        }
        // A selected item is required here; both callers set one first.
        val bean = mAdapter.getSelectedItem()!!
        val binding = DialogSetNoteBinding.inflate(layoutInflater)

        // A touch on the dialog body outside the field hides the keyboard; returning false lets
        // the touch go on to the views.
        binding.root.setOnTouchListener { view, _ ->
            if (view !is EditText) {
                AppUtils.hideKeyboard(binding.editText)
            }
            false
        }
        // Devices with the note ability allow 60 characters and show the edit box; the others
        // allow 5 and hide it.
        var maxLength = 60
        if (!bleController.ability.isNote()) {
            maxLength = 5
            binding.gEditBox.visibility = View.GONE
        } else {
            binding.gEditBox.visibility = View.VISIBLE
        }
        binding.tvNum.text = String.format("%d/$maxLength", 0)
        binding.editText.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        // The watcher is added before setText, so the counter already reflects the pre-filled
        // text. The length filter applies to setText too, so a longer singer value is cut to
        // maxLength.
        binding.editText.addTextChangedListener(NoteLengthWatcher(binding, maxLength))
        binding.tvName.text = bean.songName
        binding.editText.setText(bean.singer)
        binding.editText.setHint(R.string.add_remark)

        alert = DialogIOSAlert(mActivity)
        alert!!.setCancelable(false)
        alert!!.setTitle(getString(if (requestType == 1) R.string.save_file else R.string.edit_file))
            .setNegativeButton(getString(R.string.common_cancel)) {
                AppUtils.hideKeyboard(binding.editText)
                if (requestType == 1) {
                    bleController.singerSongList.remove(mAdapter.getSelectedItem())
                    mAdapter.setSelectedItem(null)
                    bleController.sendCommand(89)
                }
            }.setPositiveButton(getString(R.string.common_confirm)) {
                AppUtils.hideKeyboard(binding.editText)
                val id = bean.id
                val note = binding.editText.text.toString()
                val idBytes = byteArrayOf(id.toByte(), (id shr 8).toByte())
                val noteBytes = ByteUtil.stringToBytes(note)
                val content = ByteArray(noteBytes.size + 2)
                System.arraycopy(idBytes, 0, content, 0, 2)
                System.arraycopy(noteBytes, 0, content, 2, noteBytes.size)
                bleController.sendCommand(86, *content)
            }.setCustomView(binding.root)
            .show()
    }

    /**
     * Deletion is blocked only when the selected record is the current one and listMode is 1.
     * Otherwise a confirm sends 88 with the id low byte first, and the row is removed when reply
     * 88 arrives.
     */
    private fun requestDelete() {
        val bean = mAdapter.getSelectedItem()!!
        val mark = bean.id
        if (mark == bleController.lyricIndex) {
            if (bleController.listMode == 1) {
                Snackbar.make(recordListWindow!!.contentView, R.string.current_recording_is_playing_cant_delete, Snackbar.LENGTH_SHORT).show()
                return
            }
        }
        DialogIOSAlert(mActivity)
            .setTitle(getString(R.string.str_warm_prompt_txt))
            .setMessage(getString(R.string.delete_record_file))
            .setNegativeButton(getString(R.string.common_cancel), null)
            .setPositiveButton(getString(R.string.common_delete)) {
                bleController.sendCommand(88, mark.toByte(), (mark shr 8).toByte())
            }.show()
    }

    /**
     * Radio button ids are the array indices, so check(recordQuality) selects the saved index, and
     * confirm sends that index as command 92. recordQuality changes only when reply 92 reports
     * success.
     */
    private fun showQualityDialog() {
        var selectedId = recordQuality
        val contentView = RadioGroup(mActivity)
        contentView.layoutParams = ViewGroup.LayoutParams(-1, -2)
        contentView.setBackgroundColor(Color.WHITE)

        val lp: RadioGroup.LayoutParams = RadioGroup.LayoutParams(
            RadioGroup.LayoutParams.MATCH_PARENT,
            RadioGroup.LayoutParams.WRAP_CONTENT
        )
        lp.marginStart = DisplayUtils.dp2px(mActivity, 16f)

        val divHeight = resources.getDimensionPixelSize(R.dimen.common_divider_height)
        val divLp: RadioGroup.LayoutParams = RadioGroup.LayoutParams(-1, divHeight)
        val padding = DisplayUtils.dp2px(mActivity, 12f)
        // Each option is preceded by a divider view.
        for ((i, quality) in resources.getStringArray(R.array.record_quality).withIndex()) {
            val mDivider = View(mActivity)
            mDivider.layoutParams = divLp
            mDivider.setBackgroundColor(0xFFDFDFDF.toInt())
            contentView.addView(mDivider)

            val radioButton = RadioButton(mActivity)
            radioButton.id = i
            radioButton.layoutParams = lp
            radioButton.setPadding(padding, padding, padding, padding)
            radioButton.text = quality
            radioButton.textSize = 18f
            contentView.addView(radioButton)
        }
        contentView.check(selectedId)

        val alert = DialogIOSAlert(mActivity)
        alert.setTitle(getString(R.string.set_record_quality)).setCustomView(contentView)
            .setCancelable(false)
            .setNegativeButton(getString(R.string.common_cancel), null)
            .setPositiveButton(getString(R.string.common_confirm)) {
                selectedId = contentView.checkedRadioButtonId
                bleController.sendCommand(92, selectedId.toByte())
            }
            .show()
    }

    /**
     * Shown only when the device can erase or take notes. Option 0 deletes and option 1 edits the
     * note, each closing this dialog first; the title is the selected record's singer.
     */
    private fun showRecordOptions() {
        if (bleController.ability.isErase() || bleController.ability.isNote()) {
            val alert = DialogIOSAlert(mActivity)
            val optionValue = resources.getStringArray(R.array.record_options)
            val contentView = LinearLayout(mActivity)
            contentView.setOrientation(LinearLayout.VERTICAL)
            contentView.showDividers = LinearLayout.SHOW_DIVIDER_MIDDLE
            contentView.setBackgroundColor(Color.WHITE)

            var tv: TextView
            if (bleController.ability.isErase()) {
                tv = TextView(mActivity)
                tv.text = optionValue[0]
                tv.gravity = Gravity.CENTER
                tv.height = DisplayUtils.dp2px(mActivity, 50f)
                tv.textSize = 16f
                tv.setBackgroundResource(R.drawable.common_bg_white_has_divider_2)
                tv.setOnClickListener {
                    alert.dismiss()
                    requestDelete()
                }
                contentView.addView(tv)
            }

            if (bleController.ability.isNote()) {
                tv = TextView(mActivity)
                tv.text = optionValue[1]
                tv.gravity = Gravity.CENTER
                tv.height = DisplayUtils.dp2px(mActivity, 50f)
                tv.textSize = 16f
                tv.setBackgroundResource(R.drawable.common_bg_white_has_divider)
                tv.setOnClickListener {
                    alert.dismiss()
                    showNoteDialog(2)
                }
                contentView.addView(tv)
            }

            val bean = mAdapter.getSelectedItem()
            alert.setTitle(bean?.singer)
            alert.setCustomView(contentView)
            alert.setCancelable(true)
            alert.setNegativeButton(getString(R.string.common_cancel), null)
            alert.show()
        }
    }

    /**
     * Commands 83, 93, 8 and 6 go out with 50 ms gaps on a worker thread, so the sleeps never
     * block the UI. Their replies set the recording state, quality, play icon and volume.
     */
    private fun runRecordSetup() {
        // 在后台线程依次发送初始化指令
        thread {
            bleController.sendCommand(83)
            Thread.sleep(50)
            bleController.sendCommand(93)
            Thread.sleep(50)
            bleController.sendCommand(8)
            Thread.sleep(50)
            bleController.sendCommand(6, 0.toByte())
        }
    }

    /**
     * Holds the fragment strongly and reaches its private members directly; each reply is checked
     * against the session's address and then handled on the UI thread.
     */
    private class BleResponseHandler(private val fragment: SoundboxRecordFragment) : BleListener() {
        override fun onDataReceived(bleDevice: DeviceInfo, command: Int, status: Int, data: ByteArray) {
            // The manager is shared, so replies from other devices are dropped here.
            if (fragment.bleController.address != bleDevice.address) return
            fragment.mActivity.runOnUiThread {
                handleCommand(command, data, fragment, status)
            }
        }

        companion object {
            /**
             * One branch per command number. Many branches act only when status is 0x55, and any
             * unlisted command is ignored.
             */
            private fun handleCommand(command: Int, data: ByteArray, fragment: SoundboxRecordFragment, status: Int) {
                when (command) {
                    0 -> if (data.isNotEmpty()) {
                        val newSinger = data[0]
                    }
                    2 -> {
                        // Rows are redrawn so the marked row follows lyricIndex, and the timer
                        // stops until reply 50 restarts it.
                        fragment.mAdapter.notifyDataSetChanged()
                        fragment.tvSongTitle.text = fragment.bleController.lyricText
                        fragment.setTimerRunning(false)
                        // This starts a chain: 49 stores the total time and requests 50, and
                        // 50 turns the reported position into elapsedMs.
                        fragment.bleController.sendCommand(49)
                    }
                    // The level is taken unsigned from the second byte when the first byte is 2.
                    12 -> if (data.size >= 2 && ByteUtil.unsigned(data[0], 0xFF) == 2) {
                        fragment.sbVolume.progress = ByteUtil.unsigned(data[1], 0xFF)
                    }
                    // Command 5 updates the volume bar only when status is not 0x55, and command 6
                    // only when it is; both read data[0] as a signed byte.
                    5 -> if (status != 0x55) {
                        fragment.sbVolume.progress = data[0].toInt()
                    }
                    6 -> if (status == 0x55) {
                        fragment.sbVolume.progress = data[0].toInt()
                    }
                    7 -> {
                        // With listMode 1 the media bar shows, the icon becomes pause, and
                        // cycleMode is forced to 0 via command 13; otherwise the icon becomes
                        // play.
                        fragment.ivPlayState.setImageResource(
                            if (fragment.bleController.listMode == 1) {
                                if (fragment.bleController.cycleMode.toInt() != 0) {
                                    // cycleMode is reset only if the send reports success,
                                    // so a failed send is tried again on the next command 7.
                                    if (fragment.bleController.sendCommand(13, 0.toByte())) fragment.bleController.cycleMode = 0
                                }
                                fragment.clMediaControl.visibility = View.VISIBLE
                                R.drawable.ic_soundbox_pause_white
                            } else {
                                R.drawable.ic_soundbox_play_white
                            }
                        )
                        // The progress countdown runs only while listMode is 1.
                        fragment.setTimerRunning(fragment.bleController.listMode == 1)
                    }
                    // Same as reply 7 for the icon and bar, but listMode 1 also sends command 1;
                    // the timer is not touched.
                    8 -> fragment.ivPlayState.setImageResource(
                        if (fragment.bleController.listMode == 1) {
                            fragment.bleController.sendCommand(1)
                            fragment.clMediaControl.visibility = View.VISIBLE
                            R.drawable.ic_soundbox_pause_white
                        } else {
                            R.drawable.ic_soundbox_play_white
                        }
                    )
                    19 -> {
                        if (fragment.bleController.singerSongList != null) {
                            // a full page of 20 means more records may follow
                            if (fragment.bleController.singerSongList.size % 20 == 0) {
                                fragment.refreshLayout.setEnableLoadMore(true)
                                fragment.hasMore = true
                            }
                        }
                        fragment.refreshRecordState()
                    }
                    // A zero first byte closes the list popup and any open note dialog, and drops
                    // the selection.
                    20 -> if (data[0] == 0.toByte()) {
                        fragment.recordListWindow!!.dismiss()
                        fragment.mAdapter.clearDialogShow()
                    }
                    // A successful seek reply asks for 30, whose reply asks for 50, which resyncs
                    // elapsedMs and the timer.
                    29 -> if (status == 0x55) {
                        fragment.bleController.sendCommand(30)
                    }
                    30 -> {
                        fragment.bleController.sendCommand(50)
                        fragment.recordMillis = System.currentTimeMillis()
                    }
                    49 -> {
                        // The total time comes from BytesUtil.toInt on the reply bytes, and the
                        // position request is stamped with recordMillis.
                        fragment.setDurationMs(BytesUtil.toInt(data))
                        fragment.bleController.sendCommand(50)
                        fragment.recordMillis = System.currentTimeMillis()
                    }
                    50 -> {
                        // Example: if the device reports 12000 and 300 ms have passed since
                        // recordMillis, elapsedMs becomes 12300.
                        fragment.elapsedMs = (BytesUtil.toInt(data) + (System.currentTimeMillis() - fragment.recordMillis)).toInt()
                        fragment.updateProgress(fragment.elapsedMs)
                        fragment.setTimerRunning(fragment.bleController.listMode == 1)
                    }
                    // Recording started: the button shows state 1 and the stop button is enabled.
                    80 -> if (status == 0x55) {
                        fragment.mView.recordButton.isEnabled = true
                        fragment.mView.recordButton.setState(1)
                        fragment.mView.ivRecordStop.isEnabled = true
                    }
                    81 -> if (status == 0x55) {
                        fragment.mView.recordButton.isEnabled = true
                        fragment.mView.recordButton.setState(0)
                        // -16676864 is 0xFF018800 as an Int, the color initViews sets. The
                        // chronometer is stopped and reset to zero.
                        fragment.mView.recordButton.setColor(-16676864)
                        fragment.mView.ivRecordStop.isEnabled = false
                        fragment.mView.ivRecordingAnim.setImageResource(R.drawable.gif_recording)
                        fragment.mView.tvRecordingTime.stop()
                        fragment.mView.tvRecordingTime.base = SystemClock.elapsedRealtime()
                        // The next command 85 then takes the new record, the last in the list, as
                        // the selected song instead of refreshing the list.
                        fragment.busy = true
                    }
                    // The button returns to state 0 while the stop button stays enabled.
                    82 -> if (status == 0x55) {
                        fragment.mView.recordButton.isEnabled = true
                        fragment.mView.recordButton.setState(0)
                        fragment.mView.ivRecordStop.isEnabled = true
                    }
                    // data[0] is the recording state, data[1..2] the elapsed seconds (low byte first)
                    83 -> {
                        // State 3: the chronometer shows the elapsed time but stays stopped.
                        // Example: 75 s sets the base 75000 ms back, showing 01:15. The list icon
                        // is disabled and greyed.
                        if (data[0] == 3.toByte()) {
                            val time: Int = (data[2].toInt() and 0xFF) shl 8 or (data[1].toInt() and 0xFF)
                            fragment.mView.recordButton.isEnabled = true
                            fragment.mView.recordButton.setState(0)
                            fragment.mView.recordButton.setColor(-16676864)
                            fragment.mView.ivRecordStop.isEnabled = true
                            fragment.mView.ivRecordingAnim.setImageResource(R.drawable.gif_recording)
                            fragment.mView.tvRecordingTime.base = SystemClock.elapsedRealtime() - time * 1000
                            fragment.mView.tvRecordingTime.stop()
                            fragment.mView.ivRecordList.setEnabled(false)
                            fragment.mView.ivRecordList.setColorFilter(-3355444)
                        } else if (data[0] == 2.toByte()) {
                            val time: Int = (data[2].toInt() and 0xFF) shl 8 or (data[1].toInt() and 0xFF)
                            fragment.mView.recordButton.isEnabled = true
                            fragment.mView.recordButton.setState(1)
                            fragment.mView.recordButton.setColor(-65536)
                            fragment.mView.ivRecordStop.isEnabled = true
                            Glide.with(fragment.mActivity).asGif().load(R.drawable.gif_recording).into(fragment.mView.ivRecordingAnim)
                            fragment.mView.tvRecordingTime.base = SystemClock.elapsedRealtime() - time * 1000
                            fragment.mView.tvRecordingTime.start()
                            fragment.clMediaControl.visibility = View.GONE
                            fragment.bleController.lyricIndex = -1
                            fragment.bleController.lyricText = ""
                            if (fragment.recordListWindow != null && fragment.recordListWindow!!.isShowing)
                                fragment.recordListWindow!!.dismiss()
                            fragment.refreshRecordState()
                            fragment.mView.ivRecordList.setEnabled(false)
                            fragment.mView.ivRecordList.setColorFilter(-3355444)
                        } else if (data[0] == 1.toByte()) {
                            fragment.mView.recordButton.isEnabled = true
                            fragment.mView.recordButton.setState(0)
                            fragment.mView.recordButton.setColor(-16676864)
                            fragment.mView.ivRecordStop.isEnabled = false
                            fragment.mView.ivRecordingAnim.setImageResource(R.drawable.gif_recording)
                            fragment.mView.tvRecordingTime.base = SystemClock.elapsedRealtime()
                            fragment.mView.tvRecordingTime.stop()
                            fragment.mView.ivRecordList.setEnabled(true)
                            fragment.mView.ivRecordList.setColorFilter(fragment.mActivity.resources.getColor(R.color.colorPrimary))
                        }
                    }
                    85 -> {
                        // The return leaves handleCommand, so nothing happens without a list.
                        if (fragment.bleController.singerSongList == null) return
                        if (fragment.busy) {
                            fragment.busy = false
                            // The new record, added last to the list, becomes the selected song.
                            // While more pages are to come it is taken out, as loading more brings it.
                            fragment.mAdapter.setSelectedItem(fragment.bleController.singerSongList.last())
                            if (fragment.hasMore) {
                                fragment.bleController.singerSongList.remove(fragment.mAdapter.getSelectedItem())
                            }
                            // Category 8 devices skip the save dialog, so the selection remains
                            // but no note is sent.
                            if (fragment.bleController.ability.category != 8) fragment.showNoteDialog(1)
                        } else {
                            // Without a pending new recording, the device list is shown again,
                            // which ends any local filter view.
                            val list = fragment.bleController.singerSongList
                            if (list != null) {
                                fragment.mAdapter.setData(list)
                            }
                        }
                    }
                    86 -> {
                        fragment.alert?.dismiss()
                        // The dialog closes on every reply 86, but rows change only with more than
                        // two bytes and a selection.
                        if (data.size <= 2 || fragment.mAdapter.getSelectedItem() == null) return
                        // The id is the first two bytes, low first, read through hex. Example:
                        // 0x2C, 0x01 gives "012C", which is 300. The remaining bytes are turned
                        // into text through BytesUtil.
                        val songIdHex = String.format("%02X%02X", data[1], data[0])
                        val id = songIdHex.toInt(16)
                        var nameAndSinger = BytesUtil.fromHexString(BytesUtil.toHexString(data.copyOfRange(2, data.size)))
                        var singer = ""
                        // the first 29 characters are the name, the rest is the singer
                        if (nameAndSinger.length > 29) {
                            singer = nameAndSinger.substring(29)
                            nameAndSinger = nameAndSinger.substring(0, 29)
                        }
                        fragment.mAdapter.getSelectedItem()!!.id = id
                        fragment.mAdapter.getSelectedItem()!!.songName = nameAndSinger
                        fragment.mAdapter.getSelectedItem()!!.singer = singer
                        fragment.mAdapter.notifyDataSetChanged()
                    }
                    // Playing started, so the media bar shows; the row mark follows from replies
                    // that change lyricIndex.
                    87 -> if (status == 0x55) {
                        fragment.clMediaControl.visibility = View.VISIBLE
                    }
                    88 -> if (status == 0x55) {
                        // The media bar is hidden when the deleted record is the current one.
                        if (fragment.bleController.lyricIndex == fragment.mAdapter.getSelectedItem()!!.id) {
                            fragment.clMediaControl.visibility = View.GONE
                        }
                        // This size check keeps removeAt within range. The selection is cleared
                        // only when a row was actually removed.
                        if (fragment.mAdapter.data.size > fragment.mAdapter.selectedPosition) {
                            fragment.mAdapter.data.removeAt(fragment.mAdapter.selectedPosition)
                            // When the adapter shows searchResultList, the record is also taken
                            // out of the device list. When it shows that list itself, removeAt
                            // already did it, hence the identity check.
                            if (fragment.mAdapter.data !== fragment.bleController.singerSongList) {
                                fragment.bleController.singerSongList?.remove(fragment.mAdapter.getSelectedItem())
                            }
                            fragment.mAdapter.notifyItemRemoved(fragment.mAdapter.selectedPosition)
                            ToastUtil.show(fragment.mActivity, R.string.str_delete_success_txt)
                            fragment.mAdapter.setSelectedItem(null)
                        }
                    }
                    92 -> if (status == 0x55) {
                        // Replies 92 and 93 both store the first byte as the quality index the
                        // dialog will pre-check.
                        fragment.recordQuality = data[0].toInt()
                    }
                    93 -> if (data.isNotEmpty()) {
                        fragment.recordQuality = data[0].toInt()
                    }
                    // Playback ended or stopped: the bar and lyric state are cleared, the list
                    // closes and the rows are redrawn.
                    94 -> {
                        fragment.clMediaControl.visibility = View.GONE
                        fragment.bleController.lyricIndex = -1
                        fragment.bleController.lyricText = ""
                        if (fragment.recordListWindow != null && fragment.recordListWindow!!.isShowing)
                            fragment.recordListWindow!!.dismiss()
                        fragment.refreshRecordState()
                    }
                }
            }
        }
    }

    /** Hides the volume panel (message 101) three seconds after it was last used. */
    private class UiHandler(private val fragment: SoundboxRecordFragment) : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Only message 101 is handled; ivVolume removes it when the panel is hidden by hand,
            // and the seek bar removes it during a drag.
            if (msg.what == 101) {
                fragment.llVolume.visibility = View.GONE
            }
        }
    }

    /** Shows how much of the note's length is used, as "12/60". */
    private class NoteLengthWatcher(private val binding: DialogSetNoteBinding, private val maxLength: Int) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            binding.tvNum.text = String.format("%d/$maxLength", s?.length ?: 0)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }

    /**
     * The recordings in the list window. The row of the record playing now (id == lyricIndex) is
     * marked; a tap plays a record (87), a long press selects it and opens the record options.
     * It shows the very list it is given, so a row removed here is gone from that list too.
     */
    private class RecordListAdapter(private val fragment: SoundboxRecordFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * The list object passed to setData is kept as is, so it may be singerSongList or
         * searchResultList.
         */
        private var rows: MutableList<SongBean> = ArrayList()
        private var selected: SongBean? = null
        var selectedPosition = -1

        /**
         * Exposes the live rows so reply 88 can remove a row in place.
         */
        val data: MutableList<SongBean>
            get() = rows

        fun setData(list: MutableList<SongBean>?) {
            // Null gives a new empty list, which clear uses; every call redraws all rows.
            rows = list ?: ArrayList()
            notifyDataSetChanged()
        }

        fun clear() {
            setData(null)
        }

        fun getSelectedItem(): SongBean? = selected

        fun setSelectedItem(bean: SongBean?) {
            selected = bean
            // The position is looked up in the current rows at selection time; -1 when the bean is
            // not among them.
            selectedPosition = if (bean == null) -1 else rows.indexOf(bean)
        }

        /** The card is gone: no note dialog or selection about one of its records stays. */
        fun clearDialogShow() {
            // Closes the note dialog, if any, and drops the selection.
            fragment.alert?.dismiss()
            setSelectedItem(null)
        }

        override fun getItemCount(): Int = rows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.view_soundbox_song_list_item, parent, false)
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val bean = rows[position]
            // The playing row is the one whose id equals lyricIndex; it gets colorPrimary text and
            // the visible marker, and other rows get colorText with the marker hidden.
            val playing = bean.id == fragment.bleController.lyricIndex
            val name = holder.itemView.findViewById<TextView>(R.id.TextView_songName)!!
            name.text = bean.songName
            name.setTextColor(fragment.resources.getColor(if (playing) R.color.colorPrimary else R.color.colorText))
            holder.itemView.findViewById<TextView>(R.id.TextView_singer)!!.text = bean.singer
            holder.itemView.findViewById<View>(R.id.v_selected)!!.visibility = if (playing) View.VISIBLE else View.INVISIBLE
            holder.itemView.setOnClickListener {
                // A tap sends 87 with the id low byte first; reply 87 shows the media bar.
                fragment.bleController.sendCommand(87, bean.id.toByte(), (bean.id shr 8).toByte())
            }
            holder.itemView.setOnLongClickListener {
                // A long press selects the row and opens the options, and the event is consumed so
                // no tap follows.
                setSelectedItem(bean)
                fragment.showRecordOptions()
                true
            }
        }
    }

    companion object
}
