package app.common;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import net.payiq.vilkku.R;

public class CenterSnapHelper extends androidx.recyclerview.widget.LinearSnapHelper {

    private OrientationHelper verticalHelper;

    private OrientationHelper getVerticalHelper(@NonNull RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    /**
     * Example: a decorated start of 100 and a measurement of 60 give a child center of 130; against a container center of 200 the
     * result is -70.
     */
    private int distanceToCenter(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView, OrientationHelper helper) {
        final int childCenter = helper.getDecoratedStart(targetView) + (helper.getDecoratedMeasurement(targetView) / 2);
        final int containerCenter = layoutManager.getClipToPadding() ?
                helper.getStartAfterPadding() + helper.getTotalSpace() / 2 :
                helper.getEnd() / 2;
        return childCenter - containerCenter;
    }

    /**
     * Returns null when findFirstVisibleItemPosition() gives -1, when
     * findLastCompletelyVisibleItemPosition() equals getItemCount() - 1, or for layout managers that are
     * not LinearLayoutManager.
     */
    private View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstChild = linearLayoutManager.findFirstVisibleItemPosition();
            boolean isLastItemVisible = linearLayoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1;

            if (firstChild == -1 || isLastItemVisible) {
                return null;
            }
            View centerView = layoutManager.findViewByPosition(firstChild);
            // Keeps the first child when its decorated end is positive and at least half its measurement; otherwise the
            // next child is used.
            if (helper.getDecoratedEnd(centerView) >= helper.getDecoratedMeasurement(centerView) / 2 && helper.getDecoratedEnd(centerView) > 0) {
                // Center of firstChild's (partially it's cut cause the view space overlaps with the outside of
                // recycler's bounds) is in view... return it
                return centerView;
            } else {
                // Unless it's the last item
                if (((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    return null;
                } else {
                    return layoutManager.findViewByPosition(firstChild + 1);
                }
            }

        }
        return null;
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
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
    public View findSnapView(@NonNull RecyclerView.LayoutManager layoutManager) {

        final View centerView = super.findSnapView(layoutManager);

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
        // No snap target when the view's height is within 80 of getHeight(), or when its view type is the
        // inactive-product layout.
        if(snapView != null && layoutManager.getHeight() > 0 &&
                snapView.getHeight() >= (layoutManager.getHeight() - 80)) {
            return null;
        }
        if(snapView != null && layoutManager.getItemCount() > 0 &&
                layoutManager.getItemViewType(snapView) == R.layout.list_item_inactive_product) {
            return null;
        }

        return snapView;
    }

    private int distanceToStart(View targetView, OrientationHelper helper) {
        return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
    }

    @Override
    public void attachToRecyclerView(@Nullable RecyclerView recyclerView) throws IllegalStateException {
        super.attachToRecyclerView(recyclerView);
    }
}
