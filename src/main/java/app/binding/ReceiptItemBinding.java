/*
 * Gives typed access to fifteen child views of a receipt row whose root is a LinearLayout. Only
 * bind is offered, so the caller inflates the row elsewhere and passes its root in. bind searches
 * each id in a fixed order and stops at the first absent one with a NullPointerException that
 * names it. Otherwise it hands every view to the private constructor, so each public field of a
 * built instance refers to a found view.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class ReceiptItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView amountIcon;

  @NonNull
  public final TextView amountText;

  /**
   * A platform TableLayout; its rows are not bound here, so callers reach them through this view.
   */
  @NonNull
  public final TableLayout historyTable;

  @NonNull
  public final ImageView leftIcon;

  @NonNull
  public final TextView productDesc;

  @NonNull
  public final TextView shopDetailName;

  @NonNull
  public final TextView shopDetailPrice;

  @NonNull
  public final TextView shopDetailVat;

  @NonNull
  public final LinearLayout shopProductPrice;

  @NonNull
  public final ImageView validFromIcon;

  @NonNull
  public final TextView validFromText;

  @NonNull
  public final ImageView validToIcon;

  @NonNull
  public final TextView validToText;

  @NonNull
  public final ImageView validityIcon;

  @NonNull
  public final TextView validityText;

  /**
   * Parameter order matches both the field order and the order bind passes them in; adding a view
   * means updating all three together.
   */
  private ReceiptItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView amountIcon,
      @NonNull TextView amountText, @NonNull TableLayout historyTable,
      @NonNull ImageView leftIcon, @NonNull TextView productDesc,
      @NonNull TextView shopDetailName, @NonNull TextView shopDetailPrice,
      @NonNull TextView shopDetailVat, @NonNull LinearLayout shopProductPrice,
      @NonNull ImageView validFromIcon, @NonNull TextView validFromText,
      @NonNull ImageView validToIcon, @NonNull TextView validToText,
      @NonNull ImageView validityIcon, @NonNull TextView validityText) {
    // Plain stores with no checks; the non-null guarantee comes entirely from bind.
    this.rootView = rootView;
    this.amountIcon = amountIcon;
    this.amountText = amountText;
    this.historyTable = historyTable;
    this.leftIcon = leftIcon;
    this.productDesc = productDesc;
    this.shopDetailName = shopDetailName;
    this.shopDetailPrice = shopDetailPrice;
    this.shopDetailVat = shopDetailVat;
    this.shopProductPrice = shopProductPrice;
    this.validFromIcon = validFromIcon;
    this.validFromText = validFromText;
    this.validToIcon = validToIcon;
    this.validToText = validToText;
    this.validityIcon = validityIcon;
    this.validityText = validityText;
  }

  @NonNull
  public static ReceiptItemBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its id set.
    int id;
    // Lookups run in this sequence, so when several ids are missing the exception reports the
    // earliest one; amountIcon is checked first.
    missingId: {
      id = R.id.amountIcon;
      ImageView amountIcon = ViewBindings.findChildViewById(rootView, id);
      if (amountIcon == null) {
        break missingId;
      }

      id = R.id.amountText;
      TextView amountText = ViewBindings.findChildViewById(rootView, id);
      if (amountText == null) {
        break missingId;
      }

      // Found with the same generic call as the others; the declared type TableLayout is inferred,
      // so a different widget at this id throws ClassCastException rather than returning null.
      id = R.id.historyTable;
      TableLayout historyTable = ViewBindings.findChildViewById(rootView, id);
      if (historyTable == null) {
        break missingId;
      }

      id = R.id.left_icon;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.product_desc;
      TextView productDesc = ViewBindings.findChildViewById(rootView, id);
      if (productDesc == null) {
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

      // The three validity pairs, from, to and overall, are each an icon plus a text and are all
      // required; one missing half fails the whole bind.
      id = R.id.validFromIcon;
      ImageView validFromIcon = ViewBindings.findChildViewById(rootView, id);
      if (validFromIcon == null) {
        break missingId;
      }

      id = R.id.validFromText;
      TextView validFromText = ViewBindings.findChildViewById(rootView, id);
      if (validFromText == null) {
        break missingId;
      }

      id = R.id.validToIcon;
      ImageView validToIcon = ViewBindings.findChildViewById(rootView, id);
      if (validToIcon == null) {
        break missingId;
      }

      id = R.id.validToText;
      TextView validToText = ViewBindings.findChildViewById(rootView, id);
      if (validToText == null) {
        break missingId;
      }

      id = R.id.validityIcon;
      ImageView validityIcon = ViewBindings.findChildViewById(rootView, id);
      if (validityIcon == null) {
        break missingId;
      }

      id = R.id.validityText;
      TextView validityText = ViewBindings.findChildViewById(rootView, id);
      if (validityText == null) {
        break missingId;
      }

      // Casting rootView sets the precondition that the row root is a LinearLayout; any other root
      // type throws here after every child was found.
      return new ReceiptItemBinding((LinearLayout) rootView, amountIcon, amountText, historyTable,
          leftIcon, productDesc, shopDetailName, shopDetailPrice, shopDetailVat, shopProductPrice,
          validFromIcon, validFromText, validToIcon, validToText, validityIcon, validityText);
    }
    // getResourceName maps the saved id back to its name, for example package:id/validToText when
    // that was the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
