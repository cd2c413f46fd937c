/*
 * Binds a ScrollView-rooted layout with a table, two buttons, two images, and title and message
 * text. Both inflate overloads feed bind, which checks seven ids in a fixed order and throws a
 * NullPointerException naming the first one missing. No getRoot is declared, so callers reach the
 * views only through the public fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class TimeSyncDialogBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The field shares its name with its type. In bind, the local of the same name shadows the type
   * wherever a name could mean either.
   */
  @NonNull
  public final TableLayout TableLayout;

  @NonNull
  public final Button buttonCancel;

  @NonNull
  public final Button buttonOk;

  @NonNull
  public final ImageView imageViewClock;

  @NonNull
  public final ImageView imageViewLogo;

  @NonNull
  public final TextView textMessage;

  @NonNull
  public final TextView textTitle;

  /**
   * rootView is stored here but, with no getter, is not exposed.
   */
  private TimeSyncDialogBinding(@NonNull ScrollView rootView,
      @NonNull TableLayout TableLayout, @NonNull Button buttonCancel, @NonNull Button buttonOk,
      @NonNull ImageView imageViewClock, @NonNull ImageView imageViewLogo,
      @NonNull TextView textMessage, @NonNull TextView textTitle) {
    this.rootView = rootView;
    this.TableLayout = TableLayout;
    this.buttonCancel = buttonCancel;
    this.buttonOk = buttonOk;
    this.imageViewClock = imageViewClock;
    this.imageViewLogo = imageViewLogo;
    this.textMessage = textMessage;
    this.textTitle = textTitle;
  }

  @NonNull
  public static TimeSyncDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_* attributes are not turned into layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TimeSyncDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to parent separately so bind gets the layout root. A true attachToParent
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.time_sync_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TimeSyncDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.TableLayout;
      // Once declared, TableLayout used as an expression in this block means this variable, not
      // the class.
      TableLayout TableLayout = ViewBindings.findChildViewById(rootView, id);
      if (TableLayout == null) {
        break missingId;
      }

      // The two buttons are checked cancel first, so if both are absent the message names
      // buttonCancel.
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

      id = R.id.imageViewClock;
      ImageView imageViewClock = ViewBindings.findChildViewById(rootView, id);
      if (imageViewClock == null) {
        break missingId;
      }

      id = R.id.imageViewLogo;
      ImageView imageViewLogo = ViewBindings.findChildViewById(rootView, id);
      if (imageViewLogo == null) {
        break missingId;
      }

      // From here the ids use underscores while the fields drop them. Renaming either side must
      // keep this mapping.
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

      // The cast throws ClassCastException if the root is not a ScrollView.
      return new TimeSyncDialogBinding((ScrollView) rootView, TableLayout, buttonCancel, buttonOk,
          imageViewClock, imageViewLogo, textMessage, textTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
