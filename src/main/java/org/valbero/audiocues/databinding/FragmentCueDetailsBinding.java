/*
 * Gives typed access to the views of the fragment_cue_details layout, whose root is a ScrollView.
 * inflate builds the view tree and hands its root to bind. bind looks up 41 required child ids one
 * after another, stops at the first one not found and throws with that id's resource name; if all
 * are found, it builds the binding through the private constructor. Fields are final and set once,
 * so a binding describes the tree as it was at bind time.
 */
package org.valbero.audiocues.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.valbero.audiocues.R;

public final class FragmentCueDetailsBinding implements ViewBinding {
  /**
   * Root returned by getRoot; unlike the 41 other fields it is not found by id but is the view
   * bind was given, cast to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Found by id cb_play_now, while cbStopTarget uses the id cbStopTarget; the layout mixes
   * snake-case and camel-case ids, so search it by the R.id names used in bind, not by field
   * names.
   */
  @NonNull
  public final CheckBox cbPlayNow;

  @NonNull
  public final CheckBox cbStopTarget;

  /**
   * Each ConstraintLayout field is looked up by id and typed through its local in bind, so the
   * layout must use ConstraintLayout or a subclass for that id, or bind throws ClassCastException.
   */
  @NonNull
  public final ConstraintLayout delayLayout;

  @NonNull
  public final ConstraintLayout durationLayout;

  /**
   * Looked up by the snake-case id fade_in_duration_group; fadeOutDurationGroup, playTimesGroup,
   * startAtGroup, stopAtGroup and stopTargetGroup follow the same snake-case pattern.
   */
  @NonNull
  public final ConstraintLayout fadeInDurationGroup;

  @NonNull
  public final ConstraintLayout fadeOutDurationGroup;

  /**
   * A TextView found by id flicLabel, separate from tvFlicEvent; both must exist in the layout for
   * bind to succeed.
   */
  @NonNull
  public final TextView flicLabel;

  @NonNull
  public final ConstraintLayout flicLayout;

  @NonNull
  public final ConstraintLayout playTargetLayout;

  @NonNull
  public final ConstraintLayout playTimesGroup;

  @NonNull
  public final ConstraintLayout shortCueLayout;

  @NonNull
  public final ConstraintLayout startAtGroup;

  @NonNull
  public final ConstraintLayout stopAtGroup;

  @NonNull
  public final ConstraintLayout stopTargetGroup;

  @NonNull
  public final ConstraintLayout targetLayout;

  @NonNull
  public final ConstraintLayout triggerLayout;

  /**
   * Most TextView fields here come in pairs, a value view and a matching Label view, and bind
   * requires both of each pair.
   */
  @NonNull
  public final TextView tvDelay;

  @NonNull
  public final TextView tvDelayLabel;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvDurationLabel;

  @NonNull
  public final TextView tvFadeInDuration;

  @NonNull
  public final TextView tvFadeInDurationLabel;

  @NonNull
  public final TextView tvFadeOutDuration;

  @NonNull
  public final TextView tvFadeOutDurationLabel;

  @NonNull
  public final TextView tvFlicEvent;

  @NonNull
  public final TextView tvPlayTimes;

  @NonNull
  public final TextView tvPlayTimesLabel;

  /**
   * Capitalised ShortCut, while the next field is tvShortcut; each matches its id exactly
   * (R.id.tvShortCutLabel and R.id.tvShortcut), so renaming an id in the layout also means
   * changing its lookup in bind.
   */
  @NonNull
  public final TextView tvShortCutLabel;

  @NonNull
  public final TextView tvShortcut;

  @NonNull
  public final TextView tvStartAt;

  @NonNull
  public final TextView tvStartAtLabel;

  @NonNull
  public final TextView tvStopAt;

  @NonNull
  public final TextView tvStopAtLabel;

  @NonNull
  public final TextView tvTarget;

  @NonNull
  public final TextView tvTargetLabel;

  /**
   * The one TextView here with no matching Label view; it is still required, so a layout without
   * tvTitle makes bind throw.
   */
  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTrigger;

  @NonNull
  public final TextView tvTriggerLabel;

  @NonNull
  public final TextView tvVolume;

  @NonNull
  public final TextView tvVolumeLabel;

  /**
   * Last field and last lookup in bind; if it alone is missing, all 40 earlier lookups run before
   * the failure is reported.
   */
  @NonNull
  public final ConstraintLayout volumeLayout;

