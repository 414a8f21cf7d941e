/*
 * Shows the application's pending notices as dialogs through a dialog helper. onCreate sets window
 * flags, sets the layout and creates the helper. Each onResume walks the notice list held by the
 * application object and picks a dialog from each notice's action string: expired token, sign
 * notice with device, SOS with its key, or a call toast with its toast type. Unknown actions are
 * skipped.
 */
package com.solrerel.voice.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.LongSparseArray;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.entity.NoticeBean;
import com.solrerel.voice.util.PopDialogUtil;
import com.solrerel.voice.wifiassistant.R;

public class WindowMessageActivity extends Activity {
    public PopDialogUtil popDialogUtil;

    public final void setupViews() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(6815872);
        setContentView(R.layout.activity_main_window_message);
        popDialogUtil = new PopDialogUtil(WindowMessageActivity.this);
        setupViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This loop only reads the notices; it does not remove them from the list.
        LongSparseArray<NoticeBean> array = EvdenexIMApp.getInstance().getNotices();
        if (array.size() > 0) {
            for (int i = 0; i < array.size(); i++) {
                NoticeBean model = array.valueAt(i);
                int key = model.getType();
                String title = model.getTitle();
                String message = model.getMessage();
                String action = model.getAction();
                Device device = model.getDevice();
                // A switch on a null action string throws, so every notice must carry an action.
                switch (action) {
                    case "com.solrerel.voice.derived.msgservice.token.outtime":
                        popDialogUtil.showExitDialog(title, message);
                        break;
                    case "com.solrerel.voice.derived.msgservice.sign.notice":
                        popDialogUtil.showDeviceDialog(device, key, title, message);
                        break;
                    case "com.solrerel.voice.derived.msgservice.sos.dialog": {
                        // The SOS dialog takes the notice's long key, while the int key here holds
                        // the notice type.
                        long sn = model.getKey();
                        popDialogUtil.showSosDialog(sn, title, message, key);
                        break;
                    }
                    case "com.solrerel.voice.derived.msgservice.call.phone": {
                        int type = model.getToastType();
                        popDialogUtil.showToast(type, device, title, message);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
