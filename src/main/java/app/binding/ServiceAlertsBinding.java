/*
 * Binds the service alerts fragment under a ConstraintLayout root, which is also exposed as
 * rootLayout. It holds a RecyclerView list, a SwipeRefreshLayout, and two included layouts wrapped
 * as NoSubjectsBinding and ServicesSwitchesBinding. Only the three-argument inflate exists; it
 * builds the tree and passes it to bind. bind resolves each ID in order, delegates the includes to
 * their own bind methods and throws on the first absent view.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class ServiceAlertsBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final RecyclerView alertsList;

  @NonNull
  public final NoSubjectsBinding noSubjectsToFollow;

  @NonNull
  public final ConstraintLayout rootLayout;

  @NonNull
  public final ServicesSwitchesBinding servicesButtons;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  private ServiceAlertsBinding(@NonNull ConstraintLayout root, @NonNull RecyclerView alertsList,
      @NonNull NoSubjectsBinding noSubjectsToFollow, @NonNull ConstraintLayout rootLayout,
      @NonNull ServicesSwitchesBinding servicesButtons, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.root = root;
    this.alertsList = alertsList;
    this.noSubjectsToFollow = noSubjectsToFollow;
    this.rootLayout = rootLayout;
    this.servicesButtons = servicesButtons;
    this.swipeRefresh = swipeRefresh;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ServiceAlertsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the ConstraintLayout itself. A true attachToParent needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.fragment_service_alerts, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServiceAlertsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its ID for the error message.
    int id;
    missingId: {
      id = R.id.alerts_list;
      RecyclerView alertsList = ViewBindings.findChildViewById(rootView, id);
      if (alertsList == null) {
        break missingId;
      }

      id = R.id.no_subjects_to_follow;
      // The include root is taken as a plain View because only the nested binding is kept.
      View noSubjectsToFollow = ViewBindings.findChildViewById(rootView, id);
      if (noSubjectsToFollow == null) {
        break missingId;
      }
      // Runs before services_buttons and swiperefresh are looked up, so the nested bind's work on
      // this include happens first.
      NoSubjectsBinding binding_noSubjectsToFollow = NoSubjectsBinding.bind(noSubjectsToFollow);

      // rootLayout is the root view itself, cast and not searched for, so it can't be the missing
      // ID; getRoot and rootLayout return the same object.
      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.services_buttons;
      View servicesButtons = ViewBindings.findChildViewById(rootView, id);
      if (servicesButtons == null) {
        break missingId;
      }
      // As with the no-subjects include, the field holds the ServicesSwitchesBinding, not the raw
      // view.
      ServicesSwitchesBinding binding_servicesButtons = ServicesSwitchesBinding.bind(servicesButtons);

      id = R.id.swiperefresh;
      SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefresh == null) {
        break missingId;
      }

      return new ServiceAlertsBinding((ConstraintLayout) rootView, alertsList,
          binding_noSubjectsToFollow, rootLayout, binding_servicesButtons, swipeRefresh);
    }
    // If swiperefresh is absent after all earlier checks pass, id holds R.id.swiperefresh and its
    // resource name ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
