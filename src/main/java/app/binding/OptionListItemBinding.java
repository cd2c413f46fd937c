/*
 * Wraps one option row: a check image, a title and a meta text inside a LinearLayout root. A
 * freshly inflated row and an already existing row both pass through the same checks in bind.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

/**
 * Fields are final and set once in the private constructor, so a binding always refers to the row
 * views it was built from.
 */
public final class OptionListItemBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView checkImage;

  @NonNull
  public final TextView meta;

  @NonNull
  public final TextView title;

  private OptionListItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView checkImage,
      @NonNull TextView meta, @NonNull TextView title) {
    this.rootView = rootView;
    this.checkImage = checkImage;
    this.meta = meta;
    this.title = title;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OptionListItemBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent and a false flag create the row detached, without layout params taken from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OptionListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly. Attaching is done by addView below, and only when asked,
    // which needs a non-null parent.
    View root = inflater.inflate(R.layout.list_item_option, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OptionListItemBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the message.
    int id;
    missingId: {
      id = R.id.checkImage;
      ImageView checkImage = ViewBindings.findChildViewById(rootView, id);
      if (checkImage == null) {
        break missingId;
      }

      id = R.id.meta;
      TextView meta = ViewBindings.findChildViewById(rootView, id);
      if (meta == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new OptionListItemBinding((LinearLayout) rootView, checkImage, meta, title);
    }
    // For example, a row that has checkImage and meta but no title fails here, naming the title
    // id's resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
