/*
 * Reacts to packets from connected Bluetooth devices by command code: key presses that pick or
 * call chat targets, do-not-disturb sync, buffer and stream flow control, and voice streams to be
 * sent to the current target. Most state lives on NetWorkerService. target[0] holds the target id,
 * and target[1] holds its type, where 1 means a user and any other value a group. The service also
 * keeps the recording flag, the sending device address and handler messages used as timers. In
 * code 60 a device stream sets up a recording on its first packet, feeds 40-byte frames, and ends
 * on a header flag bit or a one-second timeout. startRecording prepares a recording and plays a
 * start tone, and when the tone ends sendRecordedVoice stops it and requests transmission.
 */
package com.solrerel.voice.network;

import android.Manifest;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.TempSessionInfo;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.entity.UserGroupBean;
import com.solrerel.voice.util.FriendUtils;
import com.solrerel.voice.util.NotificationUtils;
import com.solrerel.voice.wifiassistant.R;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import unnamed.AudioUtil;
import unnamed.BleListener;
import unnamed.BluetoothUtil;
import unnamed.DeviceInfo;
import unnamed.Logger;
import unnamed.PhoneUtil;
import unnamed.PrefsUtil;
import unnamed.SessionManager;

public class RecordingController extends BleListener {
    /**
     * Owning service. Every shared flag, target and handler timer used below is read and written
     * through it.
     */
    final NetWorkerService service;
    /**
     * Rotation counter over the shortcut keys for key 13. It is used modulo the list size and
     * reset to 0 only when the list is empty.
     */
    public int current = 0;
    /**
     * Rotation counter over the cached recent chats for key 18. It restarts at 0 whenever the
     * cache is reloaded.
     */
    public int recentIndex = 0;
    /**
     * Time of the last key 18 pick. When more than 20 seconds old, the next press reloads the
     * recent list.
     */
    public long lastReqRecentList;
    /**
     * Raw list cache of RecentChatBean rows walked by key 18.
     */
    public List mRecentChattingList;
    /**
     * Time of the last key 13 pick. Presses within 2 seconds of it are ignored.
     */
    public long lastShortcutReqTimeMillis;

    public RecordingController(NetWorkerService service) {
        this.service = service;
    }

