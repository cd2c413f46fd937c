/*
 * Gives typed access to four children of a settings view tree: three LinearLayout rows and a
 * language Spinner. There is no inflate here, so the caller inflates the tree and passes it to
 * bind. bind requires a LinearLayout root and throws naming the first missing id.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class SettingsRowsBinding {
  /**
   * Kept from the root passed to bind. This class has no getRoot, so callers hold on to the view
   * they passed in.
   */
  private final LinearLayout rootView;

  public final LinearLayout addEmailRow;

  public final LinearLayout changePinButton;

  public final LinearLayout changeUserRow;

  public final Spinner languageSpinner;

  private SettingsRowsBinding(final LinearLayout rootView, final LinearLayout addEmailRow,
      final LinearLayout changePinButton, final LinearLayout changeUserRow,
      final Spinner languageSpinner) {
    this.rootView = rootView;
    this.addEmailRow = addEmailRow;
    this.changePinButton = changePinButton;
    this.changeUserRow = changeUserRow;
    this.languageSpinner = languageSpinner;
  }

  public static SettingsRowsBinding bind(final View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run settings_add_email, settings_change_pin_button, settings_change_user, then
    // settings_language_spinner. The first null among them decides the id in the exception.
    missingId: {
      id = R.id.settings_add_email;
      final LinearLayout addEmailRow = ViewBindings.findChildViewById(rootView, id);
      if (addEmailRow == null) {
        break missingId;
      }

      id = R.id.settings_change_pin_button;
      final LinearLayout changePinButton = ViewBindings.findChildViewById(rootView, id);
      if (changePinButton == null) {
        break missingId;
      }

      id = R.id.settings_change_user;
      final LinearLayout changeUserRow = ViewBindings.findChildViewById(rootView, id);
      if (changeUserRow == null) {
        break missingId;
      }

      id = R.id.settings_language_spinner;
      final Spinner languageSpinner = ViewBindings.findChildViewById(rootView, id);
      if (languageSpinner == null) {
        break missingId;
      }

      // The root cast comes only after all four lookups passed, so a non-LinearLayout root fails
      // with ClassCastException, not with the missing-view message.
      return new SettingsRowsBinding((LinearLayout) rootView, addEmailRow, changePinButton,
          changeUserRow, languageSpinner);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
