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
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

/**
 * Interface to R.layout.activity_shareinfo.
 */
public final class ShareInfoBinding {

  /**
   * The root object of R.layout.activity_shareinfo.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * A reference to the view with id {@code R.id.CodeUsageView}.
   */
  @NonNull
  public final TextView codeUsageView;

  /**
   * A reference to the view with id {@code R.id.TextViewCode}.
   */
  @NonNull
  public final TextView textViewCode;

  /**
   * A reference to the view with id {@code R.id.TextViewShareCode}.
   */
  @NonNull
  public final TextView textViewShareCode;

  /**
   * A reference to the view with id {@code R.id.TextViewShareLink}.
   */
  @NonNull
  public final TextView textViewShareLink;

  /**
   * A reference to the view with id {@code R.id.TextViewYourCode}.
   */
  @NonNull
  public final TextView textViewYourCode;

  /**
   * A reference to the view with id {@code R.id.appbar}.
   */
  @NonNull
  public final ToolbarBinding appBar;

  /**
   * A reference to the view with id {@code R.id.buttons}.
   */
  @NonNull
  public final LinearLayout buttons;

  /**
   * A reference to the view with id {@code R.id.copyCode}.
   */
  @NonNull
  public final LinearLayout copyCode;

  /**
   * A reference to the view with id {@code R.id.copyCodeLayout}.
   */
  @NonNull
  public final LinearLayout copyCodeLayout;

  /**
   * A reference to the view with id {@code R.id.shareCodeBackgroundImage}.
   */
  @NonNull
  public final ImageView shareCodeBackgroundImage;

  /**
   * A reference to the view with id {@code R.id.share_code_button}.
   */
  @NonNull
  public final Button shareCodeButton;

  /**
   * A reference to the view with id {@code R.id.share_link_button}.
   */
  @NonNull
  public final Button shareLinkButton;

  /**
   * Only bind() calls this, after every lookup has returned non-null, so no field of a binding is
   * ever null.
   */
  private ShareInfoBinding(@NonNull FrameLayout rootView, @NonNull TextView codeUsageView,
      @NonNull TextView textViewCode, @NonNull TextView textViewShareCode,
      @NonNull TextView textViewShareLink, @NonNull TextView textViewYourCode,
      @NonNull ToolbarBinding appBar, @NonNull LinearLayout buttons, @NonNull LinearLayout copyCode,
      @NonNull LinearLayout copyCodeLayout, @NonNull ImageView shareCodeBackgroundImage,
      @NonNull Button shareCodeButton, @NonNull Button shareLinkButton) {
    this.rootView = rootView;
    this.codeUsageView = codeUsageView;
    this.textViewCode = textViewCode;
    this.textViewShareCode = textViewShareCode;
    this.textViewShareLink = textViewShareLink;
    this.textViewYourCode = textViewYourCode;
    this.appBar = appBar;
    this.buttons = buttons;
    this.copyCode = copyCode;
    this.copyCodeLayout = copyCodeLayout;
    this.shareCodeBackgroundImage = shareCodeBackgroundImage;
    this.shareCodeButton = shareCodeButton;
    this.shareLinkButton = shareLinkButton;
  }

  /**
   * Returns the inflated FrameLayout itself, never the parent given to inflate().
   */
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ShareInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root's layout_ attributes have no parent to build layout params
    // from and the view stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ShareInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Always inflates with attach set to false and adds the view below. Inflating with attach set
    // to true would return the parent, and bind() would then search the wrong view. The parent is
    // still passed so it can supply layout params.
    View root = inflater.inflate(R.layout.activity_shareinfo, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ShareInfoBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Lookups run in field order. When several views are missing, only the id of the first is
    // reported.
    missingId: {
      id = R.id.CodeUsageView;
      // The search runs below rootView, so the root itself never satisfies a lookup. A view with
      // this id but another class throws ClassCastException on assignment instead of taking the
      // missing-view path.
      TextView codeUsageView = ViewBindings.findChildViewById(rootView, id);
      if (codeUsageView == null) {
        break missingId;
      }

      id = R.id.TextViewCode;
      TextView textViewCode = ViewBindings.findChildViewById(rootView, id);
      if (textViewCode == null) {
        break missingId;
      }

      id = R.id.TextViewShareCode;
      TextView textViewShareCode = ViewBindings.findChildViewById(rootView, id);
      if (textViewShareCode == null) {
        break missingId;
      }

      id = R.id.TextViewShareLink;
      TextView textViewShareLink = ViewBindings.findChildViewById(rootView, id);
      if (textViewShareLink == null) {
        break missingId;
      }

      id = R.id.TextViewYourCode;
      TextView textViewYourCode = ViewBindings.findChildViewById(rootView, id);
      if (textViewYourCode == null) {
        break missingId;
      }

      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The included layout is found as a plain View and handed to ToolbarBinding.bind to get its
      // own binding.
      ToolbarBinding appBar = ToolbarBinding.bind(appbar);

      id = R.id.buttons;
      LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.copyCode;
      LinearLayout copyCode = ViewBindings.findChildViewById(rootView, id);
      if (copyCode == null) {
        break missingId;
      }

      id = R.id.copyCodeLayout;
      LinearLayout copyCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (copyCodeLayout == null) {
        break missingId;
      }

      id = R.id.shareCodeBackgroundImage;
      ImageView shareCodeBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (shareCodeBackgroundImage == null) {
        break missingId;
      }

      id = R.id.share_code_button;
      Button shareCodeButton = ViewBindings.findChildViewById(rootView, id);
      if (shareCodeButton == null) {
        break missingId;
      }

      id = R.id.share_link_button;
      Button shareLinkButton = ViewBindings.findChildViewById(rootView, id);
      if (shareLinkButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout. This is reached only
      // after all twelve lookups succeed.
      return new ShareInfoBinding((FrameLayout) rootView, codeUsageView, textViewCode,
          textViewShareCode, textViewShareLink, textViewYourCode, appBar, buttons, copyCode,
          copyCodeLayout, shareCodeBackgroundImage, shareCodeButton, shareLinkButton);
    }
    // Reached only through a break, so id holds the first lookup that returned null.
    // getResourceName gives the "package:id/entry" form for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as NullPointerException, not as a resource error.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
