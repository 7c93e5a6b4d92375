/*
 * A ViewPager that stops intercepting touches while an attached ObservableWebView reports
 * isTouching, and that swallows IllegalArgumentException raised during interception.
 */
package com.zenririx.android.zenririx.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class WebViewPager extends ViewPager {

    /**
     * Optional: it is set through setWeb, and while it is null paging behaves normally.
     */
    ObservableWebView mObservableWebView;

    public void setWeb(ObservableWebView observableWebView) {
        mObservableWebView = observableWebView;
    }

    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the gesture with the web view.
        if (mObservableWebView != null && mObservableWebView.isTouching) {
            return false;
        }
        // an IllegalArgumentException from ViewPager is ignored and the event is not intercepted
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        return false;
    }
}
