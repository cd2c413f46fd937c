/*
 * Gives typed references to the no-network screen: a retry button, a usage message, an inner
 * layout and an included image section bound separately. Only bind is offered, so the caller must
 * inflate the layout and pass its root. bind checks each required view in turn and either builds
 * the instance or throws an exception naming the first one missing.
 */
package app.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class NoNetworkBinding {
  private final ConstraintLayout rootView;

  public final ConstraintLayout Nonetwork;

  public final ImageLayoutBinding imageLayout;

  /**
   * This is not a separate child but the root itself, so it is the same object that getRoot()
   * returns.
   */
  public final ConstraintLayout no_network_container;

  public final Button noNetworkRetryButton;

  public final TextView usageMessage;

  private NoNetworkBinding(ConstraintLayout rootView, ConstraintLayout Nonetwork,
      ImageLayoutBinding imageLayout, ConstraintLayout no_network_container,
      Button noNetworkRetryButton, TextView usageMessage) {
    this.rootView = rootView;
    this.Nonetwork = Nonetwork;
    this.imageLayout = imageLayout;
    this.no_network_container = no_network_container;
    this.noNetworkRetryButton = noNetworkRetryButton;
    this.usageMessage = usageMessage;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static NoNetworkBinding bind(View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.Nonetwork;
      ConstraintLayout Nonetwork = ViewBindings.findChildViewById(rootView, id);
      if (Nonetwork == null) {
        break missingId;
      }

      id = R.id.imageLayout;
      // The included section's root, wrapped in its own binding on the next line once it is known
      // to be non-null.
      View imageLayout = ViewBindings.findChildViewById(rootView, id);
      if (imageLayout == null) {
        break missingId;
      }
      ImageLayoutBinding binding_imageLayout = ImageLayoutBinding.bind(imageLayout);

      // Assigned by casting the root, with no lookup, so a root that is not a ConstraintLayout
      // throws ClassCastException here.
      ConstraintLayout no_network_container = (ConstraintLayout) rootView;

      id = R.id.noNetworkRetryButton;
      Button noNetworkRetryButton = ViewBindings.findChildViewById(rootView, id);
      if (noNetworkRetryButton == null) {
        break missingId;
      }

      id = R.id.usageMessage;
      TextView usageMessage = ViewBindings.findChildViewById(rootView, id);
      if (usageMessage == null) {
        break missingId;
      }

      return new NoNetworkBinding((ConstraintLayout) rootView, Nonetwork, binding_imageLayout,
          no_network_container, noNetworkRetryButton, usageMessage);
    }
    // Reached only by break, with id set to the first lookup that returned null, so the message
    // names exactly one missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
