/*
 * Binds the popup_item_record_search layout to typed fields around a NestedScrollView root.
 * inflate creates the views and calls bind. bind finds twenty-one required children by id, in a
 * fixed order, and passes them to the constructor. The fields are final and set once, and getRoot
 * returns the scroll view for attaching the tree elsewhere. If a child is absent, bind throws a
 * NullPointerException naming the first missing id, so no binding object is built.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.wifiassistant.R;

/**
 * Implements ViewBinding so generic code can take the root through getRoot without knowing the
 * child fields.
 */
public final class PopupItemRecordSearchBinding implements ViewBinding {
  /**
   * The outermost view, typed NestedScrollView because bind casts the supplied root to that type.
   */
  @NonNull
  public final NestedScrollView rootView;

  @NonNull
  public final TextView btnSearch;

  @NonNull
  public final AppCompatCheckBox cbBeginTime;

  @NonNull
  public final AppCompatCheckBox cbEndTime;

  @NonNull
  public final AppCompatCheckBox cbKeyword;

  @NonNull
  public final AppCompatCheckBox cbRecordMaxTime;

  @NonNull
  public final AppCompatCheckBox cbRecordMinTime;

  @NonNull
  public final AppCompatEditText etKeyword;

  @NonNull
  public final TextView tvBeginTime;

  @NonNull
  public final TextView tvEndTime;

  @NonNull
  public final TextView tvLabel1;

  @NonNull
  public final TextView tvLabel2;

  @NonNull
  public final TextView tvLabel3;

  @NonNull
  public final TextView tvRecordMaxTime;

  @NonNull
  public final TextView tvRecordMinTime;

  @NonNull
  public final TextView tvTitle;

  /**
   * Names come from the ids by dropping underscores and capitalising what follows; digits have no
   * case, so v_1_1 becomes v11 and tv_label_1 becomes tvLabel1.
   */
  @NonNull
  public final View v11;

  @NonNull
  public final View v12;

  @NonNull
  public final View v21;

  @NonNull
  public final View v22;

  @NonNull
  public final View v31;

  @NonNull
  public final View v32;

  /**
   * Stores every argument unchecked; only bind guarantees that all twenty-one views are non-null.
   */
  public PopupItemRecordSearchBinding(@NonNull NestedScrollView rootView,
      @NonNull TextView btnSearch, @NonNull AppCompatCheckBox cbBeginTime,
      @NonNull AppCompatCheckBox cbEndTime, @NonNull AppCompatCheckBox cbKeyword,
      @NonNull AppCompatCheckBox cbRecordMaxTime, @NonNull AppCompatCheckBox cbRecordMinTime,
      @NonNull AppCompatEditText etKeyword, @NonNull TextView tvBeginTime,
      @NonNull TextView tvEndTime, @NonNull TextView tvLabel1, @NonNull TextView tvLabel2,
      @NonNull TextView tvLabel3, @NonNull TextView tvRecordMaxTime,
      @NonNull TextView tvRecordMinTime, @NonNull TextView tvTitle, @NonNull View v11,
      @NonNull View v12, @NonNull View v21, @NonNull View v22, @NonNull View v31,
      @NonNull View v32) {
    this.rootView = rootView;
    this.btnSearch = btnSearch;
    this.cbBeginTime = cbBeginTime;
    this.cbEndTime = cbEndTime;
    this.cbKeyword = cbKeyword;
    this.cbRecordMaxTime = cbRecordMaxTime;
    this.cbRecordMinTime = cbRecordMinTime;
    this.etKeyword = etKeyword;
    this.tvBeginTime = tvBeginTime;
    this.tvEndTime = tvEndTime;
    this.tvLabel1 = tvLabel1;
    this.tvLabel2 = tvLabel2;
    this.tvLabel3 = tvLabel3;
    this.tvRecordMaxTime = tvRecordMaxTime;
    this.tvRecordMinTime = tvRecordMinTime;
    this.tvTitle = tvTitle;
    this.v11 = v11;
    this.v12 = v12;
    this.v21 = v21;
    this.v22 = v22;
    this.v31 = v31;
    this.v32 = v32;
  }

