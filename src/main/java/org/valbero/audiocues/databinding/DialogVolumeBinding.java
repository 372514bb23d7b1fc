/*
 * Gives typed access to the views of the volume dialog layout, which holds three parallel groups
 * named left, master and right, each made of a LinearLayout, a percent TextView and a
 * VerticalSeekBar, plus two buttons and a title. inflate builds the tree from
 * R.layout.dialog_volume, optionally attaches it to a parent, and passes the root to bind. bind
 * resolves the twelve children in declaration order and returns a complete binding, or throws
 * NullPointerException for the first id that is absent. The root is reached through getRoot;
 * everything else is a public final field.
 */
package org.valbero.audiocues.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

import org.valbero.audiocues.R;

public final class DialogVolumeBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, whose return type narrows the ViewBinding contract
   * to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnDefaults;

  @NonNull
  public final Button btnDone;

  @NonNull
  public final TextView cueTitleText;

  /**
   * Each of the left, master and right groups has a layout, a percent label and a seek bar; bind
   * looks every member up separately and throws on any absence, so a group is never bound only in
   * part.
   */
  @NonNull
  public final LinearLayout leftLayout;

  @NonNull
  public final TextView leftPercentText;

  @NonNull
  public final VerticalSeekBar leftSeekBar;

  @NonNull
  public final LinearLayout masterLayout;

  @NonNull
  public final TextView masterPercentText;

  @NonNull
  public final VerticalSeekBar masterSeekBar;

  @NonNull
  public final LinearLayout rightLayout;

  @NonNull
  public final TextView rightPercentText;

  @NonNull
  public final VerticalSeekBar rightSeekBar;

  /**
   * Private; instances come only from bind once all twelve views have been found.
   */
  private DialogVolumeBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnDefaults,
      @NonNull Button btnDone, @NonNull TextView cueTitleText, @NonNull LinearLayout leftLayout,
      @NonNull TextView leftPercentText, @NonNull VerticalSeekBar leftSeekBar,
      @NonNull LinearLayout masterLayout, @NonNull TextView masterPercentText,
      @NonNull VerticalSeekBar masterSeekBar, @NonNull LinearLayout rightLayout,
      @NonNull TextView rightPercentText, @NonNull VerticalSeekBar rightSeekBar) {
    this.rootView = rootView;
    this.btnDefaults = btnDefaults;
    this.btnDone = btnDone;
    this.cueTitleText = cueTitleText;
    this.leftLayout = leftLayout;
    this.leftPercentText = leftPercentText;
    this.leftSeekBar = leftSeekBar;
    this.masterLayout = masterLayout;
    this.masterPercentText = masterPercentText;
    this.masterSeekBar = masterSeekBar;
    this.rightLayout = rightLayout;
    this.rightPercentText = rightPercentText;
    this.rightSeekBar = rightSeekBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogVolumeBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attaching, so the returned root carries no layout params from a parent and
    // the caller places it, for example as a dialog's content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogVolumeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout root rather than the
    // parent, which is what bind expects.
    View root = inflater.inflate(R.layout.dialog_volume, parent, false);
    if (attachToParent) {
      // Needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogVolumeBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by resource name.
    int id;
    missingId: {
      id = R.id.btnDefaults;
      Button btnDefaults = ViewBindings.findChildViewById(rootView, id);
      if (btnDefaults == null) {
        break missingId;
      }

      id = R.id.btnDone;
      Button btnDone = ViewBindings.findChildViewById(rootView, id);
      if (btnDone == null) {
        break missingId;
      }

      // The resource id uses underscores while the field is camel case; an error for this view
      // shows the resource name cue_title_text.
      id = R.id.cue_title_text;
      TextView cueTitleText = ViewBindings.findChildViewById(rootView, id);
      if (cueTitleText == null) {
        break missingId;
      }

      id = R.id.leftLayout;
      LinearLayout leftLayout = ViewBindings.findChildViewById(rootView, id);
      if (leftLayout == null) {
        break missingId;
      }

      id = R.id.leftPercentText;
      TextView leftPercentText = ViewBindings.findChildViewById(rootView, id);
      if (leftPercentText == null) {
        break missingId;
      }

      id = R.id.leftSeekBar;
      VerticalSeekBar leftSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (leftSeekBar == null) {
        break missingId;
      }

      id = R.id.masterLayout;
      LinearLayout masterLayout = ViewBindings.findChildViewById(rootView, id);
      if (masterLayout == null) {
        break missingId;
      }

      id = R.id.masterPercentText;
      TextView masterPercentText = ViewBindings.findChildViewById(rootView, id);
      if (masterPercentText == null) {
        break missingId;
      }

      id = R.id.masterSeekBar;
      VerticalSeekBar masterSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (masterSeekBar == null) {
        break missingId;
      }

      id = R.id.rightLayout;
      LinearLayout rightLayout = ViewBindings.findChildViewById(rootView, id);
      if (rightLayout == null) {
        break missingId;
      }

      id = R.id.rightPercentText;
      TextView rightPercentText = ViewBindings.findChildViewById(rootView, id);
      if (rightPercentText == null) {
        break missingId;
      }

      id = R.id.rightSeekBar;
      VerticalSeekBar rightSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (rightSeekBar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a ConstraintLayout; no field
      // other than rootView refers to the root.
      return new DialogVolumeBinding((ConstraintLayout) rootView, btnDefaults, btnDone, cueTitleText,
          leftLayout, leftPercentText, leftSeekBar, masterLayout, masterPercentText, masterSeekBar,
          rightLayout, rightPercentText, rightSeekBar);
    }
    // The id still holds the failed lookup's value, giving a name such as
    // "org.valbero.audiocues:id/leftSeekBar".
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is the signal for a layout that lacks a required view; it surfaces at
    // bind time, before any field can be read.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
