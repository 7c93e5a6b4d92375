/*
 * Robolectric tests of the Settings tab. Each test starts the main activity as a returning user
 * whose first-run screens are marked answered, switches to Settings and taps rows. It then checks
 * the intent a row starts, the preferences read back from storage, or how a screen opened
 * afterwards looks. The main activity's controller is kept in a field, so the teardown can destroy
 * it and a test can replay its lifecycle. Taps go through tap, which runs the main looper after
 * each click, or click, which first climbs to the view that owns the listener; some tests log in
 * through the password service before opening Settings.
 */
package com.zenririx.android.zenririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenririx.android.zenririx.data.SharedPreferencesData;
import com.zenririx.android.zenririx.data.TimelineFontSize;
import com.zenririx.android.zenririx.services.SetupService;
import com.zenririx.android.zenririx.services.auth.LoginWithPassService;
import com.zenririx.android.zenririx.ui.CustomUrlActivity;
import com.zenririx.android.zenririx.ui.articles.ArticleDetailActivity;
import com.zenririx.android.zenririx.ui.articles.ArticlesActivity;
import com.zenririx.android.zenririx.ui.login.RegisterLauncherActivity;
import com.zenririx.android.zenririx.ui.login.SubscriptionLauncherActivity;
import com.zenririx.android.zenririx.ui.settings.AllCategoriesActivity;
import com.zenririx.android.zenririx.ui.settings.FontSizeActivity;
import com.zenririx.android.zenririx.ui.settings.NotificationSettingsActivity;
import com.zenririx.android.zenririx.ui.settings.ProfileActivity;
import com.onesignal.OneSignal;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


