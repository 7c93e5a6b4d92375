package com.zenririx.android.zenririx;

import android.provider.Settings;

import com.google.firebase.FirebaseApp;
import com.zenririx.android.zenririx.services.SetupService;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Robolectric does not run the manifest's content providers, so FirebaseInitProvider never runs:
 * do its work before the app's own onCreate, as it would on a device.
 */
public class TestBaseApplication extends BaseApplication {
    @Override
    public void onCreate() {
        // a device has an ANDROID_ID; Robolectric's settings start without one
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        // a new process starts with a new event bus (the JVM's static one outlives each test, with
        // the earlier tests' activities still subscribed) and with ButterKnife's click debouncing
        // open (its re-enabling runnable dies with the earlier test's looper), and with no setup load
        // under way (SetupService's static flag stays set when a test ends during a load)
        try {
            Field bus = EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
            Field clicks = DebouncingOnClickListener.class.getDeclaredField("enabled");
            clicks.setAccessible(true);
            clicks.set(null, true);
            Field setupLoading = SetupService.class.getDeclaredField("setupIsLoading");
            setupLoading.setAccessible(true);
            setupLoading.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
