/*
 * Base screen that, while resumed, listens for four in-app broadcast actions and hands each to its
 * PopDialogUtil as a device dialog, toast, SOS dialog or dismissal. The receiver is registered in
 * onResume and removed in onPause, so broadcasts sent while the screen is paused never reach it.
 * onCreate wires up the back callback, the result launcher and the dialog helper only on a fresh
 * start. When the activity is rebuilt from saved state, it resets the network service and stops
 * the Bluetooth service instead. onStart and onStop report foreground and background changes to
 * SessionManager, and launchForResult sends results back through onResultReceived.
 */
package com.solrerel.voice.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.solrerel.voice.EvdenexIMApp;
import com.solrerel.voice.entity.Device;
import com.solrerel.voice.network.NetWorkerService;
import com.solrerel.voice.service.BluetoothService;
import com.solrerel.voice.util.PopDialogUtil;

import unnamed.SessionManager;

public abstract class BaseActivity extends AppCompatActivity {

	/**
	 * Non-null only between onResume and onPause; unregisterActionReceiver uses null to know there
	 * is nothing to remove.
	 */
	public ActionReceiver receiver;

	public PopDialogUtil popDialogUtil;

	public ActivityResultLauncher resultLauncher;

	public Context context;

	/**
	 * Defaults to false, so hiding the keyboard on an outside touch is something a subclass must
	 * turn on.
	 */
	public boolean dismissOnTouch;

	/**
	 * Returns null for an activity rebuilt from saved state, because onCreate builds the helper
	 * only on a fresh start.
	 */
	public static PopDialogUtil getPopDialogUtil(BaseActivity activity) {
		return activity.popDialogUtil;
	}

