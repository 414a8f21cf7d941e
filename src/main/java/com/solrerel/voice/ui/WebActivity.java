/*
 * Hosts an in-app WebView whose page is chosen by an integer type from the launching intent, or by
 * a plain url extra when no known type is given. On the first load the WebView is configured once;
 * then types 1 to 11 fetch a table of page addresses from the server and pick an entry by type,
 * and for type 2 also by device brand. When the request fails or the entry is empty, the address
 * falls back to a built-in one. Resolved addresses may get user identity parameters appended
 * before loading. Links clicked inside the page are intercepted and routed to the dialer, to
 * external apps, back into the WebView, or to a bundled PDF viewer page.
 */
package com.solrerel.voice.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.activity.OnBackPressedCallback;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.base.BaseSwipeBackActivity;
import com.solrerel.voice.databinding.ActivityWebBinding;
import com.solrerel.voice.net.base.DefaultNetCallback;
import com.solrerel.voice.view.NavView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.jvm.internal.DefaultConstructorMarker;
import unnamed.JsonObject;
import unnamed.JsonParser;
import kotlin.Lazy;
import unnamed.Logger;
import unnamed.ApiConfig;
import unnamed.HttpManager;
import kotlin.LazyKt;
import unnamed.Strings;
import unnamed.StringQueries;
import unnamed.ToastUtil;

public final class WebActivity extends BaseSwipeBackActivity {

    /**
     * Shared launcher used by the static launch helpers; its marker constructor ignores the
     * argument and delegates to the no-arg constructor.
     */
    public static final Launcher Companion = new Launcher(null);
    public ValueCallback fileChooserCallback;
    /**
     * The type is read from the intent once, on first use, and then cached, so a later change to
     * the intent is not seen.
     */
    public final Lazy typeLazy = LazyKt.lazy(() -> readType(WebActivity.this));
    /**
     * The binding is inflated on the first getBinding call, which happens in onCreate through
     * setContentView. Later calls return the same instance, so every handler works on the same
     * WebView.
     */
    public final Lazy bindingLazy = LazyKt.lazy(() -> createBinding(WebActivity.this));

    public final ActivityWebBinding getBinding() {
        return (ActivityWebBinding) bindingLazy.getValue();
    }

    /**
     * A missing "key_type" extra yields 0, which loadPageForType treats as a url screen.
     */
    public final int getType() {
        return ((Number) typeLazy.getValue()).intValue();
    }

    public static final int readType(WebActivity activity) {
        return activity.getIntent().getIntExtra("key_type", 0);
    }

    public static final ActivityWebBinding createBinding(WebActivity activity) {
        return ActivityWebBinding.inflate(activity.getLayoutInflater());
    }

    /**
     * Only the left icon button closes the screen; other nav buttons are ignored.
     */
    public static final void onNavLeftClick(WebActivity activity, NavView.NavButton position) {
        if (position == NavView.NavButton.LeftBtnIcon) {
            activity.finish();
        }
    }

