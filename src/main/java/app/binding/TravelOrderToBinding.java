/*
 * Binds the layout fragment_travel_order_to to two AppCompatButtons, a LinearLayout and a TextView
 * below a root LinearLayout. inflate builds the tree and calls bind. bind looks up the four
 * children in declaration order, stops at the first one that is missing, and reports its resource
 * name in a NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class TravelOrderToBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnSelectFrom;

  @NonNull
  public final AppCompatButton btnSelectTo;

  @NonNull
  public final LinearLayout findAddressTo;

  /**
   * Unlike the other three fields, this one is a TextView, so the layout element with id fromPlace
   * must be one.
   */
  @NonNull
  public final TextView fromPlace;

  private TravelOrderToBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnSelectFrom, @NonNull AppCompatButton btnSelectTo,
      @NonNull LinearLayout findAddressTo, @NonNull TextView fromPlace) {
    this.rootView = rootView;
    this.btnSelectFrom = btnSelectFrom;
    this.btnSelectTo = btnSelectTo;
    this.findAddressTo = findAddressTo;
    this.fromPlace = fromPlace;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TravelOrderToBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false so bind gets the layout's own root. A null parent with
    // attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.fragment_travel_order_to, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TravelOrderToBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // For example, if only findAddressTo is absent, both button lookups succeed, id is then set
      // to R.id.findAddressTo, the search returns null, and the exception message names
      // findAddressTo.
      id = R.id.btnSelectFrom;
      AppCompatButton btnSelectFrom = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectFrom == null) {
        break missingId;
      }

      id = R.id.btnSelectTo;
      AppCompatButton btnSelectTo = ViewBindings.findChildViewById(rootView, id);
      if (btnSelectTo == null) {
        break missingId;
      }

      id = R.id.findAddressTo;
      LinearLayout findAddressTo = ViewBindings.findChildViewById(rootView, id);
      if (findAddressTo == null) {
        break missingId;
      }

      id = R.id.fromPlace;
      TextView fromPlace = ViewBindings.findChildViewById(rootView, id);
      if (fromPlace == null) {
        break missingId;
      }

      return new TravelOrderToBinding((LinearLayout) rootView, btnSelectFrom, btnSelectTo,
          findAddressTo, fromPlace);
    }
    // Runs only after a break, when id is the first of the four lookups that found nothing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
