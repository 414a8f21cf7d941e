/*
 * Tests the messaging service end to end against an API server and an IM server that each test
 * starts itself. bind registers accounts over HTTP. The saved account drives the service's login
 * to the IM server, and a second ImClient on that same IM server sends to the service or receives
 * from it. The servers must be up before any account is bound, and stopAll destroys the service
 * before stopping them. waitFor polls so the service's network thread and Robolectric's main
 * looper can both make progress.
 */
package com.solrerel.voice.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.AccountBean;
import com.solrerel.voice.entity.EvdenexMsgBean;
import com.solrerel.voice.model.db.DBManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import standin.ApiServer;
import standin.ImClient;
import standin.ImServer;
import unnamed.AesUtil;
import unnamed.ByteString;
import unnamed.JsonParser;
import unnamed.PayloadCipher;
import unnamed.SessionId;

@RunWith(RobolectricTestRunner.class)
public class NetWorkerServiceTest {
    private ApiServer api;
    private ImServer im;
    /**
     * Stays null when a test fails before building the service, which stopAll checks.
     */
    private ServiceController<NetWorkerService> controller;

    @Before
    public void startServers() throws Exception {
        api = new ApiServer().start();
        // The IM server starts first so its host and port exist to hand to the API server, and it
        // resolves logins through api::uidOf.
        im = new ImServer(api::uidOf, null).start();
        api.setImServer(im.host(), im.port());
    }

    @After
    public void stopAll() throws Exception {
        if (controller != null) {
            // The service goes down before the servers, so its link closes while the IM server is
            // still up.
            controller.destroy();
        }
        im.stop();
        api.stop();
    }

    @Test
    public void textFromAnotherClientArrivesWholeAtTheServiceAndIsAcknowledged() throws Exception {
        AccountBean mine = bind("phone-a");
        AccountBean friend = bind("phone-b");
        EvdenexIMApp app = EvdenexIMApp.getInstance();
        app.saveAccount(mine);

        NetWorkerService.start(app);
        // NetWorkerService.start only asks the app to start the service. Robolectric records that
        // intent, and the service is built from it so onStartCommand sees what the app sent.
        Intent started = shadowOf(app).getNextStartedService();
        controller = Robolectric.buildService(NetWorkerService.class, started).create().startCommand(0, 1);
        NetWorkerService service = controller.get();
        waitFor(service::isConnected);

        try (ImClient other = new ImClient(im.host(), im.port(), friend.getUidLong(), friend.getToken())) {
            // 3 parts of at most 400 bytes; the cuts fall inside multi-byte characters
            StringBuilder sb = new StringBuilder("{\"text\":\"");
            // Each pass adds 13 bytes plus the digits of i, that is 14 bytes for 0 to 9 and 15 for
            // 10 to 69, 1040 in all. With the 9-byte opening and the 2-byte close the text is 1051
            // bytes, sent as parts of 400, 400 and 251.
            for (int i = 0; i < 70; i++) {
                sb.append("对讲 part ").append(i).append(' ');
            }
            String text = sb.append("\"}").toString();
            SessionId sessionId = SessionId.create();
            sendAsTheAppDoes(other, friend.getUidLong(), mine.getUidLong(), sessionId, text);

            // MessageAssembler joins the parts and the service's listener stores the message
            DBManager db = new DBManager(app);
            waitFor(() -> db.getMessageDao().findMessage(friend.getUidLong(), sessionId.toString()) != null);
            EvdenexMsgBean stored = db.getMessageDao().findMessage(friend.getUidLong(), sessionId.toString());
            assertEquals(text, stored.getText());

            // the service acknowledges it over its own link
            Payload.EvdenexMsg receipt = other.nextMessage(15000);
            assertNotNull(receipt);
            assertEquals(Payload.EvdenexMsg.PayloadType.ArriveFlag, receipt.getPayloadType());
            assertEquals(mine.getUidLong(), receipt.getSourceId());
            assertEquals(sessionId.toString(), receipt.getPayloadString());
        }
    }

    @Test
    public void aTokenTheServerRefusesLeavesTheServiceOffline() throws Exception {
        AccountBean mine = bind("phone-a");
        // The uid is still one the server bound, but the token no longer matches what bindDevice
        // returned.
        mine.setToken("not-" + mine.getToken());
        EvdenexIMApp.getInstance().saveAccount(mine);

        controller = Robolectric.buildService(NetWorkerService.class).create().startCommand(0, 1);
        NetWorkerService service = controller.get();
        // The refusal shows only in the service's log lines, so the test waits for that line
        // before checking state.
        waitFor(() -> service.logs.stream().anyMatch(line -> line.contains("login refused")));
        assertFalse(service.isConnected());
        assertEquals(0, im.clientsOf(mine.getUidLong()));
    }

    /** Notice text as MessageSender sends it: 400-byte parts, each encrypted, the last one flagged. */
    private static void sendAsTheAppDoes(ImClient client, long from, long to, SessionId sessionId, String text) throws Exception {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        // Fields shared by every part are set once; each pass overwrites only part number, length
        // and bytes before build.
        Payload.EvdenexMsg.Builder builder = Payload.EvdenexMsg.newBuilder()
                .setSourceId(from)
                .setTargetId(to)
                .setTargetType(Payload.EvdenexMsg.TargetType.ToUser)
                .setSessionIdLeast(sessionId.getLeastBits())
                .setSessionIdMost(sessionId.getMostBits())
                .setTimeStamp(System.currentTimeMillis())
                .setPayloadType(Payload.EvdenexMsg.PayloadType.Notice);
        // Ceiling division: 1051 bytes give (1051 + 399) / 400 = 3 parts and 800 give exactly 2.
        // An empty text gives 0, and nothing is sent.
        int parts = (data.length + 399) / 400;
        for (int i = 0; i < parts; i++) {
            byte[] part = Arrays.copyOfRange(data, i * 400, Math.min(data.length, (i + 1) * 400));
            PayloadCipher.encrypt(part);
            // Parts count from 1, and the last also carries the top four bits: with 3 parts the
            // numbers are 1, 2 and 3 | 0xF0000000 = 0xF0000003.
            builder.setPartNumber(i == parts - 1 ? (i + 1) | 0xF0000000 : i + 1)
                    .setPayloadLen(part.length)
                    .setPayloadBytes(ByteString.copyFrom(part));
            client.send(builder.build());
        }
    }

    /**
     * Binds a Wi-Fi device at the API server, its id encrypted with the random as
     * BleEventHandler.registerDevice does, and reads the account it answers with.
     */
    private AccountBean bind(String deviceId) throws Exception {
        // The data field is itself a JSON string, so it is parsed a second time to reach random.
        String random = JsonParser.parseObject(JsonParser.parseObject(post("/app/device/v1/getRandom", "")).getString("data")).getString("random");
        // The device id goes out encrypted with the server's random as key and URL-encoded. The
        // random itself returns as ext.
        String body = "spid=" + URLEncoder.encode(AesUtil.encrypt(deviceId, random), "UTF-8") + "&ext=" + random;
        String data = JsonParser.parseObject(post("/app/device/v1/bindDevice", body)).getString("data");
        return JsonParser.fromJson(data, AccountBean.class);
    }

    private String post(String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(api.origin() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The whole answer is read into memory; an HTTP error status makes getInputStream throw,
        // failing the test.
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(bytes);
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    /** Runs the main looper until the condition holds; the link works on its own thread. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before the deadline, so one that already holds returns at once;
        // otherwise the test fails after about 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
