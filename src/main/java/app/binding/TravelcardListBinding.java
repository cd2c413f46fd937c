/*
 * Binds the activity_travelcard_list layout: an included toolbar, a heading text, a frame and a
 * RecyclerView for the list. inflate creates the tree and hands the root to bind, which finds each
 * view by id in a fixed order. The first missing view aborts with a NullPointerException that
 * names it. The root must be a RelativeLayout.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class TravelcardListBinding {
  /**
   * getRoot returns this field, which is the same RelativeLayout given to bind.
   */
  private final RelativeLayout rootLayout;

  public final ToolbarBinding appBar;

  public final TextView headingText;

  public final FrameLayout listFrame;

  public final RecyclerView travelcardList;

  private TravelcardListBinding(RelativeLayout rootView, ToolbarBinding appBar,
      TextView headingText, FrameLayout listFrame,
      RecyclerView travelcardList) {
    this.rootLayout = rootView;
    this.appBar = appBar;
    this.headingText = headingText;
    this.listFrame = listFrame;
    this.travelcardList = travelcardList;
  }

  public RelativeLayout getRoot() {
    return rootLayout;
  }

  /**
   * Inflates with no parent and no attachment, so the root gets no parent layout params.
   */
  public static TravelcardListBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static TravelcardListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // inflate is always called without attaching, so it returns the layout root itself.
    View root = inflater.inflate(R.layout.activity_travelcard_list, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static TravelcardListBinding bind(View rootView) {
    // A missing view breaks out of the block with its id for the error below.
    int id;
    missingId: {
      id = R.id.appbar;
      View appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }
      // The appbar view is an included layout, so its found view is handed to ToolbarBinding.
      ToolbarBinding binding_appBar = ToolbarBinding.bind(appbar);

      id = R.id.headingTxtView;
      TextView headingText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (headingText == null) {
        break missingId;
      }

      id = R.id.listFrame;
      FrameLayout listFrame = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (listFrame == null) {
        break missingId;
      }

      // The list is looked up from rootView, not from listFrame, so its id must be unique within
      // the whole tree.
      id = R.id.travelcard_list;
      RecyclerView travelcardList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (travelcardList == null) {
        break missingId;
      }

      // The root cast to RelativeLayout happens only after all four lookups have succeeded.
      return new TravelcardListBinding((RelativeLayout) rootView, binding_appBar, headingText,
          listFrame, travelcardList);
    }
    // id still holds the id of the failed lookup, and it becomes its full resource name here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
