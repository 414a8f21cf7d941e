/*
 * Runs the app under Robolectric against local API, IM and TTS servers and a Wi-Fi intercom
 * object, and checks the voice, group, friend, move-car and SOS flows end to end. Setup starts the
 * servers and registers the accounts, then starts only the Bluetooth service. It then uses waitFor
 * to drive the main looper and build each service the app asks for, until the network service is
 * connected and both friends are synced. Tests feed traffic in through the phones' ImClients with
 * sendVoice and sendText, and observe the app through await, the IM server, the device, the
 * loudspeaker and the database. Setup, waitFor, listRunning and teardown share the services and
 * groups maps, and teardown closes clients and services before it stops the servers.
 */
package com.solrerel.voice.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.audio.OpusCodec;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.entity.Location;
import com.solrerel.voice.entity.RecentChatBean;
import com.solrerel.voice.model.dao.DataBaseDao;
import com.solrerel.voice.model.db.DBManager;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.ui.DeviceListActivity;
import com.solrerel.voice.ui.WindowMessageActivity;
import com.solrerel.voice.wifiassistant.R;

import net.evdenex.app.telphone.core.BleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import standin.ApiServer;
import standin.ImClient;
import standin.ImServer;
import standin.Loudspeaker;
import standin.TtsServer;
import standin.WifiIntercom;
import unnamed.AesUtil;
import unnamed.ApiConfig;
import unnamed.AppUtils;
import unnamed.ByteString;
import unnamed.DatabaseHelper;
import unnamed.ImagePlaybackController;
import unnamed.JsonObject;
import unnamed.JsonParser;
import unnamed.Message2;
import unnamed.PayloadCipher;
import unnamed.PrefsUtil;
import unnamed.SessionId;
import unnamed.StorageDirs;
import unnamed.VoiceSendManager;
import unnamed.WifiConfigManager;

/**
 * The intercom as it starts on a phone: the Bluetooth service connects a saved Wi-Fi intercom
 * (stand-in), which reports its server and id; the app binds it at the stand-in API server, saves
 * the account, syncs its friends and groups and signs in to the stand-in IM server. Each test then
 * runs one job from there, with the friends Anna and Ben online on the IM server.
 */
@RunWith(RobolectricTestRunner.class)
public class IntercomTest {
    /**
     * The intercom's id. It is registered at the API server as this app's own account (me) and
     * given to the WifiIntercom, so binding it yields the uid the tests compare against.
     */
    static final String SPID = "WIFI-0001";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Controllers of the services started so far, keyed by class name. waitFor adds to it when the
     * app starts a service, listRunning mirrors its keys into ActivityManager, and stopAll
     * destroys every entry.
     */
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Member ids per group id, read by the IM server through groups::get. Only the Hikers group in
     * the group-events test is ever put here; Family is not.
     */
    final Map<Long, Collection<Long>> groups = new ConcurrentHashMap<>();
    ApiServer api;
    ImServer im;
    TtsServer tts;
    WifiIntercom device;
    /**
     * Ids assigned by the API server: me for the intercom, the others for the two phones and the
     * Family group.
     */
    long me, annaId, benId, familyId;
    ImClient anna, ben;

