package unnamed;

import android.os.Handler;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.audio.OpusCodec;
import com.solrerel.voice.audio.VAD;
import com.solrerel.voice.entity.TempSessionInfo;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.Payload;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ImagePlaybackController {
    public static final String TAG = "re1";

    public interface PlaybackCallback {
        void  onPlayStarted(int mode, final Payload.EvdenexMsg message, final String filePath, long duration, boolean canShow, int cmd);
        void  onAudioData(byte[] data);
        void  onPlayEnded(int mode, final Payload.EvdenexMsg message, final String filePath);
        void  onMessageDropped(final Payload.EvdenexMsg message, boolean canShow, String sid, boolean isSpeaker);
    }

    public final NetWorkerService networkService;
    public final HashMap<Long, Long> senderLastTimes;
    public final Handler mainHandler;
    public VoicePlayer currentItem;
    public boolean isPlaying;
    public PlaybackCallback callback;
    public long lastAutoPlayTime;
    public static final Map<String, VoicePlayer> playingTasks = Collections.synchronizedMap(new LinkedHashMap<>());
    public static final Map<String,  List<Payload.EvdenexMsg>> pendingParts = new HashMap<>();
    public static final ArrayList<String> finishedSessionIds = new ArrayList<>();

    public ImagePlaybackController(NetWorkerService service) {
        this.senderLastTimes = new HashMap<>();
        this.mainHandler = new Handler();
        this.networkService = service;
        markAutoPlayTime();
        OpusCodec.getVersion();
        VAD.get_opus_vad_ver();
        VAD.get_webrtc_vad_ver();
    }

    public void reset() {
        setCallback(null);
        playingTasks.clear();
        senderLastTimes.clear();
    }

    public final String getFilePath(String serialNo) {
        return StorageDirs.getPttPath(serialNo);
    }

    public final VoicePlayer.PlaybackListener itemListener = new VoicePlayer.PlaybackListener() {

        @Override
        public void onPlaybackStarted(VoicePlayer item) {
            isPlaying = true;
            mainHandler.post(new  Runnable() {
                @Override
                public void run() {
                    item.getSessionId();
                    if (item.getMode() != 4) {
                        if (!item.isLoudPlayback()){
                            networkService.onVoicePlaybackIdle();
                            return;
                        }
                        int mode = item.getMode();
                        Payload.EvdenexMsg message = item.getMessage();
                        String filePath = item.getFilePath();
                        if (!message.isWriteToBle() && EvdenexIMApp.getInstance().isInForeground()) {
                                networkService.onVoicePlaybackStarted();
                        }
                        if (callback != null) {
                            callback.onPlayEnded(mode, message, filePath);
                        }
                    }
                }
            });


        }

        @Override
        public void  onPlaybackEnded(final VoicePlayer item, int reason, long bytes) {

            mainHandler.post(new  Runnable() {
                @Override
                public void run() {
                    item.getSessionId();
                    if (item.getMode() == 4) {
                        playingTasks.remove(item.getSessionId());
                        playNext();
                        return;
                    }
                    int spk= item.getMode();
                    Payload.EvdenexMsg message = item.getMessage();
                    String filePath = item.getFilePath();
                    if (reason !=  2) {
                        currentItem = null;
                    }
                    if (reason !=  1) {
                        playingTasks.remove(item.getSessionId());
                    }
                        if (callback != null) {
                            callback.onPlayStarted(spk, message, filePath, bytes, (reason !=  1) && item.isTipPending(), reason);
                            item.getSessionId();
                            if (reason !=  1) {
                                item.isTipPending();
                            }
                        }

                    if (reason !=  1) {
                        if (callback != null) {
                             callback.onMessageDropped(message, item.isTipPending(), item.getSessionId(), item.isLoudPlayback());
                        }
                        finishedSessionIds.remove(item.getSessionId());
                        // a message that came while this one played waits for this turn
                        playNext();
                    }
                }
            });
        }

        @Override
        public void onChunkReceived(byte[] data) {
            if (callback != null) {
                callback.onAudioData(data);
            }
        }
    };

    public boolean playNext() {
        String sId = "NONE";
        boolean playFlag = false;
        if (!playingTasks.isEmpty()) {
            for (VoicePlayer bTast : playingTasks.values()) {
                if (!bTast.isStarted()) {
                    int spk= bTast.getMode();
                    if (spk==  4) {
                        bTast.startPlayback();
                    }else {
                        Payload.EvdenexMsg message = bTast.getMessage();
                        final boolean checkFlag = networkService.canPlayMessage(message);
                        PrefsUtil.getBooleanWithDefault(networkService, "keySpeakerMode", true);
                        bTast.playWithMode(checkFlag, !networkService.playbackPaused);
                    }
                    sId= bTast.getSessionId();
                    playFlag = true;
                    currentItem = bTast;
                    break;
                }
            }
            if (!playFlag) {
                networkService.onVoicePlaybackIdle();
            }
        } else {
            networkService.onVoicePlaybackIdle();
        }
        this.isPlaying = false;
        networkService.writeLog(0, "播放下一条语音：" + playFlag + " > " + sId);
        return playFlag;
    }

    public void enqueue(String sessionId, String... params) {
        if (!playingTasks.containsKey(sessionId)) {
            VoicePlayer bTast = new VoicePlayer(sessionId, false, params);
            bTast.setOnEventListener(itemListener);
            playingTasks.put(sessionId, bTast);
            for (VoicePlayer item2 : playingTasks.values()) {
                if (item2.getSkipType() ==  1) {
                    continue;
                }
                if (item2.isStarted()) {
                    Logger.log("⚠⚠⚠⚠⚠⚠⚠⚠⚠有人在播⚠⚠⚠⚠⚠⚠⚠⚠⚠");
                    return;
                } else if (isPlaying) {
                    Logger.log("⚠⚠⚠⚠⚠⚠⚠⚠⚠播放冲突⚠⚠⚠⚠⚠⚠⚠⚠⚠");
                    return;
                } else if (!item2.isStarted()) {
                    bTast.startPlayback();
                    currentItem = bTast;
                    return;
                }
            }
        }
    }


    public void onFileMessage(Payload.EvdenexMsg msg) {
        if(msg ==null){
            return;
        }
        String strSessionId = msg.getSessionId();
        if (!isPlainFileName(strSessionId)) {
            Logger.log("会话ID无效，不做处理：" + strSessionId);
            return;
        }
        if (finishedSessionIds.contains(strSessionId)) {
            Logger.log("重复消息，不做处理：" + strSessionId);
            return;
        }
        if (playingTasks.containsKey(strSessionId)) {
            Logger.log("重复消息，不做处理：" + strSessionId);
            return;
        }

        if (!pendingParts.containsKey(strSessionId)) {
            List<Payload.EvdenexMsg> list = new ArrayList<>();
            list.add(msg);
            pendingParts.put(strSessionId, list);
        }else {
            List<Payload.EvdenexMsg> list = pendingParts.get(strSessionId);
            if (list != null) {
                list.add(msg);
                pendingParts.put(strSessionId, list);
            }
        }

        // the top four bits of the part number are 0xF on the last part, the low 28 bits hold the part count
        if (((long) msg.getPartNumber() >> 28 & 0xFL) == 15L) {
            boolean containsKey = pendingParts.containsKey(strSessionId);
            List<Payload.EvdenexMsg> list =pendingParts.get(strSessionId);
            int partCount = msg.getPartNumber() & 268435455;
            boolean isComplete=false;
            if (list != null && (partCount <= 15 || list.size() >= ((double) partCount * 0.8d ))) {
                isComplete = true;
            }
            if (!containsKey||(!isComplete)){
                if (this.callback != null) {
                    if (msg.getTargetType() != Payload.EvdenexMsg.TargetType.ToOwnOther && msg.getSourceId() != msg.getTargetId()) {
                        this.callback.onMessageDropped(msg, false, strSessionId,false);
                    }
                }
            }
            if (containsKey && isComplete) {
                if (!finishedSessionIds.contains(strSessionId)) {
                      finishedSessionIds.add(strSessionId);
                }
                boolean relayMode = msg.getIsNRT();
                final boolean wakemode = System.currentTimeMillis() - msg.getTimeStamp() < 3600000;
                final boolean isSelf = (msg.getTargetType() == Payload.EvdenexMsg.TargetType.ToOwnOther)  || (msg.getSourceId()  == msg.getTargetId());

                final boolean isAudio=msg.getPayloadType() == Payload.EvdenexMsg.PayloadType.Audio;
                final boolean isSnapChat = msg.getIsSnapChat();
                final boolean hiddenFlag = msg.getHiddenFlag();
                boolean _isOffline = relayMode && wakemode  && !( isSelf) && isAudio && !isSnapChat && !hiddenFlag;
                if (_isOffline) {
                    for (int i = 0; i < list.size(); i++) {
                        Payload.EvdenexMsg msgPart = list.get(i);
                        if (i == 0) {
                            _isOffline = networkService.canPlayMessage(msgPart);
                            if (!_isOffline) {
                                break;
                            }
                        }
                        handleMessage(msgPart, true);
                    }
                    if (_isOffline) {
                        pendingParts.remove(strSessionId);
                        return;
                    }
                }
                try {
                    if (msg.getTargetType() == Payload.EvdenexMsg.TargetType.ToAnonymous ||
                            msg.getTargetType() == Payload.EvdenexMsg.TargetType.ToNonFriendBusiness) {
                        Payload.EvdenexMsg result = list.remove(0);
                        byte[] payloadBytes =  result.getPayloadBytes().toByteArray();
                        byte[] authBytes = Arrays.copyOf(payloadBytes, payloadBytes[payloadBytes.length - 1] & 0xFF);
                        String authData = new String(authBytes, StandardCharsets.UTF_8);
                           JsonObject jsonObject = JsonParser.parseObject(authData);
                        final   String codeId= jsonObject.getString("codeId");
                        final  int sessionDur= jsonObject.getIntValue("sessionDur");
                        final  long startStamp= jsonObject.getLongValue("startStamp");
                        final  int codeCategory= jsonObject.getIntValue("codeCategory");

                            TempSessionDao tempSessionDao = new DBManager(EvdenexIMApp.getInstance().getContext()).getTempSessionDao();
                        TempSessionInfo target = tempSessionDao.findByUserId(result.getSourceId());
                        if (target == null) {
                            TempSessionInfo newInfo= new TempSessionInfo();
                            newInfo.setUserId(result.getSourceId());
                            newInfo.setScanTime(startStamp);
                            newInfo.setSessionDuration(sessionDur);
                            newInfo.setQrCodeId(codeId);
                            newInfo.setCodeCategory(codeCategory);
                            tempSessionDao.save(newInfo);
                            int Remaining= newInfo.getRemainingDuration();
                            if (Remaining>= 8) {
                                SessionBillingManager.getInstance().startTimer(newInfo.getUserId(), Remaining);
                            } else {
                                if (this.callback != null) {
                                    this.callback.onMessageDropped(result, true, strSessionId,false);
                                }
                                return;
                            }
                        } else if (target.isFromMall()) {
                        } else if (target.isFromMall(codeId)) {

                            SessionBillingManager.getInstance().cancelTimer(msg.getSourceId())
                            ;

                            target.setQrCodeId(codeId);
                            tempSessionDao.save(target);
                        } else if (!Objects.equals(target.getQrCodeId(), codeId)) {
                            SessionBillingManager.getInstance().cancelTimer(msg.getSourceId());
                            target.setQrCodeId(codeId);
                            target.setScanTime(startStamp);
                            target.setSessionDuration(sessionDur);
                            target.setCodeCategory(codeCategory);
                            tempSessionDao.save(target);

                            int Remaining= target.getRemainingDuration();
                            if (Remaining>= 8) {
                                SessionBillingManager.getInstance().startTimer(target.getUserId(), Remaining);

                            } else {

                                if (this.callback != null) {
                                    this.callback.onMessageDropped(result, true, strSessionId,false);
                                }
                                return;
                            }
                        }
                    }
                    String speakId= DeviceUtils.getShortDeviceId( EvdenexIMApp.getInstance());
                    String path = getFilePath(strSessionId);
                    FileOutputStream fileOutputStream = new FileOutputStream(path);
                    long sT2 = 0;
                    byte[] frame = new byte[40];
                    for (Payload.EvdenexMsg messageItem : list) {
                         byte[] sourceBytes = messageItem.getPayloadBytes().toByteArray();
                        if (sourceBytes != null) {
                            if (sourceBytes.length != 0) {
                                long sample = sourceBytes.length / 40;
                                for (int i = 0; i < sample; i++) {
                                    System.arraycopy(sourceBytes, i * 40, frame, 0, 40);
                                    fileOutputStream.write(AesUtil.encrypt(frame, speakId.getBytes()));
                                }
                                sT2 += sourceBytes.length / 2;
                            }
                        }
                    }
                    fileOutputStream.close();
                    pendingParts.remove(strSessionId);
                    if (callback != null) {
                        callback.onPlayStarted(3, msg, path, sT2, true, 0);

                        if (msg.getTargetType() != Payload.EvdenexMsg.TargetType.ToOwnOther) {
                            if (this.callback != null) {
                                this.callback.onMessageDropped(msg, true, strSessionId, false);
                            }
                            if (msg.getTargetType() == Payload.EvdenexMsg.TargetType.ToUser ||
                                    msg.getTargetType() ==  Payload.EvdenexMsg.TargetType.ToAnonymous ||
                                    msg.getTargetType() == Payload.EvdenexMsg.TargetType.ToNonFriendBusiness) {
                                  this.networkService.sendVoiceAck(msg.getSourceId(), strSessionId);
                            }
                        }
                        finishedSessionIds.remove(strSessionId);
                    }
                } catch (Exception e) {
                    Logger.log(e.toString());
                }

            }

        }
    }
    public void onMessage(Payload.EvdenexMsg msg) {
        handleMessage(msg, false);
    }

    private static boolean isPlainFileName(String name) {
        return name != null
                && !name.equals(".")
                && !name.equals("..")
                && name.indexOf('/') < 0
                && name.indexOf('\\') < 0
                && name.indexOf('\0') < 0;
    }
    public void handleMessage(Payload.EvdenexMsg msg, boolean merged) {
        if(msg ==null){
            return;
        }
        int sequence;
        VoicePlayer bTast;
        String sId = msg.getSessionId();
        int partNumber = msg.getPartNumber();
        int partFlag = partNumber >> 28 &  0x0F;
        if ((partFlag == 15)) {
            sequence = partNumber & 268435455;
        } else {
            sequence = partNumber;
        }
        boolean _isOffline = false;
        boolean isComplete = true;
        if ((((msg.getPartNumber() & (268435455) ) == 1) || merged) && !playingTasks.containsKey(sId)) {
            if (msg.getTargetType() != Payload.EvdenexMsg.TargetType.ToAnonymous && msg.getTargetType() != Payload.EvdenexMsg.TargetType.ToNonFriendBusiness) {
                bTast = new VoicePlayer(msg);
            } else {
                _isOffline = true;
                try {
                    byte[] payloadBytes =  msg.getPayloadBytes().toByteArray();
                    // the first 400 bytes carry the session info, the audio follows
                    if (payloadBytes.length > 400) {
                        byte[] audioBytes = Arrays.copyOfRange(payloadBytes, 400, payloadBytes.length);
                        _isOffline=false;
                        msg.setPayloadBytes(ByteString.copyFrom(audioBytes));
                    }
                    byte[] authBytes = Arrays.copyOf(payloadBytes, payloadBytes[399] & 0xFF);
                    String authData = new String(authBytes, StandardCharsets.UTF_8);
                    JsonObject jsonObject = JsonParser.parseObject(authData);
                    final String codeId= jsonObject.getString("codeId");
                    final  int sessionDur= jsonObject.getIntValue("sessionDur");
                    final  long startStamp= jsonObject.getLongValue("startStamp");
                    final  int codeCategory= jsonObject.getIntValue("codeCategory");

                    TempSessionDao tempSessionDao = new DBManager(EvdenexIMApp.getInstance().getContext()).getTempSessionDao();
                    TempSessionInfo target = tempSessionDao.findByUserId(msg.getSourceId());
                    if (target == null) {
                        TempSessionInfo newInfo= new TempSessionInfo();
                            newInfo.setUserId(msg.getSourceId());
                            newInfo.setScanTime(startStamp);
                            newInfo.setSessionDuration(sessionDur);
                            newInfo.setQrCodeId(codeId);
                            newInfo.setCodeCategory(codeCategory);
                        tempSessionDao.save(newInfo);
                        if (!newInfo.isFromMall()){
                        int Remaining= newInfo.getRemainingDuration();
                           if (Remaining>= 8) {
                            SessionBillingManager.getInstance().startTimer(newInfo.getUserId(), Remaining);
                        } else {
                            if (this.callback != null) {
                                this.callback.onMessageDropped(msg, true, sId,false);
                            }
                            return;
                        }
                        }
                    } else if (target.isFromMall()) {
                    } else if (target.isFromMall(codeId)) {

                        SessionBillingManager.getInstance().cancelTimer(msg.getSourceId());
                        target.setQrCodeId(codeId);
                        tempSessionDao.save(target);
                    } else if (!Objects.equals(target.getQrCodeId(), codeId)) {
                        SessionBillingManager.getInstance().cancelTimer(msg.getSourceId());
                        target.setQrCodeId(codeId);
                        target.setScanTime(startStamp);
                        target.setSessionDuration(sessionDur);
                        target.setCodeCategory(codeCategory);
                        tempSessionDao.save(target);

                        int Remaining= target.getRemainingDuration();
                        if (Remaining>= 8) {
                            SessionBillingManager.getInstance().startTimer(target.getUserId(), Remaining);

                        } else {
                            if (this.callback != null) {

                                this.callback.onMessageDropped(msg, true, sId,false);
                            }
                            return;
                        }
                    }
                    bTast = new VoicePlayer(msg);
                } catch (Exception e2) {
                    Logger.log(e2.toString());
                    bTast = null;
                }
            }
            if (bTast == null) {
                return;
            }
            if (PrefsUtil.getBooleanWithDefault(this.networkService, "ttsBroadcastSenderName", true)) {
                Long longValue = senderLastTimes.get(msg.getSourceId());
                if (longValue == null || System.currentTimeMillis() - longValue >= 1800000) {
                    bTast.playFromNetwork();
                }
                recordSenderTime(msg.getSourceId());
            }
            if (msg.isAutoPlay() &&System.currentTimeMillis() - this.lastAutoPlayTime >= 1800000) {
                bTast.markPromptPlaying();
            }
            markAutoPlayTime();
            bTast.setOnEventListener(itemListener);
            playingTasks.put(sId, bTast);
            playingTasks.size();
            for (VoicePlayer bTast5 : playingTasks.values()) {
                if (bTast5.getSkipType() ==  1) {
                    continue;
                }
                if (bTast5.isStarted()) {
                    Logger.log("⚠⚠⚠⚠⚠⚠⚠⚠⚠有人在播⚠⚠⚠⚠⚠⚠⚠⚠⚠");
                    networkService.writeLog(0, "播放语音：⚠⚠⚠⚠⚠⚠⚠⚠⚠有人在播⚠⚠⚠⚠⚠⚠⚠⚠⚠");
                    break;
                } else if (isPlaying) {
                    Logger.log("⚠⚠⚠⚠⚠⚠⚠⚠⚠播放冲突⚠⚠⚠⚠⚠⚠⚠⚠⚠");
                    networkService.writeLog(0, "播放语音：⚠⚠⚠⚠⚠⚠⚠⚠⚠播放冲突⚠⚠⚠⚠⚠⚠⚠⚠⚠");
                    break;
                } else if (!bTast5.isStarted()) {
                    PrefsUtil.getBooleanWithDefault(this.networkService, "keySpeakerMode", true);
                    bTast.playWithMode(true, true);
                    currentItem = bTast;
                    break;
                }
            }
        } else {
            bTast = playingTasks.get(sId);
        }
        if (bTast != null) {
            if (!_isOffline && sequence > bTast.getSequence() && !bTast.isTipPending()) {
                bTast.setSequence(sequence);
                byte[] chunk = msg.getPayloadBytes().toByteArray();
                bTast.incrementPlayCount();
                if (msg.getPayloadLen() > 0 && chunk != null && chunk.length > 0) {
                    bTast.appendChunk(chunk);
                }
                if (((long) msg.getPartNumber() >> 28 & 0xFL) == 15L) {
                    if (callback !=  null) {
                        int cur= bTast.getPlayCount();
                        int totalcount= msg.getPartNumber();
                        totalcount &= 268435455;
                        if (totalcount> 15&& !(cur >=  totalcount* 0.8)){
                                isComplete = false;
                            }

                        bTast.setTipPending(isComplete);
                        if (isComplete && (msg.getTargetType() ==  Payload.EvdenexMsg.TargetType.ToUser||
                                msg.getTargetType() ==  Payload.EvdenexMsg.TargetType.ToAnonymous||
                                msg.getTargetType() == Payload.EvdenexMsg.TargetType.ToNonFriendBusiness)) {
                             networkService.sendVoiceAck(msg.getSourceId(), sId);
                        }
                    }
                    bTast.requestStop();
                }
            }
        } else if (((long) msg.getPartNumber() >> 28 & 0xFL) == 15L && callback != null) {
            callback.onMessageDropped(msg,false,sId,false);
        }
    }

    public void setPaused(boolean paused) {
        VoicePlayer item = currentItem;
        if (item != null) {
            item.setEarpieceMode(paused);
        }
    }

    public void setCallback(PlaybackCallback callback) {
        this.callback = callback;
    }

    public void recordSenderTime(long senderId) {
        this.senderLastTimes.put(senderId, System.currentTimeMillis());
    }

    public void markAutoPlayTime() {
        this.lastAutoPlayTime = System.currentTimeMillis();
    }
}
