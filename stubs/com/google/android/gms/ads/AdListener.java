/*
 * Stand-in for the Google Mobile Ads API (com.google.android.gms.ads), which no registry here
 * serves in a usable version: the ad view's listener; the app overrides what it needs.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
