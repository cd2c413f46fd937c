/*
 * Gives typed references to the products list screen: a swipe-refresh list inside a frame, an
 * empty-state card, loading and waiting panels with their texts, an offline error text, a row of
 * shop, history and show-products buttons, and a floating scroll-button group wrapped in its own
 * binding. inflate creates the tree and calls bind. bind resolves each required view in written
 * order, throws at the first missing one, and only then constructs the instance. The root
 * RelativeLayout is exposed twice, through getRoot() and as rootLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class ProductsListBinding {
  private final RelativeLayout rootView;

  public final LinearLayout buttons;

  public final CardView emptyView;

  /**
   * A nested binding for the included scroll-button group, not a view, so its buttons are reached
   * through this object.
   */
  public final ScrollButtonsBinding fabs;

  public final Button historyButton;

  public final FrameLayout listFrame;

  public final RelativeLayout loadingProductsLayout;

  public final TextView offlineViewErrorTxt;

  public final RecyclerView productDisplayList;

  /**
   * The same object as the root rather than a separate child, so a change to its visibility or
   * layout affects the whole screen.
   */
  public final RelativeLayout rootLayout;

  public final Button shopButton;

  public final Button showProductsButton;

  public final SwipeRefreshLayout swiperefresh;

  public final TextView waitForProductsTxt;

  public final LinearLayout waitForProductsView;

  private ProductsListBinding(RelativeLayout rootView, LinearLayout buttons, CardView emptyView,
      ScrollButtonsBinding fabs, Button historyButton, FrameLayout listFrame,
      RelativeLayout loadingProductsLayout, TextView offlineViewErrorTxt,
      RecyclerView productDisplayList, RelativeLayout rootLayout, Button shopButton,
      Button showProductsButton, SwipeRefreshLayout swiperefresh, TextView waitForProductsTxt,
      LinearLayout waitForProductsView) {
    this.rootView = rootView;
    this.buttons = buttons;
    this.emptyView = emptyView;
    this.fabs = fabs;
    this.historyButton = historyButton;
    this.listFrame = listFrame;
    this.loadingProductsLayout = loadingProductsLayout;
    this.offlineViewErrorTxt = offlineViewErrorTxt;
    this.productDisplayList = productDisplayList;
    this.rootLayout = rootLayout;
    this.shopButton = shopButton;
    this.showProductsButton = showProductsButton;
    this.swiperefresh = swiperefresh;
    this.waitForProductsTxt = waitForProductsTxt;
    this.waitForProductsView = waitForProductsView;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ProductsListBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater never attaches; attaching happens through addView below, which needs a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_products_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProductsListBinding bind(View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.emptyView;
      CardView emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.fabs;
      // The included group's root is found as a plain View and turned into its nested binding only
      // after the null check.
      View fabs = ViewBindings.findChildViewById(rootView, id);
      if (fabs == null) {
        break missingId;
      }
      ScrollButtonsBinding binding_fabs = ScrollButtonsBinding.bind(fabs);

      id = R.id.historyButton;
      Button historyButton = ViewBindings.findChildViewById(rootView, id);
      if (historyButton == null) {
        break missingId;
      }

      id = R.id.listFrame;
      FrameLayout listFrame = ViewBindings.findChildViewById(rootView, id);
      if (listFrame == null) {
        break missingId;
      }

      id = R.id.loading_products_layout;
      RelativeLayout loadingProductsLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingProductsLayout == null) {
        break missingId;
      }

      id = R.id.offlineViewErrorTxt;
      TextView offlineViewErrorTxt = ViewBindings.findChildViewById(rootView, id);
      if (offlineViewErrorTxt == null) {
        break missingId;
      }

      id = R.id.product_display_list;
      // bind only finds the list, and sets no adapter or layout manager on it.
      RecyclerView productDisplayList = ViewBindings.findChildViewById(rootView, id);
      if (productDisplayList == null) {
        break missingId;
      }

      // Cast from the root with no lookup, so a root that is not a RelativeLayout throws
      // ClassCastException here.
      RelativeLayout rootLayout = (RelativeLayout) rootView;

      id = R.id.shopButton;
      Button shopButton = ViewBindings.findChildViewById(rootView, id);
      if (shopButton == null) {
        break missingId;
      }

      id = R.id.showProductsButton;
      Button showProductsButton = ViewBindings.findChildViewById(rootView, id);
      if (showProductsButton == null) {
        break missingId;
      }

      id = R.id.swiperefresh;
      // A required view like the others: if the refresh layout is missing, bind fails here even
      // when the list itself exists.
      SwipeRefreshLayout swiperefresh = ViewBindings.findChildViewById(rootView, id);
      if (swiperefresh == null) {
        break missingId;
      }

      id = R.id.waitForProductsTxt;
      TextView waitForProductsTxt = ViewBindings.findChildViewById(rootView, id);
      if (waitForProductsTxt == null) {
        break missingId;
      }

      id = R.id.waitForProductsView;
      LinearLayout waitForProductsView = ViewBindings.findChildViewById(rootView, id);
      if (waitForProductsView == null) {
        break missingId;
      }

      // Arguments must match the constructor's parameter order. Three Buttons, two LinearLayouts,
      // two TextViews and two RelativeLayouts share types, so swapping any pair still compiles but
      // binds the wrong view to a field.
      return new ProductsListBinding((RelativeLayout) rootView, buttons, emptyView, binding_fabs,
          historyButton, listFrame, loadingProductsLayout, offlineViewErrorTxt, productDisplayList,
          rootLayout, shopButton, showProductsButton, swiperefresh, waitForProductsTxt,
          waitForProductsView);
    }
    // Reached only by break; id holds the first failed lookup, and getResourceName makes it
    // readable in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
