package com.solrerel.voice.ui.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout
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

import net.evdenex.app.telphone.core.DeviceManager
import net.evdenex.app.telphone.core.SongBean

import unnamed.AppUtils
import unnamed.BleController
import unnamed.ByteUtil
import unnamed.DateUtil
import unnamed.DisplayUtils
import unnamed.ToastUtil

class SoundboxRecordFragment : Fragment() {
    private var timer: CountDownTimer? = null
    private var recordMillis: Long = 0
    private var durationMs = 0
    private var elapsedMs = 0
    private var seeking = false
    private var progressHud: KProgressHUD? = null

    private lateinit var mView: FragmentSoundboxRecordBinding

    private lateinit var mActivity: SoundboxMainActivity

    private var telephoneService: DeviceManager? = null

    private lateinit var bleController: BleController

    private var busy = false
    private var alert: DialogIOSAlert? = null
    private var localMode = false
    private var recordListWindow: PopupWindow? = null
    private var recordList: RecyclerView? = null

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

    private val searchResultList by lazy { ArrayList<SongBean>() }

    private val mAdapter by lazy { RecordListAdapter(this) }
    private var recordQuality = 1
    private var hasMore = true
    /**
     * Built once on first use, so the chosen filters live in this closure and are still set the
     * next time the window opens.
     */
    private val searchWindow by lazy {
        // 查询录音记录
        val originalTimeString = "2000-01-01 00:00"
        val endTimeString = "2120-12-31 23:59"
        val durationLimit = 6000
        var beginTime = DateUtil.parse(originalTimeString, "yyyy-MM-dd HH:mm")
        var beginDate = ""
        var endTime = DateUtil.parse(endTimeString, "yyyy-MM-dd HH:mm")
        var endDate = ""
        var minDuration = 0
        var maxDuration = durationLimit
        val binding = PopupItemRecordSearchBinding.inflate(layoutInflater)
        val popupWindow = PopupWindow(binding.root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        binding.beginTimeCheckBox.setOnCheckedChangeListener { _, isChecked: Boolean ->
            if (isChecked) {
                DateTimePickerDialog(mActivity, originalTimeString, endTimeString)
                    .setTitle(getString(R.string.begin_time))
                    .setOnResultListener(object : DateTimePickerDialog.ResultHandler {
                        override fun onSubmit(time: String) {
                            beginDate = time
                            beginTime = DateUtil.parse(time, "yyyy-MM-dd HH:mm")
                            binding.beginTimeText.text = time
                            binding.beginTimeText.visibility = View.VISIBLE
                        }
                    }).show(DateUtil.formatNow("yyyy-MM-dd"))
            } else {
                binding.beginTimeText.visibility = View.INVISIBLE
                binding.beginTimeText.text = null
                // Unchecking restores the full default range rather than leaving the last picked
                // value.
                beginTime = DateUtil.parse(originalTimeString, "yyyy-MM-dd HH:mm")
                beginDate = ""
            }
        }
        binding.beginTimeText.setOnClickListener {
            DateTimePickerDialog(mActivity, originalTimeString, endTimeString)
                .setTitle(getString(R.string.begin_time))
                .setOnResultListener(object : DateTimePickerDialog.ResultHandler {
                    override fun onSubmit(time: String) {
                        beginDate = time
                        beginTime = DateUtil.parse(time, "yyyy-MM-dd HH:mm")
                        binding.beginTimeText.text = time
                    }
                }).show(beginDate)
        }
        binding.endTimeCheckBox.setOnCheckedChangeListener { _, isChecked: Boolean ->
            if (isChecked) {
                // With a begin time chosen, the end picker cannot go earlier than it.
                val minDateTime = if (binding.beginTimeCheckBox.isChecked) beginDate else originalTimeString
                DateTimePickerDialog(mActivity, minDateTime, endTimeString)
                    .setTitle(getString(R.string.end_time))
                    .setOnResultListener(object : DateTimePickerDialog.ResultHandler {
                        override fun onSubmit(time: String) {
                            endDate = time
                            endTime = DateUtil.parse(time, "yyyy-MM-dd HH:mm")
                            binding.endTimeText.text = time
                            binding.endTimeText.visibility = View.VISIBLE
                        }
                    }).show(if (binding.beginTimeCheckBox.isChecked) beginDate else DateUtil.formatNow("yyyy-MM-dd"))
            } else {
                binding.endTimeText.visibility = View.INVISIBLE
                binding.endTimeText.text = null
                endTime = DateUtil.parse(endTimeString, "yyyy-MM-dd HH:mm")
                endDate = ""
            }
        }
        binding.endTimeText.setOnClickListener {
            val minDateTime = if (binding.beginTimeCheckBox.isChecked) beginDate else originalTimeString
            DateTimePickerDialog(mActivity, minDateTime, endTimeString)
                .setTitle(getString(R.string.end_time))
                .setOnResultListener(object : DateTimePickerDialog.ResultHandler {
                    override fun onSubmit(time: String) {
                        endDate = time
                        endTime = DateUtil.parse(time, "yyyy-MM-dd HH:mm")
                        binding.endTimeText.text = time
                    }
                }).show(endDate)
        }
        binding.minTimeCheckBox.setOnCheckedChangeListener { _, isChecked: Boolean ->
            if (isChecked) {
                TimeRangePickerDialog(mActivity, 0, durationLimit)
                    .setTitle(getString(R.string.min_recording_duration))
                    .setOnResultListener(object : TimeRangePickerDialog.ResultHandler {
                        override fun onSubmit(hour: Int, min: Int) {
                            // Durations are kept in minutes, so 1 h 30 min becomes 90.
                            // durationLimit 6000 is the largest value and still fits the 4-digit
                            // field.
                            minDuration = hour * 60 + min
                            binding.minTimeText.text = String.format(Locale.getDefault(), "%02d:%02d", hour, min)
                            binding.minTimeText.visibility = View.VISIBLE
                        }
                    }).show(0)
            } else {
                binding.minTimeText.visibility = View.INVISIBLE
                binding.minTimeText.text = ""
                minDuration = 0
            }
        }
        binding.minTimeText.setOnClickListener {
            TimeRangePickerDialog(mActivity, 0, durationLimit)
                .setTitle(getString(R.string.min_recording_duration))
                .setOnResultListener(object : TimeRangePickerDialog.ResultHandler {
                    override fun onSubmit(hour: Int, min: Int) {
                        minDuration = hour * 60 + min
                        binding.minTimeText.text = String.format(Locale.getDefault(), "%02d:%02d", hour, min)
                    }
                }).show(minDuration)
        }
        binding.maxTimeCheckBox.setOnCheckedChangeListener { _, isChecked: Boolean ->
            if (isChecked) {
                // The lower bound is minDuration as it is at the moment the picker opens.
                TimeRangePickerDialog(mActivity, minDuration, durationLimit)
                    .setTitle(getString(R.string.max_recording_duration))
                    .setOnResultListener(object : TimeRangePickerDialog.ResultHandler {
                        override fun onSubmit(hour: Int, min: Int) {
                            maxDuration = hour * 60 + min
                            binding.maxTimeText.text = String.format(Locale.getDefault(), "%02d:%02d", hour, min)
                            binding.maxTimeText.visibility = View.VISIBLE
                        }
                    }).show(minDuration)
            } else {
                binding.maxTimeText.visibility = View.INVISIBLE
                binding.maxTimeText.text = ""
                maxDuration = durationLimit
            }
        }
        binding.maxTimeText.setOnClickListener {
            TimeRangePickerDialog(mActivity, minDuration, durationLimit)
                .setTitle(getString(R.string.max_recording_duration))
                .setOnResultListener(object : TimeRangePickerDialog.ResultHandler {
                    override fun onSubmit(hour: Int, min: Int) {
                        maxDuration = hour * 60 + min
                        binding.maxTimeText.text = String.format(Locale.getDefault(), "%02d:%02d", hour, min)
                    }
                }).show(maxDuration)
        }
        binding.keywordCheckBox.setOnCheckedChangeListener { _, _ -> }
        binding.searchButton.setOnClickListener {
            val beginTimeChecked = binding.beginTimeCheckBox.isChecked
            val endTimeChecked = binding.endTimeCheckBox.isChecked
            val minTimeChecked = binding.minTimeCheckBox.isChecked
            val maxTimeChecked = binding.maxTimeCheckBox.isChecked
            val keywordChecked = binding.keywordCheckBox.isChecked
            // At least one condition must be checked; otherwise nothing is sent.
            if (beginTimeChecked || endTimeChecked || minTimeChecked || maxTimeChecked || keywordChecked) {
                // The device query is fixed-width. It is begin time (14 digits), min duration (4
                // digits), end time (14 digits), max duration (4 digits), then the optional
                // keyword. Unchecked conditions still send their defaults, e.g. "20000101000000" +
                // "0000" for an unset begin time and no minimum.
                val params = DateUtil.format(beginTime, "yyyyMMddHHmmss") + String.format("%04d", minDuration) +
                        DateUtil.format(endTime, "yyyyMMddHHmmss") + String.format("%04d", maxDuration) +
                        (if (keywordChecked) binding.keywordInput.text.toString() else "")
                val bytes = ByteUtil.stringToBytes(params)
                val pack = ByteArray(bytes.size + 3)
                pack[0] = 8
                pack[1] = 2
                pack[2] = 1
                System.arraycopy(bytes, 0, pack, 3, bytes.size)
                // The cached list, adapter and window are reset only if the command was accepted.
                // A failed send keeps the current results.
                if (bleController.sendCommand(84, *pack)) {
                    bleController.singerSongList?.clear()
                    mAdapter.setData(null)
                    popupWindow.dismiss()
                    refreshLayout.C(false)
                    showHud()
                }
            } else {
                ToastUtil.show(mActivity, R.string.plz_select_one_query_conditions)
            }
        }
        popupWindow
    }
    private val mHandler: UiHandler by lazy { UiHandler(this) }
    private val mMediaCallback: BleResponseHandler by lazy { BleResponseHandler(this) }

    private fun initViews() {
        mView.navView.setLeftIcon(R.drawable.nav_back_icon)
        mView.navView.setOnNavListener { navButton: NavView.NavButton ->
            if (navButton == NavView.NavButton.LeftBtnIcon) {
                mActivity.finish()
            } else if (navButton == NavView.NavButton.RightBtnIcon) {
                showQualityDialog()
            }
        }

        // For category 8 the stop button and quality menu are hidden, and the record button
        // carries the stop icon. Its second press sends 81, the same as the stop button.
        if (bleController.ability.category == 8) {
            mView.navView.setShowRightIcon(false)
            mView.recordStopButton.visibility = View.GONE
            mView.recordButton.setIcon(R.drawable.ic_record_stop)
        }

        mView.recordButton.isEnabled = false
        mView.recordButton.setColor(0xFF018800.toInt())
        mView.recordButton.setOnRecordButtonClickListener { type: Int ->
            if (type == 1) {
                bleController.sendCommand(80)
                Glide.with(mActivity).l().y0(R.drawable.gif_recording).into(mView.recordingAnim)
            } else {
                if (bleController.ability.category == 8) {
                    bleController.sendCommand(81)
                } else {
                    bleController.sendCommand(82)
                }
                mView.recordingAnim.setImageResource(R.drawable.gif_recording)
            }
            // Disabled after every press, so repeated taps send nothing more while it stays
            // disabled.
            mView.recordButton.isEnabled = false
        }

        mView.recordStopButton.isEnabled = false
        mView.recordStopButton.setOnClickListener {
            bleController.sendCommand(81)
        }

        initListView()
        mView.recordListButton.isEnabled = false
        mView.recordListButton.setOnClickListener {
            val list = bleController.singerSongList
            // The first page is requested only when nothing is cached. Otherwise the cached list
            // is shown as is. Either way the window opens.
            if (list.isNullOrEmpty()) {
                val result = bleController.sendCommand(3, 0.toByte(), 0.toByte(), 20.toByte(), 0.toByte())
                if (result) {
                    localMode = false
                    refreshLayout.C(false)
                    hasMore = false
                    showHud()
                }
            } else {
                mAdapter.setData(bleController.singerSongList)
            }
            recordListWindow!!.showAtLocation(mView.root, Gravity.CENTER, 0, 0)
        }
    }

    private fun initListView() {
        val recordListBinding = PopupItemRecordListBinding.inflate(layoutInflater)
        recordListBinding.closeText.setOnClickListener { this.recordListWindow!!.dismiss() }
        recordList = recordListBinding.recordListView
        refreshLayout = recordListBinding.refreshLayout

        refreshLayout.F {
            val result = bleController.sendCommand(3, 0.toByte(), 0.toByte(), 20.toByte(), 0.toByte())
            if (result) {
                localMode = false
                // The list is cleared only after the command is accepted, so a failed send leaves
                // the shown records in place.
                bleController.singerSongList?.clear()
                mAdapter.clear()
                showHud()
            }
            refreshLayout.t()
        }
        refreshLayout.E {
            val list = bleController.singerSongList
            // With an empty or null list the start becomes 0, so loading more begins from the
            // first record.
            var startId = if (list != null && list.size > 0) list.last().id else -1
            startId++
            val startIndex = startId and 0xFFFF
            // `and` binds looser than `+`, so this is (startId + 19) & 0xFFFF. Both values go out
            // as 16-bit little-endian. If the last cached id is 39, it sends start 40 and 59.
            val fetchNum = startId + 19 and 0xFFFF
            val result = bleController.sendCommand(
                3,
                startIndex.toByte(),
                (startIndex shr 8).toByte(),
                fetchNum.toByte(),
                (fetchNum shr 8).toByte()
            )
            if (result) {
                refreshLayout.C(false)
                hasMore = false
                showHud()
            }
            refreshLayout.o()
        }
        recordListBinding.recordListView.addItemDecoration(DividerItemDecoration(mActivity, DividerItemDecoration.VERTICAL))
        recordListBinding.recordListView.setAdapter(mAdapter)

        recordListBinding.searchMusicInput.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val singerSongList = bleController.singerSongList
                // With nothing cached, typing changes neither the list nor the clear icon.
                if (singerSongList.isNullOrEmpty()) {
                    return
                }
                // Both a null and an empty query restore the full list.
                if (s?.isEmpty() != false) {
                    recordListBinding.clearImage.visibility = View.GONE
                    mAdapter.setData(singerSongList)
                } else {
                    recordListBinding.clearImage.visibility = View.VISIBLE
                    searchResultList.clear()
                    for (bean in singerSongList) {
                        // Case-insensitive match on songName or singer. searchResultList is reused
                        // and refilled on every change.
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
        recordListBinding.clearImage.setOnClickListener { recordListBinding.searchMusicInput.text!!.clear() }
        // The search button is hidden when the device lacks search ability.
        if (!bleController.ability.isSearch()) {
            recordListBinding.searchImage.visibility = View.GONE
        }
        recordListBinding.searchImage.setOnClickListener { showSearchWindow() }
        // 列表模式下的媒体工具条
        clMediaControl = recordListBinding.controlLayout
        tvSongTitle = recordListBinding.recordNameText
        sbRecordProgress = recordListBinding.recordSeekBar
        tvStartTime = recordListBinding.songStartTimeText
        tvEndTime = recordListBinding.songEndTimeText
        sbVolume = recordListBinding.volumeSeekBar
        ivPlayState = recordListBinding.playStateImage
        ivVolume = recordListBinding.volumeImage
        llVolume = recordListBinding.volumeControlLayout
        ivVolume.setOnClickListener {
            if (llVolume.visibility == View.VISIBLE) {
                // The delayed message 101 posted when the panel opened is dropped when the panel
                // is closed by tap.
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
            var trackingTouch = false
            // trackingTouch records whether the latest change came from the user. Only then does
            // releasing the bar send the level and re-arm message 101.
            override fun onProgressChanged(seekBar: VerticalSeekBar?, progress: Int, fromUser: Boolean) {
                setVolumeLevel(progress)
                trackingTouch = fromUser
            }

            override fun onStartTrackingTouch(seekBar: VerticalSeekBar?) {
                // Message 101 is cancelled while the volume bar is being dragged;
                // onStopTrackingTouch posts it again for 3 s later.
                mHandler.removeMessages(101)
            }

            override fun onStopTrackingTouch(seekBar: VerticalSeekBar?) {
                if (trackingTouch) {
                    mHandler.sendEmptyMessageDelayed(101, 3000)
                    bleController.sendCommand(5, 0.toByte(), (seekBar!!.progress).toByte())
                }
            }
        })
        // 播放进度调节
        sbRecordProgress.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            private var pTick = 0
            private var startSeekTime: Long = 0
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) updateProgress((progress / 100.0 * durationMs).toInt())
                if (!seeking) pTick = progress
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
                startSeekTime = System.currentTimeMillis()
                seeking = true
            }

            // pTick holds the progress from before the drag, because onProgressChanged stops
            // updating it while seeking. The jump is (new − pTick) / 100 × durationMs. For
            // example, 10 → 35 on a 200000 ms track gives a jump of 50000 ms.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seeking = false
                val preTask = (System.currentTimeMillis() - startSeekTime).toInt()
                val diff = ((seekBar!!.progress - pTick) / 100.0 * durationMs).toInt()
                pTick = seekBar.progress
                elapsedMs += diff
                if (diff > 0) {
                    // When listMode is 1, the time spent dragging is taken off a forward jump. A
                    // 50000 ms jump with a 2000 ms drag sends 48. The value sent is whole seconds,
                    // low byte first.
                    val msec = abs((if (bleController.listMode == 1) diff - preTask else diff) / 1000)
                    bleController.sendCommand(29, 0.toByte(), msec.toByte(), (msec shr 8).toByte())
                } else {
                    // A zero jump also lands here, so it is sent with direction byte 1 and a value
                    // of 0.
                    val msec = abs((if (bleController.listMode == 1) diff + preTask else diff) / 1000)
                    bleController.sendCommand(29, 1.toByte(), msec.toByte(), (msec shr 8).toByte())
                }
            }
        })
        recordListBinding.reloadText.setOnClickListener {
            bleController.sendCommand(17, 1.toByte())
            // The timer is cancelled before the reset, so no later tick moves the bar off zero.
            setTimerRunning(false)
            updateProgress(0)
            setDurationMs(0)
        }
        recordListBinding.recordStopButton.setOnClickListener {
            bleController.sendCommand(17, 0.toByte())
            setTimerRunning(false)
            updateProgress(0)
            setDurationMs(0)
        }
        // 下面是播放工具条上的播放状态控制图标
        ivPlayState.setOnClickListener {
            if (bleController.listMode == 1) {
                // listMode changes only when the command was accepted, so it follows what was
                // actually sent.
                if (bleController.sendCommand(7, 0.toByte())) {
                    bleController.listMode = 0
                }
            } else {
                if (bleController.sendCommand(7, 1.toByte())) {
                    bleController.listMode = 1
                }
            }
        }
        recordListWindow = PopupWindow(recordListBinding.root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        recordListWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        recordListWindow!!.isOutsideTouchable = false
        recordListWindow!!.animationStyle = R.style.Animations_BottomPush
    }

    private fun showSearchWindow() {
        searchWindow.showAsDropDown(mView.navView, 0, 0)
    }

    /**
     * Levels 0, 1–5, 6–10 and 11–15 each get their own icon. A value above 15 leaves the current
     * icon in place.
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

    fun updateProgress(ms: Int) {
        if (durationMs > 0) {
            // Progress is a percentage of durationMs. 30000 of 120000 ms gives 25. Zero length is
            // skipped to avoid dividing by zero.
            sbRecordProgress.progress = (ms * 1.0 / durationMs * 100).toInt()
        }
        val sec = ms / 1000
        // Minutes are not capped at 59, so 3600000 ms shows as "60:00".
        val time = String.format(Locale.getDefault(), "%02d:%02d", sec / 60, sec % 60)
        tvStartTime.text = time
    }

    fun setDurationMs(ms: Int) {
        durationMs = ms
        val sec = ms / 1000
        // For example, 125000 ms shows as "02:05".
        val time = String.format(Locale.getDefault(), "%02d:%02d", sec / 60, sec % 60)
        tvEndTime.text = time
    }

    /**
     * @param running true:倒计时开始，false:取消倒计时
     */
    fun setTimerRunning(running: Boolean) {
        // Local to each timer, so it only says whether this countdown counted at least one tick.
        var active = false
        if (running) {
            // Any running countdown is cancelled first, so two timers never add to elapsedMs at
            // once.
            timer?.cancel()
            val total = (durationMs - elapsedMs).toLong()
            // The countdown covers only what is left (durationMs − elapsedMs) in 100 ms ticks.
            // Ticks during a drag do not advance elapsedMs.
            timer = object : CountDownTimer(total, 100) {
                override fun onTick(millisUntilFinished: Long) {
                    if (!seeking) {
                        elapsedMs += 100
                        updateProgress(elapsedMs)
                        active = true
                    }
                }

                // With zero or negative time left this fires at once with active still false, so
                // only the progress and length are reset.
                override fun onFinish() {
                    updateProgress(0)
                    setDurationMs(0)
                    if (active) {
                        // Playback state is cleared only when the finished entry's lyricIndex is
                        // the last adapter position.
                        if (bleController.lyricIndex == mAdapter.itemCount - 1) {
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
            timer?.cancel()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mView = FragmentSoundboxRecordBinding.inflate(inflater)
        mActivity = activity as SoundboxMainActivity
        telephoneService = DeviceManager.getInstance(mActivity)
        bleController = telephoneService!!.getDeviceSession(mActivity.currentMac)
        // Each new view starts with no current entry.
        bleController.lyricIndex = -1
        bleController.lyricText = ""
        initViews()
        return mView.root
    }

    override fun onPause() {
        super.onPause()
        recordListWindow?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
        // Paired with addDataListener in onResume, so responses are not handled while paused.
        telephoneService?.removeDataListener(mMediaCallback)
        clMediaControl.visibility = View.GONE
        setTimerRunning(false)
    }

    override fun onResume() {
        super.onResume()
        mView.recordButton.isEnabled = false
        mView.recordStopButton.isEnabled = false
        mView.recordListButton.isEnabled = false
        telephoneService!!.addDataListener(mMediaCallback)
        // The setup commands are posted 200 ms after resume. The three buttons stay disabled
        // meanwhile.
        Handler().postDelayed({ runRecordSetup() }, 200)
    }

    private fun showHud() {
        try {
            // A new HUD is made only when none is showing, so repeated calls do not stack
            // spinners.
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

    fun dismissHud() {
        try {
            if (progressHud != null && progressHud!!.isShowing()) {
                progressHud!!.dismiss()
            }
        } catch (e: Exception) {
        }
    }

    // 仅在本地模式下清空录音列表
    fun clearLocalRecords() {
        // Records fetched from the device (localMode false) are kept.
        if (localMode) {
            bleController.singerSongList?.clear()
            mAdapter.clear()
        }
    }

    private fun showNoteDialog(requestType: Int) {
        // requestType 2 is an edit. Editing is refused for the entry whose id equals lyricIndex.
        if (requestType == 2) {
            val bean = mAdapter.getSelectedItem()!!
            val mark = bean.id
            if (mark == bleController.lyricIndex) {
                Snackbar.make(recordListWindow!!.contentView, R.string.current_recording_cant_edit_note, Snackbar.LENGTH_SHORT).show()
                return
            }
        }
        val bean = mAdapter.getSelectedItem()!!
        val binding = DialogSetNoteBinding.inflate(layoutInflater)

        binding.root.setOnTouchListener { view, _ ->
            if (view !is EditText) {
                AppUtils.hideKeyboard(binding.editText)
            }
            false
        }
        // Without note ability the limit drops to 5 and the extra edit group is hidden.
        var maxLength = 60
        if (!bleController.ability.isNote()) {
            maxLength = 5
            binding.editBoxGroup.visibility = View.GONE
        } else {
            binding.editBoxGroup.visibility = View.VISIBLE
        }
        binding.numText.text = String.format("%d/$maxLength", 0)
        binding.editText.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        // The watcher is attached before setText, so it also sees the prefilled text.
        binding.editText.addTextChangedListener(NoteLengthWatcher(binding, maxLength))
        binding.nameText.text = bean.songName
        binding.editText.setText(bean.singer)
        binding.editText.setHint(R.string.add_remark)

        alert = DialogIOSAlert(mActivity)
        alert!!.setCancelable(false)
        alert!!.setTitle(getString(if (requestType == 1) R.string.save_file else R.string.edit_file))
            .setNegativeButton(getString(R.string.common_cancel)) {
                AppUtils.hideKeyboard(binding.editText)
                // For requestType 1, cancelling removes the selected entry from the cached list,
                // clears the selection and sends 89.
                if (requestType == 1) {
                    bleController.singerSongList.remove(mAdapter.getSelectedItem())
                    mAdapter.setSelectedItem(null)
                    bleController.sendCommand(89)
                }
            }.setPositiveButton(getString(R.string.common_confirm)) {
                AppUtils.hideKeyboard(binding.editText)
                val id = bean.id
                val note = binding.editText.text.toString()
                // The payload is the id as two bytes, low first, then the note bytes. Id 300 gives
                // 0x2C, 0x01.
                val idBytes = byteArrayOf(id.toByte(), (id shr 8).toByte())
                val noteBytes = ByteUtil.stringToBytes(note)
                val content = ByteArray(noteBytes.size + 2)
                System.arraycopy(idBytes, 0, content, 0, 2)
                System.arraycopy(noteBytes, 0, content, 2, noteBytes.size)
                bleController.sendCommand(86, *content)
            }.setView(binding.root)
            .show()
    }

    private fun requestDelete() {
        val bean = mAdapter.getSelectedItem()!!
        val mark = bean.id
        // Deleting is refused only when this entry is current and listMode is 1.
        if (mark == bleController.lyricIndex) {
            if (bleController.listMode == 1) {
                Snackbar.make(recordListWindow!!.contentView, R.string.current_recording_is_playing_cant_delete, Snackbar.LENGTH_SHORT).show()
                return
            }
        }
        DialogIOSAlert(mActivity)
            .setTitle(getString(R.string.str_warm_prompt_txt))
            .setMsg(getString(R.string.delete_record_file))
            .setNegativeButton(getString(R.string.common_cancel), null)
            .setPositiveButton(getString(R.string.common_delete)) {
                // The id goes out as two bytes, low byte first.
                bleController.sendCommand(88, mark.toByte(), (mark shr 8).toByte())
            }.show()
    }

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
        for ((i, quality) in resources.getStringArray(R.array.record_quality).withIndex()) {
            // A divider is added before every option, including the first.
            val mDivider = View(mActivity)
            mDivider.layoutParams = divLp
            mDivider.setBackgroundColor(0xFFDFDFDF.toInt())
            contentView.addView(mDivider)

            val radioButton = RadioButton(mActivity)
            // Each radio button's id is its array index, so check(recordQuality) preselects by
            // index and checkedRadioButtonId is the index that gets sent.
            radioButton.id = i
            radioButton.layoutParams = lp
            radioButton.setPadding(padding, padding, padding, padding)
            radioButton.text = quality
            radioButton.textSize = 18f
            contentView.addView(radioButton)
        }
        contentView.check(selectedId)

        val alert = DialogIOSAlert(mActivity)
        alert.setTitle(getString(R.string.set_record_quality)).setView(contentView)
            .setCancelable(false)
            .setNegativeButton(getString(R.string.common_cancel), null)
            .setPositiveButton(getString(R.string.common_confirm)) {
                selectedId = contentView.checkedRadioButtonId
                bleController.sendCommand(92, selectedId.toByte())
            }
            .show()
    }

    private fun showRecordOptions() {
        // With neither erase nor note ability, no dialog is shown.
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
                // Option 0 is always delete and option 1 is always note, whichever of them is
                // shown.
                tv.text = optionValue[0]
                tv.gravity = Gravity.CENTER
                tv.height = DisplayUtils.dp2px(mActivity, 50f)
                tv.textSize = 16f
                tv.setBackgroundResource(R.drawable.common_bg_white_has_divider_2)
                tv.setOnClickListener {
                    // The options dialog is dismissed before the next dialog opens.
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
            alert.setView(contentView)
            alert.setCancelable(true)
            alert.setNegativeButton(getString(R.string.common_cancel), null)
            alert.show()
        }
    }

    /**
     * Runs on its own thread, so the 50 ms sleeps keep the commands spaced out without blocking
     * the main thread.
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

    companion object
}
