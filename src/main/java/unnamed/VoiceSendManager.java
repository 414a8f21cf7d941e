package unnamed;

import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.entity.UserFriendBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.wifiassistant.R;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Singleton sender for voice messages to SOS users. Each recording gets one thread pair per
 * target: one writes the encrypted audio to a file and stores the chat message, the other streams
 * the audio as packets.
 */
public class VoiceSendManager implements AudioRecorder.RecordingListener{
    /**
     * Each array holds a SendVoiceThread at [0] and a SendPartsThread at [1]. The casts in
     * onAudioData and stopSendingAudio depend on this order.
     */
    public final ArrayList<Thread[]> senderPairs = new ArrayList<>();
    public final AudioRecorder recorder = new AudioRecorder();

    public static VoiceSendManager getInstance(){
        return VoiceSendManager.Holder.INSTANCE;
    }

    public VoiceSendManager() {
        this.recorder.setOnRecordingListener(this);
    }

    @Override
    public void onError(int code) {
        // A code of 0 is not treated as an error. Any other code stops every sender and the
        // recorder.
        if (code != 0) {
            this.stopSendingAudio();
        }
    }


    @Override
    public void onAudioData(byte[] audioData) {
        // The same chunk array is handed to both threads of every pair, so no thread may change it
        // in place.
        for (Thread[] senderPair : this.senderPairs) {
            SendVoiceThread sendVoiceThread = (SendVoiceThread) senderPair[0];
            sendVoiceThread.addChunk(audioData);
            SendPartsThread sendPartsThread = (SendPartsThread) senderPair[1];
            sendPartsThread.addChunk(audioData);
        }
    }

    /**
     * Does nothing without the RECORD_AUDIO permission, when there are no SOS users, or while a
     * recording is already running.
     */
    public void startSendingAudio() {
        if (!BluetoothUtil.hasPermission("android.permission.RECORD_AUDIO")) {
            return;
        }
        List<Long> sosIds = AppUtils.getSosUserIds(EvdenexIMApp.getInstance());
        if (sosIds.isEmpty()) {

        }
        else if (!this.recorder.isRecording()) {
            for (int i = 0; i < sosIds.size(); ++i) {
                long id = sosIds.get(i);
                // Each target gets its own builder, and the session id is read once per target.
                Payload.EvdenexMsg.Builder message = Payload.EvdenexMsg.newBuilder();
                message.setTargetId(id);
                message.setSourceId(EvdenexIMApp.getInstance().getAccount().getUidLong());
                message.setTargetType(Payload.EvdenexMsg.TargetType.ToUser);
                message.setPayloadType(Payload.EvdenexMsg.PayloadType.Audio);
                SessionId sessionId = SessionId.current();
                message.setSessionIdLeast(sessionId.getLeast());
                message.setSessionIdMost(sessionId.getMost());
                message.setTimeStamp(System.currentTimeMillis());
                Thread sendVoiceThread = new SendVoiceThread(message);
                Thread sendPartsThread = new SendPartsThread(message);
                Thread[] thread = {sendVoiceThread, sendPartsThread};
                this.senderPairs.add(thread);
                sendVoiceThread.start();
                sendPartsThread.start();
            }
            // The recorder starts only after every pair is registered, so the first chunk reaches
            // all targets.
            this.recorder.start();
        }
    }

    /**
     * Stopping lets file threads finish the chunks they already queued. finish() stamps the stop
     * time that starts the 30 s retry window. Chunks arriving after the list is cleared are
     * dropped.
     */
    public void  stopSendingAudio() {
        for (Thread[] senderPair : this.senderPairs) {
            SendVoiceThread sendVoiceThread = (SendVoiceThread) senderPair[0];
            sendVoiceThread.requestStop();
            SendPartsThread sendPartsThread = (SendPartsThread) senderPair[1];
            sendPartsThread.finish();
        }
        this.senderPairs.clear();
        this.recorder.stop();
    }


    public static class SendVoiceThread extends Thread {
        public final Payload.EvdenexMsg.Builder messageBuilder;
        public final ArrayList<byte[]> recordedData = new ArrayList<>();
        public volatile boolean running = true;

