/*
 * Binds the layout fragment_change_pin_old_pin to fourteen typed child references and its root
 * LinearLayout. The children are a PIN text field, four dot views and the LinearLayout around
 * them, two TableLayouts, two buttons, three text views and an image. inflate creates the tree and
 * calls bind. bind resolves the children by id in the order the fields are declared and throws on
 * the first one that is absent. getRoot returns the root LinearLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class ChangePinOldPinBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as AppCompatButton, unlike fingerprintButton, which is a plain Button. The layout
   * element must be an instance of this class, or the generic result of findChildViewById fails
   * its cast with ClassCastException when assigned.
   */
  @NonNull
  public final AppCompatButton cancelFingerPrintButton;

  @NonNull
  public final TableLayout fingerPrintConfirmArea;

  @NonNull
  public final TextView fingerPrintConfirmText;

  @NonNull
  public final Button fingerprintButton;

  /**
   * Filled from the id imageView2, not imageView: the field name and the layout id differ.
   */
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TableLayout mainPinTableArea;

  /**
   * All four dots are typed only as View, so any view class in the layout satisfies them. Code
   * that needs more than View methods must cast.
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
  public final LinearLayout pinDots;

  @NonNull
  public final EditText pinEdit;

  @NonNull
  public final TextView txtMessage;

  @NonNull
  public final TextView txtWarning;

  private ChangePinOldPinBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton cancelFingerPrintButton,
      @NonNull TableLayout fingerPrintConfirmArea, @NonNull TextView fingerPrintConfirmText,
      @NonNull Button fingerprintButton, @NonNull ImageView imageView,
      @NonNull TableLayout mainPinTableArea, @NonNull View pinDot1, @NonNull View pinDot2,
      @NonNull View pinDot3, @NonNull View pinDot4, @NonNull LinearLayout pinDots,
      @NonNull EditText pinEdit, @NonNull TextView txtMessage, @NonNull TextView txtWarning) {
    this.rootView = rootView;
    this.cancelFingerPrintButton = cancelFingerPrintButton;
    this.fingerPrintConfirmArea = fingerPrintConfirmArea;
    this.fingerPrintConfirmText = fingerPrintConfirmText;
    this.fingerprintButton = fingerprintButton;
    this.imageView = imageView;
    this.mainPinTableArea = mainPinTableArea;
    this.pinDot1 = pinDot1;
    this.pinDot2 = pinDot2;
    this.pinDot3 = pinDot3;
    this.pinDot4 = pinDot4;
    this.pinDots = pinDots;
    this.pinEdit = pinEdit;
    this.txtMessage = txtMessage;
    this.txtWarning = txtWarning;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChangePinOldPinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the new root rather than parent. Adding the root
    // to parent afterwards gives the same tree, while bind still receives the layout's root. A
    // null parent with attachToParent true fails at addView with NullPointerException.
    View root = inflater.inflate(R.layout.fragment_change_pin_old_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChangePinOldPinBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // When several views are absent, the exception names only the first in this sequence. For
      // example, if both cancelFingerPrintButton and txtWarning are missing, only
      // cancelFingerPrintButton is reported.
      id = R.id.cancelFingerPrintButton;
      AppCompatButton cancelFingerPrintButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelFingerPrintButton == null) {
        break missingId;
      }

      id = R.id.fingerPrintConfirmArea;
      TableLayout fingerPrintConfirmArea = ViewBindings.findChildViewById(rootView, id);
      if (fingerPrintConfirmArea == null) {
        break missingId;
      }

      id = R.id.fingerPrintConfirmText;
      TextView fingerPrintConfirmText = ViewBindings.findChildViewById(rootView, id);
      if (fingerPrintConfirmText == null) {
        break missingId;
      }

      id = R.id.fingerprint_button;
      Button fingerprintButton = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintButton == null) {
        break missingId;
      }

      id = R.id.imageView2;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.mainPinTableArea;
      TableLayout mainPinTableArea = ViewBindings.findChildViewById(rootView, id);
      if (mainPinTableArea == null) {
        break missingId;
      }

      // Each dot is looked up under its own id, so the layout must give all four dots distinct ids
      // for these fields to refer to four different views.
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

      id = R.id.pinDots;
      LinearLayout pinDots = ViewBindings.findChildViewById(rootView, id);
      if (pinDots == null) {
        break missingId;
      }

      id = R.id.pinEdit;
      EditText pinEdit = ViewBindings.findChildViewById(rootView, id);
      if (pinEdit == null) {
        break missingId;
      }

      id = R.id.txtMessage;
      TextView txtMessage = ViewBindings.findChildViewById(rootView, id);
      if (txtMessage == null) {
        break missingId;
      }

      id = R.id.txtWarning;
      TextView txtWarning = ViewBindings.findChildViewById(rootView, id);
      if (txtWarning == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException, after all fourteen
      // lookups have succeeded.
      return new ChangePinOldPinBinding((LinearLayout) rootView, cancelFingerPrintButton,
          fingerPrintConfirmArea, fingerPrintConfirmText, fingerprintButton, imageView,
          mainPinTableArea, pinDot1, pinDot2, pinDot3, pinDot4, pinDots, pinEdit, txtMessage,
          txtWarning);
    }
    // id still holds the value of the failed step, because every step assigns it before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
