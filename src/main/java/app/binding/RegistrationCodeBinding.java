/*
 * Binds the fragment_registration_code layout, whose root is a ScrollView, to typed references for
 * its button, activation-code input, logo, phone-related views and nested layouts. Only the
 * three-argument inflate is offered, so callers always state a parent and whether to attach;
 * inflate then delegates to bind. bind checks eleven ids in turn and fails on the first absent one
 * with a NullPointerException naming it, so a returned instance has every field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.payiq.vilkku.R;

public final class RegistrationCodeBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button btnNext;

  @NonNull
  public final ValidatorTextInputLayout edActivationCode;

  @NonNull
  public final TextView expandablePhoneInfo;

  @NonNull
  public final ImageView logoImage;

  /**
   * Held as a TextView, so click handling is set on a text view; a view of an unrelated type at
   * this id throws ClassCastException in bind.
   */
  @NonNull
  public final TextView phoneEditButton;

  @NonNull
  public final LinearLayout phoneEditLayout;

  @NonNull
  public final ImageView phoneHelp;

  @NonNull
  public final LinearLayout phoneInfoLayout;

  @NonNull
  public final TextView phoneNumberDisplay;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final RelativeLayout subLayout;

  private RegistrationCodeBinding(@NonNull ScrollView rootView, @NonNull Button btnNext,
      @NonNull ValidatorTextInputLayout edActivationCode,
      @NonNull TextView expandablePhoneInfo, @NonNull ImageView logoImage,
      @NonNull TextView phoneEditButton, @NonNull LinearLayout phoneEditLayout,
      @NonNull ImageView phoneHelp, @NonNull LinearLayout phoneInfoLayout,
      @NonNull TextView phoneNumberDisplay, @NonNull RelativeLayout relativeLayout,
      @NonNull RelativeLayout subLayout) {
    this.rootView = rootView;
    this.btnNext = btnNext;
    this.edActivationCode = edActivationCode;
    this.expandablePhoneInfo = expandablePhoneInfo;
    this.logoImage = logoImage;
    this.phoneEditButton = phoneEditButton;
    this.phoneEditLayout = phoneEditLayout;
    this.phoneHelp = phoneHelp;
    this.phoneInfoLayout = phoneInfoLayout;
    this.phoneNumberDisplay = phoneNumberDisplay;
    this.relativeLayout = relativeLayout;
    this.subLayout = subLayout;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * No single-argument overload exists here, so a null parent must be passed explicitly; with
   * attachToParent true it must be non-null.
   */
  @NonNull
  public static RegistrationCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach; the root is attached with addView when asked, so
    // bind sees the same root either way.
    View root = inflater.inflate(R.layout.fragment_registration_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistrationCodeBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its id set.
    int id;
    // Ids are checked from btnNext to subLayout; with both logoImage and phoneHelp absent, the
    // message names logoImage, the earlier lookup.
    missingId: {
      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.edActivationCode;
      ValidatorTextInputLayout edActivationCode = ViewBindings.findChildViewById(rootView, id);
      if (edActivationCode == null) {
        break missingId;
      }

      id = R.id.expandable_phone_info;
      TextView expandablePhoneInfo = ViewBindings.findChildViewById(rootView, id);
      if (expandablePhoneInfo == null) {
        break missingId;
      }

      id = R.id.logoImage;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.phone_edit_button;
      TextView phoneEditButton = ViewBindings.findChildViewById(rootView, id);
      if (phoneEditButton == null) {
        break missingId;
      }

      id = R.id.phone_edit_layout;
      LinearLayout phoneEditLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneEditLayout == null) {
        break missingId;
      }

      id = R.id.phone_help;
      ImageView phoneHelp = ViewBindings.findChildViewById(rootView, id);
      if (phoneHelp == null) {
        break missingId;
      }

      id = R.id.phone_info_layout;
      LinearLayout phoneInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneInfoLayout == null) {
        break missingId;
      }

      id = R.id.phone_number_display;
      TextView phoneNumberDisplay = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberDisplay == null) {
        break missingId;
      }

      // Two RelativeLayouts are bound separately by their own ids; swapping those ids in the
      // layout would still bind without error, since both share a type.
      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.subLayout;
      RelativeLayout subLayout = ViewBindings.findChildViewById(rootView, id);
      if (subLayout == null) {
        break missingId;
      }

      // Casting to ScrollView means bind must get a ScrollView root; any other root type fails
      // here once all child lookups have passed.
      return new RegistrationCodeBinding((ScrollView) rootView, btnNext, edActivationCode,
          expandablePhoneInfo, logoImage, phoneEditButton, phoneEditLayout, phoneHelp,
          phoneInfoLayout, phoneNumberDisplay, relativeLayout, subLayout);
    }
    // Only reachable through a break with id still set to the failed lookup, so the message names
    // one of the eleven ids above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
