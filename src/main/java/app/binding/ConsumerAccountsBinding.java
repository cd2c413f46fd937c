/*
 * Binds the activity_consumer_accounts layout to typed view references, reached through inflate or
 * directly through bind. bind looks up the delete icon, add button, list and title by id and
 * treats the root itself as container, then hands all of them to the private constructor. The
 * first absent child stops binding with a NullPointerException naming its id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class ConsumerAccountsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView accountsDeleteIcon;

  /**
   * Same object as rootView, exposed publicly under this name since rootView is private.
   */
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final AppCompatButton btnAdd;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final TextView paymentMethodTitle;

  private ConsumerAccountsBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView accountsDeleteIcon, @NonNull LinearLayout container,
      @NonNull AppCompatButton btnAdd, @NonNull RecyclerView list,
      @NonNull TextView paymentMethodTitle) {
    this.rootView = rootView;
    this.accountsDeleteIcon = accountsDeleteIcon;
    this.container = container;
    this.btnAdd = btnAdd;
    this.list = list;
    this.paymentMethodTitle = paymentMethodTitle;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConsumerAccountsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConsumerAccountsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is measured against parent but attached only when attachToParent is true, which
    // then requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_consumer_accounts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConsumerAccountsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its id set.
    int id;
    missingId: {
      id = R.id.accounts_delete_icon;
      ImageView accountsDeleteIcon = ViewBindings.findChildViewById(rootView, id);
      if (accountsDeleteIcon == null) {
        break missingId;
      }

      // Container needs no lookup or null check because it is the root; the cast throws
      // ClassCastException if the root is not a LinearLayout, before the remaining lookups run.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.btnAdd;
      AppCompatButton btnAdd = ViewBindings.findChildViewById(rootView, id);
      if (btnAdd == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.payment_method_title;
      TextView paymentMethodTitle = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodTitle == null) {
        break missingId;
      }

      return new ConsumerAccountsBinding((LinearLayout) rootView, accountsDeleteIcon, container,
          btnAdd, list, paymentMethodTitle);
    }
    // Reached only through a break, so id holds the first child that was not found, such as list
    // when btnAdd exists but list does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
