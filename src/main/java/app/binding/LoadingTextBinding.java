/*
 * Wraps a single loading TextView found under an existing LinearLayout. There is no inflate and no
 * getRoot, so instances come only from calling bind on a view the caller already has.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class LoadingTextBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView loadingText;

  private LoadingTextBinding(@NonNull LinearLayout root, @NonNull TextView loadingText) {
    this.root = root;
    this.loadingText = loadingText;
  }

  @NonNull
  public static LoadingTextBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its ID for the error message.
    int id;
    // With only one lookup, a break always means loadingText was absent.
    missingId: {
      id = R.id.loadingText;
      TextView loadingText = ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      // The cast needs rootView to be a LinearLayout.
      return new LoadingTextBinding((LinearLayout) rootView, loadingText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
