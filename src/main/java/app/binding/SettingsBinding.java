package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

/**
 * Offers only bind(), with no inflate() or getRoot(). The LinearLayout root is held privately and
 * no member exposes it, so callers must keep their own reference to it.
 */
public final class SettingsBinding {

  /**
   * The root view.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * A reference to the view with id {@code R.id.consumer_number}.
   */
  @NonNull
  public final TextView consumerNumber;

  /**
   * A reference to the view with id {@code R.id.consumer_number_heading}.
   */
  @NonNull
  public final TextView consumerNumberHeading;

  /**
   * A reference to the view with id {@code R.id.settings_app_info_button}.
   */
  @NonNull
  public final LinearLayout settingsAppInfoButton;

  /**
   * A reference to the view with id {@code R.id.settings_feedback_button}.
   */
  @NonNull
  public final LinearLayout settingsFeedbackButton;

  /**
   * A reference to the view with id {@code R.id.settings_terms_of_use_button}.
   */
  @NonNull
  public final LinearLayout settingsTermsOfUseButton;

  private SettingsBinding(@NonNull LinearLayout rootView, @NonNull TextView consumerNumber,
      @NonNull TextView consumerNumberHeading, @NonNull LinearLayout settingsAppInfoButton,
      @NonNull LinearLayout settingsFeedbackButton,
      @NonNull LinearLayout settingsTermsOfUseButton) {
    this.rootView = rootView;
    this.consumerNumber = consumerNumber;
    this.consumerNumberHeading = consumerNumberHeading;
    this.settingsAppInfoButton = settingsAppInfoButton;
    this.settingsFeedbackButton = settingsFeedbackButton;
    this.settingsTermsOfUseButton = settingsTermsOfUseButton;
  }

  @NonNull
  public static SettingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Five lookups in field order. When several ids are missing, only the first is named in the
    // exception.
    missingId: {
      id = R.id.consumer_number;
      // The search covers descendants of rootView only. A match of another class throws
      // ClassCastException instead of breaking out.
      TextView consumerNumber = ViewBindings.findChildViewById(rootView, id);
      if (consumerNumber == null) {
        break missingId;
      }

      id = R.id.consumer_number_heading;
      TextView consumerNumberHeading = ViewBindings.findChildViewById(rootView, id);
      if (consumerNumberHeading == null) {
        break missingId;
      }

      id = R.id.settings_app_info_button;
      LinearLayout settingsAppInfoButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsAppInfoButton == null) {
        break missingId;
      }

      id = R.id.settings_feedback_button;
      LinearLayout settingsFeedbackButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsFeedbackButton == null) {
        break missingId;
      }

      id = R.id.settings_terms_of_use_button;
      LinearLayout settingsTermsOfUseButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsTermsOfUseButton == null) {
        break missingId;
      }

      // The root cast happens after the lookups, so a missing child is reported before a root that
      // is not a LinearLayout.
      return new SettingsBinding((LinearLayout) rootView, consumerNumber, consumerNumberHeading,
          settingsAppInfoButton, settingsFeedbackButton, settingsTermsOfUseButton);
    }
    // id still holds the value set just before the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
