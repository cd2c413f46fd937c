package app.common;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import net.payiq.vilkku.R;

public class CenterSnapHelper extends androidx.recyclerview.widget.n {

    private OrientationHelper verticalHelper;

    private OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.c(layoutManager);
        }
        return verticalHelper;
    }

    /**
     * Example: g=100 and e=60 give a child center of 130; against a container center of 200 the
     * result is -70.
     */
    private int distanceToCenter(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView, OrientationHelper helper) {
        final int childCenter = helper.g(targetView) + (helper.e(targetView) / 2);
        final int containerCenter = layoutManager.M() ?
                helper.m() + helper.n() / 2 :
                helper.h() / 2;
        return childCenter - containerCenter;
    }

    /**
     * Returns null when a2() gives -1, when b2() equals Y() - 1, or for layout managers that are
     * not LinearLayoutManager.
     */
    private View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstChild = linearLayoutManager.a2();
            boolean isLastItemVisible = linearLayoutManager.b2() == layoutManager.Y() - 1;

            if (firstChild == -1 || isLastItemVisible) {
                return null;
            }
            View centerView = layoutManager.C(firstChild);
            // Keeps the first child when d() is positive and at least half its e(); otherwise the
            // next child is used.
            if (helper.d(centerView) >= helper.e(centerView) / 2 && helper.d(centerView) > 0) {
                // Center of firstChild's (partially it's cut cause the view space overlaps with the outside of
                // recycler's bounds) is in view... return it
                return centerView;
            } else {
                // Unless it's the last item
                if (((LinearLayoutManager) layoutManager).b2() == layoutManager.Y() - 1) {
                    return null;
                } else {
                    return layoutManager.C(firstChild + 1);
                }
            }

        }
        return null;
    }

    @Override
    public int[] c(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // out[0] is always 0; out[1] takes whichever of the start and center distances is smaller
        // in magnitude, so -40 wins over 90.
        int[] out = new int[2];
        out[0] = 0;
        int distanceToStart = distanceToStart(targetView, getVerticalHelper(layoutManager));
        int distanceToCenter = distanceToCenter(layoutManager, targetView, getVerticalHelper(layoutManager));

        if (Math.abs(distanceToStart) < Math.abs(distanceToCenter)) {
            out[1] = distanceToStart;
        } else {
            out[1] = distanceToCenter;
        }
        return out;
    }
    @Override
    public View h(@NonNull RecyclerView.LayoutManager layoutManager) {

        final View centerView = super.h(layoutManager);

        final View firstFullyVisibleView = findCenterView(layoutManager, getVerticalHelper(layoutManager)); // First: check for top of child (cut off by recycler's bounds)


        // When both candidates exist, the one with the smaller offset wins; ties go to centerView.
        View snapView = centerView != null ? centerView : null;

        if (firstFullyVisibleView != null && snapView == null) {
            snapView = firstFullyVisibleView;
        }

        if (firstFullyVisibleView != null && centerView != null) { // Neither null
            // Determine the most aligned

            int toStartFullyVisible = Math.abs(distanceToStart(firstFullyVisibleView, getVerticalHelper(layoutManager)));
            int toCenterCenterView = Math.abs(distanceToCenter(layoutManager, centerView, getVerticalHelper(layoutManager)));

            if (toStartFullyVisible < toCenterCenterView) {
                snapView = firstFullyVisibleView;
            } else {
                snapView = centerView;
            }
        }
        // No snap target when the view's height is within 80 of W(), or when Z() reports the
        // inactive-product layout.
        if(snapView != null && layoutManager.W() > 0 &&
                snapView.getHeight() >= (layoutManager.W() - 80)) {
            return null;
        }
        if(snapView != null && layoutManager.Y() > 0 &&
                layoutManager.Z(snapView) == R.layout.list_item_inactive_product) {
            return null;
        }

        return snapView;
    }

    private int distanceToStart(View targetView, OrientationHelper helper) {
        return helper.g(targetView) - helper.m();
    }

    @Override
    public void b(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        super.b(recyclerView);
    }
}
