/*
 * Binds a FrameLayout-rooted layout with two required LinearLayout children, one for a coupon code
 * and one for a ticket code. inflate builds the tree and passes its root to bind. bind looks up
 * both children and returns a binding only when both exist; otherwise it throws a
 * NullPointerException naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class TicketAndCouponCodeBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Both card fields are LinearLayouts, and the lookups in bind assume that type for these ids.
   */
  @NonNull
  public final LinearLayout useCouponCodeCardButton;

  @NonNull
  public final LinearLayout useTicketCodeCardButton;

  private TicketAndCouponCodeBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout useCouponCodeCardButton, @NonNull LinearLayout useTicketCodeCardButton) {
    this.rootView = rootView;
    this.useCouponCodeCardButton = useCouponCodeCardButton;
    this.useTicketCodeCardButton = useTicketCodeCardButton;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TicketAndCouponCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TicketAndCouponCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to parent separately, so bind always receives the layout root. A true
    // attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_ticket_and_coupon_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TicketAndCouponCodeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The coupon card is checked first, so if both cards are missing the message names the
      // coupon id.
      id = R.id.use_coupon_code_card_button;
      LinearLayout useCouponCodeCardButton = ViewBindings.findChildViewById(rootView, id);
      if (useCouponCodeCardButton == null) {
        break missingId;
      }

      id = R.id.use_ticket_code_card_button;
      LinearLayout useTicketCodeCardButton = ViewBindings.findChildViewById(rootView, id);
      if (useTicketCodeCardButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root is a FrameLayout, and it runs only
      // after both lookups succeed.
      return new TicketAndCouponCodeBinding((FrameLayout) rootView, useCouponCodeCardButton,
          useTicketCodeCardButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
