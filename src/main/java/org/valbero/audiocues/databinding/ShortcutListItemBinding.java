/*
 * Gives one shortcut list row typed access to its edit button and its two text views, each found
 * once and kept in a final field. The inflate methods build the row layout and pass its root to
 * bind. bind searches the root for the three children in a fixed order. It returns a binding only
 * when all three exist, and otherwise throws with the resource name of the first one missing.
 */
package org.valbero.audiocues.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.valbero.audiocues.R;

public final class ShortcutListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FloatingActionButton editButton;

  @NonNull
  public final TextView tvAction;

  @NonNull
  public final TextView tvKeystroke;

  private ShortcutListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton editButton, @NonNull TextView tvAction,
      @NonNull TextView tvKeystroke) {
    this.rootView = rootView;
    this.editButton = editButton;
    this.tvAction = tvAction;
    this.tvKeystroke = tvKeystroke;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShortcutListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the row is inflated without a parent's layout parameters and is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShortcutListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.shortcut_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShortcutListItemBinding bind(@NonNull View rootView) {
    // On a missing view, id holds that view's resource id.
    int id;
    // Children are checked as editButton, tvAction, then tvKeystroke; only the first missing one
    // is reported, because the break skips the rest.
    missingId: {
      id = R.id.editButton;
      FloatingActionButton editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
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

      // The root is cast at construction, so a row layout whose root is not a ConstraintLayout
      // fails with ClassCastException even when all three children were found.
      return new ShortcutListItemBinding((ConstraintLayout) rootView, editButton, tvAction,
          tvKeystroke);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
