/*
 * Wraps the drawer layout, whose root is itself the DrawerRecyclerView list, so no child lookup is
 * needed: inflate creates the tree and bind only casts the root.
 */
package hu.lorvaza.newsfeedlauncher.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import hu.lorvaza.newsfeedlauncher.R;
import hu.lorvaza.newsfeedlauncher.drawer.DrawerRecyclerView;

/**
 * View binding of R.layout.drawer, as the ViewBinding generator writes it (without the
 * androidx.viewbinding.ViewBinding interface, whose artifact the build does not have).
 */
public final class DrawerBinding {
  @NonNull
  private final DrawerRecyclerView rootView;

  @NonNull
  public final DrawerRecyclerView drawerList;

  private DrawerBinding(@NonNull DrawerRecyclerView rootView, @NonNull DrawerRecyclerView drawerList) {
    this.rootView = rootView;
    this.drawerList = drawerList;
  }

  @NonNull
  public DrawerRecyclerView getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.drawer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DrawerBinding bind(@NonNull View rootView) {
    // The @NonNull annotation is not enforced at run time, so a null root is reported here by name
    // instead of being stored as a null field.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // drawerList and the root are the same object; any root that is not a DrawerRecyclerView
    // throws ClassCastException here.
    DrawerRecyclerView drawerList = (DrawerRecyclerView) rootView;

    return new DrawerBinding((DrawerRecyclerView) rootView, drawerList);
  }
}
