package unnamed;

import android.util.Base64;

import com.solrerel.voice.entity.XfTtsResponse;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Client of the text-to-speech web service at {@link #DEFAULT_URL} (a placeholder host that
 * ServerConfig's host settings point).
 * One POST per text asks for 16 kHz Opus; the service answers with one XfTtsResponse JSON object
 * per line, each carrying base64 audio, the last with data.status 2, and a code other than 0 on
 * failure. The audio is handed on in 40-byte frames (20 ms each) and kept in the cache file that
 * VoicePlayer looks up before it asks again (StorageDirs.getTtsFile(md5(text))).
 */
public class XfTtsClient {
    public static final String DEFAULT_URL = "https://tts.server.example/v2/tts";
    public static final int FRAME_BYTES = 40;

    public interface SynthesisListener {
        void onStart();

        void onAudio(byte[] frame);

        void onFinish();

        void onError();
    }

    private final String url;

    public XfTtsClient(String url) {
        this.url = url;
    }

    public static XfTtsClient create() {
        return new XfTtsClient(ServerConfig.resolve(DEFAULT_URL));
    }

    // Returns at once; the listener is called on a worker thread.
    public void synthesize(final String text, final SynthesisListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                request(text, listener);
            }
        }, "XfTtsClient").start();
    }

    private void request(String text, SynthesisListener listener) {
        File cache = StorageDirs.getTtsFile(AppUtils.md5(text));
        File part = new File(cache.getPath() + ".part");
        HttpURLConnection conn = null;
        boolean finished = false;
        try {
            JSONObject body = new JSONObject()
                    .put("business", new JSONObject().put("aue", "opus-wb").put("auf", "audio/L16;rate=16000").put("tte", "UTF8"))
                    .put("data", new JSONObject().put("status", 2)
                            .put("text", Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP)));
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IllegalStateException("TTS service answered HTTP " + conn.getResponseCode());
            }
            listener.onStart();
            // Audio blocks need not end on a frame boundary: the rest waits for the next block.
            byte[] pending = new byte[0];
            try (BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
                 FileOutputStream file = new FileOutputStream(part)) {
                String line;
                while (!finished && (line = in.readLine()) != null) {
                    if (line.trim().isEmpty()) {
                        continue;
                    }
                    XfTtsResponse response = JsonParser.fromJson(line, XfTtsResponse.class);
                    if (response.getCode() != 0) {
                        throw new IllegalStateException("TTS error " + response.getCode() + ": " + response.getMessage());
                    }
                    XfTtsResponse.DataDTO data = response.getData();
                    if (data == null) {
                        continue;
                    }
                    if (data.getAudio() != null) {
                        byte[] audio = Base64.decode(data.getAudio(), Base64.DEFAULT);
                        byte[] all = Arrays.copyOf(pending, pending.length + audio.length);
                        System.arraycopy(audio, 0, all, pending.length, audio.length);
                        int off = 0;
                        for (; off + FRAME_BYTES <= all.length; off += FRAME_BYTES) {
                            byte[] frame = Arrays.copyOfRange(all, off, off + FRAME_BYTES);
                            file.write(frame);
                            listener.onAudio(frame);
                        }
                        pending = Arrays.copyOfRange(all, off, all.length);
                    }
                    finished = data.getStatus() == 2;
                }
            }
            if (!finished) {
                throw new IllegalStateException("TTS reply ended early");
            }
        } catch (Exception e) {
            Logger.error(e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (finished) {
            // A failed rename costs only the cache entry.
            part.renameTo(cache);
            listener.onFinish();
        } else {
            part.delete();
            listener.onError();
        }
    }
}
