/*
 * Wraps an existing LinearLayout that must contain one brand-logo image. There is no inflate, only
 * bind, so it attaches to a view tree built elsewhere.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class BrandLogoBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView brandLogo;

  private BrandLogoBinding(@NonNull LinearLayout rootView, @NonNull ImageView brandLogo) {
    this.rootView = rootView;
    this.brandLogo = brandLogo;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BrandLogoBinding bind(@NonNull View rootView) {
    // With a single lookup there is no labelled block. A missing logo throws at once, naming
    // brandLogo.
    ImageView brandLogo = ViewBindings.findChildViewById(rootView, R.id.brandLogo);
    if (brandLogo == null) {
      String missingId = rootView.getResources().getResourceName(R.id.brandLogo);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast throws ClassCastException if the root is not a LinearLayout.
    return new BrandLogoBinding((LinearLayout) rootView, brandLogo);
  }
}
