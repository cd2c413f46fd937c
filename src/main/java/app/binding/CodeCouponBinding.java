/*
 * Holds typed references to the views of the activity_code_coupon layout: a coupon code input, a
 * coupon progress spinner, and success, failure and waiting texts. inflate creates the view tree
 * and passes its root to bind. bind finds eleven children by id in a fixed order and builds the
 * binding only after all of them are found. If any lookup returns null, bind throws a
 * NullPointerException naming that id. The root must be a FrameLayout, and that cast happens only
 * when the binding is constructed.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.payiq.vilkku.R;

public final class CodeCouponBinding {
  /**
   * This field is exposed only through getRoot, which returns the view that bind was given.
   */
  private final FrameLayout rootFrame;

  public final LinearLayout tableLayout;

  public final LinearLayout copyCodeLayout;

  public final Button couponCodeButton;

  public final ProgressSpinnerBinding couponProgress;

  public final TextView failedText;

  public final TextView successText;

  public final ValidatorTextInputLayout couponTextLayout;

  public final EditText couponEditText;

  public final TextView couponCodeText;

  public final LinearLayout useTicketCodeButton;

  public final TextView waitingText;

  /**
   * The argument order must match the call in bind. failedText, successText, couponCodeText and
   * waitingText are all TextViews, so swapping any two of them would compile and wire the wrong
   * views.
   */
  private CodeCouponBinding(FrameLayout rootView, LinearLayout tableLayout,
      LinearLayout copyCodeLayout, Button couponCodeButton,
      ProgressSpinnerBinding couponProgress, TextView failedText,
      TextView successText, ValidatorTextInputLayout couponTextLayout,
      EditText couponEditText, TextView couponCodeText,
      LinearLayout useTicketCodeButton, TextView waitingText) {
    this.rootFrame = rootView;
    this.tableLayout = tableLayout;
    this.copyCodeLayout = copyCodeLayout;
    this.couponCodeButton = couponCodeButton;
    this.couponProgress = couponProgress;
    this.failedText = failedText;
    this.successText = successText;
    this.couponTextLayout = couponTextLayout;
    this.couponEditText = couponEditText;
    this.couponCodeText = couponCodeText;
    this.useTicketCodeButton = useTicketCodeButton;
    this.waitingText = waitingText;
  }

  public FrameLayout getRoot() {
    return rootFrame;
  }

  public static CodeCouponBinding inflate(LayoutInflater inflater) {
    // Passes a null parent and false, so the root is neither attached nor given parent layout
    // params.
    return inflate(inflater, null, false);
  }

  public static CodeCouponBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // inflate is always called without attaching, so it returns the layout root itself. A non-null
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.activity_code_coupon, parent, false);
    // attachToParent set to true with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CodeCouponBinding bind(View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      // The view under R.id.TableLayout must be a LinearLayout here. A view of any other class
      // throws ClassCastException, not the missing-id error.
      id = R.id.TableLayout;
      LinearLayout tableLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (tableLayout == null) {
        break missingId;
      }

      id = R.id.copyCode;
      LinearLayout copyCodeLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (copyCodeLayout == null) {
        break missingId;
      }

      id = R.id.coupon_code_button;
      Button couponCodeButton = (Button) ViewBindings.findChildViewById(rootView, id);
      if (couponCodeButton == null) {
        break missingId;
      }

      id = R.id.coupon_progress_bar;
      View couponProgress = ViewBindings.findChildViewById(rootView, id);
      if (couponProgress == null) {
        break missingId;
      }
      // The spinner is an included layout, so its found view is wrapped in a
      // ProgressSpinnerBinding.
      ProgressSpinnerBinding binding_couponProgress = ProgressSpinnerBinding.bind(couponProgress);

      id = R.id.settings_coupon_failed_textview;
      TextView failedText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (failedText == null) {
        break missingId;
      }

      id = R.id.settings_coupon_success_textview;
      TextView successText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (successText == null) {
        break missingId;
      }

      id = R.id.settings_coupon_textlayout;
      ValidatorTextInputLayout couponTextLayout = (ValidatorTextInputLayout) ViewBindings.findChildViewById(rootView, id);
      if (couponTextLayout == null) {
        break missingId;
      }

      // The EditText is looked up from rootView separately from its ValidatorTextInputLayout, so
      // each of them needs its own id in the layout.
      id = R.id.settings_coupon_textlayout_edittext;
      EditText couponEditText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (couponEditText == null) {
        break missingId;
      }

      id = R.id.text_coupon_code;
      TextView couponCodeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (couponCodeText == null) {
        break missingId;
      }

      id = R.id.use_ticket_code_card_button;
      LinearLayout useTicketCodeButton = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (useTicketCodeButton == null) {
        break missingId;
      }

      id = R.id.wait_for_loading;
      TextView waitingText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (waitingText == null) {
        break missingId;
      }

      // The root cast runs only after all eleven lookups succeed. A root that is not a FrameLayout
      // but has every child therefore fails here with ClassCastException.
      return new CodeCouponBinding((FrameLayout) rootView, tableLayout, copyCodeLayout,
          couponCodeButton, binding_couponProgress, failedText, successText, couponTextLayout,
          couponEditText, couponCodeText, useTicketCodeButton, waitingText);
    }
    // id still holds the id of the lookup that failed, and it becomes its full resource name in
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
