/*
 * Binds the popup_item_device_settings layout to typed fields. inflate builds the view tree with a
 * LayoutInflater and hands its root to bind. bind looks up nineteen required children by resource
 * id and passes them, with the root cast to FrameLayout, to the constructor. Every field is final,
 * so each one refers to the same view for the object's lifetime. Both entry points end in bind, so
 * an absent id stops construction with a NullPointerException before any binding object exists.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.makeramen.roundedimageview.RoundedImageView;
import com.solrerel.voice.view.IconKeySwitchItemView;
import com.solrerel.voice.view.IconKeyValueItemView;
import com.solrerel.voice.wifiassistant.R;

/**
 * Implements ViewBinding so generic code can reach the inflated tree through getRoot without
 * knowing this layout's child types.
 */
public final class PopupItemDeviceSettingsBinding implements ViewBinding {
  /**
   * The layout's outermost view; it is typed FrameLayout because bind casts the supplied root to
   * that type.
   */
  @NonNull
  public final FrameLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final AppCompatTextView btnConnectDevice;

  @NonNull
  public final AppCompatTextView btnDeleteDevice;

  @NonNull
  public final AppCompatTextView btnSendSosClickTimes;

  @NonNull
  public final AppCompatTextView btnSetDefaultDevice;

  @NonNull
  public final AppCompatTextView btnShutdownDevice;

  @NonNull
  public final AppCompatTextView btnSwitchBleMode;

  /**
   * The six IconKeySwitchItemView and three IconKeyValueItemView fields hold app-defined views;
   * this class only stores them and calls no methods on them.
   */
  @NonNull
  public final IconKeySwitchItemView iksBootPrompt;

  @NonNull
  public final IconKeySwitchItemView iksDeviceAssociation;

  @NonNull
  public final IconKeySwitchItemView iksEarDetection;

  @NonNull
  public final IconKeySwitchItemView iksFindHeadphones;

  @NonNull
  public final IconKeySwitchItemView iksPttExtensionLine;

  @NonNull
  public final IconKeySwitchItemView iksStandbyAutoShutdown;

  @NonNull
  public final IconKeyValueItemView ikvDeviceInfo;

  @NonNull
  public final IconKeyValueItemView ikvLostSettings;

  @NonNull
  public final IconKeyValueItemView ikvSecretaryFunction;

  @NonNull
  public final RoundedImageView ivDeviceIcon;

  @NonNull
  public final NestedScrollView nsv;

  @NonNull
  public final AppCompatTextView tvDeviceName;

