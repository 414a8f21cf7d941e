package com.solrerel.voice.ui.fragment

import android.os.SystemClock
import android.view.View
import com.bumptech.glide.Glide
import com.solrerel.voice.wifiassistant.R
import unnamed.BleListener
import unnamed.BytesUtil
import unnamed.ByteUtil
import unnamed.DeviceInfo
import unnamed.ToastUtil

class SoundboxRecordFragment {

        /**
         * Receives device data for the fragment and applies it to the fragment's views, one
         * command at a time.
         */
        private class MyBleListener(private val fragment: SoundboxRecordFragment) : BleListener() {
            override fun onDataReceived(bleDevice: DeviceInfo, command: Int, status: Int, data: ByteArray) {
                // Events from any device other than the one this fragment's controller is bound to
                // are dropped.
                if (fragment.bleController.address != bleDevice.address) return
                // The handlers touch views, so every command is handled on the UI thread.
                fragment.mActivity.runOnUiThread {
                    handleCommand(command, data, fragment, status)
                }
            }

            companion object {
                /**
                 * Command codes not listed here are ignored. Many branches act only when status is
                 * 0x55, and a return in any branch ends handling of that event.
                 */
                private fun handleCommand(command: Int, data: ByteArray, fragment: SoundboxRecordFragment, status: Int) {
                    when (command) {
                        0 -> if (data.isNotEmpty()) {
                            val newSinger = data[0]
                        }
                        2 -> {
                            fragment.mAdapter.notifyDataSetChanged()
                            fragment.tvRecordName.text = fragment.bleController.lyricText
                            fragment.setEditTime(false)
                            // This starts a chain: 49 stores the total time and requests 50, and
                            // 50 turns the reported position into playedTime.
                            fragment.bleController.sendCommand(49)
                        }
                        // This applies only to a payload of at least two bytes whose first byte is
                        // 2. The volume is read unsigned, so it falls in 0..255.
                        12 -> if (data.size >= 2 && ByteUtil.unsigned(data[0], 0xFF) == 2) {
                            fragment.sbVolume.progress = ByteUtil.unsigned(data[1], 0xFF)
                        }
                        // Commands 5 and 6 both set the volume, but under opposite status
                        // conditions.
                        5 -> if (status != 0x55) {
                            fragment.sbVolume.progress = data[0].toInt()
                        }
                        6 -> if (status == 0x55) {
                            fragment.sbVolume.progress = data[0].toInt()
                        }
                        7 -> {
                            fragment.ivPlayState.setImageResource(
                                if (fragment.bleController.listMode == 1) {
                                    if (fragment.bleController.visibleIndex != 0) {
                                        // visibleIndex is reset only if the send reports success,
                                        // so a failed send is tried again on the next command 7.
                                        if (fragment.bleController.sendCommand(13, 0.toByte())) fragment.bleController.visibleIndex = 0
                                    }
                                    fragment.clMediaControl.visibility = View.VISIBLE
                                    R.drawable.ic_soundbox_pause_white
                                } else {
                                    R.drawable.ic_soundbox_play_white
                                }
                            )
                            // Editing the time is enabled only while listMode is 1.
                            fragment.setEditTime(fragment.bleController.listMode == 1)
                        }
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
                            if (fragment.bleController.recordList != null) {
                                // a full page of 20 means more records may follow
                                if (fragment.bleController.recordList.size % 20 == 0) {
                                    // An empty list also counts as a full page, because 0 % 20 ==
                                    // 0.
                                    fragment.refreshLayout.C(true)
                                    fragment.isHasMore = true
                                }
                            }
                            fragment.refreshRecordState()
                        }
                        20 -> if (data[0] == 0.toByte()) {
                            fragment.listWindow!!.dismiss()
                            fragment.mAdapter.clearDialogShow()
                        }
                        29 -> if (status == 0x55) {
                            fragment.bleController.sendCommand(30)
                        }
                        30 -> {
                            fragment.bleController.sendCommand(50)
                            // recordMillis marks when 50 was requested, so the reply can be
                            // corrected for the time it took to arrive.
                            fragment.recordMillis = System.currentTimeMillis()
                        }
                        49 -> {
                            fragment.totalTime = BytesUtil.toInt(data)
                            fragment.bleController.sendCommand(50)
                            fragment.recordMillis = System.currentTimeMillis()
                        }
                        50 -> {
                            // Example: if the device reports 12000 and 300 ms have passed since
                            // recordMillis, playedTime becomes 12300.
                            fragment.playedTime = (BytesUtil.toInt(data) + (System.currentTimeMillis() - fragment.recordMillis)).toInt()
                            fragment.updatePlayProgress(fragment.playedTime)
                            fragment.setEditTime(fragment.bleController.listMode == 1)
                        }
                        80 -> if (status == 0x55) {
                            fragment.mView.recordButton.isEnabled = true
                            fragment.mView.recordButton.setState(1)
                            fragment.mView.recordStopButton.isEnabled = true
                        }
                        81 -> if (status == 0x55) {
                            fragment.mView.recordButton.isEnabled = true
                            fragment.mView.recordButton.setState(0)
                            fragment.mView.recordButton.setColor(-16676864)
                            fragment.mView.recordStopButton.isEnabled = false
                            fragment.mView.recordingAnim.setImageResource(R.drawable.gif_recording)
                            fragment.mView.recordingTime.stop()
                            fragment.mView.recordingTime.base = SystemClock.elapsedRealtime()
                            // The next command 85 then takes the first record as the selected song
                            // instead of refreshing the list.
                            fragment.isBusy = true
                        }
                        82 -> if (status == 0x55) {
                            fragment.mView.recordButton.isEnabled = true
                            fragment.mView.recordButton.setState(0)
                            fragment.mView.recordStopButton.isEnabled = true
                        }
                        // data[0] is the recording state, data[1..2] the elapsed seconds (low byte first)
                        83 -> {
                            // States 2 and 3 read data[1] and data[2], so their payload needs at
                            // least three bytes.
                            if (data[0] == 3.toByte()) {
                                // Example: data[1] = 0x2C and data[2] = 0x01 give 0x012C = 300
                                // seconds.
                                val time: Int = (data[2].toInt() and 0xFF) shl 8 or (data[1].toInt() and 0xFF)
                                fragment.mView.recordButton.isEnabled = true
                                fragment.mView.recordButton.setState(0)
                                fragment.mView.recordButton.setColor(-16676864)
                                fragment.mView.recordStopButton.isEnabled = true
                                fragment.mView.recordingAnim.setImageResource(R.drawable.gif_recording)
                                // The base is moved back by the elapsed time, so the chronometer
                                // shows 5:00 for 300 seconds. For state 3 it is then held still.
                                fragment.mView.recordingTime.base = SystemClock.elapsedRealtime() - time * 1000
                                fragment.mView.recordingTime.stop()
                                fragment.mView.recordListButton.setEnabled(false)
                                fragment.mView.recordListButton.setColorFilter(-3355444)
                            } else if (data[0] == 2.toByte()) {
                                val time: Int = (data[2].toInt() and 0xFF) shl 8 or (data[1].toInt() and 0xFF)
                                fragment.mView.recordButton.isEnabled = true
                                fragment.mView.recordButton.setState(1)
                                fragment.mView.recordButton.setColor(-65536)
                                fragment.mView.recordStopButton.isEnabled = true
                                Glide.with(fragment.mActivity).asGif().load(R.drawable.gif_recording).into(fragment.mView.recordingAnim)
                                fragment.mView.recordingTime.base = SystemClock.elapsedRealtime() - time * 1000
                                // Only state 2 runs the chronometer. State 1 resets it to zero and
                                // enables the record list button again.
                                fragment.mView.recordingTime.start()
                                fragment.clMediaControl.visibility = View.GONE
                                // Clearing the lyric state here matches command 94.
                                fragment.bleController.lyricIndex = -1
                                fragment.bleController.lyricText = ""
                                if (fragment.listWindow != null && fragment.listWindow!!.isShowing)
                                    fragment.listWindow!!.dismiss()
                                fragment.refreshRecordState()
                                fragment.mView.recordListButton.setEnabled(false)
                                fragment.mView.recordListButton.setColorFilter(-3355444)
                            } else if (data[0] == 1.toByte()) {
                                fragment.mView.recordButton.isEnabled = true
                                fragment.mView.recordButton.setState(0)
                                fragment.mView.recordButton.setColor(-16676864)
                                fragment.mView.recordStopButton.isEnabled = false
                                fragment.mView.recordingAnim.setImageResource(R.drawable.gif_recording)
                                fragment.mView.recordingTime.base = SystemClock.elapsedRealtime()
                                fragment.mView.recordingTime.stop()
                                fragment.mView.recordListButton.setEnabled(true)
                                fragment.mView.recordListButton.setColorFilter(fragment.mActivity.resources.getColor(R.color.colorPrimary))
                            }
                        }
                        85 -> {
                            if (fragment.bleController.recordList == null) return
                            if (fragment.isBusy) {
                                fragment.isBusy = false
                                // The first record becomes the selected song and is taken out of
                                // the list.
                                fragment.mAdapter.selectedSong = fragment.bleController.recordList.removeFirst()
                                if (fragment.isHasMore) {
                                    fragment.bleController.recordList.remove(fragment.mAdapter.selectedSong)
                                }
                                // For category 8 the note dialog is not shown.
                                if (fragment.bleController.ability.category != 8) fragment.showNoteDialogFrom(1)
                            } else {
                                val list = fragment.bleController.recordList
                                if (list != null) {
                                    fragment.mAdapter.setRecordList(list)
                                }
                            }
                        }
                        86 -> {
                            // Any open alert is dismissed before the payload is checked, even when
                            // the payload is too short.
                            fragment.currentAlert?.dismiss()
                            // The payload needs more than two bytes: two id bytes plus at least
                            // one name byte.
                            if (data.size <= 2 || fragment.mAdapter.selectedSong == null) return
                            // The id is little-endian. Example: data[0] = 0x05 and data[1] = 0x01
                            // give "0105", which is 261.
                            val songIdHex = String.format("%02X%02X", data[1], data[0])
                            val id = songIdHex.toInt(16)
                            var nameAndSinger = BytesUtil.fromHexString(BytesUtil.toHexString(data.copyOfRange(2, data.size)))
                            var singer = ""
                            // the first 29 characters are the name, the rest is the singer
                            if (nameAndSinger.length > 29) {
                                singer = nameAndSinger.substring(29)
                                nameAndSinger = nameAndSinger.substring(0, 29)
                            }
                            fragment.mAdapter.selectedSong!!.id = id
                            fragment.mAdapter.selectedSong!!.songName = nameAndSinger
                            fragment.mAdapter.selectedSong!!.singer = singer
                            fragment.mAdapter.notifyDataSetChanged()
                        }
                        87 -> if (status == 0x55) {
                            fragment.clMediaControl.visibility = View.VISIBLE
                        }
                        88 -> if (status == 0x55) {
                            fragment.isDeleting = true
                            // The media controls are hidden when the deleted song is the one whose
                            // id equals lyricIndex.
                            if (fragment.bleController.lyricIndex == fragment.mAdapter.selectedSong!!.id) {
                                fragment.clMediaControl.visibility = View.GONE
                            }
                            // This size check keeps removeAt within range. selectedSong is cleared
                            // only when a row was actually removed.
                            if (fragment.mAdapter.data.size > fragment.mAdapter.selectedPosition) {
                                fragment.mAdapter.data.removeAt(fragment.mAdapter.selectedPosition)
                                fragment.mAdapter.notifyItemRemoved(fragment.mAdapter.selectedPosition)
                                ToastUtil.show(fragment.mActivity, R.string.str_delete_success_txt)
                                fragment.mAdapter.selectedSong = null
                            }
                        }
                        92 -> if (status == 0x55) {
                            fragment.recordQuality = data[0].toInt()
                        }
                        93 -> if (data.isNotEmpty()) {
                            fragment.recordQuality = data[0].toInt()
                        }
                        94 -> {
                            fragment.clMediaControl.visibility = View.GONE
                            fragment.bleController.lyricIndex = -1
                            fragment.bleController.lyricText = ""
                            if (fragment.listWindow != null && fragment.listWindow!!.isShowing)
                                fragment.listWindow!!.dismiss()
                            fragment.refreshRecordState()
                        }
                    }
                }
            }
        }
    }
