/*
 * Binds the purchase layout, whose ConstraintLayout root holds an app bar, a scroll view, product
 * and variant sections, a purchase card, the total and the purchase button. Six included sections
 * are each wrapped in their own binding class and exposed beside the plain views. bind checks
 * sixteen ids in a fixed order and throws on the first one missing. Otherwise it returns a binding
 * whose root and content layout are the same object.
 */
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
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import net.payiq.vilkku.R;

/**
 * Holds sixteen looked-up references plus the root. An instance exists only after every required
 * view was found.
 */
public final class PurchaseActivityBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * appBarLayout and appBar are separate fields. The first is the AppBarLayout found by the id
   * appBarLayout; the second wraps the view with the separate id appbar.
   */
  @NonNull
  public final AppBarLayout appBarLayout;

  /**
   * Wraps the view with id appbar; that section's children are reached through this nested binding
   * rather than through fields here.
   */
  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final View divider;

  /**
   * Holds the same object as rootView; it is not looked up by id.
   */
  @NonNull
  public final ConstraintLayout contentLayout;

  @NonNull
  public final TextView notBuyableMessage;

  @NonNull
  public final ImageView partnerLogo;

  @NonNull
  public final ProductDetailBinding productInfo;

  @NonNull
  public final ShopDetailItemBinding productName;

  @NonNull
  public final VariantOptionsBinding productVariantLayout;

  @NonNull
  public final Button purchaseButton;

  @NonNull
  public final LinearLayout purchaseButtonAndTotal;

  @NonNull
  public final CardView purchaseCard;

  @NonNull
  public final PaymentMethodItemBinding purchaseDetails;

  @NonNull
  public final ShopDetailBinding2 purchaseTotalView;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final LinearLayout secondaryProductLogo;

  @NonNull
  public final Toolbar toolbar;

  /**
   * The constructor takes rootView and contentLayout as separate parameters, but bind passes the
   * same ConstraintLayout for both.
   */
  private PurchaseActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppBarLayout appBarLayout, @NonNull ToolbarBinding appBar, @NonNull View divider,
      @NonNull ConstraintLayout contentLayout, @NonNull TextView notBuyableMessage,
      @NonNull ImageView partnerLogo, @NonNull ProductDetailBinding productInfo,
      @NonNull ShopDetailItemBinding productName,
      @NonNull VariantOptionsBinding productVariantLayout, @NonNull Button purchaseButton,
      @NonNull LinearLayout purchaseButtonAndTotal, @NonNull CardView purchaseCard,
      @NonNull PaymentMethodItemBinding purchaseDetails,
      @NonNull ShopDetailBinding2 purchaseTotalView, @NonNull NestedScrollView scrollView,
      @NonNull LinearLayout secondaryProductLogo, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.appBarLayout = appBarLayout;
    this.appBar = appBar;
    this.divider = divider;
    this.contentLayout = contentLayout;
    this.notBuyableMessage = notBuyableMessage;
    this.partnerLogo = partnerLogo;
    this.productInfo = productInfo;
    this.productName = productName;
    this.productVariantLayout = productVariantLayout;
    this.purchaseButton = purchaseButton;
    this.purchaseButtonAndTotal = purchaseButtonAndTotal;
    this.purchaseCard = purchaseCard;
    this.purchaseDetails = purchaseDetails;
    this.purchaseTotalView = purchaseTotalView;
    this.scrollView = scrollView;
    this.secondaryProductLogo = secondaryProductLogo;
    this.toolbar = toolbar;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurchaseActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PurchaseActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate(inflater) reaches here with a null parent and a false flag. When the flag is true,
    // parent must be non-null for addView.
    View root = inflater.inflate(R.layout.activity_purchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PurchaseActivityBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the message.
    int id;
    missingId: {
      id = R.id.appBarLayout;
      AppBarLayout appBarLayout = ViewBindings.findChildViewById(rootView, id);
      if (appBarLayout == null) {
        break missingId;
      }

      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The included toolbar section is found as a plain View and handed to ToolbarBinding.bind to
      // reach its children.
      ToolbarBinding appBar = ToolbarBinding.bind(appbar);

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The root is cast here, after three lookups. A missing appBarLayout, appbar or divider is
      // therefore reported before a wrong root type would throw ClassCastException.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.not_buyable_message;
      TextView notBuyableMessage = ViewBindings.findChildViewById(rootView, id);
      if (notBuyableMessage == null) {
        break missingId;
      }

      id = R.id.partnerLogo;
      ImageView partnerLogo = ViewBindings.findChildViewById(rootView, id);
      if (partnerLogo == null) {
        break missingId;
      }

      // productInfo is the first of five included sections from here on. Each is null-checked as a
      // plain View before its own binding's bind is called.
      id = R.id.productInfo;
      View productInfo = ViewBindings.findChildViewById(rootView, id);
      if (productInfo == null) {
        break missingId;
      }
      ProductDetailBinding productInfoBinding = ProductDetailBinding.bind(productInfo);

      id = R.id.productName;
      View productName = ViewBindings.findChildViewById(rootView, id);
      if (productName == null) {
        break missingId;
      }
      ShopDetailItemBinding productNameBinding = ShopDetailItemBinding.bind(productName);

      id = R.id.productVariantLayout;
      View productVariantLayout = ViewBindings.findChildViewById(rootView, id);
      if (productVariantLayout == null) {
        break missingId;
      }
      VariantOptionsBinding productVariantLayoutBinding = VariantOptionsBinding.bind(productVariantLayout);

      id = R.id.purchaseButton;
      Button purchaseButton = ViewBindings.findChildViewById(rootView, id);
      if (purchaseButton == null) {
        break missingId;
      }

      id = R.id.purchaseButtonAndTotal;
      LinearLayout purchaseButtonAndTotal = ViewBindings.findChildViewById(rootView, id);
      if (purchaseButtonAndTotal == null) {
        break missingId;
      }

      id = R.id.purchaseCard;
      CardView purchaseCard = ViewBindings.findChildViewById(rootView, id);
      if (purchaseCard == null) {
        break missingId;
      }

      id = R.id.purchaseDetails;
      View purchaseDetails = ViewBindings.findChildViewById(rootView, id);
      if (purchaseDetails == null) {
        break missingId;
      }
      PaymentMethodItemBinding purchaseDetailsBinding = PaymentMethodItemBinding.bind(purchaseDetails);

      id = R.id.purchaseTotalView;
      View purchaseTotalView = ViewBindings.findChildViewById(rootView, id);
      if (purchaseTotalView == null) {
        break missingId;
      }
      // purchaseTotalView is wrapped by ShopDetailBinding2, while productName uses
      // ShopDetailItemBinding, so the two sections are bound by different classes.
      ShopDetailBinding2 purchaseTotalViewBinding = ShopDetailBinding2.bind(purchaseTotalView);

      id = R.id.scrollView;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.secondaryProductLogo;
      LinearLayout secondaryProductLogo = ViewBindings.findChildViewById(rootView, id);
      if (secondaryProductLogo == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The toolbar is looked up from the root by its own id, whether or not it sits inside the
      // appbar section.
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Reached only when all sixteen lookups succeed; nothing is created here except the binding
      // that collects the references.
      return new PurchaseActivityBinding(contentLayout, appBarLayout, appBar, divider,
          contentLayout, notBuyableMessage, partnerLogo, productInfoBinding, productNameBinding,
          productVariantLayoutBinding, purchaseButton, purchaseButtonAndTotal, purchaseCard,
          purchaseDetailsBinding, purchaseTotalViewBinding, scrollView, secondaryProductLogo,
          toolbar);
    }
    // With several views missing, only the first in the order above is named. For example,
    // appBarLayout is reported when the layout lacks both it and the toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
