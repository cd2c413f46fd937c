/*
 * Binds a RelativeLayout root to its two floating action buttons, down_fab and up_fab, through
 * bind only; a missing button stops binding with a NullPointerException naming its id.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import net.payiq.vilkku.R;

public final class ScrollButtonsBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FloatingActionButton downFab;

  @NonNull
  public final FloatingActionButton upFab;

  /**
   * Private constructor; bind supplies non-null buttons, and getRoot returns the same root it was
   * given.
   */
  private ScrollButtonsBinding(@NonNull RelativeLayout rootView,
      @NonNull FloatingActionButton downFab, @NonNull FloatingActionButton upFab) {
    this.rootView = rootView;
    this.downFab = downFab;
    this.upFab = upFab;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScrollButtonsBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its id set.
    int id;
    // down_fab is checked before up_fab, so with both absent the message names down_fab.
    missingId: {
      id = R.id.down_fab;
      FloatingActionButton downFab = ViewBindings.findChildViewById(rootView, id);
      if (downFab == null) {
        break missingId;
      }

      id = R.id.up_fab;
      FloatingActionButton upFab = ViewBindings.findChildViewById(rootView, id);
      if (upFab == null) {
        break missingId;
      }

      // The root must itself be a RelativeLayout, or this cast throws ClassCastException after
      // both buttons were found.
      return new ScrollButtonsBinding((RelativeLayout) rootView, downFab, upFab);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
