/*
 * Binds six looked-up children of the consumer get-file activity layout, with its LinearLayout
 * root, into one object of typed final fields. inflate builds the layout and forwards the tree to
 * bind. bind checks each ID in turn, stops at the first absent view, and only then calls the
 * private constructor. The root is kept twice: as the private root that getRoot returns and as the
 * public rootLayout field.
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

public final class ConsumerGetFileBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final TextView actionBack;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final LinearLayout appbar;

  @NonNull
  public final LinearLayout backButton;

  @NonNull
  public final RelativeLayout container;

  @NonNull
  public final LinearLayout printButton;

  @NonNull
  public final ImageView toolbarLogo;

  private ConsumerGetFileBinding(@NonNull LinearLayout root, @NonNull TextView actionBack,
      @NonNull LinearLayout rootLayout, @NonNull LinearLayout appbar,
      @NonNull LinearLayout backButton, @NonNull RelativeLayout container,
      @NonNull LinearLayout printButton, @NonNull ImageView toolbarLogo) {
    this.root = root;
    this.actionBack = actionBack;
    this.rootLayout = rootLayout;
    this.appbar = appbar;
    this.backButton = backButton;
    this.container = container;
    this.printButton = printButton;
    this.toolbarLogo = toolbarLogo;
  }

  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static ConsumerGetFileBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as the three-argument form with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConsumerGetFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout root rather than the parent, which is
    // what bind and its casts expect. Passing true for attachToParent with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.activity_consumergetfile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConsumerGetFileBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its ID for the error message.
    int id;
    missingId: {
      id = R.id.action_back;
      TextView actionBack = ViewBindings.findChildViewById(rootView, id);
      if (actionBack == null) {
        break missingId;
      }

      // rootLayout is the root view itself, cast and not searched for, so it can never be the
      // missing view and no ID is assigned for it.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.appbar;
      LinearLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.back_button;
      // Here back_button is a LinearLayout, unlike the Button under the same ID in the barcode
      // dialog. The declared type must match the view in the layout, or this assignment throws
      // ClassCastException.
      LinearLayout backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.container;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.print_button;
      LinearLayout printButton = ViewBindings.findChildViewById(rootView, id);
      if (printButton == null) {
        break missingId;
      }

      id = R.id.toolbar_logo;
      ImageView toolbarLogo = ViewBindings.findChildViewById(rootView, id);
      if (toolbarLogo == null) {
        break missingId;
      }

      // rootView reaches the constructor twice, directly and through rootLayout, so getRoot and
      // rootLayout return the same object.
      return new ConsumerGetFileBinding((LinearLayout) rootView, actionBack, rootLayout, appbar,
          backButton, container, printButton, toolbarLogo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
