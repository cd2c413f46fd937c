/*
 * Holds the views of a toolbar whose root is a RelativeLayout: back and delete icons, the
 * LinearLayouts around them, and a logo. bind fills it from an already inflated view. It checks
 * action_back, action_delete, back_button, delete_button and toolbar_logo in that order and throws
 * a NullPointerException for the first one absent.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class ToolbarBinding2 {
  private final RelativeLayout rootView;

  public final ImageView actionBack;

  public final ImageView actionDelete;

  /**
   * Set to the same object as rootView, since bind passes the cast root for both parameters.
   */
  public final RelativeLayout rootLayout;

  public final LinearLayout backButton;

  public final LinearLayout deleteButton;

  public final ImageView toolbarLogo;

  private ToolbarBinding2(RelativeLayout rootView, ImageView actionBack, ImageView actionDelete, RelativeLayout rootLayout, LinearLayout backButton, LinearLayout deleteButton, ImageView toolbarLogo) {
    this.rootView = rootView;
    this.actionBack = actionBack;
    this.actionDelete = actionDelete;
    this.rootLayout = rootLayout;
    this.backButton = backButton;
    this.deleteButton = deleteButton;
    this.toolbarLogo = toolbarLogo;
  }

  public static ToolbarBinding2 bind(View view) {
    // i holds the id being looked up, reported when that view is missing
    int i = R.id.action_back;
    missingId: {
      ImageView actionBack = (ImageView)ViewBindings.findChildViewById(view, R.id.action_back);
      if (actionBack == null)
        break missingId; 
      i = R.id.action_delete;
      ImageView actionDelete = (ImageView)ViewBindings.findChildViewById(view, R.id.action_delete);
      if (actionDelete == null)
        break missingId; 
      // The root is cast rather than searched for, and i is left unchanged. If the root is not a
      // RelativeLayout this throws ClassCastException, but only after both icons were found, so a
      // missing icon is reported first.
      RelativeLayout rootLayout = (RelativeLayout)view;
      i = R.id.back_button;
      LinearLayout backButton = (LinearLayout)ViewBindings.findChildViewById(view, R.id.back_button);
      if (backButton == null)
        break missingId; 
      i = R.id.delete_button;
      LinearLayout deleteButton = (LinearLayout)ViewBindings.findChildViewById(view, R.id.delete_button);
      if (deleteButton == null)
        break missingId; 
      i = R.id.toolbar_logo;
      ImageView toolbarLogo = (ImageView)ViewBindings.findChildViewById(view, R.id.toolbar_logo);
      if (toolbarLogo == null)
        break missingId; 
      // Reached only when all five lookups returned non-null, so every field of the new instance
      // is set.
      return new ToolbarBinding2(rootLayout, actionBack, actionDelete, rootLayout, backButton, deleteButton, toolbarLogo);
    }
    String resourceName = view.getResources().getResourceName(i);
    // The message carries the package:id/entry name of the id left in i, e.g. ending in
    // id/delete_button when that lookup failed.
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
