package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

/**
 * Interface to R.layout.activity_shop_detail.
 */
public final class ShopDetailBinding {

  /**
   * The root object of R.layout.activity_shop_detail.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * A reference to the view with id {@code R.id.left_icon}.
   */
  @NonNull
  public final ImageView leftIcon;

  /**
   * A reference to the view with id {@code R.id.shop_detail_buy_button}.
   */
  @NonNull
  public final Button shopDetailBuyButton;

  /**
   * A reference to the view with id {@code R.id.shop_detail_logo}.
   */
  @NonNull
  public final ImageView shopDetailLogo;

  /**
   * A reference to the view with id {@code R.id.shop_detail_name}.
   */
  @NonNull
  public final TextView shopDetailName;

  /**
   * A reference to the view with id {@code R.id.shop_detail_price}.
   */
  @NonNull
  public final TextView shopDetailPrice;

  /**
   * A reference to the view with id {@code R.id.shop_detail_vat}.
   */
  @NonNull
  public final TextView shopDetailVat;

  /**
   * A reference to the view with id {@code R.id.shop_details_heading}.
   */
  @NonNull
  public final TextView shopDetailsHeading;

  /**
   * A reference to the view with id {@code R.id.shop_details_heading_layout}.
   */
  @NonNull
  public final LinearLayout shopDetailsHeadingLayout;

  /**
   * A reference to the view with id {@code R.id.shop_product_details_layout}.
   */
  @NonNull
  public final LinearLayout shopProductDetailsLayout;

  /**
   * A reference to the view with id {@code R.id.shop_product_price}.
   */
  @NonNull
  public final LinearLayout shopProductPrice;

  /**
   * Only bind() calls this, once all ten child lookups have succeeded, so every field is non-null.
   */
  private ShopDetailBinding(@NonNull LinearLayout rootView, @NonNull ImageView leftIcon,
      @NonNull Button shopDetailBuyButton, @NonNull ImageView shopDetailLogo,
      @NonNull TextView shopDetailName, @NonNull TextView shopDetailPrice,
      @NonNull TextView shopDetailVat, @NonNull TextView shopDetailsHeading,
      @NonNull LinearLayout shopDetailsHeadingLayout,
      @NonNull LinearLayout shopProductDetailsLayout, @NonNull LinearLayout shopProductPrice) {
    this.rootView = rootView;
    this.leftIcon = leftIcon;
    this.shopDetailBuyButton = shopDetailBuyButton;
    this.shopDetailLogo = shopDetailLogo;
    this.shopDetailName = shopDetailName;
    this.shopDetailPrice = shopDetailPrice;
    this.shopDetailVat = shopDetailVat;
    this.shopDetailsHeading = shopDetailsHeading;
    this.shopDetailsHeadingLayout = shopDetailsHeadingLayout;
    this.shopProductDetailsLayout = shopProductDetailsLayout;
    this.shopProductPrice = shopProductPrice;
  }

  /**
   * Returns the inflated LinearLayout, never the parent passed to inflate().
   */
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShopDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout_ attributes cannot produce layout params and the view
    // is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShopDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false and adds the view below. With attach set to true,
    // inflate() would return the parent and bind() would search the wrong root.
    View root = inflater.inflate(R.layout.activity_shop_detail, parent, false);
    // When this is true, parent must be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShopDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in field order. With several views absent, only the first one's id ends up in
    // the exception.
    missingId: {
      id = R.id.left_icon;
      // The result's type is inferred from the assignment. A view with this id that is not an
      // ImageView throws ClassCastException instead of reaching the missing-view path.
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.shop_detail_buy_button;
      Button shopDetailBuyButton = ViewBindings.findChildViewById(rootView, id);
      if (shopDetailBuyButton == null) {
        break missingId;
      }

      id = R.id.shop_detail_logo;
      ImageView shopDetailLogo = ViewBindings.findChildViewById(rootView, id);
      if (shopDetailLogo == null) {
        break missingId;
      }

      id = R.id.shop_detail_name;
      TextView shopDetailName = ViewBindings.findChildViewById(rootView, id);
      if (shopDetailName == null) {
        break missingId;
      }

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

      id = R.id.shop_details_heading;
      TextView shopDetailsHeading = ViewBindings.findChildViewById(rootView, id);
      if (shopDetailsHeading == null) {
        break missingId;
      }

      id = R.id.shop_details_heading_layout;
      LinearLayout shopDetailsHeadingLayout = ViewBindings.findChildViewById(rootView, id);
      if (shopDetailsHeadingLayout == null) {
        break missingId;
      }

      id = R.id.shop_product_details_layout;
      LinearLayout shopProductDetailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (shopProductDetailsLayout == null) {
        break missingId;
      }

      id = R.id.shop_product_price;
      LinearLayout shopProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (shopProductPrice == null) {
        break missingId;
      }

      // The root cast comes last, so it throws ClassCastException only when every child was found
      // and the root is not a LinearLayout.
      return new ShopDetailBinding((LinearLayout) rootView, leftIcon, shopDetailBuyButton,
          shopDetailLogo, shopDetailName, shopDetailPrice, shopDetailVat, shopDetailsHeading,
          shopDetailsHeadingLayout, shopProductDetailsLayout, shopProductPrice);
    }
    // id holds the lookup that returned null. getResourceName turns it into the "package:id/entry"
    // form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
