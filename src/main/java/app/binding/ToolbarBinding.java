/*
 * Binds a toolbar whose root is a LinearLayout holding delete, reload and help buttons, two action
 * images, a logo and a title. Only bind is offered, with no inflate and no getRoot. The other
 * bindings call bind on the view they find for their toolbar or appbar id, and here the root is
 * reachable as the toolbar field. Lookups run in a fixed order, and the first missing id ends in a
 * NullPointerException that propagates out of the enclosing binding's bind.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class ToolbarBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView actionDelete;

  @NonNull
  public final ImageView actionReload;

  /**
   * This is the same object as rootView, obtained by casting the root rather than by an id lookup.
   */
  @NonNull
  public final LinearLayout toolbar;

  @NonNull
  public final LinearLayout deleteButton;

  @NonNull
  public final LinearLayout helpButton;

  @NonNull
  public final LinearLayout layoutToolbarTitle;

  @NonNull
  public final LinearLayout reloadButton;

  @NonNull
  public final ImageView toolbarLogo;

  @NonNull
  public final TextView toolbarTitle;

  private ToolbarBinding(@NonNull LinearLayout rootView, @NonNull ImageView actionDelete,
      @NonNull ImageView actionReload, @NonNull LinearLayout toolbar,
      @NonNull LinearLayout deleteButton,
      @NonNull LinearLayout helpButton, @NonNull LinearLayout layoutToolbarTitle,
      @NonNull LinearLayout reloadButton, @NonNull ImageView toolbarLogo,
      @NonNull TextView toolbarTitle) {
    this.rootView = rootView;
    this.actionDelete = actionDelete;
    this.actionReload = actionReload;
    this.toolbar = toolbar;
    this.deleteButton = deleteButton;
    this.helpButton = helpButton;
    this.layoutToolbarTitle = layoutToolbarTitle;
    this.reloadButton = reloadButton;
    this.toolbarLogo = toolbarLogo;
    this.toolbarTitle = toolbarTitle;
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // ViewBindings.findChildViewById searches the subtrees under the root's children but never
      // matches the root itself. These ids may therefore sit at any depth inside the toolbar.
      id = R.id.action_delete;
      ImageView actionDelete = ViewBindings.findChildViewById(rootView, id);
      if (actionDelete == null) {
        break missingId;
      }

      id = R.id.action_reload;
      ImageView actionReload = ViewBindings.findChildViewById(rootView, id);
      if (actionReload == null) {
        break missingId;
      }

      // The cast comes after the two image lookups. If an image is missing, the missing-id
      // exception wins; only with both images present does a non-LinearLayout root throw
      // ClassCastException here.
      LinearLayout toolbar = (LinearLayout) rootView;

      id = R.id.delete_button;
      LinearLayout deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      id = R.id.help_button;
      LinearLayout helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.layout_toolbar_title;
      LinearLayout layoutToolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (layoutToolbarTitle == null) {
        break missingId;
      }

      // The reload button layout and its image are separate ids, and both must be present.
      id = R.id.reload_button;
      LinearLayout reloadButton = ViewBindings.findChildViewById(rootView, id);
      if (reloadButton == null) {
        break missingId;
      }

      id = R.id.toolbar_logo;
      ImageView toolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLogo == null) {
        break missingId;
      }

      id = R.id.toolbar_title;
      TextView toolbarTitle = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTitle == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as toolbar, and both refer to the same
      // view.
      return new ToolbarBinding((LinearLayout) rootView, actionDelete, actionReload, toolbar,
          deleteButton, helpButton, layoutToolbarTitle, reloadButton, toolbarLogo, toolbarTitle);
    }
    // Reached only by a break, with id holding the first missing view in the order above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
