/*
 * Binds the place autocomplete layout, whose LinearLayout root must contain a TextView with the id
 * editLocation. inflate creates the tree and bind checks that single view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class CustomPlaceAutocompleteBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView editLocation;

  private CustomPlaceAutocompleteBinding(@NonNull LinearLayout rootView,
      @NonNull TextView editLocation) {
    this.rootView = rootView;
    this.editLocation = editLocation;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CustomPlaceAutocompleteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Only the three-argument inflate exists here, so callers pass parent and the attach flag
    // explicitly. A true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.fragment_custom_place_autocomplete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomPlaceAutocompleteBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the message.
    int id;
    missingId: {
      id = R.id.editLocation;
      TextView editLocation = ViewBindings.findChildViewById(rootView, id);
      if (editLocation == null) {
        break missingId;
      }

      // The root is cast to LinearLayout after the lookup, so a root of another type throws
      // ClassCastException even when editLocation is present.
      return new CustomPlaceAutocompleteBinding((LinearLayout) rootView, editLocation);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
