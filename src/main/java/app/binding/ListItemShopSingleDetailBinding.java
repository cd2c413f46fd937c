/*
 * Holds typed references to the description text and icon of the list_item_shop_single_detail row,
 * whose root is a LinearLayout. inflate builds the row and passes it to bind, which looks up both
 * children and throws naming the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class ListItemShopSingleDetailBinding {
  private final LinearLayout rootView;

  public final TextView description;

  public final ImageView icon;

  /**
   * Same object as the private root: bind casts the root for both, so no id lookup backs this
   * field.
   */
  public final LinearLayout layout;

  private ListItemShopSingleDetailBinding(final LinearLayout rootView, final TextView description,
      final ImageView icon, final LinearLayout layout) {
    this.rootView = rootView;
    this.description = description;
    this.icon = icon;
    this.layout = layout;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static ListItemShopSingleDetailBinding inflate(final LayoutInflater inflater) {
    // Delegates with a null parent and no attach. The inflater then has no parent to build layout
    // params from, and the caller must add the returned root to a view group itself.
    return inflate(inflater, null, false);
  }

  public static ListItemShopSingleDetailBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    final View root = inflater.inflate(R.layout.list_item_shop_single_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run description first, then icon; the root cast comes last, so a wrong root type
   * surfaces as ClassCastException only after both children were found.
   */
  public static ListItemShopSingleDetailBinding bind(final View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.shop_detail_description;
      final TextView description = ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.shop_detail_icon;
      final ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      final LinearLayout layout = (LinearLayout) rootView;

      return new ListItemShopSingleDetailBinding((LinearLayout) rootView, description, icon,
          layout);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
