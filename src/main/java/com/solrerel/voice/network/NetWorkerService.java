package com.solrerel.voice.network;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.GroupBean;
import com.solrerel.voice.entity.Location;
import com.solrerel.voice.entity.NoticeBean;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.entity.TcpService;
import com.solrerel.voice.entity.UserBean;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.receiver.DaemonWorker;
import com.solrerel.voice.receiver.MsgReceiver;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.util.MessageSender;
import com.solrerel.voice.wifiassistant.R;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import unnamed.AesUtil;
import unnamed.AudioRecorder;
import unnamed.AudioRouteHelper;
import unnamed.BleController;
import unnamed.ByteString;
import unnamed.DeviceUtils;
import unnamed.ExecutorHolder2;
import unnamed.ImagePlaybackController;
import unnamed.JsonParser;
import unnamed.Logger;
import unnamed.Message2;
import unnamed.PayloadCipher;
import unnamed.PrefsUtil;
import unnamed.SessionId;
import unnamed.SessionManager;
import unnamed.StorageDirs;
import unnamed.UserApi;
import unnamed.VoicePlayer;
import unnamed.VoiceSendManager;

/**
 * The intercom service: keeps the TCP link to the IM server (EvdenexNetLink) for the signed-in
 * account, turns what arrives into text messages (MessageAssembler), voice playback
 * (ImagePlaybackController), group and friend events, and sends the device's push-to-talk voice
 * (RecordingController feeds it). Its state is read and set by those classes, many of them through
 * the static accessors that take the service as their first argument.
 */
public class NetWorkerService extends Service implements EvdenexNetLink.TcpEventListener {
    // Event codes of EvdenexNetLink.onNetWorkerEvent (the native link defines the same numbers).
    public static final int EVENT_CONNECTED = 1;
    public static final int EVENT_DISCONNECTED = 2;
    public static final int EVENT_LOGIN_FAILED = 3;
    public static final int EVENT_MESSAGE = 4;
    public static final int EVENT_ACK = 5;

    // Handler messages that RecordingController posts: 209 retries after the device's buffer was
    // full, 211 fires after a second without device voice and ends the stream.
    static final int MSG_BUFFER_RETRY = 209;
    static final int MSG_STREAM_TIMEOUT = 211;

    // Commands to the connected Bluetooth device.
    static final int CMD_NOTICE = 0x47;
    static final int CMD_TARGET = 0x49;
    static final int CMD_SHORTCUT = 0x4A;

    static final int FRAME_SIZE = 40;
    static final int FRAMES_PER_PART = 10;
    static final int LAST_PART = 0xF0000000;
    // How long the phone's SOS voice runs: the longest voice message VoiceSendManager stores.
    static final long SOS_VOICE_MS = 60_000L;

    private static NetWorkerService instance;

    /** The talk target: [0] the uid or group id, [1] its type (1 user, 2 group). */
    public final long[] target = new long[2];
    /** The chat on screen, as uid and type. */
    public final long[] activeChat = new long[2];
    public long chattingUid;
    public boolean recording;
    public boolean phoneIntercom;
    public boolean playbackPaused;
    public boolean skipGroupStateChange;
    /** Debug log lines, "level&text", newest last. */
    public final List<String> logs = Collections.synchronizedList(new ArrayList<>());

    private Handler handler;
    private DBManager dbManager;
    private String dbUid;
    private ImagePlaybackController playbackController;
    private MessageAssembler messageAssembler;
    private RecordingController recordingController;
    private final DeviceManager deviceManager = new DeviceManager();
    private final PromptPlayer promptPlayer = new PromptPlayer();
    private final Set<String> pendingSessions = Collections.synchronizedSet(new HashSet<>());
    private volatile boolean connected;
    private AudioRecorder phoneRecorder;
    private PhoneStateListener phoneStateListener;
    private unnamed.WakeLockHelper wakeLock;

    private String sendingDeviceAddress;
    private boolean pttReady;
    private long lastTriggerTime;
    private boolean idle = true;
    private boolean bufferFull;
    private long bufferedSize;
    private boolean monitoring;
    private boolean interrupted;
    private long callRequestTime;
    private String callNumber;
    private boolean deviceStreaming;
    private boolean deviceSpeaking;
    private boolean sendAcknowledged;
    private int retryCount;
    private boolean noContactTipPending;
    private RecordFrameHandler recordFrameHandler;
    private EncodeFrameHandler encodeFrameHandler;
    /** Frames recorded on the phone, sent by requestTransmit once sendRecording marked them. */
    private final List<byte[]> phoneFrames = new ArrayList<>();
    private boolean phoneFramesReady;

