/*
 * Shows a link message as a live web page inside a square card in the chat row. applyStyle styles
 * the name, time and avatar and sizes the card from the style's base size and scale. bind then
 * reads the "link" field from the message's JSON text, adds the card's width and height as query
 * parameters for http or https links, and loads the result into the WebView. A WebViewClient
 * switches the placeholder, progress bar and reload icon as the page starts, fails or finishes.
 * Send status, an adapter flag that collapses the whole row, and select mode are handled after the
 * page load starts.
 */
package net.evdenex.imui.msglist.messages;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.ContentLoadingProgressBar;

import java.util.Locale;

import net.evdenex.imui.msglist.view.ChildClickableLinearLayout;
import net.evdenex.imui.msglist.view.RoundImageView;
import net.evdenex.imui.msglist.view.RoundTextView;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.MessageStyle;
import unnamed.DrawableIds;
import unnamed.Message2;
import unnamed.StringResources;

public class WebpageViewHolder<MESSAGE extends Message2>
        extends BaseMessageViewHolder<MESSAGE>
        implements MsgListAdapter.StyleListener {

    public boolean isSend;
    public TextView nameText;
    public RoundImageView avatar;
    public RoundTextView timeText3;
    public CardView webCard;
    public WebView webView;
    public ContentLoadingProgressBar progressBar;
    public ImageButton retryButton;
    public TextView statusText;
    public CheckBox selectCheckBox;
    public View placeholderView;
    public ChildClickableLinearLayout container;
    public ImageView reloadIcon;
    public ProgressBar sendProgress;

    protected WebpageViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Accepts only http or https, compared without case; a link with no scheme parses to a null
     * scheme and is rejected.
     */
    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    public void applyStyle(final MessageStyle style) {
        //customize name style
        if (isSend) {
            if(style.getShowSenderDisplayName()) {
                nameText.setVisibility(View.VISIBLE);
            }else {
                nameText.setVisibility(View.INVISIBLE);
            }
        } else {
            if(style.getShowReceiverDisplayName()) {
                nameText.setVisibility(View.VISIBLE);
            }else {
                nameText.setVisibility(View.INVISIBLE);
            }
        }
        //customize name text style
        nameText.setTextSize(style.getDisplayNameTextSize());
        nameText.setTextColor(style.getDisplayNameTextColor());
        nameText.setPadding(style.getDisplayNamePaddingLeft(),
                style.getDisplayNamePaddingTop(),
                style.getDisplayNamePaddingRight(),
                style.getDisplayNamePaddingBottom());
        //customize time style
        timeText3.setTextSize(style.getDateTextSize());
        timeText3.setTextColor(style.getDateTextColor());
        timeText3.setPadding(style.getDatePaddingLeft(),
                style.getDatePaddingTop(),
                style.getDatePaddingRight(),
                style.getDatePaddingBottom());
        timeText3.setBgCornerRadius(style.getDateBgCornerRadius());
        timeText3.setBgColor(style.getDateBgColor());
        //customize avatar style
        ViewGroup.LayoutParams params = avatar.getLayoutParams();
        params.width = style.getAvatarWidth();
        params.height = style.getAvatarHeight();
        avatar.setLayoutParams(params);
        avatar.setBorderRadius(style.getAvatarRadius());

        //customize web card size
        ViewGroup.LayoutParams lp = webCard.getLayoutParams();
        // The card is square with side base size times scale, for example 200 * 1.5 = 300 px; bind
        // reads these sizes back for the URL.
        lp.width = (int) (style.getWebpageCardBaseSize() * style.getWebpageCardScale());
        lp.height = (int) (style.getWebpageCardBaseSize() * style.getWebpageCardScale());
        webCard.setLayoutParams(lp);
    }

    @Override
    public void bind(final Message2 message) {
        //自定义时间气泡UI

        String time = message.getTimeString();
        timeText3.setVisibility(View.VISIBLE);
        if (null == time || TextUtils.isEmpty(time)) {
            timeText3.setVisibility(View.GONE);
        } else {
            timeText3.setText(time);
        }
        if (nameText.getVisibility() == View.VISIBLE) {
            nameText.setText(message.getFromUser().getDisplayName());
        }

        avatar.setImageResource(DrawableIds.user_header_default);
        avatar.setOnClickListener(v -> {
        });
        String url;
        try {
            // The card size is read before parsing so the URL carries the size applyStyle set.
            ViewGroup.LayoutParams lp = webCard.getLayoutParams();
            JSONObject jsonObject = new JSONObject(message.getText());
            // getString throws JSONException when "link" is missing, just as it does for text that
            // is not JSON; both cases fall back to about:blank.
            url = jsonObject.getString("link");
            if (isWebUrl(url)) {
                // A link with no '?' gets "?wide=300&high=300" appended, and one that already has
                // a query gets "&wide=300&high=300", using the 300 px card above.
                url = String.format(Locale.getDefault(),
                        "%s%swide=%d&high=%d",
                        url, (url.contains("?") ? "&" : "?"), lp.width, lp.height);
            } else {
                url = "about:blank";
            }
        } catch (JSONException e) {
            e.printStackTrace();
            url = "about:blank";
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Settings are reapplied on every bind, and with no cache each rebind fetches the page
        // again from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存
        webView.setWebViewClient(new WebViewClient() {
            // Per-client flag: onPageStarted resets it, a main-frame error sets it, and
            // onPageFinished reads it to decide whether the placeholder stays.
            public boolean failed = false;
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                // The placeholder and reload icon stay only when the main page failed; otherwise
                // the loaded page shows through.
                placeholderView.setVisibility(failed ? View.VISIBLE : View.GONE);
                reloadIcon.setVisibility(failed ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                failed = false;
                reloadIcon.setVisibility(View.GONE);
                placeholderView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Errors for images, scripts and other subresources are ignored so they cannot
                // mark the whole card as failed.
                if (!request.isForMainFrame()) {
                    return;
                }
                failed = true;
                progressBar.setVisibility(View.GONE);
                placeholderView.setVisibility(View.VISIBLE);
                reloadIcon.setVisibility(View.VISIBLE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress, true);
            }
        });

        webView.loadUrl(url);
        reloadIcon.setOnClickListener(v -> {
            // Reloading goes through onPageStarted again, which clears the failed flag and shows
            // the placeholder and progress bar.
            webView.reload();
        });

        if (isSend) {
            // Statuses not listed keep the previous bind's view states; SEND_LISTENED shows the
            // read text here, not the listened text.
            switch (message.getMessageStatus()) {
                case SEND_GOING:
                    sendProgress.setVisibility(View.VISIBLE);
                    retryButton.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    break;
                case SEND_FAILED:
                    sendProgress.setVisibility(View.GONE);
                    retryButton.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.GONE);
                    retryButton.setOnClickListener(v -> {
                    });
                    break;
                case SEND_SUCCEED:
                    sendProgress.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                    statusText.setVisibility(View.GONE);
                    break;
                case SEND_ARRIVED:
                    sendProgress.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(StringResources.has_been_arrived);
                    break;
                case SEND_LISTENED:
                    sendProgress.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(StringResources.has_been_read);
                    break;
            }
            // Applied after the switch, so a target type of 2 always hides the status text.
            if (message.getTargetType() == 2) {
                //如果则由群发消息将记录不再回执信息
                statusText.setVisibility(View.GONE);
            }
        }

        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        boolean webpageHidden = adapter.isWebpageHidden();
        if (webpageHidden) {
            // Zero height and GONE together make the row take no space in the list; the else
            // branch restores WRAP_CONTENT so a recycled row appears again.
            params.height = 0;
            itemView.setVisibility(View.GONE);
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.setVisibility(View.VISIBLE);
        }

        selectCheckBox.setVisibility(adapter.isSelectMode() ? View.VISIBLE : View.GONE);
        // In select mode the children stop taking clicks, so a tap anywhere on the container only
        // toggles the checkbox.
        if (adapter.isSelectMode()) {
            container.setChildClickable(false);
            container.setOnClickListener(v -> selectCheckBox.toggle());
        } else {
            container.setChildClickable(true);
            container.setOnClickListener(null);
        }

    }
}
