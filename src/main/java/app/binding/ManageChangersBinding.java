/*
 * Binds the activity_manage_changers layout: a switch with its title and icon, plus three text
 * views for description, error and started messages under a LinearLayout root. inflate builds the
 * tree and bind resolves the six child ids in order, throwing a NullPointerException that names
 * the first id it cannot find. A successful bind yields an immutable holder whose getRoot returns
 * the root LinearLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class ManageChangersBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView changersEnabledIcon;

  /**
   * Typed as the AppCompat SwitchCompat, so the layout element must be that class or a subclass,
   * or this binding fails with ClassCastException in bind.
   */
  @NonNull
  public final SwitchCompat enableChangersSwitch;

  @NonNull
  public final TextView enableChangersTitle;

  @NonNull
  public final TextView manageChangersDescription;

  @NonNull
  public final TextView manageChangersError;

  @NonNull
  public final TextView manageChangersStarted;

  private ManageChangersBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView changersEnabledIcon, @NonNull SwitchCompat enableChangersSwitch,
      @NonNull TextView enableChangersTitle, @NonNull TextView manageChangersDescription,
      @NonNull TextView manageChangersError, @NonNull TextView manageChangersStarted) {
    this.rootView = rootView;
    this.changersEnabledIcon = changersEnabledIcon;
    this.enableChangersSwitch = enableChangersSwitch;
    this.enableChangersTitle = enableChangersTitle;
    this.manageChangersDescription = manageChangersDescription;
    this.manageChangersError = manageChangersError;
    this.manageChangersStarted = manageChangersStarted;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ManageChangersBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root element's layout_ attributes are not converted into layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ManageChangersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached, so bind receives the new root itself; the optional parent only
    // supplies layout params.
    View root = inflater.inflate(R.layout.activity_manage_changers, parent, false);
    // A true attachToParent requires a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ManageChangersBinding bind(@NonNull View rootView) {
    int id;
    // Each id is saved before its lookup, so a break leaves id pointing at the absent view; later
    // lookups are skipped and the throw below reports only that one.
    missingId: {
      id = R.id.changers_enabled_icon;
      ImageView changersEnabledIcon = ViewBindings.findChildViewById(rootView, id);
      if (changersEnabledIcon == null) {
        break missingId;
      }

      id = R.id.enable_changers_switch;
      SwitchCompat enableChangersSwitch = ViewBindings.findChildViewById(rootView, id);
      if (enableChangersSwitch == null) {
        break missingId;
      }

      id = R.id.enable_changers_title;
      TextView enableChangersTitle = ViewBindings.findChildViewById(rootView, id);
      if (enableChangersTitle == null) {
        break missingId;
      }

      id = R.id.manageChangersDescription;
      TextView manageChangersDescription = ViewBindings.findChildViewById(rootView, id);
      if (manageChangersDescription == null) {
        break missingId;
      }

      id = R.id.manageChangersError;
      TextView manageChangersError = ViewBindings.findChildViewById(rootView, id);
      if (manageChangersError == null) {
        break missingId;
      }

      id = R.id.manageChangersStarted;
      TextView manageChangersStarted = ViewBindings.findChildViewById(rootView, id);
      if (manageChangersStarted == null) {
        break missingId;
      }

      // The root is cast only after all six children have been found; a root that is not a
      // LinearLayout throws ClassCastException here.
      return new ManageChangersBinding((LinearLayout) rootView, changersEnabledIcon,
          enableChangersSwitch, enableChangersTitle, manageChangersDescription, manageChangersError,
          manageChangersStarted);
    }
    // For a missing enable_changers_switch the message ends in id/enable_changers_switch, taken
    // from getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
