/*
 * Checks the launcher's data paths against the stub server: setup storing menu, assets and
 * tracking settings, the Home feed with its live item and pull-to-refresh, the audio widget's
 * place in a short feed, and the Recommended tab both logged out and logged in with paging. Before
 * each test, preferences mark the launcher screens and notification dialog as already seen, so
 * MainActivity is built straight into its tabs. Fragments are found by class in the activity's
 * fragment manager, and server traffic is checked through the recorded request lines, such as "GET
 * /rest/home/".
 */
package com.zenririx.android.zenririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.zenririx.android.zenririx.callers.FollowsCaller;
import com.zenririx.android.zenririx.data.SharedPreferencesData;
import com.zenririx.android.zenririx.data.realm.Asset;
import com.zenririx.android.zenririx.data.realm.Menu;
import com.zenririx.android.zenririx.ui.adapters.ArticlesAdapter;
import com.zenririx.android.zenririx.ui.follow.FollowOptionsActivity;
import com.zenririx.android.zenririx.ui.menu.HomeFragment;
import com.zenririx.android.zenririx.ui.menu.RecommendedFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import io.realm.Realm;

/** Setup load, Home feed, Recommended feed, from the launcher against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class HomeTest {

    @Before
    public void startServer() throws Exception {
        Host.startServer();
        // past the first-run screens (StartTest walks them)
        SharedPreferencesData prefs = BaseApplication.getInstance().getSharedPrefsData();
        prefs.setSubscriptionLauncherOpened(true);
        prefs.setLoginLauncherWasOpened(true);
        prefs.setNotificationDialogOpened(true);
    }

    @After
    public void stopServer() {
        Host.server.stop();
    }

    /**
     * Returns the first fragment of the class in the activity's fragment manager; if none is
     * there, it fails with an AssertionError naming the class.
     */
    private static <T extends Fragment> T fragment(MainActivity main, Class<T> cls) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError(cls.getSimpleName());
    }

    /**
     * Number of recorded request lines that start with the prefix, for example every "GET
     * /rest/home/..." request so far.
     */
    private static long count(String prefix) {
        return Host.server.requests().stream().filter(r -> r.startsWith(prefix)).count();
    }

    @Test
    public void setupStoresMenuTrackerCappingAndDownloadsAssets() {
        Robolectric.buildActivity(MainActivity.class).setup();
        SharedPreferencesData prefs = BaseApplication.getInstance().getSharedPrefsData();
        // Setup loads asynchronously after MainActivity is created, so isSetupLoaded is awaited
        // before Realm and preferences are read.
        assertTrue(Host.idleUntil(() -> BaseApplication.getInstance().isSetupLoaded(), 15000));

        Realm realm = Realm.getDefaultInstance();
        assertFalse(Menu.getAll(realm).isEmpty());
        List<Asset> assets = realm.where(Asset.class).findAll();
        // The stub's setup yields three assets, and each must have been downloaded to a non-empty
        // file.
        assertEquals(3, assets.size());
        for (Asset asset : assets) assertTrue(asset.getFile().length() > 0);
        // Tracker and capping URLs must point at the stub server, whose URL startServer put into
        // the "zenririx.server" property.
        assertTrue(prefs.getTracker().getUrl().startsWith(Host.server.url()));
        assertTrue(prefs.getCapping().getBaseUrl().startsWith(Host.server.url()));
        assertNotNull(prefs.getAudioCategory());
    }

    @Test
    public void homeListsServerPostsWithLiveStickyAndRefreshLoadsAgain() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = fragment(main, HomeFragment.class);
        // The wait's result is ignored; the assertion below repeats the check with the visible
        // texts as its failure message.
        Host.idleUntil(() -> Host.texts(home.getView()).containsAll(
                List.of("Vláda schválila rozpočet na budúci rok", "Voľby 2025 naživo")), 8000);
        assertTrue(Host.texts(home.getView()).toString(), Host.texts(home.getView()).containsAll(
                List.of("Vláda schválila rozpočet na budúci rok", "Voľby 2025 naživo")));
        assertFalse("blogs stay off Home", Host.texts(home.getView()).contains("Prečo píšem blog"));
        // the LIVE badge lies over the gap the live's first line leaves for it
        View badge = (View) home.getView().findViewById(R.id.live_badge_text).getParent();
        TextView liveText = home.getView().findViewById(R.id.live_text);
        int[] badgeAt = new int[2], textAt = new int[2];
        badge.getLocationOnScreen(badgeAt);
        liveText.getLocationOnScreen(textAt);
        // The badge is live_small_width wide, starts at the same x as the live text, and its top
        // lies less than one line below the text's top.
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.live_small_width), badge.getWidth());
        assertEquals(textAt[0], badgeAt[0]);
        assertTrue(badgeAt[1] - textAt[1] < liveText.getLineHeight());

        // Baseline of Home requests, so a refresh must add at least one more.
        long loads = count("GET /rest/home/");
        SwipeRefreshLayout refresh = home.getView().findViewById(R.id.holder);
        // the pull gesture ends in the layout's listener
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        assertTrue(Host.idleUntil(() -> count("GET /rest/home/") > loads, 5000));
    }

    @Test
    public void homeWithAFeedOfThreePostsListsThemWithTheAudioWidgetBeforeTheFooter() throws Exception {
        // The server restarts on data trimmed to the first three posts: removing index 3 while
        // more than three remain turns, say, 10 posts into 3.
        Host.restartServer(data -> {
            JsonArray posts = data.getAsJsonArray("posts");
            while (posts.size() > 3) posts.remove(3);
        });

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = fragment(main, HomeFragment.class);
        RecyclerView list = home.getView().findViewById(R.id.recycler);
        assertTrue(Host.idleUntil(() -> Host.texts(home.getView()).contains("Inflácia klesla na tri percentá"), 8000));
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // The last adapter item is the footer, and the audio widget sits right before it.
        assertEquals(ArticlesAdapter.VIEW_TYPE_FOOTER, adapter.getItemViewType(adapter.getItemCount() - 1));
        assertEquals(ArticlesAdapter.VIEW_TYPE_AUDIO_WIDGET, adapter.getItemViewType(adapter.getItemCount() - 2));
    }

    @Test
    public void recommendedLoggedOutOffersFollowOptions() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The Recommended tab is opened by its bottom-menu item; logged out, its empty state
        // offers a button.
        main.findViewById(R.id.bottom_menu_holder_recommended).performClick();
        RecommendedFragment recommended = fragment(main, RecommendedFragment.class);
        View button = recommended.getView().findViewById(R.id.no_data_button);
        assertTrue(Host.idleUntil(() -> Host.onScreen(button), 5000));
        button.performClick();
        // nextStarted keeps only intents for the app's own package, so this asserts the app's
        // follow options screen was started.
        assertEquals(FollowOptionsActivity.class.getName(), Host.nextStarted(main).intent.getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void recommendedListsFollowedPostsAndLoadsTheNextPage() throws Exception {
        // Logs in before MainActivity is built, so the Recommended tab opens already logged in.
        Host.logIn("predplatitel@mail.example", "heslo123");
        // followed on another device: six followed posts now, one more than a page
        BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(FollowsCaller.class)
                .follow(BaseApplication.getInstance().getAuthTokenHeaderValue(), "tag.21", "web").execute();

        // MainActivity is built only after the extra follow went up through the server, so
        // Recommended shows the followed posts including it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_menu_holder_recommended).performClick();
        RecommendedFragment recommended = fragment(main, RecommendedFragment.class);
        RecyclerView list = recommended.getView().findViewById(R.id.recycler);
        Host.idleUntil(() -> Host.texts(recommended.getView()).contains("Vláda schválila rozpočet na budúci rok"), 8000);
        assertTrue(Host.texts(recommended.getView()) + " " + Host.server.requests(), Host.texts(recommended.getView()).contains("Vláda schválila rozpočet na budúci rok"));
        // The first page is requested without a "before=" parameter; paged requests carry one.
        assertFalse(Host.server.requests().stream().anyMatch(r -> r.startsWith("GET /rest/followed/") && r.contains("before=")));

        // Scrolling to the last item is what makes the list ask for the next page, which a
        // "before=" request then shows.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(Host.idleUntil(() -> Host.server.requests().stream()
                .anyMatch(r -> r.startsWith("GET /rest/followed/") && r.contains("before=")), 5000));
    }
}
