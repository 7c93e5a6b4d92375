package com.zenririx.android.zenririx;

import android.provider.Settings;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.internal.ConfigCacheClient;
import com.google.firebase.remoteconfig.internal.ConfigStorageClient;

import java.net.ContentHandler;
import java.net.URLConnection;

/**
 * Robolectric does not run the manifest's content providers, so FirebaseInitProvider never runs:
 * do its work before the app's own onCreate, as it would on a device.
 */
public class TestBaseApplication extends BaseApplication {
    @Override
    public void onCreate() {
        Host.newProcess();
        // a device has an ANDROID_ID; Robolectric's settings start without one
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // a device's URLConnection.getContent has no audio or image handlers: it gives the stream
        try {
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws java.io.IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error alreadySetInThisJvm) {
            // set by an earlier test of the run
        }
        FirebaseApp.clearInstancesForTest();
        // Remote Config keeps its stored values in static caches, which would carry one test's
        // values into the next
        ConfigCacheClient.clearInstancesForTest();
        ConfigStorageClient.clearInstancesForTest();
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }

    /** Robolectric ends each test's app here, before it clears the test's state. */
    @Override
    public void onTerminate() {
        Host.awaitServiceWorkers();
        super.onTerminate();
    }
}
