package com.zenririx.android.zenririx.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that ignores further clicks within a second of the last one it passed on, so a
 * double tap does not run an action twice.
 */
public abstract class OnSingleClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 1000;

    /** Elapsed realtime of the last click passed on; 0 while there was none. */
    private long mLastClickTime;

    public abstract void onSingleClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (mLastClickTime != 0 && now - mLastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        mLastClickTime = now;
        onSingleClick(v);
    }
}
