/*
 * Binds the repurchase layout under a FrameLayout root: a heading, the toolbar section, feedback,
 * receipt and repurchase buttons, a product details layout, and a receipt item section. The two
 * included sections, appbar and productDescription, are wrapped in ToolbarBinding and
 * ReceiptItemBinding. Either inflate overload ends in bind, which checks seven ids in order and
 * throws for the first missing one.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class RepurchaseActivityBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Filled from the id TextViewHeading.
   */
  @NonNull
  public final TextView headingText;

  @NonNull
  public final ToolbarBinding appBar;

  /**
   * The three buttons are typed as AppCompatButton. The views found under these ids must be
   * AppCompatButton instances, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final AppCompatButton feedbackButton;

  @NonNull
  public final AppCompatButton openReceiptButton;

  /**
   * Typed as ReceiptItemBinding, but filled from the view with id productDescription, which bind
   * wraps.
   */
  @NonNull
  public final ReceiptItemBinding productDescription;

  @NonNull
  public final LinearLayout productDetailsLayout;

  @NonNull
  public final AppCompatButton repurchaseButton;

  private RepurchaseActivityBinding(@NonNull FrameLayout rootView, @NonNull TextView headingText,
      @NonNull ToolbarBinding appBar, @NonNull AppCompatButton feedbackButton,
      @NonNull AppCompatButton openReceiptButton, @NonNull ReceiptItemBinding productDescription,
      @NonNull LinearLayout productDetailsLayout, @NonNull AppCompatButton repurchaseButton) {
    this.rootView = rootView;
    this.headingText = headingText;
    this.appBar = appBar;
    this.feedbackButton = feedbackButton;
    this.openReceiptButton = openReceiptButton;
    this.productDescription = productDescription;
    this.productDetailsLayout = productDetailsLayout;
    this.repurchaseButton = repurchaseButton;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RepurchaseActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and a false flag, so no container supplies layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RepurchaseActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent is used twice: for layout params during inflation and
    // for addView right after. It must not be null in that case.
    View root = inflater.inflate(R.layout.activity_repurchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RepurchaseActivityBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the message.
    int id;
    missingId: {
      id = R.id.TextViewHeading;
      TextView headingText = ViewBindings.findChildViewById(rootView, id);
      if (headingText == null) {
        break missingId;
      }

      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The appbar view is passed to ToolbarBinding.bind only after the null check above, so that
      // call never receives null.
      ToolbarBinding appBar = ToolbarBinding.bind(appbar);

      id = R.id.feedback_button;
      AppCompatButton feedbackButton = ViewBindings.findChildViewById(rootView, id);
      if (feedbackButton == null) {
        break missingId;
      }

      id = R.id.open_receipt_button;
      AppCompatButton openReceiptButton = ViewBindings.findChildViewById(rootView, id);
      if (openReceiptButton == null) {
        break missingId;
      }

      id = R.id.productDescription;
      View productDescription = ViewBindings.findChildViewById(rootView, id);
      if (productDescription == null) {
        break missingId;
      }
      ReceiptItemBinding productDescriptionBinding = ReceiptItemBinding.bind(productDescription);

      id = R.id.productDetailsLayout;
      LinearLayout productDetailsLayout = ViewBindings.findChildViewById(rootView, id);
      if (productDetailsLayout == null) {
        break missingId;
      }

      id = R.id.repurchase_button;
      AppCompatButton repurchaseButton = ViewBindings.findChildViewById(rootView, id);
      if (repurchaseButton == null) {
        break missingId;
      }

      // A root that is not a FrameLayout fails with ClassCastException here, after all seven
      // lookups pass.
      return new RepurchaseActivityBinding((FrameLayout) rootView, headingText, appBar,
          feedbackButton, openReceiptButton, productDescriptionBinding, productDetailsLayout,
          repurchaseButton);
    }
    // For example, a layout that lacks open_receipt_button but has every view before it reports
    // that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