  /**
   * Returns the same NestedScrollView instance each time.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false): no container layout params and no attachment.
   */
  @NonNull
  public static PopupItemRecordSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PopupItemRecordSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater's return value as the layout's root, which bind needs; the
    // parent only lends layout params.
    View root = inflater.inflate(R.layout.popup_item_record_search, parent, false);
    // With attachToParent true and parent null, addView throws a NullPointerException before any
    // lookup happens.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Finds existing views only; it works on any tree inflated from this layout, whether or not
   * inflate created it.
   */
  @NonNull
  public static PopupItemRecordSearchBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // The block's last statement returns, so the statements after it run only when a break fires,
    // with id set to the failed lookup.
    missingId: {
      id = R.id.btn_search;
      TextView btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.cb_begin_time;
      // The assignment casts the found view to AppCompatCheckBox; a different view type under
      // cb_begin_time fails here with ClassCastException, not as a missing id.
      AppCompatCheckBox cbBeginTime = ViewBindings.findChildViewById(rootView, id);
      if (cbBeginTime == null) {
        break missingId;
      }

      id = R.id.cb_end_time;
      AppCompatCheckBox cbEndTime = ViewBindings.findChildViewById(rootView, id);
      if (cbEndTime == null) {
        break missingId;
      }

      id = R.id.cb_keyword;
      AppCompatCheckBox cbKeyword = ViewBindings.findChildViewById(rootView, id);
      if (cbKeyword == null) {
        break missingId;
      }

      id = R.id.cb_record_max_time;
      AppCompatCheckBox cbRecordMaxTime = ViewBindings.findChildViewById(rootView, id);
      if (cbRecordMaxTime == null) {
        break missingId;
      }

      id = R.id.cb_record_min_time;
      AppCompatCheckBox cbRecordMinTime = ViewBindings.findChildViewById(rootView, id);
      if (cbRecordMinTime == null) {
        break missingId;
      }

      id = R.id.et_keyword;
      AppCompatEditText etKeyword = ViewBindings.findChildViewById(rootView, id);
      if (etKeyword == null) {
        break missingId;
      }

      id = R.id.tv_begin_time;
      TextView tvBeginTime = ViewBindings.findChildViewById(rootView, id);
      if (tvBeginTime == null) {
        break missingId;
      }

      id = R.id.tv_end_time;
      TextView tvEndTime = ViewBindings.findChildViewById(rootView, id);
      if (tvEndTime == null) {
        break missingId;
      }

      id = R.id.tv_label_1;
      TextView tvLabel1 = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel1 == null) {
        break missingId;
      }

      id = R.id.tv_label_2;
      TextView tvLabel2 = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel2 == null) {
        break missingId;
      }

      id = R.id.tv_label_3;
      TextView tvLabel3 = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel3 == null) {
        break missingId;
      }

      id = R.id.tv_record_max_time;
      TextView tvRecordMaxTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordMaxTime == null) {
        break missingId;
      }

      id = R.id.tv_record_min_time;
      TextView tvRecordMinTime = ViewBindings.findChildViewById(rootView, id);
      if (tvRecordMinTime == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.v_1_1;
      // Typed View, so any view under v_1_1 satisfies this lookup; only its absence can fail it.
      View v11 = ViewBindings.findChildViewById(rootView, id);
      if (v11 == null) {
        break missingId;
      }

      id = R.id.v_1_2;
      View v12 = ViewBindings.findChildViewById(rootView, id);
      if (v12 == null) {
        break missingId;
      }

      id = R.id.v_2_1;
      View v21 = ViewBindings.findChildViewById(rootView, id);
      if (v21 == null) {
        break missingId;
      }

      id = R.id.v_2_2;
      View v22 = ViewBindings.findChildViewById(rootView, id);
      if (v22 == null) {
        break missingId;
      }

      id = R.id.v_3_1;
      View v31 = ViewBindings.findChildViewById(rootView, id);
      if (v31 == null) {
        break missingId;
      }

      id = R.id.v_3_2;
      View v32 = ViewBindings.findChildViewById(rootView, id);
      if (v32 == null) {
        break missingId;
      }

      // Reached after all twenty-one children are found; the cast throws ClassCastException if
      // rootView is not a NestedScrollView.
      return new PopupItemRecordSearchBinding((NestedScrollView) rootView, btnSearch, cbBeginTime,
          cbEndTime, cbKeyword, cbRecordMaxTime, cbRecordMinTime, etKeyword, tvBeginTime, tvEndTime,
          tvLabel1, tvLabel2, tvLabel3, tvRecordMaxTime, tvRecordMinTime, tvTitle, v11, v12, v21,
          v22, v31, v32);
    }
    // The full name has the form package:id/entry; for example, if every child before v_2_2 is
    // found but v_2_2 is not, the message ends in id/v_2_2.
    String missingId = rootView.getResources().getResourceName(id);
    // Failure is signalled only by this unchecked exception; bind never returns null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
