/*
 * Holds typed references to the thirteen child views of the activity_settings_user_info layout,
 * plus its LinearLayout root: three buttons, six text views, a ConstraintLayout and three
 * CardViews. inflate builds the layout and passes it to bind. bind looks up each child by id in a
 * fixed order and constructs the instance once all were found. A missing child ends the lookups
 * and throws a NullPointerException with that id's resource name, so a binding never holds a
 * partial set of views.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class SettingsUserInfoBinding {
  private final LinearLayout rootView;

  public final Button deleteAccountButton;

  public final TextView consumerNumber;

  public final TextView consumerNumberHeading;

  /**
   * Typed as Button, so the assignment in bind only succeeds while the layout declares a Button,
   * or a subclass of it, under copy_consumer_number_icon.
   */
  public final Button copyConsumerNumberIcon;

  public final ConstraintLayout editorLayout;

  public final Button phoneEditIcon;

  /**
   * Declared as TextView although its id is settings_phone_number_edit; an EditText in the layout
   * also fits this type, since EditText extends TextView.
   */
  public final TextView phoneNumberEdit;

  public final TextView userLoginEdit;

  public final TextView telephoneHeading;

  public final CardView applicationVersionCard;

  public final CardView userInfoCard;

  public final CardView phoneNumberCard;

  public final TextView versionNumber;

  private SettingsUserInfoBinding(final LinearLayout rootView, final Button deleteAccountButton,
      final TextView consumerNumber, final TextView consumerNumberHeading,
      final Button copyConsumerNumberIcon, final ConstraintLayout editorLayout,
      final Button phoneEditIcon, final TextView phoneNumberEdit, final TextView userLoginEdit,
      final TextView telephoneHeading, final CardView applicationVersionCard,
      final CardView userInfoCard, final CardView phoneNumberCard, final TextView versionNumber) {
    this.rootView = rootView;
    this.deleteAccountButton = deleteAccountButton;
    this.consumerNumber = consumerNumber;
    this.consumerNumberHeading = consumerNumberHeading;
    this.copyConsumerNumberIcon = copyConsumerNumberIcon;
    this.editorLayout = editorLayout;
    this.phoneEditIcon = phoneEditIcon;
    this.phoneNumberEdit = phoneNumberEdit;
    this.userLoginEdit = userLoginEdit;
    this.telephoneHeading = telephoneHeading;
    this.applicationVersionCard = applicationVersionCard;
    this.userInfoCard = userInfoCard;
    this.phoneNumberCard = phoneNumberCard;
    this.versionNumber = versionNumber;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static SettingsUserInfoBinding inflate(final LayoutInflater inflater) {
    // Delegates with a null parent and no attach; the caller must add the returned root to a view
    // group itself.
    return inflate(inflater, null, false);
  }

  public static SettingsUserInfoBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // false goes to the inflater even when attaching, so addView below does the attaching.
    // attachToParent true with a null parent fails there.
    final View root = inflater.inflate(R.layout.activity_settings_user_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static SettingsUserInfoBinding bind(final View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is overwritten before each of the thirteen lookups, so when one returns null and breaks,
    // the exception names exactly that id. For example, a layout with every child except
    // version_number reports version_number after twelve successful lookups.
    missingId: {
      id = R.id.btnDeleteAccount;
      final Button deleteAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountButton == null) {
        break missingId;
      }

      id = R.id.consumer_number;
      final TextView consumerNumber = ViewBindings.findChildViewById(rootView, id);
      if (consumerNumber == null) {
        break missingId;
      }

      id = R.id.consumer_number_heading;
      final TextView consumerNumberHeading = ViewBindings.findChildViewById(rootView, id);
      if (consumerNumberHeading == null) {
        break missingId;
      }

      id = R.id.copy_consumer_number_icon;
      final Button copyConsumerNumberIcon = ViewBindings.findChildViewById(rootView, id);
      if (copyConsumerNumberIcon == null) {
        break missingId;
      }

      id = R.id.editorLayout;
      final ConstraintLayout editorLayout = ViewBindings.findChildViewById(rootView, id);
      if (editorLayout == null) {
        break missingId;
      }

      id = R.id.phone_edit_icon;
      final Button phoneEditIcon = ViewBindings.findChildViewById(rootView, id);
      if (phoneEditIcon == null) {
        break missingId;
      }

      id = R.id.settings_phone_number_edit;
      final TextView phoneNumberEdit = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberEdit == null) {
        break missingId;
      }

      id = R.id.settings_user_login_edit;
      final TextView userLoginEdit = ViewBindings.findChildViewById(rootView, id);
      if (userLoginEdit == null) {
        break missingId;
      }

      id = R.id.telephone_heading;
      final TextView telephoneHeading = ViewBindings.findChildViewById(rootView, id);
      if (telephoneHeading == null) {
        break missingId;
      }

      id = R.id.userApplicationVersionCard;
      final CardView applicationVersionCard = ViewBindings.findChildViewById(rootView, id);
      if (applicationVersionCard == null) {
        break missingId;
      }

      id = R.id.userInfoCard;
      final CardView userInfoCard = ViewBindings.findChildViewById(rootView, id);
      if (userInfoCard == null) {
        break missingId;
      }

      id = R.id.userPhonenumberCard;
      final CardView phoneNumberCard = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberCard == null) {
        break missingId;
      }

      id = R.id.version_number;
      final TextView versionNumber = ViewBindings.findChildViewById(rootView, id);
      if (versionNumber == null) {
        break missingId;
      }

      // The root cast happens only after all thirteen lookups pass, so a non-LinearLayout root
      // fails with ClassCastException rather than the missing-view message.
      return new SettingsUserInfoBinding((LinearLayout) rootView, deleteAccountButton,
          consumerNumber, consumerNumberHeading, copyConsumerNumberIcon, editorLayout,
          phoneEditIcon, phoneNumberEdit, userLoginEdit, telephoneHeading, applicationVersionCard,
          userInfoCard, phoneNumberCard, versionNumber);
    }
    // Reached only when a lookup returned null. getResourceName maps the id back to its name for
    // the message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
