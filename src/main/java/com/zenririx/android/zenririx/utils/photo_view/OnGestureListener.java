/*
 * Callback contract receiving drag deltas, fling start and velocities, and scale focus.
 */
package com.zenririx.android.zenririx.utils.photo_view;

interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX, float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

}
