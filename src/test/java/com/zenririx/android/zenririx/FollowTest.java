/*
 * Drives the follow features end to end under Robolectric. Every test first logs in through
 * LoginWithPassService against a fresh StubServer, then acts on real screens or calls the follow
 * and prompt entry points directly. It checks results in the server's follow list for the user, in
 * the Realm follow and category records, in OneSignal tags and in the shared preferences.
 * launchNext chains screens by waiting for the intent an activity starts and launching it.
 * Host.idleUntil awaits all asynchronous work by pumping started services and the main looper
 * until a condition holds or the timeout passes.
 */
package com.zenririx.android.zenririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenririx.android.zenririx.data.SharedPreferencesData;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.data.realm.Follow;
import com.zenririx.android.zenririx.services.SetupService;
import com.zenririx.android.zenririx.services.auth.LoginWithPassService;
import com.zenririx.android.zenririx.services.follows.TopicFollowsSyncService;
import com.zenririx.android.zenririx.ui.articles.ArticleDetailActivity;
import com.zenririx.android.zenririx.ui.articles.ArticlesActivity;
import com.zenririx.android.zenririx.ui.follow.FollowAuthorsThemesActivity;
import com.zenririx.android.zenririx.ui.follow.FollowOptionsActivity;
import com.zenririx.android.zenririx.ui.follow.NewsfilterFollowPromptActivity;
import com.zenririx.android.zenririx.ui.follow.ShootyFollowPromptActivity;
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

import java.util.Arrays;
import java.util.List;

import io.realm.Realm;

