/*
 * Gives typed references to the travel order wizard screen: the included toolbar and loading
 * spinner, each wrapped in its own binding, a bordered area, a title and a paging view. inflate
 * creates the tree and passes it to bind. bind resolves each view in written order and throws at
 * the first one missing, so only a complete set reaches the private constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.CustomViewPager;
import net.payiq.vilkku.R;

public final class TravelOrderWizardBinding {
  private final RelativeLayout rootView;

  public final ToolbarBinding appBar;

  public final RelativeLayout border;

  /**
   * The field is named pager but is bound from the id container, so if it is missing, the
   * exception names container.
   */
  public final CustomViewPager pager;

  /**
   * Holds the binding of the included loading section rather than a spinner widget.
   */
  public final WaitForLoadingBinding progressSpinner;

  public final TextView title;

  private TravelOrderWizardBinding(RelativeLayout rootView, ToolbarBinding appBar,
      RelativeLayout border, CustomViewPager pager, WaitForLoadingBinding progressSpinner,
      TextView title) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.border = border;
    this.pager = pager;
    this.progressSpinner = progressSpinner;
    this.title = title;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static TravelOrderWizardBinding inflate(LayoutInflater inflater) {
    // Passes a null parent with no attachment, so the caller must place the returned root into a
    // hierarchy.
    return inflate(inflater, null, false);
  }

  public static TravelOrderWizardBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // parent only supplies layout parameters here; addView below needs a non-null parent whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_travel_order_wizard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TravelOrderWizardBinding bind(View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      ToolbarBinding binding_appbar = ToolbarBinding.bind(appbar);

      id = R.id.border;
      RelativeLayout border = ViewBindings.findChildViewById(rootView, id);
      if (border == null) {
        break missingId;
      }

      id = R.id.container;
      // The lookup is generic, so a view with this id that is not a CustomViewPager throws
      // ClassCastException on assignment rather than failing the null check.
      CustomViewPager pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.progressSpinner;
      View progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }
      WaitForLoadingBinding binding_progressSpinner = WaitForLoadingBinding.bind(progressSpinner);

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root must be a RelativeLayout or the cast throws; border is a separate RelativeLayout
      // child, not the root.
      return new TravelOrderWizardBinding((RelativeLayout) rootView, binding_appbar, border, pager,
          binding_progressSpinner, title);
    }
    // id holds the first id whose lookup returned null, and later views are never checked once one
    // is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
