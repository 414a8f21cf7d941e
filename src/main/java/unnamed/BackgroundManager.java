package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.solrerel.voice.EvdenexIMApp;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The app's HTTP client. Each request is a form POST run on a worker thread; the server's envelope
 * {status, msg, data, serverTime} is read there and handed to the callback on the main thread,
 * where the callbacks show toasts and close their spinners. The account token goes with every
 * request in the "token" header.
 */
public class BackgroundManager {
    private static BackgroundManager instance;

    private ThreadPoolExecutor worker = newWorker();

    public static synchronized BackgroundManager getInstance() {
        if (instance == null) {
            instance = new BackgroundManager();
        }
        return instance;
    }

    private static ThreadPoolExecutor newWorker() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * tag comes back as onResponse's reqTag; form values that are null are left out. A null
     * callback sends the request and ignores the answer.
     */
    public synchronized void request(String tag, String url, Map<String, String> form, RequestCallback callback) {
        EvdenexIMApp app = EvdenexIMApp.getInstance();
        refresh();
        worker.execute(new Call(tag, url, form, app == null ? null : app.token, callback));
    }

    /**
     * The main screen starts the client over when it comes back (with clearPending and refresh):
     * the old worker finishes what it is running and takes nothing new.
     */
    public synchronized void resetState() {
        worker.shutdown();
    }

    /**
     * Requests still waiting for a worker are answered with onFailure, so their screens close
     * their spinners and their retries run.
     */
    public synchronized void clearPending() {
        List<Runnable> waiting = new ArrayList<>();
        worker.getQueue().drainTo(waiting);
        for (Runnable r : waiting) {
            ((Call) r).deliverFailure();
        }
    }

    /**
     * A fresh worker once the old one was let go.
     */
    public synchronized void refresh() {
        if (worker.isShutdown()) {
            worker = newWorker();
        }
    }

    private static final class Call implements Runnable {
        final String tag;
        final String url;
        final Map<String, String> form;
        final String token;
        final RequestCallback callback;

        Call(String tag, String url, Map<String, String> form, String token, RequestCallback callback) {
            this.tag = tag;
            this.url = url;
            this.form = form;
            this.token = token;
            this.callback = callback;
        }

        @Override
        public void run() {
            HttpURLConnection connection = null;
            try {
                StringBuilder body = new StringBuilder();
                if (form != null) {
                    for (Map.Entry<String, String> e : form.entrySet()) {
                        if (e.getValue() == null) {
                            continue;
                        }
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                    }
                }
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(15000);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                if (token != null) {
                    connection.setRequestProperty("token", token);
                }
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Logger.log("request failed: " + url + " HTTP " + connection.getResponseCode());
                    deliverFailure();
                    return;
                }
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, n);
                    }
                }
                JSONObject envelope = new JSONObject(bytes.toString("UTF-8"));
                final int status = envelope.getInt("status");
                final String msg = envelope.isNull("msg") ? null : envelope.getString("msg");
                // An object or array payload is handed on as its JSON text.
                final String data = envelope.isNull("data") ? null : String.valueOf(envelope.get("data"));
                final long serverTime = envelope.optLong("serverTime");
                post(() -> callback.onResponse(status, msg, data, serverTime, tag, token));
            } catch (Exception e) {
                Logger.log("request failed: " + url + " " + e);
                deliverFailure();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        void deliverFailure() {
            if (callback != null) {
                post(callback::onFailure);
            }
        }

        private void post(Runnable answer) {
            if (callback != null) {
                new Handler(Looper.getMainLooper()).post(answer);
            }
        }
    }
}
