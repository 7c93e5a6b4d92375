package com.zenririx.android.zenririx.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenririx.android.zenririx.BaseApplication;

/**
 * Extended SwipeRefreshLayout that lets the feature web view handle horizontal scrolling
 */
public class SwipeRefreshLayoutWithFeatureWebScrollingFix extends SwipeRefreshLayout {

    /**
     * Scaled touch slop value for current device
     */
    private int mTouchSlop;

    /**
     * Previous x coordinates
     */
    private float mPrevX;

    /**
     * Class constructor
     *
     * @param context application context
     */
    public SwipeRefreshLayoutWithFeatureWebScrollingFix(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Class constructor
     *
     * @param context application context
     * @param attrs attribute set that can be defined in XML
     */
    public SwipeRefreshLayoutWithFeatureWebScrollingFix(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * When the feature is shown on home screen, moves whose horizontal distance from the
     * down position exceeds the touch slop are not intercepted, so the feature web view
     * receives them.
     */
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        boolean shouldIntercept = true;
        // Without the feature on the home screen every event goes straight to the default refresh
        // behavior.
        if (BaseApplication.getInstance().getSharedPrefsData().getFeature().canShowOnHomeScreen()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The x value is read from a copy that is recycled right away; mPrevX keeps
                    // the down position for the whole gesture.
                    final MotionEvent copy = MotionEvent.obtain(event);
                    // reset
                    mPrevX = copy.getX();
                    copy.recycle();
                    break;

                case MotionEvent.ACTION_MOVE:
                    final float eventX = event.getX();
                    // Example: with a slop of 16 px, a move 20 px sideways from the down point
                    // stops interception even if the finger also moved vertically.
                    float xDiff = Math.abs(eventX - mPrevX);
                    if (xDiff > mTouchSlop) {
                        shouldIntercept = false;
                    }
                    break;
            }
        }
        // Returning false skips the parent's own intercept logic entirely for sideways moves.
        return shouldIntercept && super.onInterceptTouchEvent(event);
    }
}
