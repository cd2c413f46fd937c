/*
 * Binds the travel-card reader screen, inflated from R.layout.activity_foli_travel_card_reader, to
 * typed references for its ScrollView root and five children. Callers either inflate through the
 * two inflate methods or hand an existing tree to bind. Both paths end in bind, which looks up the
 * five ids in a fixed order and throws on the first one that is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class ActivityTravelCardReaderBinding {
  @NonNull
  public final LinearLayout appStartingLayout;

  /**
   * Found under id btnCancel, so the field name and the layout id differ, and renaming one does
   * not rename the other.
   */
  @NonNull
  public final Button cancelButton;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ImageView nfcLogo;

  @NonNull
  private final ScrollView rootView;

  private ActivityTravelCardReaderBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout appStartingLayout, @NonNull Button cancelButton,
      @NonNull TextView infoText, @NonNull ImageView logo, @NonNull ImageView nfcLogo) {
    this.rootView = rootView;
    this.appStartingLayout = appStartingLayout;
    this.cancelButton = cancelButton;
    this.infoText = infoText;
    this.logo = logo;
    this.nfcLogo = nfcLogo;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with a null parent and no attach, so the root's layout_*
   * attributes are not applied to any parent.
   */
  @NonNull
  public static ActivityTravelCardReaderBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTravelCardReaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_foli_travel_card_reader, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTravelCardReaderBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The id is assigned before each lookup, so a break leaves it naming exactly the absent
      // view. For example, a layout lacking nfc_logo passes four checks and then reports nfc_logo.
      id = R.id.appstartingLayout;
      LinearLayout appStartingLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (appStartingLayout == null) {
        break missingId;
      }

      id = R.id.btnCancel;
      Button cancelButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.infoText;
      TextView infoText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.nfc_logo;
      ImageView nfcLogo = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (nfcLogo == null) {
        break missingId;
      }

      // rootView must be a ScrollView; otherwise the cast fails with ClassCastException, and it
      // does so only after all five children were found.
      return new ActivityTravelCardReaderBinding((ScrollView) rootView, appStartingLayout,
          cancelButton, infoText, logo, nfcLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