    /**
     * Handles one device packet by cmdCode. Every branch except the code 0x33 ready check sits
     * inside the value.length != 0 block, so an empty value does nothing else.
     */
    @Override
    public void onDataReceived(DeviceInfo deviceInfo, int cmdCode, int responseCode, byte[] value) {
        // Commands from devices of type -1001 or marked disabled are dropped before anything
        // else, including logging.
        if (deviceInfo.getDeviceType() == -1001 || service.getDeviceManager(service).getDevice(deviceInfo.getAddress()).disabled) {
            return;
        }
        // While a sending device is recorded, packets from every other address are dropped, so
        // only one device at a time drives a stream.
        if (service.getSendingDeviceAddress(service) != null && !Objects.equals(service.getSendingDeviceAddress(service), deviceInfo.getAddress())) {
            Logger.log("当前正在有设备在发送语音数据....");
            return;
        }

        // 0x3c equals 60, the voice stream code below, whose payload bytes are left out of the
        // log.
        Logger.log("cmdCode > " + cmdCode + ((cmdCode != 0x3c) ? ", data > " + Arrays.toString(value) : ""));
        // Any packet that passes the filters cancels pending handler message 206.
        if (service.getHandler(service).hasMessages(206)) {
            service.getHandler(service).removeMessages(206);
        }
        // An empty 0x55 reply to code 0x33 from the device the service is connected to marks PTT
        // ready. The same reply from any other device is ignored.
        if (cmdCode == 0x33 && responseCode == 0x55 && value.length == 0 && service.getConnectedDevice(service) != null
                && Objects.equals(service.getConnectedDevice(service).address, deviceInfo.getAddress())) {
            service.setPttReady(service, true);
        }
        //处理设备的响应消息
        if (value.length != 0) {
            //record debug log
            if (responseCode == 0xaa) {
                // Response 0xaa is logged as an error reply and 0x55 as a normal reply. Anything
                // else is logged as received data, again without the bytes for code 0x3c.
                service.appendDebugLog(0, "BLE " + cmdCode + "->错误回应:" + Arrays.toString(value));
            } else if (responseCode == 0x55) {
                service.appendDebugLog(0, "BLE " + cmdCode + "->正常回应:" + Arrays.toString(value));
            } else {
                service.appendDebugLog(0, "BLE " + cmdCode + "->接收数据:" + ((cmdCode != 0x3c) ? Arrays.toString(value) : ""));
            }
            //处理设备的免打扰功能
            if (cmdCode == 0x05 && value.length > 2) {
                boolean typefaceBoolean = PrefsUtil.getBooleanWithDefault(service.getAppContext(), "doNotDisturb", false);
                boolean statusBoolean = value[2] == 1;
                if (!typefaceBoolean && statusBoolean) {
                    service.setDoNotDisturb(service, true);
                } else if (typefaceBoolean && !statusBoolean) {
                    service.setDoNotDisturb(service, false);
                }

            }
            // Code 0x06 with value[2] other than 1 turns do-not-disturb off, but only when the
            // deviceOpenDoNotDisturb preference is true.
            if (cmdCode == 0x06 && value.length > 2 && value[2] != 1) {
                if (PrefsUtil.getBooleanWithDefault(service.getAppContext(),
                        "deviceOpenDoNotDisturb", false)) {//关闭勿扰 模式
                    service.setDoNotDisturb(service, false);
                }
            }

            // These comparisons use decimal codes, so 33 here is a different code from 0x33 above.
            // Both 33 and 38 post message 212 after 50 ms.
            if (cmdCode == 33) {
                service.getHandler(service).sendEmptyMessageDelayed(212, 50);
            } else if (cmdCode == 38) {
                // Code 38 is debounced. A trigger within 500 ms of the last accepted one returns
                // without posting, and the time is recorded only when a post is made.
                if (System.currentTimeMillis() - service.getLastTriggerTime(service) < 500) {
                    return;
                }
                service.getHandler(service).sendEmptyMessageDelayed(212, 50);
                service.setLastTriggerTime(service, System.currentTimeMillis());
            } else if (cmdCode == 72) {
                // Code 72: value[0]=0 fires the stream timeout now, 1 starts a recording, and any
                // other value is ignored.
                if (value[0] == 0) {
                    // Removing first leaves exactly one MSG_STREAM_TIMEOUT in the queue before it
                    // is sent immediately.
                    service.getHandler(service).removeMessages(NetWorkerService.MSG_STREAM_TIMEOUT);
                    service.getHandler(service).sendEmptyMessage(NetWorkerService.MSG_STREAM_TIMEOUT);
                } else if (value[0] == 1) {
                    startRecording(deviceInfo);
                }
            } else if (cmdCode == 90) {
                // Code 90 cancels pending handler message 203.
                if (service.getHandler(service).hasMessages(203)) {
                    service.getHandler(service).removeMessages(203);
                }
            } else if (cmdCode == 65) {
                // The device is told the send succeeded with command 0x46 only when a device is
                // connected, hasInitialized is false and playback is not busy. The teardown after
                // this runs in every case.
                if (service.getConnectedDevice(service) != null
                        && !EvdenexIMApp.getInstance().hasInitialized
                        && !AudioUtil.isPlaybackBusy()) {
                    // 告知设备语音发送成功
                    boolean sended = service.getConnectedDevice(service).sendCommand(0x46, (byte) 0);
                    service.appendDebugLog(0, "BLE 告知设备语音发送成功>" + sended);
                } else {
                    service.appendDebugLog(0,
                            "BLE 告知设备语音发送成功>False 设备正在报警或者传统蓝牙正在放音");
                }
                // Same teardown as the end-of-stream flag in code 60: reset audio, clear recording
                // and the sending device, resume a held call on the handler thread, mark idle and
                // drop the device-speaking flag.
                service.resetAudio(service);
                service.recording = false;
                service.setSendingDeviceAddress(service, null);
                service.getHandler(service).post(new Runnable() {
                    @Override
                    public void run() {
                        if (SessionManager.getInstance().isInCall()) {
                            SessionManager.getInstance().resume();
                        }
                    }
                });
                service.setIdle(service, true);
                EvdenexIMApp.getInstance().setDeviceSpeaking(false);
                service.notifySendStopped();
                Logger.log("发送停止，继续播放");
            } else if (cmdCode == 66) {
                // Code 66: value[0]=1 marks the buffer full, and 0 zeroes the buffered size and
                // clears the full flag. Other values change nothing.
                if (value[0] == 1) {
                    service.setBufferFull(service, true);
                    Logger.log("BLE 报告缓存快要超出内存可分配区域了 <===");
                } else if (value[0] == 0) {
                    service.setBufferedSize(service, 0L);
                    service.setBufferFull(service, false);
                    Logger.log("BLE 报告缓存快要播放完毕了给新数据吧  ===>");
                }
            } else if (cmdCode == 68) {
                // Code 68 carries a key id in value[0]. Ids not listed below are ignored.
                switch (value[0]) {
                    case 12:
                        // Key 12 while monitoring only ends monitoring, clears device speaking and
                        // restores audio outside a call, then returns before any call or main-key
                        // handling.
                        if (service.isMonitoring(service)) {
                            service.setInterrupted(service, true);
                            service.setMonitoring(service, false);
                            EvdenexIMApp.getInstance().setDeviceSpeaking(false);
                            if (!SessionManager.getInstance().isInCall()) {
                                AudioUtil.restore(service.getAppContext());
                            }
                            return;
                        }
                        //正在语音通话
                        if (SessionManager.getInstance().isInCall()) {
                            // Key 12 in a call holds it: speaking is cleared and held is set. The
                            // session pause is posted to the service handler rather than run
                            // inline.
                            service.setInterrupted(service, true);
                            SessionManager.getInstance().setSpeaking(false);
                            SessionManager.getInstance().setHeld(true);
                            service.getHandler(service).post(new Runnable() {
                                @Override
                                public void run() {
                                    SessionManager.getInstance().pause();
                                }
                            });
                        } else {
                            // Outside a call, key 12 does nothing while the device-speaking flag is
                            // set. Code 60 sets that flag while a device stream is being sent.
                            if (EvdenexIMApp.getInstance().isDeviceSpeaking()) {
                                return;
                            }
                            // Any running prompt is stopped before the main-key action.
                            service.stopPrompt(service);
                            service.handleMainKey(service);
                        }
                        break;
                    case 13:
                        // Key 13 does nothing in a call. A stored lock user replaces target
                        // switching with the locked-chat tip. The press is also ignored while
                        // monitoring or within 2 s of the last pick.
                        if (SessionManager.getInstance().isInCall()) {
                            //正在语音通话
                            return;
                        }
                        //检测是否有锁屏好友并是否已解密
                        if (!TextUtils
                                .isEmpty(PrefsUtil.getLockUser(service.getAppContext()))) {
                            // The tip is announced with id 0 and type 1 instead of a real target.
                            service.notifyDevice(2, 2, 0);
                            service.announceTarget(service, 0L, 1L,
                                    service.getString(R.string.str_locked_chat_tips));
                            return;
                        }
                        if (service.isMonitoring(service)) {
                            return;
                        }
                        if (System.currentTimeMillis() - lastShortcutReqTimeMillis < 2000) {
                            //2s内只执行一次
                            return;
                        }
                        // 循环查找快捷方式的联系人
                        List<String> uids = PrefsUtil
                                .getShortcutKeys(service.getAppContext(), EvdenexIMApp.getInstance().uid);

                        // An empty shortcut list resets the counter, so the next non-empty list
                        // starts at its first entry.
                        if (uids.isEmpty()) {
                            current = 0;
                            return;
                        }

                        // Picks in rotation: with three keys and current at 4, entry 4 % 3 = 1 is
                        // chosen and current becomes 5. The counter is never wrapped back to 0
                        // while the list stays non-empty.
                        String item = uids.get(current % uids.size());
                        current++;
                        // 最后请求的时间
                        lastShortcutReqTimeMillis = System.currentTimeMillis();

                        // Each key has the form "type,id": split[0] is the type and split[1] the
                        // id. A non-numeric part makes parseLong throw.
                        String[] split = item.split(",");
                        Logger.log("快捷键按钮信息：" + Arrays.toString(split));
                        long uid = Long.parseLong(split[1]);
                        // The pick replaces the shared target, which the next device stream then
                        // sends to.
                        service.target[0] = uid;
                        long type = service.target[1] = Long.parseLong(split[0]);
                        EvdenexIMApp.getInstance().isChatPageVisible();
                        // Pending handler message 202 is cancelled before the new target is
                        // selected.
                        if (service.getHandler(service).hasMessages(202)) {
                            service.getHandler(service).removeMessages(202);
                        }
                        service.getPromptPlayer(service).selectTarget(uid);
                        // The target name is announced only when ttsBroadcastShortcutsName is
                        // true, which is also its default.
                        if (PrefsUtil.getBooleanWithDefault(service.getAppContext(),
                                "ttsBroadcastShortcutsName", true)) {
                            service.stopPrompt(service);
                            service.announceTarget(service, uid, type, null);
                        }
                        break;
                    case 15:
                        // 快捷发送自定义短信
                        service.sendQuickMessage(service);
                        break;
                    case 17:
                        // Key 17 acts only within 30 s of a stored call request. With CALL_PHONE
                        // permission it places the call directly, otherwise it opens the dialer
                        // with the number. The request time and number are cleared afterwards,
                        // even when the number is invalid or starting the activity throws.
                        if (System.currentTimeMillis() - service.getCallRequestTime(service) < 30 * 1000) {
                            try {
                                if (PhoneUtil.isValidNumber(service.getCallNumber(service))) {
                                    final Intent callIntent;
                                    if (BluetoothUtil.hasPermission(Manifest.permission.CALL_PHONE)) {
                                        callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + service.getCallNumber(service)));
                                    } else {
                                        callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + service.getCallNumber(service)));
                                    }
                                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is
                                    // started from a service context rather than an activity.
                                    callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    service.startActivity(callIntent);
                                }
                            } catch (Exception e) {
                                Logger.log(e.toString());
                            }
                            // 打电话完成，清理数据
                            service.setCallRequestTime(service, 0L);
                            service.setCallNumber(service, null);
                        }
                        break;
                    case 18:
                        // Key 18 does nothing in a call or while the service is busy. A lock user
                        // gets the locked-chat tip, and monitoring blocks it as well.
                        if (SessionManager.getInstance().isInCall()) {
                            //正在语音通话
                            return;
                        }

