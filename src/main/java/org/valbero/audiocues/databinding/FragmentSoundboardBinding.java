/*
 * Gives typed access to the soundboard layout's views through final fields, so callers need no
 * repeated lookups. Both inflate methods build the layout and end in bind. Callers may also pass
 * an already inflated root straight to bind, which checks the one required child and either
 * returns a complete binding or throws.
 */
package org.valbero.audiocues.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.valbero.audiocues.R;

public final class FragmentSoundboardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout soundboardLayout;

  @NonNull
  public final RecyclerView soundboardRecyclerView;

  private FragmentSoundboardBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout soundboardLayout, @NonNull RecyclerView soundboardRecyclerView) {
    this.rootView = rootView;
    this.soundboardLayout = soundboardLayout;
    this.soundboardRecyclerView = soundboardRecyclerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSoundboardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSoundboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes false, so parent only supplies layout parameters; attaching happens
    // below and only on request, so attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_soundboard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSoundboardBinding bind(@NonNull View rootView) {
    // On a missing view, id holds that view's resource id.
    int id;
    missingId: {
      // The root is cast, not searched for, so soundboardLayout is the same object as rootView; a
      // root that is not a ConstraintLayout throws ClassCastException here, before any id check.
      ConstraintLayout soundboardLayout = (ConstraintLayout) rootView;

      id = R.id.soundboardRecyclerView;
      RecyclerView soundboardRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (soundboardRecyclerView == null) {
        break missingId;
      }

      return new FragmentSoundboardBinding((ConstraintLayout) rootView, soundboardLayout,
          soundboardRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
