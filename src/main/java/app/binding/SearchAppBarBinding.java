package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

/**
 * Binds the included app bar of the service search screen (R.layout.search_app_bar): a back and a
 * clear button under a RelativeLayout root. Only bind is offered.
 */
public final class SearchAppBarBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button backButton;

  @NonNull
  public final Button clearButton;

  private SearchAppBarBinding(@NonNull RelativeLayout rootView, @NonNull Button backButton,
      @NonNull Button clearButton) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.clearButton = clearButton;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SearchAppBarBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.back_button;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.clear_button;
      Button clearButton = ViewBindings.findChildViewById(rootView, id);
      if (clearButton == null) {
        break missingId;
      }

      return new SearchAppBarBinding((RelativeLayout) rootView, backButton, clearButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
