/*
 * Binds a layout rooted in a ScrollView to typed references for an email input, a send button, a
 * receipt switch with its row, a container and a logo. Both inflate overloads end in bind, which
 * checks six ids in order and throws a NullPointerException naming the first one that is absent.
 * Otherwise the private constructor stores them all.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.payiq.vilkku.R;

public final class VirtuAddEmailBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout settingsAddEmail;

  @NonNull
  public final ValidatorTextInputLayout settingsAddVirtuEmail;

  /**
   * A LinearLayout bound apart from the switch; the two are independent references with separate
   * ids.
   */
  @NonNull
  public final LinearLayout settingsSendReceiptButton;

  @NonNull
  public final SwitchCompat settingsSendReceiptSwitch;

  @NonNull
  public final Button settingsSendVirtuEmailButton;

  @NonNull
  public final ImageView viewLogo;

  private VirtuAddEmailBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout settingsAddEmail,
      @NonNull ValidatorTextInputLayout settingsAddVirtuEmail,
      @NonNull LinearLayout settingsSendReceiptButton,
      @NonNull SwitchCompat settingsSendReceiptSwitch,
      @NonNull Button settingsSendVirtuEmailButton, @NonNull ImageView viewLogo) {
    this.rootView = rootView;
    this.settingsAddEmail = settingsAddEmail;
    this.settingsAddVirtuEmail = settingsAddVirtuEmail;
    this.settingsSendReceiptButton = settingsSendReceiptButton;
    this.settingsSendReceiptSwitch = settingsSendReceiptSwitch;
    this.settingsSendVirtuEmailButton = settingsSendVirtuEmailButton;
    this.viewLogo = viewLogo;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static VirtuAddEmailBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a parentless, unattached inflate; the root gets no layout params from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static VirtuAddEmailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached by the inflater even when attachToParent is true; addView below does that,
    // which needs parent to be non-null.
    View root = inflater.inflate(R.layout.activity_virtu_add_email, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VirtuAddEmailBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its id set.
    int id;
    missingId: {
      id = R.id.settings_add_email;
      LinearLayout settingsAddEmail = ViewBindings.findChildViewById(rootView, id);
      if (settingsAddEmail == null) {
        break missingId;
      }

      id = R.id.settings_add_virtu_email;
      ValidatorTextInputLayout settingsAddVirtuEmail = ViewBindings.findChildViewById(rootView, id);
      if (settingsAddVirtuEmail == null) {
        break missingId;
      }

      // The receipt row and its switch are both required; a layout with the switch but no row id
      // fails here.
      id = R.id.settings_send_receipt_button;
      LinearLayout settingsSendReceiptButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsSendReceiptButton == null) {
        break missingId;
      }

      // The generic lookup infers SwitchCompat, so a platform Switch at this id would throw
      // ClassCastException.
      id = R.id.settings_send_receipt_switch;
      SwitchCompat settingsSendReceiptSwitch = ViewBindings.findChildViewById(rootView, id);
      if (settingsSendReceiptSwitch == null) {
        break missingId;
      }

      id = R.id.settings_send_virtu_email_button;
      Button settingsSendVirtuEmailButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsSendVirtuEmailButton == null) {
        break missingId;
      }

      id = R.id.view_logo;
      ImageView viewLogo = ViewBindings.findChildViewById(rootView, id);
      if (viewLogo == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded; the ScrollView cast then fixes the root type.
      return new VirtuAddEmailBinding((ScrollView) rootView, settingsAddEmail, settingsAddVirtuEmail,
          settingsSendReceiptButton, settingsSendReceiptSwitch, settingsSendVirtuEmailButton,
          viewLogo);
    }
    // id still holds the failed lookup, for example the logo's id if everything else was found,
    // and is turned into its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
