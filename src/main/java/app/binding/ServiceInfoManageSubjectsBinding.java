/*
 * Holds typed references to the views of the activity_service_info_manage_subjects layout, whose
 * root is a RelativeLayout. inflate builds the layout and passes it to bind. bind finds each child
 * by id in a fixed order, wraps the included app bar in a ToolbarBinding2, and only then
 * constructs the instance. If any lookup returns null, it throws a NullPointerException carrying
 * the resource name of the first missing id, so callers get either a complete binding or an
 * exception.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class ServiceInfoManageSubjectsBinding {
  private final RelativeLayout rootView;

  /**
   * Nested binding for the included app bar view. Its inner views are reached through it, and
   * ToolbarBinding2.bind may throw for those.
   */
  public final ToolbarBinding2 appBar;

  public final LinearLayout buttons;

  public final Button selectDelete;

  public final ImageView backgroundImage;

  /**
   * The five subject buttons are separate fields in id order, subj_button1 to subj_button5, not a
   * list, so code that handles them alike must name each one.
   */
  public final Button subjectButton1;

  public final Button subjectButton2;

  public final Button subjectButton3;

  public final Button subjectButton4;

  public final Button subjectButton5;

  public final TextView textForButtons;

  private ServiceInfoManageSubjectsBinding(final RelativeLayout rootView,
      final ToolbarBinding2 appBar, final LinearLayout buttons, final Button selectDelete,
      final ImageView backgroundImage, final Button subjectButton1, final Button subjectButton2,
      final Button subjectButton3, final Button subjectButton4, final Button subjectButton5,
      final TextView textForButtons) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.buttons = buttons;
    this.selectDelete = selectDelete;
    this.backgroundImage = backgroundImage;
    this.subjectButton1 = subjectButton1;
    this.subjectButton2 = subjectButton2;
    this.subjectButton3 = subjectButton3;
    this.subjectButton4 = subjectButton4;
    this.subjectButton5 = subjectButton5;
    this.textForButtons = textForButtons;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static ServiceInfoManageSubjectsBinding inflate(final LayoutInflater inflater) {
    // Delegates with a null parent and no attach, which leaves the caller to place the returned
    // root into a view group.
    return inflate(inflater, null, false);
  }

  public static ServiceInfoManageSubjectsBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // false goes to the inflater even when attaching, so the root is added by addView below. A
    // non-null parent still supplies layout params, and attachToParent true with a null parent
    // fails at addView.
    final View root = inflater.inflate(R.layout.activity_service_info_manage_subjects, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ServiceInfoManageSubjectsBinding bind(final View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // id is set before each lookup, so on a break it names the view just found missing. With
    // several missing, the earliest in this order, starting from appbar, is the one reported.
    missingId: {
      id = R.id.appbar;
      final View appbar = ViewBindings.findChildViewById(rootView, id);
      final ToolbarBinding2 appBar;
      if (appbar == null) {
        break missingId;
      }

      appBar = ToolbarBinding2.bind(appbar);

      id = R.id.buttons;
      final LinearLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.select_delete;
      final Button selectDelete = ViewBindings.findChildViewById(rootView, id);
      if (selectDelete == null) {
        break missingId;
      }

      id = R.id.serviceInfoBackgroundImage;
      final ImageView backgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImage == null) {
        break missingId;
      }

      id = R.id.subj_button1;
      final Button subjectButton1 = ViewBindings.findChildViewById(rootView, id);
      if (subjectButton1 == null) {
        break missingId;
      }

      id = R.id.subj_button2;
      final Button subjectButton2 = ViewBindings.findChildViewById(rootView, id);
      if (subjectButton2 == null) {
        break missingId;
      }

      id = R.id.subj_button3;
      final Button subjectButton3 = ViewBindings.findChildViewById(rootView, id);
      if (subjectButton3 == null) {
        break missingId;
      }

      id = R.id.subj_button4;
      final Button subjectButton4 = ViewBindings.findChildViewById(rootView, id);
      if (subjectButton4 == null) {
        break missingId;
      }

      id = R.id.subj_button5;
      final Button subjectButton5 = ViewBindings.findChildViewById(rootView, id);
      if (subjectButton5 == null) {
        break missingId;
      }

      id = R.id.textViewForBtns;
      final TextView textForButtons = ViewBindings.findChildViewById(rootView, id);
      if (textForButtons == null) {
        break missingId;
      }

      // The root cast assumes a RelativeLayout; any other root type throws ClassCastException
      // here, even after all children were found.
      return new ServiceInfoManageSubjectsBinding((RelativeLayout) rootView, appBar, buttons,
          selectDelete, backgroundImage, subjectButton1, subjectButton2, subjectButton3,
          subjectButton4, subjectButton5, textForButtons);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
