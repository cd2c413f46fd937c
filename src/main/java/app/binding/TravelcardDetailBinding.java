/*
 * Gives typed references to the travel card detail screen: name and number edit fields, a type
 * spinner, an invalid-card text, save, delete and scan controls, and an included toolbar wrapped
 * in its own binding. Either inflate overload builds the tree under a CoordinatorLayout root and
 * calls bind. bind finds each required view in written order and throws at the first one missing,
 * so the private constructor only ever receives non-null views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class TravelcardDetailBinding {
  private final CoordinatorLayout rootView;

  public final AppCompatButton buttonDelete;

  public final AppCompatButton buttonSave;

  /**
   * Although named like a button, this is a LinearLayout, so a click listener goes on the layout
   * itself.
   */
  public final LinearLayout buttonScanTc;

  public final ToolbarBinding toolBar;

  public final TextView travelcardInvalid;

  public final EditText travelcardNameEdit;

  public final EditText travelcardNumberEdit;

  /**
   * bind only finds the spinner and sets no adapter on it, so its entries must be supplied
   * elsewhere.
   */
  public final Spinner travelcardTypeSpinner;

  private TravelcardDetailBinding(CoordinatorLayout rootView, AppCompatButton buttonDelete,
      AppCompatButton buttonSave, LinearLayout buttonScanTc, ToolbarBinding toolBar,
      TextView travelcardInvalid, EditText travelcardNameEdit, EditText travelcardNumberEdit,
      Spinner travelcardTypeSpinner) {
    this.rootView = rootView;
    this.buttonDelete = buttonDelete;
    this.buttonSave = buttonSave;
    this.buttonScanTc = buttonScanTc;
    this.toolBar = toolBar;
    this.travelcardInvalid = travelcardInvalid;
    this.travelcardNameEdit = travelcardNameEdit;
    this.travelcardNumberEdit = travelcardNumberEdit;
    this.travelcardTypeSpinner = travelcardTypeSpinner;
  }

  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static TravelcardDetailBinding inflate(LayoutInflater inflater) {
    // Passes a null parent and no attachment, leaving the root without parent layout parameters
    // and outside any hierarchy.
    return inflate(inflater, null, false);
  }

  public static TravelcardDetailBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent only supplies layout parameters; addView below does the attaching and needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_travelcard_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TravelcardDetailBinding bind(View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.button_delete;
      AppCompatButton buttonDelete = ViewBindings.findChildViewById(rootView, id);
      if (buttonDelete == null) {
        break missingId;
      }

      id = R.id.button_save;
      AppCompatButton buttonSave = ViewBindings.findChildViewById(rootView, id);
      if (buttonSave == null) {
        break missingId;
      }

      id = R.id.button_scan_tc;
      LinearLayout buttonScanTc = ViewBindings.findChildViewById(rootView, id);
      if (buttonScanTc == null) {
        break missingId;
      }

      id = R.id.toolBar;
      // The included toolbar's root is found as a plain View and wrapped in its nested binding
      // only after the null check.
      View toolBar = ViewBindings.findChildViewById(rootView, id);
      if (toolBar == null) {
        break missingId;
      }
      ToolbarBinding binding_toolBar = ToolbarBinding.bind(toolBar);

      id = R.id.travelcard_invalid;
      TextView travelcardInvalid = ViewBindings.findChildViewById(rootView, id);
      if (travelcardInvalid == null) {
        break missingId;
      }

      id = R.id.travelcard_name_edit;
      EditText travelcardNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (travelcardNameEdit == null) {
        break missingId;
      }

      // Only the view is found here; no input type, filter or check of the number is applied in
      // this class.
      id = R.id.travelcard_number_edit;
      EditText travelcardNumberEdit = ViewBindings.findChildViewById(rootView, id);
      if (travelcardNumberEdit == null) {
        break missingId;
      }

      id = R.id.travelcard_type_spinner;
      Spinner travelcardTypeSpinner = ViewBindings.findChildViewById(rootView, id);
      if (travelcardTypeSpinner == null) {
        break missingId;
      }

      // Arguments must follow the constructor order. buttonDelete and buttonSave, and the two
      // EditTexts, share types, so a swap compiles but wires the wrong view. The root must be a
      // CoordinatorLayout or the cast throws.
      return new TravelcardDetailBinding((CoordinatorLayout) rootView, buttonDelete, buttonSave,
          buttonScanTc, binding_toolBar, travelcardInvalid, travelcardNameEdit,
          travelcardNumberEdit, travelcardTypeSpinner);
    }
    // id is the first lookup that came back null, and its resource name makes the exception
    // message identify the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
