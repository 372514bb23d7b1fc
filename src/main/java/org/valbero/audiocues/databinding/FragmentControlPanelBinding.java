/*
 * Binds the fragment_control_panel layout, a ConstraintLayout of buttons, a seek bar and text
 * views, to typed fields. inflate inflates the layout, optionally attaches it, and passes the root
 * to bind, which can also wrap a view inflated elsewhere. bind casts the root first, then resolves
 * seventeen children by id in a fixed order and throws on the first one that is absent. The result
 * is immutable and keeps nothing beyond these view references.
 */
package org.valbero.audiocues.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.valbero.audiocues.R;

public final class FragmentControlPanelBinding implements ViewBinding {
  /**
   * The bound root. The same object is also exposed publicly as cueDetailsDisplay.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not a child lookup: bind assigns the root view itself here, so cueDetailsDisplay and getRoot()
   * are one object and changes to one show on the other.
   */
  @NonNull
  public final ConstraintLayout cueDetailsDisplay;

  /**
   * Kept as a plain View, so any widget type under R.id.divider is accepted.
   */
  @NonNull
  public final View divider;

  /**
   * The element with id elapsed_seek_bar must be a SeekBar or a subclass, or bind throws
   * ClassCastException when it assigns it.
   */
  @NonNull
  public final SeekBar elapsedSeekBar;

  /**
   * Resolved from R.id.forward_10_button. The digits in forward_10_button and replay_10_button
   * stay in the field names forward10Button and replay10Button.
   */
  @NonNull
  public final ImageButton forward10Button;

  /**
   * goButton and stopAllButton are plain Buttons and the other controls are ImageButtons; the XML
   * types must match these field types.
   */
  @NonNull
  public final Button goButton;

  /**
   * Found under the camel-case id R.id.hideAndShowButton, while most other ids here are snake
   * case.
   */
  @NonNull
  public final ImageButton hideAndShowButton;

  @NonNull
  public final ImageButton nextCueButton;

  @NonNull
  public final ImageButton pauseButton;

  @NonNull
  public final TextView playingCueTitle;

  @NonNull
  public final ImageButton previousCueButton;

  @NonNull
  public final ImageButton replay10Button;

  @NonNull
  public final ImageButton restartButton;

  @NonNull
  public final Button stopAllButton;

  @NonNull
  public final ImageButton stopButton;

  @NonNull
  public final TextView timeElapsedText;

  @NonNull
  public final TextView timeRemainingText;

  /**
   * A ConstraintLayout nested under the root, separate from the root itself.
   */
  @NonNull
  public final ConstraintLayout topLayout;

  @NonNull
  public final ImageButton volumeButton;

