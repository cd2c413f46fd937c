/*
 * Holds typed references to the views of the activity_code_share layout so callers reach them
 * without repeated lookups. Callers either inflate the layout, which then binds it, or bind an
 * already inflated root directly; both paths end in bind. bind looks up every required child by
 * id, wraps the included progress spinner in its own binding, and passes them all to the private
 * constructor. A missing child stops binding with a NullPointerException naming that id, so a
 * constructed instance holds every view.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.payiq.vilkku.R;

public final class CodeShareBinding {
  /**
   * Root of the inflated hierarchy, returned by getRoot and cast from the view handed to bind, so
   * that view must be a FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout TableLayout;

  @NonNull
  public final TextView codeFailedTextview;

  @NonNull
  public final TextView codeSuccessTextview;

  @NonNull
  public final LinearLayout copyCode;

  @NonNull
  public final ValidatorTextInputLayout couponTextlayout;

  @NonNull
  public final EditText couponTextlayoutEdittext;

  /**
   * Binding of the included spinner layout rather than a raw view, so its own children are reached
   * through it.
   */
  @NonNull
  public final ProgressSpinnerBinding progressBar;

  @NonNull
  public final Button submitCodeButton;

  @NonNull
  public final TextView textShareCode;

  @NonNull
  public final LinearLayout texts;

  @NonNull
  public final TextView waitForLoading;

  /**
   * Private so instances come only from bind, after every reference has been checked for null.
   */
  private CodeShareBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout TableLayout,
      @NonNull TextView codeFailedTextview, @NonNull TextView codeSuccessTextview,
      @NonNull LinearLayout copyCode, @NonNull ValidatorTextInputLayout couponTextlayout,
      @NonNull EditText couponTextlayoutEdittext, @NonNull ProgressSpinnerBinding progressBar,
      @NonNull Button submitCodeButton, @NonNull TextView textShareCode,
      @NonNull LinearLayout texts, @NonNull TextView waitForLoading) {
    this.rootView = rootView;
    this.TableLayout = TableLayout;
    this.codeFailedTextview = codeFailedTextview;
    this.codeSuccessTextview = codeSuccessTextview;
    this.copyCode = copyCode;
    this.couponTextlayout = couponTextlayout;
    this.couponTextlayoutEdittext = couponTextlayoutEdittext;
    this.progressBar = progressBar;
    this.submitCodeButton = submitCodeButton;
    this.textShareCode = textShareCode;
    this.texts = texts;
    this.waitForLoading = waitForLoading;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CodeShareBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CodeShareBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent while asking not to attach lets the inflater size the root for that
    // container; attaching is done separately below.
    View root = inflater.inflate(R.layout.activity_code_share, parent, false);
    // A true attachToParent needs a non-null parent, or the addView call throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CodeShareBinding bind(@NonNull View rootView) {
    // The first missing view breaks out of the block with its id set.
    int id;
    // Each lookup sets id before searching, so when one returns null the break leaves id pointing
    // at that view and the code after the block can report it; reaching the return means none were
    // missing.
    missingId: {
      id = R.id.TableLayout;
      LinearLayout TableLayout = ViewBindings.findChildViewById(rootView, id);
      if (TableLayout == null) {
        break missingId;
      }

      id = R.id.code_failed_textview;
      TextView codeFailedTextview = ViewBindings.findChildViewById(rootView, id);
      if (codeFailedTextview == null) {
        break missingId;
      }

      id = R.id.code_success_textview;
      TextView codeSuccessTextview = ViewBindings.findChildViewById(rootView, id);
      if (codeSuccessTextview == null) {
        break missingId;
      }

      id = R.id.copyCode;
      LinearLayout copyCode = ViewBindings.findChildViewById(rootView, id);
      if (copyCode == null) {
        break missingId;
      }

      id = R.id.coupon_textlayout;
      ValidatorTextInputLayout couponTextlayout = ViewBindings.findChildViewById(rootView, id);
      if (couponTextlayout == null) {
        break missingId;
      }

      id = R.id.coupon_textlayout_edittext;
      EditText couponTextlayoutEdittext = ViewBindings.findChildViewById(rootView, id);
      if (couponTextlayoutEdittext == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      View progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }
      // Built only after the null check, so the nested bind never receives a missing include.
      ProgressSpinnerBinding binding_progressBar = ProgressSpinnerBinding.bind(progressBar);

      id = R.id.submit_code_button;
      Button submitCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (submitCodeButton == null) {
        break missingId;
      }

      id = R.id.text_share_code;
      TextView textShareCode = ViewBindings.findChildViewById(rootView, id);
      if (textShareCode == null) {
        break missingId;
      }

      id = R.id.texts;
      LinearLayout texts = ViewBindings.findChildViewById(rootView, id);
      if (texts == null) {
        break missingId;
      }

      id = R.id.wait_for_loading;
      TextView waitForLoading = ViewBindings.findChildViewById(rootView, id);
      if (waitForLoading == null) {
        break missingId;
      }

      // The root is cast, not looked up, so a root of another type throws ClassCastException here
      // after all lookups succeeded.
      return new CodeShareBinding((FrameLayout) rootView, TableLayout, codeFailedTextview,
          codeSuccessTextview, copyCode, couponTextlayout, couponTextlayoutEdittext,
          binding_progressBar, submitCodeButton, textShareCode, texts, waitForLoading);
    }
    // Turns the numeric id into its resource name for the message, for example package:id/copyCode
    // when copyCode was the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
