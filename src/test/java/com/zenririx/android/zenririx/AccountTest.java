/*
 * Robolectric tests that drive the app's own login screens against a stub server, which is started
 * before each test and stopped after it. Each test clicks through real activities: the register
 * launcher, magic link, password login, profile, Google sign-in and upgrade. It then checks the
 * logged user, the system account manager, the subscription state and the requests the server
 * recorded. Because the app's work continues after a click, most checks poll through
 * Host.idleUntil with a time limit instead of asserting at once. The helpers at the end open the
 * launcher once a device token exists, log in by password, pick up the next started activity and
 * look for a request by its prefix.
 */
package com.zenririx.android.zenririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.zenririx.android.zenririx.data.SharedPreferencesData;
import com.zenririx.android.zenririx.services.auth.GetDeviceTokenService;
import com.zenririx.android.zenririx.ui.login.AppUpgradeActivity;
import com.zenririx.android.zenririx.ui.login.LoginWithPassActivity;
import com.zenririx.android.zenririx.ui.login.MagicLinkActivity;
import com.zenririx.android.zenririx.ui.login.MagicLinkLoginActivity;
import com.zenririx.android.zenririx.ui.login.RegisterLauncherActivity;
import com.zenririx.android.zenririx.ui.login.RegistrationSuccessActivity;
import com.zenririx.android.zenririx.ui.settings.ProfileActivity;
import com.zenririx.android.zenririx.views.CustomEditText;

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

import java.util.List;

