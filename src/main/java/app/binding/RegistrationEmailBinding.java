/*
 * Binds the fragment_registration_email layout, rooted in a RelativeLayout, to typed references,
 * including an included toolbar held as its own binding. inflate measures the root against the
 * given parent, attaches it only on request, then calls bind. bind looks up and binds the toolbar
 * first, then checks the button, two input layouts, email container, help icon, two texts and
 * subLayout. The first absent id ends binding with a NullPointerException naming it.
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
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.payiq.vilkku.R;

public final class RegistrationEmailBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * A nested binding rather than a view, so toolbar children are reached through appbar instead of
   * through this class.
   */
  @NonNull
  public final ToolbarBinding appbar;

  @NonNull
  public final Button btnNext;

  /**
   * Email and password inputs share one type, so only their ids tell them apart; both must be
   * present for bind to succeed.
   */
  @NonNull
  public final ValidatorTextInputLayout edRegistrationEmail;

  @NonNull
  public final ValidatorTextInputLayout edRegistrationPassword;

  @NonNull
  public final LinearLayout emailView;

  @NonNull
  public final ImageView payiqHelp;

  @NonNull
  public final TextView payiqLoginText;

  @NonNull
  public final TextView registrationEmailGdpr;

  @NonNull
  public final RelativeLayout subLayout;

  private RegistrationEmailBinding(@NonNull RelativeLayout rootView,
      @NonNull ToolbarBinding appbar, @NonNull Button btnNext,
      @NonNull ValidatorTextInputLayout edRegistrationEmail,
      @NonNull ValidatorTextInputLayout edRegistrationPassword,
      @NonNull LinearLayout emailView, @NonNull ImageView payiqHelp,
      @NonNull TextView payiqLoginText, @NonNull TextView registrationEmailGdpr,
      @NonNull RelativeLayout subLayout) {
    this.rootView = rootView;
    this.appbar = appbar;
    this.btnNext = btnNext;
    this.edRegistrationEmail = edRegistrationEmail;
    this.edRegistrationPassword = edRegistrationPassword;
    this.emailView = emailView;
    this.payiqHelp = payiqHelp;
    this.payiqLoginText = payiqLoginText;
    this.registrationEmailGdpr = registrationEmailGdpr;
    this.subLayout = subLayout;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RegistrationEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_registration_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RegistrationEmailBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its id set.
    int id;
    missingId: {
      id = R.id.appbar;
      // Found as a plain View because only ToolbarBinding deals with its concrete type and
      // children.
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The nested bind runs right after its null check and before the later lookups, so it has
      // already run even when a later id turns out missing.
      ToolbarBinding binding_appbar = ToolbarBinding.bind(appbar);

      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.edRegistrationEmail;
      ValidatorTextInputLayout edRegistrationEmail = ViewBindings.findChildViewById(rootView, id);
      if (edRegistrationEmail == null) {
        break missingId;
      }

      id = R.id.edRegistrationPassword;
      ValidatorTextInputLayout edRegistrationPassword = ViewBindings.findChildViewById(rootView, id);
      if (edRegistrationPassword == null) {
        break missingId;
      }

      id = R.id.email_view;
      LinearLayout emailView = ViewBindings.findChildViewById(rootView, id);
      if (emailView == null) {
        break missingId;
      }

      id = R.id.payiq_help;
      ImageView payiqHelp = ViewBindings.findChildViewById(rootView, id);
      if (payiqHelp == null) {
        break missingId;
      }

      id = R.id.payiq_login_text;
      TextView payiqLoginText = ViewBindings.findChildViewById(rootView, id);
      if (payiqLoginText == null) {
        break missingId;
      }

      id = R.id.registration_email_gdpr;
      TextView registrationEmailGdpr = ViewBindings.findChildViewById(rootView, id);
      if (registrationEmailGdpr == null) {
        break missingId;
      }

      // subLayout is looked up last; if it alone is absent, every earlier lookup and the nested
      // toolbar bind have run before the exception.
      id = R.id.subLayout;
      RelativeLayout subLayout = ViewBindings.findChildViewById(rootView, id);
      if (subLayout == null) {
        break missingId;
      }

      // The root cast requires a RelativeLayout; another root type throws ClassCastException here.
      return new RegistrationEmailBinding((RelativeLayout) rootView, binding_appbar, btnNext,
          edRegistrationEmail, edRegistrationPassword, emailView, payiqHelp, payiqLoginText,
          registrationEmailGdpr, subLayout);
    }
    // The saved id becomes a resource name, for example package:id/email_view when that container
    // is the first one missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
