/*
 * Holds typed references to the id-bearing views of the accept-purchase layout, whose root is a
 * ScrollView, so callers use fields instead of repeated lookups. inflate builds the view tree and
 * hands its root to bind. bind looks up each required child in a fixed order, binds the included
 * toolbar through ToolbarBinding, and only then calls the private constructor. The first missing
 * id ends binding with a NullPointerException that names it, so a returned object never carries a
 * null field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

/**
 * Instances come only from bind. Every field is final and set once in the constructor.
 */
public final class AcceptPurchaseBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView TextView;

  @NonNull
  public final LinearLayout acceptLayout;

  @NonNull
  public final ImageView acceptPurchaseLogo;

  @NonNull
  public final ToolbarBinding appbar;

  @NonNull
  public final Button confirmButton;

  @NonNull
  public final View dot1Circle;

  @NonNull
  public final View dot2Circle;

  @NonNull
  public final View dot3Circle;

  @NonNull
  public final View dot4Circle;

  @NonNull
  public final TableLayout fingerPrintConfirmArea;

  @NonNull
  public final AppCompatImageView leftIcon;

  @NonNull
  public final TableLayout mainPinTableArea;

  @NonNull
  public final LinearLayout paymentMethodLayout;

  @NonNull
  public final TextView paymentMethodName;

  @NonNull
  public final View pinDot1;

  @NonNull
  public final View pinDot2;

  @NonNull
  public final View pinDot3;

  @NonNull
  public final View pinDot4;

  @NonNull
  public final LinearLayout pinDots;

  @NonNull
  public final EditText pinEdit;

  @NonNull
  public final TextView shopDetailName;

  @NonNull
  public final TextView shopDetailPrice;

  @NonNull
  public final TextView shopDetailVat;

  @NonNull
  public final LinearLayout shopProductPrice;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtWarning;

  /**
   * The constructor is private because bind has already checked every argument for null. It only
   * stores the references.
   */
  private AcceptPurchaseBinding(@NonNull ScrollView rootView, @NonNull TextView TextView,
      @NonNull LinearLayout acceptLayout, @NonNull ImageView acceptPurchaseLogo,
      @NonNull ToolbarBinding appbar, @NonNull Button confirmButton, @NonNull View dot1Circle,
      @NonNull View dot2Circle, @NonNull View dot3Circle, @NonNull View dot4Circle,
      @NonNull TableLayout fingerPrintConfirmArea, @NonNull AppCompatImageView leftIcon,
      @NonNull TableLayout mainPinTableArea, @NonNull LinearLayout paymentMethodLayout,
      @NonNull TextView paymentMethodName, @NonNull View pinDot1, @NonNull View pinDot2,
      @NonNull View pinDot3, @NonNull View pinDot4, @NonNull LinearLayout pinDots,
      @NonNull EditText pinEdit, @NonNull TextView shopDetailName, @NonNull TextView shopDetailPrice,
      @NonNull TextView shopDetailVat, @NonNull LinearLayout shopProductPrice,
      @NonNull TextView txtMessage, @NonNull TextView txtWarning) {
    this.rootView = rootView;
    this.TextView = TextView;
    this.acceptLayout = acceptLayout;
    this.acceptPurchaseLogo = acceptPurchaseLogo;
    this.appbar = appbar;
    this.confirmButton = confirmButton;
    this.dot1Circle = dot1Circle;
    this.dot2Circle = dot2Circle;
    this.dot3Circle = dot3Circle;
    this.dot4Circle = dot4Circle;
    this.fingerPrintConfirmArea = fingerPrintConfirmArea;
    this.leftIcon = leftIcon;
    this.mainPinTableArea = mainPinTableArea;
    this.paymentMethodLayout = paymentMethodLayout;
    this.paymentMethodName = paymentMethodName;
    this.pinDot1 = pinDot1;
    this.pinDot2 = pinDot2;
    this.pinDot3 = pinDot3;
    this.pinDot4 = pinDot4;
    this.pinDots = pinDots;
    this.pinEdit = pinEdit;
    this.shopDetailName = shopDetailName;
    this.shopDetailPrice = shopDetailPrice;
    this.shopDetailVat = shopDetailVat;
    this.shopProductPrice = shopProductPrice;
    this.txtMessage = txtMessage;
    this.txtWarning = txtWarning;
  }

  @NonNull
  public ScrollView getRoot() {
    // Returns the exact view that was given to bind, which is the root to display.
    return rootView;
  }

  @NonNull
  public static AcceptPurchaseBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the layout_* attributes on the layout's root are not turned into layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AcceptPurchaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation always passes attach false and adds the root afterwards, so bind receives the
    // layout's own root rather than the parent that an attaching inflate would return. parent is
    // still passed so the root's layout parameters are built for it.
    View root = inflater.inflate(R.layout.activity_accept_purchase, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AcceptPurchaseBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each failed lookup breaks out past the constructor call to the shared error path, with id
    // still holding the missing view. For example, if accept_layout is absent, id is
    // R.id.accept_layout when the break runs, even though TextView was already found.
    missingId: {
      id = R.id.TextView;
      TextView TextView = ViewBindings.findChildViewById(rootView, id);
      if (TextView == null) {
        break missingId;
      }

      id = R.id.accept_layout;
      LinearLayout acceptLayout = ViewBindings.findChildViewById(rootView, id);
      if (acceptLayout == null) {
        break missingId;
      }

      id = R.id.accept_purchase_logo;
      ImageView acceptPurchaseLogo = ViewBindings.findChildViewById(rootView, id);
      if (acceptPurchaseLogo == null) {
        break missingId;
      }

      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // Only the toolbar's presence is checked above. ToolbarBinding.bind then checks the
      // toolbar's own children and throws its own NullPointerException, so the message can name an
      // id inside the toolbar before confirmButton is ever checked.
      ToolbarBinding appbarBinding = ToolbarBinding.bind(appbar);

      id = R.id.confirmButton;
      Button confirmButton = ViewBindings.findChildViewById(rootView, id);
      if (confirmButton == null) {
        break missingId;
      }

      id = R.id.dot1Circle;
      View dot1Circle = ViewBindings.findChildViewById(rootView, id);
      if (dot1Circle == null) {
        break missingId;
      }

      id = R.id.dot2Circle;
      View dot2Circle = ViewBindings.findChildViewById(rootView, id);
      if (dot2Circle == null) {
        break missingId;
      }

      id = R.id.dot3Circle;
      View dot3Circle = ViewBindings.findChildViewById(rootView, id);
      if (dot3Circle == null) {
        break missingId;
      }

      id = R.id.dot4Circle;
      View dot4Circle = ViewBindings.findChildViewById(rootView, id);
      if (dot4Circle == null) {
        break missingId;
      }

      id = R.id.fingerPrintConfirmArea;
      TableLayout fingerPrintConfirmArea = ViewBindings.findChildViewById(rootView, id);
      if (fingerPrintConfirmArea == null) {
        break missingId;
      }

      id = R.id.left_icon;
      AppCompatImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.mainPinTableArea;
      TableLayout mainPinTableArea = ViewBindings.findChildViewById(rootView, id);
      if (mainPinTableArea == null) {
        break missingId;
      }

      id = R.id.payment_method_layout;
      LinearLayout paymentMethodLayout = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodLayout == null) {
        break missingId;
      }

      id = R.id.payment_method_name;
      TextView paymentMethodName = ViewBindings.findChildViewById(rootView, id);
      if (paymentMethodName == null) {
        break missingId;
      }

      id = R.id.pinDot1;
      View pinDot1 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot1 == null) {
        break missingId;
      }

      id = R.id.pinDot2;
      View pinDot2 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot2 == null) {
        break missingId;
      }

      id = R.id.pinDot3;
      View pinDot3 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot3 == null) {
        break missingId;
      }

      id = R.id.pinDot4;
      View pinDot4 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot4 == null) {
        break missingId;
      }

      id = R.id.pinDots;
      LinearLayout pinDots = ViewBindings.findChildViewById(rootView, id);
      if (pinDots == null) {
        break missingId;
      }

      id = R.id.pinEdit;
      EditText pinEdit = ViewBindings.findChildViewById(rootView, id);
      if (pinEdit == null) {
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

      id = R.id.shop_product_price;
      LinearLayout shopProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (shopProductPrice == null) {
        break missingId;
      }

      id = R.id.txtMessage;
      TextView txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      id = R.id.txtWarning;
      TextView txtWarning = ViewBindings.findChildViewById(rootView, id);
      if (txtWarning == null) {
        break missingId;
      }

      // The cast runs only after all lookups succeed, and it throws ClassCastException if the root
      // passed in is not a ScrollView.
      return new AcceptPurchaseBinding((ScrollView) rootView, TextView, acceptLayout,
          acceptPurchaseLogo, appbarBinding, confirmButton, dot1Circle, dot2Circle, dot3Circle,
          dot4Circle, fingerPrintConfirmArea, leftIcon, mainPinTableArea, paymentMethodLayout,
          paymentMethodName, pinDot1, pinDot2, pinDot3, pinDot4, pinDots, pinEdit, shopDetailName,
          shopDetailPrice, shopDetailVat, shopProductPrice, txtMessage, txtWarning);
    }
    // Reached only through a break. getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
