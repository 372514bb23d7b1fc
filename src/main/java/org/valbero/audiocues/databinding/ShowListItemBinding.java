/*
 * Gives one show list row typed access to its file icon, its menu button and its name text, each
 * found once and kept in a final field. inflate builds the row layout, attaches it to parent only
 * on request, and hands the root to bind. bind finds the three children in order and returns a
 * binding only when all exist. A missing child ends the lookup with an exception naming its id.
 */
package org.valbero.audiocues.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.valbero.audiocues.R;

public final class ShowListItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView audioFileIcon;

  @NonNull
  public final ImageButton menuIcon;

  @NonNull
  public final TextView tvShowName;

  private ShowListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView audioFileIcon, @NonNull ImageButton menuIcon,
      @NonNull TextView tvShowName) {
    this.rootView = rootView;
    this.audioFileIcon = audioFileIcon;
    this.menuIcon = menuIcon;
    this.tvShowName = tvShowName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShowListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShowListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the row; parent only shapes its layout
    // parameters, and attaching happens below only when asked.
    View root = inflater.inflate(R.layout.show_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShowListItemBinding bind(@NonNull View rootView) {
    // On a missing view, id holds that view's resource id.
    int id;
    missingId: {
      // This id is written with underscores while its field is not, so the id and the field name
      // differ.
      id = R.id.audio_file_icon;
      ImageView audioFileIcon = ViewBindings.findChildViewById(rootView, id);
      if (audioFileIcon == null) {
        break missingId;
      }

      id = R.id.menuIcon;
      ImageButton menuIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuIcon == null) {
        break missingId;
      }

      id = R.id.tvShowName;
      TextView tvShowName = ViewBindings.findChildViewById(rootView, id);
      if (tvShowName == null) {
        break missingId;
      }

      return new ShowListItemBinding((ConstraintLayout) rootView, audioFileIcon, menuIcon,
          tvShowName);
    }
    // id still holds the id of the view whose lookup failed, so the message names, for example,
    // id/menuIcon when the icon was found but the menu button was not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
