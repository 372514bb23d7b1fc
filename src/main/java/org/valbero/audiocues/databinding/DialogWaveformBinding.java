/*
 * Gives typed access to the views of the waveform dialog layout: a WaveformSeekBar inside a
 * FrameLayout, play and seek buttons with a progress label, start and stop time fields with set
 * and go buttons, and ok, cancel and clear buttons. inflate builds the tree from
 * R.layout.dialog_waveform, attaches it to a parent only on request, and hands the root to bind.
 * bind resolves nineteen children by id in a fixed order, reuses the root as the container field,
 * and returns the full binding, or throws NullPointerException naming the first id not found.
 */
package org.valbero.audiocues.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvonor.lib.WaveformSeekBar;

import org.valbero.audiocues.R;

public final class DialogWaveformBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button clearButton;

  /**
   * Holds the same object as rootView rather than a separate child, so container and getRoot are
   * interchangeable.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView cueTitle;

  @NonNull
  public final TextView fileName;

  @NonNull
  public final Button goStartButton;

  @NonNull
  public final Button goStopButton;

  @NonNull
  public final Button okButton;

  @NonNull
  public final Button playPauseButton;

  @NonNull
  public final Button progressBackButton;

  @NonNull
  public final Button progressForwardButton;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final Button setStartButton;

  @NonNull
  public final Button setStopButton;

  @NonNull
  public final TextView startAtLabel;

  /**
   * Typed as EditText, so the layout must define an editable field under this id; a plain TextView
   * there would make the assignment in bind fail with ClassCastException.
   */
  @NonNull
  public final EditText startTimeText;

  @NonNull
  public final TextView stopAtLabel;

  @NonNull
  public final EditText stopTimeText;

  /**
   * waveformContainer and waveformSeekBar are each looked up from the root, so bind does not check
   * that the seek bar actually sits inside the container.
   */
  @NonNull
  public final FrameLayout waveformContainer;

  @NonNull
  public final WaveformSeekBar waveformSeekBar;

  /**
   * Private, so every instance comes from bind with all nineteen views resolved and the root
   * passed twice, as rootView and as container.
   */
  private DialogWaveformBinding(@NonNull ConstraintLayout rootView, @NonNull Button cancelButton,
      @NonNull Button clearButton, @NonNull ConstraintLayout container, @NonNull TextView cueTitle,
      @NonNull TextView fileName, @NonNull Button goStartButton, @NonNull Button goStopButton,
      @NonNull Button okButton, @NonNull Button playPauseButton,
      @NonNull Button progressBackButton, @NonNull Button progressForwardButton,
      @NonNull TextView progressText, @NonNull Button setStartButton,
      @NonNull Button setStopButton, @NonNull TextView startAtLabel,
      @NonNull EditText startTimeText, @NonNull TextView stopAtLabel,
      @NonNull EditText stopTimeText, @NonNull FrameLayout waveformContainer,
      @NonNull WaveformSeekBar waveformSeekBar) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.clearButton = clearButton;
    this.container = container;
    this.cueTitle = cueTitle;
    this.fileName = fileName;
    this.goStartButton = goStartButton;
    this.goStopButton = goStopButton;
    this.okButton = okButton;
    this.playPauseButton = playPauseButton;
    this.progressBackButton = progressBackButton;
    this.progressForwardButton = progressForwardButton;
    this.progressText = progressText;
    this.setStartButton = setStartButton;
    this.setStopButton = setStopButton;
    this.startAtLabel = startAtLabel;
    this.startTimeText = startTimeText;
    this.stopAtLabel = stopAtLabel;
    this.stopTimeText = stopTimeText;
    this.waveformContainer = waveformContainer;
    this.waveformSeekBar = waveformSeekBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWaveformBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching; the caller places the returned root, for
    // example as dialog content.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogWaveformBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the call returns the layout root, not the parent; when a parent is
    // given it still supplies the root's layout params.
    View root = inflater.inflate(R.layout.dialog_waveform, parent, false);
    if (attachToParent) {
      // Reached with a null parent this would throw, so a true attachToParent needs a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWaveformBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by resource name.
    int id;
    missingId: {
      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.clearButton;
      Button clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      // Taken from the root rather than by id; the cast throws ClassCastException when the layout
      // root is not a ConstraintLayout, before the remaining lookups run.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.cueTitle;
      TextView cueTitle = ViewBindings.findChildViewById(rootView, id);
      if (cueTitle == null) {
        break missingId;
      }

      id = R.id.fileName;
      TextView fileName = ViewBindings.findChildViewById(rootView, id);
      if (fileName == null) {
        break missingId;
      }

      id = R.id.goStartButton;
      Button goStartButton = ViewBindings.findChildViewById(rootView, id);
      if (goStartButton == null) {
        break missingId;
      }

      id = R.id.goStopButton;
      Button goStopButton = ViewBindings.findChildViewById(rootView, id);
      if (goStopButton == null) {
        break missingId;
      }

      id = R.id.okButton;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.playPauseButton;
      Button playPauseButton = ViewBindings.findChildViewById(rootView, id);
      if (playPauseButton == null) {
        break missingId;
      }

      id = R.id.progressBackButton;
      Button progressBackButton = ViewBindings.findChildViewById(rootView, id);
      if (progressBackButton == null) {
        break missingId;
      }

      id = R.id.progressForwardButton;
      Button progressForwardButton = ViewBindings.findChildViewById(rootView, id);
      if (progressForwardButton == null) {
        break missingId;
      }

      id = R.id.progressText;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.setStartButton;
      Button setStartButton = ViewBindings.findChildViewById(rootView, id);
      if (setStartButton == null) {
        break missingId;
      }

      id = R.id.setStopButton;
      Button setStopButton = ViewBindings.findChildViewById(rootView, id);
      if (setStopButton == null) {
        break missingId;
      }

      id = R.id.startAtLabel;
      TextView startAtLabel = ViewBindings.findChildViewById(rootView, id);
      if (startAtLabel == null) {
        break missingId;
      }

      id = R.id.startTimeText;
      EditText startTimeText = ViewBindings.findChildViewById(rootView, id);
      if (startTimeText == null) {
        break missingId;
      }

      id = R.id.stopAtLabel;
      TextView stopAtLabel = ViewBindings.findChildViewById(rootView, id);
      if (stopAtLabel == null) {
        break missingId;
      }

      id = R.id.stopTimeText;
      EditText stopTimeText = ViewBindings.findChildViewById(rootView, id);
      if (stopTimeText == null) {
        break missingId;
      }

      id = R.id.waveformContainer;
      FrameLayout waveformContainer = ViewBindings.findChildViewById(rootView, id);
      if (waveformContainer == null) {
        break missingId;
      }

      id = R.id.waveformSeekBar;
      WaveformSeekBar waveformSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (waveformSeekBar == null) {
        break missingId;
      }

      // Every local here has passed its null check, so the binding never holds a null view.
      return new DialogWaveformBinding((ConstraintLayout) rootView, cancelButton, clearButton,
          container, cueTitle, fileName, goStartButton, goStopButton, okButton, playPauseButton,
          progressBackButton, progressForwardButton, progressText, setStartButton, setStopButton,
          startAtLabel, startTimeText, stopAtLabel, stopTimeText, waveformContainer,
          waveformSeekBar);
    }
    // The id is the one whose lookup failed, giving a name such as
    // "org.valbero.audiocues:id/waveformSeekBar".
    String missingId = rootView.getResources().getResourceName(id);
    // For a layout lacking both startTimeText and stopTimeText, the lookups stop at startTimeText,
    // so only that name appears in the message.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
