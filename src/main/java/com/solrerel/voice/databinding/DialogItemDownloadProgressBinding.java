/*
 * Binds the dialog_item_download_progress layout: a ConstraintLayout root holding a progress bar
 * and a percent label. inflate creates the views and delegates to bind, which finds both children
 * by id and throws if either is missing, so the returned binding never holds a null field.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.wifiassistant.R;

public final class DialogItemDownloadProgressBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ContentLoadingProgressBar pbDownload;

  @NonNull
  public final TextView tvPercent;

  public DialogItemDownloadProgressBinding(@NonNull ConstraintLayout rootView,
      @NonNull ContentLoadingProgressBar pbDownload, @NonNull TextView tvPercent) {
    this.rootView = rootView;
    this.pbDownload = pbDownload;
    this.tvPercent = tvPercent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogItemDownloadProgressBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the caller must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogItemDownloadProgressBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_item_download_progress, parent, false);
    // attachToParent true requires a non-null parent; otherwise the root is returned unattached
    // for the caller to place.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogItemDownloadProgressBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup. If pb_download is found but tv_percent is not, the break
    // leaves id as the tv_percent id and the message names that view.
    missingId: {
      id = R.id.pb_download;
      ContentLoadingProgressBar pbDownload = ViewBindings.findChildViewById(rootView, id);
      if (pbDownload == null) {
        break missingId;
      }

      id = R.id.tv_percent;
      TextView tvPercent = ViewBindings.findChildViewById(rootView, id);
      if (tvPercent == null) {
        break missingId;
      }

      // Casting the root to ConstraintLayout fails with ClassCastException if the layout's top
      // element is of another type.
      return new DialogItemDownloadProgressBinding((ConstraintLayout) rootView, pbDownload,
          tvPercent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
