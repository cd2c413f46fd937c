/*
 * Binds the layout activity_processing_payment to typed fields, including three nested bindings
 * for the app bar, the logo and the progress spinner. The one-argument inflate delegates to the
 * three-argument form with no parent, and that form inflates the tree and calls bind. bind
 * resolves twelve children in a fixed order, wraps each of the three included views in its own
 * binding as soon as it is found, and fails on the first child that is missing. getRoot returns
 * the RelativeLayout root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class ProcessingPaymentBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Filled from the id appbar through ToolbarBinding.bind, so it holds a binding for that included
   * view, not a plain View.
   */
  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final Button cancelPayment;

  @NonNull
  public final TextView checkMark;

  @NonNull
  public final LogoGuidelinesBinding logo;

  /**
   * Filled from the id mainloadingCard, which has a lowercase l, while the field name uses a
   * capital L.
   */
  @NonNull
  public final CardView mainLoadingCard;

  @NonNull
  public final CardView paymentLogo;

  @NonNull
  public final ImageView processingPaymentBackgroundImage;

  @NonNull
  public final RelativeLayout progressLayout;

  /**
   * Filled from the id progress_spinner through ProgressSpinnerBinding.bind, in the same way as
   * appBar and logo.
   */
  @NonNull
  public final ProgressSpinnerBinding progressSpinner;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final LinearLayout webContainer;

  private ProcessingPaymentBinding(@NonNull RelativeLayout rootView, @NonNull ToolbarBinding appBar,
      @NonNull ImageView backgroundImage, @NonNull Button cancelPayment,
      @NonNull TextView checkMark, @NonNull LogoGuidelinesBinding logo,
      @NonNull CardView mainLoadingCard, @NonNull CardView paymentLogo,
      @NonNull ImageView processingPaymentBackgroundImage, @NonNull RelativeLayout progressLayout,
      @NonNull ProgressSpinnerBinding progressSpinner, @NonNull TextView progressText,
      @NonNull LinearLayout webContainer) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.backgroundImage = backgroundImage;
    this.cancelPayment = cancelPayment;
    this.checkMark = checkMark;
    this.logo = logo;
    this.mainLoadingCard = mainLoadingCard;
    this.paymentLogo = paymentLogo;
    this.processingPaymentBackgroundImage = processingPaymentBackgroundImage;
    this.progressLayout = progressLayout;
    this.progressSpinner = progressSpinner;
    this.progressText = progressText;
    this.webContainer = webContainer;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProcessingPaymentBinding inflate(@NonNull LayoutInflater inflater) {
    // With parent null, the inflater has no parent to derive layout parameters from. Passing false
    // keeps the addView branch from running against the null parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProcessingPaymentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so the returned view is the layout's own root, which is
    // what bind expects. Attaching is done afterwards by hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_processing_payment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProcessingPaymentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // If the nested bind throws, the exception propagates out of this bind before any of the
      // remaining ids are checked.
      ToolbarBinding binding_appBar = ToolbarBinding.bind(appbar);

      id = R.id.backgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.cancelPayment;
      Button cancelPayment = ViewBindings.findChildViewById(rootView, id);
      if (cancelPayment == null) {
        break missingId;
      }

      id = R.id.checkMark;
      TextView checkMark = ViewBindings.findChildViewById(rootView, id);
      if (checkMark == null) {
        break missingId;
      }

      id = R.id.logo;
      View logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }
      LogoGuidelinesBinding binding_logo = LogoGuidelinesBinding.bind(logo);

      id = R.id.mainloadingCard;
      CardView mainloadingCard = ViewBindings.findChildViewById(rootView, id);
      if (mainloadingCard == null) {
        break missingId;
      }

      id = R.id.payment_logo;
      CardView paymentLogo = ViewBindings.findChildViewById(rootView, id);
      if (paymentLogo == null) {
        break missingId;
      }

      id = R.id.processingPaymentBackgroundImage;
      ImageView processingPaymentBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (processingPaymentBackgroundImage == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      RelativeLayout progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }

      id = R.id.progress_spinner;
      View progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }
      // This is the last of the three nested bindings. As with the others, the raw view is passed
      // only to the nested bind and is not stored here.
      ProgressSpinnerBinding binding_progressSpinner = ProgressSpinnerBinding.bind(progressSpinner);

      id = R.id.progressText;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      id = R.id.webContainer;
      LinearLayout webContainer = ViewBindings.findChildViewById(rootView, id);
      if (webContainer == null) {
        break missingId;
      }

      // Arguments follow the constructor's parameter order. Three of them are the nested bindings,
      // not the views that were found, and the root cast throws ClassCastException if the root is
      // not a RelativeLayout.
      return new ProcessingPaymentBinding((RelativeLayout) rootView, binding_appBar,
          backgroundImage, cancelPayment, checkMark, binding_logo, mainloadingCard, paymentLogo,
          processingPaymentBackgroundImage, progressLayout, binding_progressSpinner, progressText,
          webContainer);
    }
    // Reached only by a break, with id set to the first required child that the search did not
    // find.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
