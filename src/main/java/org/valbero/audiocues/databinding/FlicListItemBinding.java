/*
 * Binds the flic_list_item layout to typed fields so callers reach its twelve child views without
 * repeated lookups. Both inflate overloads end in bind, which can also wrap a view inflated
 * elsewhere. bind resolves each child by id in a fixed order and either builds an immutable
 * instance or throws naming the first id it could not find.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.valbero.audiocues.R;

public final class FlicListItemBinding implements ViewBinding {
  /**
   * The bound root. bind casts it to LinearLayout only after all twelve lookups succeed, so a root
   * of another type fails with ClassCastException rather than a missing-id error.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnAddressLabel;

  @NonNull
  public final TextView btnNameLabel;

  @NonNull
  public final TextView buttonAddress;

  /**
   * Looked up by R.id.button_connect. The snake-case ids button_connect, button_edit and
   * button_remove map to the fields buttonConnect, buttonEdit and buttonRemove.
   */
  @NonNull
  public final Button buttonConnect;

  @NonNull
  public final Button buttonEdit;

  @NonNull
  public final TextView buttonName;

  @NonNull
  public final Button buttonRemove;

  /**
   * Typed as LinearLayout, so the view with id circle must be a LinearLayout or a subclass, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout circle;

  @NonNull
  public final TextView onClickAction;

  /**
   * Looked up by R.id.on_click_label, and onHoldLabel by R.id.on_hold_label, while onClickAction
   * and onHoldAction use their camel-case ids unchanged.
   */
  @NonNull
  public final TextView onClickLabel;

  @NonNull
  public final TextView onHoldAction;

  @NonNull
  public final TextView onHoldLabel;

  /**
   * Private, so bind is the only way to build an instance, and it passes only views already
   * checked for null.
   */
  private FlicListItemBinding(@NonNull LinearLayout rootView, @NonNull TextView btnAddressLabel,
      @NonNull TextView btnNameLabel, @NonNull TextView buttonAddress,
      @NonNull Button buttonConnect, @NonNull Button buttonEdit, @NonNull TextView buttonName,
      @NonNull Button buttonRemove, @NonNull LinearLayout circle, @NonNull TextView onClickAction,
      @NonNull TextView onClickLabel, @NonNull TextView onHoldAction,
      @NonNull TextView onHoldLabel) {
    this.rootView = rootView;
    this.btnAddressLabel = btnAddressLabel;
    this.btnNameLabel = btnNameLabel;
    this.buttonAddress = buttonAddress;
    this.buttonConnect = buttonConnect;
    this.buttonEdit = buttonEdit;
    this.buttonName = buttonName;
    this.buttonRemove = buttonRemove;
    this.circle = circle;
    this.onClickAction = onClickAction;
    this.onClickLabel = onClickLabel;
    this.onHoldAction = onHoldAction;
    this.onHoldLabel = onHoldLabel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes yield no LayoutParams from a container.
   */
  @NonNull
  public static FlicListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FlicListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater builds matching LayoutParams. Because attachToRoot
    // is false, the call returns the layout's own root rather than the parent, and that root is
    // what bind needs.
    View root = inflater.inflate(R.layout.flic_list_item, parent, false);
    // When true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FlicListItemBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported.
    int id;
    missingId: {
      id = R.id.btnAddressLabel;
      TextView btnAddressLabel = ViewBindings.findChildViewById(rootView, id);
      if (btnAddressLabel == null) {
        break missingId;
      }

      id = R.id.btnNameLabel;
      TextView btnNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (btnNameLabel == null) {
        break missingId;
      }

      id = R.id.buttonAddress;
      TextView buttonAddress = ViewBindings.findChildViewById(rootView, id);
      if (buttonAddress == null) {
        break missingId;
      }

      id = R.id.button_connect;
      Button buttonConnect = ViewBindings.findChildViewById(rootView, id);
      if (buttonConnect == null) {
        break missingId;
      }

      id = R.id.button_edit;
      Button buttonEdit = ViewBindings.findChildViewById(rootView, id);
      if (buttonEdit == null) {
        break missingId;
      }

      id = R.id.buttonName;
      TextView buttonName = ViewBindings.findChildViewById(rootView, id);
      if (buttonName == null) {
        break missingId;
      }

      id = R.id.button_remove;
      Button buttonRemove = ViewBindings.findChildViewById(rootView, id);
      if (buttonRemove == null) {
        break missingId;
      }

      id = R.id.circle;
      LinearLayout circle = ViewBindings.findChildViewById(rootView, id);
      if (circle == null) {
        break missingId;
      }

      id = R.id.onClickAction;
      TextView onClickAction = ViewBindings.findChildViewById(rootView, id);
      if (onClickAction == null) {
        break missingId;
      }

      id = R.id.on_click_label;
      TextView onClickLabel = ViewBindings.findChildViewById(rootView, id);
      if (onClickLabel == null) {
        break missingId;
      }

      id = R.id.onHoldAction;
      TextView onHoldAction = ViewBindings.findChildViewById(rootView, id);
      if (onHoldAction == null) {
        break missingId;
      }

      id = R.id.on_hold_label;
      TextView onHoldLabel = ViewBindings.findChildViewById(rootView, id);
      if (onHoldLabel == null) {
        break missingId;
      }

      return new FlicListItemBinding((LinearLayout) rootView, btnAddressLabel, btnNameLabel,
          buttonAddress, buttonConnect, buttonEdit, buttonName, buttonRemove, circle, onClickAction,
          onClickLabel, onHoldAction, onHoldLabel);
    }
    // Reached only through a break, with id holding the lookup that failed. If button_edit were
    // absent, id is R.id.button_edit and getResourceName gives its full package:type/entry name
    // ending in id/button_edit.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