/** Login and account, from the app's own login screens, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * requested() and sentMagicLinks read what this server recorded, so the server has to be
     * running before any screen is opened.
     */
    @Before
    public void startServer() throws Exception {
        Host.startServer();
    }

    @After
    public void stopServer() {
        Host.server.stop();
    }

    /**
     * A fresh address must register the user at once, with no magic link and no password.
     */
    @Test
    public void registerLauncherRegistersANewEmail() {
        Activity launcher = openRegisterLauncher(null);
        type(launcher, R.id.register_launcher_email, "novy@mail.example");
        launcher.findViewById(R.id.register_launcher_button).performClick();

        assertEquals(RegistrationSuccessActivity.class.getName(), next(launcher).getComponent().getClassName());
        assertEquals("novy@mail.example", BaseApplication.getInstance().getLoggedUser().email);
        // The subscriptions request comes after the screen change, so it is awaited for up to 5 s
        // rather than checked at once.
        assertTrue(Host.idleUntil(() -> requested("GET /auth/api/v3/users/subscriptions"), 5000));
    }

    /**
     * Three inputs on one launcher: a taken address, a malformed one and an empty field.
     */
    @Test
    public void registerLauncherSendsATakenEmailToTheMagicLinkAndShowsMalformedOnes() {
        // No typing happens before this click, so the address given in the intent is the one that
        // gets checked.
        Activity launcher = openRegisterLauncher("predplatitel@mail.example");
        launcher.findViewById(R.id.register_launcher_button).performClick();
        assertEquals(MagicLinkActivity.class.getName(), next(launcher).getComponent().getClassName());
        // A taken address only leads to the magic link screen; nobody is logged in yet.
        assertFalse(BaseApplication.getInstance().isUserLoggedIn());

        type(launcher, R.id.register_launcher_email, "nie-je-email");
        launcher.findViewById(R.id.register_launcher_button).performClick();
        assertTrue(Host.idleUntil(() -> dialogShows(launcher.getString(R.string.wrong_email_title)), 5000));

        // The button state is read right after typing, with no waiting, so disabling must follow
        // the text change directly.
        type(launcher, R.id.register_launcher_email, "");
        assertFalse(launcher.findViewById(R.id.register_launcher_button).isEnabled());
    }

    @Test
    public void magicLinkIsMailedAndItsDeepLinkLogsIn() {
        Activity launcher = openRegisterLauncher("citatel@mail.example");
        launcher.findViewById(R.id.register_launcher_button).performClick();
        Activity magic = Host.launch(next(launcher));
        magic.findViewById(R.id.magic_link_button).performClick();
        assertTrue(Host.idleUntil(() -> Host.texts(magic.getWindow().getDecorView()).contains(magic.getString(R.string.magic_link_success_title)), 5000));
        // Exactly one mail must follow the single click on the magic link button.
        List<String> links = Host.server.sentMagicLinks();
        assertEquals(1, links.size());

        // The mailed link is resolved the way the system would resolve it, limited to the app's
        // package, which proves the manifest sends it to MagicLinkLoginActivity.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(0))).setPackage(Host.app().getPackageName());
        view.setClassName(Host.app(), Host.app().getPackageManager().resolveActivity(view, 0).activityInfo.name);
        assertEquals(MagicLinkLoginActivity.class.getName(), view.getComponent().getClassName());
        Activity link = Host.launch(view);
        // The link screen starts two activities, the login screen first and MainActivity second,
        // and getNextStartedActivity hands them back in that order.
        Intent login = shadowOf(link).getNextStartedActivity();
        assertEquals(MagicLinkActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(link).getNextStartedActivity().getComponent().getClassName());
        // The actual login runs only once the started MagicLinkActivity is launched; its finishing
        // marks success.
        Activity loginScreen = Host.launch(login);
        assertTrue(Host.idleUntil(loginScreen::isFinishing, 5000));
        assertEquals("citatel@mail.example", BaseApplication.getInstance().getLoggedUser().email);
        assertTrue(Host.idleUntil(() -> requested("GET /auth/api/v3/users/subscriptions"), 5000));
    }

    @Test
    public void passwordLoginLoadsTheUserAndTheSubscriptions() {
        Activity launcher = openRegisterLauncher("predplatitel@mail.example");
        launcher.findViewById(R.id.register_launcher_button).performClick();
        Activity magic = Host.launch(next(launcher));
        magic.findViewById(R.id.magic_link_login_with_pass).performClick();
        Activity login = Host.launch(next(magic));
        type(login, R.id.login_pass, "heslo123");
        login.findViewById(R.id.login_button).performClick();

        assertTrue(Host.idleUntil(login::isFinishing, 5000));
        // RESULT_OK is what the calling screen receives on a successful password login.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // canReadFullArticles turning true shows that the subscriptions of the subscriber account
        // arrived.
        assertTrue(Host.idleUntil(() -> BaseApplication.getInstance().getSubscriptionsData().canReadFullArticles(), 5000));
        assertTrue(Host.idleUntil(() -> requested("GET /auth/api/v1/user/info"), 5000));
        assertEquals("Eva", BaseApplication.getInstance().getLoggedUser().first_name);
        assertNotNull(BaseApplication.getInstance().getLoggedUser().token);
    }

    @Test
    public void wrongPasswordOffersPasswordRecovery() {
        Activity login = Host.launch(LoginWithPassActivity.getIntent(Host.app(), "citatel@mail.example"));
        type(login, R.id.login_pass, "zle-heslo");
        login.findViewById(R.id.login_button).performClick();
        assertTrue(Host.idleUntil(() -> Host.texts(login.getWindow().getDecorView()).contains(login.getString(R.string.login_error_title)), 5000));
        // The positive button of the error dialog starts the password recovery page; the started
        // intent's data must be that URL.
        login.findViewById(R.id.dialogPositive).performClick();
        assertEquals("https://account.example/users/users/request-password", String.valueOf(shadowOf(login).getNextStartedActivity().getData()));
        assertFalse(BaseApplication.getInstance().isUserLoggedIn());
    }

    @Test
    public void profileLogoutClearsTheUsersData() {
        Activity login = logIn("predplatitel@mail.example", "heslo123");
        Activity profile = Host.launch(ProfileActivity.getIntent((AppCompatActivity) login));
        // Logout asks for confirmation, so the dialog's positive button has to be clicked as well.
        profile.findViewById(R.id.logout).performClick();
        profile.findViewById(R.id.dialogPositive).performClick();
        assertTrue(Host.idleUntil(profile::isFinishing, 5000));
        assertEquals(ProfileActivity.RESULT_LOGGED_OUT, shadowOf(profile).getResultCode());
        assertTrue(requested("POST /auth/api/v1/users/logout/"));
        assertFalse(BaseApplication.getInstance().isUserLoggedIn());
        // Logout must also remove every account of the app's type from the system account manager.
        assertEquals(0, AccountManager.get(Host.app()).getAccountsByType(Host.app().getString(R.string.ACCOUNT_TYPE)).length);
        assertTrue(Host.idleUntil(() -> !BaseApplication.getInstance().getSubscriptionsData().canReadFullArticles(), 5000));
    }

    @Test
    public void googleSignInWithoutAnAccountRunsTheFailurePath() {
        Activity launcher = openRegisterLauncher(null);
        launcher.findViewById(R.id.register_launcher_google_button).performClick();
        Intent signInIntent = next(launcher);
        // The sign-in activity finishes on its own, and its result is handed back to the launcher
        // through Host.returnResult.
        Activity signIn = Host.launch(signInIntent);
        assertTrue(Host.idleUntil(signIn::isFinishing, 5000));
        Host.returnResult(launcher, signInIntent, signIn);
        // Half a second of idling lets the launcher show the failure text before its views are
        // read.
        Host.idle(500);

        assertTrue(Host.texts(launcher.getWindow().getDecorView()).stream().anyMatch(t -> t.contains("Google sign in failed with code 12500")));
        assertFalse(BaseApplication.getInstance().isUserLoggedIn());
        // A failed Google sign-in must never send a token to the server.
        assertFalse(requested("POST /auth/api/v1/users/google-token-sign-in"));
    }

    @Test
    public void theDeviceTokenStaysWhenTheAppReadsItAsTheServiceStoresIt() {
        SharedPreferencesData prefs = BaseApplication.getInstance().getSharedPrefsData();
        // Five rounds, each clearing the stored token and the sticky response first, so the
        // service fetches again and the loop below can tell when it has answered.
        for (int round = 0; round < 5; round++) {
            prefs.setDeviceToken(null);
            EventBus.getDefault().removeStickyEvent(GetDeviceTokenService.DeviceTokenResponse.class);
            GetDeviceTokenService.getTokenIfNeeded(Host.app());
            Host.runStartedServices();
            // the main thread reads the token without pause until the service has stored it and posted its answer
            long end = System.currentTimeMillis() + 20000;
            while (EventBus.getDefault().getStickyEvent(GetDeviceTokenService.DeviceTokenResponse.class) == null
                    && System.currentTimeMillis() < end) {
                prefs.getDeviceToken();
            }
            // After the answer, the token must be present both through SharedPreferencesData and
            // in the raw preferences file under its key, so the reads made during the fetch did
            // not lose the stored value.
            assertNotNull(prefs.getDeviceToken());
            assertNotNull(Host.app().getSharedPreferences(SharedPreferencesData.SHARED_PREFS, Activity.MODE_PRIVATE)
                    .getString("SharedPreferences_DeviceToken", null));
        }
    }

    @Test
    public void aTokenTheServerRejectsLogsTheUserOut() {
        logIn("predplatitel@mail.example", "heslo123");
        // the server no longer holds the user's token (it expired on its side)
        BaseApplication.getInstance().getLoggedUser().token = "at-expired";
        // Opening MainActivity with the stale token must end in the server logout dialog and no
        // logged user, within 8 s.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.idleUntil(() -> dialogShows(main.getString(R.string.logout_from_server_dialog_title)), 8000));
        assertFalse(BaseApplication.getInstance().isUserLoggedIn());
    }

    @Test
    @Config(application = OlderInstall.class)
    public void anOlderInstallsAccountIsUpgraded() {
        assertTrue(BaseApplication.getInstance().getSharedPrefsData().shouldShowUpgradeScreen());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent upgradeIntent = next(main.get());
        assertEquals(AppUpgradeActivity.class.getName(), upgradeIntent.getComponent().getClassName());
        // MainActivity is paused before the upgrade screen runs, as it would be when another
        // activity starts over it.
        main.pause();
        Activity upgrade = Host.launch(upgradeIntent);
        assertTrue(Host.idleUntil(upgrade::isFinishing, 5000));

        assertFalse(BaseApplication.getInstance().getSharedPrefsData().shouldShowUpgradeScreen());
        assertEquals("predplatitel@mail.example", BaseApplication.getInstance().getLoggedUser().email);
        assertNotNull(BaseApplication.getInstance().getSharedPrefsData().getDeviceToken());
        assertTrue(BaseApplication.getInstance().getSubscriptionsData().hasAppSubscription());
        // The user id only shows up after the user info has loaded, so it is awaited rather than
        // checked at once.
        assertTrue(Host.idleUntil(() -> BaseApplication.getInstance().getLoggedUser().id == 101, 5000));
        Host.returnResult(main.get(), upgradeIntent, upgrade);
        // Returning the upgrade result to MainActivity must not start any further screen.
        assertNull(Host.nextStarted(main.get()));
    }

    /** An install upgraded from an older version: its version code, and its user kept in the system's account manager. */
    public static class OlderInstall extends TestBaseApplication {
        @Override
        public void onCreate() {
            // The version code and the account are written before super.onCreate so the app finds
            // them when it starts; commit writes the preference synchronously.
            getSharedPreferences(SharedPreferencesData.SHARED_PREFS, MODE_PRIVATE).edit().putInt("SharedPreferences_AppVersionCode", 2000).commit();
            Account account = new Account("predplatitel@mail.example", getString(R.string.ACCOUNT_TYPE));
            AccountManager accounts = AccountManager.get(this);
            accounts.addAccountExplicitly(account, null, null);
            accounts.setAuthToken(account, "oAuth", "at-older-install");
            accounts.setUserData(account, "sk.zenririx.zenririx.User.KEY.FirstName", "Eva");
            super.onCreate();
        }
    }

    /**
     * Returns only after a device token is stored, waiting up to 20 s, so every test that uses it
     * starts with a token in place.
     */
    private Activity openRegisterLauncher(String email) {
        Activity launcher = Host.launch(RegisterLauncherActivity.getIntent(Host.app(), false, email));
        assertTrue(Host.idleUntil(() -> BaseApplication.getInstance().getSharedPrefsData().getDeviceToken() != null, 20000));
        return launcher;
    }

    /**
     * Also used by other tests in the package; it returns the finished login activity once the
     * user info and subscriptions have loaded, which later steps such as the profile screen rely
     * on.
     */
    static Activity logIn(String email, String password) {
        Host.fetchDeviceToken(20000);
        Activity login = Host.launch(LoginWithPassActivity.getIntent(Host.app(), email));
        type(login, R.id.login_pass, password);
        login.findViewById(R.id.login_button).performClick();
        assertTrue(Host.idleUntil(login::isFinishing, 5000));
        // what the login started: the user's info and subscriptions loaded
        assertTrue(Host.idleUntil(() -> BaseApplication.getInstance().getLoggedUser().getLastUserInfoLoadTimestamp(Host.app()) != null
                && BaseApplication.getInstance().getSharedPrefsData().getLastSuccessSubscriptionLoad() != null, 5000));
        return login;
    }

    private static void type(Activity activity, int id, String text) {
        ((CustomEditText) activity.findViewById(id)).setText(text);
    }

    static Intent next(Activity from) {
        // A lambda cannot assign a local variable, so a one-element array carries the found intent
        // out of the polling condition; the wait lasts up to 5 s.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        assertTrue(Host.idleUntil(() -> (next[0] = Host.nextStarted(from)) != null, 5000));
        return next[0].intent;
    }

    private static boolean dialogShows(String text) {
        // Only the most recent dialog is looked at; an older one still showing is not checked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && Host.texts(dialog.getWindow().getDecorView()).contains(text);
    }

    static boolean requested(String prefix) {
        // The match is by prefix on the recorded "METHOD path" text, so a trailing slash or query
        // after the path still matches.
        return Host.server.requests().stream().anyMatch(r -> r.startsWith(prefix));
    }
}
