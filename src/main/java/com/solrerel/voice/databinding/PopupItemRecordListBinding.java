/*
 * Binds the popup_item_record_list layout to typed fields. inflate creates the views and passes
 * their root to bind. bind finds twenty required children by id and builds the object around a
 * ConstraintLayout root. All fields are final and set once in the constructor, and getRoot hands
 * back the root for placing the tree in a window or container. A child id that is absent, or a
 * view whose type does not match its field, stops bind with an exception, so no partly filled
 * binding can exist.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.solrerel.voice.view.VerticalSeekBar;
import com.solrerel.voice.wifiassistant.R;

/**
 * Implements ViewBinding so callers needing only the root view can use getRoot without knowing the
 * child types.
 */
public final class PopupItemRecordListBinding implements ViewBinding {
  /**
   * The outermost view, typed ConstraintLayout because bind casts the supplied root to that type.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Field names follow the layout ids: underscores are dropped and the letter after each one is
   * capitalised, so SeekBar_songProgress becomes SeekBarSongProgress and keeps its leading
   * capital.
   */
  @NonNull
  public final SeekBar SeekBarSongProgress;

  @NonNull
  public final TextView TextViewSongEndTime;

  @NonNull
  public final TextView TextViewSongStartTime;

  /**
   * A second ConstraintLayout inside the tree, found by its own id and distinct from rootView.
   */
  @NonNull
  public final ConstraintLayout clMediaControl;

  @NonNull
  public final AppCompatEditText etSearchMusic;

  @NonNull
  public final FrameLayout flSearch;

  @NonNull
  public final AppCompatImageView ivClear;

  @NonNull
  public final AppCompatImageView ivNext;

  @NonNull
  public final AppCompatImageView ivPlayState;

  @NonNull
  public final AppCompatImageView ivPrevious;

  @NonNull
  public final AppCompatImageView ivSearch;

  @NonNull
  public final AppCompatImageView ivVolume;

  @NonNull
  public final LinearLayout llVolumeControl;

  @NonNull
  public final SmartRefreshLayout refreshLayout;

  @NonNull
  public final RelativeLayout rlControl;

  @NonNull
  public final RecyclerView rvRecordList;

  /**
   * An app-defined VerticalSeekBar, distinct from the framework SeekBar used for
   * SeekBarSongProgress; the binding only stores it.
   */
  @NonNull
  public final VerticalSeekBar sbVolume;

  @NonNull
  public final TextView tvClose;

  @NonNull
  public final TextView tvRecordName;

  /**
   * Typed as plain View, so any kind of view under v_divider is accepted.
   */
  @NonNull
  public final View vDivider;

  /**
   * Assigns each argument without checks; non-null values are ensured only when the object comes
   * from bind.
   */
  public PopupItemRecordListBinding(@NonNull ConstraintLayout rootView,
      @NonNull SeekBar SeekBarSongProgress, @NonNull TextView TextViewSongEndTime,
      @NonNull TextView TextViewSongStartTime, @NonNull ConstraintLayout clMediaControl,
      @NonNull AppCompatEditText etSearchMusic, @NonNull FrameLayout flSearch,
      @NonNull AppCompatImageView ivClear, @NonNull AppCompatImageView ivNext,
      @NonNull AppCompatImageView ivPlayState, @NonNull AppCompatImageView ivPrevious,
      @NonNull AppCompatImageView ivSearch, @NonNull AppCompatImageView ivVolume,
      @NonNull LinearLayout llVolumeControl, @NonNull SmartRefreshLayout refreshLayout,
      @NonNull RelativeLayout rlControl, @NonNull RecyclerView rvRecordList,
      @NonNull VerticalSeekBar sbVolume, @NonNull TextView tvClose,
      @NonNull TextView tvRecordName, @NonNull View vDivider) {
    this.rootView = rootView;
    this.SeekBarSongProgress = SeekBarSongProgress;
    this.TextViewSongEndTime = TextViewSongEndTime;
    this.TextViewSongStartTime = TextViewSongStartTime;
    this.clMediaControl = clMediaControl;
    this.etSearchMusic = etSearchMusic;
    this.flSearch = flSearch;
    this.ivClear = ivClear;
    this.ivNext = ivNext;
    this.ivPlayState = ivPlayState;
    this.ivPrevious = ivPrevious;
    this.ivSearch = ivSearch;
    this.ivVolume = ivVolume;
    this.llVolumeControl = llVolumeControl;
    this.refreshLayout = refreshLayout;
    this.rlControl = rlControl;
    this.rvRecordList = rvRecordList;
    this.sbVolume = sbVolume;
    this.tvClose = tvClose;
    this.tvRecordName = tvRecordName;
    this.vDivider = vDivider;
  }

