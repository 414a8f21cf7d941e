/*
 * Tests, under Robolectric, the about screen, the web page screen, the advertising page and the
 * out-of-range notice dialogs. An ApiServer serves the app's pages and version data from a local
 * origin. Each test works a screen through clicks, broadcasts or the WebView's client callbacks.
 * It reads the result from views, Robolectric's records of started activities and sent broadcasts,
 * and the app's notice map. The server starts before and stops after each test; the fallback test
 * stops it early. The notice dialogs answer on SIGN_NOTICE with ".stop" appended, which
 * lastBroadcast finds.
 */
package com.solrerel.voice.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.entity.NoticeBean;
import com.solrerel.voice.receiver.MsgReceiver;
import com.solrerel.voice.view.IconKeyValueItemView;
import com.solrerel.voice.wifiassistant.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.ApiServer;
import unnamed.ApiConfig;
import unnamed.PrefsUtil;
import unnamed.UpdateManager2;

/**
 * The about page, the web pages, the advertising page after the splash, and the notice dialogs
 * over any screen and over the lock screen, against the stand-in API and update server.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutWebNoticesTest {
    /**
     * Action of the out-of-range notice; the dialogs reply on this action plus ".stop", carrying
     * the user's choice as extras.
     */
    static final String SIGN_NOTICE = "com.solrerel.voice.derived.msgservice.sign.notice";
    private ApiServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // hostTheApp has the server serve the app's pages and version data; the page tests compare
        // loaded URLs against its origin.
        server = new ApiServer().start().hostTheApp();
        // The app is given a fixed server address, yet the URL checks below show the pages loading
        // from server.origin().
        ApiConfig.setServer("https://cn.server.example", "443");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aboutDialsPicksARunningModeAndLeavesTheAppWhenAForcedUpdateIsRefused() throws Exception {
        // Version 99 is published as forced, with one message per language; the English one is
        // expected in the dialog below.
        server.publishVersion(99, true, "必须更新", "必須更新", "Version 99 is required", "필수", "必須");
        // Cleared so getInstance builds a new manager, which then checks against the version just
        // published.
        UpdateManager2.instance = null;
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertTrue(((TextView) about.findViewById(R.id.tx_version)).getText().toString()
                .startsWith(EvdenexIMApp.getInstance().getVersionName()));

        about.findViewById(R.id.rl_hotline).performClick();
        Intent dial = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:4000000000"), dial.getData());
        about.findViewById(R.id.tv_icp_filing).performClick();
        assertEquals("https://beian.miit.gov.cn/#/home", shadowOf(about).getNextStartedActivity().getStringExtra("url"));

        // Running modes offered: standard and power saving (radio ids are the mode numbers).
        about.findViewById(R.id.ikv_set_running_mode).performClick();
        Dialog modes = ShadowDialog.getLatestDialog();
        // Radio ids are the mode numbers, so id 3 is power saving; the choice is stored only when
        // OK is pressed.
        modes.findViewById(3).performClick();
        modes.findViewById(R.id.btn_ok).performClick();
        assertEquals(3, PrefsUtil.getIntWithDefault(about, "keyRunningMode", 0));
        assertEquals("Power saving", ((IconKeyValueItemView) about.findViewById(R.id.ikv_set_running_mode)).valueView.getText().toString());

        about.findViewById(R.id.rl_check_update).performClick();
        UpdateManager2 manager = UpdateManager2.getInstance();
        // The version check answers asynchronously, so the test waits on the main looper until the
        // dialog is showing.
        ApiServer.waitOnMainLooper(() -> manager.updateDialog != null && manager.updateDialog.dialog.isShowing());
        assertEquals("Version 99 is required", manager.updateDialog.messageView.getText().toString());
        // exitApp ends with System.exit: the test's JVM refuses it, after the app has let go.
        SecurityManager noExit = new SecurityManager() {
            // Both checkPermission overrides allow everything, so installing this manager changes
            // nothing but exit.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                // System.exit becomes an exception that ends the click, after the app has finished
                // the screen and killed its process.
                throw new SecurityException("exit " + status);
            }
        };
        // Installed only around the click and removed in finally, so a failing click can't leave
        // exits blocked for later tests.
        System.setSecurityManager(noExit);
        try {
            manager.updateDialog.negativeButton.performClick();
        } finally {
            System.setSecurityManager(null);
        }
        // These two checks show exitApp ran as far as its exit call.
        assertTrue(about.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void agreementPageFromTheServerShowsProgressAndTitleRetriesAfterAnErrorAndGoesBackThroughItsHistory() {
        // key_type picks the page: 8 loads the agreement here, 6 the survival settings page in the
        // fallback test.
        Intent intent = new Intent(app, WebActivity.class).putExtra("key_type", 8);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        WebView view = web.getBinding().webView;
        // The page address is looked up from the server first, so the test waits on the main
        // looper for a load.
        ApiServer.waitOnMainLooper(() -> shadowOf(view).getLastLoadedUrl() != null);
        String agreement = server.origin() + "/api/disclaimer";
        assertEquals(agreement, shadowOf(view).getLastLoadedUrl());
        // The page loads as the engine reports it.
        shadowOf(view).pushEntryToHistory(agreement);
        WebChromeClient chrome = shadowOf(view).getWebChromeClient();
        // Below 100 the progress bar shows; at 100 it hides and the received title is in the nav
        // bar.
        chrome.onProgressChanged(view, 40);
        assertEquals(View.VISIBLE, web.getBinding().progressBar.getVisibility());
        chrome.onReceivedTitle(view, "Service agreement");
        chrome.onProgressChanged(view, 100);
        assertEquals(View.GONE, web.getBinding().progressBar.getVisibility());
        assertEquals("Service agreement", web.getBinding().navView.getTitle().getText().toString());

        // A link on the page opens in place; back returns to the agreement, then leaves.
        String help = server.origin() + "/api/help";
        // Returning true means the WebView doesn't load the link itself; the activity loads it in
        // the same view, as the next assert shows.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(help)));
        assertEquals(help, shadowOf(view).getLastLoadedUrl());
        shadowOf(view).pushEntryToHistory(help);
        // Error code -2 with "host lookup" reports a failed name lookup while loading the help
        // page.
        shadowOf(view).getWebViewClient().onReceivedError(view, request(help), new WebResourceError() {
            @Override
            public int getErrorCode() {
                return -2;
            }

            @Override
            public CharSequence getDescription() {
                return "host lookup";
            }
        });
        assertEquals(View.VISIBLE, web.getBinding().clLoadError.getVisibility());
        // Tapping the error layout reloads exactly once and hides the layout again.
        web.getBinding().clLoadError.performClick();
        assertEquals(1, shadowOf(view).getReloadInvocations());
        assertEquals(View.GONE, web.getBinding().clLoadError.getVisibility());

        // With two entries in history, the first back returns to the agreement and the second
        // finishes the screen.
        web.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(agreement, view.getUrl());
        assertFalse(web.isFinishing());
        web.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void withoutTheServersListAPageFallsBackToItsBuiltInAddress() {
        // Taken before the stop, because the built-in address is expected to match this same
        // origin.
        String origin = server.origin();
        // With the server stopped, the address can't be fetched, so the screen must use the one it
        // has built in.
        server.stop();
        Intent intent = new Intent(app, WebActivity.class).putExtra("key_type", 6);
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        ApiServer.waitOnMainLooper(() -> shadowOf(web.getBinding().webView).getLastLoadedUrl() != null);
        assertEquals(origin + "/api/survivalSettings", shadowOf(web.getBinding().webView).getLastLoadedUrl());
    }

    @Test
    public void advertisingPageSkipsItselfAfterItsCountdown() {
        // As the splash hands over (DeviceListTest follows it there).
        AdvertisingActivity page = Robolectric.buildActivity(AdvertisingActivity.class).setup().get();
        WebView view = page.getBinding().webView;
        // Only the prefix is compared, since the query ends with a token.
        assertTrue(shadowOf(view).getLastLoadedUrl().startsWith(server.origin() + "/api/advertising?token="));
        // The countdown is started by the page reporting it has finished.
        shadowOf(view).getWebViewClient().onPageFinished(view, shadowOf(view).getLastLoadedUrl());
        // After each second the button shows the seconds left, Skip 3, then 2, then 1; the fourth
        // second finishes the page.
        for (int left = 3; left > 0; left--) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("Skip " + left, page.getBinding().tvSkip.getText().toString());
        }
        assertFalse(page.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(page.isFinishing());
    }

    @Test
    public void lostDeviceNoticeOverAnyScreenIsIgnoredForTenMinutesOrClosedWhenTheDeviceReturns() {
        // An ordinary screen in front, which the dialog must leave running.
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class).setup().get();
        Device tag = device();

        // The notice broadcast alone brings up the dialog over the current screen.
        app.sendBroadcast(signNotice(tag));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("The device is out of range", ((TextView) dialog.findViewById(R.id.title0)).getText().toString());
        // The dismiss broadcast closes the dialog without any user action.
        app.sendBroadcast(new Intent("com.solrerel.voice.derived.msgservice.lost.dialog.dismiss"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        app.sendBroadcast(signNotice(tag));
        shadowOf(Looper.getMainLooper()).idle();
        dialog = ShadowDialog.getLatestDialog();
        // "Ignore" replies with ignoreTime 10, the ten minutes in the test's name, and the device
        // the notice concerned.
        dialog.findViewById(R.id.tv_ignoreb).performClick();
        Intent stop = lastBroadcast(SIGN_NOTICE + ".stop");
        assertEquals(10, stop.getIntExtra("ignoreTime", -1));
        assertEquals(tag.getDevAddr(), ((Device) stop.getSerializableExtra("dev")).getDevAddr());
        assertFalse(dialog.isShowing());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void inTheBackgroundTheNoticeOpensOverTheLockScreenAndIKnowClosesIt() {
        NoticeBean notice = new NoticeBean();
        // Key 2, type 1 and the SIGN_NOTICE action make this the lost-device notice that the
        // window screen shows and then removes.
        notice.setKey(2);
        notice.setType(1);
        notice.setTitle("Tag");
        notice.setMessage("The device is out of range");
        notice.setAction(SIGN_NOTICE);
        notice.setDevice(device());
        EvdenexIMApp.getInstance().putNotice(notice);
        // The broadcast names MsgReceiver as its component and carries the title, type and message
        // the dialog shows.
        app.sendBroadcast(new Intent(app, MsgReceiver.class).setAction("com.solrerel.voice.derived.msgservice.windowmsg")
                .putExtra("title", "Tag").putExtra("type", 1).putExtra("messages", "The device is out of range"));
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WindowMessageActivity.class.getName(), started.getComponent().getClassName());
        WindowMessageActivity window = Robolectric.buildActivity(WindowMessageActivity.class, started).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("The device is out of range", ((TextView) dialog.findViewById(R.id.title0)).getText().toString());
        dialog.findViewById(R.id.tv_iknow).performClick();
        assertTrue(lastBroadcast(SIGN_NOTICE + ".stop").getBooleanExtra("isIknow", false));
        // The notice stored above is gone, leaving the app's notice map empty.
        assertEquals(0, EvdenexIMApp.getInstance().getNotices().size());
        assertTrue(window.isFinishing());
    }

    private static Device device() {
        // Only address and name are set; the tests compare the address that comes back in the stop
        // broadcast.
        Device d = new Device();
        d.setDevAddr("C0:00:00:00:20:01");
        d.setDevName("Tag");
        return d;
    }

    /**
     * Device name as title, type 1, the out-of-range text, and the device itself as a serializable
     * extra.
     */
    private static Intent signNotice(Device d) {
        return new Intent(SIGN_NOTICE).putExtra("title", d.getDevName()).putExtra("type", 1)
                .putExtra("messages", "The device is out of range").putExtra("dev", d);
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Searching from the end returns the newest matching broadcast, passing over earlier ones
        // with the same action.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        throw new AssertionError("no broadcast " + action);
    }

    private static WebResourceRequest request(String url) {
        // A main-frame GET with a user gesture, no redirect and no headers, all the client
        // callbacks above are given.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
