/*
 * Sends chat payloads through NetWorkerService by cutting their UTF-8 bytes into protobuf
 * EvdenexMsg packets of at most 400 bytes, and tracks each send by a session-id string key.
 * Messages whose source is the logged-in account are queued on a shared executor as SendTextTask
 * or SendBuilderTask. Messages from any other source go to relayToRemote. The blocking senders put
 * the key in the static callbacks map and in the service's pending set, wait for a connection,
 * send every part, retry while the key stays pending, then clear the key and may save a failed
 * record. A main-looper Handler shows the status dialogs that notifySyncResult triggers through
 * pendingIds and pendingList.
 */
package com.solrerel.voice.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.maning.mndialoglibrary.MStatusDialog;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.Location;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.OnewayIntercom;
import com.solrerel.voice.entity.TempSessionInfo;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.network.Payload;
import com.solrerel.voice.wifiassistant.R;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import unnamed.ByteArrayUtil;
import unnamed.ExecutorHolder2;
import unnamed.Logger;
import unnamed.JsonParser;
import unnamed.SendBuilderTask;
import unnamed.SendTextTask;
import unnamed.PayloadCipher;
import unnamed.PrefsUtil;
import unnamed.NullCheck;
import unnamed.Message2;
import unnamed.SessionId;

public abstract class MessageSender {

  /**
   * Returns at once for null or empty text. Routing depends on the builder's source id: any id but
   * the account uid is relayed, with target id 0 for group targets. The account's own messages are
   * queued as a SendBuilderTask on the shared executor.
   */
  public static void dispatchBuilderMessage(final String plainText, Payload.EvdenexMsg.Builder builder, final SendCallback callback) {
    if (TextUtils.isEmpty(plainText)) {
      return;
    }
    long sourceId = builder.getSourceId();
    long myUid = EvdenexIMApp.getInstance().getAccount().getUidLong();
    if (sourceId != myUid) {
      long targetId = builder.getTargetId();
      long sourceGroupId = builder.getSourceGroupId();
      int payloadType = builder.getPayloadTypeValue();
      boolean isGroupTarget = builder.getTargetType() == Payload.EvdenexMsg.TargetType.ToGroup;
      relayToRemote(sourceId, isGroupTarget ? 0 : targetId, sourceGroupId, payloadType, plainText);
    } else {
      // - 自己发送的消息，按照之前的进流程处理(app别id就是自己的id)
      // 进行加密操作和分割消息数据
      SendBuilderTask sendBuilderTask = new SendBuilderTask(plainText, builder, callback,
          sourceId);
      ExecutorHolder2.getInstance().getExecutor().execute(sendBuilderTask);
    }
  }

  // 非本账号发出的消息，此处不做处理
  public static void relayToRemote(long sourceId, long targetId, long sourceGroupId, int payloadTypeValue, String plainText) {
  }