  /**
   * Stores each argument as given, with no checks; bind makes sure every argument is non-null,
   * while a direct caller must supply all twenty views itself.
   */
  public PopupItemDeviceSettingsBinding(@NonNull FrameLayout rootView, @NonNull TextView btnCancel,
      @NonNull AppCompatTextView btnConnectDevice, @NonNull AppCompatTextView btnDeleteDevice,
      @NonNull AppCompatTextView btnSendSosClickTimes,
      @NonNull AppCompatTextView btnSetDefaultDevice,
      @NonNull AppCompatTextView btnShutdownDevice, @NonNull AppCompatTextView btnSwitchBleMode,
      @NonNull IconKeySwitchItemView iksBootPrompt,
      @NonNull IconKeySwitchItemView iksDeviceAssociation,
      @NonNull IconKeySwitchItemView iksEarDetection,
      @NonNull IconKeySwitchItemView iksFindHeadphones,
      @NonNull IconKeySwitchItemView iksPttExtensionLine,
      @NonNull IconKeySwitchItemView iksStandbyAutoShutdown,
      @NonNull IconKeyValueItemView ikvDeviceInfo, @NonNull IconKeyValueItemView ikvLostSettings,
      @NonNull IconKeyValueItemView ikvSecretaryFunction, @NonNull RoundedImageView ivDeviceIcon,
      @NonNull NestedScrollView nsv, @NonNull AppCompatTextView tvDeviceName) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConnectDevice = btnConnectDevice;
    this.btnDeleteDevice = btnDeleteDevice;
    this.btnSendSosClickTimes = btnSendSosClickTimes;
    this.btnSetDefaultDevice = btnSetDefaultDevice;
    this.btnShutdownDevice = btnShutdownDevice;
    this.btnSwitchBleMode = btnSwitchBleMode;
    this.iksBootPrompt = iksBootPrompt;
    this.iksDeviceAssociation = iksDeviceAssociation;
    this.iksEarDetection = iksEarDetection;
    this.iksFindHeadphones = iksFindHeadphones;
    this.iksPttExtensionLine = iksPttExtensionLine;
    this.iksStandbyAutoShutdown = iksStandbyAutoShutdown;
    this.ikvDeviceInfo = ikvDeviceInfo;
    this.ikvLostSettings = ikvLostSettings;
    this.ikvSecretaryFunction = ikvSecretaryFunction;
    this.ivDeviceIcon = ivDeviceIcon;
    this.nsv = nsv;
    this.tvDeviceName = tvDeviceName;
  }

  /**
   * Returns the same FrameLayout instance on every call, the one bind received as rootView.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflate(inflater, null, false): the root gets no layout params from a container and is
   * attached nowhere.
   */
  @NonNull
  public static PopupItemDeviceSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupItemDeviceSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the inflater returns the layout's own root rather than the
    // parent; a non-null parent only supplies layout params.
    View root = inflater.inflate(R.layout.popup_item_device_settings, parent, false);
    // Attaching by hand keeps the returned view as the layout root; if attachToParent is true
    // while parent is null, addView throws a NullPointerException before bind runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Works on a view tree inflated elsewhere as well as on the one inflate builds; it creates no
   * views and only finds existing ones.
   */
  @NonNull
  public static PopupItemDeviceSettingsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // The labeled block ends in a return, so control reaches the code after it only through a
    // break, with id still holding the resource id whose lookup returned null.
    missingId: {
      id = R.id.btn_cancel;
      // findChildViewById is generic, so the assignment casts the found view to TextView; a view
      // of another type under this id fails here with ClassCastException instead of being reported
      // as missing.
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_connect_device;
      AppCompatTextView btnConnectDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnConnectDevice == null) {
        break missingId;
      }

      id = R.id.btn_delete_device;
      AppCompatTextView btnDeleteDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnDeleteDevice == null) {
        break missingId;
      }

      id = R.id.btn_send_sos_click_times;
      AppCompatTextView btnSendSosClickTimes = ViewBindings.findChildViewById(rootView, id);
      if (btnSendSosClickTimes == null) {
        break missingId;
      }

      id = R.id.btn_set_default_device;
      AppCompatTextView btnSetDefaultDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnSetDefaultDevice == null) {
        break missingId;
      }

      id = R.id.btn_shutdown_device;
      AppCompatTextView btnShutdownDevice = ViewBindings.findChildViewById(rootView, id);
      if (btnShutdownDevice == null) {
        break missingId;
      }

      id = R.id.btn_switch_ble_mode;
      AppCompatTextView btnSwitchBleMode = ViewBindings.findChildViewById(rootView, id);
      if (btnSwitchBleMode == null) {
        break missingId;
      }

      id = R.id.iks_boot_prompt;
      IconKeySwitchItemView iksBootPrompt = ViewBindings.findChildViewById(rootView, id);
      if (iksBootPrompt == null) {
        break missingId;
      }

      id = R.id.iks_device_association;
      IconKeySwitchItemView iksDeviceAssociation = ViewBindings.findChildViewById(rootView, id);
      if (iksDeviceAssociation == null) {
        break missingId;
      }

      id = R.id.iks_ear_detection;
      IconKeySwitchItemView iksEarDetection = ViewBindings.findChildViewById(rootView, id);
      if (iksEarDetection == null) {
        break missingId;
      }

      id = R.id.iks_find_headphones;
      IconKeySwitchItemView iksFindHeadphones = ViewBindings.findChildViewById(rootView, id);
      if (iksFindHeadphones == null) {
        break missingId;
      }

      id = R.id.iks_ptt_extension_line;
      IconKeySwitchItemView iksPttExtensionLine = ViewBindings.findChildViewById(rootView, id);
      if (iksPttExtensionLine == null) {
        break missingId;
      }

      id = R.id.iks_standby_auto_shutdown;
      IconKeySwitchItemView iksStandbyAutoShutdown = ViewBindings.findChildViewById(rootView, id);
      if (iksStandbyAutoShutdown == null) {
        break missingId;
      }

      id = R.id.ikv_device_info;
      IconKeyValueItemView ikvDeviceInfo = ViewBindings.findChildViewById(rootView, id);
      if (ikvDeviceInfo == null) {
        break missingId;
      }

      id = R.id.ikv_lost_settings;
      IconKeyValueItemView ikvLostSettings = ViewBindings.findChildViewById(rootView, id);
      if (ikvLostSettings == null) {
        break missingId;
      }

      id = R.id.ikv_secretary_function;
      IconKeyValueItemView ikvSecretaryFunction = ViewBindings.findChildViewById(rootView, id);
      if (ikvSecretaryFunction == null) {
        break missingId;
      }

      id = R.id.iv_device_icon;
      RoundedImageView ivDeviceIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivDeviceIcon == null) {
        break missingId;
      }

      id = R.id.nsv;
      NestedScrollView nsv = ViewBindings.findChildViewById(rootView, id);
      if (nsv == null) {
        break missingId;
      }

      id = R.id.tv_device_name;
      AppCompatTextView tvDeviceName = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceName == null) {
        break missingId;
      }

      // Reached only after all nineteen lookups succeed; the cast throws ClassCastException if
      // rootView is not a FrameLayout, a failure the missing-id path does not cover.
      return new PopupItemDeviceSettingsBinding((FrameLayout) rootView, btnCancel,
          btnConnectDevice, btnDeleteDevice, btnSendSosClickTimes, btnSetDefaultDevice,
          btnShutdownDevice, btnSwitchBleMode, iksBootPrompt, iksDeviceAssociation, iksEarDetection,
          iksFindHeadphones, iksPttExtensionLine, iksStandbyAutoShutdown, ikvDeviceInfo,
          ikvLostSettings, ikvSecretaryFunction, ivDeviceIcon, nsv, tvDeviceName);
    }
    // Turns the numeric id into its full resource name of the form package:id/entry; for example,
    // if btn_cancel and btn_connect_device are found but btn_delete_device is not, the name ends
    // in id/btn_delete_device, even when later children are missing too.
    String missingId = rootView.getResources().getResourceName(id);
    // On failure no binding is returned; the caller gets this unchecked exception rather than a
    // null result.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
