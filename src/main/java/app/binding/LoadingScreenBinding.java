/*
 * Binds a loading-screen layout whose RelativeLayout root holds a logo, a background image, two
 * cards, a retry button, an error text and a progress spinner. Three of these are wrapped in
 * nested bindings. Unlike the other screen bindings, it offers only bind, so the caller must
 * already have the inflated view, and it has no getRoot. bind walks seven ids in order and throws
 * on the first missing one. The included spinner goes through ProgressSpinnerBinding.bind, which
 * can throw with its own inner id.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class LoadingScreenBinding {
  /**
   * A BrandLogoBinding over the view with id appLogo, not the raw view.
   */
  @NonNull
  public final BrandLogoBinding appLogo;

  @NonNull
  public final ImageView backgroundImage;

  /**
   * Found under id loadingscreenCard, with a lowercase s, unlike the field name.
   */
  @NonNull
  public final CardView loadingScreenCard;

  @NonNull
  public final CardView logoCard;

  @NonNull
  public final Button noNetworkRetryButton;

  /**
   * A LoadingTextBinding, not a TextView, bound from the view with id progress_error_textview.
   */
  @NonNull
  public final LoadingTextBinding progressErrorText;

  @NonNull
  public final ProgressSpinnerBinding progressSpinner;

  @NonNull
  private final RelativeLayout rootView;

  private LoadingScreenBinding(@NonNull RelativeLayout rootView, @NonNull BrandLogoBinding appLogo,
      @NonNull ImageView backgroundImage, @NonNull CardView loadingScreenCard,
      @NonNull CardView logoCard, @NonNull Button noNetworkRetryButton,
      @NonNull LoadingTextBinding progressErrorText, @NonNull ProgressSpinnerBinding progressSpinner) {
    this.rootView = rootView;
    this.appLogo = appLogo;
    this.backgroundImage = backgroundImage;
    this.loadingScreenCard = loadingScreenCard;
    this.logoCard = logoCard;
    this.noNetworkRetryButton = noNetworkRetryButton;
    this.progressErrorText = progressErrorText;
    this.progressSpinner = progressSpinner;
  }

  @NonNull
  public static LoadingScreenBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // Included layouts are found as plain Views and wrapped only after the null check, so a
      // missing include reports its own id here.
      id = R.id.appLogo;
      View appLogo = ViewBindings.findChildViewById(rootView, id);
      if (appLogo == null) {
        break missingId;
      }
      BrandLogoBinding binding_appLogo = BrandLogoBinding.bind(appLogo);

      id = R.id.backgroundImage;
      ImageView backgroundImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.loadingscreenCard;
      CardView loadingScreenCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (loadingScreenCard == null) {
        break missingId;
      }

      id = R.id.logoCard;
      CardView logoCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (logoCard == null) {
        break missingId;
      }

      id = R.id.noNetworkRetryButton;
      Button noNetworkRetryButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (noNetworkRetryButton == null) {
        break missingId;
      }

      id = R.id.progress_error_textview;
      View progressErrorText = ViewBindings.findChildViewById(rootView, id);
      if (progressErrorText == null) {
        break missingId;
      }
      LoadingTextBinding binding_progressErrorText = LoadingTextBinding.bind(progressErrorText);

      id = R.id.progress_spinner;
      View progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }
      // ProgressSpinnerBinding.bind casts this view to LinearLayout and looks up progressSpinner
      // inside it; its failure message names that inner id, not progress_spinner.
      ProgressSpinnerBinding binding_progressSpinner = ProgressSpinnerBinding.bind(progressSpinner);

      // The root is cast to RelativeLayout only after all seven children were found, so a wrongly
      // typed root surfaces as ClassCastException.
      return new LoadingScreenBinding((RelativeLayout) rootView, binding_appLogo, backgroundImage,
          loadingScreenCard, logoCard, noNetworkRetryButton, binding_progressErrorText,
          binding_progressSpinner);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
