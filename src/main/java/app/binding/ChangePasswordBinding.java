/*
 * Builds a typed holder for the views of the activity_change_password layout. inflate turns that
 * layout into a view tree and hands its root to bind, which finds each required child by id and
 * only then calls the private constructor. A caller gets either a binding in which every looked-up
 * view was found, or a NullPointerException that names the first id that could not be found. The
 * toolbar and the progress spinner are included sub-layouts, so the views found for them are
 * wrapped by ToolbarBinding and ProgressSpinnerBinding. All fields are final and set once, so a
 * binding stays tied to the tree it was built from.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.payiq.vilkku.R;

public final class ChangePasswordBinding {
  /**
   * getRoot returns this field. bind passes the same root view both here and to the public root
   * field, so the two fields hold one object.
   */
  private final ScrollView scrollRoot;

  public final ScrollView root;

  public final ToolbarBinding appBar;

  public final Button buttonOk;

  public final EditText newPasswordEdit;

  public final ValidatorTextInputLayout newPasswordInput;

  public final ValidatorTextInputLayout oldPasswordInput;

  public final EditText oldPasswordEdit;

  public final ImageView imageView;

  public final ProgressSpinnerBinding progressSpinner;

  public final LinearLayout subLayout;

  public final TextView textMessage;

  public final TextView titleText;

  /**
   * Only bind calls this, and only after every lookup has succeeded. Arguments of the same type,
   * such as the two EditTexts or the two ValidatorTextInputLayouts, must keep this order, because
   * swapping them would still compile.
   */
  private ChangePasswordBinding(ScrollView rootView, ScrollView root,
      ToolbarBinding appBar, Button buttonOk, EditText newPasswordEdit,
      ValidatorTextInputLayout newPasswordInput,
      ValidatorTextInputLayout oldPasswordInput, EditText oldPasswordEdit,
      ImageView imageView, ProgressSpinnerBinding progressSpinner,
      LinearLayout subLayout, TextView textMessage, TextView titleText) {
    this.scrollRoot = rootView;
    this.root = root;
    this.appBar = appBar;
    this.buttonOk = buttonOk;
    this.newPasswordEdit = newPasswordEdit;
    this.newPasswordInput = newPasswordInput;
    this.oldPasswordInput = oldPasswordInput;
    this.oldPasswordEdit = oldPasswordEdit;
    this.imageView = imageView;
    this.progressSpinner = progressSpinner;
    this.subLayout = subLayout;
    this.textMessage = textMessage;
    this.titleText = titleText;
  }

  public ScrollView getRoot() {
    return scrollRoot;
  }

  /**
   * Shorthand for inflating with no parent and no attachment, so the root view gets no layout
   * params from a parent.
   */
  public static ChangePasswordBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ChangePasswordBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than
    // parent. Attaching is done by hand below, and a non-null parent still supplies layout params
    // for the root.
    View root = inflater.inflate(R.layout.activity_change_password, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ChangePasswordBinding bind(View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a ScrollView fails with
      // ClassCastException rather than with the missing-id error.
      ScrollView root = (ScrollView) rootView;

      id = R.id.appbar;
      // Lookups run in a fixed order and the first null one ends the search. For example, if both
      // appbar and buttonOk were absent, the message would name appbar.
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The appbar view is an included layout, so its found view is handed to its own binding
      // instead of being stored directly.
      ToolbarBinding binding_appBar = ToolbarBinding.bind(appbar);

      id = R.id.buttonOk;
      Button buttonOk = (Button) ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.edNewPassword;
      EditText newPasswordEdit = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (newPasswordEdit == null) {
        break missingId;
      }

      id = R.id.edNewPasswordInput;
      ValidatorTextInputLayout newPasswordInput = (ValidatorTextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (newPasswordInput == null) {
        break missingId;
      }

      id = R.id.edOldPasswordInput;
      ValidatorTextInputLayout oldPasswordInput = (ValidatorTextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (oldPasswordInput == null) {
        break missingId;
      }

      id = R.id.edPassword;
      EditText oldPasswordEdit = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (oldPasswordEdit == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.progress_spinner;
      View progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }
      ProgressSpinnerBinding binding_progressSpinner = ProgressSpinnerBinding.bind(progressSpinner);

      id = R.id.subLayout;
      LinearLayout subLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (subLayout == null) {
        break missingId;
      }

      id = R.id.text_message;
      TextView textMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      return new ChangePasswordBinding((ScrollView) rootView, root, binding_appBar, buttonOk,
          newPasswordEdit, newPasswordInput, oldPasswordInput, oldPasswordEdit, imageView,
          binding_progressSpinner, subLayout, textMessage, titleText);
    }
    // getResourceName turns the int id into its full package:type/entry name for the message. id
    // still holds the value that was set just before the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
