/*
 * Wraps an already inflated ConstraintLayout, exposing its two Guideline views and its logo image.
 * bind is the only way to build it, and it fails with a NullPointerException naming the first id
 * it cannot find.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class LogoGuidelinesBinding {
  private final ConstraintLayout rootView;

  public final Guideline guidelineEnd;

  public final Guideline guidelineStart;

  public final ImageView logo;

  private LogoGuidelinesBinding(ConstraintLayout rootView, Guideline guidelineEnd, Guideline guidelineStart, ImageView logo) {
    this.rootView = rootView;
    this.guidelineEnd = guidelineEnd;
    this.guidelineStart = guidelineStart;
    this.logo = logo;
  }

  /**
   * Checks guidelineEnd, then guidelineStart, then payiqLogo, and the logo field is filled from
   * the payiqLogo id. If guidelineStart is missing, guidelineEnd was already found, but the
   * exception names guidelineStart and the logo is never looked up.
   */
  public static LogoGuidelinesBinding bind(View view) {
    // i holds the id being looked up, reported when that view is missing
    int i = R.id.guidelineEnd;
    missingId: {
      Guideline guidelineEnd = (Guideline)ViewBindings.findChildViewById(view, R.id.guidelineEnd);
      if (guidelineEnd == null)
        break missingId; 
      i = R.id.guidelineStart;
      Guideline guidelineStart = (Guideline)ViewBindings.findChildViewById(view, R.id.guidelineStart);
      if (guidelineStart == null)
        break missingId; 
      i = R.id.payiqLogo;
      ImageView logo = (ImageView)ViewBindings.findChildViewById(view, R.id.payiqLogo);
      if (logo == null)
        break missingId; 
      return new LogoGuidelinesBinding((ConstraintLayout)view, guidelineEnd, guidelineStart, logo);
    }
    String resourceName = view.getResources().getResourceName(i);
    throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
  }
}
