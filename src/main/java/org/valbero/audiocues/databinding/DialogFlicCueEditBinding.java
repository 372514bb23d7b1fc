/*
 * Binds the dialog_flic_cue_edit layout: button and event spinners with their labels, a status
 * message, a title, OK and Cancel buttons, and the ConstraintLayout root, which is kept both as
 * rootView and as container. bind looks up eight children by id in a fixed order. It either
 * returns a binding holding all of them or throws naming the first id it did not find.
 */
package org.valbero.audiocues.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.valbero.audiocues.R;

public final class DialogFlicCueEditBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final TextView buttonLabel;

  @NonNull
  public final Spinner buttonSpinner;

  /**
   * Holds the same object as rootView; bind does not search for it by id.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView eventLabel;

  @NonNull
  public final Spinner eventSpinner;

  @NonNull
  public final TextView statusMessage;

  @NonNull
  public final TextView title;

  private DialogFlicCueEditBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnOk, @NonNull TextView buttonLabel, @NonNull Spinner buttonSpinner,
      @NonNull ConstraintLayout container, @NonNull TextView eventLabel,
      @NonNull Spinner eventSpinner, @NonNull TextView statusMessage, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.buttonLabel = buttonLabel;
    this.buttonSpinner = buttonSpinner;
    this.container = container;
    this.eventLabel = eventLabel;
    this.eventSpinner = eventSpinner;
    this.statusMessage = statusMessage;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFlicCueEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFlicCueEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters while attachToRoot stays false. The explicit addView below
    // does the attaching, and it throws when parent is null and attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_flic_cue_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFlicCueEditBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup being tried. On a null result the break skips the return, and
    // this value, for example R.id.eventSpinner if only that view is missing, is turned into the
    // name in the message.
    int id;
    missingId: {
      id = R.id.btnCancel;
      Button btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnOk;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.buttonLabel;
      TextView buttonLabel = ViewBindings.findChildViewById(rootView, id);
      if (buttonLabel == null) {
        break missingId;
      }

      id = R.id.buttonSpinner;
      Spinner buttonSpinner = ViewBindings.findChildViewById(rootView, id);
      if (buttonSpinner == null) {
        break missingId;
      }

      // The root is cast here instead of looked up, so a root of another type throws
      // ClassCastException here, but only after btnCancel, btnOk, buttonLabel and buttonSpinner
      // have all been found.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.eventLabel;
      TextView eventLabel = ViewBindings.findChildViewById(rootView, id);
      if (eventLabel == null) {
        break missingId;
      }

      id = R.id.eventSpinner;
      Spinner eventSpinner = ViewBindings.findChildViewById(rootView, id);
      if (eventSpinner == null) {
        break missingId;
      }

      id = R.id.statusMessage;
      TextView statusMessage = ViewBindings.findChildViewById(rootView, id);
      if (statusMessage == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Every lookup has succeeded, so all nine public fields and rootView are set to non-null
      // views.
      return new DialogFlicCueEditBinding((ConstraintLayout) rootView, btnCancel, btnOk, buttonLabel,
          buttonSpinner, container, eventLabel, eventSpinner, statusMessage, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
