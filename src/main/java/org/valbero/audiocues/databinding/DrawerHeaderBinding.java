/*
 * Gives typed access to the navigation drawer header layout, an icon and two text lines under a
 * RelativeLayout root. inflate builds R.layout.drawer_header, attaches it to a parent only when
 * asked, and passes the root to bind, which resolves the three children in order and returns the
 * binding, or throws NullPointerException naming the first missing id.
 */
package org.valbero.audiocues.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.valbero.audiocues.R;

public final class DrawerHeaderBinding implements ViewBinding {
  /**
   * A RelativeLayout here, so getRoot returns that type and the cast in bind requires the layout
   * root to be one.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView appIcon;

  @NonNull
  public final TextView tvCurrentShowTitle;

  @NonNull
  public final TextView tvNowPlaying;

  private DrawerHeaderBinding(@NonNull RelativeLayout rootView, @NonNull ImageView appIcon,
      @NonNull TextView tvCurrentShowTitle, @NonNull TextView tvNowPlaying) {
    this.rootView = rootView;
    this.appIcon = appIcon;
    this.tvCurrentShowTitle = tvCurrentShowTitle;
    this.tvNowPlaying = tvNowPlaying;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerHeaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the header's own root rather than the parent; a true
    // attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.drawer_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerHeaderBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by resource name.
    int id;
    missingId: {
      // The id is app_icon; an error for it reports that resource name, not the field name
      // appIcon.
      id = R.id.app_icon;
      ImageView appIcon = ViewBindings.findChildViewById(rootView, id);
      if (appIcon == null) {
        break missingId;
      }

      id = R.id.tvCurrentShowTitle;
      TextView tvCurrentShowTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvCurrentShowTitle == null) {
        break missingId;
      }

      id = R.id.tvNowPlaying;
      TextView tvNowPlaying = ViewBindings.findChildViewById(rootView, id);
      if (tvNowPlaying == null) {
        break missingId;
      }

      return new DrawerHeaderBinding((RelativeLayout) rootView, appIcon, tvCurrentShowTitle,
          tvNowPlaying);
    }
    // If app_icon resolves but tvCurrentShowTitle does not, id still holds tvCurrentShowTitle and
    // the message names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
