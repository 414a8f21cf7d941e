/*
 * Exposes only a public, mutable root field, with no inflate or bind, so a caller must assign
 * rootView before getRoot returns anything.
 */
package com.solrerel.voice.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class DialogItemQrCodeAllCommunicationDurationPickerBinding implements ViewBinding {
  public ConstraintLayout rootView;

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
