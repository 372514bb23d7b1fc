/*
 * Holds typed references to the main screen's views, rooted in a DrawerLayout that is also exposed
 * as the drawerLayout field. inflate always builds activity_main. bind finds the alternate UI
 * container, the coordinator layout, the flash overlay, the draggable list, the navigation view
 * and the toolbar by id, in that order. bind returns a binding only when every view is present,
 * and otherwise throws a NullPointerException naming the first missing id.
 */
package org.valbero.audiocues.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.navigation.NavigationView;
import com.mobeta.android.dslv.DragSortListView;

import org.valbero.audiocues.R;

/**
 * Binds activity_main and activity_main_landscape, which share these views.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final FrameLayout alternateUIContainer;

  @NonNull
  public final CoordinatorLayout coordinatorLayout;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final View flashScreenOverlay;

  @NonNull
  public final DragSortListView listView;

  @NonNull
  public final NavigationView navView;

  @NonNull
  public final Toolbar toolbar;

  private ActivityMainBinding(@NonNull DrawerLayout rootView,
      @NonNull FrameLayout alternateUIContainer, @NonNull CoordinatorLayout coordinatorLayout,
      @NonNull DrawerLayout drawerLayout, @NonNull View flashScreenOverlay,
      @NonNull DragSortListView listView, @NonNull NavigationView navView,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.alternateUIContainer = alternateUIContainer;
    this.coordinatorLayout = coordinatorLayout;
    this.drawerLayout = drawerLayout;
    this.flashScreenOverlay = flashScreenOverlay;
    this.listView = listView;
    this.navView = navView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies only layout params. When attachToParent is set, the view is added by
    // hand below.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiled bytecode for size and performance.
    int id;
    // Each failed lookup breaks out with id still holding the id that was not found.
    missingId: {
      id = R.id.alternateUIContainer;
      FrameLayout alternateUIContainer = ViewBindings.findChildViewById(rootView, id);
      if (alternateUIContainer == null) {
        break missingId;
      }

      id = R.id.coordinatorLayout;
      CoordinatorLayout coordinatorLayout = ViewBindings.findChildViewById(rootView, id);
      if (coordinatorLayout == null) {
        break missingId;
      }

      // drawerLayout is the root itself, not a child found by id, so it needs no lookup and is
      // never reported missing.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.flashScreenOverlay;
      // flashScreenOverlay is typed only as View, so any view class with that id satisfies it.
      View flashScreenOverlay = ViewBindings.findChildViewById(rootView, id);
      if (flashScreenOverlay == null) {
        break missingId;
      }

      id = R.id.listView;
      // The view with this id must be a DragSortListView. Any other class fails here with
      // ClassCastException, not the missing-view error.
      DragSortListView listView = ViewBindings.findChildViewById(rootView, id);
      if (listView == null) {
        break missingId;
      }

      id = R.id.navView;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new ActivityMainBinding((DrawerLayout) rootView, alternateUIContainer,
          coordinatorLayout, drawerLayout, flashScreenOverlay, listView, navView, toolbar);
    }
    // The numeric id is turned into its resource name so the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
