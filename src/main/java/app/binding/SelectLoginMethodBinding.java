/*
 * Binds the select-login-method fragment layout: a FrameLayout root holding twelve named children.
 * They are three buttons, three TextViews, a sign-in view of the project's own type, partner and
 * product logos, and their containers. Only the three-argument inflate exists, so callers always
 * choose a parent and attach flag explicitly. inflate passes the tree to bind, which resolves the
 * IDs in field order and throws on the first absent one, so every field of a returned binding is
 * set.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;
import views.GoogleSignInView;

public final class SelectLoginMethodBinding {
  @NonNull
  private final FrameLayout root;

  /**
   * A field named TextView does not hide the class: where Java expects a type, the name still
   * resolves to the widget class, so the other TextView declarations compile.
   */
  @NonNull
  public final TextView TextView;

  @NonNull
  public final Button changeRegionButton;

  @NonNull
  public final ConstraintLayout controlLayout;

  /**
   * The view under this ID must be a GoogleSignInView or a subclass, or the lookup in bind throws
   * ClassCastException.
   */
  @NonNull
  public final GoogleSignInView googleSignInView;

  @NonNull
  public final TextView infoTextView;

  @NonNull
  public final ImageView landingPartnerLogo;

  @NonNull
  public final ImageView landingProductLogo;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final LinearLayout logoLayout;

  @NonNull
  public final Button purchaseWithoutRegButton;

  @NonNull
  public final LinearLayout regionLayout;

  @NonNull
  public final TextView txtRegion;

  /**
   * The thirteen parameters include three Buttons, three TextViews, two ImageViews and two
   * LinearLayouts, so swapping two of the same type compiles. Keep the order matched with the
   * assignments below.
   */
  private SelectLoginMethodBinding(@NonNull FrameLayout root, @NonNull TextView TextView,
      @NonNull Button changeRegionButton, @NonNull ConstraintLayout controlLayout,
      @NonNull GoogleSignInView googleSignInView, @NonNull TextView infoTextView,
      @NonNull ImageView landingPartnerLogo, @NonNull ImageView landingProductLogo,
      @NonNull Button loginButton, @NonNull LinearLayout logoLayout,
      @NonNull Button purchaseWithoutRegButton, @NonNull LinearLayout regionLayout,
      @NonNull TextView txtRegion) {
    this.root = root;
    this.TextView = TextView;
    this.changeRegionButton = changeRegionButton;
    this.controlLayout = controlLayout;
    this.googleSignInView = googleSignInView;
    this.infoTextView = infoTextView;
    this.landingPartnerLogo = landingPartnerLogo;
    this.landingProductLogo = landingProductLogo;
    this.loginButton = loginButton;
    this.logoLayout = logoLayout;
    this.purchaseWithoutRegButton = purchaseWithoutRegButton;
    this.regionLayout = regionLayout;
    this.txtRegion = txtRegion;
  }

  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static SelectLoginMethodBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false returns the FrameLayout itself. With attachToParent true, a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.fragment_select_login_method, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectLoginMethodBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its ID for the error message.
    int id;
    missingId: {
      id = R.id.TextView;
      // The local shares its name with the class as well. In expressions within this block,
      // TextView now means this variable, while later declarations still read it as the type.
      TextView TextView = ViewBindings.findChildViewById(rootView, id);
      if (TextView == null) {
        break missingId;
      }

      id = R.id.changeRegionButton;
      Button changeRegionButton = ViewBindings.findChildViewById(rootView, id);
      if (changeRegionButton == null) {
        break missingId;
      }

      id = R.id.controlLayout;
      ConstraintLayout controlLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlLayout == null) {
        break missingId;
      }

      id = R.id.googleSignInView;
      GoogleSignInView googleSignInView = ViewBindings.findChildViewById(rootView, id);
      if (googleSignInView == null) {
        break missingId;
      }

      id = R.id.infoTextView;
      TextView infoTextView = ViewBindings.findChildViewById(rootView, id);
      if (infoTextView == null) {
        break missingId;
      }

      id = R.id.landingPartnerLogo;
      ImageView landingPartnerLogo = ViewBindings.findChildViewById(rootView, id);
      if (landingPartnerLogo == null) {
        break missingId;
      }

      id = R.id.landingProductLogo;
      ImageView landingProductLogo = ViewBindings.findChildViewById(rootView, id);
      if (landingProductLogo == null) {
        break missingId;
      }

      id = R.id.loginButton;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.logoLayout;
      LinearLayout logoLayout = ViewBindings.findChildViewById(rootView, id);
      if (logoLayout == null) {
        break missingId;
      }

      id = R.id.purchaseWithoutRegButton;
      Button purchaseWithoutRegButton = ViewBindings.findChildViewById(rootView, id);
      if (purchaseWithoutRegButton == null) {
        break missingId;
      }

      id = R.id.regionLayout;
      LinearLayout regionLayout = ViewBindings.findChildViewById(rootView, id);
      if (regionLayout == null) {
        break missingId;
      }

      id = R.id.txtRegion;
      TextView txtRegion = ViewBindings.findChildViewById(rootView, id);
      if (txtRegion == null) {
        break missingId;
      }

      // The cast requires the fragment root to be a FrameLayout; the arguments follow the
      // constructor's order.
      return new SelectLoginMethodBinding((FrameLayout) rootView, TextView, changeRegionButton,
          controlLayout, googleSignInView, infoTextView, landingPartnerLogo, landingProductLogo,
          loginButton, logoLayout, purchaseWithoutRegButton, regionLayout, txtRegion);
    }
    // If every check up to logoLayout passes but purchaseWithoutRegButton is absent, id is
    // R.id.purchaseWithoutRegButton and its resource name goes into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
