/*
 * Binds a LinearLayout-rooted layout made of a RelativeLayout container and an included toolbar.
 * inflate builds it and passes the root to bind, which checks both children in order and binds the
 * toolbar through ToolbarBinding. The first missing id ends in a NullPointerException naming it.
 * No getRoot is declared, and the root is reached through linearLayout, which holds the same
 * object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class SingleFragmentBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView, because bind casts the root instead of looking up a
   * child.
   */
  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final ToolbarBinding toolbar;

  private SingleFragmentBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout linearLayout,
      @NonNull RelativeLayout container, @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.linearLayout = linearLayout;
    this.container = container;
    this.toolbar = toolbar;
  }

  @NonNull
  public static SingleFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_* attributes are not resolved into layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SingleFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attach false and adding the root afterwards gives bind the layout root. parent must
    // be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_single_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SingleFragmentBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // This view comes from a cast, not an id lookup, so it can never take the missing-view path.
      // A root of another type throws ClassCastException here, before any lookup.
      LinearLayout linearLayout = (LinearLayout) rootView;

      id = R.id.container;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.toolbar;
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // Failures inside the toolbar come from ToolbarBinding.bind, with a message naming the
      // toolbar's own missing id.
      ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbar);

      return new SingleFragmentBinding((LinearLayout) rootView, linearLayout, container,
          toolbarBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
