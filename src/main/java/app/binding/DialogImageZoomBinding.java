/*
 * Binds the image-zoom dialog layout, whose FrameLayout root holds one TouchImageView from the
 * app's service-info UI. With only one required child, bind checks it directly and does not use a
 * labeled block.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;
import net.valdeza.turunjoukkoliikenne.activities.ui.serviceinfo.TouchImageView;

public final class DialogImageZoomBinding {
  /**
   * Typed as TouchImageView, so the view with id imageView must be that class, or bind fails with
   * ClassCastException.
   */
  @NonNull
  public final TouchImageView imageView;

  @NonNull
  private final FrameLayout rootView;

  private DialogImageZoomBinding(@NonNull FrameLayout rootView, @NonNull TouchImageView imageView) {
    this.rootView = rootView;
    this.imageView = imageView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogImageZoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogImageZoomBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_image_zoom, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogImageZoomBinding bind(@NonNull View rootView) {
    // A null result means the layout has no view with id imageView anywhere below the root.
    TouchImageView imageView = (TouchImageView) ViewBindings.findChildViewById(rootView, R.id.imageView);
    if (imageView == null) {
      // imageView is the only id that can be missing here, so the message is built from it
      // directly.
      String missingId = rootView.getResources().getResourceName(R.id.imageView);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The root must be a FrameLayout; the cast runs only after the child check has passed.
    return new DialogImageZoomBinding((FrameLayout) rootView, imageView);
  }
}
