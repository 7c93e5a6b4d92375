package com.zenririx.android.zenririx.utils.photo_view;

import android.graphics.RectF;

/**
 * Receives the displayed bounds of the Drawable whenever its display matrix changes.
 */
public interface OnMatrixChangedListener {

    /**
     * Callback for when the Matrix displaying the Drawable has changed.
     * This could be because the View's bounds have changed, or the user
     * has zoomed.
     *
     * @param rect - Rectangle displaying the Drawable's new bounds.
     */
    void onMatrixChanged(RectF rect);
}
