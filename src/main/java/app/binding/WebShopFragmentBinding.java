/*
 * Binds the web shop fragment under a RelativeLayout root: a CustomWebView, back and retry
 * buttons, an offline view with its error text, a border and page layout, and two included
 * sections wrapped in WaitForLoadingBinding and WaitForLoadingBinding2. inflate builds
 * fragment_web_shop and passes the result to bind. bind checks ten ids in order and throws on the
 * first one missing.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import net.valdeza.turunjoukkoliikenne.views.CustomWebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class WebShopFragmentBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final RelativeLayout border;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final WaitForLoadingBinding loadingProductsBar;

  @NonNull
  public final Button noNetworkRetryButton;

  @NonNull
  public final LinearLayout offlineView;

  @NonNull
  public final TextView offlineViewErrorText;

  /**
   * page is found by its id and is a separate field from contentLayout, which is the root itself.
   */
  @NonNull
  public final RelativeLayout page;

  @NonNull
  public final WaitForLoadingBinding2 progressSpinner;

  /**
   * Holds the same object as rootView; bind fills it by casting the root, not by an id lookup.
   */
  @NonNull
  public final RelativeLayout contentLayout;

  @NonNull
  public final CustomWebView webView;

  private WebShopFragmentBinding(@NonNull RelativeLayout rootView, @NonNull Button backButton,
      @NonNull RelativeLayout border, @NonNull LinearLayout buttonLayout,
      @NonNull WaitForLoadingBinding loadingProductsBar, @NonNull Button noNetworkRetryButton,
      @NonNull LinearLayout offlineView, @NonNull TextView offlineViewErrorText,
      @NonNull RelativeLayout page, @NonNull WaitForLoadingBinding2 progressSpinner,
      @NonNull RelativeLayout contentLayout, @NonNull CustomWebView webView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.border = border;
    this.buttonLayout = buttonLayout;
    this.loadingProductsBar = loadingProductsBar;
    this.noNetworkRetryButton = noNetworkRetryButton;
    this.offlineView = offlineView;
    this.offlineViewErrorText = offlineViewErrorText;
    this.page = page;
    this.progressSpinner = progressSpinner;
    this.contentLayout = contentLayout;
    this.webView = webView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebShopFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only this three-argument form exists. Attaching is done by addView afterwards, so a true
    // flag requires a non-null parent.
    View root = inflater.inflate(R.layout.fragment_web_shop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebShopFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the message.
    int id;
    missingId: {
      id = R.id.backButton;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.border;
      RelativeLayout border = ViewBindings.findChildViewById(rootView, id);
      if (border == null) {
        break missingId;
      }

      id = R.id.buttonLayout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.loading_products_bar;
      // loading_products_bar and progressSpinner are both included sections, bound by two
      // different classes. Each is null-checked as a plain View before its bind call.
      View loadingProductsBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingProductsBar == null) {
        break missingId;
      }
      WaitForLoadingBinding loadingProductsBarBinding = WaitForLoadingBinding.bind(loadingProductsBar);

      id = R.id.noNetworkRetryButton;
      Button noNetworkRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (noNetworkRetryButton == null) {
        break missingId;
      }

      id = R.id.offlineView;
      LinearLayout offlineView = ViewBindings.findChildViewById(rootView, id);
      if (offlineView == null) {
        break missingId;
      }

      // The field offlineViewErrorText is filled from the id offlineViewErrorTxt.
      id = R.id.offlineViewErrorTxt;
      TextView offlineViewErrorText = ViewBindings.findChildViewById(rootView, id);
      if (offlineViewErrorText == null) {
        break missingId;
      }

      id = R.id.page;
      RelativeLayout page = ViewBindings.findChildViewById(rootView, id);
      if (page == null) {
        break missingId;
      }

      id = R.id.progressSpinner;
      View progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }
      WaitForLoadingBinding2 progressSpinnerBinding = WaitForLoadingBinding2.bind(progressSpinner);

      // The root cast happens after nine lookups, so a missing view is reported before a root of
      // the wrong type would throw ClassCastException.
      RelativeLayout contentLayout = (RelativeLayout) rootView;

      id = R.id.webView;
      // The webView lookup comes last, so a layout missing only the web view passes every earlier
      // check and fails here.
      CustomWebView webView = ViewBindings.findChildViewById(rootView, id);
      if (webView == null) {
        break missingId;
      }

      // contentLayout is passed both as the root and as the contentLayout field, so getRoot() and
      // contentLayout return the same view.
      return new WebShopFragmentBinding(contentLayout, backButton, border, buttonLayout,
          loadingProductsBarBinding, noNetworkRetryButton, offlineView, offlineViewErrorText, page,
          progressSpinnerBinding, contentLayout, webView);
    }
    // For example, with both border and webView absent, the message names border, since it is
    // checked second.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
