/*
 * Binds a fragment layout whose root ConstraintLayout contains a swipe refresh container, a
 * RecyclerView of alerts, an interests card, a manage subjects button and an empty-state layout
 * with its text. inflate builds the tree and hands the root to bind. bind looks up each child by
 * id, casts the root itself for rootLayout, and builds the object, throwing at the first missing
 * id. The root is referenced twice: as rootView behind getRoot, and as the public rootLayout
 * field.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import net.payiq.vilkku.R;

/**
 * FragmentServiceUserchoiceBinding - ViewBinding for fragment_service_userchoice.xml.
 */
public final class FragmentServiceUserchoiceBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RecyclerView alertsList;

    @NonNull
    public final CardView interestsCard;

    @NonNull
    public final Button manageSubjectsButton;

    @NonNull
    public final LinearLayout noSubjectsToFollow;

    @NonNull
    public final TextView noSubjectsTxt;

    /**
     * The same object as rootView, giving public access to the root that getRoot also returns.
     */
    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    private FragmentServiceUserchoiceBinding(
            @NonNull ConstraintLayout rootView,
            @NonNull RecyclerView alertsList,
            @NonNull CardView interestsCard,
            @NonNull Button manageSubjectsButton,
            @NonNull LinearLayout noSubjectsToFollow,
            @NonNull TextView noSubjectsTxt,
            @NonNull ConstraintLayout rootLayout,
            @NonNull SwipeRefreshLayout swipeRefresh
    ) {
        this.rootView = rootView;
        this.alertsList = alertsList;
        this.interestsCard = interestsCard;
        this.manageSubjectsButton = manageSubjectsButton;
        this.noSubjectsToFollow = noSubjectsToFollow;
        this.noSubjectsTxt = noSubjectsTxt;
        this.rootLayout = rootLayout;
        this.swipeRefresh = swipeRefresh;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Only this three-argument inflate exists. attachToParent true requires a non-null parent.
     */
    @NonNull
    public static FragmentServiceUserchoiceBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent
    ) {
        // attachToRoot false, so the returned view is the layout root that bind casts and
        // searches.
        View root = inflater.inflate(R.layout.fragment_service_userchoice, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentServiceUserchoiceBinding bind(@NonNull View rootView) {
        // Set before each lookup so the failure message names the id that was not found.
        int id;

        // Leaving this block means the view with the current id is missing
        missingId: {
            id = R.id.alerts_list;
            RecyclerView alertsList = ViewBindings.findChildViewById(rootView, id);
            if (alertsList == null) {
                break missingId;
            }

            id = R.id.interests_card;
            CardView interestsCard = ViewBindings.findChildViewById(rootView, id);
            if (interestsCard == null) {
                break missingId;
            }

            id = R.id.manage_subjects_button;
            Button manageSubjectsButton = ViewBindings.findChildViewById(rootView, id);
            if (manageSubjectsButton == null) {
                break missingId;
            }

            id = R.id.no_subjects_to_follow;
            LinearLayout noSubjectsToFollow = ViewBindings.findChildViewById(rootView, id);
            if (noSubjectsToFollow == null) {
                break missingId;
            }

            id = R.id.no_subjects_txt;
            TextView noSubjectsTxt = ViewBindings.findChildViewById(rootView, id);
            if (noSubjectsTxt == null) {
                break missingId;
            }

            // The root is cast rather than searched for, so rootLayout has no null check. A root
            // that is not a ConstraintLayout throws ClassCastException here, after the first five
            // lookups have passed.
            ConstraintLayout rootLayout = (ConstraintLayout) rootView;

            // swiperefresh is looked up after the cast, so a wrong root type is reported before a
            // missing swiperefresh.
            id = R.id.swiperefresh;
            SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefresh == null) {
                break missingId;
            }

            // rootLayout is passed twice, filling both rootView and rootLayout with the same
            // reference.
            return new FragmentServiceUserchoiceBinding(
                    rootLayout,
                    alertsList,
                    interestsCard,
                    manageSubjectsButton,
                    noSubjectsToFollow,
                    noSubjectsTxt,
                    rootLayout,
                    swipeRefresh
            );
        }
        // Reached only through break missingId, with id still holding the lookup that failed.
        String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
}
