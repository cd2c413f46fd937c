/*
 * Wraps a root RelativeLayout and its single ShapeableImageView found by id, built only through
 * bind, which throws a NullPointerException naming the id when that image is absent.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;

import net.payiq.vilkku.R;

public final class ImageLayoutBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ShapeableImageView imageLayout;

  private ImageLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ShapeableImageView imageLayout) {
    this.rootView = rootView;
    this.imageLayout = imageLayout;
  }

  @NonNull
  public static ImageLayoutBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its id set.
    int id;
    missingId: {
      id = R.id.imageLayout;
      ShapeableImageView imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }

      // The root is cast rather than searched for, so bind must receive the RelativeLayout itself,
      // not the image or another ancestor.
      return new ImageLayoutBinding((RelativeLayout) rootView, imageLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
