/*
 * Binds a ScrollView-rooted settings layout holding two images, a text view and two nested
 * sections, bound through SettingsRowsBinding and SettingsBinding. Only the three-argument inflate
 * exists, so callers always give a parent and an attach flag. bind checks each id in order, runs
 * each nested bind as soon as its section is found, and throws a NullPointerException naming the
 * first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class NativeSettingsForVirtualUserBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * This field is looked up by an id whose name differs from the field's, so searching the layout
   * for providerLogo will not find it.
   */
  @NonNull
  public final ImageView providerLogo;

  @NonNull
  public final TextView registeredFeatures;

  /**
   * These are nested bindings, not views. Their fields hold the sections' own children.
   */
  @NonNull
  public final SettingsRowsBinding settingsVirtualUserOptions;

  @NonNull
  public final SettingsBinding settingsVirtualUserOtherOptions;

  @NonNull
  public final ImageView viewLogo;

  private NativeSettingsForVirtualUserBinding(@NonNull ScrollView rootView,
      @NonNull ImageView providerLogo, @NonNull TextView registeredFeatures,
      @NonNull SettingsRowsBinding settingsVirtualUserOptions,
      @NonNull SettingsBinding settingsVirtualUserOtherOptions, @NonNull ImageView viewLogo) {
    this.rootView = rootView;
    this.providerLogo = providerLogo;
    this.registeredFeatures = registeredFeatures;
    this.settingsVirtualUserOptions = settingsVirtualUserOptions;
    this.settingsVirtualUserOtherOptions = settingsVirtualUserOtherOptions;
    this.viewLogo = viewLogo;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static NativeSettingsForVirtualUserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation passes attach false and adds the root itself, so bind receives the layout root. A
    // true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.fragment_native_settings_for_virtual_user, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static NativeSettingsForVirtualUserBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.payiq_logo;
      ImageView providerLogo = ViewBindings.findChildViewById(rootView, id);
      if (providerLogo == null) {
        break missingId;
      }

      id = R.id.registered_features;
      TextView registeredFeatures = ViewBindings.findChildViewById(rootView, id);
      if (registeredFeatures == null) {
        break missingId;
      }

      id = R.id.settings_virtual_user_options;
      View settingsVirtualUserOptions = ViewBindings.findChildViewById(rootView, id);
      if (settingsVirtualUserOptions == null) {
        break missingId;
      }
      // The nested bind runs before later ids are checked. A missing child inside this section is
      // therefore reported ahead of a missing view_logo.
      SettingsRowsBinding settingsVirtualUserOptionsBinding = SettingsRowsBinding.bind(settingsVirtualUserOptions);

      id = R.id.settings_virtual_user_other_options;
      View settingsVirtualUserOtherOptions = ViewBindings.findChildViewById(rootView, id);
      if (settingsVirtualUserOtherOptions == null) {
        break missingId;
      }
      // As with the section above, any failure inside SettingsBinding.bind propagates out of this
      // method before view_logo is looked up.
      SettingsBinding settingsVirtualUserOtherOptionsBinding = SettingsBinding.bind(settingsVirtualUserOtherOptions);

      id = R.id.view_logo;
      ImageView viewLogo = ViewBindings.findChildViewById(rootView, id);
      if (viewLogo == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ScrollView.
      return new NativeSettingsForVirtualUserBinding((ScrollView) rootView, providerLogo,
          registeredFeatures, settingsVirtualUserOptionsBinding,
          settingsVirtualUserOtherOptionsBinding, viewLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
