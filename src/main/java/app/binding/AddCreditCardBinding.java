/*
 * Holds typed references to the views of the activity_add_credit_card layout: a title, a progress
 * image, an error text and a WebView under a LinearLayout root. inflate creates the view tree and
 * hands it to bind. bind looks up each child by id and builds the holder only when all four are
 * present. Otherwise it throws, naming the first id it did not find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class AddCreditCardBinding {
  private final LinearLayout rootView;

  public final TextView addPaymentTitle;

  public final ImageView progressView;

  public final TextView webErrorView;

  public final WebView webView;

  private AddCreditCardBinding(LinearLayout rootView, TextView addPaymentTitle, ImageView progressView, TextView webErrorView, WebView webView) {
    this.rootView = rootView;
    this.addPaymentTitle = addPaymentTitle;
    this.progressView = progressView;
    this.webErrorView = webErrorView;
    this.webView = webView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Lookups run in the order add_payment_title, payiqProgress, webErrorView, webView, and the
   * first null jumps out of the labeled block. For example, with webErrorView absent, i is
   * R.id.webErrorView and the message ends with id/webErrorView. The root is cast, not looked up,
   * so a root that is not a LinearLayout fails with ClassCastException, but only after all four
   * children were found.
   */
  public static AddCreditCardBinding bind(View view) {
    // i holds the id being looked up, reported when that view is missing
    int i = R.id.add_payment_title;
    missingId: {
      TextView addPaymentTitle = (TextView)ViewBindings.findChildViewById(view, R.id.add_payment_title);
      if (addPaymentTitle == null)
        break missingId; 
      i = R.id.payiqProgress;
      ImageView progressView = (ImageView)ViewBindings.findChildViewById(view, R.id.payiqProgress);
      if (progressView == null)
        break missingId; 
      i = R.id.webErrorView;
      TextView webErrorView = (TextView)ViewBindings.findChildViewById(view, R.id.webErrorView);
      if (webErrorView == null)
        break missingId; 
      i = R.id.webView;
      WebView webView = (WebView)ViewBindings.findChildViewById(view, R.id.webView);
      if (webView == null)
        break missingId; 
      return new AddCreditCardBinding((LinearLayout)view, addPaymentTitle, progressView, webErrorView, webView);
    }
    String resourceName = view.getResources().getResourceName(i);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }

  public static AddCreditCardBinding inflate(LayoutInflater inflater) {
    // With a null parent, the layout parameters declared on the XML root are not applied to the
    // returned view.
    return inflate(inflater, (ViewGroup)null, false);
  }

  public static AddCreditCardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToParent false so parent only supplies layout parameters. The view is
    // added by hand below, which needs a non-null parent when attachToParent is true.
    View view = inflater.inflate(R.layout.activity_add_credit_card, parent, false);
    if (attachToParent)
      parent.addView(view); 
    return bind(view);
  }

  /**
   * Returns the same object as getRoot.
   */
  public LinearLayout getRootView() {
    return this.rootView;
  }
}
