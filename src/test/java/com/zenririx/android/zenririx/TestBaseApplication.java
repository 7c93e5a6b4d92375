package com.zenririx.android.zenririx;

import com.google.firebase.FirebaseApp;

/**
 * Robolectric does not run the manifest's content providers, so FirebaseInitProvider never runs:
 * do its work before the app's own onCreate, as it would on a device.
 */
public class TestBaseApplication extends BaseApplication {
    @Override
    public void onCreate() {
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
