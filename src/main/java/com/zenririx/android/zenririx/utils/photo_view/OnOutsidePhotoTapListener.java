package com.zenririx.android.zenririx.utils.photo_view;

import android.widget.ImageView;

/**
 * Receives taps that land outside the photo's displayed bounds.
 */
public interface OnOutsidePhotoTapListener {

    /**
     * A callback to receive a tap outside of the photo.
     *
     * @param imageView - ImageView object that was tapped
     */
    void onOutsidePhotoTap(ImageView imageView);
}
