/*
 * Holds typed references to the consumer login layout: the OK button and its label, the button
 * row, a loading card, a retry button, and two included sections wrapped in their own binding
 * classes. Both inflate overloads lead to bind. bind looks views up in a fixed order and builds
 * the binding only when every one is found.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

/**
 * Instances come only from bind through the private constructor, so every field is non-null once a
 * binding exists.
 */
public final class ConsumerLoginFragmentBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button btnOk;

  @NonNull
  public final LinearLayout buttonLayout;

  @NonNull
  public final ErrorLayoutBinding errorView;

  @NonNull
  public final CardView loadingScreenLayout;

  @NonNull
  public final Button noNetworkRetryButton;

  @NonNull
  public final LoadingScreenBinding progressLayout;

  @NonNull
  public final TextView textForOkButton;

  private ConsumerLoginFragmentBinding(@NonNull RelativeLayout rootView, @NonNull Button btnOk,
      @NonNull LinearLayout buttonLayout, @NonNull ErrorLayoutBinding errorView,
      @NonNull CardView loadingScreenLayout, @NonNull Button noNetworkRetryButton,
      @NonNull LoadingScreenBinding progressLayout, @NonNull TextView textForOkButton) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.buttonLayout = buttonLayout;
    this.errorView = errorView;
    this.loadingScreenLayout = loadingScreenLayout;
    this.noNetworkRetryButton = noNetworkRetryButton;
    this.progressLayout = progressLayout;
    this.textForOkButton = textForOkButton;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConsumerLoginFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and a false flag, so the root gets no layout params from a
    // container and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConsumerLoginFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches the view itself; it is added by hand afterwards. With
    // attachToParent true and a null parent, the addView call throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_consumer_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConsumerLoginFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the message.
    int id;
    missingId: {
      id = R.id.btnOk;
      Button btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.buttonLayout;
      LinearLayout buttonLayout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLayout == null) {
        break missingId;
      }

      id = R.id.error_view;
      // The error view is fetched as a plain View and then passed to ErrorLayoutBinding.bind. Any
      // handling of that section's own children happens inside that call, not in this method.
      View errorView = ViewBindings.findChildViewById(rootView, id);
      if (errorView == null) {
        break missingId;
      }
      ErrorLayoutBinding errorViewBinding = ErrorLayoutBinding.bind(errorView);

      id = R.id.loadingScreenLayout;
      CardView loadingScreenLayout = ViewBindings.findChildViewById(rootView, id);
      if (loadingScreenLayout == null) {
        break missingId;
      }

      id = R.id.noNetworkRetryButton;
      Button noNetworkRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (noNetworkRetryButton == null) {
        break missingId;
      }

      id = R.id.progressLayout;
      View progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }
      // Same pattern as the error view: the progress layout is wrapped in a LoadingScreenBinding
      // before the remaining lookups run.
      LoadingScreenBinding progressLayoutBinding = LoadingScreenBinding.bind(progressLayout);

      id = R.id.textForOkButton;
      TextView textForOkButton = ViewBindings.findChildViewById(rootView, id);
      if (textForOkButton == null) {
        break missingId;
      }

      // The cast assumes the layout root is a RelativeLayout. Any other root type gives a
      // ClassCastException here, after all seven lookups have succeeded.
      return new ConsumerLoginFragmentBinding((RelativeLayout) rootView, btnOk, buttonLayout,
          errorViewBinding, loadingScreenLayout, noNetworkRetryButton, progressLayoutBinding,
          textForOkButton);
    }
    // If several views are missing, only the first in lookup order is named; for example, btnOk is
    // reported before textForOkButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
