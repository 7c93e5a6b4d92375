package com.zenririx.android.zenririx.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * WebView that reports its scrolling and the start and end of each touch to a callback.
 */
public class ObservableWebView extends WebView {

    public interface OnScrollChangedCallback {
        /** The content scrolled to l, t (scrollX, scrollY). */
        void onScroll(int l, int t);

        /** A finger went down on the page. */
        void onTouchDownEvent();

        /** The touch ended or was cancelled. */
        void clear();
    }

    /**
     * True while a touch is down and the page has scrolled sideways within it (a zoomed page
     * being panned); WebViewPager then leaves the gesture to the page instead of turning it.
     */
    public boolean isTouching;

    private OnScrollChangedCallback mOnScrollChangedCallback;
    private boolean mTouchDown;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        mOnScrollChangedCallback = callback;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchDown = true;
                isTouching = false;
                if (mOnScrollChangedCallback != null) {
                    mOnScrollChangedCallback.onTouchDownEvent();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchDown = false;
                isTouching = false;
                if (mOnScrollChangedCallback != null) {
                    mOnScrollChangedCallback.clear();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mTouchDown && l != oldl) {
            isTouching = true;
        }
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScroll(l, t);
        }
    }
}
