/*
 * Binds a LinearLayout root and its wait_for_loading text view. bind throws, naming that id, when
 * the text view is absent.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class WaitForLoadingBinding2 {
  private final LinearLayout rootView;

  /**
   * The root itself, cast rather than looked up, so it is the same object that getRoot returns.
   */
  public final LinearLayout container;

  public final TextView waitForLoadingText;

  private WaitForLoadingBinding2(final LinearLayout rootView, final LinearLayout container,
      final TextView waitForLoadingText) {
    this.rootView = rootView;
    this.container = container;
    this.waitForLoadingText = waitForLoadingText;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static WaitForLoadingBinding2 bind(final View rootView) {
    // Leaves the block with the id of the missing view.
    final int id;
    missingId: {
      // This cast runs before the lookup, so a non-LinearLayout root throws ClassCastException
      // before the missing-view check is reached.
      final LinearLayout container = (LinearLayout) rootView;

      id = R.id.wait_for_loading;
      final TextView waitForLoadingText = ViewBindings.findChildViewById(rootView, id);
      if (waitForLoadingText == null) {
        break missingId;
      }

      return new WaitForLoadingBinding2((LinearLayout) rootView, container, waitForLoadingText);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
