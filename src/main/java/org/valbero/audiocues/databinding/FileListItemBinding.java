/*
 * Gives typed access to the views of one file list row: a floating action button, a file name
 * label and a menu icon under a ConstraintLayout root. inflate builds R.layout.file_list_item,
 * optionally adds it to a parent, and passes the root to bind, which resolves the three children
 * in order and returns the binding, or throws NullPointerException naming the first absent id.
 */
package org.valbero.audiocues.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.valbero.audiocues.R;

public final class FileListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A FloatingActionButton rather than a plain Button, so bind fails with ClassCastException if
   * the layout puts another view type under this id.
   */
  @NonNull
  public final FloatingActionButton actionButton;

  @NonNull
  public final TextView fileNameText;

  @NonNull
  public final ImageView menuIcon;

  private FileListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull FloatingActionButton actionButton, @NonNull TextView fileNameText,
      @NonNull ImageView menuIcon) {
    this.rootView = rootView;
    this.actionButton = actionButton;
    this.fileNameText = fileNameText;
    this.menuIcon = menuIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FileListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FileListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Returns the row root rather than the parent because attachToRoot is false; when parent is
    // non-null it still supplies the row's layout params.
    View root = inflater.inflate(R.layout.file_list_item, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FileListItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by resource name.
    int id;
    missingId: {
      id = R.id.actionButton;
      FloatingActionButton actionButton = ViewBindings.findChildViewById(rootView, id);
      if (actionButton == null) {
        break missingId;
      }

      id = R.id.fileNameText;
      TextView fileNameText = ViewBindings.findChildViewById(rootView, id);
      if (fileNameText == null) {
        break missingId;
      }

      id = R.id.menuIcon;
      ImageView menuIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuIcon == null) {
        break missingId;
      }

      // Only reached when all three lookups returned non-null; the cast fails if the row root is
      // not a ConstraintLayout.
      return new FileListItemBinding((ConstraintLayout) rootView, actionButton, fileNameText,
          menuIcon);
    }
    // id is the failed lookup's value, so a row lacking only menuIcon reports menuIcon after
    // actionButton and fileNameText resolve.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
