/*
 * Stand-in for the Google Mobile Ads API (com.google.android.gms.ads), not served here: a banner
 * size in dp.
 */
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize LARGE_BANNER = new AdSize(320, 100);

    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }
}
