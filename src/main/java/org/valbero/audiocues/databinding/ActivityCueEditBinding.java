/*
 * Holds typed references to the views of the cue-edit screen's layout so callers can reach them
 * without repeated lookups or casts. Control enters through one of the two inflate methods, which
 * build the view tree and pass its root to bind. bind can also be called directly on a tree
 * inflated elsewhere. bind looks up each required child by id in a fixed order and stops with a
 * NullPointerException naming the first id it cannot find; otherwise it passes every view to the
 * private constructor. The object keeps nothing but those final references, and getRoot returns
 * the top-level CoordinatorLayout that contains them all.
 */
package org.valbero.audiocues.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.valbero.audiocues.R;

/**
 * The class is final and its constructor is private, so an instance can only come from inflate or
 * bind, and every instance has passed all of bind's null checks.
 */
public final class ActivityCueEditBinding implements ViewBinding {
    /**
     * The top of the bound tree. bind stores this same object in coordinatorLayout too, so both
     * fields always refer to one view.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final CheckBox cbPlayNow;

    @NonNull
    public final CheckBox cbStopTarget;

    /**
     * Unlike the other fields, this one is not found by id. bind fills it by casting rootView
     * itself, so it is the same object that getRoot returns.
     */
    @NonNull
    public final CoordinatorLayout coordinatorLayout;

    /**
     * Group containers and the views inside them are bound as separate fields. Changing a group
     * through its field leaves the child fields pointing at the same child views.
     */
    @NonNull
    public final LinearLayout delayGroup;

    @NonNull
    public final LinearLayout durationGroup;

    @NonNull
    public final EditText etCueNumber;

    @NonNull
    public final EditText etDelay;

    @NonNull
    public final EditText etDuration;

    @NonNull
    public final EditText etFadeInDuration;

    @NonNull
    public final EditText etFadeOutDuration;

    @NonNull
    public final EditText etLeftVolume;

    @NonNull
    public final EditText etLoopTimes;

    @NonNull
    public final EditText etMasterVolume;

    @NonNull
    public final EditText etRightVolume;

    @NonNull
    public final EditText etStartTime;

    /**
     * Filled from the id et_stop_time, whose spelling differs from the field name. Renaming either
     * the field or the layout id needs the matching change in bind.
     */
    @NonNull
    public final EditText etStopTime;

    @NonNull
    public final EditText etTitle;

    /**
     * Filled from the underscored id fade_in_duration_group. The fade-out, play-now, play-times,
     * start-time, stop-target, stop-time and volume groups are also filled from underscored ids.
     */
    @NonNull
    public final LinearLayout fadeInDurationGroup;

    @NonNull
    public final LinearLayout fadeOutDurationGroup;

    /**
     * This field is an ImageView, while flicButton, pickerButton, shortcutButton, volumeButton and
     * waveFormButton are ImageButtons. The layout's view under this id must be an ImageView or a
     * subclass, or bind fails on the cast.
     */
    @NonNull
    public final ImageView fadeOutInfoIcon;

    @NonNull
    public final ImageButton flicButton;

    @NonNull
    public final LinearLayout flicLayout;

    @NonNull
    public final ImageButton pickerButton;

    @NonNull
    public final LinearLayout playNowGroup;

    @NonNull
    public final LinearLayout playTimesGroup;

    /**
     * This group and its two buttons, radioInfinite and radioPlays, are each looked up from
     * rootView rather than from the group. Each of them needs its own id in the layout.
     */
    @NonNull
    public final RadioGroup radioGroupPlays;

    @NonNull
    public final RadioButton radioInfinite;

    @NonNull
    public final RadioButton radioPlays;

    @NonNull
    public final ImageButton shortcutButton;

    /**
     * Held as a plain Spinner. Nothing in this class sets an adapter, a selection or a listener on
     * it.
     */
    @NonNull
    public final Spinner spinTriggerType;

    /**
     * This is the only ConstraintLayout field. Each field is typed to the exact class bind assigns
     * it to, so a view of an unrelated class under this id fails in bind with a
     * ClassCastException.
     */
    @NonNull
    public final ConstraintLayout startStopLayout;

    @NonNull
    public final LinearLayout startTimeGroup;

