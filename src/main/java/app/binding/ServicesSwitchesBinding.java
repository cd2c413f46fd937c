/*
 * Groups five LinearLayouts under a LinearLayout root: bike, boat and bus switch containers, plus
 * start_empty and end_empty. Only bind exists, so callers must bind an existing view tree. The
 * lookups run in the order end, bike, boat, bus, start.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

/**
 * Every field, the root included, is a LinearLayout, so callers need no casts to use LinearLayout
 * methods on them.
 */
public final class ServicesSwitchesBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout endEmpty;

  @NonNull
  public final LinearLayout servicesBikeSwitch;

  @NonNull
  public final LinearLayout servicesBoatSwitch;

  @NonNull
  public final LinearLayout servicesBusSwitch;

  @NonNull
  public final LinearLayout startEmpty;

  private ServicesSwitchesBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout endEmpty,
      @NonNull LinearLayout servicesBikeSwitch, @NonNull LinearLayout servicesBoatSwitch,
      @NonNull LinearLayout servicesBusSwitch, @NonNull LinearLayout startEmpty) {
    this.rootView = rootView;
    this.endEmpty = endEmpty;
    this.servicesBikeSwitch = servicesBikeSwitch;
    this.servicesBoatSwitch = servicesBoatSwitch;
    this.servicesBusSwitch = servicesBusSwitch;
    this.startEmpty = startEmpty;
  }

  @NonNull
  public static ServicesSwitchesBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the message.
    int id;
    missingId: {
      // end_empty is checked first even though start_empty comes last, so a tree missing both
      // reports end_empty.
      id = R.id.end_empty;
      LinearLayout endEmpty = ViewBindings.findChildViewById(rootView, id);
      if (endEmpty == null) {
        break missingId;
      }

      id = R.id.services_bike_switch;
      LinearLayout servicesBikeSwitch = ViewBindings.findChildViewById(rootView, id);
      if (servicesBikeSwitch == null) {
        break missingId;
      }

      id = R.id.services_boat_switch;
      LinearLayout servicesBoatSwitch = ViewBindings.findChildViewById(rootView, id);
      if (servicesBoatSwitch == null) {
        break missingId;
      }

      id = R.id.services_bus_switch;
      LinearLayout servicesBusSwitch = ViewBindings.findChildViewById(rootView, id);
      if (servicesBusSwitch == null) {
        break missingId;
      }

      id = R.id.start_empty;
      LinearLayout startEmpty = ViewBindings.findChildViewById(rootView, id);
      if (startEmpty == null) {
        break missingId;
      }

      // The cast requires the root passed in to be a LinearLayout. Other root types throw
      // ClassCastException even when all five children exist.
      return new ServicesSwitchesBinding((LinearLayout) rootView, endEmpty, servicesBikeSwitch,
          servicesBoatSwitch, servicesBusSwitch, startEmpty);
    }
    // Resolving the name uses rootView's Resources, so the message shows the id's resource name
    // instead of its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
