/*
 * Binds the registration layout: a RelativeLayout root holding a CustomViewPager and a background
 * image. The one-argument inflate delegates to the three-argument one. That method inflates
 * activity_registration and passes the root to bind for the two required lookups.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.CustomViewPager;
import net.payiq.vilkku.R;

public final class RegistrationActivityBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CustomViewPager pager;

  /**
   * The field name differs from its id: it is filled from registrationBackgroundImage.
   */
  @NonNull
  public final ImageView backgroundImage;

  private RegistrationActivityBinding(@NonNull RelativeLayout rootView,
      @NonNull CustomViewPager pager, @NonNull ImageView backgroundImage) {
    this.rootView = rootView;
    this.pager = pager;
    this.backgroundImage = backgroundImage;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegistrationActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Creates the tree detached, with no container to supply layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RegistrationActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself. When attachToParent is true the root is added
    // afterwards, and a null parent then throws.
    View root = inflater.inflate(R.layout.activity_registration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistrationActivityBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the message.
    int id;
    missingId: {
      id = R.id.pager;
      // The result is assigned straight to the CustomViewPager type. If the view with id pager has
      // another class, this assignment fails with ClassCastException.
      CustomViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.registrationBackgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      return new RegistrationActivityBinding((RelativeLayout) rootView, pager, backgroundImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
