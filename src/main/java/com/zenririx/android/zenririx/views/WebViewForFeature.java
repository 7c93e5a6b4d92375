package com.zenririx.android.zenririx.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that contains carousel feature content. This class is used to avoid pull down refresh
 * layout scrolling issue from webview.
 */
public class WebViewForFeature extends WebView {

    public WebViewForFeature(Context context) {
        super(context);
    }

    public WebViewForFeature(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewForFeature(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WebViewForFeature(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Keeps the parent layout from intercepting touches handled by this web view
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Inform parent not to intercept
        requestDisallowInterceptTouchEvent(true);
        // Disallow is requested on every touch event, so the parent stays out until onOverScrolled
        // allows it again.
        return super.onTouchEvent(event);
    }

    /**
     * Lets the parent intercept touches only when the content is scrolled to the top
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // At the top edge the parent may intercept again, so a downward pull can start a refresh.
        if (scrollY == 0) {
            requestDisallowInterceptTouchEvent(false);
        } else {
            requestDisallowInterceptTouchEvent(true);
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

}
