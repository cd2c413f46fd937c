/*
 * Binds the service-search fragment layout. Its RelativeLayout root holds two included layouts,
 * each wrapped in its own binding, plus a background image, a RecyclerView list and a SearchView.
 * bind looks up five ids in order, binds each included layout as soon as it is found, and throws
 * with the name of the first missing id. searchFrame is the root itself, not a separate child.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class FragmentServiceSearchBinding {
  /**
   * A nested SearchAppBarBinding over the view with id appbar, not the raw view.
   */
  @NonNull
  public final SearchAppBarBinding appBar;

  /**
   * A nested StoreFabsBinding over the view with id mng_fab.
   */
  @NonNull
  public final StoreFabsBinding managementFab;

  @NonNull
  public final ImageView serviceSearchBackgroundImage;

  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout searchFrame;

  /**
   * Found under id si_list_view, so the field name does not match the layout id.
   */
  @NonNull
  public final RecyclerView serviceList;

  /**
   * The androidx.appcompat SearchView, found under siSearchWidget; a framework
   * android.widget.SearchView with that id would fail the cast.
   */
  @NonNull
  public final SearchView searchView;

  private FragmentServiceSearchBinding(@NonNull RelativeLayout rootView,
      @NonNull SearchAppBarBinding appBar, @NonNull StoreFabsBinding managementFab,
      @NonNull RelativeLayout searchFrame, @NonNull ImageView serviceSearchBackgroundImage,
      @NonNull RecyclerView serviceList, @NonNull SearchView searchView) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.managementFab = managementFab;
    this.searchFrame = searchFrame;
    this.serviceSearchBackgroundImage = serviceSearchBackgroundImage;
    this.serviceList = serviceList;
    this.searchView = searchView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with a null parent and no attach, delegating to the three-argument form.
   */
  @NonNull
  public static FragmentServiceSearchBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentServiceSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_service_search, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentServiceSearchBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.appbar;
      View appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }
      // The raw view is kept only inside the nested binding, so callers reach the app bar through
      // appBar.
      SearchAppBarBinding binding_appBar = SearchAppBarBinding.bind(appBar);

      id = R.id.mng_fab;
      View managementFab = ViewBindings.findChildViewById(rootView, id);
      if (managementFab == null) {
        break missingId;
      }
      StoreFabsBinding binding_managementFab = StoreFabsBinding.bind(managementFab);

      // Reusing the root means this step cannot break out; id still holds mng_fab and is
      // overwritten just below.
      RelativeLayout searchFrame = (RelativeLayout) rootView;

      id = R.id.serviceSearchBackgroundImage;
      ImageView serviceSearchBackgroundImage = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (serviceSearchBackgroundImage == null) {
        break missingId;
      }

      id = R.id.si_list_view;
      RecyclerView serviceList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (serviceList == null) {
        break missingId;
      }

      id = R.id.siSearchWidget;
      SearchView searchView = (SearchView) ViewBindings.findChildViewById(rootView, id);
      if (searchView == null) {
        break missingId;
      }

      // The root is passed both as rootView and as searchFrame, so getRoot and searchFrame return
      // the same RelativeLayout.
      return new FragmentServiceSearchBinding((RelativeLayout) rootView, binding_appBar,
          binding_managementFab, searchFrame, serviceSearchBackgroundImage, serviceList, searchView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