  /**
   * Posted to mainHandler, so the HUD is only touched on the main thread whichever thread calls
   * this. A null HUD is skipped and any exception is only logged.
   */
  public static void dismissProgressHud() {
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        /* 这里是主线程 */
        try {
          if (progressHud != null) {
            progressHud.i();
          }
        } catch (Exception e) {
          Logger.log(e.toString());
        }
      }
    });
  }

  /**
   * Returns false when nothing is registered under the key. Otherwise it removes the entry and
   * returns true, so a second call with the same key returns false.
   */
  public static boolean invokeCallback(
      String mSessionId,
      boolean mSuccess) {
    if (!callbacks.containsKey(mSessionId)) {
      return false;
    } else {
      NullCheck.requireNull(callbacks.remove(mSessionId));
      return true;
    }
  }

  /**
   * A later registration under the same session key replaces the earlier callback.
   */
  public static void registerCallback(String sessionId, SendCallback callback) {
    callbacks.put(sessionId, callback);
  }

  public static ResultCallback getCallback() {
    return null;
  }

  /**
   * Blocks the calling thread with sleeps: up to about 60 s waiting for a connection, then up to
   * three send attempts 30 s apart. Returns without registering anything when there is no service
   * instance.
   */
  public static void sendMessage(String plainEvdenexJson, long sourceId, long targetId, boolean isGroup, Payload.EvdenexMsg.PayloadType payloadType, SendCallback callback, boolean retry) {
    NetWorkerService service = NetWorkerService.getInstance();
    if (service == null) {
      return;
    }

    byte[] netData = plainEvdenexJson.getBytes(StandardCharsets.UTF_8);
    Payload.EvdenexMsg.Builder baseBuilder = Payload.EvdenexMsg.newBuilder();
    baseBuilder.setSourceId(sourceId);
    baseBuilder.setTargetId(targetId);
    boolean isTempSession = false;

    // For a group, the target id doubles as the source group id. For a user, a stored temp-session
    // record switches the target type to ToNonFriendBusiness when isFromMall is set, or to
    // ToAnonymous otherwise, and makes a notice packet precede the content.
    if (isGroup) {
      baseBuilder.setSourceGroupId(targetId);
      baseBuilder.setTargetType(Payload.EvdenexMsg.TargetType.ToGroup);
    } else {
      baseBuilder.setTargetType(Payload.EvdenexMsg.TargetType.ToUser);
      DBManager dbManager = new DBManager(EvdenexIMApp.getInstance().getContext());
      TempSessionInfo tempSession = dbManager.getTempSessionDao().findByUserId(targetId);
      if (tempSession != null) {
        if (tempSession.isFromMall()) {
          baseBuilder.setTargetType(Payload.EvdenexMsg.TargetType.ToNonFriendBusiness);
        } else {
          baseBuilder.setTargetType(Payload.EvdenexMsg.TargetType.ToAnonymous);
        }
        isTempSession = true;
      }
    }

    // The new session id fills both id halves of every packet. As a string it keys the callback
    // map and the service's pending set; it must be pending before the loops below, because the
    // retry loop runs only while it is.
    SessionId sessionId = SessionId.create();
    baseBuilder.setSessionIdLeast(sessionId.getLeastBits());
    baseBuilder.setSessionIdMost(sessionId.getMostBits());
    baseBuilder.setTimeStamp(System.currentTimeMillis());
    baseBuilder.setPayloadType(payloadType);

    String key = sessionId.toString();
    registerCallback(key, callback);
    service.addPendingSession(key);

    // 等待连接，最多约 60 秒；超时后不再发送
    int post_retry_count = 0;
    // Example: a connection after 5 one-second sleeps leaves the count at 5, which is reset below
    // to 0. No connection at all leaves it at 61, which ends the retry loop before any packet is
    // sent.
    while(!service.isConnected()) {
      int nextCount = post_retry_count + 1;
      if (post_retry_count >= 60) {
        post_retry_count = nextCount;
        break;
      }

      SystemClock.sleep(1000L);
      post_retry_count = nextCount;
    }

    // The count is reset only when fewer than 60 waits were used; a count of 60 or more stays
    // above the retry limit of 3.
    if (post_retry_count < 60) {
      post_retry_count = 0;
    }
    // retOk is set once, so one failed sendData in any attempt keeps it false for all later
    // attempts.
    boolean retOk = true;

    // Each pass sends every part. The loop ends when the key leaves the pending set, after the
    // third attempt (count 0, 1, 2, then a break at 3 that leaves 4), or on the early success
    // return below.
    while(service.isSessionPending(key)) {
      int attempt = post_retry_count + 1;
      if (post_retry_count >= 3) {
        post_retry_count = attempt;
        break;
      }
      int netDataLength = netData.length;
      // 临时会话先发送一个告知数据包
      int pkgIndex = 1;
      // For temp sessions, every payload type except ArriveFlag, Listened, Notice and Reviewed
      // first sends the stored notice text as part 1, so the content parts start at 2.
      if (isTempSession) {
        switch (payloadType) {
          case ArriveFlag:
          case Listened:
          case Notice:
          case Reviewed:
            break;
          default:
            // The notice text is looked up again on each attempt.
            String text = new DBManager(EvdenexIMApp.getInstance().getContext()).getTempSessionDao().getNoticeText(targetId);
            byte[] noticeBytes = text.getBytes(StandardCharsets.UTF_8);
            int noticeBytesLength = noticeBytes.length;
            // The notice is copied into a fixed 400-byte buffer, zero-padded or cut, and its last
            // byte gets the text length cast to a byte. Example: 30 bytes of text give text in
            // bytes 0 to 29, zeros after that, and 30 in byte 399. A 256-byte text stores 0 there.
            byte[] oneNoticeBytes = Arrays.copyOf(noticeBytes, 400);
            oneNoticeBytes[399] = (byte) noticeBytesLength;

            // Unlike the content parts, the notice buffer is encrypted for every payload type that
            // sends it.
            PayloadCipher.encrypt(oneNoticeBytes);
            ByteArrayUtil oneNoticeArray = ByteArrayUtil.copyFrom(oneNoticeBytes);
            baseBuilder.setPartNumber(1);
            baseBuilder.setPayloadLen(oneNoticeArray.size());
            baseBuilder.setPayloadBytes(oneNoticeArray);

            boolean retOneNotice = service.sendData(baseBuilder.build().toByteArray());
            if (retOk) {
              retOk = retOneNotice;
            }
            ++pkgIndex;
            SystemClock.sleep(80L);
            baseBuilder.toString();
            break;
        }
      }

      // 根据消息长度拆分成多个数据包
      int netDataIndex = 0;
      // Cuts netData into 400-byte parts read from offset netDataIndex * 400. Example: 950 bytes
      // give parts of 400, 400 and 150 from offsets 0, 400 and 800. Empty text sends nothing and
      // leaves retOk true.
      while (netDataLength > 0) {
        if (netDataIndex > 0) {
          // A pause of 80 ms comes before every part except the first.
          SystemClock.sleep(80L);
        }
        int sz;
        ByteArrayUtil barray;
        // Content bytes are encrypted only for the Notice payload type; other types go out as
        // plain UTF-8.
        if (netDataLength > 400) {
          sz = 400;
          byte[] arr = new byte[sz];
          System.arraycopy(netData, netDataIndex * sz, arr, 0, sz);
          if (payloadType == Payload.EvdenexMsg.PayloadType.Notice) {
            PayloadCipher.encrypt(arr);
          }

          barray = ByteArrayUtil.copyFrom(arr);
          baseBuilder.setPartNumber(pkgIndex);
          netDataLength -= 400;
        } else {
          sz = netDataLength;
          byte[] arr = new byte[sz];
          System.arraycopy(netData, netDataIndex * 400, arr, 0, sz);
          if (payloadType == Payload.EvdenexMsg.PayloadType.Notice) {
            PayloadCipher.encrypt(arr);
          }

          barray = ByteArrayUtil.copyFrom(arr);
          // Only the last part gets its number ORed with this constant; earlier parts carry the
          // plain index. A single-part message therefore carries only this combined number.
          baseBuilder.setPartNumber(pkgIndex | -268435456);
          netDataLength = 0;
        }

        baseBuilder.setPayloadLen(barray.size());
        baseBuilder.setPayloadBytes(barray);

        boolean currentRet = service.sendData(baseBuilder.build().toByteArray());
        if (retOk) {
          retOk = currentRet;
        }

        ++pkgIndex;
        ++netDataIndex;
        baseBuilder.toString();
      }

      // Returns early with success only when the source is not the account uid and every sendData
      // so far returned true. Otherwise the pass ends with a 30 s sleep.
      if (sourceId != EvdenexIMApp.getInstance().getAccount().getUidLong() && retOk) {
        service.writeLog(0, attempt + " > " + key + " > 发送成功 >\n" + plainEvdenexJson);
        invokeCallback(key, true);
        service.removePendingSession(key);
        service.notifyMessageSent(null);
        return;
      }

      // The key may leave the pending set during this sleep, which ends the loop before the next
      // attempt.
      SystemClock.sleep(30000L);
      post_retry_count = attempt;
    }

    // For other source ids, the outcome after the loop is always failure. For the account's own
    // messages, a still-pending key with retry set counts as failure and is saved. Every other
    // case, including retry false, is logged and reported as success.
    if (sourceId != EvdenexIMApp.getInstance().getAccount().getUidLong()) {
      service.writeLog(0, post_retry_count + " > " + key + " > 发送失败 >\n" + plainEvdenexJson);
      invokeCallback(key, false);
      service.removePendingSession(key);
    } else if (retry && service.isSessionPending(key)) {
      service.writeLog(0, post_retry_count + " > " + key + " > 发送失败 >\n" + plainEvdenexJson);
      invokeCallback(key, false);
      service.removePendingSession(key);

      // The failure record is built from the builder's last state and stores the full plain text
      // with SEND_FAILED status.
      Payload.EvdenexMsg msg = baseBuilder.build();
      EvdenexMsgBean msgBean = new EvdenexMsgBean();
      msgBean.setSourceid(msg.getSourceId());
      msgBean.setTargetid(msg.getTargetId());
      msgBean.setSourcegroupid(msg.getSourceGroupId());
      msgBean.setTargettype(msg.getTargetTypeValue());
      msgBean.setSessionid(msg.getSessionId());
      msgBean.setTimestamp(msg.getTimeStamp());
      msgBean.setPayloadtype(msg.getPayloadTypeValue());
      msgBean.setMessagetype(Message2.MessageType.SEND_NOTICE.ordinal());
      msgBean.setMessagestatus(Message2.MessageStatus.SEND_FAILED.ordinal());
      msgBean.setText(plainEvdenexJson);
      DBManager dbManager = new DBManager(service);
      dbManager.getMessageDao().saveMessage(msgBean);
    } else {
      service.writeLog(0, post_retry_count + " > " + key + " > 发送成功 >\n" + plainEvdenexJson);
      invokeCallback(key, true);
      service.removePendingSession(key);
    }
  }

  /**
   * Follows the same wait-and-retry flow as sendMessage, but on a caller-supplied builder. Every
   * part is encrypted and there is no notice packet. After the loop a still-pending key always
   * counts as failure, since there is no retry flag.
   */
  public static void sendBuilderMessage(String plainText, Payload.EvdenexMsg.Builder builder, SendCallback callback, long sourceId) {
    NetWorkerService service = NetWorkerService.getInstance();
    if (service == null) {
      return;
    }

    byte[] netData = plainText.getBytes(StandardCharsets.UTF_8);
    // The key is the session id that the builder already carries.
    String key = builder.build().getSessionId();
    registerCallback(key, callback);
    service.addPendingSession(key);

    // 等待连接，最多约 60 秒；超时后不再发送
    int post_retry_count = 0;
    while (!service.isConnected()) {
      int nextCount = post_retry_count + 1;
      if (post_retry_count >= 60) {
        post_retry_count = nextCount;
        break;
      }

      SystemClock.sleep(1000L);
      post_retry_count = nextCount;
    }

    if (post_retry_count < 60) {
      post_retry_count = 0;
    }
    boolean retOk = true;

    while (service.isSessionPending(key)) {
      int attempt = post_retry_count + 1;
      if (post_retry_count >= 3) {
        post_retry_count = attempt;
        break;
      }
      int netDataLength = netData.length;
      int netDataIndex = 0;
      int pkgIndex = 1;

      // 根据消息长度拆分成多个数据包，每个数据包都加密
      while (netDataLength > 0) {
        if (netDataIndex > 0) {
          SystemClock.sleep(80L);
        }
        ByteArrayUtil barray;
        if (netDataLength > 400) {
          byte[] arr = new byte[400];
          System.arraycopy(netData, netDataIndex * 400, arr, 0, 400);
          PayloadCipher.encrypt(arr);
          barray = ByteArrayUtil.copyFrom(arr);
          builder.setPartNumber(pkgIndex);
          netDataLength -= 400;
        } else {
          byte[] arr = new byte[netDataLength];
          System.arraycopy(netData, netDataIndex * 400, arr, 0, netDataLength);
          PayloadCipher.encrypt(arr);
          barray = ByteArrayUtil.copyFrom(arr);
          builder.setPartNumber(pkgIndex | -268435456);
          netDataLength = 0;
        }

        builder.setPayloadLen(barray.size());
        builder.setPayloadBytes(barray);

        boolean currentRet = service.sendData(builder.build().toByteArray());
        // Logs the whole plain text once for every part sent.
        service.writeLog(0, key + " > 发送消息 >\n" + plainText);
        if (retOk) {
          retOk = currentRet;
        }
        ++pkgIndex;
        ++netDataIndex;
      }

      if (sourceId != EvdenexIMApp.getInstance().getAccount().getUidLong() && retOk) {
        service.writeLog(0, attempt + " > " + key + " > 发送成功 >\n" + plainText);
        invokeCallback(key, true);
        service.removePendingSession(key);
        service.notifyMessageSent(null);
        return;
      }

      SystemClock.sleep(30000L);
      post_retry_count = attempt;
    }

    if (sourceId != EvdenexIMApp.getInstance().getAccount().getUidLong()) {
      service.writeLog(0, post_retry_count + " > " + key + " > 发送失败 >\n" + plainText);
      invokeCallback(key, false);
      service.removePendingSession(key);
    } else if (service.isSessionPending(key)) {
      service.writeLog(0, post_retry_count + " > " + key + " > 发送失败 >\n" + plainText);
      invokeCallback(key, false);
      service.removePendingSession(key);

      // 负载类型 102 发送失败时不保存
      if (builder.getPayloadTypeValue() == 102) {
        return;
      }

      Payload.EvdenexMsg msg = builder.build();
      EvdenexMsgBean msgBean = new EvdenexMsgBean();
      msgBean.setSourceid(msg.getSourceId());
      msgBean.setTargetid(msg.getTargetId());
      msgBean.setSourcegroupid(msg.getSourceGroupId());
      msgBean.setTargettype(msg.getTargetTypeValue());
      msgBean.setSessionid(msg.getSessionId());
      msgBean.setTimestamp(msg.getTimeStamp());
      msgBean.setPayloadtype(msg.getPayloadTypeValue());
      msgBean.setMessagetype(Message2.MessageType.SEND_NOTICE.ordinal());
      msgBean.setMessagestatus(Message2.MessageStatus.SEND_FAILED.ordinal());
      msgBean.setText(plainText);
      DBManager dbManager = new DBManager(service);
      dbManager.getMessageDao().saveMessage(msgBean);
    } else {
      service.writeLog(0, post_retry_count + " > " + key + " > 发送成功 >\n" + plainText);
      invokeCallback(key, true);
      service.removePendingSession(key);
    }
  }

  /**
   * Does nothing unless a session id was stored for this child under the sosLocationMsgSessionId:
   * key. Otherwise it sends a Location with closeWarning set and that session id, as an
   * EarlySOSState message from the account to the child. It then clears the stored id and sets the
   * matching location record, found by the id's most significant bits, to status 3.
   */
  public static void sendSosLocationMsg(Context context, long child_id) {
    String sosLocationMsgSessionId = PrefsUtil.getString2(context, "sosLocationMsgSessionId:" + child_id);
    if (TextUtils.isEmpty(sosLocationMsgSessionId)) {
      return;
    }

    Location location = new Location();
    location.setCloseWarning(true);
    location.setSessionId(sosLocationMsgSessionId);

    String location_json = JsonParser.toJson(location);
    MessageSender.sendMessageDefault(location_json, EvdenexIMApp.getInstance().getAccount().getUidLong(), child_id, false, Payload.EvdenexMsg.PayloadType.EarlySOSState, null);

    PrefsUtil.putString(context, "sosLocationMsgSessionId:" + child_id, null);

    DBManager dbManager = new DBManager(context);
    long msgId = SessionId.fromString(sosLocationMsgSessionId).getMostBits();
    dbManager.getLocationMsgDao().updateStatus(msgId, 3);
  }

  /**
   * Acts only for target ids registered in pendingIds, and only once per registration because the
   * id is removed. Example: success for an id also in pendingList posts 1003, any other success
   * posts 1001, and failure posts 1002. mainHandler turns each code into a status dialog.
   */
  public static void notifySyncResult(int targetId, boolean success) {
    if (pendingIds.indexOfKey(targetId) < 0) {
      return;
    }
    dismissProgressHud();
    pendingIds.remove(targetId);
    // Boxing selects ArrayList.remove(Object); a plain int would remove by index.
    boolean removeFlag = pendingList.remove(Integer.valueOf(targetId));
    if (success) {
      if (removeFlag) {
        mainHandler.sendEmptyMessage(1003);
      } else {
        mainHandler.sendEmptyMessage(1001);
      }
    } else {
      mainHandler.sendEmptyMessage(1002);
    }
  }

  // 向对方发送已听回执
  public static void sendListenedReceipt(long sourceId, String sessionId) {
    // Skips source ids below 1, the id 1000 and empty session ids. The session id itself is the
    // message text.
    if (sourceId < 1L) {
      return;
    }
    if (sourceId == 1000L) {
      return;
    }
    if (TextUtils.isEmpty(sessionId)) {
      return;
    }

    MessageSender.sendMessageDefault(sessionId, EvdenexIMApp.getInstance().getAccount().getUidLong(), sourceId, false, Payload.EvdenexMsg.PayloadType.Listened, null);
  }

  /**
   * Applies the same checks as sendListenedReceipt and sends the session id as an ArriveFlag
   * payload.
   */
  public static void sendArriveFlag(long sourceId, String sessionId) {
    if (sourceId < 1L) {
      return;
    }
    if (sourceId == 1000L) {
      return;
    }
    if (TextUtils.isEmpty(sessionId)) {
      return;
    }

    MessageSender.sendMessageDefault(sessionId, EvdenexIMApp.getInstance().getAccount().getUidLong(), sourceId, false, Payload.EvdenexMsg.PayloadType.ArriveFlag, null);
  }

  /**
   * Always passes sendOnlineTip as true.
   */
  public static void sendMessageDefault(final String msg, long sourceId, long targetId, boolean isGroup, Payload.EvdenexMsg.PayloadType payloadType, SendCallback callback) {
    dispatchMessage(msg, sourceId, targetId, isGroup, payloadType, true, callback);
  }

  /**
   * Only null text is rejected, so an empty string still reaches the sender. For a relay, the
   * target id becomes the group id for groups and the user id otherwise, and the other id is 0.
   */
  public static void dispatchMessage(String plainText, long sourceId, long targetId, boolean isGroup, Payload.EvdenexMsg.PayloadType payloadType, boolean sendOnlineTip, SendCallback callback) {
    if (plainText == null) {
      return;
    }

    long myUid = EvdenexIMApp.getInstance().getAccount().getUidLong();
    if (sourceId != myUid) {
      // - 自己中转
      long remoteTargetId = isGroup ? 0 : targetId;
      long remoteGroupId = isGroup ? targetId : 0;
      int payloadType_I = payloadType.getNumber();
      relayToRemote(sourceId, remoteTargetId, remoteGroupId, payloadType_I, plainText);
    } else {
      // - 自己发送的消息，按照之前的进流程处理(app别id就是自己的id)
      // 进行加密操作和分割消息数据
      ExecutorHolder2.getInstance().getExecutor().execute(new SendTextTask(plainText, sourceId, targetId, isGroup, payloadType, callback, sendOnlineTip));
    }
  }

  public interface ResultCallback {
  }

  public static int sequenceCounter = 1;
  public static KProgressHUD progressHud = null;
  public static long zeroId = 0;
  public static long defaultSessionId = 1000;
  public static long lastTimestamp = 0;
  /**
   * Target ids awaiting a sync result; notifySyncResult ignores ids not present here.
   */
  public static final SparseArray pendingIds = new SparseArray();
  /**
   * Boxed target ids whose success shows the current-chat tip (1003) instead of the plain
   * sync-success dialog (1001).
   */
  public static final ArrayList pendingList = new ArrayList();

  /**
   * Maps a session-id string to its SendCallback; registerCallback fills it and invokeCallback
   * empties it.
   */
  public static final HashMap callbacks = new HashMap();
  public static final HashMap sessionCache = new HashMap();

  /**
   * Bound to the main looper, so the dialogs are created on the UI thread. Code 1001 shows sync
   * success, 1002 sync failure and 1003 the current-chat success tip; other codes are ignored and
   * dialog errors are logged.
   */
  public static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      Context context = EvdenexIMApp.getInstance().getContext();
      switch(msg.what) {
        case 1001:
          MessageSender.getCallback();
          try {
            MStatusDialog dialog = new MStatusDialog(context);
            dialog.g(
                    context.getString(R.string.str_sync_success),
                    ContextCompat.getDrawable(context, R.drawable.icon_save_success),
                    true);
          } catch (Exception e) {
            Logger.log(e.toString());
          }
          break;
        case 1002:
          MessageSender.getCallback();
          try {
            MStatusDialog dialog = new MStatusDialog(context);
            dialog.g(
                    context.getString(R.string.str_sync_fail),
                    ContextCompat.getDrawable(context, R.drawable.icon_save_fail),
                    true);
          } catch (Exception e) {
            Logger.log(e.toString());
          }
          break;
        case 1003:
          MessageSender.getCallback();
          try {
            MStatusDialog dialog = new MStatusDialog(context);
            dialog.g(
                    context.getString(R.string.set_wifi_device_current_chat_success_tips),
                    ContextCompat.getDrawable(context, R.drawable.icon_save_success),
                    true);
          } catch (Exception e) {
            Logger.log(e.toString());
          }
          break;
      }
    }
  };

  /**
   * Returns false when no record is stored for the target. The duration is in minutes. Example: 5
   * minutes is 300000 ms, so a record received at time t counts as expired only from t + 300001 ms
   * on.
   */
  public static boolean isOnewayExpired(Context context, long targetId) {
      OnewayIntercom oneway_list = new DBManager(context).getOnewayIntercomDao().getByTargetId(targetId);
      if (oneway_list != null) {
        // 收听单对讲超时

        long onewayDurationMs = oneway_list.getOnewayDuration() * 60 * 1000L;
        long receivedTime = oneway_list.getReceivedTime();
        long now = System.currentTimeMillis();
        if (now - receivedTime > onewayDurationMs) {
          return true;
        }
      }

      return false;
  }

  public interface SendCallback {
  }
}
