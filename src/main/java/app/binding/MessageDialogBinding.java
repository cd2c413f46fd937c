/*
 * Gives typed references to the message dialog's views: title and message texts, OK and cancel
 * buttons, a table layout, and an included image section wrapped in its own binding. inflate
 * builds the tree under a ScrollView root and calls bind. bind looks up each view in turn, throws
 * at the first one missing, and only otherwise builds the instance through the private
 * constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class MessageDialogBinding {
  private final ScrollView rootView;

  public final TableLayout TableLayout;

  public final Button buttonCancel;

  public final Button buttonOk;

  /**
   * A nested binding for the included image section, not a plain view, so that section's own
   * children are reached through it.
   */
  public final ImageLayoutBinding imageLayout;

  public final TextView textMessage;

  public final TextView textTitle;

  private MessageDialogBinding(ScrollView rootView, TableLayout TableLayout, Button buttonCancel,
      Button buttonOk, ImageLayoutBinding imageLayout, TextView textMessage, TextView textTitle) {
    this.rootView = rootView;
    this.TableLayout = TableLayout;
    this.buttonCancel = buttonCancel;
    this.buttonOk = buttonOk;
    this.imageLayout = imageLayout;
    this.textMessage = textMessage;
    this.textTitle = textTitle;
  }

  public ScrollView getRoot() {
    return rootView;
  }

  public static MessageDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MessageDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Here parent only supplies layout parameters. If attachToParent is true, parent must be
    // non-null for the addView call below.
    View root = inflater.inflate(R.layout.message_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MessageDialogBinding bind(View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.TableLayout;
      TableLayout TableLayout = ViewBindings.findChildViewById(rootView, id);
      if (TableLayout == null) {
        break missingId;
      }

      id = R.id.buttonCancel;
      Button buttonCancel = ViewBindings.findChildViewById(rootView, id);
      if (buttonCancel == null) {
        break missingId;
      }

      id = R.id.buttonOk;
      Button buttonOk = ViewBindings.findChildViewById(rootView, id);
      if (buttonOk == null) {
        break missingId;
      }

      id = R.id.imageLayout;
      // Looked up as a plain View because it is the root of an included section, and the next line
      // wraps it in its nested binding.
      View imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }
      // Runs only after the null check above, so the nested bind always receives a found view.
      ImageLayoutBinding binding_imageLayout = ImageLayoutBinding.bind(imageLayout);

      id = R.id.text_message;
      TextView textMessage = ViewBindings.findChildViewById(rootView, id);
      if (textMessage == null) {
        break missingId;
      }

      id = R.id.text_title;
      TextView textTitle = ViewBindings.findChildViewById(rootView, id);
      if (textTitle == null) {
        break missingId;
      }

      // The root passed to bind must be a ScrollView; any other type throws ClassCastException
      // here, even after all lookups succeeded.
      return new MessageDialogBinding((ScrollView) rootView, TableLayout, buttonCancel, buttonOk,
          binding_imageLayout, textMessage, textTitle);
    }
    // id still holds the first id whose lookup returned null, which the resource name makes
    // readable in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
