/*
 * Holds typed references to the about screen's views. inflate builds the activity_about layout and
 * can add it to a parent; bind then finds the credits and version text views by id. If either view
 * is missing, bind throws a NullPointerException naming that id, so a caller gets either a
 * complete binding or an error.
 */
package org.valbero.audiocues.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.valbero.audiocues.R;

public final class ActivityAboutBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextView tvCredits;

  @NonNull
  public final TextView tvVersionInfo;

  private ActivityAboutBinding(@NonNull CoordinatorLayout rootView, @NonNull TextView tvCredits,
      @NonNull TextView tvVersionInfo) {
    this.rootView = rootView;
    this.tvCredits = tvCredits;
    this.tvVersionInfo = tvVersionInfo;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets matching layout params. When attachToParent is
    // set, the view is added by hand below.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of the block while id still holds the missing id. The code after
    // the block turns that id into its resource name for the error.
    missingId: {
      id = R.id.tvCredits;
      TextView tvCredits = ViewBindings.findChildViewById(rootView, id);
      if (tvCredits == null) {
        break missingId;
      }

      id = R.id.tvVersionInfo;
      TextView tvVersionInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvVersionInfo == null) {
        break missingId;
      }

      // The root itself is cast, so the layout's root must be a CoordinatorLayout, or this throws
      // ClassCastException.
      return new ActivityAboutBinding((CoordinatorLayout) rootView, tvCredits, tvVersionInfo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
