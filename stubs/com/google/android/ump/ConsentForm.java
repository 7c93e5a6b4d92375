/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump), not served here: only
 * the listener the app passes; no form is ever shown (see UserMessagingPlatform).
 */
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        /** formError is null when the form was dismissed, or not needed, without an error. */
        void onConsentFormDismissed(FormError formError);
    }
}
