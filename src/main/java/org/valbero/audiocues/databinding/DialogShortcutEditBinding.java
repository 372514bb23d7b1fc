/*
 * Gives typed access to the views of the shortcut-edit dialog layout. inflate builds the tree from
 * R.layout.dialog_shortcut_edit, adds it to a parent only when asked, and always passes the
 * resulting root to bind. bind fetches each required child by id in a fixed order and returns a
 * binding holding them all; when an id is absent it throws NullPointerException naming the first
 * one it could not find. All fields are final and set once, so a binding refers to one inflated
 * tree for its whole life.
 */
package org.valbero.audiocues.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.valbero.audiocues.R;

public final class DialogShortcutEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final Button btnRemove;

  /**
   * Not a child view: bind fills it with the root itself, so container and getRoot return the same
   * object.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView tvAction;

  @NonNull
  public final TextView tvKeystroke;

  @NonNull
  public final TextView tvStatus;

  /**
   * Private, so an instance can only come from bind after every lookup has succeeded.
   */
  private DialogShortcutEditBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnOk, @NonNull Button btnRemove, @NonNull ConstraintLayout container,
      @NonNull TextView title, @NonNull TextView tvAction, @NonNull TextView tvKeystroke,
      @NonNull TextView tvStatus) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.btnRemove = btnRemove;
    this.container = container;
    this.title = title;
    this.tvAction = tvAction;
    this.tvKeystroke = tvKeystroke;
    this.tvStatus = tvStatus;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogShortcutEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogShortcutEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the layout's own root instead of the parent;
    // attaching, when wanted, happens on the next lines.
    View root = inflater.inflate(R.layout.dialog_shortcut_edit, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent, since addView is called on it directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogShortcutEditBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by resource name.
    int id;
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOk;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.btnRemove;
      Button btnRemove = ViewBindings.findChildViewById(rootView, id);
      if (btnRemove == null) {
        break missingId;
      }

      // This cast, like the one in the return, throws ClassCastException if the layout's root is
      // not a ConstraintLayout.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.tvAction;
      TextView tvAction = ViewBindings.findChildViewById(rootView, id);
      if (tvAction == null) {
        break missingId;
      }

      id = R.id.tvKeystroke;
      TextView tvKeystroke = ViewBindings.findChildViewById(rootView, id);
      if (tvKeystroke == null) {
        break missingId;
      }

      id = R.id.tv_status;
      TextView tvStatus = ViewBindings.findChildViewById(rootView, id);
      if (tvStatus == null) {
        break missingId;
      }

      return new DialogShortcutEditBinding((ConstraintLayout) rootView, btnCancel, btnOk, btnRemove,
          container, title, tvAction, tvKeystroke, tvStatus);
    }
    // Reached only by a break, so id holds the last value assigned: if only tvKeystroke were
    // absent, btnCancel through tvAction would resolve and the message would name tvKeystroke.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