    /**
     * Download handler: the user agent, content disposition, mime type and length are ignored. The
     * download URL is handed to any app that can view it as a browsable link, and a failure to
     * start one is swallowed.
     */
    public static final void openExternalLink(WebActivity activity, String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(268435456);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Retry handler attached to the error layout in configureWebView. It reloads the current page
     * and changes the error layout's visibility.
     */
    public static final void onRetryClick(WebActivity activity, View it) {
        activity.getBinding().webView.reload();
        activity.getBinding().clLoadError.setVisibility(8);
    }

    /**
     * Static entry points that delegate to the Launcher companion, so callers need no Companion
     * reference. Feedback opens type 7 and keep-alive opens type 6.
     */
    public static final void launchFeedback(Activity activity) {
        Companion.startFeedback(activity);
    }

    public static final void launchKeepAlive(Activity activity) {
        Companion.startSurvival(activity);
    }

    // The service agreement and privacy policy that the first-run dialog links to.
    public static final void startServiceAgreement(Activity activity) {
        // Type 8 is resolved from the server's disclaimer key and type 9 from its privacyPolicy
        // key.
        activity.startActivity(new Intent(activity, WebActivity.class).putExtra("key_type", 8));
    }

    public static final void startPrivacyPolicy(Activity activity) {
        activity.startActivity(new Intent(activity, WebActivity.class).putExtra("key_type", 9));
    }

    /**
     * The wifi screens pass a fixed url extra and no type, so they load through loadIntentUrl with
     * no server lookup.
     */
    public static final void launchWifiPrivacy(Activity activity) {
        Companion.startWifiPrivacy(activity);
    }

    public static final void launchWifiDisclaimer(Activity activity) {
        Companion.startWifiDisclaimer(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view is attached before loadContent, so configuration and the first load act
        // on the inflated WebView.
        setContentView(getBinding().getRoot());
        registerBackHandler();
        loadContent(true);
    }

    // Types 1 and 3 are not loaded at all.
    public final void loadContent(boolean loadDefaultUrl) {
        int type = getType();
        if (type != 1 && type != 3) {
            // Passing true runs the full configuration before loading; passing false only reloads
            // the current page.
            loadPageForType(loadDefaultUrl);
        }
    }

    /**
     * Back first steps through the WebView history and finishes the activity only when there is no
     * page to go back to. The callback is bound to this activity's lifecycle.
     */
    public final void registerBackHandler() {
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if (getBinding().webView.canGoBack()) {
                    getBinding().webView.goBack();
                    return;
                }
                finish();
            }
        });
    }

    /**
     * Loads the url extra as given. A missing or empty extra leaves the WebView blank with no
     * error shown. This path skips loadUrlWithUser, so no user parameters are added.
     */
    public final void loadIntentUrl() {
        String u = getIntent().getStringExtra("url");
        if (u == null) {
            u = "";
        }
        if (u.length() == 0) {
            return;
        }
        getBinding().webView.loadUrl(u);
    }

    /**
     * Asks the server for the table of page addresses. Success picks the entry for the current
     * type. A parse error or an empty entry calls showError, which loads a built-in address
     * instead.
     */
    public final void loadRemoteUrl() {
        HttpManager.getInstance().requestWebUrls(new DefaultNetCallback(context, true) {
            // Falls back to the built-in address for the current type.
            @Override
            public void showError(int errCode, String errMsg) {
                // Types 10, 11 and unknown types have no fallback, so url stays empty and
                // loadUrlWithUser returns without loading.
                String url = "";
                switch (WebActivity.typeOf(WebActivity.this)) {
                    case 1: {
                        url = ApiConfig.getSignUrl();
                        break;
                    }
                    case 2: {
                        // The brand is lowercased with the default locale before matching. A brand
                        // not listed leaves url empty, so nothing is loaded.
                        String brand = Build.BRAND;
                        String lowerBrand = brand.toLowerCase(Locale.getDefault());
                        switch (lowerBrand) {
                            case "smartisan":
                                url = (ApiConfig.BASE_URL + "/api/chuiZi");
                                break;
                            case "huawei":
                            case "honor":
                                url = (ApiConfig.BASE_URL + "/api/huaweiVideo");
                                break;
                            case "redmi":
                            case "xiaomi":
                                url = (ApiConfig.BASE_URL + "/api/xiaomiVideo");
                                break;
                            case "oppo":
                                url = (ApiConfig.BASE_URL + "/api/oppoVideo");
                                break;
                            case "vivo":
                                url = (ApiConfig.BASE_URL + "/api/vivoVideo");
                                break;
                            case "samsung":
                                url = (ApiConfig.BASE_URL + "/api/sanxingVide");
                                break;
                        }
                        break;
                    }
                    case 3: {
                        // Types 3 and 4 use fixed addresses here; loadUrlWithUser later appends
                        // the user_sign parameter to them.
                        url = "https://business-district.traceing.com.cn/#/";
                        break;
                    }
                    case 4: {
                        url = "https://business-district.traceing.com.cn/#/business/home";
                        break;
                    }
                    case 5: {
                        url = ApiConfig.getHelpUrl();
                        break;
                    }
                    case 6: {
                        url = ApiConfig.getSurvivalSettingsUrl();
                        break;
                    }
                    case 7: {
                        url = ApiConfig.getFeedbackUrl();
                        break;
                    }
                    case 8: {
                        url = "https://app.solrerel.com/disclaimer.html";
                        break;
                    }
                    case 9: {
                        url = "https://app.solrerel.com/privacy_policy.html";
                        break;
                    }
                    default: {
                        break;
                    }
                }
                applyUrl(WebActivity.this, url);
            }

            @Override
            public void onSuccessDetail(int code, String msg, String result, long serverTime, String data) {
                try {
                    // The data payload is parsed as a JSON object; if parsing throws, the catch
                    // below takes the fallback path.
                    JsonObject jsonObject = JsonParser.parseObject(data);
                    String url = "";
                    // Each type reads its own key, and a missing key leaves url empty. Types 10
                    // and 11 have keys here but no fallback in showError.
                    switch (WebActivity.typeOf(WebActivity.this)) {
                        case 1: {
                            if (jsonObject.containsKey("signAddr")) {
                                url = jsonObject.getString("signAddr");
                            }
                            break;
                        }
                        case 2: {
                            // Brand matching mirrors showError, but each brand reads its own video
                            // key from the server data.
                            String brand = Build.BRAND;
                            String lowerBrand = brand.toLowerCase(Locale.getDefault());
                            switch (lowerBrand) {
                                case "smartisan": {
                                    if (jsonObject.containsKey("chuiZiVideo")) {
                                        url = jsonObject.getString("chuiZiVideo");
                                    }
                                    break;
                                }
                                case "oppo": {
                                    if (jsonObject.containsKey("oppoVideo")) {
                                        url = jsonObject.getString("oppoVideo");
                                    }
                                    break;
                                }
                                case "huawei":
                                case "honor": {
                                    if (jsonObject.containsKey("huaweiVideo")) {
                                        url = jsonObject.getString("huaweiVideo");
                                    }
                                    break;
                                }
                                case "redmi":
                                case "xiaomi": {
                                    if (jsonObject.containsKey("xiaomiVideo")) {
                                        url = jsonObject.getString("xiaomiVideo");
                                    }
                                    break;
                                }
                                case "vivo": {
                                    if (jsonObject.containsKey("vivoVideo")) {
                                        url = jsonObject.getString("vivoVideo");
                                    }
                                    break;
                                }
                                case "samsung": {
                                    if (jsonObject.containsKey("samsungVideo")) {
                                        url = jsonObject.getString("samsungVideo");
                                    }
                                    break;
                                }
                            }
                            break;
                        }
                        case 3: {
                            if (jsonObject.containsKey("clientUrl")) {
                                url = jsonObject.getString("clientUrl");
                            }
                            break;
                        }
                        case 4: {
                            if (jsonObject.containsKey("businessUrl")) {
                                url = jsonObject.getString("businessUrl");
                            }
                            break;
                        }
                        case 5: {
                            if (jsonObject.containsKey("help")) {
                                url = jsonObject.getString("help");
                            }
                            break;
                        }
                        case 6: {
                            if (jsonObject.containsKey("survivalSettings")) {
                                url = jsonObject.getString("survivalSettings");
                            }
                            break;
                        }
                        case 7: {
                            if (jsonObject.containsKey("feedback")) {
                                url = jsonObject.getString("feedback");
                            }
                            break;
                        }
                        case 8: {
                            if (jsonObject.containsKey("disclaimer")) {
                                url = jsonObject.getString("disclaimer");
                            }
                            break;
                        }
                        case 9: {
                            if (jsonObject.containsKey("privacyPolicy")) {
                                url = jsonObject.getString("privacyPolicy");
                            }
                            break;
                        }
                        case 10: {
                            if (jsonObject.containsKey("code")) {
                                url = jsonObject.getString("code");
                            }
                            break;
                        }
                        case 11: {
                            if (jsonObject.containsKey("wifiCode")) {
                                url = jsonObject.getString("wifiCode");
                            }
                            break;
                        }
                    }
                    // An empty address, whether from a missing key or a blank value, goes to the
                    // fallback instead of loading nothing.
                    if (url.length() > 0) {
                        applyUrl(WebActivity.this, url);
                    } else {
                        showError(-1, "");
                    }
                } catch (Exception e) {
                    showError(-1, "");
                }
            }
        });
    }

    /**
     * Static bridge that lets the network callback reach loadUrlWithUser.
     */
    public static final void applyUrl(WebActivity activity, String url) {
        activity.loadUrlWithUser(url);
    }

    /**
     * Appends identity query parameters by type before loading. Example: type 7 with base address
     * A, uid 42 and token t loads A?userId=42&token=t. Types 3 and 4 instead add user_sign with
     * the account's id.
     */
    public final void loadUrlWithUser(String url) {
        // A null address becomes empty, so the concatenation and the length check below work.
        if (url == null) {
            url = "";
        }
        String u = url;
        switch (getType()) {
            case 3:
            case 4:
                u = u + "?user_sign=" + EvdenexIMApp.getInstance().getAccount().getNmId();
                break;
            case 7:
                u = u + "?userId=" + EvdenexIMApp.getInstance().uid + "&token=" + EvdenexIMApp.getInstance().token;
                break;
            default:
                break;
        }
        // Types 3, 4 and 7 always have a non-empty suffix by this point, so this check only stops
        // loading for the other types.
        if (u.length() == 0) {
            return;
        }
        getBinding().webView.loadUrl(u);
    }

    /**
     * With init false, only the current page is reloaded and the WebView is not reconfigured.
     * Types 1 to 11 resolve their address through the server. Every other value, including 0 for a
     * missing extra, uses the url extra.
     */
    public final void loadPageForType(boolean init) {
        if (!init) {
            getBinding().webView.reload();
        } else {
            configureWebView();
            switch (getType()) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                case 11:
                    loadRemoteUrl();
                    break;
                default:
                    loadIntentUrl();
                    break;
            }
        }
    }

    /**
     * Wires the nav bar, the context menu, the settings, the chrome and page clients, download
     * handling and the retry view. loadPageForType runs this before the first load, so every
     * handler is in place when navigation starts.
     */
    public void configureWebView() {
        getBinding().navView.setOnNavListener((position) -> onNavLeftClick(WebActivity.this, position));
        registerForContextMenu(getBinding().webView);
        WebSettings webSettings = getBinding().webView.getSettings();
        // JavaScript and DOM storage are on for the hosted pages. File access is off while content
        // access is on.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(false);
        // A wide viewport with overview mode lays pages out at their declared width and zooms out
        // to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setMixedContentMode(0);
        webSettings.setCacheMode(-1);
        final WebActivity activity = WebActivity.this;
        getBinding().webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                super.onGeolocationPermissionsShowPrompt(origin, callback);
                // A non-cancelable dialog asks the user for each request. The answer is passed to
                // the callback with retain set to false, so it is not remembered.
                if (callback != null) {
                    new android.app.AlertDialog.Builder(activity)
                            .setMessage(origin + " 请求获取您的位置信息")
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok, (d, w) -> callback.invoke(origin, true, false))
                            .setNegativeButton(android.R.string.cancel, (d, w) -> callback.invoke(origin, false, false))
                            .show();
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress drives the bar, and its visibility switches once progress reaches 100.
                bindingOf(activity).progressBar.setProgress(newProgress);
                bindingOf(activity).progressBar.setVisibility((newProgress < 100 ? 0 : 8));
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A null title becomes empty, so the contains check cannot fail.
                String t = title == null ? "" : title;
                String title2;
                // For hosted files, show the file name without its extension.
                if (StringQueries.contains(t, "qiniu.evdenex.net", false, 2, null)) {
                    // Takes the text after the last slash, then removes the .pdf, .PDF, .mp4 and
                    // .MP4 extensions. Example: a title ending in /doc/report.pdf becomes report.
                    // With no slash, lastIndexOf gives -1 and the whole title is kept.
                    String substring = t.substring(t.lastIndexOf('/') + 1);
                    title2 = Strings.replace(Strings.replace(Strings.replace(Strings.replace(substring, ".pdf", "", false, 4, null), ".PDF", "", false, 4, null), ".mp4", "", false, 4, null), ".MP4", "", false, 4, null);
                } else {
                    title2 = t;
                }
                bindingOf(activity).navView.setNavTitle(title2);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback callback, FileChooserParams fileChooserParams) {
                // The callback is stored before the decision. When the accept types mention image,
                // the method returns true without opening a picker; otherwise the default handling
                // applies.
                setFileChooserCallback(activity, callback);
                // The accept types are joined into one string, so a single contains check matches
                // any entry that mentions image. Null params give the string "null".
                String s = Arrays.toString(fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null);
                if (StringQueries.contains(s, "image", false, 2, null)) {
                    return true;
                }
                return super.onShowFileChooser(view, callback, fileChooserParams);
            }
        });
        getBinding().webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Objects.toString(request != null ? request.getUrl() : null);
                // A null request gives the text "null". It matches none of the branches below and
                // reaches the external-intent branch.
                String url = String.valueOf(request != null ? request.getUrl() : null);
                String referer;
                // The branches are checked in order and every one returns true, so the WebView
                // never follows a link on its own. http pages are loaded explicitly through
                // loadUrl.
                if (StringQueries.contains(url, "tel:", false, 2, null)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        intent.setFlags(268435456);
                        startActivity(intent);
                    } catch (Exception e) {
                    }
                    return true;
                } else if (StringQueries.contains(url, "wx.tenpay.com/cgi-bin", false, 2, null)) {
                    // WeChat pay pages require the current page's origin as Referer.
                    referer = "";
                    // The Referer is built from the scheme and host of the page currently shown.
                    // If parsing throws, it stays empty and an empty header is sent.
                    try {
                        Uri uri = Uri.parse((view != null ? view.getUrl() : null));
                        referer = uri.getScheme() + "://" + uri.getHost();
                    } catch (Exception e2) {
                    }
                    Map<String, String> header = new HashMap<>();
                    header.put("Referer", String.valueOf(referer));
                    if (view != null) {
                        view.loadUrl(url, header);
                    }
                    return true;
                } else if (Strings.startsWith(url, "weixin://wap/pay?", false, 2, null)) {
                    try {
                        Intent intent = new Intent();
                        intent.setFlags(268435456);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        ToastUtil.show(appContextOf(activity), "未安装微信客户端，请安装后重试");
                    }
                    return true;
                } else {
                    if (Strings.startsWith(url, "alipays://platformapi/startApp?", false, 2, null)) {
                        try {
                            Intent intent = new Intent();
                            intent.setFlags(268435456);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        } catch (Exception e) {
                            ToastUtil.show(appContextOf(activity), "未安装支付宝客户端，请安装后重试");
                        }
                        return true;
                    } else {
                        // App-scheme links for the chat or add-friend screen are resent as a view
                        // intent.
                        if (Strings.startsWith(url, "solrerel://userinfo/jumptochatoraddfriend?", false, 2, null)) {
                            Intent intent = new Intent();
                            intent.setFlags(268435456);
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                            return true;
                        } else {
                            // A page can close this screen by navigating to this scheme.
                            if (Strings.startsWith(url, "solrerel://webview/finishactivity", false, 2, null)) {
                                finish();
                                return true;
                            } else if (Strings.startsWith(url, "http", false, 2, null)) {
                                // PDFs are shown through the bundled viewer page.
                                if (StringQueries.indexOf(url, ".pdf", 0, true, 2, null) > -1) {
                                    String url2 = "file:///android_asset/pdfviewer/pdf_viewer.html?" + url;
                                    if (view != null) {
                                        view.loadUrl(url2);
                                    }
                                    return true;
                                } else {
                                    if (view != null) {
                                        view.loadUrl(url);
                                    }
                                    return true;
                                }
                            } else {
                                // Any other scheme is offered to external apps as a browsable view
                                // intent. Component and selector are cleared so the system
                                // resolves the target. If no app matches, the failure is ignored
                                // and the link does nothing.
                                try {
                                    Intent intent = new Intent();
                                    intent.setFlags(268435456);
                                    intent.setAction(Intent.ACTION_VIEW);
                                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    intent.setComponent(null);
                                    intent.setSelector(null);
                                    intent.setData(Uri.parse(url));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    Objects.toString(getIntent());
                                }
                                return true;
                            }
                        }
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                boolean forMainFrame = request.isForMainFrame();
                Integer errorCode = error != null ? Integer.valueOf(error.getErrorCode()) : null;
                CharSequence description = error != null ? error.getDescription() : null;
                Logger.log("isForMainFrame: " + forMainFrame + ", errorCode: " + errorCode + ", description: " + description);
                // Only main-frame failures with these two error codes show the retry view;
                // subresource errors and other codes are only logged.
                if (request.isForMainFrame() && (error != null && -2 == error.getErrorCode() || error != null && -8 == error.getErrorCode())) {
                    bindingOf(activity).clLoadError.setVisibility(0);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Every SSL error cancels the load instead of proceeding, and no UI is shown.
                if (sslErrorHandler != null) {
                    sslErrorHandler.cancel();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
        // Downloads leave the app through openExternalLink.
        getBinding().webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> openExternalLink(activity, url, userAgent, contentDisposition, mimetype, contentLength));
        getBinding().clLoadError.setOnClickListener((view) -> onRetryClick(WebActivity.this, view));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v instanceof WebView) {
            WebView.HitTestResult result = ((WebView) v).getHitTestResult();
            switch (result.getType()) {
                case 5:
                case 8:
                    URLUtil.isValidUrl(result.getExtra());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed before the activity's own teardown and must not be used after
        // this.
        getBinding().webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused and resumed together with the activity, so its pausable processing
        // follows the screen's visibility.
        getBinding().webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        getBinding().webView.onResume();
    }

    /**
     * Static accessors that the anonymous clients, callbacks and lambdas above use to reach this
     * activity's state.
     */
    public static final Context appContextOf(WebActivity activity) {
        return activity.context;
    }

    public static final int typeOf(WebActivity activity) {
        return activity.getType();
    }

    public static final void setFileChooserCallback(WebActivity activity, ValueCallback callback) {
        activity.fileChooserCallback = callback;
    }

    public static final ActivityWebBinding bindingOf(WebActivity activity) {
        return activity.getBinding();
    }

    /**
     * Builds the intents that open this activity: typed screens set key_type, and url screens set
     * url.
     */
    public static final class Launcher {
        public Launcher(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Appends each map entry as key=value after a '?', with a trailing '&'. Example: url A
         * with {id=5} gives A?id=5&. A null or empty map leaves url unchanged. No key_type is set,
         * so the screen loads through loadIntentUrl.
         */
        public final void launch(Activity activity, String url, Map params) {
            if (params != null && !params.isEmpty()) {
                String str = url + "?";
                for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
                    Object key = entry.getKey();
                    Object value = entry.getValue();
                    str = "" + str + key + "=" + value + "&";
                }
                url = str;
            }
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("url", url);
            activity.startActivity(intent);
        }

        public final void startFeedback(Activity activity) {
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("key_type", 7);
            activity.startActivity(intent);
        }

        public final void startSurvival(Activity activity) {
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("key_type", 6);
            activity.startActivity(intent);
        }

        public final void startWifiPrivacy(Activity activity) {
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("url", "https://app.solrerel.com/wifi_privacy_policy.html");
            activity.startActivity(intent);
        }

        public final void startWifiDisclaimer(Activity activity) {
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("url", "https://app.solrerel.com/wifi_disclaimer.html");
            activity.startActivity(intent);
        }

        public Launcher() {}
    }
}
