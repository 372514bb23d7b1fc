/*
 * Binds one cue row layout, cue_list_item, to eleven typed child views so that row code can set
 * text and indicators without repeated lookups. inflate creates the row, attaches it to a parent
 * if asked, and calls bind. bind resolves the children in a fixed order, stops at the first one
 * missing and throws an exception that names it. Every field is non-null once a binding exists.
 */
package org.valbero.audiocues.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.valbero.audiocues.R;

public final class CueListItemBinding implements ViewBinding {
  /**
   * Holds the view passed to bind, cast to ConstraintLayout, and getRoot returns it unchanged.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView countdownBackground;

  @NonNull
  public final ImageView delayIndicator;

  @NonNull
  public final TextView delayRemaining;

  /**
   * The field is camelCase while its id is drag_handle; bind pairs the two, so renaming the id
   * means changing that lookup in bind.
   */
  @NonNull
  public final FloatingActionButton dragHandle;

  @NonNull
  public final ImageButton menuIcon;

  @NonNull
  public final ImageView playingIndicator;

  @NonNull
  public final LinearLayout titleLayout;

  @NonNull
  public final TextView tvCueNumber;

  @NonNull
  public final TextView tvCueType;

  @NonNull
  public final TextView tvTarget;

  @NonNull
  public final TextView tvTitle;

  private CueListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView countdownBackground, @NonNull ImageView delayIndicator,
      @NonNull TextView delayRemaining, @NonNull FloatingActionButton dragHandle,
      @NonNull ImageButton menuIcon, @NonNull ImageView playingIndicator,
      @NonNull LinearLayout titleLayout, @NonNull TextView tvCueNumber,
      @NonNull TextView tvCueType, @NonNull TextView tvTarget, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.countdownBackground = countdownBackground;
    this.delayIndicator = delayIndicator;
    this.delayRemaining = delayRemaining;
    this.dragHandle = dragHandle;
    this.menuIcon = menuIcon;
    this.playingIndicator = playingIndicator;
    this.titleLayout = titleLayout;
    this.tvCueNumber = tvCueNumber;
    this.tvCueType = tvCueType;
    this.tvTarget = tvTarget;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CueListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has nothing from which to derive the root's layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CueListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the root by itself; when attachToParent is true the root is added
    // afterwards, and parent must then be non-null.
    View root = inflater.inflate(R.layout.cue_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CueListItemBinding bind(@NonNull View rootView) {
    // Each step stores the id before looking it up, so when a lookup yields null and the block is
    // left, id still names that view. For example, if tvTarget is absent, the nine lookups before
    // it succeed, id holds R.id.tvTarget and the message names tvTarget, even if tvTitle is
    // missing too.
    int id;
    missingId: {
      id = R.id.countdownBackground;
      ImageView countdownBackground = ViewBindings.findChildViewById(rootView, id);
      if (countdownBackground == null) {
        break missingId;
      }

      id = R.id.delayIndicator;
      ImageView delayIndicator = ViewBindings.findChildViewById(rootView, id);
      if (delayIndicator == null) {
        break missingId;
      }

      id = R.id.delayRemaining;
      TextView delayRemaining = ViewBindings.findChildViewById(rootView, id);
      if (delayRemaining == null) {
        break missingId;
      }

      id = R.id.drag_handle;
      FloatingActionButton dragHandle = ViewBindings.findChildViewById(rootView, id);
      if (dragHandle == null) {
        break missingId;
      }

      id = R.id.menuIcon;
      ImageButton menuIcon = ViewBindings.findChildViewById(rootView, id);
      if (menuIcon == null) {
        break missingId;
      }

      id = R.id.playingIndicator;
      ImageView playingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (playingIndicator == null) {
        break missingId;
      }

      id = R.id.titleLayout;
      LinearLayout titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.tvCueNumber;
      TextView tvCueNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvCueNumber == null) {
        break missingId;
      }

      id = R.id.tvCueType;
      TextView tvCueType = ViewBindings.findChildViewById(rootView, id);
      if (tvCueType == null) {
        break missingId;
      }

      id = R.id.tvTarget;
      TextView tvTarget = ViewBindings.findChildViewById(rootView, id);
      if (tvTarget == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // All eleven lookups have passed, and only now is the root cast to ConstraintLayout, so a
      // root of another type throws ClassCastException rather than the missing-view message.
      return new CueListItemBinding((ConstraintLayout) rootView, countdownBackground, delayIndicator,
          delayRemaining, dragHandle, menuIcon, playingIndicator, titleLayout, tvCueNumber,
          tvCueType, tvTarget, tvTitle);
    }
    // Turns the numeric id back into its resource name, for example
    // org.valbero.audiocues:id/tvTitle, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    // A layout that lacks a required view ends here, and the caller gets no partial binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