    @NonNull
    public final LinearLayout stopTargetGroup;

    @NonNull
    public final LinearLayout stopTimeGroup;

    /**
     * Typed as the androidx.appcompat Toolbar from the imports, not the platform
     * android.widget.Toolbar. The view under this id must be the appcompat class or a subclass.
     */
    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView tvDelayLabel;

    @NonNull
    public final TextView tvDuration;

    @NonNull
    public final TextView tvDurationLabel;

    @NonNull
    public final TextView tvFadeInDurationLabel;

    @NonNull
    public final TextView tvFadeOutDurationLabel;

    @NonNull
    public final TextView tvFlicButton;

    @NonNull
    public final TextView tvFlicButtonLabel;

    @NonNull
    public final TextView tvNumberLabel;

    @NonNull
    public final TextView tvPlayTimesLabel;

    @NonNull
    public final TextView tvShortcut;

    @NonNull
    public final TextView tvShortcutLabel;

    @NonNull
    public final TextView tvStartTimeLabel;

    @NonNull
    public final TextView tvStopTimeLabel;

    @NonNull
    public final TextView tvTarget;

    @NonNull
    public final TextView tvTargetLabel;

    @NonNull
    public final TextView tvTitleLabel;

    @NonNull
    public final TextView tvTriggerLabel;

    @NonNull
    public final TextView tvVolumeLabel;

    @NonNull
    public final ImageButton volumeButton;

    @NonNull
    public final LinearLayout volumeGroup;

    @NonNull
    public final ImageButton waveFormButton;