    @Before
    public void bindTheWifiDevice() throws Exception {
        api = new ApiServer().start();
        // The IM server resolves tokens to uids through the API server, and the API server is
        // given the IM server's address once it is running.
        im = new ImServer(api::uidOf, groups::get).start();
        api.setImServer(im.host(), im.port());
        tts = new TtsServer().start();
        // The TTS server's origin is published as a system property before the Bluetooth service
        // is built further down.
        System.setProperty("host.tts.server.example", tts.origin());
        me = api.addDevice(SPID, "Walkie");
        annaId = api.addDevice("PHONE-ANNA", "Anna");
        benId = api.addDevice("PHONE-BEN", "Ben");
        // Anna and Ben become friends of the intercom's account, and Family holds Anna and the
        // intercom but not Ben.
        api.makeFriends(me, annaId);
        api.makeFriends(me, benId);
        familyId = api.addGroup("Family", annaId, me);
        // Each phone gets its token through the same bind the app performs (see token), then opens
        // its own IM connection.
        anna = new ImClient(im.host(), im.port(), annaId, token("PHONE-ANNA"));
        ben = new ImClient(im.host(), im.port(), benId, token("PHONE-BEN"));

        BluetoothAdapter.getDefaultAdapter().enable();
        // Cleared because Robolectric keeps static state from one test to the next, and a leftover
        // instance would belong to an earlier test's service.
        BleManager.instance = null;
        BluetoothService.instance = null;
        // Granted before the service starts, so scanning, connecting, location and recording find
        // the permissions already held.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.RECORD_AUDIO);
        URI origin = URI.create(api.origin());
        // The intercom reports its server as scheme plus host, with the port apart as text; an
        // origin on port 8080 becomes the scheme-and-host string and "8080".
        device = new WifiIntercom("C0:00:00:00:20:09", "Intercom", 2009, SPID,
                origin.getScheme() + "://" + origin.getHost(), String.valueOf(origin.getPort()));
        // The device goes into the app's database first, so the Bluetooth service finds it among
        // the saved devices when it starts.
        new DataBaseDao(app).saveDevice(device.name, device.address, -2001, 2009, "");
        // Empties what the loudspeaker recorded, so Loudspeaker.heard later holds only this test's
        // playback.
        Loudspeaker.clear();
        // the app's sounds (tips, tones) play as on a phone
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // Only the Bluetooth service is started by hand; the network service comes later, when the
        // app asks for it and waitFor builds it.
        services.put(BluetoothService.class.getName(),
                Robolectric.buildService(BluetoothService.class).create().startCommand(0, 1));
        // Lists it as running at once, so ActivityManager reports it from the first idle on.
        listRunning();
        // Setup finishes only when the network service is connected and both friends are in the
        // database, which shows the friend sync has run.
        waitFor(() -> NetWorkerService.getInstance() != null && NetWorkerService.getInstance().isConnected()
                && db().getUserDao().getUser(annaId) != null && db().getUserDao().getUser(benId) != null);
    }

