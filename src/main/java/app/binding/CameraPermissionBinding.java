/*
 * Wraps the fragment_camera_permission layout so callers reach its views through typed fields
 * instead of repeated id lookups. Both inflate overloads build the view tree and hand its root to
 * bind. bind resolves every required id once and either returns a finished binding or throws, and
 * the binding never changes after that. getRoot returns the ScrollView that the host must attach
 * or return as its content.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class CameraPermissionBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Nested binding rather than a plain view: bind passes the view found under R.id.appbar to
   * ToolbarBinding.bind and keeps the result here.
   */
  @NonNull
  public final ToolbarBinding appBar;

  @NonNull
  public final Button continueButton;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView permissionHeader;

  @NonNull
  public final LinearLayout permissionLayout;

  @NonNull
  public final TextView permissionText;

  @NonNull
  public final RelativeLayout relativeLayout;

  @NonNull
  public final ImageView type;

  private CameraPermissionBinding(@NonNull ScrollView rootView, @NonNull ToolbarBinding appBar,
      @NonNull Button continueButton, @NonNull ImageView logo, @NonNull TextView permissionHeader,
      @NonNull LinearLayout permissionLayout, @NonNull TextView permissionText,
      @NonNull RelativeLayout relativeLayout, @NonNull ImageView type) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.continueButton = continueButton;
    this.logo = logo;
    this.permissionHeader = permissionHeader;
    this.permissionLayout = permissionLayout;
    this.permissionText = permissionText;
    this.relativeLayout = relativeLayout;
    this.type = type;
  }

  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CameraPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to build layout params from, so layout_
    // attributes on the root element are not applied; use the three-argument form when the parent
    // is known.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CameraPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create matching layout params for the root.
    // Attachment is always false here and done by hand below, so bind receives the same root
    // whether or not it gets attached.
    View root = inflater.inflate(R.layout.fragment_camera_permission, parent, false);
    // attachToParent set to true with a null parent fails with a NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CameraPermissionBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before searching, so a break leaves id naming the view that was not
    // found. Lookups run in the fixed order below and stop at the first miss, so only one missing
    // view is reported even if several are absent.
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      ToolbarBinding appBar = ToolbarBinding.bind(appbar);

      id = R.id.continueButton;
      Button continueButton = ViewBindings.findChildViewById(rootView, id);
      if (continueButton == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.permissionHeader;
      TextView permissionHeader = ViewBindings.findChildViewById(rootView, id);
      if (permissionHeader == null) {
        break missingId;
      }

      id = R.id.permissionLayout;
      LinearLayout permissionLayout = ViewBindings.findChildViewById(rootView, id);
      if (permissionLayout == null) {
        break missingId;
      }

      id = R.id.permissionText;
      TextView permissionText = ViewBindings.findChildViewById(rootView, id);
      if (permissionText == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      RelativeLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      id = R.id.type;
      ImageView type = ViewBindings.findChildViewById(rootView, id);
      if (type == null) {
        break missingId;
      }

      // The root is cast only after every child has been found; a root that is not a ScrollView
      // fails here with ClassCastException rather than with the missing-id message.
      return new CameraPermissionBinding((ScrollView) rootView, appBar, continueButton, logo,
          permissionHeader, permissionLayout, permissionText, relativeLayout, type);
    }
    // getResourceName returns a package:type/entry string, so a missing logo produces a message
    // ending in id/logo.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
