/*
 * A ViewPager whose swiping can be switched off. With pagingEnabled false, both touch handlers
 * return false, so the pager neither intercepts nor consumes touches. Page changes made from code
 * are not affected. removeRestoredPages clears fragments left in the pager's container from an
 * earlier instance.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Short-circuits, so super is not called at all while paging is off.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    /**
     * Drops the pages a fragment manager brought back into this pager from an earlier instance,
     * so that the adapter's fresh pages take their place.
     */
    public void removeRestoredPages(FragmentManager fragmentManager) {
        FragmentTransaction tx = fragmentManager.beginTransaction();
        for (Fragment restored : fragmentManager.getFragments()) {
            // A fragment pager adapter adds its pages into the container with the pager's view id,
            // which is how restored pages are told apart from other fragments.
            if (restored.getId() == getId()) {
                tx.remove(restored);
            }
        }
        // commitNow applies the removals at once, before the adapter adds its new pages.
        tx.commitNow();
    }
}
