package standin;

import com.solrerel.voice.audio.OpusCodec;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

/**
 * Stands in for the text-to-speech web service that XfTtsClient asks (it can't be had here), on
 * 127.0.0.1. Point the app at it with System.setProperty("host.tts.server.example", origin()).
 * A POST names the text (data.text, base64 UTF-8) and the audio it wants (business.aue
 * "opus-wb": 16 kHz Opus). The text is spoken by Debian's espeak-ng (Mandarin voice for text
 * with Chinese characters), resampled to 16 kHz and coded by libopus (the app's OpusCodec) into
 * 40-byte frames of 20 ms. The answer is one JSON object a line {code, message, sid, data{audio,
 * ced, status}}: audio in blocks of 32 frames, status 2 on the last; a code other than 0 on
 * failure.
 */
public class TtsServer {
    static final int RATE = 16000;
    static final int FRAME_SAMPLES = 320;
    static final int FRAMES_PER_BLOCK = 32;

    private final HttpServer server;

    public TtsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
    }

    public TtsServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String origin() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String sid = "tts" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        StringBuilder answer = new StringBuilder();
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String aue = request.getJSONObject("business").optString("aue");
            if (!"opus-wb".equals(aue)) {
                answer.append(line(10163, "audio format not served: " + aue, sid, null)).append('\n');
            } else {
                String text = new String(Base64.getDecoder().decode(request.getJSONObject("data").getString("text")),
                        StandardCharsets.UTF_8);
                byte[] opus = encode(speak(text));
                int block = FRAMES_PER_BLOCK * 40;
                for (int off = 0; off < opus.length || off == 0; off += block) {
                    boolean last = off + block >= opus.length;
                    JSONObject data = new JSONObject()
                            .put("audio", Base64.getEncoder().encodeToString(Arrays.copyOfRange(opus, off, Math.min(opus.length, off + block))))
                            .put("ced", String.valueOf(last ? text.length() : text.length() * (off + block) / opus.length))
                            .put("status", last ? 2 : 1);
                    answer.append(line(0, "success", sid, data)).append('\n');
                }
            }
        } catch (Exception e) {
            answer.append(line(10110, String.valueOf(e), sid, null)).append('\n');
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String line(int code, String message, String sid, JSONObject data) {
        try {
            return new JSONObject().put("code", code).put("message", message).put("sid", sid)
                    .put("data", data == null ? JSONObject.NULL : data).toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text spoken by espeak-ng, as 16 kHz mono samples. */
    static short[] speak(String text) throws IOException, InterruptedException {
        boolean chinese = text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
        Process process = new ProcessBuilder("espeak-ng", "--stdout", "-v", chinese ? "cmn" : "en", text)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        byte[] wav;
        try (InputStream in = process.getInputStream()) {
            wav = in.readAllBytes();
        }
        if (process.waitFor() != 0 || wav.length < 44) {
            throw new IOException("espeak-ng failed");
        }
        // RIFF header: the rate at byte 24, then chunks; the samples are the "data" chunk's (its
        // size is unset when espeak-ng writes to a pipe, so they run to the end).
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int rate = b.getInt(24);
        int at = 12;
        while (at + 8 <= wav.length && !new String(wav, at, 4, StandardCharsets.US_ASCII).equals("data")) {
            at += 8 + b.getInt(at + 4);
        }
        at += 8;
        short[] in = new short[Math.max(0, (wav.length - at) / 2)];
        for (int i = 0; i < in.length; i++) {
            in[i] = b.getShort(at + 2 * i);
        }
        // linear interpolation to 16 kHz
        short[] out = new short[(int) ((long) in.length * RATE / rate)];
        for (int i = 0; i < out.length; i++) {
            double pos = (double) i * rate / RATE;
            int j = (int) pos;
            double f = pos - j;
            int next = Math.min(j + 1, in.length - 1);
            out[i] = (short) Math.round(in[j] * (1 - f) + in[next] * f);
        }
        return out;
    }

    /** Opus frames of 20 ms, 40 bytes each; the last frame is padded with silence. */
    static byte[] encode(short[] pcm) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] frame = new byte[40];
        for (int off = 0; off < pcm.length; off += FRAME_SAMPLES) {
            short[] samples = Arrays.copyOfRange(pcm, off, off + FRAME_SAMPLES);
            int n = OpusCodec.encodeBytes(samples, frame);
            if (n != frame.length) {
                throw new IllegalStateException("opus frame of " + n + " bytes");
            }
            out.write(frame, 0, n);
        }
        return out.toByteArray();
    }
}
