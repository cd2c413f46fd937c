/*
 * Binds the layout service_info_fragment to a RecyclerView, a SwipeRefreshLayout, a nested binding
 * for an included view and the root ConstraintLayout. The root is exposed twice, through getRoot
 * and through the public container field. inflate creates the tree and calls bind, which resolves
 * three children by id and fails on the first one that is missing.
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

public final class ServiceInfoBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView alertsList;

  /**
   * Refers to the same object as rootView, because bind fills both from the root that was passed
   * in.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final NoSubjectsBinding noSubjectsToFollow;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  /**
   * The parameter order differs from the field order, with container coming after
   * noSubjectsToFollow. Callers must follow this parameter order, while the assignments below pair
   * the values by name.
   */
  private ServiceInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView alertsList, @NonNull NoSubjectsBinding noSubjectsToFollow,
      @NonNull ConstraintLayout container, @NonNull SwipeRefreshLayout swipeRefresh) {
    this.rootView = rootView;
    this.alertsList = alertsList;
    this.container = container;
    this.noSubjectsToFollow = noSubjectsToFollow;
    this.swipeRefresh = swipeRefresh;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ServiceInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.service_info_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ServiceInfoBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.alerts_list;
      RecyclerView alertsList = ViewBindings.findChildViewById(rootView, id);
      if (alertsList == null) {
        break missingId;
      }

      id = R.id.no_subjects_to_follow;
      View noSubjectsToFollow = ViewBindings.findChildViewById(rootView, id);
      if (noSubjectsToFollow == null) {
        break missingId;
      }
      NoSubjectsBinding binding_noSubjectsToFollow = NoSubjectsBinding.bind(noSubjectsToFollow);

      // The container is the root itself, so it is taken by a cast and not by a lookup, since
      // findChildViewById searches only below rootView. A root that is not a ConstraintLayout
      // throws ClassCastException here, before the swiperefresh lookup.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.swiperefresh;
      SwipeRefreshLayout swiperefresh = ViewBindings.findChildViewById(rootView, id);
      if (swiperefresh == null) {
        break missingId;
      }

      return new ServiceInfoBinding((ConstraintLayout) rootView, alertsList,
          binding_noSubjectsToFollow, container, swiperefresh);
    }
    // Converts the failing id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