    /**
     * The device's SOS key (BleEventHandler, with SOS on and SOS contacts set): the phone's voice
     * goes to the SOS contacts for SOS_VOICE_MS.
     */
    private final BroadcastReceiver sosReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            VoiceSendManager.getInstance().startSendingAudio();
            handler.removeCallbacks(stopSos);
            handler.postDelayed(stopSos, SOS_VOICE_MS);
        }
    };
    private final Runnable stopSos = () -> VoiceSendManager.getInstance().stopSendingAudio();

    /** The senders of the SOS alarms on show, by the alarm's id (sosMsgId). */
    private final Map<Long, Long> sosSenders = Collections.synchronizedMap(new HashMap<>());

    /**
     * The SOS dialog's OK (PopDialogUtil.sendSosStop): the alarm is closed towards its sender, and
     * its location message gets status 3 (MessageSender.sendSosLocationMsg).
     */
    private final BroadcastReceiver sosStopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Long sender = sosSenders.remove(intent.getLongExtra("sosMsgId", 0L));
            if (sender != null) {
                MessageSender.sendSosLocationMsg(NetWorkerService.this, sender);
            }
        }
    };

    public static void start(Context context) {
        context.startService(new Intent(context, NetWorkerService.class));
    }

    public static NetWorkerService getInstance() {
        return instance;
    }

    public static NetWorkerService getService() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onHandlerMessage(msg);
            }
        };
        // The parts of the intercom live here; nothing else creates or registers them.
        messageAssembler = new MessageAssembler();
        messageAssembler.setOnTextMsgListener(new TextListener());
        playbackController = new ImagePlaybackController(this);
        playbackController.setCallback(new PlaybackListener());
        recordingController = new RecordingController(this);
        BluetoothService bluetooth = BluetoothService.getInstance();
        if (bluetooth != null) {
            BluetoothService.getBleManager(bluetooth).addDataListener(recordingController);
        }
        EvdenexNetLink.getInstance().setOnTcpEventListener(this);
        ContextCompat.registerReceiver(this, sosReceiver,
                new IntentFilter("com.solrerel.voice.derived.msgservice.sendsos"), ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, sosStopReceiver,
                new IntentFilter("com.solrerel.voice.derived.msgservice.sos.dialog.stop"), ContextCompat.RECEIVER_NOT_EXPORTED);
        updateRunningMode();
        // DaemonWorker restarts both services should the system stop them. It enqueues itself
        // again only while this service runs, so each start of this service begins its one chain.
        WorkManager.getInstance(this).enqueue(new OneTimeWorkRequest.Builder(DaemonWorker.class)
                .setInitialDelay(15, TimeUnit.MINUTES).build());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!connected) {
            connect();
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        disconnect();
        BluetoothService bluetooth = BluetoothService.getInstance();
        if (bluetooth != null) {
            BluetoothService.getBleManager(bluetooth).removeDataListener(recordingController);
        }
        if (phoneStateListener != null) {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
        unregisterReceiver(sosReceiver);
        unregisterReceiver(sosStopReceiver);
        stopSos.run();
        handler.removeCallbacksAndMessages(null);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Opens the link to the account's TCP service (the first one without SSL, else the legacy
     * tcpUrl and tcpPort). Does nothing without a token or an address.
     */
    public void connect() {
        AccountBean account = EvdenexIMApp.getInstance().getAccount();
        if (account == null || TextUtils.isEmpty(account.getToken())) {
            return;
        }
        String host;
        int port;
        boolean tls = false;
        TcpService tcp = account.getTcpService(false);
        if (tcp != null) {
            host = !TextUtils.isEmpty(tcp.getAddressIPv4()) ? tcp.getAddressIPv4() : tcp.getAddressIPv6();
            port = tcp.getTcpPort();
            tls = tcp.isRequireSSL();
        } else {
            host = account.getTcpUrl();
            try {
                port = Integer.parseInt(account.getTcpPort());
            } catch (Exception e) {
                port = 0;
            }
        }
        if (TextUtils.isEmpty(host) || port <= 0) {
            writeLog(-1, "no TCP service for this account");
            return;
        }
        writeLog(1, "connecting to " + host + ":" + port);
        EvdenexNetLink.getInstance().nativeConnect(host, port, account.getUidLong(), account.getToken(), tls,
                DeviceUtils.getShortDeviceId(this), true);
    }

    private void disconnect() {
        connected = false;
        EvdenexNetLink.getInstance().nativeDisconn();
    }

    /** Signed out (token expired or the Wi-Fi device removed): drops the link and stops. */
    public void logout() {
        disconnect();
        pendingSessions.clear();
        target[0] = target[1] = 0L;
        dbManager = null;
        stopSelf();
    }

    /** The app exits. */
    public void shutdown() {
        disconnect();
        stopSelf();
    }

    /**
     * Back to a fresh state after the app's screens were rebuilt: no target, nothing recording or
     * playing. Resetting the playback controller drops its callback, so it is set again.
     */
    public void reset() {
        target[0] = target[1] = 0L;
        activeChat[0] = activeChat[1] = 0L;
        chattingUid = 0L;
        recording = false;
        phoneIntercom = false;
        sendingDeviceAddress = null;
        playbackController.reset();
        playbackController.setCallback(new PlaybackListener());
        MessageAssembler.pendingBuilders.clear();
        MessageAssembler.pendingSessionIds.clear();
    }

    /**
     * Performance mode keeps the CPU awake so that the link stays up with the screen off; the other
     * modes let it sleep.
     */
    public void updateRunningMode() {
        int mode = PrefsUtil.getIntWithDefault(this, "keyRunningMode", 0);
        if (wakeLock == null) {
            wakeLock = unnamed.WakeLockHelper.create(this, "vf:NetWorkerService");
            wakeLock.setReferenceCounted(false);
        }
        if (mode == 1) {
            wakeLock.acquire();
        } else {
            wakeLock.release();
        }
    }

    /** Holds voice playback while a phone call rings or is on. Needs READ_PHONE_STATE. */
    public void listenPhoneState() {
        if (phoneStateListener != null) {
            return;
        }
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                playbackPaused = state != TelephonyManager.CALL_STATE_IDLE;
                playbackController.setPaused(playbackPaused);
            }
        };
        try {
            ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            phoneStateListener = null;
            Logger.log(e.toString());
        }
    }

    public Context getAppContext() {
        return getApplicationContext();
    }

    // ---- the link ----

    public boolean isConnected() {
        return connected && EvdenexNetLink.getInstance().nativeIsConnected();
    }

    public boolean sendData(byte[] data) {
        return EvdenexNetLink.getInstance().nativeSendData(data);
    }

    public boolean sendPacket(byte[] data) {
        return sendData(data);
    }

    /** Runs on the link's own thread. */
    @Override
    public void onEvent(int eventCode, byte[] data) {
        try {
            switch (eventCode) {
                case EVENT_CONNECTED:
                    connected = true;
                    writeLog(1, "IM link up");
                    ExecutorHolder2.getInstance().getExecutor().execute(() -> checkPendingPayloads(this));
                    break;
                case EVENT_DISCONNECTED:
                    connected = false;
                    writeLog(-1, "IM link down");
                    break;
                case EVENT_LOGIN_FAILED:
                    connected = false;
                    writeLog(-1, "IM login refused: " + new String(data, StandardCharsets.UTF_8));
                    break;
                case EVENT_MESSAGE:
                    onMessage(Payload.EvdenexMsg.parseFrom(data));
                    break;
                case EVENT_ACK:
                    onAck(data);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        }
    }

    /**
     * The server took the last part of a message: the sender's retry loop ends and its callback
     * hears of the success. Acks of other parts and of finished sessions change nothing.
     */
    private void onAck(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        String sessionId = new UUID(buffer.getLong(), buffer.getLong()).toString();
        int part = buffer.getInt();
        if ((part >> 28 & 0xF) == 15 && isSessionPending(sessionId)) {
            removePendingSession(sessionId);
            MessageSender.invokeCallback(sessionId, true);
            notifyMessageSent(null);
        }
    }

    /**
     * Text-like payloads are encrypted by their senders (MessageSender): every part of a Notice,
     * and the first part (the session block) of other temporary-session messages except receipts.
     */
    private void onMessage(Payload.EvdenexMsg msg) {
        Payload.EvdenexMsg.PayloadType type = msg.getPayloadType();
        Payload.EvdenexMsg.TargetType targetType = msg.getTargetType();
        boolean tempSession = targetType == Payload.EvdenexMsg.TargetType.ToAnonymous
                || targetType == Payload.EvdenexMsg.TargetType.ToNonFriendBusiness;
        boolean receipt = type == Payload.EvdenexMsg.PayloadType.ArriveFlag || type == Payload.EvdenexMsg.PayloadType.Listened
                || type == Payload.EvdenexMsg.PayloadType.Reviewed;
        if (type == Payload.EvdenexMsg.PayloadType.Notice
                || tempSession && (msg.getPartNumber() & 0x0FFFFFFF) == 1 && !receipt && type != Payload.EvdenexMsg.PayloadType.Audio) {
            byte[] bytes = msg.getPayloadBytes().toByteArray();
            // the cipher is a key stream: the same call decrypts
            PayloadCipher.encrypt(bytes);
            msg.setPayloadBytes(ByteString.copyFrom(bytes));
        }
        if (type == Payload.EvdenexMsg.PayloadType.Audio) {
            UserBean sender = getDbManager(this).getUserDao().getUser(msg.getSourceId());
            boolean bleAutoPlay = true;
            boolean phoneAutoPlay = false;
            if (sender != null && sender.getUserFriend() != null) {
                bleAutoPlay = sender.getUserFriend().isBleAutoPlay();
                phoneAutoPlay = sender.getUserFriend().isPhoneAutoPlay();
            }
            msg.setWriteToBle(getConnectedDevice(this) != null && bleAutoPlay);
            msg.setAutoPlay(phoneAutoPlay);
            // messages kept by the server while this account was offline come as a whole file
            if (msg.getIsNRT()) {
                playbackController.onFileMessage(msg);
            } else {
                playbackController.onMessage(msg);
            }
        } else {
            messageAssembler.onMessage(msg);
        }
    }

    /** Hears of each whole text-like message that MessageAssembler put together. */
    class TextListener implements MessageAssembler.TextMsgListener {
        @Override
        public void onSessionState(boolean ok, String sessionId) {
            if (!ok) {
                writeLog(-1, "message " + sessionId + " came incomplete");
            }
        }

        @Override
        public void onMsgComplete(Payload.EvdenexMsg msg) {
            Payload.EvdenexMsg.PayloadType type = msg.getPayloadType();
            if (type == null) {
                writeLog(-1, "unknown payload type " + msg.getPayloadTypeValue());
                return;
            }
            switch (type) {
                case Notice:
                    saveReceivedText(msg);
                    break;
                case ArriveFlag:
                    updateSentStatus(msg.getPayloadString(), Message2.MessageStatus.SEND_ARRIVED);
                    break;
                case Listened:
                case Reviewed:
                    updateSentStatus(msg.getPayloadString(), Message2.MessageStatus.SEND_LISTENED);
                    break;
                case GroupEvent:
                    ExecutorHolder2.getInstance().getExecutor().execute(new GroupEventTask(NetWorkerService.this, msg));
                    break;
                case FriendAdd:
                case FriendAccept:
                    UserApi.getInstance().getUser(NetWorkerService.this, EvdenexIMApp.getInstance().token,
                            String.valueOf(msg.getSourceId()),
                            new AddFriendCallback(NetWorkerService.this, NetWorkerService.this, msg,
                                    type == Payload.EvdenexMsg.PayloadType.FriendAccept));
                    break;
                case EarlySOSState: {
                    // the state of the other side's SOS, named by its location message's session
                    Location location = JsonParser.fromJson(msg.getPayloadString(), Location.class);
                    if (location != null && !TextUtils.isEmpty(location.getSessionId())) {
                        if (location.isCloseWarning()) {
                            getDbManager(NetWorkerService.this).getLocationMsgDao()
                                    .updateStatus(SessionId.fromString(location.getSessionId()).getMostBits(), 3);
                        } else {
                            showSosAlarm(msg.getSourceId(), location.getSessionId());
                        }
                    }
                    break;
                }
                case WeChatApplet:
                    showMoveCarRequest(msg.getPayloadString());
                    break;
                default:
                    writeLog(0, "unhandled payload " + type);
                    break;
            }
        }
    }

    /** Stores a received text with a recent-chat entry, acknowledges it and tells the screens. */
    void saveReceivedText(Payload.EvdenexMsg msg) {
        DBManager db = getDbManager(this);
        boolean group = msg.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup;
        UserBean sender = db.getUserDao().getUser(msg.getSourceId());
        EvdenexMsgBean bean = new EvdenexMsgBean();
        bean.setMsgId(msg.getSessionIdLeast());
        bean.setTargetid(msg.getTargetId());
        bean.setSourceid(msg.getSourceId());
        bean.setSourcegroupid(msg.getSourceGroupId());
        bean.setTargettype(group ? 2 : 1);
        bean.setSessionid(msg.getSessionId());
        bean.setTimestamp(msg.getTimeStamp());
        bean.setPayloadtype(msg.getPayloadTypeValue());
        bean.setMessagetype(Message2.MessageType.RECEIVE_TEXT.ordinal());
        bean.setText(msg.getPayloadString());
        bean.setMessagestatus(Message2.MessageStatus.RECEIVE_SUCCEED.ordinal());
        bean.setTimestring(msg.getTimeStamp());
        bean.setIuser_id(msg.getSourceId());
        if (sender != null) {
            bean.setIuser_displayname(sender.getName());
            bean.setIuser_avatarfilepath(sender.getAvatar());
        }
        db.getMessageDao().saveMessage(bean);

        long chatId = group ? msg.getTargetId() : msg.getSourceId();
        int chatType = group ? 2 : 1;
        RecentChatBean recent = new RecentChatBean();
        recent.setUid(chatId);
        recent.setType(chatType);
        recent.setName(getTargetName(this, chatType, chatId));
        recent.setAvatar(sender != null && !group ? sender.getAvatar() : "");
        recent.setContent(bean.getText());
        recent.setTimestamp(bean.getTimestamp());
        boolean onScreen = activeChat[0] == chatId && activeChat[1] == chatType;
        recent.setUnReadCount(db.getRecentChatDao().getUnreadCount(chatId, chatType) + (onScreen ? 0 : 1));
        db.getRecentChatDao().saveRecent(recent);

        sendReceipt(this, bean.getSessionid(), msg.getSourceId(), msg.getTargetId(), msg.getTargetTypeValue());
        sendBroadcast(new Intent("com.solrerel.voice.derived.msgservice.uprecent"));
        playNoticeTone(this);
    }

    private void updateSentStatus(String sessionId, Message2.MessageStatus status) {
        getDbManager(this).getMessageDao().updateMessageStatus(sessionId, status.ordinal());
        Intent intent = new Intent("com.solrerel.voice.derived.update_msg_status");
        intent.putExtra("sessionId", sessionId);
        sendBroadcast(intent);
    }

    /**
     * A move-car request: the device dialog in its move-car form (type 3) with the request JSON,
     * kept as notice 5 until PopDialogUtil.sendReply answers it.
     */
    private void showMoveCarRequest(String json) {
        String title = getString(R.string.str_notify_txt);
        Intent intent = new Intent("com.solrerel.voice.derived.msgservice.sign.notice");
        intent.putExtra("title", title);
        intent.putExtra("type", 3);
        intent.putExtra("messages", json);
        sendBroadcast(intent);
        NoticeBean notice = new NoticeBean();
        notice.setKey(5);
        notice.setType(3);
        notice.setTitle(title);
        notice.setMessage(json);
        notice.setAction("com.solrerel.voice.derived.msgservice.sign.notice");
        EvdenexIMApp.getInstance().putNotice(notice);
    }

    /**
     * Another user's SOS: its location message is kept (status 0, until closed) and its session
     * saved for MessageSender.sendSosLocationMsg; the SOS dialog shows it under the message's id,
     * as notice of that id, and the window-message screen while the app is in the background.
     */
    private void showSosAlarm(long sourceId, String sessionId) {
        long sosMsgId = SessionId.fromString(sessionId).getMostBits();
        getDbManager(this).getLocationMsgDao().save(sosMsgId, sessionId, 0);
        PrefsUtil.putString(this, "sosLocationMsgSessionId:" + sourceId, sessionId);
        sosSenders.put(sosMsgId, sourceId);
        String title = getString(R.string.str_sos_alarm_txt);
        String name = getTargetName(this, 1, sourceId);
        Intent window = new Intent(this, MsgReceiver.class);
        window.setAction("com.solrerel.voice.derived.msgservice.windowmsg");
        window.putExtra("title", title);
        window.putExtra("messages", name);
        sendBroadcast(window);
        Intent intent = new Intent("com.solrerel.voice.derived.msgservice.sos.dialog");
        intent.putExtra("sosMsgId", sosMsgId);
        intent.putExtra("title", title);
        intent.putExtra("messages", name);
        intent.putExtra("alarmType", 0);
        sendBroadcast(intent);
        NoticeBean notice = new NoticeBean();
        notice.setKey(sosMsgId);
        notice.setTitle(title);
        notice.setMessage(name);
        notice.setAction("com.solrerel.voice.derived.msgservice.sos.dialog");
        EvdenexIMApp.getInstance().putNotice(notice);
    }

    /**
     * Receipts go to single users and temporary sessions; group messages and events get none.
     */
    public static void sendReceipt(NetWorkerService s, String sessionId, long sourceId, long targetId, int targetType) {
        if (targetType == Payload.EvdenexMsg.TargetType.ToUser.getNumber()
                || targetType == Payload.EvdenexMsg.TargetType.ToAnonymous.getNumber()
                || targetType == Payload.EvdenexMsg.TargetType.ToNonFriendBusiness.getNumber()) {
            MessageSender.sendArriveFlag(sourceId, sessionId);
        }
    }

    public void sendVoiceAck(long sourceId, String sessionId) {
        MessageSender.sendArriveFlag(sourceId, sessionId);
    }

    /**
     * Sends again, as new messages, the texts that failed within the last hour (after the link came
     * back or a friend was added); each old row is marked as going so that it is sent once.
     */
    public static void checkPendingPayloads(NetWorkerService s) {
        long me = EvdenexIMApp.getInstance().getAccount().getUidLong();
        for (Object o : s.getDbManager(s).getMessageDao().getFailedMessages()) {
            EvdenexMsgBean failed = (EvdenexMsgBean) o;
            Payload.EvdenexMsg.PayloadType type = Payload.EvdenexMsg.PayloadType.forNumber(failed.getPayloadtype());
            if (failed.getSourceid() != me || type == null || type == Payload.EvdenexMsg.PayloadType.Audio
                    || TextUtils.isEmpty(failed.getText())) {
                continue;
            }
            s.getDbManager(s).getMessageDao().updateMessageStatus(failed.getSessionid(), Message2.MessageStatus.SEND_GOING.ordinal());
            MessageSender.sendMessageDefault(failed.getText(), me, failed.getTargetid(), failed.getTargettype() == 2, type, null);
        }
    }

    // ---- sessions being sent ----

    public void addPendingSession(String sessionId) {
        pendingSessions.add(sessionId);
    }

    public void removePendingSession(String sessionId) {
        pendingSessions.remove(sessionId);
    }

    public boolean isSessionPending(String sessionId) {
        return pendingSessions.contains(sessionId);
    }

    public void startSession(String sessionId) {
        addPendingSession(sessionId);
    }

    public boolean isSessionActive(String sessionId) {
        return isSessionPending(sessionId);
    }

    /** A voice session was sent whole, or given up: its stored message gets the outcome. */
    public void finishSession(String sessionId, boolean success) {
        removePendingSession(sessionId);
        updateSentStatus(sessionId, success ? Message2.MessageStatus.SEND_SUCCEED : Message2.MessageStatus.SEND_FAILED);
    }

    public void notifyMessageSent(Object message) {
        sendBroadcast(new Intent("com.solrerel.voice.derived.msgservice.uprecent"));
    }

    // ---- logs ----

    public void writeLog(int level, String text) {
        Logger.log(text);
        logs.add(level + "&" + text);
        if (logs.size() > 500) {
            logs.remove(0);
        }
    }

    public void appendDebugLog(int level, String text) {
        writeLog(level, text);
    }

    // ---- playback ----

    /** Voice may play unless this phone is recording, do-not-disturb is on or a call holds it. */
    public boolean canPlayMessage(Payload.EvdenexMsg msg) {
        return !recording && !playbackPaused
                && !PrefsUtil.getBooleanWithDefault(this, "doNotDisturb", false)
                && !SessionManager.getInstance().isInCall();
    }

    public void onVoicePlaybackStarted() {
        AudioRouteHelper.beginPlayback();
    }

    public void onVoicePlaybackIdle() {
        AudioRouteHelper.endPlayback();
    }

    /** Hears of ImagePlaybackController's voice messages: stores each finished one. */
    class PlaybackListener implements ImagePlaybackController.PlaybackCallback {
        /** Called once a voice message is complete (its file written, or its playback over). */
        @Override
        public void onPlayStarted(int mode, Payload.EvdenexMsg message, String filePath, long duration, boolean canShow, int cmd) {
            if (message == null || !canShow) {
                return;
            }
            boolean group = message.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup;
            EvdenexMsgBean bean = new EvdenexMsgBean();
            bean.setMsgId(message.getSessionIdLeast());
            bean.setTargetid(message.getTargetId());
            bean.setSourceid(message.getSourceId());
            bean.setSourcegroupid(message.getSourceGroupId());
            bean.setTargettype(group ? 2 : 1);
            bean.setSessionid(message.getSessionId());
            bean.setTimestamp(message.getTimeStamp());
            bean.setPayloadtype(message.getPayloadTypeValue());
            bean.setMessagetype(Message2.MessageType.RECEIVE_VOICE.ordinal());
            bean.setMediaFilePath(filePath);
            // bytes of 40-byte, 20 ms frames counted in halves: duration / 1000 gives seconds
            bean.setDuration(Math.max(1L, Math.round(duration / 1000.0)));
            bean.setMessagestatus((mode == 3 ? Message2.MessageStatus.RECEIVE_GOING : Message2.MessageStatus.RECEIVE_SUCCEED).ordinal());
            bean.setTimestring(message.getTimeStamp());
            bean.setIuser_id(message.getSourceId());
            getDbManager(NetWorkerService.this).getMessageDao().saveMessage(bean);
            long chatId = group ? message.getTargetId() : message.getSourceId();
            RecentChatBean recent = new RecentChatBean();
            recent.setUid(chatId);
            recent.setType(group ? 2 : 1);
            recent.setName(getTargetName(NetWorkerService.this, group ? 2 : 1, chatId));
            recent.setContent(getString(R.string.str_voice_txt));
            recent.setTimestamp(message.getTimeStamp());
            getDbManager(NetWorkerService.this).getRecentChatDao().saveRecent(recent);
            sendBroadcast(new Intent("com.solrerel.voice.derived.msgservice.uprecent"));
        }

        /** Playback of a message began. */
        @Override
        public void onPlayEnded(int mode, Payload.EvdenexMsg message, String filePath) {
            setDeviceSpeaking(NetWorkerService.this, false);
        }

        /** Decoded or raw frames on their way out: to the device when it plays the voice. */
        @Override
        public void onAudioData(byte[] data) {
            BleController device = getConnectedDevice(NetWorkerService.this);
            if (device != null && !bufferFull) {
                device.sendCommand(0x3c, data);
                bufferedSize += data.length;
            }
        }

        @Override
        public void onMessageDropped(Payload.EvdenexMsg message, boolean canShow, String sid, boolean isSpeaker) {
            writeLog(0, "voice " + sid + (canShow ? " done" : " dropped"));
        }
    }

    /** Plays the little tone for a new message, unless do-not-disturb is on. */
    public static void playNoticeTone(NetWorkerService s) {
        if (PrefsUtil.getBooleanWithDefault(s, "doNotDisturb", false)) {
            return;
        }
        s.handler.post(() -> {
            MediaPlayer player = MediaPlayer.create(s, R.raw.voice_prompt);
            if (player != null) {
                player.setOnCompletionListener(MediaPlayer::release);
                player.start();
            }
        });
    }

    /** Speaks texts (target names, tips) through the playback queue, one key at a time. */
    public class PromptPlayer {
        public long selectedUid;

        public void selectTarget(long uid) {
            selectedUid = uid;
        }

        public void play(String key, String text) {
            if (!TextUtils.isEmpty(text)) {
                playbackController.enqueue(key, text);
            }
        }
    }

    public static PromptPlayer getPromptPlayer(NetWorkerService s) {
        return s.promptPlayer;
    }

    /** Says the target's name, or the given text instead. */
    public static void announceTarget(NetWorkerService s, long uid, long type, String text) {
        String words = text != null ? text : getTargetName(s, (int) type, uid);
        s.promptPlayer.play("target:" + type + "," + uid, words);
    }

    /** Stops the spoken prompts that are queued or playing. */
    public static void stopPrompt(NetWorkerService s) {
        synchronized (ImagePlaybackController.playingTasks) {
            for (VoicePlayer player : new ArrayList<>(ImagePlaybackController.playingTasks.values())) {
                if (player.getMode() == 4) {
                    player.requestStop();
                    ImagePlaybackController.playingTasks.remove(player.getSessionId());
                }
            }
        }
    }

    /** The device's main key: skips the voice playing now, or else says who the target is. */
    public static void handleMainKey(NetWorkerService s) {
        VoicePlayer current = s.playbackController.currentItem;
        if (current != null && current.isStarted()) {
            current.requestStop();
        } else if (s.target[0] > 0) {
            announceTarget(s, s.target[0], s.target[1], null);
        }
    }

    /** A user's alias or name, or a group's name; "" when neither is stored. */
    public static String getTargetName(NetWorkerService s, int type, long uid) {
        if (type == 2) {
            GroupBean group = s.getDbManager(s).getGroupDao().findById(uid);
            return group != null && group.getName() != null ? group.getName() : "";
        }
        UserBean user = s.getDbManager(s).getUserDao().getUser(uid);
        return user != null && user.getName() != null ? user.getName() : "";
    }

    // ---- the Bluetooth device ----

    /** The connected device taking part in the intercom: the one sending voice, else the first. */
    public static BleController getConnectedDevice(NetWorkerService s) {
        BluetoothService bluetooth = BluetoothService.getInstance();
        if (bluetooth == null) {
            return null;
        }
        Map<?, ?> sessions = BluetoothService.getBleManager(bluetooth).deviceSessions;
        synchronized (sessions) {
            if (s.sendingDeviceAddress != null && sessions.get(s.sendingDeviceAddress) != null) {
                return (BleController) sessions.get(s.sendingDeviceAddress);
            }
            for (Object session : sessions.values()) {
                return (BleController) session;
            }
        }
        return null;
    }

    public void notifyDevice(int type, int arg1, int arg2) {
        BleController device = getConnectedDevice(this);
        if (device != null) {
            device.sendCommand(CMD_NOTICE, (byte) type, (byte) arg1, (byte) arg2);
        }
    }

    /** Tells the device the new target: its kind, shortcut slot and name. */
    public void notifyDeviceTarget(int type, int shortcutIndex, int arg, String name) {
        BleController device = getConnectedDevice(this);
        if (device != null) {
            byte[] nameBytes = name == null ? new byte[0] : name.getBytes(StandardCharsets.UTF_8);
            byte[] params = new byte[3 + nameBytes.length];
            params[0] = (byte) type;
            params[1] = (byte) shortcutIndex;
            params[2] = (byte) arg;
            System.arraycopy(nameBytes, 0, params, 3, nameBytes.length);
            device.sendCommand(CMD_TARGET, params);
        }
    }

    public static void notifyShortcut(NetWorkerService s, long uid, int shortcutIndex, String[] extra) {
        BleController device = getConnectedDevice(s);
        if (device != null) {
            device.sendCommand(CMD_SHORTCUT, (byte) shortcutIndex);
        }
    }

    /** Shortcut key n (from 1) makes the n-th shortcut contact the target and says its name. */
    public void callShortcut(int index) {
        List<?> keys = PrefsUtil.getShortcutKeys(this, EvdenexIMApp.getInstance().uid);
        if (index < 1 || index > keys.size()) {
            notifyDevice(2, 0, 0);
            return;
        }
        String[] split = String.valueOf(keys.get(index - 1)).split(",");
        target[0] = Long.parseLong(split[1]);
        target[1] = Long.parseLong(split[0]);
        promptPlayer.selectTarget(target[0]);
        stopPrompt(this);
        announceTarget(this, target[0], target[1], null);
    }

    /** Key 15: sends the saved quick text to the target. */
    public static void sendQuickMessage(NetWorkerService s) {
        String text = PrefsUtil.getString2(s, "quickMessage");
        if (TextUtils.isEmpty(text) || s.target[0] <= 0) {
            return;
        }
        MessageSender.sendMessageDefault(text, EvdenexIMApp.getInstance().getAccount().getUidLong(), s.target[0],
                s.target[1] == 2L, Payload.EvdenexMsg.PayloadType.Notice, null);
    }

    public static void onGroupStateChanged(NetWorkerService s, int type) {
        s.writeLog(0, "group state " + type);
        s.sendBroadcast(new Intent("com.solrerel.voice.derived.msgservice.uprecent"));
    }

    /** Looks up the saved devices; a device not among them (deleted) is disabled. */
    public class DeviceManager {
        public DeviceState getDevice(String address) {
            BluetoothService bluetooth = BluetoothService.getInstance();
            boolean known = bluetooth != null && !TextUtils.isEmpty(address)
                    && BluetoothService.getDeviceDao(bluetooth).getDevice(address) != null;
            return new DeviceState(!known);
        }
    }

    public static class DeviceState {
        public final boolean disabled;

        DeviceState(boolean disabled) {
            this.disabled = disabled;
        }
    }

    public static DeviceManager getDeviceManager(NetWorkerService s) {
        return s.deviceManager;
    }

    public static DBManager getDbManager(NetWorkerService s) {
        String uid = EvdenexIMApp.getInstance().uid;
        if (s.dbManager == null || !TextUtils.equals(uid, s.dbUid)) {
            s.dbManager = new DBManager(s);
            s.dbUid = uid;
        }
        return s.dbManager;
    }

    public static Handler getHandler(NetWorkerService s) {
        return s.handler;
    }

    public static AccountBean getCurrentUser(NetWorkerService s) {
        return EvdenexIMApp.getInstance().getAccount();
    }

    private void onHandlerMessage(Message msg) {
        switch (msg.what) {
            case MSG_STREAM_TIMEOUT:
                // a second without voice from the device: the stream ended without its end flag
                if (recording) {
                    resetAudio(this);
                    recording = false;
                    sendingDeviceAddress = null;
                    setIdle(this, true);
                    EvdenexIMApp.getInstance().setDeviceSpeaking(false);
                    notifySendStopped();
                }
                break;
            case MSG_BUFFER_RETRY:
                bufferFull = false;
                break;
            default:
                break;
        }
    }

    // ---- sending voice ----

    /**
     * A voice recording was armed: phone recordings capture from the microphone now (device voice
     * arrives through the frame handlers instead).
     */
    public void prepareRecording() {
        synchronized (phoneFrames) {
            phoneFrames.clear();
            phoneFramesReady = false;
        }
        if (TextUtils.isEmpty(sendingDeviceAddress)) {
            phoneRecorder = new AudioRecorder();
            phoneRecorder.setOnRecordingListener(new AudioRecorder.RecordingListener() {
                @Override
                public void onError(int code) {
                    writeLog(-1, "recorder error " + code);
                }

                @Override
                public void onAudioData(byte[] data) {
                    synchronized (phoneFrames) {
                        for (int i = 0; i + FRAME_SIZE <= data.length; i += FRAME_SIZE) {
                            phoneFrames.add(Arrays.copyOfRange(data, i, i + FRAME_SIZE));
                        }
                    }
                }
            });
            phoneRecorder.start();
        }
    }

    /** Stops the microphone; without keep the frames are dropped. */
    public void stopRecording(boolean keep) {
        if (phoneRecorder != null) {
            phoneRecorder.stop();
            phoneRecorder = null;
        }
        if (!keep) {
            synchronized (phoneFrames) {
                phoneFrames.clear();
            }
        }
    }

    /** The phone recording is to go out with the next requestTransmit. */
    public void sendRecording() {
        synchronized (phoneFrames) {
            phoneFramesReady = true;
        }
    }

    /**
     * Starts sending voice to the target named in params (the keys of TransmitParams). Device voice
     * then streams through the frame handlers until notifySendStopped; a phone recording marked by
     * sendRecording goes out at once. With CAN_SEND false nothing is sent and the device is told.
     */
    public void requestTransmit(Map params) {
        if (!Boolean.TRUE.equals(params.get("CAN_SEND"))) {
            notifyDevice(2, 1, 0);
            return;
        }
        Payload.EvdenexMsg.TargetType type = (Payload.EvdenexMsg.TargetType) params.get("TARGET_TYPE");
        long targetId = ((Number) params.get("TARGET_ID")).longValue();
        SessionId sessionId = SessionId.create();
        Payload.EvdenexMsg.Builder builder = Payload.EvdenexMsg.newBuilder()
                .setSourceId(((Number) params.get("SOURCE_ID")).longValue())
                .setTargetId(targetId)
                .setTargetType(type)
                .setSessionIdLeast(sessionId.getLeastBits())
                .setSessionIdMost(sessionId.getMostBits())
                .setTimeStamp(System.currentTimeMillis())
                .setPayloadType(Payload.EvdenexMsg.PayloadType.Audio)
                .setIsSnapChat(Boolean.TRUE.equals(params.get("SNAPCHAT")))
                .setHiddenFlag(Boolean.TRUE.equals(params.get("HIDDEN_FLAG")));
        if (type == Payload.EvdenexMsg.TargetType.ToGroup) {
            builder.setSourceGroupId(targetId);
        }
        byte[] header = null;
        if (type == Payload.EvdenexMsg.TargetType.ToAnonymous || type == Payload.EvdenexMsg.TargetType.ToNonFriendBusiness) {
            // temporary sessions open with a 400-byte block: the session JSON, its length in byte 399
            byte[] text = getDbManager(this).getTempSessionDao().getNoticeText(targetId).getBytes(StandardCharsets.UTF_8);
            header = Arrays.copyOf(text, 400);
            header[399] = (byte) text.length;
        }
        Transmission transmission = new Transmission(builder, header);
        startSession(transmission.sessionId);
        if (encodeFrameHandler != null) {
            encodeFrameHandler.transmission = transmission;
        }
        List<byte[]> frames = null;
        synchronized (phoneFrames) {
            if (phoneFramesReady) {
                frames = new ArrayList<>(phoneFrames);
                phoneFrames.clear();
                phoneFramesReady = false;
            }
        }
        if (recordFrameHandler != null && frames == null) {
            recordFrameHandler.open(transmission.sessionId);
        }
        if (frames != null) {
            // a phone recording: everything is here, so it goes out and ends now
            RecordFrameHandler record = new RecordFrameHandler(null);
            record.open(transmission.sessionId);
            for (byte[] frame : frames) {
                record.feed(frame);
                transmission.add(frame);
            }
            transmission.finish();
            record.close(transmission, builder);
        }
    }

    /** The device stopped sending voice: the stream's last part goes out and playback resumes. */
    public void notifySendStopped() {
        Transmission transmission = encodeFrameHandler != null ? encodeFrameHandler.transmission : null;
        if (transmission != null) {
            transmission.finish();
            encodeFrameHandler.transmission = null;
            if (recordFrameHandler != null) {
                recordFrameHandler.close(transmission, transmission.builder);
            }
        }
        playbackController.playNext();
    }

    /** One outgoing voice message, sent in parts of ten 40-byte frames. */
    class Transmission {
        final Payload.EvdenexMsg.Builder builder;
        final String sessionId;
        private final List<byte[]> frames = new ArrayList<>();
        private byte[] header;
        private int part;
        private boolean failed;
        long frameCount;

        Transmission(Payload.EvdenexMsg.Builder builder, byte[] header) {
            this.builder = builder;
            this.header = header;
            this.sessionId = builder.build().getSessionId();
        }

        synchronized void add(byte[] frame) {
            frames.add(frame);
            frameCount++;
            if (frames.size() == FRAMES_PER_PART) {
                send(false);
            }
        }

        synchronized void finish() {
            send(true);
            finishSession(sessionId, !failed);
        }

        private void send(boolean last) {
            byte[] audio = new byte[frames.size() * FRAME_SIZE];
            for (int i = 0; i < frames.size(); i++) {
                System.arraycopy(frames.get(i), 0, audio, i * FRAME_SIZE, FRAME_SIZE);
            }
            frames.clear();
            byte[] payload = audio;
            if (header != null) {
                payload = Arrays.copyOf(header, header.length + audio.length);
                System.arraycopy(audio, 0, payload, header.length, audio.length);
                header = null;
            }
            part++;
            builder.setPartNumber(last ? part | LAST_PART : part);
            builder.setPayloadLen(payload.length);
            builder.setPayloadBytes(ByteString.copyFrom(payload));
            if (!isConnected() || !sendPacket(builder.build().toByteArray())) {
                failed = true;
            }
        }
    }

    /**
     * Keeps the voice being sent in the session's .ptt file (each frame encrypted with the device id,
     * as received voice is) and stores the sent message when the stream ends.
     */
    public class RecordFrameHandler {
        private FileOutputStream out;
        private String path;
        private byte[] key;

        public RecordFrameHandler(Object unused) {
        }

        void open(String sessionId) {
            try {
                path = StorageDirs.getPttPath(sessionId);
                key = DeviceUtils.getShortDeviceId(NetWorkerService.this).getBytes();
                out = new FileOutputStream(path);
            } catch (IOException e) {
                Logger.log(e.toString());
            }
        }

        public void feed(byte[] frame) {
            if (out != null) {
                try {
                    out.write(AesUtil.encrypt(frame, key));
                } catch (IOException e) {
                    Logger.log(e.toString());
                }
            }
        }

        void close(Transmission transmission, Payload.EvdenexMsg.Builder builder) {
            if (out == null) {
                return;
            }
            try {
                out.close();
            } catch (IOException e) {
                Logger.log(e.toString());
            }
            out = null;
            Payload.EvdenexMsg msg = builder.build();
            boolean group = msg.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup;
            EvdenexMsgBean bean = new EvdenexMsgBean();
            bean.setMsgId(msg.getSessionIdLeast());
            bean.setTargetid(msg.getTargetId());
            bean.setSourceid(msg.getSourceId());
            bean.setSourcegroupid(msg.getSourceGroupId());
            bean.setTargettype(group ? 2 : 1);
            bean.setSessionid(msg.getSessionId());
            bean.setTimestamp(msg.getTimeStamp());
            bean.setPayloadtype(msg.getPayloadTypeValue());
            bean.setMessagetype(Message2.MessageType.SEND_VOICE.ordinal());
            bean.setMediaFilePath(path);
            // 20 ms a frame
            bean.setDuration(Math.max(1L, Math.round(transmission.frameCount * 20 / 1000.0)));
            bean.setMessagestatus((transmission.failed ? Message2.MessageStatus.SEND_FAILED : Message2.MessageStatus.SEND_SUCCEED).ordinal());
            bean.setTimestring(msg.getTimeStamp());
            getDbManager(NetWorkerService.this).getMessageDao().saveMessage(bean);
            sendBroadcast(new Intent("com.solrerel.voice.derived.msgservice.uprecent"));
        }
    }

    /** Hands the device's voice frames to the message being sent. */
    public class EncodeFrameHandler {
        Transmission transmission;

        public EncodeFrameHandler(Object unused) {
        }

        public void feed(byte[] frame) {
            if (transmission != null) {
                transmission.add(frame);
            }
        }
    }

    public static RecordFrameHandler getFrameProcessor(NetWorkerService s) {
        return s.recordFrameHandler;
    }

    public static EncodeFrameHandler getFrameEncoder(NetWorkerService s) {
        return s.encodeFrameHandler;
    }

    public static void setRecordFrameHandler(NetWorkerService s, RecordFrameHandler h) {
        s.recordFrameHandler = h;
    }

    public static void setEncodeFrameHandler(NetWorkerService s, EncodeFrameHandler h) {
        s.encodeFrameHandler = h;
    }

    // ---- device and audio state ----

    public static String getSendingDeviceAddress(NetWorkerService s) {
        return s.sendingDeviceAddress;
    }

    public static void setSendingDeviceAddress(NetWorkerService s, String address) {
        s.sendingDeviceAddress = address;
    }

    public static void setPttReady(NetWorkerService s, boolean ready) {
        s.pttReady = ready;
    }

    /** The device switched do-not-disturb; the setting remembers that the device did it. */
    public static void setDoNotDisturb(NetWorkerService s, boolean on) {
        PrefsUtil.putBoolean(s, "doNotDisturb", on);
        PrefsUtil.putBoolean(s, "deviceOpenDoNotDisturb", on);
    }

    public static long getLastTriggerTime(NetWorkerService s) {
        return s.lastTriggerTime;
    }

    public static void setLastTriggerTime(NetWorkerService s, long time) {
        s.lastTriggerTime = time;
    }

    /** Clears what the device reported of its playback buffer. */
    public static void resetAudio(NetWorkerService s) {
        s.bufferedSize = 0L;
        s.bufferFull = false;
        s.sendAcknowledged = false;
        s.retryCount = 0;
    }

    public static void setIdle(NetWorkerService s, boolean idle) {
        s.idle = idle;
    }

    public static void setBufferFull(NetWorkerService s, boolean full) {
        s.bufferFull = full;
    }

    public static void setBufferedSize(NetWorkerService s, long size) {
        s.bufferedSize = size;
    }

    public static boolean isMonitoring(NetWorkerService s) {
        return s.monitoring;
    }

    public static void setMonitoring(NetWorkerService s, boolean monitoring) {
        s.monitoring = monitoring;
    }

    public static void setInterrupted(NetWorkerService s, boolean interrupted) {
        s.interrupted = interrupted;
    }

    public static long getCallRequestTime(NetWorkerService s) {
        return s.callRequestTime;
    }

    public static void setCallRequestTime(NetWorkerService s, long time) {
        s.callRequestTime = time;
    }

    public static String getCallNumber(NetWorkerService s) {
        return s.callNumber;
    }

    public static void setCallNumber(NetWorkerService s, String number) {
        s.callNumber = number;
    }

    /** Busy while this phone records or talks, or a voice message is playing. */
    public static boolean isBusy(NetWorkerService s) {
        VoicePlayer current = s.playbackController.currentItem;
        return s.recording || s.phoneIntercom || current != null && current.isStarted();
    }

    public static void setDeviceStreaming(NetWorkerService s, boolean streaming) {
        s.deviceStreaming = streaming;
    }

    public static void setDeviceSpeaking(NetWorkerService s, boolean speaking) {
        s.deviceSpeaking = speaking;
    }

    public static void setSendAcknowledged(NetWorkerService s, boolean acknowledged) {
        s.sendAcknowledged = acknowledged;
    }

    public static int getRetryCount(NetWorkerService s) {
        return s.retryCount;
    }

    public static void setRetryCount(NetWorkerService s, int count) {
        s.retryCount = count;
    }

    public static boolean isNoContactTipPending(NetWorkerService s) {
        return s.noContactTipPending;
    }

    public static void setNoContactTipPending(NetWorkerService s, boolean pending) {
        s.noContactTipPending = pending;
    }
}