  /**
   * Private, so the only way to get an instance is bind, which has already checked every argument;
   * the parameter order must match bind's return statement, since most parameters share a type and
   * a swap would compile but wire the wrong view.
   */
  private FragmentCueDetailsBinding(@NonNull ScrollView rootView, @NonNull CheckBox cbPlayNow,
      @NonNull CheckBox cbStopTarget, @NonNull ConstraintLayout delayLayout,
      @NonNull ConstraintLayout durationLayout, @NonNull ConstraintLayout fadeInDurationGroup,
      @NonNull ConstraintLayout fadeOutDurationGroup, @NonNull TextView flicLabel,
      @NonNull ConstraintLayout flicLayout, @NonNull ConstraintLayout playTargetLayout,
      @NonNull ConstraintLayout playTimesGroup, @NonNull ConstraintLayout shortCueLayout,
      @NonNull ConstraintLayout startAtGroup, @NonNull ConstraintLayout stopAtGroup,
      @NonNull ConstraintLayout stopTargetGroup, @NonNull ConstraintLayout targetLayout,
      @NonNull ConstraintLayout triggerLayout, @NonNull TextView tvDelay,
      @NonNull TextView tvDelayLabel, @NonNull TextView tvDuration,
      @NonNull TextView tvDurationLabel, @NonNull TextView tvFadeInDuration,
      @NonNull TextView tvFadeInDurationLabel, @NonNull TextView tvFadeOutDuration,
      @NonNull TextView tvFadeOutDurationLabel, @NonNull TextView tvFlicEvent,
      @NonNull TextView tvPlayTimes, @NonNull TextView tvPlayTimesLabel,
      @NonNull TextView tvShortCutLabel, @NonNull TextView tvShortcut, @NonNull TextView tvStartAt,
      @NonNull TextView tvStartAtLabel, @NonNull TextView tvStopAt,
      @NonNull TextView tvStopAtLabel, @NonNull TextView tvTarget,
      @NonNull TextView tvTargetLabel, @NonNull TextView tvTitle, @NonNull TextView tvTrigger,
      @NonNull TextView tvTriggerLabel, @NonNull TextView tvVolume,
      @NonNull TextView tvVolumeLabel, @NonNull ConstraintLayout volumeLayout) {
    this.rootView = rootView;
    this.cbPlayNow = cbPlayNow;
    this.cbStopTarget = cbStopTarget;
    this.delayLayout = delayLayout;
    this.durationLayout = durationLayout;
    this.fadeInDurationGroup = fadeInDurationGroup;
    this.fadeOutDurationGroup = fadeOutDurationGroup;
    this.flicLabel = flicLabel;
    this.flicLayout = flicLayout;
    this.playTargetLayout = playTargetLayout;
    this.playTimesGroup = playTimesGroup;
    this.shortCueLayout = shortCueLayout;
    this.startAtGroup = startAtGroup;
    this.stopAtGroup = stopAtGroup;
    this.stopTargetGroup = stopTargetGroup;
    this.targetLayout = targetLayout;
    this.triggerLayout = triggerLayout;
    this.tvDelay = tvDelay;
    this.tvDelayLabel = tvDelayLabel;
    this.tvDuration = tvDuration;
    this.tvDurationLabel = tvDurationLabel;
    this.tvFadeInDuration = tvFadeInDuration;
    this.tvFadeInDurationLabel = tvFadeInDurationLabel;
    this.tvFadeOutDuration = tvFadeOutDuration;
    this.tvFadeOutDurationLabel = tvFadeOutDurationLabel;
    this.tvFlicEvent = tvFlicEvent;
    this.tvPlayTimes = tvPlayTimes;
    this.tvPlayTimesLabel = tvPlayTimesLabel;
    this.tvShortCutLabel = tvShortCutLabel;
    this.tvShortcut = tvShortcut;
    this.tvStartAt = tvStartAt;
    this.tvStartAtLabel = tvStartAtLabel;
    this.tvStopAt = tvStopAt;
    this.tvStopAtLabel = tvStopAtLabel;
    this.tvTarget = tvTarget;
    this.tvTargetLabel = tvTargetLabel;
    this.tvTitle = tvTitle;
    this.tvTrigger = tvTrigger;
    this.tvTriggerLabel = tvTriggerLabel;
    this.tvVolume = tvVolume;
    this.tvVolumeLabel = tvVolumeLabel;
    this.volumeLayout = volumeLayout;
  }

