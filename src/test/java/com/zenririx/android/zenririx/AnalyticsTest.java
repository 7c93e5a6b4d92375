/*
 * Drives the app through Robolectric activity controllers against the stub server, then checks
 * what that server recorded. pageview reads the tracker's pageview bodies, and capping reads the
 * raw capping request lines. The home and logIn helpers walk the first-run launcher before any
 * article opens, so every test begins from a fresh-install state. unsynced reads queued events
 * from Realm to check offline queuing. otherDevice imitates a second device with plain HTTP calls
 * straight to the server. Most waits poll through Host.idleUntil with a 20-second limit.
 */
package com.zenririx.android.zenririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenririx.android.zenririx.data.realm.BeamSync;
import com.zenririx.android.zenririx.services.auth.LoginWithPassService;
import com.zenririx.android.zenririx.ui.articles.ArticleDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import fr.torralio.capping.Capping;
import fr.torralio.capping.internal.CappingLockStatusListener;
import io.realm.Realm;

/**
 * Reading analytics (lists and articles tracked, posted to the tracker, marked synced) and
 * the concurrent-reading limit (capping sessions while an article is open, a block from another
 * device), from the app's own starts against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Must equal the whole text of one home-list row, because find compares full TextView text and
     * home waits for it. The tests expect the article this row opens to have id 1001.
     */
    private static final String TITLE = "Vláda schválila rozpočet na budúci rok";
    /**
     * The subscriber's id that the app's hello must carry after the predplatitel login.
     * otherDevice sends the same id so the server counts both devices as one reader.
     */
    private static final String SUBSCRIBER_UUID = "0b6f3a52-8d1e-4c11-9a5e-5f2d1b7c9e01";

    /**
     * A fresh server per test starts with no tracker events or capping requests, so the first
     * recorded capping request can be taken as the hello.
     */
    @Before
    public void startServer() throws Exception {
        Host.startServer();
    }

    @After
    public void stopServer() {
        Host.server.stop();
    }

    // ---------------------------------------------------------------- reading analytics

    @Test
    public void homeAndArticleAreTrackedAndTheirEventsMarkedSynced() {
        MainActivity main = home();
        // pageview with a null id matches only list pageviews, so this waits for the home list's
        // load event.
        assertTrue(Host.idleUntil(() -> pageview("load", null) != null, 20000));
        assertEquals("https://zenririx.sk/", pageview("load", null).getAsJsonObject("user").get("url").getAsString());

        ActivityController<ArticleDetailActivity> article = openFromList(main, TITLE);
        // The article's load pageview is awaited before leaving, so the timespent checked later
        // belongs to a completed visit.
        assertTrue(Host.idleUntil(() -> pageview("load", "1001") != null, 20000));
        leave(article);

        // After leaving, timespent must carry an unload field and the Realm queue must be empty,
        // meaning every queued event was posted and marked synced.
        assertTrue(Host.idleUntil(() -> pageview("timespent", "1001") != null
                && pageview("timespent", "1001").getAsJsonObject("timespent").has("unload") && unsynced().isEmpty(), 20000));
    }

    @Test
    public void eventsMadeOfflineStayQueuedUntilTheNextSync() {
        MainActivity main = home();
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network info can be restored later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // The connectivity shadow now reports no active network, so the app sees itself offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        ActivityController<ArticleDetailActivity> article = openFromList(main, TITLE);
        // The match is a substring search on the stored JSON, so it depends on the exact key
        // spelling without spaces after the colons.
        assertTrue(Host.idleUntil(() -> unsynced().stream().anyMatch(json -> json.contains("\"action\":\"load\"") && json.contains("\"id\":\"1001\"")), 20000));
        // While offline, the load reaches the queue but not the tracker.
        assertEquals(null, pageview("load", "1001"));

        // The network is restored before leaving, so the sync at leave time can post both the
        // queued load and the new timespent.
        shadowOf(cm).setActiveNetworkInfo(online);
        leave(article);
        assertTrue(Host.idleUntil(() -> pageview("load", "1001") != null && pageview("timespent", "1001") != null && unsynced().isEmpty(), 20000));
    }

    // ---------------------------------------------------------------- concurrent-reading limit

    @Test
    public void readingAnArticleSaysHelloAndPingsAndLeavingItSaysBye() {
        // Logs in as a subscriber, then opens article 1001 directly by intent instead of from the
        // list.
        ActivityController<ArticleDetailActivity> article = articleAfterLogin("predplatitel@mail.example", "heslo123");
        // A ping only follows a hello, so once a ping is seen the hello is already recorded.
        assertTrue(Host.idleUntil(() -> capping("ping").size() > 0, 20000));
        String hello = Host.server.cappingRequests().get(0);
        // Only the start of the query (mode, user, this device) and its end are checked.
        // Parameters between them may vary.
        assertTrue(hello, hello.startsWith("GET /capping/hello?mode=reading&user=" + SUBSCRIBER_UUID + "&device=0123456789abcdef&"));
        assertTrue(hello, hello.endsWith("&determined=1"));

        leave(article);
        // Exactly one bye, not one per lifecycle step.
        assertTrue(Host.idleUntil(() -> capping("bye").size() == 1, 20000));
    }

    @Test
    public void anotherDeviceReadingBlocksTheReaderUntilItLeaves() throws Exception {
        ActivityController<ArticleDetailActivity> article = articleAfterLogin("predplatitel@mail.example", "heslo123");
        List<String> locks = new ArrayList<>();
        // Collects the capping library's lock names in the order they arrive. Changes made before
        // attachment are not recorded.
        CappingLockStatusListener listener = lock -> locks.add(lock.getName());
        Capping.Companion.getInstance(Host.app()).attachListener(listener);
        assertTrue(Host.idleUntil(() -> capping("ping").size() > 0, 20000));

        // The same user says hello from a second device with determined=1. The app is then
        // expected to report blocked and send stayTuned.
        otherDevice("hello", "&determined=1");
        assertTrue(Host.idleUntil(() -> locks.contains("blocked") && capping("stayTuned").size() > 0, 20000));

        otherDevice("bye", "");
        // locks is non-empty here because the previous wait saw blocked in it, so size minus one
        // is at least zero. The second hello is the app's return to reading.
        assertTrue(Host.idleUntil(() -> "unblocked".equals(locks.get(locks.size() - 1)) && capping("hello").size() == 2, 20000));
        // The hello after the block is sent with determined=0, unlike the first one.
        assertTrue(capping("hello").get(1).endsWith("&determined=0"));
        leave(article);
    }

    @Test
    public void aReaderWithoutSubscriptionHasNoCappingSession() {
        articleAfterLogin("citatel@mail.example", "citatel123");
        // A fixed idle replaces a condition because nothing is expected to arrive.
        Host.idle(1500);
        // No capping request from any device at all, not only from this one.
        assertEquals(new ArrayList<String>(), Host.server.cappingRequests());
    }

    // ---------------------------------------------------------------- helpers

    /**
     * The app from its launcher on a fresh install: past the first-run launcher without login, to the home list.
     * As on a device, the home screen is paused and stopped under the launcher and restarted, given its result and
     * resumed after it.
     */
    static MainActivity home() {
        // setup runs create, start and resume.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The first-run launcher is started for a result, which this waits for. Host.nextStarted
        // then consumes it.
        assertTrue(Host.idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 20000));
        ShadowActivity.IntentForResult started = Host.nextStarted(main);
        controller.pause();
        // The launcher is launched between pause and stop, matching a device's order.
        Activity launcher = Host.launch(started.intent);
        controller.stop();
        launcher.findViewById(R.id.subscription_continue_without).performClick();
        // Choosing to continue without a subscription shows a confirmation dialog. Its positive
        // button must be on screen before it is tapped.
        assertTrue(Host.idleUntil(() -> Host.onScreen(launcher.findViewById(R.id.dialogPositive)), 20000));
        launcher.findViewById(R.id.dialogPositive).performClick();
        // Gives the launcher time to finish before its result is collected.
        Host.idle(300);
        controller.restart();
        // The launcher's result is delivered after restart and before resume, the order in which a
        // device delivers it.
        Host.returnResult(main, started.intent, launcher);
        controller.resume();
        // Searches every text under the decor view until the list shows TITLE.
        assertTrue(Host.idleUntil(() -> Host.texts(main.getWindow().getDecorView()).contains(TITLE), 20000));
        return main;
    }

    /**
     * The app opens on its first-run launcher (setup loads, the device gets its token), where the
     * reader logs in with the app's login service.
     */
    static void logIn(String email, String password) {
        // This activity serves only to start the launcher. It is never paused or stopped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Host.idleUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null, 20000));
        Host.launch(Host.nextStarted(main).intent);
        // Login starts only once the app has stored its capping settings and device token.
        assertTrue(Host.idleUntil(() -> BaseApplication.getInstance().getSharedPrefsData().getCapping() != null
                && BaseApplication.getInstance().getSharedPrefsData().getDeviceToken() != null, 20000));
        // Recorded before login so the wait can tell that a new subscription load happened after
        // it. Objects.equals also accepts null when no load has happened yet.
        Date loaded = BaseApplication.getInstance().getSharedPrefsData().getLastSuccessSubscriptionLoad();
        LoginWithPassService.login(Host.app(), email, password);
        assertTrue(Host.idleUntil(() -> BaseApplication.getInstance().isUserLoggedIn()
                && !Objects.equals(loaded, BaseApplication.getInstance().getSharedPrefsData().getLastSuccessSubscriptionLoad()), 20000));
    }

    /** The reader logs in while the app runs, then opens an article. */
    private static ActivityController<ArticleDetailActivity> articleAfterLogin(String email, String password) {
        logIn(email, password);
        // Opens article 1001 by intent in normal mode, without going through the list.
        return Robolectric.buildActivity(ArticleDetailActivity.class, ArticleDetailActivity.getIntent(Host.app(), "1001",
                new ArticleDetailActivity.OpenData(ArticleDetailActivity.OpenMode.NORMAL), false, null, null)).setup();
    }

    /** Taps the list row with the title and shows the article it opens, its page loaded as a WebView would. */
    private static ActivityController<ArticleDetailActivity> openFromList(MainActivity main, String title) {
        // Climbs from the title's TextView to the nearest ancestor with a click listener, which is
        // taken as the row.
        View row = find(main.getWindow().getDecorView(), title);
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        // The click only records an intent. The article is built from that intent and set up here.
        ActivityController<ArticleDetailActivity> article = Robolectric.buildActivity(ArticleDetailActivity.class, Host.nextStarted(main).intent).setup();
        WebView web = article.get().findViewById(R.id.article_detail_web_view);
        // Robolectric renders nothing, so this waits until the article's HTML has been handed to
        // the WebView.
        assertTrue(Host.idleUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null, 20000));
        // Calls the client's onPageFinished by hand with the loaded base URL, as a real WebView
        // would after rendering.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
        return article;
    }

    /** Back from the article, as the system then pauses, stops and destroys it. */
    private static void leave(ActivityController<ArticleDetailActivity> article) {
        article.get().onBackPressed();
        // Back first, then pause, stop and destroy, in the order the system runs them.
        article.pause().stop().destroy();
    }

    /**
     * Depth-first in child order; returns the first TextView whose whole text equals the given
     * text, or null when none does.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The last pageview with the action that the tracker got, of the article (null: of a list). */
    private static JsonObject pageview(String action, String articleId) {
        // Every match overwrites found, so the last matching event is returned. Null means none
        // matched.
        JsonObject found = null;
        for (JsonObject event : Host.server.trackerEvents()) {
            JsonObject body = event.getAsJsonObject("body");
            // A list pageview is one whose body has no article object. Article ids are compared as
            // strings.
            boolean article = body.has("article") && body.get("article").isJsonObject();
            if (event.get("path").getAsString().equals("track/pageview") && action.equals(body.get("action").getAsString())
                    && (articleId == null ? !article : article && articleId.equals(body.getAsJsonObject("article").get("id").getAsString()))) {
                found = body;
            }
        }
        return found;
    }

    private static List<String> unsynced() {
        List<String> json = new ArrayList<>();
        Realm realm = Realm.getDefaultInstance();
        // Copies each row's JSON out before the Realm closes, because managed Realm objects cannot
        // be read after close.
        for (BeamSync row : BeamSync.getBeamEventsToSync(realm)) json.add(row.json);
        realm.close();
        return json;
    }

    /** The app's capping requests of the operation (the other device's left out). */
    private static List<String> capping(String op) {
        List<String> found = new ArrayList<>();
        for (String request : Host.server.cappingRequests()) {
            // The op is matched with the trailing question mark, so one op name cannot match a
            // longer one. The device id is matched between ampersands, which leaves out tablet-2's
            // requests.
            if (request.startsWith("GET /capping/" + op + "?") && request.contains("&device=0123456789abcdef&")) found.add(request);
        }
        return found;
    }

    /** The same subscriber reading on another device: its requests go straight to the capping server. */
    private static void otherDevice(String op, String extra) throws Exception {
        // Uses the hello query shape with the other device's id. extra is appended as given, so it
        // must begin with an ampersand or be empty.
        URL url = new URL(Host.server.url() + "/capping/" + op + "?mode=reading&user=" + SUBSCRIBER_UUID
                + "&device=tablet-2&tolerance=0&brand=YOUR_CAPPING_API_KEY" + extra);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Reads the whole response so the request completes before returning. An error status
        // makes getInputStream throw, which fails the test.
        try (InputStream in = connection.getInputStream()) {
            in.readAllBytes();
        }
    }
}