                        if (service.isBusy(service)) {
                            return;
                        }

                        //检测是否有锁屏好友并是否已解密
                        if (!TextUtils.isEmpty(PrefsUtil.getLockUser(service.getAppContext()))) {
                            service.notifyDevice(2, 2, 0);
                            service.announceTarget(service, 0L, 1L,
                                    service.getString(R.string.str_locked_chat_tips));
                            return;
                        }
                        if (service.isMonitoring(service)) {
                            return;
                        }
                        // 循环查找最近联系人
                        if (System.currentTimeMillis() - lastReqRecentList > 20 * 1000 ||
                                mRecentChattingList == null || mRecentChattingList.isEmpty()) {
                            // The cache is reloaded, and rotation restarts at 0, when it is
                            // missing, empty, or the last pick was more than 20 s ago. Presses
                            // within 20 s of each other walk the cached list.
                            recentIndex = 0;
                            mRecentChattingList = service.getDbManager(service).getRecentChatDao().queryRecentChats(0L, 1, Integer.MAX_VALUE);
                            // A reload that finds no recent chats leaves the target unchanged.
                            if (mRecentChattingList.isEmpty()) return;
                        }
                        // Same modulo rotation as key 13: with 4 cached chats and recentIndex 6,
                        // entry 2 is picked.
                        RecentChatBean recentChatUser = (RecentChatBean) mRecentChattingList.get(recentIndex % mRecentChattingList.size());
                        recentIndex++;
                        // 最后请求的时间
                        lastReqRecentList = System.currentTimeMillis();

