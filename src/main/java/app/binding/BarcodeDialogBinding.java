/*
 * Gives typed, non-null handles to five child views of the barcode dialog layout and to its
 * RelativeLayout root, so callers don't look views up by ID themselves. Both inflate overloads
 * build the view tree and pass it to bind. bind finds each child in turn, stops at the first
 * absent one, and only then calls the private constructor, so a binding that exists has every
 * field set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class BarcodeDialogBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final Button backButton;

  @NonNull
  public final LinearLayout backgroundView;

  @NonNull
  public final ImageView barcodeImage;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView accountId;

  private BarcodeDialogBinding(@NonNull RelativeLayout root, @NonNull Button backButton,
      @NonNull LinearLayout backgroundView, @NonNull ImageView barcodeImage,
      @NonNull TextView title, @NonNull TextView accountId) {
    this.root = root;
    this.backButton = backButton;
    this.backgroundView = backgroundView;
    this.barcodeImage = barcodeImage;
    this.title = title;
    this.accountId = accountId;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  /**
   * Passes no parent, so the root gets no layout params from a container and is not attached
   * anywhere.
   */
  @NonNull
  public static BarcodeDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BarcodeDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so inflate returns the layout's own root and not the parent, which
    // is what bind and its cast expect; a given parent still supplies layout params. Passing true
    // for attachToParent needs a non-null parent, or addView is called on null.
    View root = inflater.inflate(R.layout.dialog_barcode, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BarcodeDialogBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its ID for the error message.
    int id;
    missingId: {
      id = R.id.back_button;
      Button backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.backgroundView;
      LinearLayout backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.displayBarcodeImage;
      ImageView barcodeImage = ViewBindings.findChildViewById(rootView, id);
      if (barcodeImage == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.walttiAccountId;
      TextView accountId = ViewBindings.findChildViewById(rootView, id);
      if (accountId == null) {
        break missingId;
      }

      // The cast needs the layout root to be a RelativeLayout; any other root type throws
      // ClassCastException here rather than the missing-view error.
      return new BarcodeDialogBinding((RelativeLayout) rootView, backButton, backgroundView,
          barcodeImage, title, accountId);
    }
    // getResourceName turns the numeric ID into its package:type/entry form, so a failed title
    // lookup gives a message ending in id/title.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
