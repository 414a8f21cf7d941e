/*
 * Reassembles messages that arrive in parts, keyed by session id. A part numbered 1 opens a
 * builder, and later parts append their payload bytes to it. A part whose top four bits are all
 * set marks the end: the joined message then goes to the listener and the session state is
 * reported. For anonymous targets, the first part carries JSON session data, which is used to
 * record a temporary session and start billing. State lives in static collections shared by every
 * instance.
 */
package com.solrerel.voice.network;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.TempSessionInfo;
import com.solrerel.voice.model.db.DBManager;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ByteArrayUtil;
import unnamed.JsonObject;
import unnamed.JsonParser;
import unnamed.Logger;
import unnamed.SessionBillingManager;
import unnamed.TempSessionDao;

public class MessageAssembler {
    /**
     * Open builders per session id, kept from the first part until the final part.
     */
    public static final Map<String, Payload.EvdenexMsg.Builder> pendingBuilders = new HashMap<>();
    /**
     * Session ids seen with non-final parts but no open builder, so that their final part can be
     * reported as a failed assembly.
     */
    public static final List<String> pendingSessionIds = new ArrayList<>();
    public TextMsgListener listener;

    public final byte[] concat(byte[] a, byte[] b) {
        // Example: a of 3 bytes and b of 2 bytes give 5 bytes, with b at indexes 3 and 4.
        byte[] result = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, result, a.length, b.length);
        return result;
    }
    public void onMessage(Payload.EvdenexMsg msg) {
        if (msg == null) return;
        String sessionId = msg.getSessionId();
        int part = msg.getPartNumber();
        if (part == 1) {
            if (msg.getTargetType() == Payload.EvdenexMsg.TargetType.ToAnonymous) {
                try {
                    // 负载末字节为 JSON 部分的长度
                    byte[] payloadBytes = msg.getPayloadBytes().toByteArray();
                    int lastByte = payloadBytes[payloadBytes.length - 1] & 0xFF;
                    // Example: a 40-byte payload ending in 26 keeps bytes 0 to 25 as the JSON
                    // text; a length larger than the payload pads the result with zeros.
                    byte[] jsonBytes = Arrays.copyOf(payloadBytes, lastByte);
                    String jsonStr = new String(jsonBytes, StandardCharsets.UTF_8);
                    JsonObject jsonObj = JsonParser.parseObject(jsonStr);
                    String codeId = jsonObj.getString("codeId");
                    int sessionDur = jsonObj.getIntValue("sessionDur");
                    long startStamp = jsonObj.getLongValue("startStamp");
                    DBManager dbManager = new DBManager(EvdenexIMApp.getInstance().getContext());
                    TempSessionDao dao = dbManager.getTempSessionDao();
                    TempSessionInfo tempSessionInfo = dao.findByUserId(msg.getSourceId());
                    if (tempSessionInfo == null) {
                        tempSessionInfo = new TempSessionInfo();
                        tempSessionInfo.setUserId(msg.getSourceId());
                        tempSessionInfo.setScanTime(startStamp);
                        tempSessionInfo.setSessionDuration(sessionDur);
                        tempSessionInfo.setQrCodeId(codeId);
                        dao.save(tempSessionInfo);
                        // 剩余会话时长（秒）
                        long now = System.currentTimeMillis();
                        // sessionDur is multiplied by 60, so it is treated as minutes. Example: 10
                        // minutes scanned 595 seconds ago leaves 5, which is under 8, so the state
                        // is reported and no builder is opened.
                        int remain = tempSessionInfo.getSessionDuration() * 60 - (int) ((now - tempSessionInfo.getScanTime()) / 1000L);
                        if (remain < 8) {
                            listener.onSessionState(true, sessionId);
                            return;
                        } else {
                            SessionBillingManager.getInstance().startSession(tempSessionInfo.getUserId(), remain);
                        }
                    }
                    // A temp session that already exists for this source skips saving and billing
                    // and goes straight to opening the builder.
                    Payload.EvdenexMsg.Builder builder = Payload.EvdenexMsg.newBuilder(msg);
                    builder.setPayloadLen(0);
                    // The payload of the first anonymous part is dropped, so the assembled message
                    // holds only the bytes of the later parts.
                    builder.setPayloadBytes(ByteArrayUtil.copyFrom(new byte[0]));
                    pendingBuilders.put(sessionId, builder);
                } catch (Exception e) {
                    // A parse or database error leaves no builder, so the later parts of this
                    // session end as a failed assembly.
                    Logger.log(e.toString());
                }
            } else {
                Payload.EvdenexMsg.Builder builder = Payload.EvdenexMsg.newBuilder(msg);
                pendingBuilders.put(sessionId, builder);
            }
            return;
        }

        long last = part >> 28;
        // Example: part 0xF0000003 is negative as an int, shifts to -1, and masking leaves 15, the
        // end marker.
        last &= 0xF; // 移除高位的符号位
        // This runs before the end check, so the final part's bytes are appended too.
        if (pendingBuilders.containsKey(sessionId)) {
            Payload.EvdenexMsg.Builder builder = pendingBuilders.get(sessionId);
            if (builder == null) return;
            byte[] oldBytes = builder.getPayloadBytes().toByteArray();
            byte[] newBytes = msg.getPayloadBytes().toByteArray();
            builder.setPayloadBytes(ByteArrayUtil.copyFrom(concat(oldBytes, newBytes)));
            pendingBuilders.put(sessionId, builder);
        }

        // A middle part with no open builder means the first part was missed or failed.
        if (last != 15 && !pendingBuilders.containsKey(sessionId)) {
            // 只记录session ID，用来处理组装异常
            if (!pendingSessionIds.contains(sessionId))
                pendingSessionIds.add(sessionId);
        }

        if (last == 15) {
            if (pendingBuilders.containsKey(sessionId)) {
                Payload.EvdenexMsg.Builder builder = pendingBuilders.get(sessionId);
                if (builder != null && listener != null) {
                    listener.onMsgComplete(builder.build());
                    // ToOwnOther messages are delivered without a session-state report.
                    if (msg.getTargetType() != Payload.EvdenexMsg.TargetType.ToOwnOther)
                        listener.onSessionState(true, sessionId);
                }
                pendingBuilders.remove(sessionId);
            } else { // pending 不存在对话ID
                if (pendingSessionIds.contains(sessionId)) { // 有SessionId但是没有组包
                    // 则肯定是组包出现异常，忽略该包消息buffer
                    if (listener != null && msg.getTargetType() != Payload.EvdenexMsg.TargetType.ToOwnOther)
                        listener.onSessionState(false, sessionId);
                    pendingSessionIds.remove(sessionId);
                } else {
                    // A final part with neither a builder nor a recorded id is treated as a
                    // complete single-part message and passed on unchanged.
                    if (listener != null) {
                        listener.onMsgComplete(Payload.EvdenexMsg.newBuilder(msg).build());
                        if (msg.getTargetType() != Payload.EvdenexMsg.TargetType.ToOwnOther)
                            listener.onSessionState(true, sessionId);
                    }
                }
            }
        }
    }

    public interface TextMsgListener {
        void onSessionState(boolean ok, String sessionId);
        void onMsgComplete(Payload.EvdenexMsg msg);
    }

    public void setOnTextMsgListener(TextMsgListener listener) {
        this.listener = listener;
    }
}
