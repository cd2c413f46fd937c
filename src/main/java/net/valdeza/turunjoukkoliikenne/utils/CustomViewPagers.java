/*
 * A ViewPager subclass whose touch handlers check a pagingEnabled flag. The flag is always true,
 * so it behaves like a plain ViewPager.
 */
package net.valdeza.turunjoukkoliikenne.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPagers extends ViewPager {
    /**
     * Final and set to true in the constructor, with no setter.
     */
    private final boolean pagingEnabled;

    public CustomViewPagers(Context context, AttributeSet attrs) {
        super(context, attrs);
        pagingEnabled = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
