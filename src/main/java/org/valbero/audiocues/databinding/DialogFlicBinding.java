/*
 * Binds the dialog_flic layout: two action spinners, a name field, an address text, their labels,
 * a title, and OK and Cancel buttons, all under a ConstraintLayout root that is also exposed as
 * container. bind looks up eleven children by id in a fixed order and takes container from the
 * root itself. It either returns a binding with all of them or throws naming the first id it did
 * not find.
 */
package org.valbero.audiocues.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.valbero.audiocues.R;

public final class DialogFlicBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btnCancel;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final TextView buttonAddressLabel;

  @NonNull
  public final TextView buttonAddressText;

  @NonNull
  public final TextView buttonNameLabel;

  @NonNull
  public final EditText buttonNameText;

  @NonNull
  public final Spinner clickActionSpinner;

  /**
   * This is not a child view: bind fills it with the root itself, so container and getRoot() refer
   * to the same object.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final Spinner holdActionSpinner;

  @NonNull
  public final TextView onClickLabel;

  @NonNull
  public final TextView onHoldLabel;

  @NonNull
  public final TextView title;

  private DialogFlicBinding(@NonNull ConstraintLayout rootView, @NonNull Button btnCancel,
      @NonNull Button btnOk, @NonNull TextView buttonAddressLabel,
      @NonNull TextView buttonAddressText, @NonNull TextView buttonNameLabel,
      @NonNull EditText buttonNameText, @NonNull Spinner clickActionSpinner,
      @NonNull ConstraintLayout container, @NonNull Spinner holdActionSpinner,
      @NonNull TextView onClickLabel, @NonNull TextView onHoldLabel, @NonNull TextView title) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnOk = btnOk;
    this.buttonAddressLabel = buttonAddressLabel;
    this.buttonAddressText = buttonAddressText;
    this.buttonNameLabel = buttonNameLabel;
    this.buttonNameText = buttonNameText;
    this.clickActionSpinner = clickActionSpinner;
    this.container = container;
    this.holdActionSpinner = holdActionSpinner;
    this.onClickLabel = onClickLabel;
    this.onHoldLabel = onHoldLabel;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogFlicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogFlicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root layout parameters from parent.
    // Attaching is a separate step below and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_flic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFlicBinding bind(@NonNull View rootView) {
    // id is rewritten before each lookup, so leaving the block by break keeps the id of the view
    // that came back null, for use in the message below.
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

      id = R.id.buttonAddressLabel;
      TextView buttonAddressLabel = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddressLabel == null) {
        break missingId;
      }

      id = R.id.buttonAddressText;
      TextView buttonAddressText = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddressText == null) {
        break missingId;
      }

      id = R.id.buttonNameLabel;
      TextView buttonNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (buttonNameLabel == null) {
        break missingId;
      }

      id = R.id.buttonNameText;
      EditText buttonNameText = ViewBindings.findChildViewById(rootView, id);
      if (buttonNameText == null) {
        break missingId;
      }

      id = R.id.clickActionSpinner;
      Spinner clickActionSpinner = ViewBindings.findChildViewById(rootView, id);
      if (clickActionSpinner == null) {
        break missingId;
      }

      // The container is the root cast directly rather than searched for, so its place in the
      // sequence only decides when a wrong root type is caught. If the seven lookups before it
      // succeed and the root is not a ConstraintLayout, ClassCastException is thrown here.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.holdActionSpinner;
      Spinner holdActionSpinner = ViewBindings.findChildViewById(rootView, id);
      if (holdActionSpinner == null) {
        break missingId;
      }

      id = R.id.onClickLabel;
      TextView onClickLabel = ViewBindings.findChildViewById(rootView, id);
      if (onClickLabel == null) {
        break missingId;
      }

      id = R.id.onHoldLabel;
      TextView onHoldLabel = ViewBindings.findChildViewById(rootView, id);
      if (onHoldLabel == null) {
        break missingId;
      }

      // title is the last lookup, so a layout missing both it and an earlier view, such as
      // onHoldLabel, reports only onHoldLabel.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new DialogFlicBinding((ConstraintLayout) rootView, btnCancel, btnOk, buttonAddressLabel,
          buttonAddressText, buttonNameLabel, buttonNameText, clickActionSpinner, container,
          holdActionSpinner, onClickLabel, onHoldLabel, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is thrown before any binding is built, so a caller never receives a binding
    // with a null field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
