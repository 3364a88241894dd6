package com.solbeno.xincap.widget;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Sliding panel that shrinks the content and grows the side menu as it opens. A listener may keep
 * a gesture from dragging the panel.
 */
public class ScaleSlidePanelLayout extends SlidingPaneLayout {

    public interface OnInterceptListener {
        /**
         * @param x raw screen x of the touch down
         * @param y raw screen y of the touch down
         * @return true to leave this gesture to the children
         */
        boolean onInterceptTouchEvent(int x, int y);
    }

    // Content scale when the panel is fully open, and menu scale when it is closed.
    private static final float MIN_SCALE = 0.8f;

    private OnInterceptListener mOnInterceptListener;
    private boolean mBlockGesture;

    public ScaleSlidePanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPanelSlideListener(new SimplePanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                float contentScale = 1 - (1 - MIN_SCALE) * slideOffset;
                panel.setPivotX(0);
                panel.setPivotY(panel.getHeight() / 2f);
                panel.setScaleX(contentScale);
                panel.setScaleY(contentScale);
                View menu = getChildAt(0);
                if (menu != null && menu != panel) {
                    float menuScale = MIN_SCALE + (1 - MIN_SCALE) * slideOffset;
                    menu.setScaleX(menuScale);
                    menu.setScaleY(menuScale);
                }
            }
        });
    }

    public void setOnInterceptListener(OnInterceptListener listener) {
        mOnInterceptListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mBlockGesture = mOnInterceptListener != null
                    && mOnInterceptListener.onInterceptTouchEvent((int) ev.getRawX(), (int) ev.getRawY());
        }
        if (mBlockGesture) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mBlockGesture) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
