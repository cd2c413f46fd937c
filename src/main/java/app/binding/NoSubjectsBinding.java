/*
 * Gives typed access to an empty-state view: a CardView, its message text and a second
 * RelativeLayout, all under a RelativeLayout root. There is no inflate method, so a caller must
 * already hold the view tree and pass its root to bind.
 */
package app.binding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

public final class NoSubjectsBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CardView noSubjects;

  @NonNull
  public final TextView noSubjectsText;

  @NonNull
  public final RelativeLayout secondSubView;

  private NoSubjectsBinding(@NonNull RelativeLayout rootView, @NonNull CardView noSubjects,
      @NonNull TextView noSubjectsText, @NonNull RelativeLayout secondSubView) {
    this.rootView = rootView;
    this.noSubjects = noSubjects;
    this.noSubjectsText = noSubjectsText;
    this.secondSubView = secondSubView;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NoSubjectsBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the message.
    int id;
    // Lookups run in the order card, text, secondsubview. The first one absent decides which id
    // the exception reports.
    missingId: {
      id = R.id.no_subjects;
      CardView noSubjects = ViewBindings.findChildViewById(rootView, id);
      if (noSubjects == null) {
        break missingId;
      }

      id = R.id.no_subjects_txt;
      TextView noSubjectsText = ViewBindings.findChildViewById(rootView, id);
      if (noSubjectsText == null) {
        break missingId;
      }

      id = R.id.secondsubview;
      RelativeLayout secondSubView = ViewBindings.findChildViewById(rootView, id);
      if (secondSubView == null) {
        break missingId;
      }

      // rootView is cast rather than looked up, while secondSubView comes from the id search, so
      // the two RelativeLayout fields are filled in different ways.
      return new NoSubjectsBinding((RelativeLayout) rootView, noSubjects, noSubjectsText,
          secondSubView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
