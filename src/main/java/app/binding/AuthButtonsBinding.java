/*
 * Looks up six child views of an already inflated root and keeps them in public final fields:
 * three buttons and the three LinearLayouts that hold them. The only entry point is bind, which
 * searches for the children in a fixed order and stops at the first one it cannot find, reporting
 * it by resource name. No inflate method is declared here, so the caller must inflate the layout
 * and pass in its root, which has to be a LinearLayout.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class AuthButtonsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final LinearLayout backButtonView;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final LinearLayout loginButtonView;

  @NonNull
  public final Button registerButton;

  @NonNull
  public final LinearLayout registerButtonView;

  private AuthButtonsBinding(@NonNull LinearLayout rootView, @NonNull Button backButton,
      @NonNull LinearLayout backButtonView, @NonNull Button loginButton,
      @NonNull LinearLayout loginButtonView, @NonNull Button registerButton,
      @NonNull LinearLayout registerButtonView) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.backButtonView = backButtonView;
    this.loginButton = loginButton;
    this.loginButtonView = loginButtonView;
    this.registerButton = registerButton;
    this.registerButtonView = registerButtonView;
  }

  @NonNull
  public static AuthButtonsBinding bind(@NonNull View rootView) {
    // Each step stores its resource id here before it searches, so when a lookup returns null and
    // control breaks out of the labeled block, id still holds the view that was missing.
    int id;
    missingId: {
      id = R.id.back_button;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.back_button_view;
      LinearLayout backButtonView = ViewBindings.findChildViewById(rootView, id);
      if (backButtonView == null) {
        break missingId;
      }

      id = R.id.login_button;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.login_button_view;
      LinearLayout loginButtonView = ViewBindings.findChildViewById(rootView, id);
      if (loginButtonView == null) {
        break missingId;
      }

      id = R.id.register_button;
      Button registerButton = ViewBindings.findChildViewById(rootView, id);
      if (registerButton == null) {
        break missingId;
      }

      id = R.id.register_button_view;
      LinearLayout registerButtonView = ViewBindings.findChildViewById(rootView, id);
      if (registerButtonView == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a LinearLayout, even when
      // all six children were found.
      return new AuthButtonsBinding((LinearLayout) rootView, backButton, backButtonView,
          loginButton, loginButtonView, registerButton, registerButtonView);
    }
    // getResourceName turns the int id into its full resource name. For example, a missing
    // back_button gives a message ending in ":id/back_button", and the failure is raised as a
    // NullPointerException rather than returned as null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