    @After
    public void stopAll() throws Exception {
        anna.close();
        ben.close();
        // The network service is taken out and destroyed before the rest, so the loop below no
        // longer meets it.
        ServiceController<? extends Service> net = services.remove(NetWorkerService.class.getName());
        if (net != null) {
            net.destroy();
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        // Robolectric keeps static state from test to test
        ImagePlaybackController.playingTasks.clear();
        WifiConfigManager.getInstance().clear();
        ShadowAudioRecord.clearSource();
        // The servers stop last, after the clients and services that talk to them.
        tts.stop();
        im.stop();
        api.stop();
    }

    @Test
    public void theDeviceBindsItsAccountAndTheIntercomSignsIn() throws Exception {
        // The API origin the intercom reported has become the app's base URL.
        assertEquals(api.origin(), ApiConfig.BASE_URL);
        AccountBean account = EvdenexIMApp.getInstance().getAccount();
        assertEquals(me, account.getUidLong());
        // The saved token is the one the API server issued for this uid.
        assertEquals(Long.valueOf(me), api.uidOf(account.getToken()));
        // Exactly one IM session is open for the account.
        assertEquals(1, im.clientsOf(me));
        // UserDataSync: the friends (waited for above) and the group
        assertEquals("Anna", db().getUserDao().getUser(annaId).getName());
        // The group comes through the sync at its own pace, so it is waited for rather than read
        // at once.
        waitFor(() -> db().getGroupDao().findById(familyId) != null);
        assertEquals("Family", db().getGroupDao().findById(familyId).getName());
    }

    @Test
    public void pushToTalkOnTheDeviceGoesToTheLastChatInParts() throws Exception {
        // A recent chat of type 1 with Anna's uid makes her the target of the next talk from the
        // device.
        RecentChatBean recent = new RecentChatBean();
        recent.setUid(annaId);
        recent.setType(1);
        recent.setName("Anna");
        recent.setTimestamp(System.currentTimeMillis());
        db().getRecentChatDao().saveRecent(recent);

        // Fifty 20 ms frames of 440 Hz make one second of voice, 2000 bytes at 40 bytes a frame.
        List<byte[]> voice = tone(50, 440);
        device.talk(voice);

        ByteArrayOutputStream heard = new ByteArrayOutputStream();
        Payload.EvdenexMsg part;
        // Parts are read until one has all of its top four bits set, which marks the last part;
        // the payloads joined must equal the frames the device sent.
        do {
            part = await(anna, m -> m.getPayloadType() == Payload.EvdenexMsg.PayloadType.Audio);
            assertEquals(me, part.getSourceId());
            assertEquals(Payload.EvdenexMsg.TargetType.ToUser, part.getTargetType());
            heard.write(part.getPayloadBytes().toByteArray());
        } while (part.getPartNumber() >>> 28 != 0xF);
        assertArrayEquals(join(voice), heard.toByteArray());
        // five parts of ten frames and the closing one
        assertEquals(6, part.getPartNumber() & 0x0FFFFFFF);
        assertTrue(device.commands.contains("73:0"));
        String session = part.getSessionId();
        // The sent message is stored under Anna's uid and the session the parts carried.
        waitFor(() -> db().getMessageDao().findMessage(annaId, session) != null);
        EvdenexMsgBean sent = db().getMessageDao().findMessage(annaId, session);
        assertEquals(Message2.MessageType.SEND_VOICE.ordinal(), sent.getMessagetype());
        // 50 frames of 20 ms make 1000 ms, which is stored as a duration of 1.
        assertEquals(1, sent.getDuration());
    }

    @Test
    public void voiceFromAFriendIsAnnouncedPlayedInTurnAndAcknowledged() throws Exception {
        // Anna's voice plays on the phone, not the soundbox (her chat's auto-play settings)
        DatabaseHelper.getInstance(app, EvdenexIMApp.getInstance().uid).getWritableDatabase()
                .execSQL("UPDATE tb_user SET phoneAutoPlay=1, bleAutoPlay=0 WHERE uid=?", new Object[] {annaId});
        // Two messages from Anna in a row: 50 frames at 440 Hz, then 30 frames at 880 Hz, sent as
        // 5 and 3 parts.
        String first = sendVoice(anna, annaId, me, tone(50, 440));
        String second = sendVoice(anna, annaId, me, tone(30, 880));

        // The app answers each received message with an ArriveFlag that carries its session id; a
        // set takes them in either order and tolerates duplicates.
        Set<String> acked = new HashSet<>();
        while (acked.size() < 2) {
            acked.add(await(anna, m -> m.getPayloadType() == Payload.EvdenexMsg.PayloadType.ArriveFlag).getPayloadString());
        }
        assertTrue(acked.contains(first) && acked.contains(second));
        // Waits for the second message's row before the loudspeaker is inspected.
        waitFor(() -> db().getMessageDao().findMessage(annaId, second) != null);

        // the sender was announced once, in front of the first message: the TTS service's frames
        File announcement = StorageDirs.getTtsFile(AppUtils.md5(app.getString(R.string.str_from, "Anna")));
        // The announcement file holds 40-byte frames, so its length divided by 40 is the number of
        // spoken frames; more than ten means the TTS reply is not trivially short.
        int spoken = (int) (announcement.length() / 40);
        assertTrue(spoken > 10);
        short[] played = Loudspeaker.heard();
        // Every frame decodes to 320 samples; e.g. 20 spoken frames plus the 80 voice frames give
        // 100 × 320 = 32000 samples, with nothing played twice or left out.
        assertEquals((spoken + 80) * 320, played.length);
        // then the 440 Hz message and the 880 Hz one, in the order they came
        int voiceAt = spoken * 320;
        // Zero crossings per frame of the second message, divided by those of the first, should be
        // near 2, the ratio of 880 Hz to 440 Hz. The reverse order would give about 0.5.
        assertEquals(2.0, (double) crossings(played, voiceAt + 50 * 320, played.length) / 30
                / ((double) crossings(played, voiceAt, voiceAt + 50 * 320) / 50), 0.2);
        // each is kept, frame by frame encrypted, without the announcement
        EvdenexMsgBean stored = db().getMessageDao().findMessage(annaId, first);
        assertEquals(Message2.MessageType.RECEIVE_VOICE.ordinal(), stored.getMessagetype());
        // Each of the 50 frames takes 48 bytes on disk, 2400 in all against 2000 for the plain
        // frames; announcement frames would make the file longer.
        assertEquals(50 * 48, new File(stored.getMediaFilePath()).length());
    }

    @Test
    public void voiceFromASyncedFriendIsAnnouncedAndPlayedOnTheSoundbox() throws Exception {
        // Ben's playback settings are left as synced, unlike Anna's in the test above, and his
        // voice is expected on the soundbox.
        List<byte[]> voice = tone(30, 440);
        String session = sendVoice(ben, benId, me, voice);
        // The ArriveFlag for this session comes back to Ben before the soundbox is checked.
        assertEquals(session, await(ben, m -> m.getPayloadType() == Payload.EvdenexMsg.PayloadType.ArriveFlag).getPayloadString());
        File announcement = StorageDirs.getTtsFile(AppUtils.md5(app.getString(R.string.str_from, "Ben")));
        // Waits until the soundbox holds at least the spoken frames plus the 30 voice frames and
        // the message is stored.
        waitFor(() -> announcement.exists() && device.played.size() >= announcement.length() / 40 + voice.size()
                && db().getMessageDao().findMessage(benId, session) != null);
        // the soundbox got the spoken name, then the voice; the phone played neither
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        played.write(Files.readAllBytes(announcement.toPath()));
        played.write(join(voice));
        // Byte for byte: the announcement frames as the TTS file holds them, then the voice frames
        // unchanged.
        assertArrayEquals(played.toByteArray(), join(device.played));
        // Nothing reached the phone's loudspeaker.
        assertEquals(0, Loudspeaker.heard().length);
    }

    @Test
    public void groupEventsAndAFriendsAnswerAreStoredAndShown() throws Exception {
        long carlId = api.addDevice("PHONE-CARL", "Carl");
        // Hikers is created with all four members, and the same members go into the map the IM
        // server reads for groups.
        long hikers = api.addGroup("Hikers", annaId, me, benId, carlId);
        groups.put(hikers, List.of(annaId, me, benId, carlId));
        // this device asked Carl to be friends and he accepted
        api.requestFriend(me, carlId, "Hi Carl, Walkie here");
        api.makeFriends(me, carlId);

        // Anna invited Carl to the group
        String eventText = "{\"type\":1,\"inviterId\":" + annaId + ",\"beInviterId\":[" + carlId + "],\"msgText\":\"\"}";
        String event = sendText(anna, Payload.EvdenexMsg.newBuilder().setSourceId(annaId).setTargetId(hikers)
                .setSourceGroupId(hikers).setTargetType(Payload.EvdenexMsg.TargetType.ToGroup)
                .setPayloadType(Payload.EvdenexMsg.PayloadType.GroupEvent), eventText);
        // Group messages are stored under the group id, with the session that sendText returned.
        waitFor(() -> db().getMessageDao().findMessage(hikers, event) != null);
        EvdenexMsgBean stored = db().getMessageDao().findMessage(hikers, event);
        assertEquals(app.getString(R.string.str_be_invite_join_event_txt, "\"Anna\"", "\"Carl\""), stored.getText());
        assertEquals(Message2.MessageType.EVENT.ordinal(), stored.getMessagetype());
        assertEquals("Hikers", db().getGroupDao().findById(hikers).getName());
        // The group's recent chat, looked up with type 2 as against type 1 for a user, shows the
        // event text as its content.
        assertEquals(stored.getText(), recentChat(hikers, 2).getContent());

        // Carl's friend request came through: he is stored, with a message and an unread chat
        try (ImClient carl = new ImClient(im.host(), im.port(), carlId, token("PHONE-CARL"))) {
            // A FriendAdd that carries his name; the app answers it with an ArriveFlag, as it does
            // for voice.
            String request = sendText(carl, Payload.EvdenexMsg.newBuilder().setSourceId(carlId).setTargetId(me)
                    .setTargetType(Payload.EvdenexMsg.TargetType.ToUser)
                    .setPayloadType(Payload.EvdenexMsg.PayloadType.FriendAdd), "Carl");
            assertEquals(request, await(carl, m -> m.getPayloadType() == Payload.EvdenexMsg.PayloadType.ArriveFlag).getPayloadString());
            waitFor(() -> db().getMessageDao().findMessage(carlId, request) != null);
            assertEquals("Carl", db().getUserDao().getUser(carlId).getName());
            assertEquals(app.getString(R.string.msg_add_friend_success_chat),
                    db().getMessageDao().findMessage(carlId, request).getText());
            // Carl's chat has one unread message, the request.
            assertEquals(1, recentChat(carlId, 1).getUnReadCount());
            // his acceptance is stored with the request's text
            String accept = sendText(carl, Payload.EvdenexMsg.newBuilder().setSourceId(carlId).setTargetId(me)
                    .setTargetType(Payload.EvdenexMsg.TargetType.ToUser)
                    .setPayloadType(Payload.EvdenexMsg.PayloadType.FriendAccept), "Carl");
            // Waiting on the recent chat's content shows the acceptance has been handled; its text
            // is the request text from the API server, not the "Carl" payload.
            waitFor(() -> "Hi Carl, Walkie here".equals(recentChat(carlId, 1).getContent()));
            assertEquals("Hi Carl, Walkie here", db().getMessageDao().findMessage(carlId, accept).getText());
        }
        // At least one broadcast with the app's recent-chat update action was sent.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.solrerel.voice.derived.msgservice.uprecent".equals(i.getAction())));
    }

    @Test
    public void theSosKeySendsThePhonesVoiceToTheSosContacts() throws Exception {
        // SOS is switched on, and the contacts are given as a JSON list of uids.
        PrefsUtil.putBoolean(app, "sosStatus", true);
        PrefsUtil.putString(app, "sosUserId", "[" + annaId + "," + benId + "]");
        // the microphone hears a 440 Hz tone, in real time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Counts samples across reads, so the sine goes on without a jump between buffers.
            long at;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                // At 16000 samples a second, one 440 Hz period is about 36 samples.
                for (int i = 0; i < size; i++, at++) {
                    buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * at / 16000));
                }
                try {
                    // 16 samples take 1 ms at 16 kHz, so e.g. a 320-sample read sleeps 20 ms, and
                    // the recorder gets audio no faster than real time.
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        // The device's SOS key starts the phone's recording through the app.
        device.pressSos();
        // One task at a time until the phone records: the senders' SystemClock.sleep moves
        // Robolectric's clock on, so a wider idle could also run the minute's end at once.
        long end = System.currentTimeMillis() + 20000;
        // Runs the main looper one task at a time, for at most 20 s of wall time.
        while (!VoiceSendManager.getInstance().recorder.isRecording() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(VoiceSendManager.getInstance().recorder.isRecording());
        // while it records, each contact gets the voice in parts of ten frames
        Map<ImClient, List<Payload.EvdenexMsg>> heard = new HashMap<>();
        for (ImClient contact : List.of(anna, ben)) {
            List<Payload.EvdenexMsg> parts = new ArrayList<>();
            while (parts.size() < 2) {
                Payload.EvdenexMsg msg = contact.nextMessage(20000);
                assertNotNull(msg);
                if (msg.getPayloadType() == Payload.EvdenexMsg.PayloadType.Audio) {
                    parts.add(msg);
                }
            }
            heard.put(contact, parts);
        }
        // a minute on, it ends by itself
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // After the end, each contact's parts are read on until the flagged last one.
        for (ImClient contact : List.of(anna, ben)) {
            List<Payload.EvdenexMsg> parts = heard.get(contact);
            while (parts.get(parts.size() - 1).getPartNumber() >>> 28 != 0xF) {
                parts.add(await(contact, m -> m.getPayloadType() == Payload.EvdenexMsg.PayloadType.Audio));
            }
            for (Payload.EvdenexMsg part : parts) {
                assertEquals(me, part.getSourceId());
            }
            // The first part holds ten 40-byte frames, 400 bytes in all, and its first frame
            // decodes to 320 samples.
            byte[] first = parts.get(0).getPayloadBytes().toByteArray();
            assertEquals(400, first.length);
            assertEquals(320, OpusCodec.decodeBytes(Arrays.copyOf(first, 40), new short[320]));
            Payload.EvdenexMsg last = parts.get(parts.size() - 1);
            // The app stores one sent voice message per contact, under the contact's uid and the
            // session of its parts.
            waitFor(() -> db().getMessageDao().findMessage(last.getTargetId(), last.getSessionId()) != null);
            assertEquals(Message2.MessageType.SEND_VOICE.ordinal(),
                    db().getMessageDao().findMessage(last.getTargetId(), last.getSessionId()).getMessagetype());
        }
        assertArrayEquals(new byte[] {2}, device.setting(41));
    }

    @Test
    public void aMoveCarRequestIsAnsweredFromTheNoticeDialog() throws Exception {
        // An activity is kept in front, where the notice dialog can show.
        Robolectric.buildActivity(DeviceListActivity.class).setup();
        // the car's QR page asks through the server (Anna's client stands in for its relay)
        sendText(anna, Payload.EvdenexMsg.newBuilder().setSourceId(annaId).setTargetId(me)
                .setTargetType(Payload.EvdenexMsg.TargetType.ToUser)
                .setPayloadType(Payload.EvdenexMsg.PayloadType.WeChatApplet), "{\"codeName\":\"Blue van\",\"openId\":\"wx-1\"}");
        // The notice dialog is recognised by its tv_ignorea button; see moveCarDialog.
        waitFor(() -> moveCarDialog() != null);
        Dialog dialog = moveCarDialog();
        assertEquals(app.getString(R.string.str_move_car_request_content, "Blue van"),
                ((TextView) dialog.findViewById(R.id.title0)).getText().toString());
        assertNotNull(EvdenexIMApp.getInstance().getNotices().get(5L));

        // "there in 10 minutes"
        dialog.findViewById(R.id.tv_ignorea).performClick();
        // The reply is caught at the IM server, not at Anna's client.
        Payload.EvdenexMsg reply = im.nextServerMessage(20000);
        assertEquals(me, reply.getSourceId());
        assertEquals(Payload.EvdenexMsg.PayloadType.WeChatAppletAck, reply.getPayloadType());
        byte[] text = reply.getPayloadBytes().toByteArray();
        // The payload goes through PayloadCipher.encrypt in place before it is read as UTF-8 JSON,
        // so that same call turns the app's bytes back into text.
        PayloadCipher.encrypt(text);
        JsonObject json = JsonParser.parseObject(new String(text, StandardCharsets.UTF_8));
        // The button's answer travels as "1", together with the code name from the request.
        assertEquals("1", json.getString("text"));
        assertEquals("Blue van", json.getString("codeName"));
        // Answering closes the dialog and removes its notice.
        assertFalse(dialog.isShowing());
        assertNull(EvdenexIMApp.getInstance().getNotices().get(5L));
    }

    @Test
    public void anSosFromAFriendShowsOverTheScreenAndInTheBackgroundUntilItsOk() throws Exception {
        ActivityController<DeviceListActivity> screen = Robolectric.buildActivity(DeviceListActivity.class).setup();
        // The first SOS comes while the screen is in front, so it shows as a dialog over it.
        String first = sendSos();
        waitFor(() -> sosDialog() != null);
        assertEquals("Anna", ((TextView) sosDialog().findViewById(R.id.title0)).getText().toString());
        okCloses(sosDialog(), first);

        // with the app in the background, the window-message screen shows it
        screen.pause().stop();
        // Drains the activities started so far, so the next one found is the one the second SOS
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // earlier screens
        }
        String second = sendSos();
        // peek leaves the intent in place for the get below.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WindowMessageActivity.class.getName(), started.getComponent().getClassName());
        // The window screen is built from that intent; the SOS dialog then shows on it, and its OK
        // must finish the screen.
        WindowMessageActivity window = Robolectric.buildActivity(WindowMessageActivity.class, started).setup().get();
        okCloses(sosDialog(), second);
        assertTrue(window.isFinishing());
    }

