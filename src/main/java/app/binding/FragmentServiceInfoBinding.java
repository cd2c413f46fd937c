/*
 * Binds the service-info fragment layout to typed references for its ConstraintLayout root and
 * nine looked-up children, one of them an included progress spinner wrapped in its own binding.
 * bind walks the ids in a fixed order from TableLayout to textView, stops at the first one absent
 * and throws with its resource name. The included spinner is bound by ProgressSpinnerBinding.bind,
 * which looks up the inner ProgressBar itself and can throw with that inner id instead.
 * contentLayout is the root itself, so it and getRoot share one object.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;

import net.payiq.vilkku.R;

public final class FragmentServiceInfoBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatButton button;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * An ImageView despite the field name, found under id imageLayout.
   */
  @NonNull
  public final ImageView imageLayout;

  @NonNull
  public final CardView noService;

  @NonNull
  public final TabLayout pageTabs;

  /**
   * A nested binding for the view with id progress_spinner; its ProgressBar is reached through
   * progressSpinner.progressBar.
   */
  @NonNull
  public final ProgressSpinnerBinding progressSpinner;

  /**
   * Found under id subLayout2, so searching the layout for subLayout will not find it.
   */
  @NonNull
  public final RelativeLayout subLayout;

  @NonNull
  public final TableLayout tableLayout;

  @NonNull
  public final TextView textView;

  private FragmentServiceInfoBinding(@NonNull ConstraintLayout rootView,
      @NonNull TableLayout tableLayout, @NonNull AppCompatButton button,
      @NonNull LinearLayout container, @NonNull ImageView imageLayout, @NonNull CardView noService,
      @NonNull TabLayout pageTabs, @NonNull ProgressSpinnerBinding progressSpinner,
      @NonNull ConstraintLayout contentLayout, @NonNull RelativeLayout subLayout,
      @NonNull TextView textView) {
    this.rootView = rootView;
    this.tableLayout = tableLayout;
    this.button = button;
    this.container = container;
    this.imageLayout = imageLayout;
    this.noService = noService;
    this.pageTabs = pageTabs;
    this.progressSpinner = progressSpinner;
    this.contentLayout = contentLayout;
    this.subLayout = subLayout;
    this.textView = textView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * There is no overload without a parent; pass null and false to inflate unattached.
   */
  @NonNull
  public static FragmentServiceInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_service_info, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentServiceInfoBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The id constant is spelled TableLayout with a capital T, which matches the layout id and
      // not the field name tableLayout.
      id = R.id.TableLayout;
      TableLayout tableLayout = (TableLayout) ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      id = R.id.button;
      AppCompatButton button = (AppCompatButton) ViewBindings.findChildViewById(rootView, id);
      if (button == null) {
        break missingId;
      }

      id = R.id.container;
      LinearLayout container = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.imageLayout;
      ImageView imageLayout = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }

      id = R.id.noService;
      CardView noService = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (noService == null) {
        break missingId;
      }

      id = R.id.pageTabs;
      TabLayout pageTabs = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (pageTabs == null) {
        break missingId;
      }

      id = R.id.progress_spinner;
      View progressSpinner = ViewBindings.findChildViewById(rootView, id);
      if (progressSpinner == null) {
        break missingId;
      }
      // Hands the found view to the nested binding. If that view is not a LinearLayout, or lacks
      // the inner progressSpinner ProgressBar, the exception comes from ProgressSpinnerBinding and
      // not from the message below.
      ProgressSpinnerBinding binding_progressSpinner = ProgressSpinnerBinding.bind(progressSpinner);

      // No lookup is needed because the root is reused, so this step cannot break out and id still
      // holds progress_spinner until the next assignment.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.subLayout2;
      RelativeLayout subLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (subLayout == null) {
        break missingId;
      }

      id = R.id.textView;
      TextView textView = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout for rootView and has already been cast the same way
      // for contentLayout, so both fields hold the same view.
      return new FragmentServiceInfoBinding((ConstraintLayout) rootView, tableLayout, button,
          container, imageLayout, noService, pageTabs, binding_progressSpinner, contentLayout,
          subLayout, textView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
