/*
 * Binds the layout fragment_cancel_payment_timeout to typed fields: a background image, a cancel
 * button, two cards, three text views and a nested logo binding. inflate builds the view tree and
 * passes its root to bind. bind finds each required child in a fixed order, wraps the logo view in
 * its own binding, and fails on the first view it cannot find. getRoot returns the RelativeLayout
 * that bind was given.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class CancelPaymentTimeoutBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView backgroundImage;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final CardView cancelCard;

  /**
   * Holds the result of LogoGuidelinesBinding.bind on the view with id logo, not that view itself.
   */
  @NonNull
  public final LogoGuidelinesBinding logo;

  @NonNull
  public final CardView paymentLogo;

  @NonNull
  public final TextView progressText;

  @NonNull
  public final TextView timeoutText;

  @NonNull
  public final TextView timeoutTitle;

  private CancelPaymentTimeoutBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView backgroundImage, @NonNull Button cancelButton,
      @NonNull CardView cancelCard, @NonNull LogoGuidelinesBinding logo,
      @NonNull CardView paymentLogo, @NonNull TextView progressText,
      @NonNull TextView timeoutText, @NonNull TextView timeoutTitle) {
    this.rootView = rootView;
    this.backgroundImage = backgroundImage;
    this.cancelButton = cancelButton;
    this.cancelCard = cancelCard;
    this.logo = logo;
    this.paymentLogo = paymentLogo;
    this.progressText = progressText;
    this.timeoutText = timeoutText;
    this.timeoutTitle = timeoutTitle;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CancelPaymentTimeoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes the inflater return the new layout root instead of
    // parent, so bind receives the layout's own root while parent still supplies layout
    // parameters. When attachToParent is true, parent must be non-null, or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.fragment_cancel_payment_timeout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CancelPaymentTimeoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.backgroundImage;
      ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.cancelButton;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.cancel_card;
      CardView cancelCard = ViewBindings.findChildViewById(rootView, id);
      if (cancelCard == null) {
        break missingId;
      }

      id = R.id.logo;
      View logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }
      // The nested bind runs straight after the null check, so any exception it throws ends this
      // bind before the later ids are checked.
      LogoGuidelinesBinding binding_logo = LogoGuidelinesBinding.bind(logo);

      id = R.id.payment_logo;
      CardView paymentLogo = ViewBindings.findChildViewById(rootView, id);
      if (paymentLogo == null) {
        break missingId;
      }

      id = R.id.progressText;
      TextView progressText = ViewBindings.findChildViewById(rootView, id);
      if (progressText == null) {
        break missingId;
      }

      // The field timeoutText is filled from the lowercase id timeouttext, and timeoutTitle from
      // timeouttitle. Renaming either id in the layout means changing these references.
      id = R.id.timeouttext;
      TextView timeouttext = ViewBindings.findChildViewById(rootView, id);
      if (timeouttext == null) {
        break missingId;
      }

      id = R.id.timeouttitle;
      TextView timeouttitle = ViewBindings.findChildViewById(rootView, id);
      if (timeouttitle == null) {
        break missingId;
      }

      return new CancelPaymentTimeoutBinding((RelativeLayout) rootView, backgroundImage,
          cancelButton, cancelCard, binding_logo, paymentLogo, progressText, timeouttext,
          timeouttitle);
    }
    // Reached only through a break, when id holds the first required view that could not be found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