    /** The OK of the SOS dialog: the alarm closes here and towards its sender. */
    void okCloses(Dialog dialog, String sos) throws Exception {
        // The notice is keyed by the most significant half of the SOS's session id.
        long sosMsgId = SessionId.fromString(sos).getMostBits();
        assertNotNull(EvdenexIMApp.getInstance().getNotices().get(sosMsgId));
        ((View) dialog.findViewById(R.id.checkBox).getParent()).findViewById(R.id.btn_yes).performClick();
        assertFalse(dialog.isShowing());
        assertNull(EvdenexIMApp.getInstance().getNotices().get(sosMsgId));
        // (the sender's SystemClock.sleep runs on Robolectric's clock: a round may come again)
        Location closed = JsonParser.fromJson(await(anna, m -> m.getPayloadType() == Payload.EvdenexMsg.PayloadType.EarlySOSState
                && m.getPayloadString().contains(sos)).getPayloadString(), Location.class);
        assertTrue(closed.isCloseWarning());
        // The location row keyed by the same id as the notice must now have status 3.
        try (Cursor row = DatabaseHelper.getInstance(app, EvdenexIMApp.getInstance().uid).getReadableDatabase()
                .rawQuery("SELECT status FROM tb_locationmsg WHERE msgId=?", new String[] {String.valueOf(sosMsgId)})) {
            assertTrue(row.moveToFirst());
            assertEquals(3, row.getInt(0));
        }
    }

