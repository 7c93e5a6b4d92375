package com.zenririx.android.zenririx.utils.photo_view;

import android.widget.ImageView;

/**
 * Receives the position of a tap that lands on the photo itself.
 */
public interface OnPhotoTapListener {

    /**
     * A callback to receive where the user taps on a photo.
     *
     * @param imageView - ImageView object that was tapped
     * @param x           - horizontal position of the tap
     * @param y           - vertical position of the tap
     */
    void onPhotoTap(ImageView imageView, float x, float y);
}
