/*
 * Robolectric tests run MainActivity and OnboardingActivity against a stub server that is started
 * before each test and stopped after it. They cover the onboarding pager and the follows it sends,
 * the important-news question on skip, the what's-new dialog, the review and push-permission
 * prompts, and ad consent. Some tests use @Config to swap in an Application subclass whose
 * onCreate writes SharedPreferences keys before the base onCreate runs, so the app starts as an
 * install that already has opens and seen screens behind it. Helpers walk the view tree to collect
 * visible texts and to find and click views by their text.
 */
package com.zenririx.android.zenririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.zenririx.android.zenririx.data.SharedPreferencesData;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.services.SetupService;
import com.zenririx.android.zenririx.services.auth.LoginWithPassService;
import com.zenririx.android.zenririx.ui.onboarding.OnboardingActivity;
import com.zenririx.android.zenririx.utils.GooglePlayReviewManager;
import com.onesignal.OneSignal;
import com.onesignal.notifications.internal.NotificationsManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import io.realm.Realm;

/** Onboarding after login and the prompts of the start, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    private static final String USER = "predplatitel@mail.example";
    /**
     * One day in milliseconds, 24·60·60 = 86,400 in int, widened to long by 1000L, giving
     * 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Before
    public void startServer() throws Exception {
        Host.startServer();
    }

    @After
    public void stopServer() throws Exception {
        // OneSignal stays initialized for the whole JVM and NotificationsOffUser sets its
        // permission to false, so this sets it back to true for the tests that run afterwards.
        if (OneSignal.isInitialized()) ((NotificationsManager) OneSignal.getNotifications()).setPermission(true);
        Host.closeLaunched();
        Host.server.stop();
    }

    @Test
    public void onboardingAfterLoginShowsItsPagesAndTheFollowsChosenReachTheServer() {
        login();
        // Marks the notification dialog as already opened. The skip test shows the important-news
        // question only comes up while this flag is unset.
        BaseApplication.getInstance().getSharedPrefsData().setNotificationDialogOpened(true);
        SetupService.loadIfNeeded(Host.app());
        // Waits up to 10 s for the setup data to put category "tag.24" into Realm, so the tag page
        // has rows before MainActivity starts.
        assertTrue(Host.idleUntil(() -> category("tag.24") != null, 10000));

        Activity main = Host.launch(new Intent(Host.app(), MainActivity.class));
        // MainActivity starts the onboarding on its own. launchNext waits for that intent, checks
        // its class and launches it.
        Activity onboarding = launchNext(main, OnboardingActivity.class);
        ViewPager pager = onboarding.findViewById(R.id.pager);
        assertTrue(Host.idleUntil(() -> shown(onboarding).contains(onboarding.getString(R.string.onboarding_intro_title)), 3000));

        next(onboarding, 1);
        assertTrue(page(pager, 1).contains("Newsfilter"));
        next(onboarding, 2);
        assertTrue(page(pager, 2).containsAll(List.of("Vláda", "Klíma", "Kreslič")));
        assertFalse(page(pager, 2).contains("Newsfilter"));
        // The follow button sits beside the name text in its row, so the search goes up to the
        // row's parent view first.
        View vlada = (View) viewWithText(pageView(pager, 2), "Vláda").getParent();
        vlada.findViewById(R.id.author_follow).performClick();
        next(onboarding, 3);
        assertTrue(page(pager, 3).containsAll(List.of("Peter Vzorový", "Jana Ukážková", "Marek Testovací")));
        assertFalse(page(pager, 3).contains("Ivan Blogový"));
        View marek = (View) viewWithText(pageView(pager, 3), "Marek Testovací").getParent();
        marek.findViewById(R.id.author_follow).performClick();

        // Follows reach the server asynchronously, so this polls the server's list for the ids of
        // the two tapped rows.
        assertTrue(Host.idleUntil(() -> Host.server.followsOf(USER).containsAll(List.of("tag.21", "author.13")), 8000));
        onboarding.findViewById(R.id.onboarding_button_continue).performClick();
        assertTrue(onboarding.isFinishing());
        assertTrue(BaseApplication.getInstance().getSharedPrefsData().wasNewOnboardingShown());
        // After Continue on the last page sets the shown flag, startActivityIfNeeded returns false
        // and the onboarding does not start again.
        assertFalse(OnboardingActivity.startActivityIfNeeded((MainActivity) main, false));
    }

    @Test
    public void skippingOnboardingAsksAboutImportantNewsFirstWhenNotYetAsked() {
        login();
        Activity main = Host.launch(new Intent(Host.app(), MainActivity.class));
        // Launches the onboarding directly from its intent factory instead of waiting for
        // MainActivity to start it.
        Activity onboarding = Host.launch(OnboardingActivity.getIntent((MainActivity) main, true));
        Host.idle(300);

        onboarding.findViewById(R.id.onboarding_button_skip).performClick();
        Host.idle(300);
        // While the notification dialog has not been opened yet, Skip keeps the activity open and
        // shows the important-news question in the onboarding window.
        assertFalse(onboarding.isFinishing());
        assertTrue(shown(onboarding).contains(onboarding.getString(R.string.important_notifications_dialog_message)));
        onboarding.findViewById(R.id.dialogNegative).performClick();
        Host.idle(300);

        assertTrue(onboarding.isFinishing());
        // A new SharedPreferencesData reads what was persisted, not the application's instance.
        SharedPreferencesData prefs = new SharedPreferencesData(Host.app());
        assertTrue(prefs.wasNewOnboardingShown());
        assertTrue(prefs.wasNotificationDialogOpened());
        assertFalse(prefs.getNotificationsData().getImportantNotificationsEnabled());
    }

    @Test
    @Config(application = UpgradedInstall.class)
    public void whatsNewDialogShowsOnceAfterAnUpgrade() {
        // UpgradedInstall stored a different version code before start, so the flag holds before
        // any activity runs.
        assertTrue(BaseApplication.getInstance().getSharedPrefsData().shouldShowWhatIsNewScreen());
        Activity main = Host.launch(new Intent(Host.app(), MainActivity.class));
        // The what's-new dialog is a view in MainActivity's layout, found by id, not a Dialog.
        View dialog = main.findViewById(R.id.what_is_new_dialog);
        assertTrue(Host.idleUntil(() -> shown(main).contains(main.getString(R.string.update_dialog_title)), 8000));

        dialog.findViewById(R.id.dialogPositive).performClick();
        Host.idle(500);
        assertFalse(shown(main).contains(main.getString(R.string.update_dialog_title)));
        assertFalse(new SharedPreferencesData(Host.app()).shouldShowWhatIsNewScreen());
        // After the positive button, showUpdateDialogIfNeeded returns false, so the dialog shows
        // once.
        assertFalse(((MainActivity) main).showUpdateDialogIfNeeded());
    }

    @Test
    @Config(application = ReturningUser.class)
    public void reviewPromptAfterTenOpensAndFiveDaysThenNotWithinTwoDaysOfLater() {
        Activity main = Host.launch(new Intent(Host.app(), MainActivity.class));
        // ReturningUser makes this launch the tenth open, six days after the first, so the review
        // prompt appears as a Dialog.
        assertTrue(Host.idleUntil(() -> latestDialogShows(main.getString(R.string.review_main_title)), 8000));
        click(ShadowDialog.getLatestDialog(), main.getString(R.string.review_main_button_positive));
        assertTrue(latestDialogShows(main.getString(R.string.review_like_title)));
        // Neutral on the "like" prompt stores a remind date and no result.
        click(ShadowDialog.getLatestDialog(), main.getString(R.string.review_like_button_neutral));

        SharedPreferencesData prefs = BaseApplication.getInstance().getSharedPrefsData();
        assertNull(prefs.getReviewResult());
        assertNotNull(prefs.getReviewRemindDate());
        // A remind date set just now blocks the prompt. Moving it two days and one second into the
        // past makes it due again, which bounds the wait at two days.
        assertFalse(GooglePlayReviewManager.launchGooglePlayReviewIfNeeded((MainActivity) main));
        prefs.setReviewRemindDate(new Date(System.currentTimeMillis() - 2 * DAY - 1000));
        assertTrue(GooglePlayReviewManager.launchGooglePlayReviewIfNeeded((MainActivity) main));
    }

    @Test
    public void noReviewPromptBeforeTenOpens() {
        SharedPreferencesData prefs = BaseApplication.getInstance().getSharedPrefsData();
        // Marks both launcher screens as opened so MainActivity opens none of them. After this
        // single launch the opens count is 1, below ten.
        prefs.setSubscriptionLauncherOpened(true);
        prefs.setLoginLauncherWasOpened(true);
        Activity main = Host.launch(new Intent(Host.app(), MainActivity.class));
        assertEquals(1, prefs.getAppOpensCount());
        assertFalse(GooglePlayReviewManager.launchGooglePlayReviewIfNeeded((MainActivity) main));
    }

    @Test
    @Config(application = NotificationsOffUser.class)
    public void pushPermissionPromptWhenImportantNewsAreOnButNotificationsAreNotAllowed() {
        Activity main = Host.launch(new Intent(Host.app(), MainActivity.class));
        assertTrue(Host.idleUntil(() -> latestDialogShows(main.getString(R.string.push_permission_needed_dialog_message)), 8000));
        click(ShadowDialog.getLatestDialog(), main.getString(R.string.push_permission_needed_dialog_negative));

        SharedPreferencesData prefs = BaseApplication.getInstance().getSharedPrefsData();
        // The negative answer moves the next push-permission ask 7 opens ahead. With an opens
        // count of n it stores n + 7.
        assertEquals(Integer.valueOf(prefs.getAppOpensCount() + 7), prefs.getAppOpensCountForPushPermissionDialog());
        // The check returns false until that count is reached.
        assertFalse(((MainActivity) main).openNotificationPermissionMissingIfNeeded());
    }

    @Test
    @Config(application = ReturningUser.class)
    public void adConsentIsAskedFromTheSecondOpen() {
        // ReturningUser already has nine opens, so consent is flagged before launch. Launching
        // clears the flag because the consent answer completes at once.
        assertTrue(BaseApplication.getInstance().getAppData().mRequestAddConsent);
        Host.launch(new Intent(Host.app(), MainActivity.class));
        // the consent stand-in answers "not required": the (never shown) form is done at once
        assertFalse(BaseApplication.getInstance().getAppData().mRequestAddConsent);
    }

    @Test
    public void noAdConsentOnTheFirstOpen() {
        Host.launch(new Intent(Host.app(), MainActivity.class));
        // On the first open, launching leaves the consent flag set.
        assertTrue(BaseApplication.getInstance().getAppData().mRequestAddConsent);
    }

    // ---------------------------------------------------------------- installs with a past

    /** An install of an older version whose user went through the first-run screens. */
    public static class UpgradedInstall extends TestBaseApplication {
        @Override
        public void onCreate() {
            // Writes the keys by their literal names with a synchronous commit before
            // super.onCreate, so the app reads them when it starts.
            getSharedPreferences(SharedPreferencesData.SHARED_PREFS, MODE_PRIVATE).edit()
                    .putInt("SharedPreferences_AppVersionCode", 30014)
                    .putBoolean("SharedPreferences_SubscriptionLauncherOpened", true)
                    .putBoolean("SharedPreferences_LoginLauncherOpened", true)
                    .putBoolean("SharedPreferences_NotificationsDialogOpened", true)
                    .commit();
            super.onCreate();
        }
    }

    /** The current version, first opened six days ago and opened nine times before this start. */
    public static class ReturningUser extends TestBaseApplication {
        @Override
        public void onCreate() {
            // Same pattern as UpgradedInstall, with the shared returning-user values.
            returning(getSharedPreferences(SharedPreferencesData.SHARED_PREFS, MODE_PRIVATE).edit()).commit();
            super.onCreate();
        }
    }

    /** A returning user with important news on, whose device does not allow notifications. */
    public static class NotificationsOffUser extends TestBaseApplication {
        @Override
        public void onCreate() {
            // Later puts on the same editor override those from returning: 2 opens, a first open
            // one day ago, and important notifications enabled in the notifications JSON.
            returning(getSharedPreferences(SharedPreferencesData.SHARED_PREFS, MODE_PRIVATE).edit())
                    .putInt("SharedPreferences_AppOpens", 2)
                    .putLong("SharedPreferences_FirstOpen", System.currentTimeMillis() - DAY)
                    .putString("SharedPreferences_NotificationsJson", "{\"importantNotificationsEnabled\":true}")
                    .commit();
            // Robolectric's NotificationManager shadow then reports notifications as disabled on
            // this device.
            shadowOf((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
            // OneSignal is set up once per JVM, with the first test's context: tell it what it
            // would see on this device
            if (OneSignal.isInitialized()) ((NotificationsManager) OneSignal.getNotifications()).setPermission(false);
            super.onCreate();
        }
    }

    /**
     * Shared base for the returning-user installs: a version code, both launchers and the
     * notification dialog marked as opened, 9 opens, and a first open 6 × 86,400,000 = 518,400,000
     * ms ago. The caller commits.
     */
    private static SharedPreferences.Editor returning(SharedPreferences.Editor prefs) {
        return prefs.putInt("SharedPreferences_AppVersionCode", 30021)
                .putBoolean("SharedPreferences_SubscriptionLauncherOpened", true)
                .putBoolean("SharedPreferences_LoginLauncherOpened", true)
                .putBoolean("SharedPreferences_NotificationsDialogOpened", true)
                .putInt("SharedPreferences_AppOpens", 9)
                .putLong("SharedPreferences_FirstOpen", System.currentTimeMillis() - 6 * DAY);
    }

    // ---------------------------------------------------------------- helpers

    private static void login() {
        Host.fetchDeviceToken(8000);
        // Drops any LoginResponse left sticky by an earlier login, so the wait below succeeds only
        // on this login's response.
        EventBus.getDefault().removeStickyEvent(LoginWithPassService.LoginResponse.class);
        LoginWithPassService.login(Host.app(), USER, "heslo123");
        assertTrue(Host.idleUntil(() -> EventBus.getDefault().getStickyEvent(LoginWithPassService.LoginResponse.class) != null, 8000));
        assertTrue(BaseApplication.getInstance().isUserLoggedIn());
    }

    private Activity launchNext(Activity from, Class<? extends Activity> expected) {
        // A one-element array lets the lambda store the intent it finds, since a lambda cannot
        // assign a local variable.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        assertTrue(Host.idleUntil(() -> (next[0] = Host.nextStarted(from)) != null, 8000));
        assertEquals(expected.getName(), next[0].intent.getComponent().getClassName());
        Activity activity = Host.launch(next[0].intent);
        // Idles 300 ms so the new activity lays out before the caller searches it.
        Host.idle(300);
        return activity;
    }

    /** Taps Continue and waits until the pager shows the page. */
    private static void next(Activity onboarding, int page) {
        onboarding.findViewById(R.id.onboarding_button_continue).performClick();
        ViewPager pager = onboarding.findViewById(R.id.pager);
        // The pager's current item is checked right after the click, so the page change has to
        // happen synchronously.
        assertEquals(page, pager.getCurrentItem());
        Host.idle(300);
    }

    /** The page of the pager at the position (this host draws no frames, so the pager's scroll stays put). */
    private static View pageView(ViewPager pager, int position) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Pages lie side by side at position × width, and the scroll stays at 0, so page p has
            // left p × width. With a width of 480, page 2 starts at 960.
            if (pager.getChildAt(i).getLeft() == position * pager.getWidth()) return pager.getChildAt(i);
        }
        // No child at that offset means the pager has not created the page.
        throw new AssertionError("no page " + position);
    }

    /** The texts shown on the page at the position. */
    private static List<String> page(ViewPager pager, int position) {
        List<String> texts = new ArrayList<>();
        collect(pageView(pager, position), texts);
        return texts;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE is skipped along with its whole subtree, and empty texts are
        // left out.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static List<String> shown(Activity activity) {
        return Host.texts(activity.getWindow().getDecorView());
    }

    private static boolean latestDialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog may be null or already dismissed, and then this returns false.
        return dialog != null && dialog.isShowing() && Host.texts(dialog.getWindow().getDecorView()).contains(text);
    }

    private static void click(Dialog dialog, String text) {
        View view = viewWithText(dialog.getWindow().getDecorView(), text);
        // If the exact text is not found, falls back to its upper-case form. It then climbs to the
        // nearest ancestor that has a click listener.
        if (view == null) view = viewWithText(dialog.getWindow().getDecorView(), text.toUpperCase());
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        Host.idle(300);
    }

    private static String category(String id) {
        Realm realm = Realm.getDefaultInstance();
        // Opens the default Realm, copies out only the name, and closes the Realm before
        // returning, so no managed object outlives it. Returns null until the category is stored.
        AuthorTagCategory category = AuthorTagCategory.find(realm, id);
        String name = category == null ? null : category.getName();
        realm.close();
        return name;
    }

    private static View viewWithText(View root, String text) {
        // Depth-first search that returns the first exact text match that is actually on screen.
        // isShown also requires every ancestor to be visible.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
