/*
 * Gives typed, final references to the views of the start screen so callers reach them without
 * casts or repeated lookups. Control runs from either inflate overload, which builds the view tree
 * and may attach it, into bind, which resolves each required view and passes them to the private
 * constructor. A binding exists only when every required view was found, because bind throws
 * before construction otherwise.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import net.payiq.vilkku.R;

public final class AppStartBinding {
  /**
   * Root of the inflated tree, which is also exposed as container, so getRoot() and container are
   * the same object.
   */
  private final RelativeLayout rootView;

  public final ImageView appStartBackgroundImage;

  public final FrameLayout appStartFragment;

  public final RelativeLayout container;

  public final AppBarLayout appbar;

  public final Toolbar toolbar;

  public final ImageView toolbarLogo;

  private AppStartBinding(RelativeLayout rootView, ImageView appStartBackgroundImage,
      FrameLayout appStartFragment, RelativeLayout container, AppBarLayout appbar, Toolbar toolbar,
      ImageView toolbarLogo) {
    this.rootView = rootView;
    this.appStartBackgroundImage = appStartBackgroundImage;
    this.appStartFragment = appStartFragment;
    this.container = container;
    this.appbar = appbar;
    this.toolbar = toolbar;
    this.toolbarLogo = toolbarLogo;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static AppStartBinding inflate(LayoutInflater inflater) {
    // Delegates with a null parent and no attachment, so the root gets no layout parameters from a
    // parent and the caller must add it to a view hierarchy.
    return inflate(inflater, null, false);
  }

  public static AppStartBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater is told not to attach, and addView below does the attaching instead. When
    // attachToParent is true, parent must be non-null or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_app_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AppStartBinding bind(View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The labeled block is the single failure exit: a null lookup breaks out with id still set to
    // the id that failed. Lookups run in written order, so if two views are missing, only the
    // earlier one is reported.
    missingId: {
      id = R.id.appStartBackgroundImage;
      ImageView appStartBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (appStartBackgroundImage == null) {
        break missingId;
      }

      id = R.id.appStartFragment;
      FrameLayout appStartFragment = ViewBindings.findChildViewById(rootView, id);
      if (appStartFragment == null) {
        break missingId;
      }

      // No lookup is made for container because it is the root itself, so a root that is not a
      // RelativeLayout throws ClassCastException here.
      RelativeLayout container = (RelativeLayout) rootView;

      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbar_logo;
      ImageView toolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLogo == null) {
        break missingId;
      }

      return new AppStartBinding((RelativeLayout) rootView, appStartBackgroundImage,
          appStartFragment, container, appbar, toolbar, toolbarLogo);
    }
    // Reached only through break; getResourceName turns the int id into its full resource name so
    // the message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