/** Follow authors and topics, logged in, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class FollowTest {

    /**
     * Account every test logs in with, and whose follows on the stub server each server-side
     * assertion reads.
     */
    private static final String USER = "predplatitel@mail.example";

    @Before
    public void startServer() throws Exception {
        Host.startServer();
    }

    @After
    public void stopServer() throws Exception {
        // Screens opened through Host.launch are paused, stopped and destroyed, last first, before
        // the server goes away.
        Host.closeLaunched();
        Host.server.stop();
    }

    @Test
    public void followFromAnAuthorRowReachesTheServer() {
        loginWithSetup();
        // FollowOptionsActivity's popular-authors "show all" leads to FollowAuthorsThemesActivity,
        // which launchNext checks and opens; the author list fills in asynchronously, hence the
        // wait for the row's text.
        Activity options = Host.launch(new Intent(Host.app(), FollowOptionsActivity.class));
        options.findViewById(R.id.follow_option_popular_authors_show_all).performClick();
        Activity authors = launchNext(options, FollowAuthorsThemesActivity.class);
        assertTrue(Host.idleUntil(() -> Host.viewWithText(authors.getWindow().getDecorView(), "Jana Ukážková") != null, 5000));

        // The matched TextView's direct parent is the row holding that author's follow button.
        View row = (View) Host.viewWithText(authors.getWindow().getDecorView(), "Jana Ukážková").getParent();
        row.findViewById(R.id.author_follow).performClick();

        // The server sees the follow first; only after the answer is handled does the local record
        // leave the unsynced list, so the two waits come in this order.
        assertTrue(Host.idleUntil(() -> Host.server.followsOf(USER).contains("author.12"), 8000));
        assertTrue(Host.idleUntil(() -> isSynced("author.12"), 5000));
        // The follow key "author.12" shows up as the OneSignal tag "author:12" with the value "1".
        assertEquals("1", OneSignal.getUser().getTags().get("author:12"));
        List<String> shown = Host.texts(authors.getWindow().getDecorView());
        // After following, the screen shows the "following" label and the notification dialog's
        // message.
        assertTrue(shown.contains(authors.getString(R.string.follow_following)));
        assertTrue(shown.contains(authors.getString(R.string.follow_notification_dialog_message)));
    }

    @Test
    public void syncOnResumePushesUnsyncedFollowsAndBringsTheServersFollowsIn() {
        login();
        // followed while the request could not go out: kept locally, not yet synced
        Follow.followUnfollow("tag.21", true);

        // Launching MainActivity is what starts the sync; the unsynced "tag.21" stored just above
        // must go up, and the server's own follows must come down.
        Host.launch(new Intent(Host.app(), MainActivity.class));

        // One wait covers both directions: local keys gain the server's "author.11" and "tag.22"
        // and keep "tag.21", while the server gains "tag.21" and the local record counts as
        // synced.
        assertTrue(Host.idleUntil(() -> Follow.getFollowedKeys().containsAll(Arrays.asList("author.11", "tag.22", "tag.21"))
                && Host.server.followsOf(USER).contains("tag.21") && isSynced("tag.21"), 10000));
        // Category names for the pulled-in follows are stored later than the follow keys, so they
        // get their own wait.
        assertTrue(Host.idleUntil(() -> category("author.11") != null && category("tag.22") != null, 8000));
        assertEquals("Peter Vzorový", category("author.11"));
        assertEquals("Klíma", category("tag.22"));
        assertEquals("1", OneSignal.getUser().getTags().get("tag:22"));
    }

    @Test
    public void followsSyncAgainOnlyAfterADayOrWhenFlagged() {
        login();
        // With the flag off, only the last-load timestamp decides whether loadFollowsIfNeeded
        // requests the list.
        BaseApplication.getInstance().getAppData().mFollowsShouldBeLoaded = false;
        long now = System.currentTimeMillis();
        // Last load set one minute short of LOAD_INTERVAL ago, so a load is not yet due and no
        // list request may appear.
        BaseApplication.getInstance().getLoggedUser().setLastFollowsLoadTimestamp(now - TopicFollowsSyncService.LOAD_INTERVAL + 60_000, Host.app());
        TopicFollowsSyncService.loadFollowsIfNeeded(Host.app());
        assertFalse(followListRequested());

        // Turning the flag on forces a load even though the interval has not passed, and the flag
        // is expected to be cleared once the load is done.
        BaseApplication.getInstance().getAppData().mFollowsShouldBeLoaded = true;
        TopicFollowsSyncService.loadFollowsIfNeeded(Host.app());
        assertTrue(Host.idleUntil(FollowTest::followListRequested, 5000));
        assertTrue(Host.idleUntil(() -> !BaseApplication.getInstance().getAppData().mFollowsShouldBeLoaded, 5000));

        // Snapshot of the request count, so the next check ignores the list request the flagged
        // load already made.
        int requests = Host.server.requests().size();
        // Last load exactly LOAD_INTERVAL ago is due again, so a fresh list request must appear
        // among the requests made after the snapshot.
        BaseApplication.getInstance().getLoggedUser().setLastFollowsLoadTimestamp(now - TopicFollowsSyncService.LOAD_INTERVAL, Host.app());
        TopicFollowsSyncService.loadFollowsIfNeeded(Host.app());
        assertTrue(Host.idleUntil(() -> Host.server.requests().subList(requests, Host.server.requests().size())
                .contains("GET /auth/api/v2/follow/list?source=mobile"), 5000));
    }

    @Test
    public void newsfilterPromptInTheStartChainFollowsTheChosenNewsfilter() {
        loginWithSetup();
        SharedPreferencesData prefs = BaseApplication.getInstance().getSharedPrefsData();
        // With the notification dialog and the new onboarding marked as shown, and the logged-in
        // open count at its threshold, MainActivity's next started screen is expected to be the
        // newsfilter prompt.
        prefs.setNotificationDialogOpened(true);
        prefs.setWasNewOnboardingShown(true);
        prefs.setAppOpenForLoggedUser(NewsfilterFollowPromptActivity.COUNT_LOGGED_USER_OPENS);

        Activity main = Host.launch(new Intent(Host.app(), MainActivity.class));
        Activity prompt = launchNext(main, NewsfilterFollowPromptActivity.class);
        View confirm = prompt.findViewById(R.id.newsfilter_prompt_confirm);
        View newsfilter = Host.viewWithText(prompt.getWindow().getDecorView(), "Newsfilter");
        ((View) newsfilter.getParent().getParent()).performClick();
        Host.idle(200);
        // Once a choice is made, the "later" button is disabled, leaving confirm as the only way
        // out.
        assertFalse(prompt.findViewById(R.id.newsfilter_prompt_later).isEnabled());
        confirm.performClick();

        // Confirming follows "tag.24", the tag loginWithSetup waits for, turns the prompt off and
        // shows the notification dialog's message.
        assertTrue(Host.idleUntil(() -> Host.server.followsOf(USER).contains("tag.24"), 8000));
        assertFalse(prefs.showNewsfilterFollowPrompt());
        assertTrue(Host.texts(prompt.getWindow().getDecorView()).contains(prompt.getString(R.string.follow_notification_dialog_message)));
    }

    @Test
    public void newsfilterPromptWaitsForFiveOpensAndAfterLaterFiveMore() {
        loginWithSetup();
        SharedPreferencesData prefs = BaseApplication.getInstance().getSharedPrefsData();
        // the start asks from whatever screen is on top; the follow options screen hosts the asks here
        Activity main = Host.launch(new Intent(Host.app(), FollowOptionsActivity.class));

        // One open below COUNT_LOGGED_USER_OPENS: startIfNeeded must not start the prompt.
        prefs.setAppOpenForLoggedUser(NewsfilterFollowPromptActivity.COUNT_LOGGED_USER_OPENS - 1);
        NewsfilterFollowPromptActivity.startIfNeeded((androidx.appcompat.app.AppCompatActivity) main);
        assertNull(Host.nextStarted(main));

        prefs.setAppOpenForLoggedUser(NewsfilterFollowPromptActivity.COUNT_LOGGED_USER_OPENS);
        NewsfilterFollowPromptActivity.startIfNeeded((androidx.appcompat.app.AppCompatActivity) main);
        Activity prompt = launchNext(main, NewsfilterFollowPromptActivity.class);
        // "Later" finishes the prompt and resets the reminder open count to 0.
        prompt.findViewById(R.id.newsfilter_prompt_later).performClick();
        assertTrue(prompt.isFinishing());
        assertEquals(Integer.valueOf(0), prefs.getAppOpensCountForNewsfilterReminder());

        // COUNT_REMINDER - 1 further opens start nothing; the next increment brings the count to
        // COUNT_REMINDER, and only then does the prompt come back.
        for (int open = 1; open < NewsfilterFollowPromptActivity.COUNT_REMINDER; open++) {
            prefs.increaseAppOpenForNewsfilterReminder();
            NewsfilterFollowPromptActivity.startIfNeeded((androidx.appcompat.app.AppCompatActivity) main);
            assertNull(Host.nextStarted(main));
        }
        prefs.increaseAppOpenForNewsfilterReminder();
        NewsfilterFollowPromptActivity.startIfNeeded((androidx.appcompat.app.AppCompatActivity) main);
        Activity again = launchNext(main, NewsfilterFollowPromptActivity.class);
        // The second time, the negative button carries the reminder wording instead of the first
        // "later" text.
        assertEquals(again.getString(R.string.newsfilter_follow_prompt_button_negative_when_remind),
                ((TextView) again.findViewById(R.id.newsfilter_prompt_later)).getText().toString());
        again.findViewById(R.id.newsfilter_prompt_later).performClick();

        // A second "later" turns the prompt off for good, so startIfNeeded starts nothing even
        // now.
        assertFalse(prefs.showNewsfilterFollowPrompt());
        NewsfilterFollowPromptActivity.startIfNeeded((androidx.appcompat.app.AppCompatActivity) main);
        assertNull(Host.nextStarted(main));
        // "later" follows nothing
        assertEquals(Arrays.asList("author.11", "tag.22"), Host.server.followsOf(USER));
    }

    @Test
    public void shootyPromptWhenACartoonPostClosesFollowsTheCartoon() {
        loginWithSetup();
        Activity options = Host.launch(new Intent(Host.app(), FollowOptionsActivity.class));
        // Article list for tag "23" under the name "Kreslič", opened on top of the follow options
        // screen.
        Activity list = Host.launch(ArticlesActivity.getIntent((androidx.appcompat.app.AppCompatActivity) options, "Kreslič", "23", "tag", null, null, null));
        assertTrue(Host.idleUntil(() -> Host.viewWithText(list.getWindow().getDecorView(), "Kreslič: Utorok") != null, 8000));
        View tapped = Host.viewWithText(list.getWindow().getDecorView(), "Kreslič: Utorok");
        while (!tapped.hasOnClickListeners()) tapped = (View) tapped.getParent();
        // The click goes to the nearest ancestor of the title that has a click listener, which is
        // expected to open ArticleDetailActivity.
        tapped.performClick();
        ShadowActivity.IntentForResult opened = Host.nextStarted(list);
        assertEquals(ArticleDetailActivity.class.getName(), opened.intent.getComponent().getClassName());
        // The detail is built directly, not through Host.launch, so the test holds its controller
        // and drives its lifecycle itself; closeLaunched never touches it.
        ActivityController<ArticleDetailActivity> detail = Robolectric.buildActivity(ArticleDetailActivity.class, opened.intent).setup();
        Host.idle(300);

        // Finishing and destroying the cartoon post's detail is what starts the shooty prompt,
        // which launchNext then expects from that detail activity.
        detail.get().finish();
        detail.pause().stop().destroy();
        Activity prompt = launchNext(detail.get(), ShootyFollowPromptActivity.class);
        prompt.findViewById(R.id.shooty_prompt_follow).performClick();

        assertTrue(Host.idleUntil(() -> Host.server.followsOf(USER).contains("tag.23"), 8000));
        assertTrue(Host.texts(prompt.getWindow().getDecorView()).contains(prompt.getString(R.string.follow_notification_dialog_message)));
        // The negative button of the notification dialog that follows the follow closes the
        // prompt; afterwards the prompt is switched off in preferences.
        prompt.findViewById(R.id.dialogNegative).performClick();
        assertTrue(Host.idleUntil(prompt::isFinishing, 3000));
        assertFalse(BaseApplication.getInstance().getSharedPrefsData().showShootyFollowPrompt());
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in through the app's login service, after the device token the launcher would fetch. */
    private static void login() {
        // Login needs the stored device token first, as Host.logIn also does.
        Host.fetchDeviceToken(8000);
        // Clears any earlier LoginResponse, so the wait below only ends on this login's answer.
        EventBus.getDefault().removeStickyEvent(LoginWithPassService.LoginResponse.class);
        LoginWithPassService.login(Host.app(), USER, "heslo123");
        // done when the service has answered, after it stored the user and cleared older user data
        assertTrue(Host.idleUntil(() -> EventBus.getDefault().getStickyEvent(LoginWithPassService.LoginResponse.class) != null, 8000));
        assertTrue(BaseApplication.getInstance().isUserLoggedIn());
    }

    /** Logs in and loads setup, as the start does before these screens are reached. */
    private static void loginWithSetup() {
        login();
        SetupService.loadIfNeeded(Host.app());
        // A stored category for "tag.24" shows that setup's categories are in, which the
        // newsfilter tests also rely on.
        assertTrue(Host.idleUntil(() -> category("tag.24") != null, 10000));
    }

    /** Waits for the screen the activity starts next, checks it is the expected one and launches it. */
    private Activity launchNext(Activity from, Class<? extends Activity> expected) {
        // A one-element array lets the lambda store the found intent, since a lambda cannot assign
        // a local variable.
        ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
        // Host.nextStarted drops intents aimed outside the app's package, so only the app's own
        // next screen can end the wait.
        assertTrue(Host.idleUntil(() -> (next[0] = Host.nextStarted(from)) != null, 8000));
        assertEquals(expected.getName(), next[0].intent.getComponent().getClassName());
        Activity activity = Host.launch(next[0].intent);
        Host.idle(300);
        return activity;
    }

    private static boolean followListRequested() {
        return Host.server.requests().contains("GET /auth/api/v2/follow/list?source=mobile");
    }

    private static boolean isSynced(String key) {
        Realm realm = Realm.getDefaultInstance();
        Follow follow = Follow.find(realm, key);
        // Synced means the record exists and is not among getUnsyncedFollows; a missing record
        // counts as not synced.
        boolean synced = follow != null && Follow.getUnsyncedFollows(realm).indexOf(follow) < 0;
        // Only a boolean leaves the method, so closing the instance here leaves no Realm object in
        // use afterwards.
        realm.close();
        return synced;
    }

    /** The stored name of the author or tag with the local id, or null when it is not stored. */
    private static String category(String id) {
        Realm realm = Realm.getDefaultInstance();
        AuthorTagCategory category = AuthorTagCategory.find(realm, id);
        String name = category == null ? null : category.getName();
        realm.close();
        return name;
    }
}
