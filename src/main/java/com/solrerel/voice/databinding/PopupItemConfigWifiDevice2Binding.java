/*
 * Holds only a public root field that callers assign; with no inflate or bind, getRoot returns
 * whatever was stored.
 */
package com.solrerel.voice.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class PopupItemConfigWifiDevice2Binding implements ViewBinding {
  public ConstraintLayout rootView;

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
