/*
 * Binds the dialog_renumber_cues layout, which holds a prompt, a from-start checkbox, a
 * LinearLayout with id start_with_layout, a starting-cue text field, and OK and Cancel buttons
 * under a RelativeLayout root. bind looks up the six children in order. It either returns them
 * together or throws with the resource name of the first missing id.
 */
package org.valbero.audiocues.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.valbero.audiocues.R;

public final class DialogRenumberCuesBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnOk;

  /**
   * Field names are camelCase forms of the ids: this one comes from checkbox_from_start and
   * startWithLayout from start_with_layout, while startingCue and tvPrompt match their ids as
   * written.
   */
  @NonNull
  public final CheckBox checkboxFromStart;

  @NonNull
  public final LinearLayout startWithLayout;

  @NonNull
  public final EditText startingCue;

  @NonNull
  public final TextView tvPrompt;

  private DialogRenumberCuesBinding(@NonNull RelativeLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnOk, @NonNull CheckBox checkboxFromStart,
      @NonNull LinearLayout startWithLayout, @NonNull EditText startingCue,
      @NonNull TextView tvPrompt) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.checkboxFromStart = checkboxFromStart;
    this.startWithLayout = startWithLayout;
    this.startingCue = startingCue;
    this.tvPrompt = tvPrompt;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRenumberCuesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRenumberCuesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but without attaching gives the root layout parameters based on
    // parent. The manual addView then attaches it and requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_renumber_cues, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRenumberCuesBinding bind(@NonNull View rootView) {
    // id is set before each lookup so the code after the block reports the right view. For
    // example, if checkbox_from_start is missing, id is R.id.checkbox_from_start and the message
    // names it, even if later views are missing too.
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

      id = R.id.checkbox_from_start;
      CheckBox checkboxFromStart = ViewBindings.findChildViewById(rootView, id);
      if (checkboxFromStart == null) {
        break missingId;
      }

      id = R.id.start_with_layout;
      LinearLayout startWithLayout = ViewBindings.findChildViewById(rootView, id);
      if (startWithLayout == null) {
        break missingId;
      }

      id = R.id.startingCue;
      EditText startingCue = ViewBindings.findChildViewById(rootView, id);
      if (startingCue == null) {
        break missingId;
      }

      id = R.id.tvPrompt;
      TextView tvPrompt = ViewBindings.findChildViewById(rootView, id);
      if (tvPrompt == null) {
        break missingId;
      }

      // The cast to RelativeLayout follows all six lookups, so a root of another type surfaces as
      // ClassCastException only when every child exists.
      return new DialogRenumberCuesBinding((RelativeLayout) rootView, btnCancel, btnOk,
          checkboxFromStart, startWithLayout, startingCue, tvPrompt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
