/*
 * Stand-in for the Google Mobile Ads API (com.google.android.gms.ads.admanager), not served here:
 * an ad request; the app sets nothing on it.
 */
package com.google.android.gms.ads.admanager;

public final class AdManagerAdRequest {

    private AdManagerAdRequest() {
    }

    public static final class Builder {
        public AdManagerAdRequest build() {
            return new AdManagerAdRequest();
        }
    }
}
