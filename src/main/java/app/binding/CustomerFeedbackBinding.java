/*
 * Collects the customer feedback activity's toolbar, content container and page tabs under one
 * object with a RelativeLayout root. The toolbar is an included layout, so bind finds its root by
 * ID and wraps it in a nested ToolbarBinding instead of storing the raw view. Otherwise inflate
 * and bind follow the usual order: build the tree, look up each ID, throw on the first absent one,
 * construct.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import net.payiq.vilkku.R;

public final class CustomerFeedbackBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TabLayout pageTabs;

  private CustomerFeedbackBinding(@NonNull RelativeLayout root, @NonNull ToolbarBinding appBar,
      @NonNull LinearLayout container, @NonNull TabLayout pageTabs) {
    this.root = root;
    this.appBar = appBar;
    this.container = container;
    this.pageTabs = pageTabs;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static CustomerFeedbackBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CustomerFeedbackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_customer_feedback, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CustomerFeedbackBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its ID for the error message.
    int id;
    missingId: {
      id = R.id.appbar;
      // Taken as a plain View because it only serves as the root passed to ToolbarBinding.bind;
      // the field keeps the nested binding, not this view.
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // Any checking of the toolbar's inner views is left to ToolbarBinding.bind, which runs
      // before container and pageTabs are looked up.
      ToolbarBinding binding_appBar = ToolbarBinding.bind(appbar);

      id = R.id.container;
      LinearLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.pageTabs;
      TabLayout pageTabs = ViewBindings.findChildViewById(rootView, id);
      if (pageTabs == null) {
        break missingId;
      }

      return new CustomerFeedbackBinding((RelativeLayout) rootView, binding_appBar, container,
          pageTabs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
