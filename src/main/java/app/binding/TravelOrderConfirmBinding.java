/*
 * Binds the fragment_travel_order_confirm layout: from and to buttons, from and to place labels
 * and a pickup time list under a LinearLayout root. The single inflate builds the tree unattached,
 * optionally adds it to a parent, and passes it to bind. bind resolves five ids in a fixed order
 * and throws a NullPointerException naming the first one it cannot find, so a returned binding
 * always has every field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class TravelOrderConfirmBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnSelectFrom;

  @NonNull
  public final AppCompatButton btnSelectTo;

  @NonNull
  public final TextView fromPlace;

  @NonNull
  public final ListView pickupTimeList;

  @NonNull
  public final TextView toPlace;

  private TravelOrderConfirmBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnSelectFrom, @NonNull AppCompatButton btnSelectTo,
      @NonNull TextView fromPlace, @NonNull ListView pickupTimeList, @NonNull TextView toPlace) {
    this.rootView = rootView;
    this.btnSelectFrom = btnSelectFrom;
    this.btnSelectTo = btnSelectTo;
    this.fromPlace = fromPlace;
    this.pickupTimeList = pickupTimeList;
    this.toPlace = toPlace;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Only this three-argument form exists, so callers always choose the parent and attachment
   * explicitly; parent may be null only when attachToParent is false.
   */
  @NonNull
  public static TravelOrderConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is never delegated to the inflater, so bind receives the layout's own root rather
    // than the parent.
    View root = inflater.inflate(R.layout.fragment_travel_order_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TravelOrderConfirmBinding bind(@NonNull View rootView) {
    int id;
    // id is assigned before each search, so when a break exits this block, id identifies the view
    // that returned null.
    missingId: {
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

      id = R.id.fromPlace;
      TextView fromPlace = ViewBindings.findChildViewById(rootView, id);
      if (fromPlace == null) {
        break missingId;
      }

      // A view under pickup_time_list that is not a ListView throws ClassCastException at this
      // assignment, because the generic lookup takes its type from the variable.
      id = R.id.pickup_time_list;
      ListView pickupTimeList = ViewBindings.findChildViewById(rootView, id);
      if (pickupTimeList == null) {
        break missingId;
      }

      id = R.id.toPlace;
      TextView toPlace = ViewBindings.findChildViewById(rootView, id);
      if (toPlace == null) {
        break missingId;
      }

      // The root is cast only after all five children are present; a root that is not a
      // LinearLayout throws ClassCastException here.
      return new TravelOrderConfirmBinding((LinearLayout) rootView, btnSelectFrom, btnSelectTo,
          fromPlace, pickupTimeList, toPlace);
    }
    // With toPlace missing, for example, the message ends in id/toPlace as given by
    // getResourceName.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
