/*
 * Gives a soundboard tile typed access to its countdown background image, its remaining-delay
 * text, its button and its trigger indicator text. The inflate methods build the tile layout and
 * pass its root to bind. bind finds the four children in a fixed order and returns a binding only
 * when every one exists. The first child not found ends the lookup with an exception that names
 * its resource id.
 */
package org.valbero.audiocues.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.valbero.audiocues.R;

public final class SoundboardItemTileBinding implements ViewBinding {
  /**
   * This root is a FrameLayout, so getRoot returns a FrameLayout and bind casts the root to that
   * type.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView countdownBackground;

  @NonNull
  public final TextView delayRemaining;

  @NonNull
  public final Button soundboardTileButton;

  @NonNull
  public final TextView soundboardTileTriggerIndicator;

  private SoundboardItemTileBinding(@NonNull FrameLayout rootView,
      @NonNull ImageView countdownBackground, @NonNull TextView delayRemaining,
      @NonNull Button soundboardTileButton, @NonNull TextView soundboardTileTriggerIndicator) {
    this.rootView = rootView;
    this.countdownBackground = countdownBackground;
    this.delayRemaining = delayRemaining;
    this.soundboardTileButton = soundboardTileButton;
    this.soundboardTileTriggerIndicator = soundboardTileTriggerIndicator;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoundboardItemTileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SoundboardItemTileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the tile itself; a given parent only supplies layout parameters,
    // and the tile is added to it below only when attachToParent is true, which then requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.soundboard_item_tile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SoundboardItemTileBinding bind(@NonNull View rootView) {
    // On a missing view, id holds that view's resource id.
    int id;
    missingId: {
      // Lookups run in field order and each one stores its id first. If countdownBackground and
      // delayRemaining are found but soundboardTileButton is not, the break leaves id as
      // R.id.soundboardTileButton, and the trigger indicator is never searched.
      id = R.id.countdownBackground;
      ImageView countdownBackground = ViewBindings.findChildViewById(rootView, id);
      if (countdownBackground == null) {
        break missingId;
      }

      id = R.id.delayRemaining;
      TextView delayRemaining = ViewBindings.findChildViewById(rootView, id);
      if (delayRemaining == null) {
        break missingId;
      }

      id = R.id.soundboardTileButton;
      Button soundboardTileButton = ViewBindings.findChildViewById(rootView, id);
      if (soundboardTileButton == null) {
        break missingId;
      }

      id = R.id.soundboardTileTriggerIndicator;
      TextView soundboardTileTriggerIndicator = ViewBindings.findChildViewById(rootView, id);
      if (soundboardTileTriggerIndicator == null) {
        break missingId;
      }

      // Casting here means a root that is not a FrameLayout throws ClassCastException only after
      // all four children were found.
      return new SoundboardItemTileBinding((FrameLayout) rootView, countdownBackground,
          delayRemaining, soundboardTileButton, soundboardTileTriggerIndicator);
    }
    // getResourceName resolves the stored id to its package:type/entry name, so the exception
    // message identifies the missing view by name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
