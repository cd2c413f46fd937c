/*
 * Holds typed references to the views of the fragment_enter_new_pin layout, so callers reach them
 * without repeated lookups. A caller either calls inflate, which builds the layout and hands the
 * new tree to bind, or calls bind directly on a tree it already has. bind looks up each required
 * child in a fixed order and wraps the included logo view in its own LogoGuidelinesBinding. It
 * constructs the instance only once every lookup succeeded; otherwise it throws, naming the first
 * missing id. The root must be a ScrollView, and all fields are final once built.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import net.valdeza.turunjoukkoliikenne.utils.ValidatorTextInputLayout;
import net.payiq.vilkku.R;

public final class EnterNewPinFragmentBinding {
  /**
   * The inflated root. The same object is also exposed as the public scrollView field, because
   * bind passes the cast root for both.
   */
  private final ScrollView rootScrollView;

  public final LinearLayout createPinInfo;

  public final TextView createPinMessage;

  public final TextView helpText;

  public final ImageView visibilityToggle;

  public final ValidatorTextInputLayout newPinLayout;

  public final Button okButton;

  public final ImageView openKeyboardIcon;

  /**
   * Binding of the included logo view, built by LogoGuidelinesBinding.bind. Views inside the logo
   * are reached through this nested object, not through fields here.
   */
  public final LogoGuidelinesBinding payIqLogo;

  public final EditText pinEditBox1;

  public final EditText pinEditBox2;

  public final EditText pinEditBox3;

  public final EditText pinEditBox4;

  public final ImageView pinHelp;

  public final ConstraintLayout pinLayout;

  /**
   * Not backed by an id lookup: bind assigns the root itself here, so this is the same ScrollView
   * that getRoot returns.
   */
  public final ScrollView scrollView;

  public final LinearLayout rootOtpLayout;

  public final SwitchCompat fingerprintSwitch;

  private EnterNewPinFragmentBinding(final ScrollView rootScrollView,
      final LinearLayout createPinInfo, final TextView createPinMessage,
      final TextView helpText, final ImageView visibilityToggle,
      final ValidatorTextInputLayout newPinLayout, final Button okButton,
      final ImageView openKeyboardIcon, final LogoGuidelinesBinding payIqLogo,
      final EditText pinEditBox1, final EditText pinEditBox2, final EditText pinEditBox3,
      final EditText pinEditBox4, final ImageView pinHelp, final ConstraintLayout pinLayout,
      final ScrollView scrollView, final LinearLayout rootOtpLayout,
      final SwitchCompat fingerprintSwitch) {
    this.rootScrollView = rootScrollView;
    this.createPinInfo = createPinInfo;
    this.createPinMessage = createPinMessage;
    this.helpText = helpText;
    this.visibilityToggle = visibilityToggle;
    this.newPinLayout = newPinLayout;
    this.okButton = okButton;
    this.openKeyboardIcon = openKeyboardIcon;
    this.payIqLogo = payIqLogo;
    this.pinEditBox1 = pinEditBox1;
    this.pinEditBox2 = pinEditBox2;
    this.pinEditBox3 = pinEditBox3;
    this.pinEditBox4 = pinEditBox4;
    this.pinHelp = pinHelp;
    this.pinLayout = pinLayout;
    this.scrollView = scrollView;
    this.rootOtpLayout = rootOtpLayout;
    this.fingerprintSwitch = fingerprintSwitch;
  }

  public ScrollView getRoot() {
    return rootScrollView;
  }

  public static EnterNewPinFragmentBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // false is passed to the inflater even when attaching, and the root is added by hand below. A
    // non-null parent still supplies layout params. With attachToParent true, parent must not be
    // null, or addView fails.
    final View root = inflater.inflate(R.layout.fragment_enter_new_pin, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Throws NullPointerException instead of returning null when a required child is absent. A
   * layout edit that drops or renames one of these ids therefore fails at bind time, with its
   * resource name.
   */
  public static EnterNewPinFragmentBinding bind(final View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each id is stored before its lookup, so when a lookup returns null and breaks out, id still
    // holds that view's id. If several are missing, only the first in this order is reported. For
    // example, if both help_text and pin_help are gone, the message names help_text.
    missingId: {
      id = R.id.createPinInfo;
      final LinearLayout createPinInfo = ViewBindings.findChildViewById(rootView, id);
      if (createPinInfo == null) {
        break missingId;
      }

      id = R.id.createPinMessage;
      final TextView createPinMessage = ViewBindings.findChildViewById(rootView, id);
      if (createPinMessage == null) {
        break missingId;
      }

      id = R.id.help_text;
      final TextView helpText = ViewBindings.findChildViewById(rootView, id);
      if (helpText == null) {
        break missingId;
      }

      id = R.id.imgVisibility;
      final ImageView visibilityToggle = ViewBindings.findChildViewById(rootView, id);
      if (visibilityToggle == null) {
        break missingId;
      }

      id = R.id.newPinLayout;
      final ValidatorTextInputLayout newPinLayout = ViewBindings.findChildViewById(rootView, id);
      if (newPinLayout == null) {
        break missingId;
      }

      id = R.id.newPinOKButton;
      final Button okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.openKeyboardIcon;
      final ImageView openKeyboardIcon = ViewBindings.findChildViewById(rootView, id);
      if (openKeyboardIcon == null) {
        break missingId;
      }

      id = R.id.payIqLogo;
      final View payIqLogo = ViewBindings.findChildViewById(rootView, id);
      final LogoGuidelinesBinding payIqLogoB;
      if (payIqLogo == null) {
        break missingId;
      }

      // The nested bind runs only after the null check above. It can throw on its own for views
      // missing inside the logo layout.
      payIqLogoB = LogoGuidelinesBinding.bind(payIqLogo);

      id = R.id.pinEditBox1;
      final EditText pinEditBox1 = ViewBindings.findChildViewById(rootView, id);
      if (pinEditBox1 == null) {
        break missingId;
      }

      id = R.id.pinEditBox2;
      final EditText pinEditBox2 = ViewBindings.findChildViewById(rootView, id);
      if (pinEditBox2 == null) {
        break missingId;
      }

      id = R.id.pinEditBox3;
      final EditText pinEditBox3 = ViewBindings.findChildViewById(rootView, id);
      if (pinEditBox3 == null) {
        break missingId;
      }

      id = R.id.pinEditBox4;
      final EditText pinEditBox4 = ViewBindings.findChildViewById(rootView, id);
      if (pinEditBox4 == null) {
        break missingId;
      }

      id = R.id.pin_help;
      final ImageView pinHelp = ViewBindings.findChildViewById(rootView, id);
      if (pinHelp == null) {
        break missingId;
      }

      id = R.id.pinLayout;
      final ConstraintLayout pinLayout = ViewBindings.findChildViewById(rootView, id);
      if (pinLayout == null) {
        break missingId;
      }

      // A plain cast with no lookup: a root that is not a ScrollView fails here with
      // ClassCastException rather than with the missing-view message.
      final ScrollView scrollView = (ScrollView) rootView;

      id = R.id.root_otp_layout;
      final LinearLayout rootOtpLayout = ViewBindings.findChildViewById(rootView, id);
      if (rootOtpLayout == null) {
        break missingId;
      }

      id = R.id.switchUseFingerprintSensor;
      final SwitchCompat fingerprintSwitch = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintSwitch == null) {
        break missingId;
      }

      return new EnterNewPinFragmentBinding((ScrollView) rootView, createPinInfo, createPinMessage,
          helpText, visibilityToggle, newPinLayout, okButton, openKeyboardIcon, payIqLogoB,
          pinEditBox1, pinEditBox2, pinEditBox3, pinEditBox4, pinHelp, pinLayout, scrollView,
          rootOtpLayout, fingerprintSwitch);
    }
    // Reached only through a break, since the block ends in a return. getResourceName turns the
    // numeric id into its package:type/name form for the message.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
