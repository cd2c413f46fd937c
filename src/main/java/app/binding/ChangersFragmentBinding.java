/*
 * Wraps the changers fragment layout so that its error text and login button are held as typed
 * fields, looked up once rather than on each use. inflate builds the view tree and passes its root
 * to bind. bind checks that both required views exist, then either returns a binding or throws.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class ChangersFragmentBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView errorText;

  @NonNull
  public final Button loginButton;

  private ChangersFragmentBinding(@NonNull RelativeLayout rootView, @NonNull TextView errorText,
      @NonNull Button loginButton) {
    this.rootView = rootView;
    this.errorText = errorText;
    this.loginButton = loginButton;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChangersFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater take layout params from parent
    // without adding the view. Attaching happens just below, so parent must be non-null whenever
    // attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_changers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChangersFragmentBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the message.
    int id;
    missingId: {
      id = R.id.changersErrorText;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.changersLoginButton;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      return new ChangersFragmentBinding((RelativeLayout) rootView, errorText, loginButton);
    }
    // Reached only after a break, so id still holds the lookup that failed first. For example, if
    // the error text exists but the button does not, the message names changersLoginButton.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