  /**
   * Returns ScrollView rather than View, a covariant override of ViewBinding.getRoot, so callers
   * can use scroll methods on the root without a cast.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCueDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_width and layout_height from the XML are not turned
    // into layout params until the caller attaches the view.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCueDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root, which bind needs, instead of
    // the parent; parent still supplies layout params, and attaching is done below.
    View root = inflater.inflate(R.layout.fragment_cue_details, parent, false);
    // Requires a non-null parent when attachToParent is true, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Unlike the lookups, the cast of the root to ScrollView happens only in the final return, so a
   * layout missing an id reports the missing view even if its root has the wrong type;
   * ClassCastException for the root arises only once every id is present.
   */
  @NonNull
  public static FragmentCueDetailsBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is overwritten before each lookup, so on a break it holds the id of the first missing
    // view, which the code after this block turns into the error message.
    missingId: {
      id = R.id.cb_play_now;
      // findChildViewById returns null when the id is absent; its result is typed by the local, so
      // a view of another class throws ClassCastException here rather than breaking out.
      CheckBox cbPlayNow = ViewBindings.findChildViewById(rootView, id);
      if (cbPlayNow == null) {
        break missingId;
      }

      // Camel-case id, unlike cb_play_now above; each R.id name must match the layout's id
      // exactly, whatever its style.
      id = R.id.cbStopTarget;
      CheckBox cbStopTarget = ViewBindings.findChildViewById(rootView, id);
      if (cbStopTarget == null) {
        break missingId;
      }

      id = R.id.delayLayout;
      ConstraintLayout delayLayout = ViewBindings.findChildViewById(rootView, id);
      if (delayLayout == null) {
        break missingId;
      }

      id = R.id.durationLayout;
      ConstraintLayout durationLayout = ViewBindings.findChildViewById(rootView, id);
      if (durationLayout == null) {
        break missingId;
      }

      // One of the snake-case group ids; the group fields are ConstraintLayout, so the layout must
      // declare that type for this id.
      id = R.id.fade_in_duration_group;
      ConstraintLayout fadeInDurationGroup = ViewBindings.findChildViewById(rootView, id);
      if (fadeInDurationGroup == null) {
        break missingId;
      }

      id = R.id.fade_out_duration_group;
      ConstraintLayout fadeOutDurationGroup = ViewBindings.findChildViewById(rootView, id);
      if (fadeOutDurationGroup == null) {
        break missingId;
      }

      id = R.id.flicLabel;
      TextView flicLabel = ViewBindings.findChildViewById(rootView, id);
      if (flicLabel == null) {
        break missingId;
      }

      id = R.id.flicLayout;
      ConstraintLayout flicLayout = ViewBindings.findChildViewById(rootView, id);
      if (flicLayout == null) {
        break missingId;
      }

      id = R.id.playTargetLayout;
      ConstraintLayout playTargetLayout = ViewBindings.findChildViewById(rootView, id);
      if (playTargetLayout == null) {
        break missingId;
      }

      id = R.id.play_times_group;
      ConstraintLayout playTimesGroup = ViewBindings.findChildViewById(rootView, id);
      if (playTimesGroup == null) {
        break missingId;
      }

      id = R.id.shortCueLayout;
      ConstraintLayout shortCueLayout = ViewBindings.findChildViewById(rootView, id);
      if (shortCueLayout == null) {
        break missingId;
      }

      id = R.id.start_at_group;
      ConstraintLayout startAtGroup = ViewBindings.findChildViewById(rootView, id);
      if (startAtGroup == null) {
        break missingId;
      }

      id = R.id.stop_at_group;
      ConstraintLayout stopAtGroup = ViewBindings.findChildViewById(rootView, id);
      if (stopAtGroup == null) {
        break missingId;
      }

      id = R.id.stop_target_group;
      ConstraintLayout stopTargetGroup = ViewBindings.findChildViewById(rootView, id);
      if (stopTargetGroup == null) {
        break missingId;
      }

      id = R.id.targetLayout;
      ConstraintLayout targetLayout = ViewBindings.findChildViewById(rootView, id);
      if (targetLayout == null) {
        break missingId;
      }

      id = R.id.triggerLayout;
      ConstraintLayout triggerLayout = ViewBindings.findChildViewById(rootView, id);
      if (triggerLayout == null) {
        break missingId;
      }

      // From here the TextView lookups run in the same order as the fields; a layout missing both
      // tvDelay and tvTitle reports tvDelay, because the first failed lookup ends the block.
      id = R.id.tvDelay;
      TextView tvDelay = ViewBindings.findChildViewById(rootView, id);
      if (tvDelay == null) {
        break missingId;
      }

      id = R.id.tvDelayLabel;
      TextView tvDelayLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDelayLabel == null) {
        break missingId;
      }

