/*
 * Holds typed references to the views of the activity_web layout, all under a ConstraintLayout
 * root. Either inflate overload builds the tree and hands it to bind, which checks for each child
 * by id in a fixed order and only calls the constructor once all eight are found. The fields are
 * final and set only in the constructor, so a binding keeps pointing at the same views for its
 * lifetime. getRoot returns the root so the caller can install it as the screen's content.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.view.NavView;
import com.solrerel.voice.wifiassistant.R;

public final class ActivityWebBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clLoadError;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final Guideline guideline1;

  @NonNull
  public final AppCompatImageView ivLoadError;

  @NonNull
  public final NavView navView;

  @NonNull
  public final ContentLoadingProgressBar progressBar;

  @NonNull
  public final TextView tvLoadError;

  @NonNull
  public final WebView webView;

  public ActivityWebBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clLoadError, @NonNull FrameLayout frameLayout,
      @NonNull Guideline guideline1, @NonNull AppCompatImageView ivLoadError,
      @NonNull NavView navView, @NonNull ContentLoadingProgressBar progressBar,
      @NonNull TextView tvLoadError, @NonNull WebView webView) {
    this.rootView = rootView;
    this.clLoadError = clLoadError;
    this.frameLayout = frameLayout;
    this.guideline1 = guideline1;
    this.ivLoadError = ivLoadError;
    this.navView = navView;
    this.progressBar = progressBar;
    this.tvLoadError = tvLoadError;
    this.webView = webView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout parameters from a container and stays detached until
   * the caller adds it somewhere.
   */
  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching still lets the parent shape the root's layout
    // parameters; the optional addView follows, and it needs parent to be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityWebBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any failed lookup jump straight to the error path, and id always
    // holds the id tried last. For example, if the first four lookups succeed and navView is
    // absent, the break happens with id set to the navView id, and the message ends with
    // id/navView.
    missingId: {
      id = R.id.cl_load_error;
      ConstraintLayout clLoadError = ViewBindings.findChildViewById(rootView, id);
      if (clLoadError == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      id = R.id.guideline1;
      Guideline guideline1 = ViewBindings.findChildViewById(rootView, id);
      if (guideline1 == null) {
        break missingId;
      }

      id = R.id.iv_load_error;
      AppCompatImageView ivLoadError = ViewBindings.findChildViewById(rootView, id);
      if (ivLoadError == null) {
        break missingId;
      }

      id = R.id.navView;
      NavView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ContentLoadingProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.tv_load_error;
      TextView tvLoadError = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadError == null) {
        break missingId;
      }

      id = R.id.webView;
      WebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // The cast assumes the inflated root is a ConstraintLayout; a different root type fails with
      // ClassCastException instead of the missing-view message.
      return new ActivityWebBinding((ConstraintLayout) rootView, clLoadError, frameLayout,
          guideline1, ivLoadError, navView, progressBar, tvLoadError, webView);
    }
    // getResourceName turns the numeric id into its package:type/entry name so the exception says
    // which view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
