/*
 * Binds the fragment_travel_order_date_time layout, which holds pickup date and time fields, from
 * and to places, a destination label and an error area under a LinearLayout root. inflate builds
 * the tree and bind looks up thirteen ids in order. The first id that returns nothing is reported
 * in a NullPointerException, otherwise every reference is stored once in final fields. Several
 * fields are named differently from their ids, so searches for a view should use the id names that
 * appear in bind.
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

public final class TravelOrderDateTimeBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatButton btnPickupTime;

  @NonNull
  public final AppCompatButton btnSelectFrom;

  @NonNull
  public final AppCompatButton btnSelectTo;

  /**
   * Found under R.id.date, not an id named after the field.
   */
  @NonNull
  public final LinearLayout dateLayout;

  @NonNull
  public final TextView fromPlace;

  /**
   * Found under R.id.ll_error; errorText, from R.id.tv_error, is a separate view.
   */
  @NonNull
  public final LinearLayout errorLayout;

  @NonNull
  public final TextView pickupDate;

  @NonNull
  public final TextView pickupTime;

  /**
   * Found under R.id.time; pickupTime is a separate TextView found under pickup_time.
   */
  @NonNull
  public final LinearLayout timeLayout;

  @NonNull
  public final TextView timeHeading;

  @NonNull
  public final TextView toPlace;

  /**
   * Found under R.id.tv_destination_place, which is distinct from toPlace.
   */
  @NonNull
  public final TextView destinationPlace;

  @NonNull
  public final TextView errorText;

  /**
   * Stores references only. With four LinearLayouts and seven TextViews among the parameters, the
   * call in bind must keep this order, since swapped arguments of the same type would still
   * compile.
   */
  private TravelOrderDateTimeBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatButton btnPickupTime, @NonNull AppCompatButton btnSelectFrom,
      @NonNull AppCompatButton btnSelectTo, @NonNull LinearLayout dateLayout,
      @NonNull TextView fromPlace, @NonNull LinearLayout errorLayout, @NonNull TextView pickupDate,
      @NonNull TextView pickupTime, @NonNull LinearLayout timeLayout, @NonNull TextView timeHeading,
      @NonNull TextView toPlace, @NonNull TextView destinationPlace, @NonNull TextView errorText) {
    this.rootView = rootView;
    this.btnPickupTime = btnPickupTime;
    this.btnSelectFrom = btnSelectFrom;
    this.btnSelectTo = btnSelectTo;
    this.dateLayout = dateLayout;
    this.fromPlace = fromPlace;
    this.errorLayout = errorLayout;
    this.pickupDate = pickupDate;
    this.pickupTime = pickupTime;
    this.timeLayout = timeLayout;
    this.timeHeading = timeHeading;
    this.toPlace = toPlace;
    this.destinationPlace = destinationPlace;
    this.errorText = errorText;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TravelOrderDateTimeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached, so bind always receives the layout root; the parent contributes only
    // layout params.
    View root = inflater.inflate(R.layout.fragment_travel_order_date_time, parent, false);
    // A true attachToParent needs a non-null parent for addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TravelOrderDateTimeBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run top to bottom and stop at the first null. id then still holds that identifier,
    // so if ll_error is absent, the later pickup, time and text lookups are skipped and only
    // ll_error is reported.
    missingId: {
      id = R.id.btnPickupTime;
      AppCompatButton btnPickupTime = ViewBindings.findChildViewById(rootView, id);
      if (btnPickupTime == null) {
        break missingId;
      }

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

      // The date and time ids name LinearLayout containers, while pickup_date and pickup_time name
      // the TextViews inside the layout.
      id = R.id.date;
      LinearLayout dateLayout = ViewBindings.findChildViewById(rootView, id);
      if (dateLayout == null) {
        break missingId;
      }

      id = R.id.fromPlace;
      TextView fromPlace = ViewBindings.findChildViewById(rootView, id);
      if (fromPlace == null) {
        break missingId;
      }

      id = R.id.ll_error;
      LinearLayout errorLayout = ViewBindings.findChildViewById(rootView, id);
      if (errorLayout == null) {
        break missingId;
      }

      id = R.id.pickup_date;
      TextView pickupDate = ViewBindings.findChildViewById(rootView, id);
      if (pickupDate == null) {
        break missingId;
      }

      id = R.id.pickup_time;
      TextView pickupTime = ViewBindings.findChildViewById(rootView, id);
      if (pickupTime == null) {
        break missingId;
      }

      // A view under time that is not a LinearLayout fails here with ClassCastException, since the
      // generic lookup takes its type from the variable.
      id = R.id.time;
      LinearLayout timeLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeLayout == null) {
        break missingId;
      }

      id = R.id.time_heading;
      TextView timeHeading = ViewBindings.findChildViewById(rootView, id);
      if (timeHeading == null) {
        break missingId;
      }

      id = R.id.toPlace;
      TextView toPlace = ViewBindings.findChildViewById(rootView, id);
      if (toPlace == null) {
        break missingId;
      }

      id = R.id.tv_destination_place;
      TextView destinationPlace = ViewBindings.findChildViewById(rootView, id);
      if (destinationPlace == null) {
        break missingId;
      }

      id = R.id.tv_error;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      // The root is cast only after all thirteen children are found; a root of another class
      // throws ClassCastException here.
      return new TravelOrderDateTimeBinding((LinearLayout) rootView, btnPickupTime, btnSelectFrom,
          btnSelectTo, dateLayout, fromPlace, errorLayout, pickupDate, pickupTime, timeLayout,
          timeHeading, toPlace, destinationPlace, errorText);
    }
    // For a missing tv_error the message ends in id/tv_error, the name returned for the id still
    // held when the block was left.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