      id = R.id.tvDuration;
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvDurationLabel;
      TextView tvDurationLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvDurationLabel == null) {
        break missingId;
      }

      id = R.id.tvFadeInDuration;
      TextView tvFadeInDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvFadeInDuration == null) {
        break missingId;
      }

      id = R.id.tvFadeInDurationLabel;
      TextView tvFadeInDurationLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvFadeInDurationLabel == null) {
        break missingId;
      }

      id = R.id.tvFadeOutDuration;
      TextView tvFadeOutDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvFadeOutDuration == null) {
        break missingId;
      }

      id = R.id.tvFadeOutDurationLabel;
      TextView tvFadeOutDurationLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvFadeOutDurationLabel == null) {
        break missingId;
      }

      id = R.id.tvFlicEvent;
      TextView tvFlicEvent = ViewBindings.findChildViewById(rootView, id);
      if (tvFlicEvent == null) {
        break missingId;
      }

      id = R.id.tvPlayTimes;
      TextView tvPlayTimes = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayTimes == null) {
        break missingId;
      }

      id = R.id.tvPlayTimesLabel;
      TextView tvPlayTimesLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvPlayTimesLabel == null) {
        break missingId;
      }

      // Uses ShortCut, while the next lookup uses R.id.tvShortcut; the two ids differ in case and
      // neither is a typo to correct on one side only.
      id = R.id.tvShortCutLabel;
      TextView tvShortCutLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvShortCutLabel == null) {
        break missingId;
      }

      id = R.id.tvShortcut;
      TextView tvShortcut = ViewBindings.findChildViewById(rootView, id);
      if (tvShortcut == null) {
        break missingId;
      }

      id = R.id.tvStartAt;
      TextView tvStartAt = ViewBindings.findChildViewById(rootView, id);
      if (tvStartAt == null) {
        break missingId;
      }

      id = R.id.tvStartAtLabel;
      TextView tvStartAtLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvStartAtLabel == null) {
        break missingId;
      }

      id = R.id.tvStopAt;
      TextView tvStopAt = ViewBindings.findChildViewById(rootView, id);
      if (tvStopAt == null) {
        break missingId;
      }

      id = R.id.tvStopAtLabel;
      TextView tvStopAtLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvStopAtLabel == null) {
        break missingId;
      }

      id = R.id.tvTarget;
      TextView tvTarget = ViewBindings.findChildViewById(rootView, id);
      if (tvTarget == null) {
        break missingId;
      }

      id = R.id.tvTargetLabel;
      TextView tvTargetLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvTargetLabel == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tvTrigger;
      TextView tvTrigger = ViewBindings.findChildViewById(rootView, id);
      if (tvTrigger == null) {
        break missingId;
      }

      id = R.id.tvTriggerLabel;
      TextView tvTriggerLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvTriggerLabel == null) {
        break missingId;
      }

      id = R.id.tvVolume;
      TextView tvVolume = ViewBindings.findChildViewById(rootView, id);
      if (tvVolume == null) {
        break missingId;
      }

      id = R.id.tvVolumeLabel;
      TextView tvVolumeLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvVolumeLabel == null) {
        break missingId;
      }

      // Last lookup: when only this id is missing, every other lookup has already succeeded before
      // the error is raised.
      id = R.id.volumeLayout;
      ConstraintLayout volumeLayout = ViewBindings.findChildViewById(rootView, id);
      if (volumeLayout == null) {
        break missingId;
      }

      // Reached only when all 41 lookups found a view; the ScrollView cast is the last check, and
      // the arguments must follow the constructor's parameter order exactly.
      return new FragmentCueDetailsBinding((ScrollView) rootView, cbPlayNow, cbStopTarget,
          delayLayout, durationLayout, fadeInDurationGroup, fadeOutDurationGroup, flicLabel,
          flicLayout, playTargetLayout, playTimesGroup, shortCueLayout, startAtGroup, stopAtGroup,
          stopTargetGroup, targetLayout, triggerLayout, tvDelay, tvDelayLabel, tvDuration,
          tvDurationLabel, tvFadeInDuration, tvFadeInDurationLabel, tvFadeOutDuration,
          tvFadeOutDurationLabel, tvFlicEvent, tvPlayTimes, tvPlayTimesLabel, tvShortCutLabel,
          tvShortcut, tvStartAt, tvStartAtLabel, tvStopAt, tvStopAtLabel, tvTarget, tvTargetLabel,
          tvTitle, tvTrigger, tvTriggerLabel, tvVolume, tvVolumeLabel, volumeLayout);
    }
    // getResourceName yields the package:type/entry form, so for a layout without tvVolume the
    // message ends in id/tvVolume rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    // Reported as NullPointerException though nothing null was dereferenced; code that handles a
    // missing required view must catch this type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
