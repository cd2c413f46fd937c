/*
 * Gives typed access to the delete-account dialog under a ConstraintLayout root: cancel, OK and
 * biometric buttons, a PIN EditText, a LinearLayout of dots, two sets of four dot views, and title
 * and warning texts. inflate builds the layout and passes it to bind. bind looks up all fifteen
 * child IDs in a fixed order and throws on the first absent one, so a returned binding has no null
 * field. The eight dot fields are plain Views, so the layout may hold any View subclass under
 * those IDs.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class DeleteAccountDialogBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final Button okButton;

  @NonNull
  public final Button useBiometricButton;

  /**
   * dotCircle1 to dotCircle4 are found under dot1Circle to dot4Circle, with the digit placed
   * differently, so code that searches by ID must use the R.id names.
   */
  @NonNull
  public final View dotCircle1;

  @NonNull
  public final View dotCircle2;

  @NonNull
  public final View dotCircle3;

  @NonNull
  public final View dotCircle4;

  @NonNull
  public final EditText pinEditText;

  @NonNull
  public final LinearLayout dotsLayout;

  /**
   * pinDot1 to pinDot4 share their names with their IDs and are a separate set from the dotCircle
   * views, though both are typed View.
   */
  @NonNull
  public final View pinDot1;

  @NonNull
  public final View pinDot2;

  @NonNull
  public final View pinDot3;

  @NonNull
  public final View pinDot4;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView warningText;

  /**
   * Eight parameters are typed View, three Button and two TextView, so swapping two of the same
   * type still compiles and silently binds the wrong view. Callers must keep this exact order.
   */
  private DeleteAccountDialogBinding(@NonNull ConstraintLayout root,
      @NonNull Button cancelButton, @NonNull Button okButton, @NonNull Button useBiometricButton,
      @NonNull View dotCircle1, @NonNull View dotCircle2, @NonNull View dotCircle3,
      @NonNull View dotCircle4, @NonNull EditText pinEditText, @NonNull LinearLayout dotsLayout,
      @NonNull View pinDot1, @NonNull View pinDot2, @NonNull View pinDot3, @NonNull View pinDot4,
      @NonNull TextView titleText, @NonNull TextView warningText) {
    this.root = root;
    this.cancelButton = cancelButton;
    this.okButton = okButton;
    this.useBiometricButton = useBiometricButton;
    this.dotCircle1 = dotCircle1;
    this.dotCircle2 = dotCircle2;
    this.dotCircle3 = dotCircle3;
    this.dotCircle4 = dotCircle4;
    this.pinEditText = pinEditText;
    this.dotsLayout = dotsLayout;
    this.pinDot1 = pinDot1;
    this.pinDot2 = pinDot2;
    this.pinDot3 = pinDot3;
    this.pinDot4 = pinDot4;
    this.titleText = titleText;
    this.warningText = warningText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static DeleteAccountDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root gets no layout params from a container and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeleteAccountDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the ConstraintLayout itself. If attachToParent
    // is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.dialog_delete_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeleteAccountDialogBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its ID for the error message.
    int id;
    missingId: {
      id = R.id.btnCancel;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.btnOk;
      Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.btnUseBiometric;
      Button useBiometricButton = ViewBindings.findChildViewById(rootView, id);
      if (useBiometricButton == null) {
        break missingId;
      }

      id = R.id.dot1Circle;
      View dotCircle1 = ViewBindings.findChildViewById(rootView, id);
      if (dotCircle1 == null) {
        break missingId;
      }

      id = R.id.dot2Circle;
      View dotCircle2 = ViewBindings.findChildViewById(rootView, id);
      if (dotCircle2 == null) {
        break missingId;
      }

      id = R.id.dot3Circle;
      View dotCircle3 = ViewBindings.findChildViewById(rootView, id);
      if (dotCircle3 == null) {
        break missingId;
      }

      id = R.id.dot4Circle;
      View dotCircle4 = ViewBindings.findChildViewById(rootView, id);
      if (dotCircle4 == null) {
        break missingId;
      }

      id = R.id.edtPin;
      // The EditText type is checked at this assignment. A different widget under edtPin throws
      // ClassCastException rather than the missing-view error.
      EditText pinEditText = ViewBindings.findChildViewById(rootView, id);
      if (pinEditText == null) {
        break missingId;
      }

      id = R.id.layoutDots;
      LinearLayout dotsLayout = ViewBindings.findChildViewById(rootView, id);
      if (dotsLayout == null) {
        break missingId;
      }

      id = R.id.pinDot1;
      View pinDot1 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot1 == null) {
        break missingId;
      }

      id = R.id.pinDot2;
      View pinDot2 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot2 == null) {
        break missingId;
      }

      id = R.id.pinDot3;
      View pinDot3 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot3 == null) {
        break missingId;
      }

      id = R.id.pinDot4;
      View pinDot4 = ViewBindings.findChildViewById(rootView, id);
      if (pinDot4 == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.txtWarning;
      TextView warningText = ViewBindings.findChildViewById(rootView, id);
      if (warningText == null) {
        break missingId;
      }

      // The arguments follow the constructor's order exactly. The cast requires the dialog root to
      // be a ConstraintLayout.
      return new DeleteAccountDialogBinding((ConstraintLayout) rootView, cancelButton, okButton,
          useBiometricButton, dotCircle1, dotCircle2, dotCircle3, dotCircle4, pinEditText,
          dotsLayout, pinDot1, pinDot2, pinDot3, pinDot4, titleText, warningText);
    }
    // Reached only through a break, with id set to the lookup that failed. If every button and dot
    // is found but the PIN field is absent, id is R.id.edtPin and its resource name ends the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
