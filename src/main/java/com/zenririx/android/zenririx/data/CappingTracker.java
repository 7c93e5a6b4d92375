/*
 * Drives the capping SDK from the Capping settings stored in shared preferences, and reports
 * article reading sessions to it. initSdk passes the base URL, API key, timings and mode to the
 * SDK, then applies the user state. refreshUserState re-applies only the user id and active flag.
 * articleReadingStarted and articleReadingStopped open and close a session. Every SDK call runs
 * through runOnMainThread, and any exception is sent to Crashlytics instead of reaching the
 * caller.
 */
package com.zenririx.android.zenririx.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zenririx.android.zenririx.BaseApplication;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import fr.torralio.capping.CappingSDKConfiguration;
import fr.torralio.capping.internal.CappingMode;

public class CappingTracker {

    private final Context context;
    private final Handler mainHandler;

    public CappingTracker(Context context) {
        // Keeps the application context, so the tracker never holds on to the Context it was
        // given, such as an Activity.
        this.context = context.getApplicationContext();
        // Bound to the main looper; runOnMainThread posts to it when it is called from another
        // thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public void initSdk() {
        runOnMainThread(() -> {
            Capping capping = BaseApplication.getInstance().getSharedPrefsData().getCapping();
            // With no stored settings, or when canBeUsed is false, the SDK is never initialized
            // and nothing is logged.
            if (capping == null || !capping.canBeUsed()) {
                return;
            }

            try {
                fr.torralio.capping.Capping cappingSdk = fr.torralio.capping.Capping.Companion.getInstance(context);
                // The second timing is the stored blocking minimum delay multiplied by 1000, so a
                // stored 5 is passed as 5000; every other timing is a fixed literal.
                cappingSdk.initialize(
                    capping.getBaseUrl(),
                    capping.getApiKey(),
                    new CappingSDKConfiguration(
                        1_000L,
                        1_000L * capping.getBlockingMinDelay(),
                        3_000L,
                        1_500L,
                        3_000L,
                        3_000L,
                        0L,
                        3_000L,
                        3_000L
                    )
                );
                cappingSdk.setMode(getCappingMode(capping.getMode()));
                // Runs after setMode, so a freshly initialized SDK already has the current user id
                // and active flag.
                applyUserState(cappingSdk, capping);
            } catch (Exception e) {
                // Failures are recorded and swallowed, so a failing SDK call cannot crash the
                // caller or the main thread.
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        });
    }

    /**
     * Re-reads the settings but does not call initialize again; it only pushes the current user id
     * and active flag.
     */
    public void refreshUserState() {
        runOnMainThread(() -> {
            Capping capping = BaseApplication.getInstance().getSharedPrefsData().getCapping();
            if (capping == null || !capping.canBeUsed()) {
                return;
            }

            try {
                fr.torralio.capping.Capping cappingSdk = fr.torralio.capping.Capping.Companion.getInstance(context);
                applyUserState(cappingSdk, capping);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        });
    }

    public void articleReadingStarted() {
        // Checked on the calling thread before posting, so availability is judged when the event
        // happens. It is stricter than the check in initSdk: it also needs the enabled flag, a
        // user uuid and full-article access.
        if (!isCappingAvailable()) {
            return;
        }

        runOnMainThread(() -> {
            try {
                fr.torralio.capping.Capping.Companion.getInstance(context).startSession();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        });
    }

    public void articleReadingStopped() {
        if (!isCappingAvailable()) {
            return;
        }

        runOnMainThread(() -> {
            try {
                fr.torralio.capping.Capping.Companion.getInstance(context).stopSession();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        });
    }

    private boolean isCappingAvailable() {
        Capping capping = BaseApplication.getInstance().getSharedPrefsData().getCapping();
        return capping != null
            && capping.canBeUsed()
            && capping.isEnabled()
            && !TextUtils.isEmpty(getCappingUserId())
            && BaseApplication.getInstance().getSubscriptionsData().canReadFullArticles();
    }

    /**
     * For example, with capping enabled and a logged-in user who lacks full-article access, the
     * SDK gets an empty user id and is set inactive. Only when both the uuid and that access are
     * present is the uuid sent.
     */
    private void applyUserState(fr.torralio.capping.Capping cappingSdk, Capping capping) {
        String userId = getCappingUserId();
        boolean hasSubscription =
            !TextUtils.isEmpty(userId) && BaseApplication.getInstance().getSubscriptionsData().canReadFullArticles();

        if (hasSubscription) {
            cappingSdk.setUserId(userId);
        } else {
            cappingSdk.setUserId("");
        }

        cappingSdk.setActive(capping.isEnabled() && hasSubscription);
    }

    private CappingMode getCappingMode(String mode) {
        // The comparison ignores case, and null or any other value falls back to READING, because
        // equalsIgnoreCase returns false for null.
        if ("device".equalsIgnoreCase(mode)) {
            return CappingMode.DEVICE;
        }
        return CappingMode.READING;
    }

    private String getCappingUserId() {
        // Returns null for a logged-out user and for a user whose uuid is null or empty. Callers
        // test the result with TextUtils.isEmpty, which treats null and empty the same way.
        if (!BaseApplication.getInstance().isUserLoggedIn()) {
            return null;
        }

        DennikUser user = BaseApplication.getInstance().getLoggedUser();
        if (!TextUtils.isEmpty(user.uuid)) {
            return user.uuid;
        }

        return null;
    }

    private void runOnMainThread(Runnable action) {
        // On the main thread the action runs synchronously before this returns. From any other
        // thread it is queued and runs later, in the order it was posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
            return;
        }

        mainHandler.post(action);
    }
}
