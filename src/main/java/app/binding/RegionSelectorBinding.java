/*
 * Binds the fragment_region_selector layout: a title, an included layout bound as
 * ConsumerLoginFragmentBinding, a region change warning, a list of regions and a container layout.
 * inflate creates the tree and bind finds each view by id in order. The first missing view ends
 * bind with a NullPointerException that names its id. The root must be a LinearLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class RegionSelectorBinding {
  /**
   * getRoot returns this field, which holds the view that was given to bind.
   */
  private final LinearLayout rootLayout;

  public final TextView title;

  public final ConsumerLoginFragmentBinding appStarting;

  public final TextView regionChangeWarning;

  public final ListView regionList;

  public final RelativeLayout regionSelectorView;

  private RegionSelectorBinding(LinearLayout rootView, TextView title,
      ConsumerLoginFragmentBinding appStarting, TextView regionChangeWarning,
      ListView regionList, RelativeLayout regionSelectorView) {
    this.rootLayout = rootView;
    this.title = title;
    this.appStarting = appStarting;
    this.regionChangeWarning = regionChangeWarning;
    this.regionList = regionList;
    this.regionSelectorView = regionSelectorView;
  }

  public LinearLayout getRoot() {
    return rootLayout;
  }

  public static RegionSelectorBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the layout root itself, which bind needs.
    View root = inflater.inflate(R.layout.fragment_region_selector, parent, false);
    // parent must be non-null when attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static RegionSelectorBinding bind(View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.TextView;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The local name appstarting follows the id. The field it feeds is appStarting.
      id = R.id.appstarting;
      View appstarting = ViewBindings.findChildViewById(rootView, id);
      if (appstarting == null) {
        break missingId;
      }
      // The included view under appstarting is wrapped as a ConsumerLoginFragmentBinding, so its
      // inner views are reached through that object.
      ConsumerLoginFragmentBinding binding_appStarting = ConsumerLoginFragmentBinding.bind(appstarting);

      id = R.id.region_change_warning;
      TextView regionChangeWarning = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (regionChangeWarning == null) {
        break missingId;
      }

      id = R.id.region_list;
      // The view must be a ListView, or the cast throws ClassCastException.
      ListView regionList = (ListView) ViewBindings.findChildViewById(rootView, id);
      if (regionList == null) {
        break missingId;
      }

      id = R.id.regionSelectorView;
      RelativeLayout regionSelectorView = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (regionSelectorView == null) {
        break missingId;
      }

      // Arguments must keep the constructor's order. title and regionChangeWarning are both
      // TextViews, so swapping them would still compile.
      return new RegionSelectorBinding((LinearLayout) rootView, title, binding_appStarting,
          regionChangeWarning, regionList, regionSelectorView);
    }
    // Reports the full resource name of the first id whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