        public SendVoiceThread(Payload.EvdenexMsg.Builder messageBuilder) {
            this.messageBuilder = messageBuilder;
        }

        public void addChunk(byte[] audioData) {
            synchronized (this.recordedData) {
                this.recordedData.add(audioData);
            }
        }

        private boolean hasChunks() {
            synchronized (this.recordedData) {
                return !this.recordedData.isEmpty();
            }
        }

        private byte[] takeChunk() {
            synchronized (this.recordedData) {
                return this.recordedData.remove(0);
            }
        }

        public void requestStop() {
            this.running = false;
        }

        @Override
        public void run() {
            FileOutputStream fileOutputStream = null;
            try {
                NetWorkerService netWorkerService = NetWorkerService.getInstance();
                DBManager dbManager = new DBManager(netWorkerService);
                Payload.EvdenexMsg messageWraper = this.messageBuilder.build();
                String deviceId = DeviceUtils.getShortDeviceId(netWorkerService);
                String path = StorageDirs.getPttPath(messageWraper.getSessionId());
                fileOutputStream = new FileOutputStream(path);
                long recordedDataLen = 0;
                // Keeps draining after requestStop() until the queue is empty, and polls every 50
                // ms while it is empty.
                while (this.running || this.hasChunks()) {
                    if (this.hasChunks()) {
                        byte[] buffer = this.takeChunk();
                        if (buffer != null && buffer.length != 0) {
                            // Counts half of each chunk's byte length. The total is divided by
                            // 1000 below to give seconds.
                            recordedDataLen += buffer.length / 2;
                            // Each chunk is encrypted on its own with the device id bytes, so the
                            // file is a series of separately encrypted chunks.
                            buffer = AesUtil.encrypt(buffer, deviceId.getBytes());
                            fileOutputStream.write(buffer);
                        }
                        continue;
                    }
                    SystemClock.sleep(50);
                }
                fileOutputStream.close();
                // When no audio was recorded, nothing is stored or broadcast.
                if (recordedDataLen > 0) {
                    // duration in seconds, kept between 1 and 60
                    float temp = recordedDataLen / 1000.0f;
                    // Examples: 1,499 units give 1.499, which rounds to 1. 61,000 units give 61,
                    // which is clamped to 60. 300 units round to 0 and are raised to 1.
                    temp = Math.round(temp);
                    long duration = (long) temp;
                    if (duration < 1 ) {
                        duration = 1;
                    }
                    if (duration > 60) {
                        duration = 60;
                    }
                    EvdenexMsgBean chatMessage = new EvdenexMsgBean();
                    // The message id reuses the least-significant half of the session id.
                    chatMessage.setMsgId(messageWraper.getSessionIdLeast());
                    chatMessage.setTargetid(messageWraper.getTargetId());
                    chatMessage.setSourceid(messageWraper.getSourceId());
                    chatMessage.setTargettype(1);
                    chatMessage.setSessionid(messageWraper.getSessionId());
                    chatMessage.setTimestamp(messageWraper.getTimeStamp());
                    chatMessage.setPayloadtype(messageWraper.getPayloadTypeValue());
                    chatMessage.setMessagetype(Message2.MessageType.SEND_VOICE.ordinal());
                    chatMessage.setMediaFilePath(path);
                    chatMessage.setDuration(duration);
                    chatMessage.setMessagestatus(Message2.MessageStatus.SEND_GOING.ordinal());
                    chatMessage.setTimestring(chatMessage.getTimestamp());
                    boolean bLack2Me = false;
                    boolean bAdded = false;
                    boolean bTopSet = false;
                    String name = "";
                    String avatar = "";
                    UserBean userBean = dbManager.getUserDao().getUser(messageWraper.getTargetId());
                    if (userBean != null) {
                        name = userBean.getName();
                        avatar = userBean.getAvatar();
                        UserFriendBean friendBean = userBean.getUserFriend();
                        if (friendBean != null) {
                            bTopSet = friendBean.isTopSet();
                            bLack2Me = friendBean.isBlack2User();
                            bAdded = friendBean.getState() == 1;
                        }
                    }
                    // Marked failed when the target blocked this user or is not a friend in state
                    // 1. This status can be replaced below.
                    if (bLack2Me || !bAdded) {
                        chatMessage.setMessagestatus(Message2.MessageStatus.SEND_FAILED.ordinal());
                    } else {
                        chatMessage.setMessagestatus(Message2.MessageStatus.SEND_SUCCEED.ordinal());
                    }
                    RecentChatBean recentChatBean = new RecentChatBean();
                    recentChatBean.setUid(chatMessage.getTargetid());
                    recentChatBean.setName(name);
                    recentChatBean.setType(1);
                    recentChatBean.setTimestamp(chatMessage.getTimestamp());
                    recentChatBean.setAvatar(avatar);
                    recentChatBean.setContent(netWorkerService.getString(R.string.str_me_txt)+ ":" + netWorkerService.getString(R.string.str_voice_txt));
                    recentChatBean.setIsTop(bTopSet?1:0);
                    // A recent-chat entry is saved for every target that had audio, including
                    // failed ones.
                    dbManager.getRecentChatDao().saveRecent(recentChatBean);
                    // While the streaming session is still active, the status goes back to
                    // SEND_GOING. This check must stay after the friend check so it wins.
                    if (!netWorkerService.isSessionActive(messageWraper.getSessionId())) {

                    } else {
                        chatMessage.setMessagestatus(Message2.MessageStatus.SEND_GOING.ordinal());
                    }
                    dbManager.getMessageDao().saveMessage(chatMessage);
                    Intent intent;

                    // Broadcasts are sent only after the message row is saved. The recent list is
                    // updated first, then voice end is sent with the session and source ids.
                    intent = new Intent("com.solrerel.voice.derived.msgservice.uprecent");
                    netWorkerService.sendBroadcast(intent);
                    intent = new Intent("com.solrerel.voice.derived.msgservice.send_voice_end");
                    intent.putExtra("sessionId", chatMessage.getSessionid());
                    intent.putExtra("sourceId", chatMessage.getSourceid());
                    netWorkerService.sendBroadcast(intent);
                }
            } catch (Exception e) {
                Logger.error(e.toString());
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
    }

    /**
     * Streams the queued chunks as numbered packets. It opens a session only for a friend in state
     * 1 who has not blocked this user. Otherwise it exits without sending anything.
     */
    public static class SendPartsThread extends Thread {
        public final List<byte[]> chunks = Collections.synchronizedList(new ArrayList<>());
        public final Payload.EvdenexMsg.Builder messageBuilder;
        public volatile boolean recording = true;
        public boolean started;
        public long stopTimeMillis;

        public SendPartsThread(Payload.EvdenexMsg.Builder messageBuilder) {
            this.messageBuilder = messageBuilder;
        }

        public void finish() {
            this.recording = false;
            this.stopTimeMillis = System.currentTimeMillis();
        }

        public void addChunk(byte[] audioData) {
            this.chunks.add(audioData);
        }

        @Override
        public void run() {
            String startedSessionId = null;
            try {
                NetWorkerService netWorkerService = NetWorkerService.getInstance();
                Payload.EvdenexMsg messageWraper = this.messageBuilder.build();
                DBManager dbManager = new DBManager(netWorkerService);
                boolean bLack2Me = false;
                boolean bAdded = false;
                UserBean userBean = dbManager.getUserDao().getUser(messageWraper.getTargetId());
                if (userBean != null) {
                    UserFriendBean friendBean = userBean.getUserFriend();
                    if (friendBean != null) {
                        bLack2Me = friendBean.isBlack2User();
                        bAdded = friendBean.getState() == 1;
                    }
                }
                if (!bLack2Me && bAdded) {
                    String sessionId = messageWraper.getSessionId();
                    netWorkerService.startSession(sessionId);
                    startedSessionId = sessionId;
                    int idx = 0;
                    while (this.started && idx++ < 25) {
                        sleep(200);
                    }
                    int step = 10;
                    boolean isContinueSend = true;
                    int partIndex = 0;
                    while (true) {
                        // Ends once recording stopped and fewer than step chunks remain. That
                        // remainder is not sent.
                        if (!this.recording && this.chunks.size() < step) {
                            // isContinueSend is false when the last data packet already carried
                            // the end flag, so no empty packet is needed.
                            if (isContinueSend) {
                                // empty packet closing the stream; high bits mark the last part
                                this.messageBuilder.setPayloadBytes(ByteArrayUtil.copyFrom(new byte[]{}));
                                this.messageBuilder.setPayloadLen(0);
                                partIndex += 1;
                                // Part numbers count from 1. The end flag sets the top four bits,
                                // e.g. part 7 becomes 0xF0000007.
                                int partNum = partIndex | 0xf0000000;
                                this.messageBuilder.setPartNumber(partNum);
                                // Retries every 200 ms until connected and sent. Gives up after 30
                                // s from finish(), or when the token is empty, and then closes the
                                // session as failed.
                                while (!(netWorkerService.isConnected() && netWorkerService.sendPacket(this.messageBuilder.build().toByteArray()))) {
                                    if (System.currentTimeMillis() - this.stopTimeMillis >= 30000L || TextUtils.isEmpty(EvdenexIMApp.getInstance().token)) {
                                        this.chunks.clear();
                                        netWorkerService.finishSession(sessionId, false);
                                        return;
                                    }
                                    sleep(200);
                                }
                            }
                            netWorkerService.finishSession(sessionId, true);
                            return;
                        }
                        if (this.chunks.size() < step) {
                            sleep(100);
                        } else {
                            // pack the first 40 bytes of each of 10 chunks into one packet
                            byte[] sendData = new byte[40 * step];
                            for (int i = 0; i < step; i += 1) {
                                if (this.chunks.size() > 0) {
                                    byte[] frame = this.chunks.remove(0);
                                    if (frame != null && frame.length != 0) {
                                        // Exactly 40 bytes are copied from each frame, giving 10 ×
                                        // 40 = 400 bytes per packet. Null or empty frames leave
                                        // their slot zeroed. A frame shorter than 40 bytes throws
                                        // and ends the thread through the catch.
                                        System.arraycopy(frame, 0, sendData, i * 40, 40);
                                    }
                                }
                            }
                            this.messageBuilder.setPayloadLen(sendData.length);
                            this.messageBuilder.setPayloadBytes(ByteArrayUtil.copyFrom(sendData));
                            // If this batch empties the queue after stop, it carries the end flag
                            // itself.
                            if (!this.recording && this.chunks.isEmpty()) {
                                isContinueSend = false;
                                partIndex += 1;
                                int partNum = partIndex | 0xf0000000;
                                this.messageBuilder.setPartNumber(partNum);
                            } else {
                                partIndex += 1;
                                this.messageBuilder.setPartNumber(partIndex);
                            }
                            while (!(netWorkerService.isConnected() && netWorkerService.sendPacket(this.messageBuilder.build().toByteArray()))) {
                                // While recording is still on, sending retries without limit. The
                                // 30 s and token limits apply only after stop.
                                if (!this.recording && (System.currentTimeMillis() - this.stopTimeMillis >= 30000L || TextUtils.isEmpty(EvdenexIMApp.getInstance().token))) {
                                    this.chunks.clear();
                                    netWorkerService.finishSession(sessionId, false);
                                    return;
                                }
                                sleep(200);
                            }
                            // Pauses 100 ms between packets while more are expected.
                            if (isContinueSend) {
                                sleep(100);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(e.toString());
                if (startedSessionId != null) {
                    NetWorkerService.getInstance().finishSession(startedSessionId, false);
                }
            }
        }
    }

    /**
     * INSTANCE is created when getInstance first touches this class.
     */
    public static abstract class Holder {
        public static final VoiceSendManager INSTANCE = new VoiceSendManager();
    }

}
