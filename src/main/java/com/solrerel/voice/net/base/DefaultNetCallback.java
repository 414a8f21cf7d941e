/*
 * Base for request callbacks that turns server replies into UI reactions. Status 100 goes to
 * onSuccess and then onSuccessDetail, which subclasses override. Status 102 clears the stored
 * account and logs out the network service without a toast. Any other status, or a transport
 * failure, shows a toast while the app is in the foreground. When asked, a constructor also shows
 * a loading indicator on an Activity, and every reply or failure dismisses it first.
 */
package com.solrerel.voice.net.base;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.wifiassistant.R;

import unnamed.Logger;
import unnamed.RequestCallback;
import unnamed.ToastUtil;

public abstract class DefaultNetCallback implements RequestCallback {
    public KProgressHUD progressHud;
    public Context context;

    public DefaultNetCallback(Context context) {
        this(context, false);
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFailure() {
        dismissProgressHud();
        // -111 with no message makes showError fall back to the generic network-error string.
        showError(-111, null);
    }

    @Override
    public void onResponse(int status, String msg, String data, long serverTime, String reqTag, String reqToken) {
        dismissProgressHud();
        // Example: status 205 with msg "bad" toasts "bad", while status 102 skips both the toast
        // and onSuccess.
        if (status != 100) {
            if (status != 102) {
                showError(status, msg);
                return;
            }
            EvdenexIMApp.getInstance().clearAccount();
            // The account is cleared either way; logout runs only when the service instance
            // exists.
            if (NetWorkerService.getInstance() != null) {
                NetWorkerService.getInstance().logout();
                return;
            }
            return;
        }
        onSuccess(status, msg, data, serverTime, reqTag, reqToken);
    }

    public void onSuccess(int code, String msg, String result, long serverTime, String reqTag, String reqToken) {
        onSuccessDetail(code, msg, result, serverTime, result);
    }

    public void onSuccessDetail(int code, String msg, String result, long serverTime, String data) {
    }

    public void showError(int code, String msg) {
        if (EvdenexIMApp.getInstance().isInForeground()) {
            // An empty or null msg is replaced by msg_network_is_error, and nothing is shown while
            // the app is in the background.
            if (TextUtils.isEmpty(msg)) {
                msg = this.context.getString(R.string.msg_network_is_error);
            }
            ToastUtil.show(this.context, msg);
        }
    }

    public DefaultNetCallback(Context context, boolean show) {
        this(context, show, null);
    }

    public DefaultNetCallback(final Context context, boolean show, final String message) {
        this.context = context;
        // Only an Activity context gets an indicator; with any other context show has no effect.
        if (show) {
            try {
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String msgText = message;
                                if (TextUtils.isEmpty(msgText)) {
                                    msgText = context.getString(R.string.common_loading);
                                }
                                KProgressHUD hud = KProgressHUD.h(context).o(KProgressHUD.c.SPIN_INDETERMINATE).m(msgText).l(true).k(2).p();
                                // This is set inside the posted runnable, so progressHud stays
                                // null until the UI thread runs it, and a reply handled before
                                // then dismisses nothing.
                                DefaultNetCallback.this.progressHud = hud;
                            } catch (Exception e) {
                                Logger.log(e.toString());
                            }
                        }
                    });
                }
            } catch (Exception e) {
                Logger.log(e.toString());
            }
        }
    }

    public final void dismissProgressHud() {
        try {
            if (this.progressHud != null && this.progressHud.j()) {
                this.progressHud.i();
            }
        } catch (Exception e) {
            Logger.log(e.toString());
        }
    }
}
