package com.zenririx.android.zenririx;

import android.provider.Settings;

import com.google.firebase.FirebaseApp;

/**
 * Robolectric does not run the manifest's content providers, so FirebaseInitProvider never runs:
 * do its work before the app's own onCreate, as it would on a device.
 */
public class TestBaseApplication extends BaseApplication {
    @Override
    public void onCreate() {
        // a device has an ANDROID_ID; Robolectric's settings start without one
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
