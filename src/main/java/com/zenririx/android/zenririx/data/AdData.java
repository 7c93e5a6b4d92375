/*
 * Reads ad placement ids and an ads-enabled flag from Firebase Remote Config, and checks UMP
 * consent before ads are requested. The constructor starts an asynchronous fetch and activates the
 * result only if it succeeds, so getters called earlier see the previously active or default
 * values. Each placement is held as an Ad pairing an id with its PlacementType, and a key that
 * resolves to an empty string counts as no placement.
 */
package com.zenririx.android.zenririx.data;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.List;

public class AdData {

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    private Context context;

    public AdData(Context context) {
        this.context = context;

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder().build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        // An argument of 0 sets the cache expiration to zero seconds, so the fetch always goes to
        // the server instead of reusing cached values.
        mFirebaseRemoteConfig.fetch(0).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                if (task.isSuccessful()) {
                    mFirebaseRemoteConfig.activate();
                }
            }
        });
    }

    public boolean isAdEnabled() {
        return mFirebaseRemoteConfig.getBoolean("AdsEnabled");
    }

    /**
     * Depends only on the UMP consent state and is independent of isAdEnabled, so showing ads
     * needs both checks.
     */
    public boolean canRequestAds() {
        return UserMessagingPlatform.getConsentInformation(context).canRequestAds();
    }

    public Ad getAdTableOne() {
        return getAd("AdFeedPlacement1", PlacementType.AD1);
    }

    public Ad getAdTableTwo() {
        return getAd("AdFeedPlacement2", PlacementType.AD2);
    }

    public Ad getAdTableThree() {
        return getAd("AdFeedPlacement3", PlacementType.AD3);
    }

    /**
     * Returns placements in AD1, AD2, AD3 order and skips absent ones. For example, with only
     * AdFeedPlacement2 set, the list holds a single AD2 entry.
     */
    public List<Ad> getAdPlacements() {
        List<Ad> ads = new ArrayList<>();
        if (getAdTableOne() != null)
            ads.add(getAdTableOne());
        if (getAdTableTwo() != null)
            ads.add(getAdTableTwo());
        if (getAdTableThree() != null)
            ads.add(getAdTableThree());

        return ads;
    }

    private Ad getAd(String key, PlacementType placementType) {
        String adId = mFirebaseRemoteConfig.getString(key);
        if (TextUtils.isEmpty(adId)) {
            return null;
        }

        return new Ad(adId, placementType);
    }

    public static class Ad {
        public String adId;
        public PlacementType placementType;

        public Ad(String adId, PlacementType placementType) {
            this.adId = adId;
            this.placementType = placementType;
        }
    }

    public enum PlacementType {
        AD1,
        AD2,
        AD3
    }
}
