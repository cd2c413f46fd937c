package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.payiq.vilkku.R;
import views.GoogleSignInView;

/**
 * Interface to R.layout.fragment_enter_password.
 */
public final class EnterPasswordBinding {

  /**
   * The root object of R.layout.fragment_enter_password.
   */
  @NonNull
  private final CardView rootView;

  /**
   * A reference to the view with id {@code R.id.control_layout}.
   */
  @NonNull
  public final LinearLayout controlLayout;

  /**
   * A reference to the view with id {@code R.id.enterPasswordLayout}.
   */
  @NonNull
  public final TableLayout enterPasswordLayout;

  /**
   * A reference to the view with id {@code R.id.errorMessage}.
   */
  @NonNull
  public final TextView errorMessage;

  /**
   * A reference to the view with id {@code R.id.googleLoginTitle}.
   */
  @NonNull
  public final TextView googleLoginTitle;

  /**
   * A reference to the view with id {@code R.id.googleSignInView}.
   */
  @NonNull
  public final GoogleSignInView googleSignInView;

  /**
   * A reference to the view with id {@code R.id.infoMessage}.
   */
  @NonNull
  public final TextView infoMessage;

  /**
   * A reference to the view with id {@code R.id.nextButton}.
   */
  @NonNull
  public final AppCompatButton nextButton;

  /**
   * A reference to the view with id {@code R.id.orLabel}.
   */
  @NonNull
  public final TextView orLabel;

  /**
   * A reference to the view with id {@code R.id.passwordEdit}.
   */
  @NonNull
  public final EditText passwordEdit;

  /**
   * A reference to the view with id {@code R.id.passwordHeading}.
   */
  @NonNull
  public final TextView passwordHeading;

  /**
   * A reference to the view with id {@code R.id.passwordInput}.
   */
  @NonNull
  public final ValidatorTextInputLayout passwordInput;

  /**
   * The same view as the root.
   */
  @NonNull
  public final CardView cardView;

  /**
   * The root arrives twice, as rootView and as cardView. Both are the same CardView object.
   */
  private EnterPasswordBinding(@NonNull CardView rootView, @NonNull LinearLayout controlLayout,
      @NonNull TableLayout enterPasswordLayout, @NonNull TextView errorMessage,
      @NonNull TextView googleLoginTitle, @NonNull GoogleSignInView googleSignInView,
      @NonNull TextView infoMessage, @NonNull AppCompatButton nextButton, @NonNull TextView orLabel,
      @NonNull EditText passwordEdit, @NonNull TextView passwordHeading,
      @NonNull ValidatorTextInputLayout passwordInput, @NonNull CardView cardView) {
    this.rootView = rootView;
    this.controlLayout = controlLayout;
    this.enterPasswordLayout = enterPasswordLayout;
    this.errorMessage = errorMessage;
    this.googleLoginTitle = googleLoginTitle;
    this.googleSignInView = googleSignInView;
    this.infoMessage = infoMessage;
    this.nextButton = nextButton;
    this.orLabel = orLabel;
    this.passwordEdit = passwordEdit;
    this.passwordHeading = passwordHeading;
    this.passwordInput = passwordInput;
    this.cardView = cardView;
  }

  /**
   * Returns the inflated CardView, not the parent given to inflate().
   */
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static EnterPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates detached and attaches below, so that bind() receives the CardView root rather than
    // the parent.
    View root = inflater.inflate(R.layout.fragment_enter_password, parent, false);
    // Requires a non-null parent when attachToParent is true. Otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EnterPasswordBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Eleven lookups in field order. Only the first missing id reaches the exception.
    missingId: {
      id = R.id.control_layout;
      LinearLayout controlLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlLayout == null) {
        break missingId;
      }

      id = R.id.enterPasswordLayout;
      TableLayout enterPasswordLayout = ViewBindings.findChildViewById(rootView, id);
      if (enterPasswordLayout == null) {
        break missingId;
      }

      id = R.id.errorMessage;
      TextView errorMessage = ViewBindings.findChildViewById(rootView, id);
      if (errorMessage == null) {
        break missingId;
      }

      id = R.id.googleLoginTitle;
      TextView googleLoginTitle = ViewBindings.findChildViewById(rootView, id);
      if (googleLoginTitle == null) {
        break missingId;
      }

      id = R.id.googleSignInView;
      GoogleSignInView googleSignInView = ViewBindings.findChildViewById(rootView, id);
      if (googleSignInView == null) {
        break missingId;
      }

      id = R.id.infoMessage;
      TextView infoMessage = ViewBindings.findChildViewById(rootView, id);
      if (infoMessage == null) {
        break missingId;
      }

      id = R.id.nextButton;
      AppCompatButton nextButton = ViewBindings.findChildViewById(rootView, id);
      if (nextButton == null) {
        break missingId;
      }

      id = R.id.orLabel;
      TextView orLabel = ViewBindings.findChildViewById(rootView, id);
      if (orLabel == null) {
        break missingId;
      }

      id = R.id.passwordEdit;
      EditText passwordEdit = ViewBindings.findChildViewById(rootView, id);
      if (passwordEdit == null) {
        break missingId;
      }

      id = R.id.passwordHeading;
      TextView passwordHeading = ViewBindings.findChildViewById(rootView, id);
      if (passwordHeading == null) {
        break missingId;
      }

      id = R.id.passwordInput;
      // Same rule for ValidatorTextInputLayout: the id must belong to that class or a subclass.
      ValidatorTextInputLayout passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a missing child is reported before a
      // wrong root type.
      CardView cardView = (CardView) rootView;

      // This second cast yields the same object as cardView.
      return new EnterPasswordBinding((CardView) rootView, controlLayout, enterPasswordLayout,
          errorMessage, googleLoginTitle, googleSignInView, infoMessage, nextButton, orLabel,
          passwordEdit, passwordHeading, passwordInput, cardView);
    }
    // Reached only through a break from the block above, with id set to the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