  /**
   * Returns the same ConstraintLayout on every call.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and no attach, so the root receives no container layout params.
   */
  @NonNull
  public static PopupItemRecordListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupItemRecordListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the returned view is the layout's root; the parent, if present,
    // only provides layout params.
    View root = inflater.inflate(R.layout.popup_item_record_list, parent, false);
    // Attaching manually keeps bind working on the layout root; passing true with a null parent
    // throws a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Creates no views; it only locates existing children of rootView and fails on the first id it
   * cannot find.
   */
  @NonNull
  public static PopupItemRecordListBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // Only a break leaves this block without returning, and id then holds the id whose lookup came
    // back null.
    missingId: {
      id = R.id.SeekBar_songProgress;
      // The generic lookup casts on assignment, so a view of the wrong type under this id throws
      // ClassCastException here instead of being reported as missing.
      SeekBar SeekBarSongProgress = ViewBindings.findChildViewById(rootView, id);
      if (SeekBarSongProgress == null) {
        break missingId;
      }

      id = R.id.TextView_songEndTime;
      TextView TextViewSongEndTime = ViewBindings.findChildViewById(rootView, id);
      if (TextViewSongEndTime == null) {
        break missingId;
      }

      id = R.id.TextView_songStartTime;
      TextView TextViewSongStartTime = ViewBindings.findChildViewById(rootView, id);
      if (TextViewSongStartTime == null) {
        break missingId;
      }

      id = R.id.cl_media_control;
      ConstraintLayout clMediaControl = ViewBindings.findChildViewById(rootView, id);
      if (clMediaControl == null) {
        break missingId;
      }

      id = R.id.et_search_music;
      AppCompatEditText etSearchMusic = ViewBindings.findChildViewById(rootView, id);
      if (etSearchMusic == null) {
        break missingId;
      }

      id = R.id.fl_search;
      FrameLayout flSearch = ViewBindings.findChildViewById(rootView, id);
      if (flSearch == null) {
        break missingId;
      }

      id = R.id.iv_clear;
      AppCompatImageView ivClear = ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.iv_next;
      AppCompatImageView ivNext = ViewBindings.findChildViewById(rootView, id);
      if (ivNext == null) {
        break missingId;
      }

      id = R.id.iv_play_state;
      AppCompatImageView ivPlayState = ViewBindings.findChildViewById(rootView, id);
      if (ivPlayState == null) {
        break missingId;
      }

      id = R.id.iv_previous;
      AppCompatImageView ivPrevious = ViewBindings.findChildViewById(rootView, id);
      if (ivPrevious == null) {
        break missingId;
      }

      id = R.id.iv_search;
      AppCompatImageView ivSearch = ViewBindings.findChildViewById(rootView, id);
      if (ivSearch == null) {
        break missingId;
      }

      id = R.id.iv_volume;
      AppCompatImageView ivVolume = ViewBindings.findChildViewById(rootView, id);
      if (ivVolume == null) {
        break missingId;
      }

      id = R.id.ll_volume_control;
      LinearLayout llVolumeControl = ViewBindings.findChildViewById(rootView, id);
      if (llVolumeControl == null) {
        break missingId;
      }

      id = R.id.refreshLayout;
      // SmartRefreshLayout comes from a third-party library; this binding only stores the
      // reference.
      SmartRefreshLayout refreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (refreshLayout == null) {
        break missingId;
      }

      id = R.id.rl_control;
      RelativeLayout rlControl = ViewBindings.findChildViewById(rootView, id);
      if (rlControl == null) {
        break missingId;
      }

      id = R.id.rv_record_list;
      RecyclerView rvRecordList = ViewBindings.findChildViewById(rootView, id);
      if (rvRecordList == null) {
        break missingId;
      }

      id = R.id.sb_volume;
      VerticalSeekBar sbVolume = ViewBindings.findChildViewById(rootView, id);
      if (sbVolume == null) {
        break missingId;
      }

      id = R.id.tv_close;
      TextView tvClose = ViewBindings.findChildViewById(rootView, id);
      if (tvClose == null) {
        break missingId;
      }

      id = R.id.tv_record_name;
      TextView tvRecordName = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordName == null) {
        break missingId;
      }

      id = R.id.v_divider;
      // Because the target type is View, this lookup cannot fail on type, only on absence.
      View vDivider = ViewBindings.findChildViewById(rootView, id);
      if (vDivider == null) {
        break missingId;
      }

      // Runs only once all twenty lookups have succeeded; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new PopupItemRecordListBinding((ConstraintLayout) rootView, SeekBarSongProgress,
          TextViewSongEndTime, TextViewSongStartTime, clMediaControl, etSearchMusic, flSearch,
          ivClear, ivNext, ivPlayState, ivPrevious, ivSearch, ivVolume, llVolumeControl,
          refreshLayout, rlControl, rvRecordList, sbVolume, tvClose, tvRecordName, vDivider);
    }
    // Converts the id to a readable name of the form package:id/entry, such as one ending in
    // id/rv_record_list when that lookup was the first to fail.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as an unchecked NullPointerException; bind never returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
