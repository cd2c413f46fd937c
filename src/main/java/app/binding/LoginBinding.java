package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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

/**
 * Interface to R.layout.fragment_login.
 */
public final class LoginBinding {

  /**
   * The root object of R.layout.fragment_login.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * A reference to the view with id {@code R.id.TextView}.
   */
  @NonNull
  public final TextView textView;

  /**
   * A reference to the view with id {@code R.id.btnLogin}.
   */
  @NonNull
  public final Button loginButton;

  /**
   * A reference to the view with id {@code R.id.btnLostPassword}.
   */
  @NonNull
  public final Button lostPasswordButton;

  /**
   * A reference to the view with id {@code R.id.btnRegistration}.
   */
  @NonNull
  public final Button registrationButton;

  /**
   * A reference to the view with id {@code R.id.controlsLayout}.
   */
  @NonNull
  public final LinearLayout controlsLayout;

  /**
   * A reference to the view with id {@code R.id.edLogin}.
   */
  @NonNull
  public final EditText loginEdit;

  /**
   * A reference to the view with id {@code R.id.edLoginInput}.
   */
  @NonNull
  public final ValidatorTextInputLayout loginInput;

  /**
   * A reference to the view with id {@code R.id.edPassword}.
   */
  @NonNull
  public final EditText passwordEdit;

  /**
   * A reference to the view with id {@code R.id.edPasswordInput}.
   */
  @NonNull
  public final ValidatorTextInputLayout passwordInput;

  /**
   * A reference to the view with id {@code R.id.loginLayout}.
   */
  @NonNull
  public final LinearLayout loginLayout;

  /**
   * A reference to the view with id {@code R.id.message_relogin_txt}.
   */
  @NonNull
  public final TextView reloginMessageText;

  /**
   * A reference to the help image view.
   */
  @NonNull
  public final ImageView helpImage;

  /**
   * A reference to the view with id {@code R.id.rootView}.
   */
  @NonNull
  public final RelativeLayout rootLayout;

  /**
   * A reference to the view with id {@code R.id.subLayout}.
   */
  @NonNull
  public final RelativeLayout subLayout;

  /**
   * A reference to the view with id {@code R.id.txtRegion}.
   */
  @NonNull
  public final TextView regionText;

  /**
   * Sixteen references, all non-null. The ScrollView root is held privately and exposed only
   * through getRoot().
   */
  private LoginBinding(@NonNull ScrollView rootView, @NonNull TextView textView,
      @NonNull Button loginButton, @NonNull Button lostPasswordButton,
      @NonNull Button registrationButton, @NonNull LinearLayout controlsLayout,
      @NonNull EditText loginEdit, @NonNull ValidatorTextInputLayout loginInput,
      @NonNull EditText passwordEdit, @NonNull ValidatorTextInputLayout passwordInput,
      @NonNull LinearLayout loginLayout, @NonNull TextView reloginMessageText,
      @NonNull ImageView helpImage, @NonNull RelativeLayout rootLayout,
      @NonNull RelativeLayout subLayout, @NonNull TextView regionText) {
    this.rootView = rootView;
    this.textView = textView;
    this.loginButton = loginButton;
    this.lostPasswordButton = lostPasswordButton;
    this.registrationButton = registrationButton;
    this.controlsLayout = controlsLayout;
    this.loginEdit = loginEdit;
    this.loginInput = loginInput;
    this.passwordEdit = passwordEdit;
    this.passwordInput = passwordInput;
    this.loginLayout = loginLayout;
    this.reloginMessageText = reloginMessageText;
    this.helpImage = helpImage;
    this.rootLayout = rootLayout;
    this.subLayout = subLayout;
    this.regionText = regionText;
  }

  /**
   * Returns the ScrollView, which differs from rootLayout below.
   */
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LoginBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates detached and attaches below, so bind() receives the ScrollView rather than the
    // parent.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    // Requires a non-null parent when true. Otherwise addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Fifteen lookups in field order. Only the first missing id is reported, so fixing one may
    // reveal the next.
    missingId: {
      id = R.id.TextView;
      // The field name textView comes from the id TextView, not from the widget class.
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.btnLostPassword;
      Button lostPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (lostPasswordButton == null) {
        break missingId;
      }

      id = R.id.btnRegistration;
      Button registrationButton = ViewBindings.findChildViewById(rootView, id);
      if (registrationButton == null) {
        break missingId;
      }

      id = R.id.controlsLayout;
      LinearLayout controlsLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlsLayout == null) {
        break missingId;
      }

      id = R.id.edLogin;
      EditText loginEdit = ViewBindings.findChildViewById(rootView, id);
      if (loginEdit == null) {
        break missingId;
      }

      id = R.id.edLoginInput;
      // The id must belong to a ValidatorTextInputLayout or a subclass. Any other class throws
      // ClassCastException on assignment.
      ValidatorTextInputLayout loginInput = ViewBindings.findChildViewById(rootView, id);
      if (loginInput == null) {
        break missingId;
      }

      id = R.id.edPassword;
      EditText passwordEdit = ViewBindings.findChildViewById(rootView, id);
      if (passwordEdit == null) {
        break missingId;
      }

      id = R.id.edPasswordInput;
      ValidatorTextInputLayout passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.loginLayout;
      LinearLayout loginLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginLayout == null) {
        break missingId;
      }

      id = R.id.message_relogin_txt;
      TextView reloginMessageText = ViewBindings.findChildViewById(rootView, id);
      if (reloginMessageText == null) {
        break missingId;
      }

      // The id here does not match the field name helpImage, so a search for the field's name will
      // not find this id in the layout.
      id = R.id.payiq_help;
      ImageView helpImage = ViewBindings.findChildViewById(rootView, id);
      if (helpImage == null) {
        break missingId;
      }

      // This id names a RelativeLayout child that is stored as rootLayout. It is not the rootView
      // parameter, which is the ScrollView.
      id = R.id.rootView;
      RelativeLayout rootLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.subLayout;
      RelativeLayout subLayout = ViewBindings.findChildViewById(rootView, id);
      if (subLayout == null) {
        break missingId;
      }

      id = R.id.txtRegion;
      TextView regionText = ViewBindings.findChildViewById(rootView, id);
      if (regionText == null) {
        break missingId;
      }

      // The ScrollView cast comes after all lookups, so missing children are reported before a
      // wrong root type.
      return new LoginBinding((ScrollView) rootView, textView, loginButton, lostPasswordButton,
          registrationButton, controlsLayout, loginEdit, loginInput, passwordEdit, passwordInput,
          loginLayout, reloginMessageText, helpImage, rootLayout, subLayout, regionText);
    }
    // Reached only through a break, so id names the first lookup that came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
