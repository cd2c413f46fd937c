/*
 * Binds the fingerprint dialog layout to typed references for an image, a cancel button and three
 * text views. bind finds these by id in a fixed order and throws with the name of the first one
 * that is missing. contentLayout needs no lookup because it is the root itself, so getRoot and
 * contentLayout return the same LinearLayout. Only the three-argument inflate exists, so callers
 * inflating without a parent pass null and false.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class DialogFingerPrintBinding {
  @NonNull
  public final ImageView biometricImage;

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button cancelButton;

  /**
   * Same object as rootView, assigned from the root in bind and not looked up.
   */
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView titleText;

  private DialogFingerPrintBinding(@NonNull LinearLayout rootView, @NonNull ImageView biometricImage,
      @NonNull LinearLayout contentLayout, @NonNull Button cancelButton,
      @NonNull TextView descriptionText, @NonNull TextView subtitleText,
      @NonNull TextView titleText) {
    this.rootView = rootView;
    this.biometricImage = biometricImage;
    this.contentLayout = contentLayout;
    this.cancelButton = cancelButton;
    this.descriptionText = descriptionText;
    this.subtitleText = subtitleText;
    this.titleText = titleText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without attaching and adds the root afterwards only when asked; with attachToParent
   * true, parent must be non-null for the addView call.
   */
  @NonNull
  public static DialogFingerPrintBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_finger_print, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogFingerPrintBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The image is found under id biometric, which differs from the field name biometricImage.
      id = R.id.biometric;
      ImageView biometricImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (biometricImage == null) {
        break missingId;
      }

      // The root doubles as contentLayout, so this step cannot fail and leaves id unchanged; a
      // failure in the next lookup still reports cancel_button.
      LinearLayout contentLayout = (LinearLayout) rootView;

      id = R.id.cancel_button;
      Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.description;
      TextView descriptionText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (descriptionText == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.title;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      // The same root is passed twice, once as rootView and once as contentLayout, so the two
      // fields are always identical.
      return new DialogFingerPrintBinding((LinearLayout) rootView, biometricImage, contentLayout,
          cancelButton, descriptionText, subtitleText, titleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
