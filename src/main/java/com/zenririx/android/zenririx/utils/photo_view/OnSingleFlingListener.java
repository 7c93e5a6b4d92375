/*
 * Fling callback taking both motion events and both velocities, returning a boolean.
 */
package com.zenririx.android.zenririx.utils.photo_view;

import android.view.MotionEvent;

public interface OnSingleFlingListener {

    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
