/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump), which no registry here
 * serves. It answers as the library does for a user outside the regions that need consent: status
 * NOT_REQUIRED, ads may be requested, no consent form to show. Only the members the app calls.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {

    private static ConsentInformation sConsentInformation;

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (sConsentInformation == null) {
            sConsentInformation = new NotRequiredConsentInformation();
        }
        return sConsentInformation;
    }

    /**
     * Consent is not required, so no form is loaded or shown: the listener hears at once that the
     * (never shown) form is done, with no error.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    private static class NotRequiredConsentInformation implements ConsentInformation {

        @Override
        public int getConsentStatus() {
            return ConsentStatus.NOT_REQUIRED;
        }

        @Override
        public boolean canRequestAds() {
            return true;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener successListener,
                                             OnConsentInfoUpdateFailureListener failureListener) {
            successListener.onConsentInfoUpdateSuccess();
        }
    }
}
