/*
 * Gives typed access to the phone activation form: an activation code field inside a validating
 * input layout, the shown phone number, an error text, a next button, a logo, several grouping
 * layouts, and the included toolbar wrapped in its own binding. The single inflate overload builds
 * the tree and calls bind. bind must find all eleven child views, in written order, before the
 * private constructor runs, and throws at the first one missing.
 */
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

import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.payiq.vilkku.R;

public final class PhoneActivationBinding {
  private final ScrollView rootView;

  /**
   * The field is named appBar but is found under the id appbar, so a missing toolbar section is
   * reported with that id's name.
   */
  public final ToolbarBinding appBar;

  public final Button btnNext;

  /**
   * Both this input layout and editTextCode below are looked up by their own ids, and bind does
   * not check how the two are nested.
   */
  public final ValidatorTextInputLayout edActivationCode;

  public final EditText editTextCode;

  public final ImageView logoImage;

  public final LinearLayout phoneCodeLayout;

  public final TextView phoneErrorMessage;

  public final LinearLayout phoneInfoLayout;

  public final TextView phoneNumberDisplay;

  public final RelativeLayout relativeLayout;

  public final LinearLayout subLayout;

  private PhoneActivationBinding(ScrollView rootView, ToolbarBinding appBar, Button btnNext,
      ValidatorTextInputLayout edActivationCode, EditText editTextCode, ImageView logoImage,
      LinearLayout phoneCodeLayout, TextView phoneErrorMessage, LinearLayout phoneInfoLayout,
      TextView phoneNumberDisplay, RelativeLayout relativeLayout, LinearLayout subLayout) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.btnNext = btnNext;
    this.edActivationCode = edActivationCode;
    this.editTextCode = editTextCode;
    this.logoImage = logoImage;
    this.phoneCodeLayout = phoneCodeLayout;
    this.phoneErrorMessage = phoneErrorMessage;
    this.phoneInfoLayout = phoneInfoLayout;
    this.phoneNumberDisplay = phoneNumberDisplay;
    this.relativeLayout = relativeLayout;
    this.subLayout = subLayout;
  }

  public ScrollView getRoot() {
    return rootView;
  }

  public static PhoneActivationBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent only supplies layout parameters to the root, and attaching is left to addView. With
    // attachToParent true, parent must be non-null.
    View root = inflater.inflate(R.layout.fragment_phone_activation, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PhoneActivationBinding bind(View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.appbar;
      // Found as a plain View because it roots an included toolbar, which the next line wraps in
      // its nested binding.
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      ToolbarBinding binding_appbar = ToolbarBinding.bind(appbar);

      id = R.id.btnNext;
      Button btnNext = ViewBindings.findChildViewById(rootView, id);
      if (btnNext == null) {
        break missingId;
      }

      id = R.id.edActivationCode;
      // The lookup is generic, so if the view with this id is not a ValidatorTextInputLayout, the
      // assignment throws ClassCastException instead of returning null.
      ValidatorTextInputLayout edActivationCode = ViewBindings.findChildViewById(rootView, id);
      if (edActivationCode == null) {
        break missingId;
      }

      id = R.id.editTextCode;
      EditText editTextCode = ViewBindings.findChildViewById(rootView, id);
      if (editTextCode == null) {
        break missingId;
      }

      id = R.id.logoImage;
      ImageView logoImage = ViewBindings.findChildViewById(rootView, id);
      if (logoImage == null) {
        break missingId;
      }

      id = R.id.phone_code_layout;
      // Nothing here reads or sets text or visibility; bind only collects references, and the
      // owning screen drives each view.
      LinearLayout phoneCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneCodeLayout == null) {
        break missingId;
      }

      id = R.id.phone_error_message;
      TextView phoneErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (phoneErrorMessage == null) {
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

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.subLayout;
      LinearLayout subLayout = ViewBindings.findChildViewById(rootView, id);
      if (subLayout == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order. Several share a type (three
      // LinearLayouts, two TextViews), so a swap still compiles but wires the wrong views. The
      // root must be a ScrollView or the cast throws.
      return new PhoneActivationBinding((ScrollView) rootView, binding_appbar, btnNext,
          edActivationCode, editTextCode, logoImage, phoneCodeLayout, phoneErrorMessage,
          phoneInfoLayout, phoneNumberDisplay, relativeLayout, subLayout);
    }
    // id here is the first id whose lookup came back null; later views are never checked once one
    // is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
