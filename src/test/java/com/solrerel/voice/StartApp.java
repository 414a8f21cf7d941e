package com.solrerel.voice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import standin.AntiLossTag;
import standin.ApiServer;
import standin.ImServer;
import standin.Soundbox;
import standin.TtsServer;

/**
 * Starts the app as a phone's launcher would and shows what the screen shows; not a test (its name
 * keeps it out of the test run). Run: mvn -B -q test -Dtest=StartApp -Dseconds=5
 * The stand-in servers are up and the stand-in devices powered and in range. This class does
 * Android's part only: it starts the activities and services the app starts, finishes those that
 * finish, ends the loading of the pages the app's WebViews load, and runs the main looper for the
 * given seconds. Then it prints the texts of the top activity's windows and saves them, as the
 * screen shows them, as target/screens/start.png (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

    final Application app = RuntimeEnvironment.getApplication();
    final List<ActivityController<? extends Activity>> tasks = new ArrayList<>();
    final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    final Map<WebView, String> loaded = new WeakHashMap<>();

    @Test
    public void start() throws Exception {
        ApiServer api = new ApiServer().start().hostTheApp();
        ApiServer.signInstalledApp(app);
        ImServer im = new ImServer(api::uidOf, null).start();
        api.setImServer(im.host(), im.port());
        System.setProperty("host.tts.server.example", new TtsServer().start().origin());
        BluetoothAdapter.getDefaultAdapter().enable();
        new Soundbox("C0:00:00:00:20:05", "Soundbox", 0x0002, 2005);
        new AntiLossTag("C0:00:00:00:10:01", "Tag", 1001);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        open(launch);
        long steps = Long.parseLong(System.getProperty("seconds", "5")) * 10;
        for (long i = 0; i < steps; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            host();
        }

        // What the screen shows: the top activity's window, then the windows it opened over it.
        Activity top = tasks.get(tasks.size() - 1).get();
        List<View> windows = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if (root.isShown() && lp.token == top.getWindow().getAttributes().token) {
                windows.add(lp.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION ? 0 : windows.size(), root);
            }
        }
        System.out.println("== after " + steps / 10 + " s: " + top.getClass().getName());
        View base = top.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(base.getWidth(), base.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        // Only the topmost window that dims behind it dims the screen.
        View dimmed = null;
        for (View root : windows) {
            if ((((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                dimmed = root;
            }
        }
        for (View root : windows) {
            printTexts(root);
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) root.getLayoutParams();
            if (root == dimmed) {
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            }
            Rect at = new Rect();
            Gravity.apply(lp.gravity == 0 ? Gravity.CENTER : lp.gravity, root.getWidth(), root.getHeight(),
                    new Rect(0, 0, screen.getWidth(), screen.getHeight()), at);
            canvas.save();
            canvas.translate(at.left, at.top);
            root.draw(canvas);
            canvas.restore();
        }
        File png = new File("target/screens/start.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + png.getAbsolutePath());
        im.stop();
        api.stop();
    }

    /** What the system does between two looper runs: start what was started, end what finished. */
    void host() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ServiceController<? extends Service> running = services.get(intent.getComponent().getClassName());
            if (running != null) {
                running.withIntent(intent).startCommand(0, 1);
            } else {
                services.put(intent.getComponent().getClassName(), Robolectric.buildService(classOf(intent, Service.class), intent).create().startCommand(0, 1));
            }
        }
        // Handed over newest first.
        List<Intent> started = new ArrayList<>();
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            started.add(intent);
        }
        Collections.reverse(started);
        for (Intent next : started) {
            open(next);
        }
        // The web engine: a page the app loaded ends loading (a phone's WebView says so even when
        // the page could not be had).
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            for (WebView web : webViews(root, new ArrayList<>())) {
                String url = shadowOf(web).getLastLoadedUrl();
                WebViewClient client = shadowOf(web).getWebViewClient();
                if (url != null && client != null && !url.equals(loaded.put(web, url))) {
                    client.onPageStarted(web, url, null);
                    client.onPageFinished(web, url);
                }
            }
        }
        for (int i = tasks.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> task = tasks.get(i);
            if (task.get().isFinishing()) {
                boolean wasTop = i == tasks.size() - 1;
                tasks.remove(i);
                task.pause();
                if (wasTop && !tasks.isEmpty()) {
                    tasks.get(tasks.size() - 1).restart().resume();
                }
                task.stop().destroy();
            }
        }
    }

    void open(Intent intent) {
        ComponentName component = intent.resolveActivity(app.getPackageManager());
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("-> outside the app: " + intent);
            return;
        }
        // As Android does: the old one pauses, the new one starts and resumes, then the old one stops.
        ActivityController<? extends Activity> old = tasks.isEmpty() ? null : tasks.get(tasks.size() - 1);
        if (old != null) {
            old.pause();
        }
        System.out.println("-> " + component.getClassName());
        tasks.add(Robolectric.buildActivity(classOf(intent.setComponent(component), Activity.class), intent).setup());
        if (old != null) {
            old.stop();
        }
    }

    @SuppressWarnings("unchecked")
    <T> Class<? extends T> classOf(Intent intent, Class<T> kind) {
        try {
            return (Class<? extends T>) Class.forName(intent.getComponent().getClassName()).asSubclass(kind);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<WebView> webViews(View view, List<WebView> found) {
        if (view instanceof WebView) {
            found.add((WebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                webViews(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
