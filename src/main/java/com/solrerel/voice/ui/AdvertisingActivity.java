/*
 * Shows a full-screen web advertisement that closes itself after a short countdown. onCreate
 * records the show time in preferences and registers a back callback that cancels the countdown
 * and finishes. setupWebView then loads the ad URL with the app token. When the page finishes
 * loading, message 101 is posted to CountDownHandler, which ticks once per second using the
 * countdown field and finishes the activity at zero. The skip label and link taps also end the
 * activity, through the same back dispatcher.
 */
package com.solrerel.voice.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.databinding.ActivityAdvertisingBinding;
import com.solrerel.voice.wifiassistant.R;

import unnamed.PrefsUtil;
import unnamed.ServerConfig;
import unnamed.StringQueries;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.Lazy;

public final class AdvertisingActivity extends AppCompatActivity {

    public final Lazy countDownHandler;
    /**
     * Both values are lazy, so the layout inflater and the main-looper handler are created only
     * when first used, starting in onCreate, not in the constructor.
     */
    public final Lazy binding;
    /**
     * Seconds shown on the skip label. Starting at 3, the label reads 3, 2 and 1 on successive
     * ticks, and the fourth tick finishes the activity, about four seconds after the page loads.
     */
    public int countdown = 3;

    public final ActivityAdvertisingBinding getBinding() {
        return (ActivityAdvertisingBinding) this.binding.getValue();
    }

    public final CountDownHandler getCountDownHandler() {
        return (CountDownHandler) this.countDownHandler.getValue();
    }

    private void setupWebView() {
        // Clearing the cache and history before loading makes each show fetch the ad again.
        getBinding().webView.clearCache(true);
        getBinding().webView.clearHistory();
        WebSettings webSettings = getBinding().webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webSettings.setCacheMode(-1);
        // The token is added as a query parameter, so the ad page receives the app's current
        // token.
        getBinding().webView.loadUrl(ServerConfig.getInstance().getAdvertisingUrl() + "?token=" + EvdenexIMApp.getInstance().token);
        getBinding().webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The countdown starts only after the page has finished loading, with the first
                // tick one second later.
                getCountDownHandler().sendEmptyMessageDelayed(101, 1000L);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A null request turns into the string "null" here.
                String url = String.valueOf(request != null ? request.getUrl() : null);
                // Links under the advertising path open inside WebActivity, but only when the
                // token is non-empty. Without a token the tap is consumed and the ad stays open.
                if (StringQueries.contains(url, "/admin/advertising", false, 2, null)) {
                    CharSequence idfv = EvdenexIMApp.getInstance().token;
                    if (idfv == null || idfv.length() == 0) {
                        return true;
                    }
                    WebActivity.Companion.launch(AdvertisingActivity.this, url, null);
                    AdvertisingActivity.this.getOnBackPressedDispatcher().onBackPressed();
                    return true;
                }
                // Every other link goes to an external app through ACTION_VIEW. A failure, such as
                // no app handling the URI, is caught and printed, and the ad stays open.
                try {
                    Intent intent = new Intent("android.intent.action.VIEW",
                            Uri.parse(String.valueOf(request != null ? request.getUrl() : null)));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    AdvertisingActivity.this.getOnBackPressedDispatcher().onBackPressed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Returning true for every URL stops the WebView from navigating away from the ad
                // on its own.
                return true;
            }
        });
        // Shows the starting count before the page has loaded and before any tick has run.
        getBinding().tvSkip.setText(getString(R.string.count_down_skip, countdown));
        getBinding().tvSkip.setOnClickListener(view -> {
            getOnBackPressedDispatcher().onBackPressed();
        });
    }

    public AdvertisingActivity() {
        AdvertisingActivity $this = this;
        this.countDownHandler = LazyKt.lazy(() -> new CountDownHandler($this, Looper.getMainLooper()));
        this.binding = LazyKt.lazy(() -> ActivityAdvertisingBinding.inflate($this.getLayoutInflater()));
    }

    /**
     * These static accessors let CountDownHandler read the binding, read the countdown and write
     * the decremented countdown.
     */
    public static final ActivityAdvertisingBinding access$getBinding(AdvertisingActivity activity) {
        return activity.getBinding();
    }

    public static final int access$getCountdown$p(AdvertisingActivity activity) {
        return activity.countdown;
    }

    public static final CountDownHandler access$getCountDownHandler(AdvertisingActivity activity) {
        return activity.getCountDownHandler();
    }

    public static final void access$setCountdown$p(AdvertisingActivity activity, int countdown) {
        activity.countdown = countdown;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        setContentView(getBinding().getRoot());

        PrefsUtil.putLong(this, "keyShowAdvertisingTime", System.currentTimeMillis());
        getOnBackPressedDispatcher()
                .addCallback(this, new OnBackPressedCallback(true) {
                    @Override
                    public void handleOnBackPressed() {
                        // Removing pending 101 messages stops the handler from ticking again or
                        // finishing a second time after back is handled.
                        getCountDownHandler().removeMessages(101);
                        finish();
                    }

                });
        setupWebView();
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before super.onDestroy, so its resources are released while the
        // activity still holds it.
        getBinding().webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing the WebView together with the activity halts its page processing while the
        // screen is hidden.
        getBinding().webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getBinding().webView.onResume();
    }

    /**
     * An empty holder with no members of its own. The DefaultConstructorMarker overload only
     * forwards to the no-argument constructor.
     */
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
