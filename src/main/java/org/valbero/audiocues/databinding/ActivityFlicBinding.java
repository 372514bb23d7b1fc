/*
 * Holds typed references to the Flic screen's views. inflate builds activity_flic, and bind finds
 * the scan button, the scan status text and the toolbar by id. The coordinatorLayout field is the
 * root view itself, cast. bind either returns a binding with all views present or throws a
 * NullPointerException naming the first id it could not find.
 */
package org.valbero.audiocues.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import org.valbero.audiocues.R;

public final class ActivityFlicBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final Button scanNewButton;

  @NonNull
  public final TextView scanWizardStatus;

  @NonNull
  public final Toolbar toolbar;

  private ActivityFlicBinding(@NonNull CoordinatorLayout rootView,
      @NonNull CoordinatorLayout coordinatorLayout, @NonNull Button scanNewButton,
      @NonNull TextView scanWizardStatus, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.coordinatorLayout = coordinatorLayout;
    this.scanNewButton = scanNewButton;
    this.scanWizardStatus = scanWizardStatus;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFlicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFlicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params. When attachToParent is set, the view is added by
    // hand below.
    View root = inflater.inflate(R.layout.activity_flic, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFlicBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out of this block, and id still holds the missing id.
    missingId: {
      // The root is both rootView and coordinatorLayout, so the layout's root must be a
      // CoordinatorLayout or this cast throws.
      CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootView;

      id = R.id.scanNewButton;
      Button scanNewButton = ViewBindings.findChildViewById(rootView, id);
      if (scanNewButton == null) {
        break missingId;
      }

      id = R.id.scanWizardStatus;
      TextView scanWizardStatus = ViewBindings.findChildViewById(rootView, id);
      if (scanWizardStatus == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityFlicBinding((CoordinatorLayout) rootView, coordinatorLayout,
          scanNewButton, scanWizardStatus, toolbar);
    }
    // The missing id is turned into its resource name so the error says which view the layout
    // lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
