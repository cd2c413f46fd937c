/*
 * Binds the activity_user_toggle_options layout, which holds two LinearLayout rows, each paired
 * with a SwitchCompat, one for receipts and one for notifications. inflate creates the tree and
 * passes the root to bind. bind finds the four views in order and builds the binding only if all
 * of them exist. Otherwise it throws a NullPointerException that names the first missing id. The
 * root must be a LinearLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class UserToggleOptionsBinding {
  /**
   * getRoot returns this field, which is the view passed to bind.
   */
  private final LinearLayout rootLayout;

  public final LinearLayout sendReceiptButton;

  public final SwitchCompat sendReceiptSwitch;

  public final LinearLayout notificationsButton;

  public final SwitchCompat notificationsSwitch;

  /**
   * Each row and its switch are separate, same-typed arguments. Keeping this order keeps each
   * switch with its own row.
   */
  private UserToggleOptionsBinding(LinearLayout rootView,
      LinearLayout sendReceiptButton, SwitchCompat sendReceiptSwitch,
      LinearLayout notificationsButton, SwitchCompat notificationsSwitch) {
    this.rootLayout = rootView;
    this.sendReceiptButton = sendReceiptButton;
    this.sendReceiptSwitch = sendReceiptSwitch;
    this.notificationsButton = notificationsButton;
    this.notificationsSwitch = notificationsSwitch;
  }

  public LinearLayout getRoot() {
    return rootLayout;
  }

  /**
   * Inflates with no parent and no attachment.
   */
  public static UserToggleOptionsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static UserToggleOptionsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout root itself, which bind then needs.
    View root = inflater.inflate(R.layout.activity_user_toggle_options, parent, false);
    // attachToParent set to true requires a non-null parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static UserToggleOptionsBinding bind(View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // Each row and its switch have their own ids, so both must be present in the layout for bind
      // to succeed.
      id = R.id.settings_send_receipt_button;
      LinearLayout sendReceiptButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (sendReceiptButton == null) {
        break missingId;
      }

      id = R.id.settings_send_receipt_switch;
      SwitchCompat sendReceiptSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (sendReceiptSwitch == null) {
        break missingId;
      }

      id = R.id.settings_toggle_notifications_button;
      LinearLayout notificationsButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (notificationsButton == null) {
        break missingId;
      }

      id = R.id.settings_toggle_notifications_switch;
      SwitchCompat notificationsSwitch = (SwitchCompat) ViewBindings.findChildViewById(rootView, id);
      if (notificationsSwitch == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all four lookups have succeeded.
      return new UserToggleOptionsBinding((LinearLayout) rootView, sendReceiptButton,
          sendReceiptSwitch, notificationsButton, notificationsSwitch);
    }
    // Builds the full resource name of the first id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