    /** Anna's SOS as her app raises it: the state of its location message, still warning. */
    String sendSos() throws Exception {
        // A fresh session names the SOS; it goes inside the JSON and differs from the session that
        // sendText gives the message itself.
        String sos = SessionId.create().toString();
        sendText(anna, Payload.EvdenexMsg.newBuilder().setSourceId(annaId).setTargetId(me)
                .setTargetType(Payload.EvdenexMsg.TargetType.ToUser)
                .setPayloadType(Payload.EvdenexMsg.PayloadType.EarlySOSState),
                "{\"closeWarning\":false,\"sessionId\":\"" + sos + "\"}");
        return sos;
    }

    static Dialog sosDialog() {
        // The SOS dialog is the showing one whose checkbox is visible; the first match wins, and
        // null means none yet.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.checkBox) != null
                    && dialog.findViewById(R.id.checkBox).getVisibility() == View.VISIBLE) {
                return dialog;
            }
        }
        return null;
    }

    DBManager db() {
        // A fresh DBManager on every call; the waitFor conditions call it over and over.
        return new DBManager(app);
    }

    RecentChatBean recentChat(long uid, int type) {
        // Scans every recent chat returned and matches both uid and type.
        for (Object o : db().getRecentChatDao().queryRecentChats(0L, 1, Integer.MAX_VALUE)) {
            RecentChatBean chat = (RecentChatBean) o;
            if (chat.getUid() == uid && chat.getType() == type) {
                return chat;
            }
        }
        // Throws rather than returning null, so a missing chat fails the test at once.
        throw new AssertionError("no recent chat " + uid);
    }

    static Dialog moveCarDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Any showing dialog with a tv_ignorea view counts; null means none yet.
            if (dialog.isShowing() && dialog.findViewById(R.id.tv_ignorea) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Frames of 20 ms, as a device's or a phone's Opus coder makes them. */
    static List<byte[]> tone(int frames, double hz) {
        List<byte[]> out = new ArrayList<>();
        // One 320-sample buffer is reused, and each frame is encoded before it is overwritten.
        short[] pcm = new short[320];
        for (int f = 0; f < frames; f++) {
            for (int i = 0; i < pcm.length; i++) {
                // The phase runs on across frames through f * 320 + i, so the tone is continuous,
                // at amplitude 8000.
                pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * hz * (f * 320 + i) / 16000));
            }
            byte[] frame = new byte[40];
            // The encoder must fill exactly 40 bytes; the tests rely on this when they divide
            // lengths by 40.
            assertEquals(40, OpusCodec.encodeBytes(pcm, frame));
            out.add(frame);
        }
        return out;
    }

    static byte[] join(List<byte[]> frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] frame : frames) {
            // Frames are joined with no separators, the form in which voice parts carry them.
            out.write(frame, 0, frame.length);
        }
        return out.toByteArray();
    }

    static int crossings(short[] pcm, int from, int to) {
        int n = 0;
        // Counts sign changes between neighbouring samples in [from, to), with zero counted as
        // positive. E.g. 440 Hz at 16 kHz over 50 frames gives about 2 × 440 × 16000 / 16000 =
        // 880.
        for (int i = from + 1; i < to; i++) {
            if ((pcm[i - 1] < 0) != (pcm[i] < 0)) {
                n++;
            }
        }
        return n;
    }

    /** Voice as the app sends it: ten frames a part, the last part flagged. Returns the session. */
    static String sendVoice(ImClient from, long fromId, long to, List<byte[]> frames) throws Exception {
        SessionId sessionId = SessionId.create();
        Payload.EvdenexMsg.Builder builder = Payload.EvdenexMsg.newBuilder().setSourceId(fromId).setTargetId(to)
                .setTargetType(Payload.EvdenexMsg.TargetType.ToUser)
                .setSessionIdLeast(sessionId.getLeastBits()).setSessionIdMost(sessionId.getMostBits())
                .setTimeStamp(System.currentTimeMillis()).setPayloadType(Payload.EvdenexMsg.PayloadType.Audio);
        // Ceiling division: 30 frames make 3 parts, and 31 would make 4.
        int parts = (frames.size() + 9) / 10;
        for (int i = 0; i < parts; i++) {
            byte[] audio = join(frames.subList(i * 10, Math.min(frames.size(), i * 10 + 10)));
            // Part numbers start at 1, and the last has its top four bits set; e.g. 30 frames send
            // 1, 2 and 3 | 0xF0000000.
            builder.setPartNumber(i == parts - 1 ? (i + 1) | 0xF0000000 : i + 1)
                    .setPayloadLen(audio.length).setPayloadBytes(ByteString.copyFrom(audio));
            // The builder is reused, and each build takes the values set at that moment.
            from.send(builder.build());
        }
        return sessionId.toString();
    }

    /** A short message of one part, as the server or another app sends it. Returns the session. */
    static String sendText(ImClient from, Payload.EvdenexMsg.Builder builder, String text) throws Exception {
        SessionId sessionId = SessionId.create();
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        // Part number 1 with the last-part flag, so one flagged part is the whole message.
        from.send(builder.setSessionIdLeast(sessionId.getLeastBits()).setSessionIdMost(sessionId.getMostBits())
                .setTimeStamp(System.currentTimeMillis()).setPartNumber(1 | 0xF0000000)
                .setPayloadLen(bytes.length).setPayloadBytes(ByteString.copyFrom(bytes)).build());
        return sessionId.toString();
    }

    /** The next message to the client that is wanted; others are passed over. */
    Payload.EvdenexMsg await(ImClient client, Predicate<Payload.EvdenexMsg> wanted) throws InterruptedException {
        // 20 s of wall time in polls of 50 ms; messages that don't match are dropped, not kept for
        // later calls.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            Payload.EvdenexMsg msg = client.nextMessage(50);
            if (msg != null && wanted.test(msg)) {
                return msg;
            }
            // Idling the main looper between polls lets the app handle what arrived and send its
            // replies.
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no message came");
    }

    /** Runs the main looper, and the services the app starts, until the condition holds. */
    void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is checked only before each new round, so a condition that turns true
        // during the last round still passes.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Each round moves Robolectric's clock on by 100 ms, then starts the services the app
            // asked for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                ServiceController<? extends Service> running = services.get(started.getComponent().getClassName());
                if (running != null) {
                    // A service that is already running gets the new intent as another start
                    // command.
                    running.withIntent(started).startCommand(0, 1);
                } else {
                    // Any class other than NetWorkerService is built as BluetoothService.
                    Class<? extends Service> type = NetWorkerService.class.getName().equals(started.getComponent().getClassName())
                            ? NetWorkerService.class : BluetoothService.class;
                    services.put(type.getName(), Robolectric.buildService(type, started).create().startCommand(0, 1));
                    listRunning();
                }
            }
            // A short real sleep leaves time for the servers' and the app's own threads.
            Thread.sleep(20);
        }
    }

    /** Android's list of running services, which Robolectric does not keep by itself. */
    void listRunning() {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        // One entry per controller in services, replacing whatever list was set before.
        for (String name : services.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, name);
            running.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(running);
    }

    /** Binds a phone's id at the API server as the app does, for its account's token. */
    String token(String spid) throws Exception {
        // The random sits in the data field, which is itself a JSON string and is parsed a second
        // time.
        String random = JsonParser.parseObject(JsonParser.parseObject(post("/app/device/v1/getRandom", "")).getString("data")).getString("random");
        // The spid is AES-encrypted with that random and URL-encoded, and the random itself is
        // sent as ext.
        String body = "spid=" + URLEncoder.encode(AesUtil.encrypt(spid, random), "UTF-8") + "&ext=" + random;
        return JsonParser.parseObject(JsonParser.parseObject(post("/app/device/v1/bindDevice", body)).getString("data")).getString("token");
    }

    String post(String path, String form) throws Exception {
        // Posts the form to the API server; an error status makes getInputStream throw, which
        // fails the caller.
        HttpURLConnection connection = (HttpURLConnection) new URL(api.origin() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
