package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

/**
 * Interface to R.layout.activity_about.
 */
public final class AboutBinding {

  /**
   * The root object of R.layout.activity_about.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same view as the root.
   */
  @NonNull
  public final LinearLayout rootLayout;

  /**
   * A reference to the view with id {@code R.id.build_info}.
   */
  @NonNull
  public final TextView buildInfo;

  /**
   * A reference to the view with id {@code R.id.build_info_card}.
   */
  @NonNull
  public final CardView buildInfoCard;

  /**
   * A reference to the view with id {@code R.id.container}.
   */
  @NonNull
  public final RelativeLayout container;

  /**
   * A reference to the view with id {@code R.id.titleText}.
   */
  @NonNull
  public final TextView titleText;

  /**
   * A reference to the view with id {@code R.id.toolbar}.
   */
  @NonNull
  public final ToolbarBinding toolbar;

  private AboutBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout rootLayout,
      @NonNull TextView buildInfo, @NonNull CardView buildInfoCard,
      @NonNull RelativeLayout container, @NonNull TextView titleText,
      @NonNull ToolbarBinding toolbar) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
    this.buildInfo = buildInfo;
    this.buildInfoCard = buildInfoCard;
    this.container = container;
    this.titleText = titleText;
    this.toolbar = toolbar;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the result is detached and built without parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates with attach set to false so that bind() gets the LinearLayout root. Attaching
    // happens below and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // The cast runs before any lookup. A root of another type throws ClassCastException even if
      // every child exists.
      LinearLayout rootLayout = (LinearLayout) rootView;

      id = R.id.build_info;
      TextView buildInfo = ViewBindings.findChildViewById(rootView, id);
      if (buildInfo == null) {
        break missingId;
      }

      id = R.id.build_info_card;
      CardView buildInfoCard = ViewBindings.findChildViewById(rootView, id);
      if (buildInfoCard == null) {
        break missingId;
      }

      id = R.id.container;
      RelativeLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // The include is looked up as a plain View. Only its presence is checked here, and its
      // contents are bound through ToolbarBinding.bind.
      View toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      // The trailing underscore keeps this name apart from the View local toolbar above.
      ToolbarBinding toolbar_ = ToolbarBinding.bind(toolbar);

      // rootView and rootLayout are the same LinearLayout.
      return new AboutBinding((LinearLayout) rootView, rootLayout, buildInfo, buildInfoCard,
          container, titleText, toolbar_);
    }
    // Reached only through a break, with id naming the first view not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
