package com.solrerel.voice.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.solrerel.voice.ui.AboutActivity;
import com.solrerel.voice.ui.WebActivity;
import com.solrerel.voice.wifiassistant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.ApiServer;
import unnamed.ApiConfig;
import unnamed.UpdateManager2;

@RunWith(RobolectricTestRunner.class)
public class HttpLayerTest {
    private ApiServer server;

    @Before
    public void startServer() throws Exception {
        server = new ApiServer().start();
        System.setProperty("host.cn.server.example", server.origin());
        System.setProperty("host.app.vendor.example", server.origin());
        // The default server, as BleEventHandler sets it when a device names none.
        ApiConfig.setServer("https://cn.server.example", "443");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("host.cn.server.example");
        System.clearProperty("host.app.vendor.example");
    }

    @Test
    public void helpPageOpensTheAddressTheServerLists() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("key_type", 5);
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();

        waitOnMainLooper(() -> shadowOf(activity.getBinding().webView).getLastLoadedUrl() != null);
        assertEquals(server.origin() + "/api/help", shadowOf(activity.getBinding().webView).getLastLoadedUrl());
    }

    @Test
    public void updateCheckFindsTheNewerVersionAndSavesItsApk() throws Exception {
        server.publishVersion(2, false, "新版本", "新版本", "Version 2: faster pairing", "새 버전", "新バージョン");
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        UpdateManager2 manager = UpdateManager2.getInstance();
        manager.updateDialog = null;
        File apk = manager.withContext(activity).getApkFile();
        apk.delete();

        activity.findViewById(R.id.rl_check_update).performClick();
        waitOnMainLooper(() -> manager.updateDialog != null && manager.updateDialog.dialog.isShowing());
        assertEquals("Version 2: faster pairing", manager.updateDialog.messageView.getText().toString());

        manager.updateDialog.positiveButton.performClick();
        // Only the worker runs now: the main looper stays still, so the app's signature check of
        // the finished file (it is no APK signed like this app, so it is deleted) has not run yet.
        long end = System.currentTimeMillis() + 10000;
        while (!apk.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertArrayEquals(server.getApk(), Files.readAllBytes(apk.toPath()));
        waitOnMainLooper(() -> !manager.downloading);
    }

    @Test
    public void updateCheckWithoutAServerClosesItsSpinnerAndSaysSo() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("host.app.vendor.example", "http://127.0.0.1:" + closed.getLocalPort());
        }
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();

        activity.findViewById(R.id.rl_check_update).performClick();
        waitOnMainLooper(() -> ShadowToast.getLatestToast() != null);
        assertEquals(activity.getString(R.string.str_check_update_fail_txt), ShadowToast.getTextOfLatestToast());
        assertFalse(UpdateManager2.getInstance().loadingHud.isShowing());
    }

    /** Runs the main looper until the condition holds; the server answers on other threads. */
    private static void waitOnMainLooper(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
