/*
 * Binds the add-consumer-accounts layout: a LinearLayout root holding a payment-method row, its
 * text view and an included toolbar. inflate builds the tree and passes the root to bind. bind
 * finds the three children in order, binds the toolbar through ToolbarBinding, and throws a
 * NullPointerException naming the first missing id instead of returning a partial object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class AddConsumerAccountsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout addPaymentMethodLayout;

  @NonNull
  public final TextView addPaymentMethodTextView;

  @NonNull
  public final ToolbarBinding appbar;

  private AddConsumerAccountsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout addPaymentMethodLayout, @NonNull TextView addPaymentMethodTextView,
      @NonNull ToolbarBinding appbar) {
    this.rootView = rootView;
    this.addPaymentMethodLayout = addPaymentMethodLayout;
    this.addPaymentMethodTextView = addPaymentMethodTextView;
    this.appbar = appbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AddConsumerAccountsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AddConsumerAccountsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to parent separately so that bind gets the layout root itself. A true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_add_consumer_accounts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AddConsumerAccountsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.addPaymentMethodLayout;
      LinearLayout addPaymentMethodLayout = ViewBindings.findChildViewById(rootView, id);
      if (addPaymentMethodLayout == null) {
        break missingId;
      }

      // The resource id is spelled with a lower-case t, unlike the field. A renamed layout id must
      // match this spelling or binding fails here.
      id = R.id.addPaymentMethodtextView;
      TextView addPaymentMethodTextView = ViewBindings.findChildViewById(rootView, id);
      if (addPaymentMethodTextView == null) {
        break missingId;
      }

      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // A missing child inside the toolbar surfaces as ToolbarBinding's own exception.
      ToolbarBinding appbarBinding = ToolbarBinding.bind(appbar);

      // The cast throws ClassCastException unless the root is a LinearLayout.
      return new AddConsumerAccountsBinding((LinearLayout) rootView, addPaymentMethodLayout,
          addPaymentMethodTextView, appbarBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
