/*
 * Stand-in for com.zerobranch.layout.SwipeLayout, which only JitPack serves (not reachable here).
 * Own plain code with the members the app calls. A FrameLayout whose last child is the front view
 * and whose first child lies behind it at the left edge: dragging the front view to the right, or
 * openLeft, slides it over until the view behind shows in full (its width plus margins); close
 * slides it back. No XML attributes: the order of the children says which view is which.
 */
package com.zerobranch.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SwipeLayout extends FrameLayout {

    /** Direction passed to onOpen: the view at the left was revealed. */
    public static final int LEFT = 1;

    private static final int ANIM_DURATION = 200;

    public interface SwipeActionsListener {
        void onOpen(int direction, boolean isContinuous);

        void onClose();
    }

    private final int mTouchSlop;
    private SwipeActionsListener mListener;
    private boolean mEnabledSwipe = true;
    private boolean mOpen;
    private boolean mDragging;
    private float mDownX;
    private float mDownY;
    private float mStartTranslation;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnActionsListener(SwipeActionsListener listener) {
        mListener = listener;
    }

    /**
     * Disabling also closes the layout at once.
     */
    public void setEnabledSwipe(boolean enabled) {
        mEnabledSwipe = enabled;
        if (!enabled) {
            close(false);
        }
    }

    public void openLeft(boolean animated) {
        moveFrontTo(getOpenDistance(), animated);
        if (!mOpen) {
            mOpen = true;
            if (mListener != null) {
                mListener.onOpen(LEFT, false);
            }
        }
    }

    public void close(boolean animated) {
        moveFrontTo(0, animated);
        if (mOpen) {
            mOpen = false;
            if (mListener != null) {
                mListener.onClose();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfSideways(ev);
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    startDragIfSideways(ev);
                }
                if (mDragging) {
                    float x = mStartTranslation + ev.getX() - mDownX;
                    getFrontView().setTranslationX(Math.max(0, Math.min(getOpenDistance(), x)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Released past half way it opens, otherwise it falls back closed.
                    if (getFrontView().getTranslationX() > getOpenDistance() / 2f) {
                        openLeft(true);
                    } else {
                        close(true);
                    }
                }
                break;
        }
        return true;
    }

    private boolean canSwipe() {
        return mEnabledSwipe && getChildCount() >= 2;
    }

    private void startDragIfSideways(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
            mDragging = true;
            mDownX = ev.getX();
            getFrontView().animate().cancel();
            mStartTranslation = getFrontView().getTranslationX();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    private View getFrontView() {
        return getChildAt(getChildCount() - 1);
    }

    private int getOpenDistance() {
        if (getChildCount() < 2) {
            return 0;
        }
        View behind = getChildAt(0);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) behind.getLayoutParams();
        return behind.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
    }

    private void moveFrontTo(float x, boolean animated) {
        if (getChildCount() < 2) {
            return;
        }
        View front = getFrontView();
        front.animate().cancel();
        if (animated) {
            front.animate().translationX(x).setDuration(ANIM_DURATION).start();
        } else {
            front.setTranslationX(x);
        }
    }
}
