/*
 * Binds the progress dialog layout under a RelativeLayout root: a TableLayout, a nested
 * ImageLayoutBinding over an included image layout, and text and header TextViews. inflate builds
 * the tree and bind resolves the IDs in order. It throws with the resource name of the first
 * absent one, so a returned binding has no null field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class ProgressDialogBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final TableLayout tableLayout;

  @NonNull
  public final ImageLayoutBinding imageLayout;

  @NonNull
  public final TextView text;

  @NonNull
  public final TextView textHeader;

  private ProgressDialogBinding(@NonNull RelativeLayout root, @NonNull TableLayout tableLayout,
      @NonNull ImageLayoutBinding imageLayout, @NonNull TextView text,
      @NonNull TextView textHeader) {
    this.root = root;
    this.tableLayout = tableLayout;
    this.imageLayout = imageLayout;
    this.text = text;
    this.textHeader = textHeader;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static ProgressDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the RelativeLayout itself. A true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.progress_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressDialogBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its ID for the error message.
    int id;
    missingId: {
      // R.id.TableLayout is a resource ID that happens to share the widget class's name; it is not
      // the type.
      id = R.id.TableLayout;
      TableLayout tableLayout = ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      id = R.id.imageLayout;
      // Fetched as a plain View and then wrapped, so inner image views are reached through
      // imageLayout rather than directly.
      View imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }
      // ImageLayoutBinding.bind runs before text and text_header are looked up, so its work on the
      // include happens first.
      ImageLayoutBinding binding_imageLayout = ImageLayoutBinding.bind(imageLayout);

      id = R.id.text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.text_header;
      TextView textHeader = ViewBindings.findChildViewById(rootView, id);
      if (textHeader == null) {
        break missingId;
      }

      // The cast requires the dialog root to be a RelativeLayout.
      return new ProgressDialogBinding((RelativeLayout) rootView, tableLayout, binding_imageLayout,
          text, textHeader);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
