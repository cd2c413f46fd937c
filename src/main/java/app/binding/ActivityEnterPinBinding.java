/*
 * Wraps the enter-PIN screen's layout in an object that holds typed references to its
 * RelativeLayout root and three required children, so callers never look them up again. Both
 * inflate methods build the tree from R.layout.activity_enter_pin and pass it to bind. bind finds
 * each child by id and casts it, then either returns a finished binding or throws with the name of
 * the first id it could not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class ActivityEnterPinBinding {
  /**
   * A nested ToolbarBinding built over the view with id appbar, not the raw view.
   */
  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView enterPinBackgroundImage;

  @NonNull
  private final RelativeLayout rootView;

  private ActivityEnterPinBinding(@NonNull RelativeLayout rootView,
      @NonNull ToolbarBinding appBar, @NonNull FrameLayout container,
      @NonNull ImageView enterPinBackgroundImage) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.container = container;
    this.enterPinBackgroundImage = enterPinBackgroundImage;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and never attaches, so the root's own layout_* attributes get no
   * parent to apply to.
   */
  @NonNull
  public static ActivityEnterPinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEnterPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed but attaching is always false here, so the inflater can create layout
    // params from the parent while the attach step stays under this method's control; parent must
    // be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_enter_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEnterPinBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.appbar;
      View appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }
      ToolbarBinding binding_appBar = ToolbarBinding.bind(appBar);

      id = R.id.container;
      FrameLayout container = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.enterPinBackgroundImage;
      ImageView enterPinBackgroundImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (enterPinBackgroundImage == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout, so a layout whose top view has another type fails here
      // with ClassCastException and not with the missing-view exception.
      return new ActivityEnterPinBinding((RelativeLayout) rootView, binding_appBar, container,
          enterPinBackgroundImage);
    }
    // Reached only through a break; id then holds the lookup that returned null, and
    // getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