/** The Settings tab and the screens it opens, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set by openSettings; still null when a test never opened Settings, which the teardown
     * checks.
     */
    private ActivityController<MainActivity> mMain;

    @Before
    public void startServer() throws Exception {
        Host.startServer();
        // a returning user: the first-run screens were answered before
        SharedPreferencesData prefs = BaseApplication.getInstance().getSharedPrefsData();
        prefs.setSubscriptionLauncherOpened(true);
        prefs.setLoginLauncherWasOpened(true);
        prefs.setNotificationDialogOpened(true);
    }

    @After
    public void stopServer() throws Exception {
        Host.closeLaunched();
        // Destroying is skipped when no main activity was built or a test already destroyed it.
        if (mMain != null && !mMain.get().isDestroyed()) mMain.pause().stop().destroy();
        Host.server.stop();
    }

    @Test
    public void fontSizeChosenInSettingsIsSavedAndAppliedToTheArticlePage() {
        MainActivity main = openSettings();
        tap(main.findViewById(R.id.settings_look_font_size_holder));
        ShadowActivity.IntentForResult started = Host.nextStarted(main);
        assertEquals(FontSizeActivity.class.getName(), started.intent.getComponent().getClassName());
        Activity fontSize = Host.launch(started.intent);
        TextView sample = fontSize.findViewById(R.id.font_size_title_big);
        // The sample's text size before any change is the baseline the slider move is compared
        // with.
        float before = sample.getTextSize();

        ((SeekBar) fontSize.findViewById(R.id.font_size_bottom_bar_seekbar)).setProgress(TimelineFontSize.LARGEST.position);
        // Moving the slider to the largest size's position makes the sample grow on the font
        // screen itself.
        assertTrue(sample.getTextSize() > before);
        fontSize.finish();
        // The font screen's result goes back to Settings as the system would deliver it; the check
        // after it reads the raw preferences file with -1 as default, so a missing key cannot pass
        // as a stored position.
        Host.returnResult(main, started.intent, fontSize);

        // saved: a fresh read of the preferences file gives the chosen size
        assertEquals(TimelineFontSize.LARGEST.position, Host.app().getSharedPreferences(SharedPreferencesData.SHARED_PREFS, Context.MODE_PRIVATE)
                .getInt("SharedPreferences_FontSize", -1));
        // applied: the article page is built with the chosen text size
        Activity article = Host.launch(ArticleDetailActivity.getIntent(main, "1001", new ArticleDetailActivity.OpenData(ArticleDetailActivity.OpenMode.NORMAL), false, null, null));
        // The article's HTML is ready once its WebView has been given data; the chosen size then
        // appears in it as a script call with the size's pixel value.
        assertTrue(Host.idleUntil(() -> articleHtml(article) != null, 8000));
        assertTrue(articleHtml(article).contains("min60_setTextSize('" + TimelineFontSize.LARGEST.getHtmlSizeValue() + "px')"));
    }

    @Test
    public void darkModeChosenInSettingsIsSavedAndApplied() {
        MainActivity main = openSettings();
        tap(main.findViewById(R.id.settings_look_dark_mode_holder));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's options can appear a moment after it shows, so the test waits up to 3 s for
        // the dark option before clicking it.
        assertTrue(Host.idleUntil(() -> Host.viewWithText(dialog.getWindow().getDecorView(), main.getString(R.string.settings_dark_mode_dark_on)) != null, 3000));
        click(Host.viewWithText(dialog.getWindow().getDecorView(), main.getString(R.string.settings_dark_mode_dark_on)));
        // The confirm button's label may be upper-cased, so both forms are looked up; when no
        // button is found or the dialog already closed on choosing, no confirm tap is made.
        View set = Host.viewWithText(dialog.getWindow().getDecorView(), main.getString(R.string._set).toUpperCase());
        if (set == null) set = Host.viewWithText(dialog.getWindow().getDecorView(), main.getString(R.string._set));
        if (set != null && dialog.isShowing()) click(set);
        Host.idle(200);

        // A new SharedPreferencesData reads what was stored, not the state held by the
        // application's instance.
        SharedPreferencesData fresh = new SharedPreferencesData(Host.app());
        assertTrue(fresh.isDarkModeActive());
        assertFalse(fresh.isNightModeAutomatic());
        assertEquals(main.getString(R.string.settings_dark_mode_dark_on), ((TextView) main.findViewById(R.id.settings_look_dark_mode_value)).getText().toString());
        // Settings repaints at once: its holder's background is the dark color.
        assertEquals(main.getResources().getColor(R.color.bckg_dark), ((ColorDrawable) main.findViewById(R.id.settings_holder).getBackground()).getColor());
        // a screen opened afterwards comes up dark as well
        tap(main.findViewById(R.id.settings_notifications_options_holder));
        // The notification settings screen is launched from the intent Settings started, and its
        // root must come up with the dark background as well.
        Activity notifications = Host.launch(Host.nextStarted(main).intent);
        Host.idle(300);
        assertEquals(main.getResources().getColor(R.color.bckg_dark), ((ColorDrawable) notifications.findViewById(R.id.holder).getBackground()).getColor());
    }

    @Test
    public void notificationSettingsTurnPushTagsOnAndOff() {
        // Logging in first makes the account row show the account instead of the login entry.
        login();
        MainActivity main = openSettings();
        // logged in, the account row names the user and the subscription, and leads to the profile
        assertTrue(Host.idleUntil(() -> Host.texts(main.findViewById(R.id.settings_account_holder)).contains("predplatitel@mail.example")
                && !main.findViewById(R.id.settings_account_sub_button).isShown(), 5000));
        tap(main.findViewById(R.id.settings_account_holder));
        // Logged in, the account row opens the profile instead of the login launcher.
        assertEquals(ProfileActivity.class.getName(), Host.nextStarted(main).intent.getComponent().getClassName());

        tap(main.findViewById(R.id.settings_notifications_options_holder));
        Activity notifications = Host.launch(Host.nextStarted(main).intent);
        assertEquals(NotificationSettingsActivity.class, notifications.getClass());
        // Both the topic row and the author row come from the server, so the test waits up to 8 s
        // for both.
        assertTrue(Host.idleUntil(() -> Host.viewWithText(notifications.getWindow().getDecorView(), "Klíma") != null
                && Host.viewWithText(notifications.getWindow().getDecorView(), "Peter Vzorový") != null, 8000));
        // The topic row maps to the push tag tag:22, which starts at "1".
        assertEquals("1", OneSignal.getUser().getTags().get("tag:22"));

        click(Host.viewWithText(notifications.getWindow().getDecorView(), "Klíma"));
        // Turning the row off sets the tag to the empty string instead of removing it.
        assertEquals("", OneSignal.getUser().getTags().get("tag:22"));
        click(Host.viewWithText(notifications.getWindow().getDecorView(), notifications.getString(R.string.settings_notifications_important_title)));
        // The important-news row maps to the flag:featured tag and is also stored in the
        // notification data of the preferences.
        assertEquals("1", OneSignal.getUser().getTags().get("flag:featured"));
        assertTrue(new SharedPreferencesData(Host.app()).getNotificationsData().getImportantNotificationsEnabled());
        // a row takes one tap a second
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        // 1100 ms on the main looper is just past the one-second lock, so this second tap turns
        // the topic back on.
        click(Host.viewWithText(notifications.getWindow().getDecorView(), "Klíma"));
        assertEquals("1", OneSignal.getUser().getTags().get("tag:22"));
    }

    @Test
    public void settingsRowsOpenTheirScreens() {
        MainActivity main = openSettings();
        // logged out, the account row leads to the login launcher
        assertEquals(main.getString(R.string.settings_login), ((TextView) main.findViewById(R.id.settings_account_name)).getText().toString());
        tap(main.findViewById(R.id.settings_account_holder));
        // Logged out, the account row opens the register launcher and the subscription button the
        // subscription launcher.
        assertEquals(RegisterLauncherActivity.class.getName(), Host.nextStarted(main).intent.getComponent().getClassName());
        tap(main.findViewById(R.id.settings_account_sub_button));
        assertEquals(SubscriptionLauncherActivity.class.getName(), Host.nextStarted(main).intent.getComponent().getClassName());

        // a category row in All categories opens the category's article list
        assertTrue(Host.idleUntil(() -> main.findViewById(R.id.settings_category_all_holder).isShown(), 8000));
        // The all-categories row is only shown once its data has loaded, hence the wait above.
        tap(main.findViewById(R.id.settings_category_all_holder));
        Activity all = Host.launch(Host.nextStarted(main).intent);
        Host.idle(300);
        assertEquals(AllCategoriesActivity.class, all.getClass());
        // click climbs from the category's label to the row that holds the listener.
        click(Host.viewWithText(all.getWindow().getDecorView(), "Ekonomika"));
        ShadowActivity.IntentForResult list = Host.nextStarted(all);
        assertEquals(ArticlesActivity.class.getName(), list.intent.getComponent().getClassName());
        Activity articles = Host.launch(list.intent);
        // The category list loads its posts from the server; a known headline shows it did.
        assertTrue(Host.idleUntil(() -> Host.texts(articles.getWindow().getDecorView()).contains("Inflácia klesla na tri percentá"), 8000));

        // feedback goes to a mail draft that carries the device and account details
        tap(main.findViewById(R.id.settings_other_tip_holder));
        // The tip row starts the mail draft directly with ACTION_SENDTO to an empty mailto:
        // address, a fixed subject suffix and a body line for the logged-out user.
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("(Android 3.2.0)"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("User: e-N/A"));

        // share, rate, the store's subscriptions and the publisher's site leave the app
        tap(main.findViewById(R.id.settings_other_share_holder));
        // Share wraps the real intent in a chooser, so the store link is read from the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=sk.zenririx.zenririx", share.getStringExtra(Intent.EXTRA_TEXT));
        tap(main.findViewById(R.id.settings_other_rate_holder));
        // Rate opens a market: link directly, unlike the share row; the subscriptions row only
        // fixes the start of its link.
        assertEquals("market://details?id=sk.zenririx.zenririx", shadowOf(main).getNextStartedActivity().getDataString());
        tap(main.findViewById(R.id.settings_other_show_subs_holder));
        assertTrue(shadowOf(main).getNextStartedActivity().getDataString().startsWith("https://play.google.com/store/account/subscriptions"));
        tap(main.findViewById(R.id.settings_dennik_holder));
        assertEquals("https://www.publisher.example", shadowOf(main).getNextStartedActivity().getDataString());

        // the developer section appears once developer mode is turned on by its link
        assertFalse(main.findViewById(R.id.settings_developer_holder).isShown());
        // The developer link goes through the same custom-scheme route a browser would use, and
        // the mode is on in the preferences right after.
        Host.launch(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(main.getString(R.string.custom_url) + "://debug/1")).setClass(Host.app(), CustomUrlActivity.class));
        assertTrue(BaseApplication.getInstance().getSharedPrefsData().isDeveloperMode());
        // back from the link's screen, Settings shows it
        mMain.pause().stop().restart().resume();
        // The controller replays leaving Settings and coming back; after resume the developer
        // section is shown.
        assertTrue(main.findViewById(R.id.settings_developer_holder).isShown());
    }

    @Test
    public void audioSwitchesAreSaved() {
        MainActivity main = openSettings();
        SharedPreferencesData prefs = BaseApplication.getInstance().getSharedPrefsData();
        // The starting values are read first, so each switch is checked as flipped whatever its
        // default.
        boolean autoPlay = prefs.isAudioAutoPlayEnabled();
        boolean autoDelete = prefs.isAudioAutoDeleteEnabled();
        boolean cellular = prefs.isAudioDownloadOnCellularEnabled();
        tap(main.findViewById(R.id.settings_audio_auto_play_holder));
        tap(main.findViewById(R.id.settings_audio_auto_delete_holder));
        tap(main.findViewById(R.id.settings_audio_celular_holder));

        // Each tap must have saved at once: a new reader of the file sees all three values
        // inverted.
        SharedPreferencesData fresh = new SharedPreferencesData(Host.app());
        assertEquals(!autoPlay, fresh.isAudioAutoPlayEnabled());
        assertEquals(!autoDelete, fresh.isAudioAutoDeleteEnabled());
        assertEquals(!cellular, fresh.isAudioDownloadOnCellularEnabled());
    }

    // ---------------------------------------------------------------- helpers

    /** Starts the app from its launcher activity and taps the Settings tab. */
    private MainActivity openSettings() {
        // Setup data is loaded if the app has none yet, before the main activity is built.
        SetupService.loadIfNeeded(Host.app());
        mMain = Robolectric.buildActivity(MainActivity.class, new Intent(Host.app(), MainActivity.class)).setup();
        MainActivity main = mMain.get();
        // A known headline on the home feed means the first screen has loaded; only then is the
        // tab switched.
        assertTrue(Host.idleUntil(() -> Host.texts(main.getWindow().getDecorView()).contains("Vláda schválila rozpočet na budúci rok"), 10000));
        tap(main.findViewById(R.id.bottom_menu_holder_settings));
        assertTrue(Host.idleUntil(() -> Host.onScreen(main.findViewById(R.id.settings_holder)), 3000));
        return main;
    }

    private static void login() {
        // A device token is fetched, waiting up to 8 s, before logging in.
        Host.fetchDeviceToken(8000);
        // The login response is a sticky event; clearing it first keeps one left from an earlier
        // login from satisfying the wait below.
        EventBus.getDefault().removeStickyEvent(LoginWithPassService.LoginResponse.class);
        LoginWithPassService.login(Host.app(), "predplatitel@mail.example", "heslo123");
        assertTrue(Host.idleUntil(() -> EventBus.getDefault().getStickyEvent(LoginWithPassService.LoginResponse.class) != null, 8000));
        assertTrue(BaseApplication.getInstance().isUserLoggedIn());
    }

    private static String articleHtml(Activity article) {
        WebView web = findWebView(article.getWindow().getDecorView());
        // Null while no WebView on the page has been given data; otherwise the HTML of its last
        // loadDataWithBaseURL call.
        return web == null || shadowOf(web).getLastLoadDataWithBaseURL() == null ? null : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static WebView findWebView(View root) {
        // Depth-first search that returns the first WebView already given data, so a WebView that
        // has none is passed over.
        if (root instanceof WebView && shadowOf((WebView) root).getLastLoadDataWithBaseURL() != null) return (WebView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view; the main looper then runs, as between two taps of a user (ButterKnife takes one tap a frame). */
    private static void tap(View view) {
        view.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Taps the view, or the nearest enclosing view that takes taps. */
    private static void click(View view) {
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        // The loop above climbs from, say, a label to the row that holds its listener; if no view
        // has one it stops at the top view, which is then clicked.
        view.performClick();
        // A short idle lets the click's work run before the caller asserts.
        Host.idle(100);
    }
}
