/*
 * Binds the dialog_set_note layout: an edit field, a ConstraintLayout Group and two labels under a
 * ConstraintLayout root. inflate creates the views and bind looks each one up by id, returning a
 * binding only when all four exist and otherwise throwing with the name of the first missing id.
 */
package com.solrerel.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.solrerel.voice.wifiassistant.R;

public final class DialogSetNoteBinding implements ViewBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final AppCompatEditText editText;

  /**
   * A Group is a helper that applies settings such as visibility to the views it references, so
   * toggling it can show or hide several views at once.
   */
  @NonNull
  public final Group gEditBox;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvNum;

  public DialogSetNoteBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatEditText editText, @NonNull Group gEditBox, @NonNull TextView tvName,
      @NonNull TextView tvNum) {
    this.rootView = rootView;
    this.editText = editText;
    this.gEditBox = gEditBox;
    this.tvName = tvName;
    this.tvNum = tvNum;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSetNoteBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the caller must attach getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSetNoteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_set_note, parent, false);
    // Attaching needs a non-null parent; passing parent to the inflater earlier only supplies
    // layout parameters.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSetNoteBinding bind(@NonNull View rootView) {
    int id;
    // Order is editText, g_edit_box, tv_name, tv_num. If only tv_num is absent, three lookups
    // succeed and the break leaves id at tv_num, which the message then names.
    missingId: {
      id = R.id.editText;
      AppCompatEditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.g_edit_box;
      Group gEditBox = ViewBindings.findChildViewById(rootView, id);
      if (gEditBox == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_num;
      TextView tvNum = ViewBindings.findChildViewById(rootView, id);
      if (tvNum == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a ConstraintLayout, or it fails with
      // ClassCastException.
      return new DialogSetNoteBinding((ConstraintLayout) rootView, editText, gEditBox, tvName,
          tvNum);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
