/*
 * Wraps a NestedScrollView held in a public, assignable field; getRoot returns it, and it is null
 * until assigned.
 */
package com.solrerel.voice.databinding;

import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;

public final class PopupItemFindChatRecordBinding implements ViewBinding {
  public NestedScrollView rootView;

  @Override
  public NestedScrollView getRoot() {
    return rootView;
  }
}
