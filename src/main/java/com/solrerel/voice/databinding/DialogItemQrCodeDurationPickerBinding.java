/*
 * Binding with just a public, assignable root field; getRoot hands back whatever the caller last
 * stored there.
 */
package com.solrerel.voice.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class DialogItemQrCodeDurationPickerBinding implements ViewBinding {
  public ConstraintLayout rootView;

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
