/*
 * A LinearLayoutManager whose smooth scrolls stop with the target item aligned to the start of the
 * list, instead of just bringing it into view. smoothScrollToPosition builds a new
 * SnappingScroller on each call. The scroller takes its scroll direction from the enclosing
 * manager and prefers SNAP_TO_START on the vertical axis.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.content.Context;
import android.graphics.PointF;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class SnappingLinearLayoutManager extends LinearLayoutManager {

  public SnappingLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
    super(context, orientation, reverseLayout);
  }

  private class SnappingScroller extends LinearSmoothScroller {

    public SnappingScroller(Context context) {
      super(context);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
      // Delegates to the enclosing manager, which works out the direction toward the target,
      // taking reverseLayout into account.
      return SnappingLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
    }

    @Override
    protected int getVerticalSnapPreference() {
      // Only the vertical preference is overridden, so horizontal lists keep
      // LinearSmoothScroller's default snapping.
      return LinearSmoothScroller.SNAP_TO_START;
    }
  }

  @Override
  public void smoothScrollToPosition(
      RecyclerView recyclerView, RecyclerView.State state, int position) {
    RecyclerView.SmoothScroller pointScroller = new SnappingScroller(recyclerView.getContext());
    pointScroller.setTargetPosition(position);
    startSmoothScroll(pointScroller);
  }
}
