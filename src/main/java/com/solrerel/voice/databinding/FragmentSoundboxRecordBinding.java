/*
 * Binds the fragment_soundbox_record layout's views, all under a ConstraintLayout root, to final
 * typed fields. Either inflate overload builds the tree and hands it to bind, which looks up nine
 * children by id in a fixed order. The constructor runs only when every lookup succeeds; the first
 * missing id stops the search and becomes the subject of the exception. The binding keeps the same
 * view references for its whole lifetime, and getRoot gives the caller the root to show.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.view.NavView;
import com.solrerel.voice.view.RecordButton;
import com.solrerel.voice.wifiassistant.R;

public final class FragmentSoundboxRecordBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Held as a plain View because the binding needs no type-specific methods for it.
   */
  @NonNull
  public final View divider1;

  @NonNull
  public final AppCompatImageButton ivRecordList;

  @NonNull
  public final AppCompatImageButton ivRecordStop;

  @NonNull
  public final AppCompatImageView ivRecordingAnim;

  @NonNull
  public final LinearLayout llRecording;

  @NonNull
  public final NavView navView;

  @NonNull
  public final RecordButton recordButton;

  /**
   * Typed as Chronometer, which extends TextView, so callers can set its base time and start or
   * stop the count on it directly.
   */
  @NonNull
  public final Chronometer tvRecordingTime;

  @NonNull
  public final TextView tvReload;

  public FragmentSoundboxRecordBinding(@NonNull ConstraintLayout rootView,
      @NonNull View divider1, @NonNull AppCompatImageButton ivRecordList,
      @NonNull AppCompatImageButton ivRecordStop, @NonNull AppCompatImageView ivRecordingAnim,
      @NonNull LinearLayout llRecording, @NonNull NavView navView,
      @NonNull RecordButton recordButton, @NonNull Chronometer tvRecordingTime,
      @NonNull TextView tvReload) {
    this.rootView = rootView;
    this.divider1 = divider1;
    this.ivRecordList = ivRecordList;
    this.ivRecordStop = ivRecordStop;
    this.ivRecordingAnim = ivRecordingAnim;
    this.llRecording = llRecording;
    this.navView = navView;
    this.recordButton = recordButton;
    this.tvRecordingTime = tvRecordingTime;
    this.tvReload = tvReload;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSoundboxRecordBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached, with no container to supply layout parameters; the caller places getRoot
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSoundboxRecordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout parameters here; the explicit addView below attaches it, and
    // it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_soundbox_record, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSoundboxRecordBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup first stores its id, so a break leaves id set to the view that failed. If
    // recordButton is absent, the six views before it are found, id holds the recordButton id, and
    // tv_recording_time and tv_reload are never searched.
    missingId: {
      id = R.id.divider1;
      View divider1 = ViewBindings.findChildViewById(rootView, id);
      if (divider1 == null) {
        break missingId;
      }

      id = R.id.iv_record_list;
      AppCompatImageButton ivRecordList = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordList == null) {
        break missingId;
      }

      id = R.id.iv_record_stop;
      AppCompatImageButton ivRecordStop = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordStop == null) {
        break missingId;
      }

      id = R.id.iv_recording_anim;
      AppCompatImageView ivRecordingAnim = ViewBindings.findChildViewById(rootView, id);
      if (ivRecordingAnim == null) {
        break missingId;
      }

      id = R.id.ll_recording;
      LinearLayout llRecording = ViewBindings.findChildViewById(rootView, id);
      if (llRecording == null) {
        break missingId;
      }

      id = R.id.navView;
      NavView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.recordButton;
      RecordButton recordButton = ViewBindings.findChildViewById(rootView, id);
      if (recordButton == null) {
        break missingId;
      }

      id = R.id.tv_recording_time;
      Chronometer tvRecordingTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordingTime == null) {
        break missingId;
      }

      id = R.id.tv_reload;
      TextView tvReload = ViewBindings.findChildViewById(rootView, id);
      if (tvReload == null) {
        break missingId;
      }

      // The cast expects a ConstraintLayout root; any other top element fails with
      // ClassCastException instead of the missing-view message.
      return new FragmentSoundboxRecordBinding((ConstraintLayout) rootView, divider1, ivRecordList,
          ivRecordStop, ivRecordingAnim, llRecording, navView, recordButton, tvRecordingTime,
          tvReload);
    }
    // The numeric id is turned into its package:type/entry name so the message names the missing
    // view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
