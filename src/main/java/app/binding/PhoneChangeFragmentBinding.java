/*
 * Binds the phone_change_fragment layout: a title text, an included toolbar, a next button, an
 * email row, a background image, a phone input layout and a card. bind finds each view in a fixed
 * order and builds the binding only when every lookup has succeeded. Otherwise it throws a
 * NullPointerException naming the first missing id. Unlike several sibling bindings, this one has
 * no inflate overload without a parent, so callers always state the parent and the attach flag.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.payiq.vilkku.R;

public final class PhoneChangeFragmentBinding {
  /**
   * This field is reached only through getRoot. It is the RelativeLayout that was passed to bind.
   */
  private final RelativeLayout rootLayout;

  public final TextView titleText;

  public final ToolbarBinding appBar;

  public final AppCompatButton nextButton;

  public final LinearLayout emailLayout;

  public final ImageView phoneBackgroundImage;

  public final ValidatorTextInputLayout phoneInputLayout;

  public final CardView purchaseCard;

  /**
   * Only bind calls this, so each view argument is one that was found under rootView.
   */
  private PhoneChangeFragmentBinding(RelativeLayout rootView,
      TextView titleText, ToolbarBinding appBar,
      AppCompatButton nextButton, LinearLayout emailLayout,
      ImageView phoneBackgroundImage, ValidatorTextInputLayout phoneInputLayout,
      CardView purchaseCard) {
    this.rootLayout = rootView;
    this.titleText = titleText;
    this.appBar = appBar;
    this.nextButton = nextButton;
    this.emailLayout = emailLayout;
    this.phoneBackgroundImage = phoneBackgroundImage;
    this.phoneInputLayout = phoneInputLayout;
    this.purchaseCard = purchaseCard;
  }

  public RelativeLayout getRoot() {
    return rootLayout;
  }

  /**
   * The only inflate entry point. parent may be null when attachToParent is false.
   */
  public static PhoneChangeFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so inflate returns the layout root itself rather than parent. The
    // manual addView below does any attaching.
    View root = inflater.inflate(R.layout.phone_change_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PhoneChangeFragmentBinding bind(View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // The title comes from the id R.id.TextView, which RegionSelectorBinding also uses for its
      // title.
      id = R.id.TextView;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The appbar view is an included layout, so its found view is passed to ToolbarBinding.
      ToolbarBinding binding_appBar = ToolbarBinding.bind(appbar);

      id = R.id.btnNext;
      // The view must be an AppCompatButton, not just a Button, or the cast throws
      // ClassCastException.
      AppCompatButton nextButton = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.email_view;
      LinearLayout emailLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.phoneChangeBackgroundImage;
      ImageView phoneBackgroundImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (phoneBackgroundImage == null) {
        break missingId;
      }

      // Only the ValidatorTextInputLayout is bound here. Unlike ChangePasswordBinding, no inner
      // EditText is looked up.
      id = R.id.phone_validator_input_layout;
      ValidatorTextInputLayout phoneInputLayout = (ValidatorTextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (phoneInputLayout == null) {
        break missingId;
      }

      id = R.id.purchaseCard;
      CardView purchaseCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (purchaseCard == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only here, after every lookup has succeeded.
      return new PhoneChangeFragmentBinding((RelativeLayout) rootView, titleText, binding_appBar,
          nextButton, emailLayout, phoneBackgroundImage, phoneInputLayout, purchaseCard);
    }
    // id still holds the failed lookup's id, and it is turned into its full resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