	private void registerActionReceiver() {
		receiver = new ActionReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.solrerel.voice.derived.msgservice.sign.notice");
		filter.addAction("com.solrerel.voice.derived.msgservice.call.phone");
		filter.addAction("com.solrerel.voice.derived.msgservice.sos.dialog");
		filter.addAction("com.solrerel.voice.derived.msgservice.lost.dialog.dismiss");
		// RECEIVER_NOT_EXPORTED lets only this app's broadcasts through; each onResume creates a
		// new receiver, and the matching onPause removes it.
		ContextCompat.registerReceiver(context, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	}

	private void unregisterActionReceiver() {
		if (receiver != null) {
			// Nulling the field afterwards keeps a repeated call from passing an already removed
			// receiver to unregisterReceiver, which throws IllegalArgumentException.
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public class ActionReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			Device d;
			int toastType, alarmType, noticeType;
			long sosMsgId;
			String title, message;
			// Intents without an action, and actions not listed below, fall through and do
			// nothing.
			if (action != null) {
				switch (action) {
					case "com.solrerel.voice.derived.msgservice.sign.notice":
						// Missing extras arrive as 0 for ints and null for the strings and the
						// device, and are passed on unchanged.
						noticeType = intent.getIntExtra("type", 0);
						title = intent.getStringExtra("title");
						message = intent.getStringExtra("messages");
						d = (Device) intent.getSerializableExtra("dev");

						// Every case checks the helper for null, because it is absent after a
						// rebuild from saved state.
						if (getPopDialogUtil(BaseActivity.this) != null) {
							getPopDialogUtil(BaseActivity.this).showDeviceDialog(d, noticeType, title, message);
						}
						break;
					case "com.solrerel.voice.derived.msgservice.call.phone":
						toastType = intent.getIntExtra("toastType", 0);
						title = intent.getStringExtra("title");
						message = intent.getStringExtra("messages");
						d = (Device) intent.getSerializableExtra("dev");

						if (getPopDialogUtil(BaseActivity.this) != null) {
							getPopDialogUtil(BaseActivity.this).showToast(toastType, d, title, message);
						}
						break;
					case "com.solrerel.voice.derived.msgservice.sos.dialog":
						title = intent.getStringExtra("title");
						message = intent.getStringExtra("messages");
						sosMsgId = intent.getLongExtra("sosMsgId", 0);
						alarmType = intent.getIntExtra("alarmType", 0);

						if (getPopDialogUtil(BaseActivity.this) != null) {
							getPopDialogUtil(BaseActivity.this).showSosDialog(sosMsgId, title, message, alarmType);
						}
						break;
					case "com.solrerel.voice.derived.msgservice.lost.dialog.dismiss":
						if (getPopDialogUtil(BaseActivity.this) != null) {
							getPopDialogUtil(BaseActivity.this).dismissDeviceDialog();
						}
						// Runs even when there is no dialog helper, so the app-level notice keyed
						// 2L is still cleared.
						EvdenexIMApp.getInstance().removeNotice(2L);
						break;
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Unless the subclass has opted in, every event goes straight to the default dispatch.
		if (!dismissOnTouch) {
			return super.dispatchTouchEvent(ev);
		}
		// Only ACTION_DOWN is checked. The event is consumed only when the keyboard was really
		// hidden. If it was already hidden, the touch reaches the view under it and focus stays
		// where it was.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (v instanceof EditText) {
				if (isTouchOutsideEditText(v, ev)) {
					if (hideKeyboard(v)) {
						v.clearFocus();
						return true;
					}
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Created disabled, so normal system back handling applies until setBackCallbackEnabled(true)
	 * hands back presses to handleBackPressed. It is added to the dispatcher only on a fresh
	 * create.
	 */
	public final OnBackPressedCallback backCallback = new OnBackPressedCallback(false) {
		@Override
		public void handleOnBackPressed() {
			handleBackPressed();
		}
	};

	public void setBackCallbackEnabled(boolean enabled) {
		backCallback.setEnabled(enabled);
	}

	public void handleBackPressed() {
		// 子类可覆写
	}

	/**
	 * True only when the input method reports that it actually hid the keyboard; false when there
	 * is no input method service.
	 */
	public Boolean hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		return false;
	}

	/**
	 * Compares the touch coordinates with the view's box in window coordinates, and the edges
	 * count as inside. For example, an EditText at left 100, top 200, 300 wide and 50 high
	 * contains x 100–400 and y 200–250, so a touch at (50, 220) is outside.
	 */
	public final boolean isTouchOutsideEditText(View v, MotionEvent ev) {
		if (v instanceof EditText) {
			int[] leftTop = {0, 0};
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1];
			int bottom = top + v.getHeight(), right = left + v.getWidth();
			return ev.getX() < left || ev.getX() > right || ev.getY() < top || ev.getY() > bottom;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.context = this;

		// The rebuild path skips the callback, launcher and helper setup, so later launchForResult
		// calls and broadcast handling do nothing here.
		if (savedInstanceState != null) {
			// 从保存的状态重建时重置并停止蓝牙服务
			if (NetWorkerService.getInstance() != null) {
				NetWorkerService.getInstance().reset();
			}
			stopService(new Intent(context, BluetoothService.class));
		} else {
			getOnBackPressedDispatcher().addCallback(this, backCallback);
			registerResultLauncher();
			popDialogUtil = new PopDialogUtil(context);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterActionReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();

		// The dialog helper is asked to process its pending notices only after the receiver is
		// live again.
		registerActionReceiver();

		if (popDialogUtil != null) {
			popDialogUtil.processNotices();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (SessionManager.getInstance().isPaused()) {
			SessionManager.getInstance().resume();
		}
		SessionManager.getInstance().onForeground();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Background is reported only when the app instance says it is no longer in the
		// foreground; this screen's dialogs are closed on every stop.
		if (!EvdenexIMApp.getInstance().isInForeground()) {
			SessionManager.getInstance().onBackground();
		}
		if (null != popDialogUtil) {
			popDialogUtil.dismissAll();
		}
	}

	public final void registerResultLauncher() {
		// registerForActivityResult must run before the activity reaches STARTED or it throws
		// IllegalStateException; calling it from onCreate meets that rule.
		resultLauncher = registerForActivityResult(
				new VfActivityResultContract(),
				result -> {
					handleActivityResult(result);
				}
		);
	}

	// 启动新 Activity 并等待结果
	public void launchForResult(Intent intent, int requestCode) {
		// Does nothing when no launcher was registered, as after a rebuild from saved state.
		if (resultLauncher != null) {
			resultLauncher.launch(new VfActivityRequest(requestCode, intent));
		}
	}

	// 处理 Activity 结果的统一回调方法
	public final void handleActivityResult(VfActivityResult r) {
		// Unpacks the contract's result so subclasses only override onResultReceived.
		onResultReceived(r.getRequestCode(), r.getResultCode(), r.getIntent());
	}

	// 子类可重写此方法来处理结果
	public void onResultReceived(int requestCode, int resultCode, Intent data) {
	}
}