    /**
     * Private, so only bind can create an instance, and only after every lookup has succeeded. The
     * parameters are positional, and many share a type: twelve are EditText and eighteen are
     * TextView. Swapping two same-typed arguments in bind's call would still compile but would
     * wire those fields to the wrong views.
     */
    private ActivityCueEditBinding(@NonNull CoordinatorLayout rootView, @NonNull CheckBox cbPlayNow,
            @NonNull CheckBox cbStopTarget, @NonNull CoordinatorLayout coordinatorLayout,
            @NonNull LinearLayout delayGroup, @NonNull LinearLayout durationGroup,
            @NonNull EditText etCueNumber, @NonNull EditText etDelay, @NonNull EditText etDuration,
            @NonNull EditText etFadeInDuration, @NonNull EditText etFadeOutDuration,
            @NonNull EditText etLeftVolume, @NonNull EditText etLoopTimes,
            @NonNull EditText etMasterVolume, @NonNull EditText etRightVolume,
            @NonNull EditText etStartTime, @NonNull EditText etStopTime, @NonNull EditText etTitle,
            @NonNull LinearLayout fadeInDurationGroup, @NonNull LinearLayout fadeOutDurationGroup,
            @NonNull ImageView fadeOutInfoIcon, @NonNull ImageButton flicButton,
            @NonNull LinearLayout flicLayout, @NonNull ImageButton pickerButton,
            @NonNull LinearLayout playNowGroup, @NonNull LinearLayout playTimesGroup,
            @NonNull RadioGroup radioGroupPlays, @NonNull RadioButton radioInfinite,
            @NonNull RadioButton radioPlays, @NonNull ImageButton shortcutButton,
            @NonNull Spinner spinTriggerType, @NonNull ConstraintLayout startStopLayout,
            @NonNull LinearLayout startTimeGroup, @NonNull LinearLayout stopTargetGroup,
            @NonNull LinearLayout stopTimeGroup, @NonNull Toolbar toolbar,
            @NonNull TextView tvDelayLabel, @NonNull TextView tvDuration,
            @NonNull TextView tvDurationLabel, @NonNull TextView tvFadeInDurationLabel,
            @NonNull TextView tvFadeOutDurationLabel, @NonNull TextView tvFlicButton,
            @NonNull TextView tvFlicButtonLabel, @NonNull TextView tvNumberLabel,
            @NonNull TextView tvPlayTimesLabel, @NonNull TextView tvShortcut,
            @NonNull TextView tvShortcutLabel, @NonNull TextView tvStartTimeLabel,
            @NonNull TextView tvStopTimeLabel, @NonNull TextView tvTarget,
            @NonNull TextView tvTargetLabel, @NonNull TextView tvTitleLabel,
            @NonNull TextView tvTriggerLabel, @NonNull TextView tvVolumeLabel,
            @NonNull ImageButton volumeButton, @NonNull LinearLayout volumeGroup,
            @NonNull ImageButton waveFormButton) {
        // These are plain reference assignments with no checks of their own. The non-null
        // guarantee on every field rests entirely on bind, so any other call path into this
        // constructor would have to repeat those checks.
        this.rootView = rootView;
        this.cbPlayNow = cbPlayNow;
        this.cbStopTarget = cbStopTarget;
        this.coordinatorLayout = coordinatorLayout;
        this.delayGroup = delayGroup;
        this.durationGroup = durationGroup;
        this.etCueNumber = etCueNumber;
        this.etDelay = etDelay;
        this.etDuration = etDuration;
        this.etFadeInDuration = etFadeInDuration;
        this.etFadeOutDuration = etFadeOutDuration;
        this.etLeftVolume = etLeftVolume;
        this.etLoopTimes = etLoopTimes;
        this.etMasterVolume = etMasterVolume;
        this.etRightVolume = etRightVolume;
        this.etStartTime = etStartTime;
        this.etStopTime = etStopTime;
        this.etTitle = etTitle;
        this.fadeInDurationGroup = fadeInDurationGroup;
        this.fadeOutDurationGroup = fadeOutDurationGroup;
        this.fadeOutInfoIcon = fadeOutInfoIcon;
        this.flicButton = flicButton;
        this.flicLayout = flicLayout;
        this.pickerButton = pickerButton;
        this.playNowGroup = playNowGroup;
        this.playTimesGroup = playTimesGroup;
        this.radioGroupPlays = radioGroupPlays;
        this.radioInfinite = radioInfinite;
        this.radioPlays = radioPlays;
        this.shortcutButton = shortcutButton;
        this.spinTriggerType = spinTriggerType;
        this.startStopLayout = startStopLayout;
        this.startTimeGroup = startTimeGroup;
        this.stopTargetGroup = stopTargetGroup;
        this.stopTimeGroup = stopTimeGroup;
        this.toolbar = toolbar;
        this.tvDelayLabel = tvDelayLabel;
        this.tvDuration = tvDuration;
        this.tvDurationLabel = tvDurationLabel;
        this.tvFadeInDurationLabel = tvFadeInDurationLabel;
        this.tvFadeOutDurationLabel = tvFadeOutDurationLabel;
        this.tvFlicButton = tvFlicButton;
        this.tvFlicButtonLabel = tvFlicButtonLabel;
        this.tvNumberLabel = tvNumberLabel;
        this.tvPlayTimesLabel = tvPlayTimesLabel;
        this.tvShortcut = tvShortcut;
        this.tvShortcutLabel = tvShortcutLabel;
        this.tvStartTimeLabel = tvStartTimeLabel;
        this.tvStopTimeLabel = tvStopTimeLabel;
        this.tvTarget = tvTarget;
        this.tvTargetLabel = tvTargetLabel;
        this.tvTitleLabel = tvTitleLabel;
        this.tvTriggerLabel = tvTriggerLabel;
        this.tvVolumeLabel = tvVolumeLabel;
        this.volumeButton = volumeButton;
        this.volumeGroup = volumeGroup;
        this.waveFormButton = waveFormButton;
    }

