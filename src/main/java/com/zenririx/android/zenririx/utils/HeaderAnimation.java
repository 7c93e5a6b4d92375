package com.zenririx.android.zenririx.utils;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Slides a header (toolbar holder) up out of sight while a list scrolls down and back in when it
 * scrolls up.
 */
public class HeaderAnimation {

    private static final int ANIM_DURATION = 200;

    private final View mHeader;
    private boolean mCanHandleScrolling = true;
    private boolean mShowToolbarWhenOnTop;
    private boolean mHideElevationWhenOnTop;
    private float mElevation;
    private int mCustomHeight;
    private boolean mHidden;

    public HeaderAnimation(View header) {
        mHeader = header;
        mElevation = header.getElevation();
    }

    /**
     * While false, scrolling neither hides nor shows the header (the caller drives it).
     */
    public void setCanHandleScrolling(boolean canHandleScrolling) {
        mCanHandleScrolling = canHandleScrolling;
    }

    /**
     * When true, the header is always shown while the list is at its top.
     */
    public void showToolbarWhenOnTop(boolean show) {
        mShowToolbarWhenOnTop = show;
    }

    /**
     * When true, the header has no elevation (shadow) while the list is at its top.
     */
    public void setHideElevationWhenOnTop(boolean hide) {
        mHideElevationWhenOnTop = hide;
    }

    /**
     * Distance the header moves up when hidden, instead of its own height.
     */
    public void setCustomHeight(int height) {
        mCustomHeight = height;
    }

    public void setupHeaderScrollListener(RecyclerView recyclerView) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                boolean onTop = !recyclerView.canScrollVertically(-1);
                if (mHideElevationWhenOnTop) {
                    if (mHeader.getElevation() > 0) {
                        mElevation = mHeader.getElevation();
                    }
                    mHeader.setElevation(onTop ? 0 : mElevation);
                }
                if (onTop && mShowToolbarWhenOnTop) {
                    showHeaderWithAnim();
                } else if (mCanHandleScrolling) {
                    if (dy > 0) {
                        hideHeaderWithAnim();
                    } else if (dy < 0) {
                        showHeaderWithAnim();
                    }
                }
            }
        });
    }

    public void showHeaderWithAnim() {
        mHidden = false;
        mHeader.setVisibility(View.VISIBLE);
        mHeader.animate().translationY(0).setDuration(ANIM_DURATION).start();
    }

    private void hideHeaderWithAnim() {
        if (mHidden) {
            return;
        }
        mHidden = true;
        int height = mCustomHeight > 0 ? mCustomHeight : mHeader.getHeight();
        mHeader.animate().translationY(-height).setDuration(ANIM_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (mHidden) {
                    mHeader.setVisibility(View.INVISIBLE);
                }
            }
        }).start();
    }
}
