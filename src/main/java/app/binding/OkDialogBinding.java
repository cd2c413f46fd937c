/*
 * Binds the ok_dialog layout into one holder: a table layout, an OK button, an included image
 * layout, and message and title texts. inflate creates the view tree and passes its root to bind.
 * bind looks up each view in order, and the first missing id aborts with a NullPointerException
 * that names it. The root must be a RelativeLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class OkDialogBinding {
  /**
   * getRoot returns this field, which holds the same view that was passed to bind.
   */
  private final RelativeLayout rootLayout;

  public final TableLayout tableLayout;

  public final Button okButton;

  public final ImageLayoutBinding imageLayout;

  public final TextView textMessage;

  public final TextView textTitle;

  private OkDialogBinding(RelativeLayout rootView, TableLayout tableLayout,
      Button okButton, ImageLayoutBinding imageLayout,
      TextView textMessage, TextView textTitle) {
    this.rootLayout = rootView;
    this.tableLayout = tableLayout;
    this.okButton = okButton;
    this.imageLayout = imageLayout;
    this.textMessage = textMessage;
    this.textTitle = textTitle;
  }

  public RelativeLayout getRoot() {
    return rootLayout;
  }

  public static OkDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OkDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching makes inflate return the dialog root itself, which bind then
    // needs.
    View root = inflater.inflate(R.layout.ok_dialog, parent, false);
    // When attachToParent is true, parent must be non-null.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OkDialogBinding bind(View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // Here R.id.TableLayout must resolve to an android.widget.TableLayout. CodeCouponBinding
      // casts the same id to LinearLayout, so the class depends on each layout.
      id = R.id.TableLayout;
      TableLayout tableLayout = (TableLayout) ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      // The field is called okButton but the id is buttonOk, the same id ChangePasswordBinding
      // uses. Lookups stay inside rootView, so the shared id only matches views in this tree.
      id = R.id.buttonOk;
      Button okButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.imageLayout;
      View imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }
      // imageLayout is an included layout, so its found view is wrapped by ImageLayoutBinding.
      ImageLayoutBinding binding_imageLayout = ImageLayoutBinding.bind(imageLayout);

      id = R.id.text_message;
      TextView textMessage = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The root is cast only at this point, after all five lookups have succeeded.
      return new OkDialogBinding((RelativeLayout) rootView, tableLayout, okButton,
          binding_imageLayout, textMessage, textTitle);
    }
    // Builds the full resource name of the id that failed, for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
