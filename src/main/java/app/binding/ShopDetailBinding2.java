/*
 * Binds an already inflated layout whose root is a LinearLayout holding a purchase button area and
 * price and VAT text views. Only bind is offered, so the caller must supply the view tree, and the
 * binding has no accessor for its private root. bind looks up four child ids in order and throws a
 * NullPointerException naming the first one that is absent.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class ShopDetailBinding2 {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout purchaseButtonView;

  /**
   * The root view itself, obtained by a cast in bind rather than by an id lookup.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextView shopDetailPrice;

  @NonNull
  public final TextView shopDetailVat;

  @NonNull
  public final LinearLayout shopProductPrice;

  private ShopDetailBinding2(@NonNull LinearLayout rootView,
      @NonNull LinearLayout purchaseButtonView, @NonNull LinearLayout rootLayout,
      @NonNull TextView shopDetailPrice, @NonNull TextView shopDetailVat,
      @NonNull LinearLayout shopProductPrice) {
    this.rootView = rootView;
    this.purchaseButtonView = purchaseButtonView;
    this.rootLayout = rootLayout;
    this.shopDetailPrice = shopDetailPrice;
    this.shopDetailVat = shopDetailVat;
    this.shopProductPrice = shopProductPrice;
  }

  @NonNull
  public static ShopDetailBinding2 bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.purchaseButtonView;
      LinearLayout purchaseButtonView = ViewBindings.findChildViewById(rootView, id);
      if (purchaseButtonView == null) {
        break missingId;
      }

      // The cast comes after the first lookup, so a root that is not a LinearLayout only fails
      // with ClassCastException once purchaseButtonView has been found.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.shop_detail_price;
      TextView shopDetailPrice = ViewBindings.findChildViewById(rootView, id);
      if (shopDetailPrice == null) {
        break missingId;
      }

      id = R.id.shop_detail_vat;
      TextView shopDetailVat = ViewBindings.findChildViewById(rootView, id);
      if (shopDetailVat == null) {
        break missingId;
      }

      id = R.id.shop_product_price;
      LinearLayout shopProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (shopProductPrice == null) {
        break missingId;
      }

      // The same cast root is passed for both rootView and rootLayout, so both fields refer to one
      // object.
      return new ShopDetailBinding2(rootLayout, purchaseButtonView, rootLayout,
          shopDetailPrice, shopDetailVat, shopProductPrice);
    }
    // The message names the id held when the block was left, e.g. one ending in id/shop_detail_vat
    // if that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
