/*
 * Lets an optional listener block paging per touch event: when it returns true, the pager won't
 * intercept the event and consumes without scrolling any event that reaches it. With no listener,
 * or when the listener returns false, plain ViewPager handling applies.
 */
package com.solbeno.xincap.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Extends ViewPager so that an intercept touch event listener can keep touch events from the pager.
 */
public class MainViewPager extends ViewPager {

    public interface InterceptTouchEventListener {
        public boolean interceptTouchEvent(MotionEvent motionEvent);
    }

    private InterceptTouchEventListener mInterceptTouchEventListener = null;

    public MainViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (mInterceptTouchEventListener != null && mInterceptTouchEventListener.interceptTouchEvent(motionEvent)) {
            // Returning false leaves the gesture with the child views, so no swipe starts from it.
            return false;
        } else {
            return super.onInterceptTouchEvent(motionEvent);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (mInterceptTouchEventListener != null && mInterceptTouchEventListener.interceptTouchEvent(motionEvent)) {
            // Consuming without calling super keeps the pager from scrolling.
            return true;
        } else {
            return super.onTouchEvent(motionEvent);
        }
    }

    /**
     * Passing null restores default paging.
     */
    public void setInterceptTouchEventListener(InterceptTouchEventListener listener) {
        mInterceptTouchEventListener = listener;
    }
}