                        service.target[0] = recentChatUser.getUid();//uid
                        service.target[1] = recentChatUser.getType();//type
                        EvdenexIMApp.getInstance().isChatPageVisible();
                        if (service.getHandler(service).hasMessages(202)) {
                            service.getHandler(service).removeMessages(202);
                        }
                        service.getPromptPlayer(service).selectTarget(recentChatUser.getUid());
                        if (PrefsUtil.getBooleanWithDefault(service.getAppContext(),
                                "ttsBroadcastShortcutsName", true)) {
                            // Unlike key 13, no prompt is stopped before announcing.
                            service.announceTarget(service, recentChatUser.getUid(), recentChatUser.getType(), null);
                        }
                        break;
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 20:
                    case 21:
                    case 22:
                    case 23:
                    case 24:
                    case 25:
                    case 26:
                    case 27:
                        //快捷键触发发起呼叫请求
                        if (SessionManager.getInstance().isInCall()) {
                            //正在语音通话
                            return;
                        }
                        //检测是否有锁屏好友并是否已解密
                        if (!TextUtils
                                .isEmpty(PrefsUtil.getLockUser(service.getAppContext()))) {
                            // Keys 0 to 9 and 20 to 27 do nothing in a call or while monitoring. A
                            // lock user gets the locked-chat tip instead of a call.
                            service.notifyDevice(2, 2, 0);
                            service.announceTarget(service, 0L, 1L,
                                    service.getString(R.string.str_locked_chat_tips));
                            return;
                        }
                        if (service.isMonitoring(service)) {
                            return;
                        }
                        //index选择
                        int index = value[0] > 9 ? value[0] - 9 : value[0] + 1;
                        // Keys 0 to 9 map to shortcut indexes 1 to 10, and 20 to 27 map to 11 to
                        // 18. For example, key 3 gives index 4 and key 22 gives index 13.
                        service.callShortcut(index);
                        break;
                    default:
                        break;
                }
            } else if (cmdCode == 43) {
                // Code 43 with value[0]=1 holds an ongoing call the same way key 12 does. Outside
                // a call, or with another value, nothing happens.
                if (value[0] == 1) {
                    if (SessionManager.getInstance().isInCall()) {
                        // 正在进行语音通话
                        SessionManager.getInstance().setSpeaking(false);
                        SessionManager.getInstance().setHeld(true);
                        service.getHandler(service).post(new Runnable() {
                            @Override
                            public void run() {
                                SessionManager.getInstance().pause();
                            }
                        });
                    }
                }
            } else if (cmdCode == 61) {
                // Code 61: value[0]=1 marks the service idle, 2 or 6 stop device streaming and
                // clear the buffer-full flag, and other values are ignored.
                if (value[0] == 1) {
                    service.setIdle(service, true);
                } else if (value[0] == 2 || value[0] == 6) {
                    service.setDeviceStreaming(service, false);
                    service.setBufferFull(service, false);
                }
            } else if (cmdCode == 62) {
                // A 0x55 reply to code 62 means the send was acknowledged, and it is the only path
                // that resets the retry counter.
                if (responseCode == 0x55) {
                    service.setSendAcknowledged(service, true);
                    service.setRetryCount(service, 0);
                    return;
                }
                // Codes 4 and 5 mark the buffer full and retry through MSG_BUFFER_RETRY after 1
                // second. Code 4 also increments the retry counter, which only an 0x55 reply
                // resets.
                if (value[0] == 4 || value[0] == 5) {
                    if (value[0] == 4) {
                        int retryCount = service.getRetryCount(service);
                        service.setRetryCount(service, retryCount + 1);
                        // The count read before the increment is compared, so values 0 to 4 take
                        // the early return. From 5 on, control falls through to the same
                        // buffer-full retry scheduled just below.
                        if (retryCount < 5) {
                            service.setBufferFull(service, true);
                            service.getHandler(service).sendEmptyMessageDelayed(NetWorkerService.MSG_BUFFER_RETRY, 1000);
                            return;
                        }
                    }
                    service.setBufferFull(service, true);
                    service.getHandler(service).sendEmptyMessageDelayed(NetWorkerService.MSG_BUFFER_RETRY, 1000);
                } else if (value[0] == 17 || value[0] == 18 || value[0] == 19) {
                    service.setDeviceStreaming(service, false);
                } else if (value[0] == 20) {
                    service.setSendAcknowledged(service, true);
                } else {
                    service.setInterrupted(service, true);
                    if (service.isMonitoring(service)) {
                        service.setMonitoring(service, false);
                        EvdenexIMApp.getInstance().setDeviceSpeaking(false);
                    }
                }
            } else if (cmdCode == 63) {
                // Code 63 stops device streaming and clears the buffer-full flag.
                Logger.log("停止发送数据");
                service.setDeviceStreaming(service, false);
                service.setBufferFull(service, false);
            } else if (cmdCode == 60) {
                // Code 60 is a voice stream packet. Every packet is dropped while phone intercom
                // is active.
                if (service.phoneIntercom) {
                    Logger.log("正在使用手机对讲");
                    return;
                }
                if (service.isMonitoring(service)) {
                    service.setInterrupted(service, true);
                    service.setMonitoring(service, false);
                }

                // A stored lock user overrides the target on every packet. It is stored as
                // "type,id", the same form as shortcut keys.
                String lockedUser = PrefsUtil.getLockUser(service.getAppContext());
                if (!TextUtils.isEmpty(lockedUser)) {
                    String[] split = lockedUser.split(",");
                    service.target[0] = Long.parseLong(split[1]);
                    service.target[1] = Long.parseLong(split[0]);
                }
                // 查找最近联系的人
                if (service.target[0] <= 0 || service.target[1] <= 0) {
                    // With no valid target, the newest recent chat becomes the target. With no
                    // recent chats at all, the packet is dropped.
                    List<RecentChatBean> recentChatUsers = service.getDbManager(service).getRecentChatDao().queryRecentChats(0L, 1, 1);

                    if (recentChatUsers.isEmpty()) {
                        // 没有联系人时只提示一次，5 秒后才允许再次提示
                        synchronized (NetWorkerService.class) {
                            // The pending flag is checked and set under the class lock, which
                            // limits the no-contact notice to once per 5 s. Every packet of a
                            // stream without a target reaches this point, and
                            // clearNoContactTipPending re-enables the notice.
                            if (!service.isNoContactTipPending(service)) {
                                service.setNoContactTipPending(service, true);
                                service.notifyDevice(2, 0, 0);
                                service.getHandler(service).postDelayed(() -> clearNoContactTipPending(), 5000L);
                            }
                        }
                        return;
                    } else {
                        // 取第一个联系人
                        RecentChatBean recentChatUser = recentChatUsers.get(0);
                        service.target[0] = recentChatUser.getUid();//uid
                        service.target[1] = recentChatUser.getType();//type
                    }
                }

                // Packets for target id 2000 are dropped with no notice.
                if (2000 == service.target[0]) {
                    return;
                } else if (service.target[1] == 1L) {
                    // 判断是否单向好友是不能对讲
                    if (FriendUtils.isOneWayFriend(service.getAppContext(), service.target[0])) {
                        // A one-way friend as user target plays the refusal tone and drops the
                        // packet. Since recording never starts, the same check repeats on each
                        // packet.
                        service.getPromptPlayer(service).play("onewayTone",
                                service.getString(R.string.str_oneway_cant_intercom_tips1));
                        return;
                    }
                }
                // MSG_STREAM_TIMEOUT acts as a one-second watchdog. Each packet removes it here and
                // re-arms it below, so it fires only after a second with no packet. The end flag
                // removes it.
                service.getHandler(service).removeMessages(NetWorkerService.MSG_STREAM_TIMEOUT);

                // The session pause and the device-speaking flag are applied on every packet, not
                // only the first.
                SessionManager.getInstance().pause();
                EvdenexIMApp.getInstance().setDeviceSpeaking(true);

                //开始录音
                if (!service.recording) {
                    // Only the first packet of a stream sets up recording: it resets audio, claims
                    // the recording flag and device address, creates new frame handlers and sends
                    // a transmit request. Later packets skip straight to frame feeding.
                    service.resetAudio(service);
                    service.recording = true;
                    service.phoneIntercom = false;
                    // 记录当前发送语音设备
                    service.setSendingDeviceAddress(service, deviceInfo.getAddress());

                    service.prepareRecording();

                    // The default target type follows target[1]: 1 means ToUser, and any other
                    // value means ToGroup.
                    Payload.EvdenexMsg.TargetType targetType = (service.target[1] == 1L ? Payload.EvdenexMsg.TargetType.ToUser : Payload.EvdenexMsg.TargetType.ToGroup);

                    TempSessionInfo sessionInfo = service.getDbManager(service).getTempSessionDao().findByUserId(service.target[0]);
                    // A temp session for the target overrides that type: one from the mall becomes
                    // ToNonFriendBusiness, and any other becomes ToAnonymous.
                    if (sessionInfo != null) {
                        if (sessionInfo.isFromMall()) {
                            targetType = Payload.EvdenexMsg.TargetType.ToNonFriendBusiness;
                        } else {
                            targetType = Payload.EvdenexMsg.TargetType.ToAnonymous;
                        }
                    }

                    // canSend is lowered only when a local record exists. A user needs friend
                    // state 1 and no block flag. A group needs group state 1, membership state 1
                    // and user state 0. Missing records, and the business or anonymous types,
                    // leave it true.
                    boolean canSend = true;
                    if (targetType != Payload.EvdenexMsg.TargetType.ToGroup) {
                        if (targetType == Payload.EvdenexMsg.TargetType.ToUser) {
                            UserBean user = service.getDbManager(service).getUserDao().getUser(service.target[0]);
                            if (user != null) {
                                UserFriendBean friend = user.getUserFriend();
                                //单聊时好友是否已被删除
                                if (friend != null) {
                                    canSend = friend.getState() == 1 && !friend.isBlack2User();
                                }
                            }
                        }
                    } else {
                        //查找是否已在该群组中
                        UserGroupBean groupUser = service.getDbManager(service).getUserGroupDao().find(service.target[0], service.getCurrentUser(service).getUidLong());
                        if (groupUser != null) {
                            int groupState = service.getDbManager(service).getGroupDao().getState(service.target[0]);
                            canSend = groupState == 1 && groupUser.getState() == 1 && groupUser.getUserState() == 0;
                        }
                    }
                    // The shortcut index is looked up by "type,id", for example "1,42" for user
                    // 42.
                    int shortcutIndex = PrefsUtil.getShortcutIndex(service, service.target[1] + "," + service.target[0]);
                    service.notifyDeviceTarget(0, shortcutIndex, 0, service.getTargetName(service, (int) service.target[1], service.target[0]));
                    // The shortcut notice is sent only for user targets that have a shortcut, that
                    // is, an index above 0.
                    if (shortcutIndex > 0 && service.target[1] == 1L) {
                        service.notifyShortcut(service, service.target[0], shortcutIndex, new String[0]);
                    }
                    service.setRecordFrameHandler(service, service.new RecordFrameHandler(null));
                    service.setEncodeFrameHandler(service, service.new EncodeFrameHandler(null));

                    // TransmitParams reads target[0] and the current user as it is built, so the
                    // target chosen above is fixed into this request.
                    TransmitParams transmitParams = new TransmitParams(this, targetType, canSend, false, false);
                    service.requestTransmit(transmitParams);

                    // The notification is cancelled, voice is marked received and the tone plays
                    // unless another chat page is visible and no lock user is set.
                    if (!EvdenexIMApp.getInstance().isChatPageVisible() ||
                            service.target[0] == service.chattingUid ||
                            !TextUtils.isEmpty(lockedUser)) {
                        NotificationUtils.cancelNotification(service.getAppContext(),
                                Long.valueOf(service.target[0]).intValue());
                        // 置当前聊天记录已接收音频
                        service.getDbManager(service).getMessageDao()
                                .markVoiceReceived(service.target[0], (int) service.target[1]);
                        service.playNoticeTone(service);
                    }
                }

                if (value.length > 2) {
                    // 前两个字节之后的数据按每 40 字节一帧分发
                    byte[] buffer = Arrays.copyOfRange(value, 2, value.length);
                    int num = buffer.length / 40;
                    for (int i = 0; i < num; i++) {
                        byte[] tmpBuffer = new byte[40];
                        System.arraycopy(buffer, i * tmpBuffer.length, tmpBuffer, 0, tmpBuffer.length);

                        if (service.getFrameProcessor(service) != null) {
                            service.getFrameProcessor(service).feed(tmpBuffer);
                        }
                        if (service.getFrameEncoder(service) != null) {
                            service.getFrameEncoder(service).feed(tmpBuffer);
                        }
                    }
                }

                // Re-arms the one-second watchdog after every packet, including packets that carry
                // no frames.
                service.getHandler(service).sendEmptyMessageDelayed(NetWorkerService.MSG_STREAM_TIMEOUT, 1000);

                // value[0] and value[1] form a little-endian 16-bit word whose top bit is the end
                // flag. For example, value[1]=0x80 gives 0x8000, so check is 1.
                short flag = (short) ((value[0] & 0xff) | ((value[1] << 8) & 0xff00));
                short check = (short) ((flag & 0x8000) >> 15);

                // 最高位为 1 表示发送结束
                if (check == 1) {
                    // The end flag removes the watchdog armed just above, so no timeout follows a
                    // completed stream.
                    service.getHandler(service).removeMessages(NetWorkerService.MSG_STREAM_TIMEOUT);
                    if (service.getConnectedDevice(service) != null
                            && !EvdenexIMApp.getInstance().hasInitialized
                            && !AudioUtil.isPlaybackBusy()) {
                        // 告知设备语音发送成功
                        service.getConnectedDevice(service).sendCommand(0x46, (byte) 0);
                    }
                    service.resetAudio(service);
                    service.recording = false;
                    service.setSendingDeviceAddress(service, null);
                    service.getHandler(service).post(new Runnable() {
                        @Override
                        public void run() {
                            if (SessionManager.getInstance().isInCall()) {
                                SessionManager.getInstance().resume();
                            }
                        }
                    });
                    service.setIdle(service, true);

                    EvdenexIMApp.getInstance().setDeviceSpeaking(false);
                    service.notifySendStopped();
                    Logger.log("发送停止，继续播放");
                    return;
                }
            } else if (cmdCode == 69) {
                // Code 69 ends monitoring if active. Outside a call it also restores audio,
                // whether or not recording.
                if (service.isMonitoring(service)) {
                    service.setMonitoring(service, false);
                    EvdenexIMApp.getInstance().setDeviceSpeaking(false);
                }

                // Only when not recording does it cancel handler message 215, mark the device
                // speaking and streaming, and clear the buffer-full flag.
                if (!service.recording) {
                    service.getHandler(service).removeMessages(215);
                    service.setDeviceSpeaking(service, true);
                    service.setDeviceStreaming(service, true);
                    service.setBufferFull(service, false);
                }
                if (!SessionManager.getInstance().isInCall()) {
                    AudioUtil.restore(service.getAppContext());
                }
            }
        }
    }

    @Override
    public void onResult(DeviceInfo deviceInfo, int responseCode, byte[] data) {
        // Needs responseCode 1 and at least two bytes.
        if (responseCode == 1 && data.length >= 2) {
            int code;
            try {
                // The two bytes are written as hex digits and parsed as a decimal number: 00 03
                // gives "0003", or 3, and 03 00 gives "0300", or 300. Digits a to f make parseInt
                // fail, and the result is ignored.
                code = Integer.parseInt(String.format("%02x%02x", data[0], data[1]));
            } catch (NumberFormatException e) {
                return;
            }
            switch (code) {
                case 3:
                case 300:
                    this.startRecording(deviceInfo);
                    return;
            }
        }
    }

    /**
     * Starts a recording unless one is active or phone intercom is in use. The target comes from
     * the lock user, then the newest recent chat. Having no target or a one-way friend target
     * aborts before any state changes. Sending happens only when the start tone finishes.
     */
    public void startRecording(DeviceInfo deviceInfo) {
        if (service.phoneIntercom) {
            Logger.log("正在使用手机对讲");
            return;
        }
        if (!service.recording) {
            // A null device becomes one with an empty address, and that empty string is stored as
            // the sending address.
            if (deviceInfo == null) {
                deviceInfo = new DeviceInfo();
                deviceInfo.setAddress("");
            }
            service.getDeviceManager(service).getDevice(deviceInfo.getAddress());
            String lockedUser = PrefsUtil.getLockUser(service.getAppContext());
            if (!TextUtils.isEmpty(lockedUser)) {
                String[] split = lockedUser.split(",");
                service.target[0] = Long.parseLong(split[1]);
                service.target[1] = Long.parseLong(split[0]);
            }
            // 查找最近联系的人
            if (service.target[0] <= 0 || service.target[1] <= 0) {
                List<RecentChatBean> recentChatUsers = service.getDbManager(service).getRecentChatDao().queryRecentChats(0L, 1, 1);

                if (recentChatUsers.isEmpty()) {
                    return;
                } else {
                    // 取第一个联系人
                    RecentChatBean recentChatUser = recentChatUsers.get(0);
                    service.target[0] = recentChatUser.getUid();
                    service.target[1] = recentChatUser.getType();

                }
            }
            // 判断是否单向好友是不能对讲
            if (service.target[1] == 1L && FriendUtils.isOneWayFriend(service.getAppContext(), service.target[0])) {
                service.getPromptPlayer(service).play("onewayTone",
                        service.getString(R.string.str_oneway_cant_intercom_tips1));
                return;
            }
            // The recording flag is claimed before the tone plays, so repeat calls, and code 60
            // packets, skip setup until it is cleared.
            service.recording = true;
            service.setSendingDeviceAddress(service, deviceInfo.getAddress());
            AudioUtil.prepare(service.getAppContext());
            SessionManager.getInstance().pause();
            service.resetAudio(service);

            service.prepareRecording();
            MediaPlayer transmit = MediaPlayer.create(service, R.raw.start_record_tip);
            // The completion listener hands the lock user read above to the send step, so a lock
            // set later does not change it.
            transmit.setOnCompletionListener((mp) -> {
                onStartTipCompleted(lockedUser, mp);
            });
            transmit.start();
        }
    }

    /**
     * 发送录制语音
     */
    public final void sendRecordedVoice(String lockedUser) {
        // Does nothing unless recording. It stops the recording, sends it and requests
        // transmission with the same fields TransmitParams would fill.
        if (service.recording) {
            service.stopRecording(true);
            service.phoneIntercom = false;
            service.sendRecording();

            Payload.EvdenexMsg.TargetType defaultType = (service.target[1] == 1L ? Payload.EvdenexMsg.TargetType.ToUser : Payload.EvdenexMsg.TargetType.ToGroup);

            TempSessionInfo sessionInfo = service.getDbManager(service).getTempSessionDao().findByUserId(service.target[0]);
            // Type selection matches the code 60 path: a temp session becomes ToNonFriendBusiness
            // or ToAnonymous, otherwise target[1]=1 means ToUser and anything else ToGroup.
            Payload.EvdenexMsg.TargetType targetType = sessionInfo != null
                    ? sessionInfo.isFromMall() ? Payload.EvdenexMsg.TargetType.ToNonFriendBusiness
                    : Payload.EvdenexMsg.TargetType.ToAnonymous : defaultType;
            boolean canSend;
            if (targetType != Payload.EvdenexMsg.TargetType.ToGroup) {
                if (targetType == Payload.EvdenexMsg.TargetType.ToUser) {
                    UserBean user = service.getDbManager(service).getUserDao().getUser(service.target[0]);
                    UserFriendBean friend = user != null ? user.getUserFriend() : null;
                    //单聊时好友是否已被删除
                    canSend = friend == null || friend.getState() == 1 && !friend.isBlack2User();
                } else {
                    canSend = true;
                }
            } else {
                //查找是否已在该群组中
                UserGroupBean groupUser = service.getDbManager(service).getUserGroupDao().find(service.target[0], service.getCurrentUser(service).getUidLong());
                canSend = groupUser == null
                        || service.getDbManager(service).getGroupDao().getState(service.target[0]) == 1
                        && groupUser.getState() == 1 && groupUser.getUserState() == 0;
            }
            service.requestTransmit(new HashMap() {{
                put("DEVICE_TYPE", 1);
                put("TARGET_ID", service.target[0]);
                put("SOURCE_ID", service.getCurrentUser(service).getUidLong());
                put("TARGET_TYPE", targetType);
                put("CAN_SEND", canSend);
                put("SNAPCHAT", false);

                put("HIDDEN_FLAG", false);
            }});

            // Returns early only when another chat page is visible and no lock user is set. The
            // notification, voice marking and tone are skipped in that case.
            if (EvdenexIMApp.getInstance().isChatPageVisible() && service.target[0] != service.chattingUid && TextUtils.isEmpty(lockedUser)) {
                return;
            }
            NotificationUtils.cancelNotification(service.getAppContext(),
                    Long.valueOf(service.target[0]).intValue());
            // 置当前聊天记录已接收音频
            service.getDbManager(service).getMessageDao()
                    .markVoiceReceived(service.target[0], (int) service.target[1]);
            service.playNoticeTone(service);
        }

    }

    /**
     * 提示音播放完成后发送录制语音
     */
    public final void onStartTipCompleted(String lockedUser, MediaPlayer mp) {
        // The tone player is released first. Sending is then posted to the service handler with no
        // delay, so it runs there rather than inside the player callback.
        mp.release();
        service.getHandler(service).postDelayed(new Runnable() {
            @Override
            public void run() {
                sendRecordedVoice(lockedUser);
            }
        }, 0L);
    }

    /**
     * Runs 5 s after a no-contact notice so the next target-less stream can show it again.
     */
    public final void clearNoContactTipPending() {
        service.setNoContactTipPending(service, false);
    }
}
