/*
 * Binds the dialog_lost_settings layout to typed fields: a title, one switch row and four
 * key-value rows under a ConstraintLayout root. inflate builds the tree and passes it to bind,
 * which resolves each child by id in a fixed order and constructs the binding only when all six
 * are present. If one is missing, bind throws with the resource name of the first missing id, and
 * the rest are not searched. Fields are final, so the binding keeps referring to the views it was
 * built with.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.view.IconKeySwitchItemView;
import com.solrerel.voice.view.IconKeyValueItemView;
import com.solrerel.voice.wifiassistant.R;

public final class DialogLostSettingsBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * The only switch-type row; the other settings rows share the key-value item type.
   */
  @NonNull
  public final IconKeySwitchItemView iksLostSwitch;

  @NonNull
  public final IconKeyValueItemView ikvIgnoreTime;

  @NonNull
  public final IconKeyValueItemView ikvLostLevel;

  @NonNull
  public final IconKeyValueItemView ikvRemindMode;

  @NonNull
  public final IconKeyValueItemView ikvRemindRingtone;

  @NonNull
  public final TextView tvTitle;

  public DialogLostSettingsBinding(@NonNull ConstraintLayout rootView,
      @NonNull IconKeySwitchItemView iksLostSwitch, @NonNull IconKeyValueItemView ikvIgnoreTime,
      @NonNull IconKeyValueItemView ikvLostLevel, @NonNull IconKeyValueItemView ikvRemindMode,
      @NonNull IconKeyValueItemView ikvRemindRingtone, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.iksLostSwitch = iksLostSwitch;
    this.ikvIgnoreTime = ikvIgnoreTime;
    this.ikvLostLevel = ikvLostLevel;
    this.ikvRemindMode = ikvRemindMode;
    this.ikvRemindRingtone = ikvRemindRingtone;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLostSettingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and without a parent, so no container layout parameters are applied to the
    // root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLostSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is given to the inflater only for layout parameters; attaching happens below, and
    // only when asked, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_lost_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLostSettingsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order switch, ignore time, level, mode, ringtone, title. id is set before
    // each one, so if ikv_lost_level is absent, the two earlier views are found, the break happens
    // with id at ikv_lost_level, and the later three are never searched.
    missingId: {
      id = R.id.iks_lost_switch;
      IconKeySwitchItemView iksLostSwitch = ViewBindings.findChildViewById(rootView, id);
      if (iksLostSwitch == null) {
        break missingId;
      }

      id = R.id.ikv_ignore_time;
      IconKeyValueItemView ikvIgnoreTime = ViewBindings.findChildViewById(rootView, id);
      if (ikvIgnoreTime == null) {
        break missingId;
      }

      id = R.id.ikv_lost_level;
      IconKeyValueItemView ikvLostLevel = ViewBindings.findChildViewById(rootView, id);
      if (ikvLostLevel == null) {
        break missingId;
      }

      id = R.id.ikv_remind_mode;
      IconKeyValueItemView ikvRemindMode = ViewBindings.findChildViewById(rootView, id);
      if (ikvRemindMode == null) {
        break missingId;
      }

      id = R.id.ikv_remind_ringtone;
      IconKeyValueItemView ikvRemindRingtone = ViewBindings.findChildViewById(rootView, id);
      if (ikvRemindRingtone == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here; a layout whose top element is another type
      // fails with ClassCastException.
      return new DialogLostSettingsBinding((ConstraintLayout) rootView, iksLostSwitch,
          ikvIgnoreTime, ikvLostLevel, ikvRemindMode, ikvRemindRingtone, tvTitle);
    }
    // getResourceName gives the readable package:type/entry form of the failing id for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
