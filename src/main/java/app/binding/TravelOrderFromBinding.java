/*
 * Binds the layout fragment_travel_order_from to its root LinearLayout, an AppCompatButton and a
 * LinearLayout child. inflate builds the tree and hands its root to bind. bind looks up the two
 * children by id and throws a NullPointerException that names the first one it cannot find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class TravelOrderFromBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnSelect;

  @NonNull
  public final LinearLayout findAddress;

  private TravelOrderFromBinding(@NonNull LinearLayout rootView, @NonNull AppCompatButton btnSelect,
      @NonNull LinearLayout findAddress) {
    this.rootView = rootView;
    this.btnSelect = btnSelect;
    this.findAddress = findAddress;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TravelOrderFromBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout's root. When attachToParent is
    // true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.fragment_travel_order_from, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TravelOrderFromBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.btnSelect;
      AppCompatButton btnSelect = ViewBindings.findChildViewById(rootView, id);
      if (btnSelect == null) {
        break missingId;
      }

      id = R.id.findAddress;
      LinearLayout findAddress = ViewBindings.findChildViewById(rootView, id);
      if (findAddress == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, even though both children
      // were found.
      return new TravelOrderFromBinding((LinearLayout) rootView, btnSelect, findAddress);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
