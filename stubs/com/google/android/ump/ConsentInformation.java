/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump), not served here: the
 * consent state the app reads. See UserMessagingPlatform.
 */
package com.google.android.ump;

import android.app.Activity;

public interface ConsentInformation {

    interface ConsentStatus {
        int NOT_REQUIRED = 1;
    }

    interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    int getConsentStatus();

    boolean canRequestAds();

    void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                  OnConsentInfoUpdateSuccessListener successListener,
                                  OnConsentInfoUpdateFailureListener failureListener);
}
