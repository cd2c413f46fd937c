/*
 * Binds an already inflated view whose root is a LinearLayout containing one required child,
 * variantOptionsLayout. bind casts the root, looks up that single id and throws a
 * NullPointerException naming it if it is absent. There is no inflate method and no root accessor,
 * so callers use the public root field.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class VariantOptionsBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView, exposed publicly because this class has no getRoot method.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final LinearLayout variantOptionsLayout;

  private VariantOptionsBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout root,
      @NonNull LinearLayout variantOptionsLayout) {
    this.rootView = rootView;
    this.root = root;
    this.variantOptionsLayout = variantOptionsLayout;
  }

  @NonNull
  public static VariantOptionsBinding bind(@NonNull View rootView) {
    // The cast runs before the lookup, so a root that is not a LinearLayout throws
    // ClassCastException before any child is searched.
    LinearLayout root = (LinearLayout) rootView;

    int id;
    missingId: {
      id = R.id.variantOptionsLayout;
      LinearLayout variantOptionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (variantOptionsLayout == null) {
        break missingId;
      }

      return new VariantOptionsBinding((LinearLayout) rootView, root, variantOptionsLayout);
    }
    // Only one id is looked up, so the message always ends in id/variantOptionsLayout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