    /**
     * Satisfies ViewBinding by returning the stored root. The return type is narrowed to
     * CoordinatorLayout, so callers get the concrete class without a cast.
     */
    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent and no attachment. With a null parent, LayoutInflater builds no
     * parent-specific LayoutParams for the root, so whatever code later adds this view decides its
     * layout params.
     */
    @NonNull
    public static ActivityCueEditBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates the layout and binds it. When attachToParent is true, parent must be non-null,
     * because addView is called on it directly.
     */
    @NonNull
    public static ActivityCueEditBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always passes false to LayoutInflater, even when the caller asked to attach. With a
        // non-null parent, LayoutInflater still builds LayoutParams for the root from that parent.
        // With false, it returns the inflated root rather than the parent, and bind needs the root
        // as its argument.
        View root = inflater.inflate(R.layout.activity_cue_edit, parent, false);
        if (attachToParent) {
            // Attaching here, after inflation, gives the same visible result as inflating with
            // attach set to true, while the code still holds the new root.
            parent.addView(root);
        }
        // bind throws if the layout lacks any required view. When attachToParent was true, the
        // root has already been added to parent by this point and stays there if bind throws.
        return bind(root);
    }

    /**
     * Works on any view tree, not only one built by inflate, as long as its root is a
     * CoordinatorLayout and every id below maps to a view of the expected class.
     * ViewBindings.findChildViewById searches the children of rootView and their descendants, and
     * returns null on a miss. The first miss leaves the labeled block and ends in an exception, so
     * a partial binding is never returned.
     */
    @NonNull
    public static ActivityCueEditBinding bind(@NonNull View rootView) {
        // When a required view is missing, id holds the id of that view.
        int id;
        // Inside this labeled block, a failed lookup exits with break missingId. That skips the
        // constructor call and falls through to the error path with id still set.
        missingId: {
            // id is assigned before each lookup, never after, so at a break it names exactly the
            // view that was just tried.
            id = R.id.cbPlayNow;
            CheckBox cbPlayNow = ViewBindings.findChildViewById(rootView, id);
            if (cbPlayNow == null) {
                break missingId;
            }

            id = R.id.cbStopTarget;
            CheckBox cbStopTarget = ViewBindings.findChildViewById(rootView, id);
            if (cbStopTarget == null) {
                break missingId;
            }

            // The root is cast rather than looked up. If the tree's root is not a
            // CoordinatorLayout, this throws ClassCastException. That only happens after cbPlayNow
            // and cbStopTarget were found, because a miss on either breaks out first.
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

            id = R.id.delayGroup;
            LinearLayout delayGroup = ViewBindings.findChildViewById(rootView, id);
            if (delayGroup == null) {
                break missingId;
            }

            id = R.id.durationGroup;
            LinearLayout durationGroup = ViewBindings.findChildViewById(rootView, id);
            if (durationGroup == null) {
                break missingId;
            }

            id = R.id.etCueNumber;
            EditText etCueNumber = ViewBindings.findChildViewById(rootView, id);
            if (etCueNumber == null) {
                break missingId;
            }

            // Checks run in this fixed order. If both etDelay and toolbar were absent, the break
            // after etDelay fires first and the exception names etDelay; toolbar is never tried.
            id = R.id.etDelay;
            EditText etDelay = ViewBindings.findChildViewById(rootView, id);
            if (etDelay == null) {
                break missingId;
            }

            id = R.id.etDuration;
            EditText etDuration = ViewBindings.findChildViewById(rootView, id);
            if (etDuration == null) {
                break missingId;
            }

            id = R.id.etFadeInDuration;
            EditText etFadeInDuration = ViewBindings.findChildViewById(rootView, id);
            if (etFadeInDuration == null) {
                break missingId;
            }

            id = R.id.etFadeOutDuration;
            EditText etFadeOutDuration = ViewBindings.findChildViewById(rootView, id);
            if (etFadeOutDuration == null) {
                break missingId;
            }

            id = R.id.etLeftVolume;
            EditText etLeftVolume = ViewBindings.findChildViewById(rootView, id);
            if (etLeftVolume == null) {
                break missingId;
            }

            id = R.id.etLoopTimes;
            EditText etLoopTimes = ViewBindings.findChildViewById(rootView, id);
            if (etLoopTimes == null) {
                break missingId;
            }

            id = R.id.etMasterVolume;
            EditText etMasterVolume = ViewBindings.findChildViewById(rootView, id);
            if (etMasterVolume == null) {
                break missingId;
            }

            id = R.id.etRightVolume;
            EditText etRightVolume = ViewBindings.findChildViewById(rootView, id);
            if (etRightVolume == null) {
                break missingId;
            }

            id = R.id.etStartTime;
            EditText etStartTime = ViewBindings.findChildViewById(rootView, id);
            if (etStartTime == null) {
                break missingId;
            }

            // Uses the id et_stop_time, while the local variable and the constructor argument
            // follow the field name etStopTime.
            id = R.id.et_stop_time;
            EditText etStopTime = ViewBindings.findChildViewById(rootView, id);
            if (etStopTime == null) {
                break missingId;
            }

            id = R.id.etTitle;
            EditText etTitle = ViewBindings.findChildViewById(rootView, id);
            if (etTitle == null) {
                break missingId;
            }

            id = R.id.fade_in_duration_group;
            LinearLayout fadeInDurationGroup = ViewBindings.findChildViewById(rootView, id);
            if (fadeInDurationGroup == null) {
                break missingId;
            }

            id = R.id.fade_out_duration_group;
            LinearLayout fadeOutDurationGroup = ViewBindings.findChildViewById(rootView, id);
            if (fadeOutDurationGroup == null) {
                break missingId;
            }

            id = R.id.fadeOutInfoIcon;
            ImageView fadeOutInfoIcon = ViewBindings.findChildViewById(rootView, id);
            if (fadeOutInfoIcon == null) {
                break missingId;
            }

            id = R.id.flicButton;
            ImageButton flicButton = ViewBindings.findChildViewById(rootView, id);
            if (flicButton == null) {
                break missingId;
            }

            id = R.id.flicLayout;
            LinearLayout flicLayout = ViewBindings.findChildViewById(rootView, id);
            if (flicLayout == null) {
                break missingId;
            }

            id = R.id.pickerButton;
            ImageButton pickerButton = ViewBindings.findChildViewById(rootView, id);
            if (pickerButton == null) {
                break missingId;
            }

            id = R.id.play_now_group;
            LinearLayout playNowGroup = ViewBindings.findChildViewById(rootView, id);
            if (playNowGroup == null) {
                break missingId;
            }

            id = R.id.play_times_group;
            LinearLayout playTimesGroup = ViewBindings.findChildViewById(rootView, id);
            if (playTimesGroup == null) {
                break missingId;
            }

            id = R.id.radioGroupPlays;
            RadioGroup radioGroupPlays = ViewBindings.findChildViewById(rootView, id);
            if (radioGroupPlays == null) {
                break missingId;
            }

            // Looked up from rootView, not from radioGroupPlays. This check proves the button
            // exists somewhere in the tree, not that it sits inside the group.
            id = R.id.radioInfinite;
            RadioButton radioInfinite = ViewBindings.findChildViewById(rootView, id);
            if (radioInfinite == null) {
                break missingId;
            }

            id = R.id.radioPlays;
            RadioButton radioPlays = ViewBindings.findChildViewById(rootView, id);
            if (radioPlays == null) {
                break missingId;
            }

            id = R.id.shortcutButton;
            ImageButton shortcutButton = ViewBindings.findChildViewById(rootView, id);
            if (shortcutButton == null) {
                break missingId;
            }

            id = R.id.spinTriggerType;
            Spinner spinTriggerType = ViewBindings.findChildViewById(rootView, id);
            if (spinTriggerType == null) {
                break missingId;
            }

            id = R.id.startStopLayout;
            ConstraintLayout startStopLayout = ViewBindings.findChildViewById(rootView, id);
            if (startStopLayout == null) {
                break missingId;
            }

            id = R.id.start_time_group;
            LinearLayout startTimeGroup = ViewBindings.findChildViewById(rootView, id);
            if (startTimeGroup == null) {
                break missingId;
            }

            id = R.id.stop_target_group;
            LinearLayout stopTargetGroup = ViewBindings.findChildViewById(rootView, id);
            if (stopTargetGroup == null) {
                break missingId;
            }

            id = R.id.stop_time_group;
            LinearLayout stopTimeGroup = ViewBindings.findChildViewById(rootView, id);
            if (stopTimeGroup == null) {
                break missingId;
            }

            // The declared local type adds an implicit cast to the generic result. A view of
            // another Toolbar class under this id therefore fails with ClassCastException, not
            // with the missing-view exception.
            id = R.id.toolbar;
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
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

            id = R.id.tvFadeInDurationLabel;
            TextView tvFadeInDurationLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvFadeInDurationLabel == null) {
                break missingId;
            }

            id = R.id.tvFadeOutDurationLabel;
            TextView tvFadeOutDurationLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvFadeOutDurationLabel == null) {
                break missingId;
            }

            id = R.id.tvFlicButton;
            TextView tvFlicButton = ViewBindings.findChildViewById(rootView, id);
            if (tvFlicButton == null) {
                break missingId;
            }

            id = R.id.tvFlicButtonLabel;
            TextView tvFlicButtonLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvFlicButtonLabel == null) {
                break missingId;
            }

            id = R.id.tvNumberLabel;
            TextView tvNumberLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvNumberLabel == null) {
                break missingId;
            }

            id = R.id.tvPlayTimesLabel;
            TextView tvPlayTimesLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvPlayTimesLabel == null) {
                break missingId;
            }

            id = R.id.tvShortcut;
            TextView tvShortcut = ViewBindings.findChildViewById(rootView, id);
            if (tvShortcut == null) {
                break missingId;
            }

            id = R.id.tvShortcutLabel;
            TextView tvShortcutLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvShortcutLabel == null) {
                break missingId;
            }

            id = R.id.tvStartTimeLabel;
            TextView tvStartTimeLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvStartTimeLabel == null) {
                break missingId;
            }

            id = R.id.tvStopTimeLabel;
            TextView tvStopTimeLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvStopTimeLabel == null) {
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

            id = R.id.tvTitleLabel;
            TextView tvTitleLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvTitleLabel == null) {
                break missingId;
            }

            id = R.id.tvTriggerLabel;
            TextView tvTriggerLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvTriggerLabel == null) {
                break missingId;
            }

            id = R.id.tvVolumeLabel;
            TextView tvVolumeLabel = ViewBindings.findChildViewById(rootView, id);
            if (tvVolumeLabel == null) {
                break missingId;
            }

            id = R.id.volumeButton;
            ImageButton volumeButton = ViewBindings.findChildViewById(rootView, id);
            if (volumeButton == null) {
                break missingId;
            }

            id = R.id.volume_group;
            LinearLayout volumeGroup = ViewBindings.findChildViewById(rootView, id);
            if (volumeGroup == null) {
                break missingId;
            }

            // This is the last lookup. Passing this check means every required view was found, and
            // the constructor call below runs.
            id = R.id.waveFormButton;
            ImageButton waveFormButton = ViewBindings.findChildViewById(rootView, id);
            if (waveFormButton == null) {
                break missingId;
            }

            // Passes rootView, cast again, as the root, and coordinatorLayout as the same object.
            // The argument order must follow the constructor's parameter list exactly.
            return new ActivityCueEditBinding((CoordinatorLayout) rootView, cbPlayNow, cbStopTarget,
                    coordinatorLayout, delayGroup, durationGroup, etCueNumber, etDelay, etDuration,
                    etFadeInDuration, etFadeOutDuration, etLeftVolume, etLoopTimes, etMasterVolume,
                    etRightVolume, etStartTime, etStopTime, etTitle, fadeInDurationGroup,
                    fadeOutDurationGroup, fadeOutInfoIcon, flicButton, flicLayout, pickerButton,
                    playNowGroup, playTimesGroup, radioGroupPlays, radioInfinite, radioPlays,
                    shortcutButton, spinTriggerType, startStopLayout, startTimeGroup,
                    stopTargetGroup, stopTimeGroup, toolbar, tvDelayLabel, tvDuration,
                    tvDurationLabel, tvFadeInDurationLabel, tvFadeOutDurationLabel, tvFlicButton,
                    tvFlicButtonLabel, tvNumberLabel, tvPlayTimesLabel, tvShortcut, tvShortcutLabel,
                    tvStartTimeLabel, tvStopTimeLabel, tvTarget, tvTargetLabel, tvTitleLabel,
                    tvTriggerLabel, tvVolumeLabel, volumeButton, volumeGroup, waveFormButton);
        }
        // Reached only through a break. getResourceName returns the full package:type/entry name,
        // so the message shows which id is absent. If id is not a valid resource, getResourceName
        // throws Resources.NotFoundException instead.
        String missingId = rootView.getResources().getResourceName(id);
        // The NullPointerException is thrown explicitly, not by dereferencing a null. Callers
        // therefore see one exception type for any missing view, with its name in the message.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
