package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

/**
 * Offers only bind(), with no inflate() or getRoot(). The caller supplies an already inflated
 * LinearLayout, which stays reachable as container.
 */
public final class WaitForLoadingBinding {

  /**
   * The root view.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same view as the root.
   */
  @NonNull
  public final LinearLayout container;

  /**
   * A reference to the view with id {@code R.id.wait_for_loading}.
   */
  @NonNull
  public final TextView waitForLoading;

  private WaitForLoadingBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
      @NonNull TextView waitForLoading) {
    this.rootView = rootView;
    this.container = container;
    this.waitForLoading = waitForLoading;
  }

  @NonNull
  public static WaitForLoadingBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The cast runs before the lookup. A root that is not a LinearLayout throws
      // ClassCastException even when wait_for_loading is present.
      LinearLayout container = (LinearLayout) rootView;

      id = R.id.wait_for_loading;
      TextView waitForLoading = ViewBindings.findChildViewById(rootView, id);
      if (waitForLoading == null) {
        break missingId;
      }

      return new WaitForLoadingBinding((LinearLayout) rootView, container, waitForLoading);
    }
    // Only reached when wait_for_loading is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
