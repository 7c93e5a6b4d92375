/*
 * Shows a Google Ad Manager banner inside a list row and reuses banner views across rows through a
 * per-placement deque that the hosting BaseActivity holds. On each bind, showAdvertising either
 * creates and loads a new AdManagerAdView, while the deque is below the activity's size limit, or
 * takes the view at the deque's tail. In both cases the view is detached from its previous row,
 * attached here and put back at the front. The banner's tag points to the row holding it, and the
 * billboard holder's tag records the placement already shown, so rebinding a row that already
 * shows that placement skips all of this.
 */
package com.zenririx.android.zenririx.ui.viewholders;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.AdData;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayDeque;

public class AdvertisingViewHolder extends RecyclerView.ViewHolder {

    /**
     * Layout for advertising rows; it must contain all four views bound below.
     */
    public static final int LAYOUT_RES = R.layout.listitem_list_advertising;

    /**
     * Fade-in length in milliseconds, used by both the fresh-load fade and the reuse fade.
     */
    private static final int ANIM_DURATION = 400;

    @BindView(R.id.advertisingHolder)
    View advertisingHolder;
    @BindView(R.id.advertisingDivider)
    View advertisingDivider;
    @BindView(R.id.advertisingBilboardPlaceholder)
    View advertisingPlaceHolder;
    /**
     * Container the banner is added to; its tag holds the PlacementType shown here, or null while
     * no loaded banner is marked as shown.
     */
    @BindView(R.id.advertisingBillboardHolder)
    public RelativeLayout advertisingBillboardHolder;

    public AdvertisingViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * context is cast to Activity and, when a banner has to be attached, to BaseActivity, so it
     * must be a BaseActivity.
     */
    public void showAdvertising(final Context context, AdData.Ad ad) {

        String adId = ad.adId;
        final AdData.PlacementType placementType = ad.placementType;

        ColoringUtils.tintScreenBackground(advertisingHolder);
        ColoringUtils.tintDivider(advertisingDivider);

        advertisingPlaceHolder.setBackgroundResource(android.R.color.transparent);

        Activity activity = (Activity) context;
        // The divider is shown only in a single-column layout; for example, calculateColumns
        // returning 2 hides it.
        int columns = BaseApplication.getInstance().calculateColumns(activity, false);
        if (columns > 1) {
            advertisingDivider.setVisibility(View.GONE);
        } else {
            advertisingDivider.setVisibility(View.VISIBLE);
        }
        advertisingHolder.setVisibility(View.VISIBLE);

        // A matching tag means a banner of this placement is already shown in this row, so only
        // the placeholder is hidden and no view is moved or loaded.
        if (placementType.equals(advertisingBillboardHolder.getTag())) {
            advertisingPlaceHolder.setVisibility(View.GONE);
        } else {
            final BaseActivity baseActivity = (BaseActivity) context;

            AdManagerAdView adView;

            ArrayDeque<AdManagerAdView> adQue = baseActivity.getAdQue(placementType);
            // A new banner is created only while the deque holds fewer views than getAdQueSize();
            // after that, existing views are reused. For example, with a limit of 3 the first
            // three binds create views and the fourth takes the view at the tail.
            if (adQue.size() < baseActivity.getAdQueSize()) {
                adView = new AdManagerAdView(context);
                // Impressions are recorded explicitly: on a view's first load in the listener
                // below, and on every reuse in the else branch.
                adView.setManualImpressionsEnabled(true);
                adView.setAdUnitId(adId);
                adView.setAdSizes(AdSize.LARGE_BANNER);
                adView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // The listener reads the row from the banner's tag instead of using this holder,
                // because by the time a load finishes the banner may have been moved to another
                // row.
                final AdManagerAdView capturedAdView = adView;
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Marks this view as having shown an ad at least once, which lets a later
                        // recycle fade it in straight away without waiting for a new load.
                        // The first load of a fresh view is its first showing, so it is counted here.
                        if (!Boolean.TRUE.equals(baseActivity.adLoadedOnce.put(capturedAdView, true))) {
                            capturedAdView.recordManualImpression();
                        }

                        // The row currently showing this banner, which may differ from the row
                        // that created it.
                        final AdvertisingViewHolder holder = (AdvertisingViewHolder) capturedAdView.getTag();
                        holder.advertisingBillboardHolder.setTag(placementType);

                        // Stops any fade still running from an earlier bind, so this fade starts
                        // from alpha 0.
                        capturedAdView.clearAnimation();
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                        alphaAnimation.setDuration(ANIM_DURATION);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // The placeholder is hidden when the fade begins, not when it
                                // ends.
                                holder.advertisingPlaceHolder.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        capturedAdView.startAnimation(alphaAnimation);

                        holder.advertisingBillboardHolder.setTag(placementType);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        // On failure, the row that now holds the banner shows its placeholder
                        // again and drops its placement tag, so its next bind goes through the
                        // full attach path.
                        AdvertisingViewHolder holder = (AdvertisingViewHolder) capturedAdView.getTag();
                        holder.advertisingPlaceHolder.setVisibility(View.VISIBLE);
                        holder.advertisingBillboardHolder.setTag(null);
                    }
                });

                final AdManagerAdRequest request = new AdManagerAdRequest.Builder()
                        .build();
                adView.loadAd(request);
            } else {
                // Reuse path: the banner is taken without reloading, and a new impression is
                // counted for this showing.
                adView = adQue.removeLast();
                adView.recordManualImpression();
            }

            // A view can have only one parent, so the banner is detached from the row that held
            // it. That row's tag is cleared so its next bind attaches a banner instead of assuming
            // one is shown.
            ViewParent parent = adView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup parentViewGroup = (ViewGroup) parent;
                parentViewGroup.removeAllViews();
                parentViewGroup.setTag(null);
            }

            // Clears whatever banner this row showed before, then makes this holder the banner's
            // owner through its tag, which the listener reads.
            advertisingBillboardHolder.removeAllViews();
            adView.setTag(this);
            advertisingBillboardHolder.addView(adView);

            adView.clearAnimation();
            // The placeholder stays visible until a fade starts; for a banner that is still
            // loading, the listener updates it later.
            advertisingPlaceHolder.setVisibility(View.VISIBLE);

            // A banner that has loaded before is faded in at once and its placement is marked as
            // shown. Otherwise the tag stays null until onAdLoaded sets it.
            if (Boolean.TRUE.equals(baseActivity.adLoadedOnce.get(adView))) {

                advertisingBillboardHolder.setTag(placementType);

                adView.clearAnimation();

                AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
                alphaAnimation.setDuration(ANIM_DURATION);
                alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        advertisingPlaceHolder.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                adView.startAnimation(alphaAnimation);

            } else {
                advertisingBillboardHolder.setTag(null);
            }

            // Putting the view at the front keeps the view added longest ago at the tail, so that
            // view is the next one reused.
            adQue.addFirst(adView);
        }
    }
}
