/*
 * Binds the display-message activity layout under a RelativeLayout root. The toolbar include is
 * wrapped as a nested ToolbarBinding, alongside a starting LinearLayout, check-mark and body
 * TextViews, and a logo ImageView. inflate produces the tree, and bind resolves each ID in order
 * and throws with the resource name of the first absent one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class DisplayMessageBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final LinearLayout startingLayout;

  @NonNull
  public final TextView checkMark;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView text;

  private DisplayMessageBinding(@NonNull RelativeLayout root, @NonNull ToolbarBinding appBar,
      @NonNull LinearLayout startingLayout, @NonNull TextView checkMark, @NonNull ImageView logo,
      @NonNull TextView text) {
    this.root = root;
    this.appBar = appBar;
    this.startingLayout = startingLayout;
    this.checkMark = checkMark;
    this.logo = logo;
    this.text = text;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static DisplayMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DisplayMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the layout root itself. Attaching, when asked, happens separately
    // through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_display_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DisplayMessageBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its ID for the error message.
    int id;
    missingId: {
      id = R.id.appbar;
      // The include root is taken as a plain View only to be passed to ToolbarBinding.bind.
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // Toolbar children are reached through the stored appBar binding, not through this raw view.
      ToolbarBinding binding_appBar = ToolbarBinding.bind(appbar);

      // The field startingLayout is found under the ID appstartingLayout, so code that searches by
      // ID must use the R.id name.
      id = R.id.appstartingLayout;
      LinearLayout startingLayout = ViewBindings.findChildViewById(rootView, id);
      if (startingLayout == null) {
        break missingId;
      }

      id = R.id.checkMark;
      TextView checkMark = ViewBindings.findChildViewById(rootView, id);
      if (checkMark == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      // The cast requires a RelativeLayout root, or it throws ClassCastException after all lookups
      // have passed.
      return new DisplayMessageBinding((RelativeLayout) rootView, binding_appBar, startingLayout,
          checkMark, logo, text);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
