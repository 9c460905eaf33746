/*
 * With setPagingEnabled(false), both touch hooks answer false. Drags then never reach the
 * ViewPager and are never taken from its children, so the pager cannot be swiped while its pages
 * still get their touches.
 */
package com.quavidor.classic.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off; pages can then only be changed in code
 * (setCurrentItem), for example from the tab strip.
 */
public class SwipeViewPager extends ViewPager {

    private boolean mPagingEnabled = true;

    public SwipeViewPager(Context context) {
        super(context);
    }

    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        mPagingEnabled = enabled;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The && short-circuits, so while paging is disabled ViewPager never sees the event and
        // cannot start a drag partway through a gesture.
        return mPagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mPagingEnabled && super.onInterceptTouchEvent(event);
    }
}
