/*
 * Wraps a ConstraintLayout held in a public, assignable field; getRoot returns it, and it is null
 * until assigned.
 */
package com.solrerel.voice.databinding;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ViewEmptyViewBinding implements ViewBinding {
  public ConstraintLayout rootView;

  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