  /**
   * Private; only bind calls it, after every lookup has returned non-null.
   */
  private FragmentControlPanelBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout cueDetailsDisplay, @NonNull View divider,
      @NonNull SeekBar elapsedSeekBar, @NonNull ImageButton forward10Button,
      @NonNull Button goButton, @NonNull ImageButton hideAndShowButton,
      @NonNull ImageButton nextCueButton, @NonNull ImageButton pauseButton,
      @NonNull TextView playingCueTitle, @NonNull ImageButton previousCueButton,
      @NonNull ImageButton replay10Button, @NonNull ImageButton restartButton,
      @NonNull Button stopAllButton, @NonNull ImageButton stopButton,
      @NonNull TextView timeElapsedText, @NonNull TextView timeRemainingText,
      @NonNull ConstraintLayout topLayout, @NonNull ImageButton volumeButton) {
    this.rootView = rootView;
    this.cueDetailsDisplay = cueDetailsDisplay;
    this.divider = divider;
    this.elapsedSeekBar = elapsedSeekBar;
    this.forward10Button = forward10Button;
    this.goButton = goButton;
    this.hideAndShowButton = hideAndShowButton;
    this.nextCueButton = nextCueButton;
    this.pauseButton = pauseButton;
    this.playingCueTitle = playingCueTitle;
    this.previousCueButton = previousCueButton;
    this.replay10Button = replay10Button;
    this.restartButton = restartButton;
    this.stopAllButton = stopAllButton;
    this.stopButton = stopButton;
    this.timeElapsedText = timeElapsedText;
    this.timeRemainingText = timeRemainingText;
    this.topLayout = topLayout;
    this.volumeButton = volumeButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes give no LayoutParams until the view is added to
   * a container.
   */
  @NonNull
  public static FragmentControlPanelBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentControlPanelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the call returns the layout's own root; the parent
    // only supplies LayoutParams.
    View root = inflater.inflate(R.layout.fragment_control_panel, parent, false);
    // When true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentControlPanelBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported.
    int id;
    // Breaking out of this block skips the return and lands on the error path, with id holding the
    // id of the lookup that failed.
    missingId: {
      // This cast runs before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException even when every child is present.
      ConstraintLayout cueDetailsDisplay = (ConstraintLayout) rootView;

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.elapsed_seek_bar;
      SeekBar elapsedSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (elapsedSeekBar == null) {
        break missingId;
      }

      id = R.id.forward_10_button;
      ImageButton forward10Button = ViewBindings.findChildViewById(rootView, id);
      if (forward10Button == null) {
        break missingId;
      }

      id = R.id.go_button;
      Button goButton = ViewBindings.findChildViewById(rootView, id);
      if (goButton == null) {
        break missingId;
      }

      id = R.id.hideAndShowButton;
      ImageButton hideAndShowButton = ViewBindings.findChildViewById(rootView, id);
      if (hideAndShowButton == null) {
        break missingId;
      }

      id = R.id.next_cue_button;
      ImageButton nextCueButton = ViewBindings.findChildViewById(rootView, id);
      if (nextCueButton == null) {
        break missingId;
      }

      id = R.id.pause_button;
      ImageButton pauseButton = ViewBindings.findChildViewById(rootView, id);
      if (pauseButton == null) {
        break missingId;
      }

      id = R.id.playing_cue_title;
      TextView playingCueTitle = ViewBindings.findChildViewById(rootView, id);
      if (playingCueTitle == null) {
        break missingId;
      }

      id = R.id.previous_cue_button;
      ImageButton previousCueButton = ViewBindings.findChildViewById(rootView, id);
      if (previousCueButton == null) {
        break missingId;
      }

      id = R.id.replay_10_button;
      ImageButton replay10Button = ViewBindings.findChildViewById(rootView, id);
      if (replay10Button == null) {
        break missingId;
      }

      id = R.id.restart_button;
      ImageButton restartButton = ViewBindings.findChildViewById(rootView, id);
      if (restartButton == null) {
        break missingId;
      }

      id = R.id.stop_all_button;
      Button stopAllButton = ViewBindings.findChildViewById(rootView, id);
      if (stopAllButton == null) {
        break missingId;
      }

      id = R.id.stop_button;
      ImageButton stopButton = ViewBindings.findChildViewById(rootView, id);
      if (stopButton == null) {
        break missingId;
      }

      id = R.id.time_elapsed_text;
      TextView timeElapsedText = ViewBindings.findChildViewById(rootView, id);
      if (timeElapsedText == null) {
        break missingId;
      }

      id = R.id.time_remaining_text;
      TextView timeRemainingText = ViewBindings.findChildViewById(rootView, id);
      if (timeRemainingText == null) {
        break missingId;
      }

      id = R.id.top_layout;
      ConstraintLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.volume_button;
      ImageButton volumeButton = ViewBindings.findChildViewById(rootView, id);
      if (volumeButton == null) {
        break missingId;
      }

      // rootView goes in twice, as the root and as cueDetailsDisplay.
      return new FragmentControlPanelBinding((ConstraintLayout) rootView, cueDetailsDisplay,
          divider, elapsedSeekBar, forward10Button, goButton, hideAndShowButton, nextCueButton,
          pauseButton, playingCueTitle, previousCueButton, replay10Button, restartButton,
          stopAllButton, stopButton, timeElapsedText, timeRemainingText, topLayout, volumeButton);
    }
    // For example, if pause_button is absent the checks stop there, id is R.id.pause_button, and
    // the message ends with its full resource name, ending in id/pause_button. Ids after it are
    // never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
