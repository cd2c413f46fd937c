/*
 * Gives typed access to a buttons container, two ConstraintLayout sections, a user guide row and a
 * FloatingActionButton under a RelativeLayout root. Only bind is offered, so the caller supplies
 * an already inflated tree. bind checks each id in order and throws, naming the first one not
 * found.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import net.payiq.vilkku.R;

public final class StoreFabsBinding {
  /**
   * Stored from bind but not exposed, since this class has no getRoot.
   */
  private final RelativeLayout rootView;

  public final ConstraintLayout buttons;

  public final ConstraintLayout fabStoreSectionsLayout;

  public final LinearLayout fabUserGuide;

  public final ConstraintLayout manageFabs;

  public final FloatingActionButton storeSubjectsFab;

  private StoreFabsBinding(final RelativeLayout rootView, final ConstraintLayout buttons,
      final ConstraintLayout fabStoreSectionsLayout, final LinearLayout fabUserGuide,
      final ConstraintLayout manageFabs, final FloatingActionButton storeSubjectsFab) {
    this.rootView = rootView;
    this.buttons = buttons;
    this.fabStoreSectionsLayout = fabStoreSectionsLayout;
    this.fabUserGuide = fabUserGuide;
    this.manageFabs = manageFabs;
    this.storeSubjectsFab = storeSubjectsFab;
  }

  public static StoreFabsBinding bind(final View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.buttons;
      // R.id.buttons is bound as a LinearLayout in ServiceInfoManageSubjectsBinding. Here the
      // layout must declare a ConstraintLayout under that id, or this assignment throws
      // ClassCastException.
      final ConstraintLayout buttons = ViewBindings.findChildViewById(rootView, id);
      if (buttons == null) {
        break missingId;
      }

      id = R.id.fab_store_sections_layout;
      final ConstraintLayout fabStoreSectionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (fabStoreSectionsLayout == null) {
        break missingId;
      }

      id = R.id.fab_user_guide;
      final LinearLayout fabUserGuide = ViewBindings.findChildViewById(rootView, id);
      if (fabUserGuide == null) {
        break missingId;
      }

      id = R.id.manage_fabs;
      final ConstraintLayout manageFabs = ViewBindings.findChildViewById(rootView, id);
      if (manageFabs == null) {
        break missingId;
      }

      // Last lookup in the chain, so its id is reported only when all four earlier children were
      // present.
      id = R.id.store_subjects_fab;
      final FloatingActionButton storeSubjectsFab = ViewBindings.findChildViewById(rootView, id);
      if (storeSubjectsFab == null) {
        break missingId;
      }

      // The root must be a RelativeLayout for this cast, and the check comes only after all five
      // children were found.
      return new StoreFabsBinding((RelativeLayout) rootView, buttons, fabStoreSectionsLayout,
          fabUserGuide, manageFabs, storeSubjectsFab);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
