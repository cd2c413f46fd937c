/*
 * Binds the fragment_register_for_more_payment_methods layout, a ScrollView holding a logo image
 * and an included layout bound as AuthButtonsBinding. inflate creates the tree and bind finds both
 * views in order, throwing a NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class RegisterForMorePaymentMethodsBinding {
  /**
   * getRoot returns this field, which is the ScrollView passed to bind.
   */
  private final ScrollView scrollRoot;

  public final ImageView logoImage;

  public final AuthButtonsBinding registerMorePaymentMethods;

  private RegisterForMorePaymentMethodsBinding(ScrollView rootView,
      ImageView logoImage, AuthButtonsBinding registerMorePaymentMethods) {
    this.scrollRoot = rootView;
    this.logoImage = logoImage;
    this.registerMorePaymentMethods = registerMorePaymentMethods;
  }

  public ScrollView getRoot() {
    return scrollRoot;
  }

  public static RegisterForMorePaymentMethodsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Without attaching, inflate returns the layout root itself.
    View root = inflater.inflate(R.layout.fragment_register_for_more_payment_methods, parent, false);
    // attachToParent set to true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RegisterForMorePaymentMethodsBinding bind(View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.payiqLogo;
      ImageView logoImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.register_for_more_payment_methods;
      View registerForMorePaymentMethods = ViewBindings.findChildViewById(rootView, id);
      if (registerForMorePaymentMethods == null) {
        break missingId;
      }
      // The included layout is wrapped as an AuthButtonsBinding, so its buttons are reached
      // through that binding rather than through fields here.
      AuthButtonsBinding binding_registerMorePaymentMethods = AuthButtonsBinding.bind(registerForMorePaymentMethods);

      // The root is cast to ScrollView only after both lookups have succeeded.
      return new RegisterForMorePaymentMethodsBinding((ScrollView) rootView, logoImage,
          binding_registerMorePaymentMethods);
    }
    // Turns the failed id into its full resource name for the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
