/*
 * Stand-in for the Google Mobile Ads API (com.google.android.gms.ads.admanager), not served here.
 * A banner view that loads no ad: each loadAd is answered on the main looper with
 * onAdFailedToLoad, code 3 ("no fill"), as the real view does when the server has no ad. It stays
 * empty, so the app keeps its placeholder.
 */
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;

public final class AdManagerAdView extends FrameLayout {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdListener mAdListener;
    private String mAdUnitId;
    private AdSize[] mAdSizes;
    private boolean mDestroyed;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        mAdSizes = adSizes;
    }

    /**
     * Impressions would then be counted by recordManualImpression; with no ad there are none.
     */
    public void setManualImpressionsEnabled(boolean enabled) {
    }

    public void loadAd(AdManagerAdRequest request) {
        if (mAdUnitId == null || mAdSizes == null || mAdSizes.length == 0) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed && mAdListener != null) {
                    mAdListener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill."));
                }
            }
        });
    }

    /**
     * An impression is counted only for a shown ad, and this view never shows one.
     */
    public void recordManualImpression() {
    }

    public void destroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
        removeAllViews();
    }
}
