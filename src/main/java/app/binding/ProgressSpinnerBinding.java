/*
 * Wraps a LinearLayout holding one ProgressBar; the service-info and loading-screen bindings use
 * it for their included spinner.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class ProgressSpinnerBinding {
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  private final LinearLayout rootView;

  private ProgressSpinnerBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.progressBar = progressBar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressSpinnerBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the missing view.
    int id;
    missingId: {
      // This inner id, progressSpinner, differs from progress_spinner, the id under which the
      // enclosing layouts find this root.
      id = R.id.progressSpinner;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException after the ProgressBar
      // has been found.
      return new ProgressSpinnerBinding((LinearLayout) rootView, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
