/*
 * Holds direct references to the zoomed layout's views: an inner ConstraintLayout, three text
 * views and two image buttons, plus the root, which is also exposed as zoomedLayout. inflate
 * builds the layout and hands its root to bind. bind looks up each child by id in a fixed order
 * and stops at the first it cannot find. A caller therefore gets either a binding whose fields are
 * all non-null or an exception naming the missing id.
 */
package org.valbero.audiocues.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.valbero.audiocues.R;

public final class FragmentZoomedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout buttonsLayout;

  @NonNull
  public final TextView debugText;

  @NonNull
  public final ImageButton zoomedDownButton;

  @NonNull
  public final ConstraintLayout zoomedLayout;

  @NonNull
  public final TextView zoomedNextCueTitle;

  @NonNull
  public final TextView zoomedPendingCueTitle;

  @NonNull
  public final ImageButton zoomedUpButton;

  private FragmentZoomedBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout buttonsLayout, @NonNull TextView debugText,
      @NonNull ImageButton zoomedDownButton, @NonNull ConstraintLayout zoomedLayout,
      @NonNull TextView zoomedNextCueTitle, @NonNull TextView zoomedPendingCueTitle,
      @NonNull ImageButton zoomedUpButton) {
    this.rootView = rootView;
    this.buttonsLayout = buttonsLayout;
    this.debugText = debugText;
    this.zoomedDownButton = zoomedDownButton;
    this.zoomedLayout = zoomedLayout;
    this.zoomedNextCueTitle = zoomedNextCueTitle;
    this.zoomedPendingCueTitle = zoomedPendingCueTitle;
    this.zoomedUpButton = zoomedUpButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentZoomedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentZoomedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; parent, when given, only supplies layout
    // parameters, and addView below attaches it only when attachToParent is true, which then needs
    // a non-null parent.
    View root = inflater.inflate(R.layout.fragment_zoomed, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentZoomedBinding bind(@NonNull View rootView) {
    // On a missing view, id holds that view's resource id.
    int id;
    missingId: {
      // Each lookup first stores its id, so a break leaves id naming exactly the view that failed.
      // For example, if buttonsLayout and debugText are found but zoomedDownButton is not, id
      // still holds R.id.zoomedDownButton and later views are never searched.
      id = R.id.buttonsLayout;
      ConstraintLayout buttonsLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonsLayout == null) {
        break missingId;
      }

      id = R.id.debugText;
      TextView debugText = ViewBindings.findChildViewById(rootView, id);
      if (debugText == null) {
        break missingId;
      }

      id = R.id.zoomedDownButton;
      ImageButton zoomedDownButton = ViewBindings.findChildViewById(rootView, id);
      if (zoomedDownButton == null) {
        break missingId;
      }

      // zoomedLayout is the root itself, cast rather than searched, so it can never be the missing
      // view; a root of another type throws ClassCastException instead.
      ConstraintLayout zoomedLayout = (ConstraintLayout) rootView;

      id = R.id.zoomedNextCueTitle;
      TextView zoomedNextCueTitle = ViewBindings.findChildViewById(rootView, id);
      if (zoomedNextCueTitle == null) {
        break missingId;
      }

      id = R.id.zoomedPendingCueTitle;
      TextView zoomedPendingCueTitle = ViewBindings.findChildViewById(rootView, id);
      if (zoomedPendingCueTitle == null) {
        break missingId;
      }

      id = R.id.zoomedUpButton;
      ImageButton zoomedUpButton = ViewBindings.findChildViewById(rootView, id);
      if (zoomedUpButton == null) {
        break missingId;
      }

      return new FragmentZoomedBinding((ConstraintLayout) rootView, buttonsLayout, debugText,
          zoomedDownButton, zoomedLayout, zoomedNextCueTitle, zoomedPendingCueTitle, zoomedUpButton);
    }
    // getResourceName turns the numeric id into a package:type/entry string ending in, say,
    // id/zoomedUpButton, so the message names the view rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
