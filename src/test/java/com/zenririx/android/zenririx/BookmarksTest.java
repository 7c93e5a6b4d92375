/*
 * Tests a reader's bookmark lists with Robolectric against a stub server that keeps bookmarks per
 * user. Most tests log in through the login service, open the main screen, then tap or long-click
 * the bookmark icon on Home tiles or read the Bookmarks tab. They then check the server's stored
 * status for a user, post and type, or count a post's downloaded content images from Realm. Going
 * offline and back is simulated by swapping the shadowed active network info and calling every
 * registered network callback.
 */
package com.zenririx.android.zenririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.auth.LoginWithPassService;
import com.zenririx.android.zenririx.services.bookmarks.BookmarksService;
import com.zenririx.android.zenririx.ui.login.RegisterLauncherActivity;
import com.zenririx.android.zenririx.ui.menu.BookmarksFragment;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/** Read later, archive and read of a reader, kept on the stub server's bookmarks API. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest {

    /**
     * The reader most tests log in as, with the password heslo123.
     */
    private static final String READER = "predplatitel@mail.example";
    /**
     * The title on post 1001's tile, used to find that tile's bookmark icon.
     */
    private static final String BUDGET = "Vláda schválila rozpočet na budúci rok";

    @Before
    public void startServer() throws Exception {
        Host.startServer();
    }

    @After
    public void stopServer() {
        // Only the server is stopped. The screens these tests open are not tracked.
        Host.server.stop();
    }

    @Test
    public void readerSavesAPostForLaterBesideTheServersListAndItsImagesAreDownloaded() {
        MainActivity main = startLoggedIn(READER, "heslo123");
        View tab = bookmarksTab(main);
        // Each of the three sub-tabs is checked for the posts from the server that it must list
        // before the first tab is shown again.
        assertTrue(Host.idleUntil(() -> Host.texts(tab).containsAll(List.of("Summit o klíme sa skončil dohodou", "Newsfilter podcast: Streda")), 8000));
        tab.findViewById(R.id.tabhost_tab_two).performClick();
        assertTrue(Host.idleUntil(() -> Host.texts(tab).contains("Slovan vyhral derby"), 3000));
        tab.findViewById(R.id.tabhost_tab_three).performClick();
        assertTrue(Host.idleUntil(() -> Host.texts(tab).containsAll(List.of("Inflácia klesla na tri percentá", "Slovan vyhral derby")), 10000));
        tab.findViewById(R.id.tabhost_tab_one).performClick();

        main.findViewById(R.id.bottom_menu_holder_home).performClick();
        assertTrue(Host.idleUntil(() -> iconOf(main, BUDGET) != null, 10000));
        // A long click saves the post for later, which the server must record as a new read_later
        // bookmark of 1001.
        iconOf(main, BUDGET).performLongClick();
        assertTrue(Host.idleUntil(() -> "new".equals(status(READER, "1001", "read_later")), 10000));

        main.findViewById(R.id.bottom_menu_holder_bookmarks).performClick();
        // The fresh save must be listed above the server's summit post. Its index must be found
        // and be smaller than the summit post's index.
        assertTrue(Host.idleUntil(() -> Host.texts(tab).indexOf(BUDGET) >= 0
                && Host.texts(tab).indexOf(BUDGET) < Host.texts(tab).indexOf("Summit o klíme sa skončil dohodou"), 3000));
        // the images in the content of the saved articles that have any, for reading them offline
        assertTrue(Host.idleUntil(() -> offlineImages("1001") == 1 && offlineImages("1002") == 1, 10000));
    }

    @Test
    public void refreshingTheTabFetchesThePostsOfBookmarksMadeElsewhereWithTheirImages() {
        logIn(READER, "heslo123");
        BookmarksService.forceLoadBookmarks(Host.app()); // what pulling the Bookmarks tab down does
        assertTrue(Host.idleUntil(() -> offlineImages("1002") == 1, 10000));
        // The posts of the server's bookmarks, 1002 and 1006, are fetched in one request, with the
        // ids joined by an encoded comma (%2C).
        assertTrue(Host.server.requests().contains("GET /rest/posts/?id=1002%2C1006&theme=dn-3-sk"));
    }

    @Test
    public void bookmarkDialogMovesAPostToTheArchiveAndRemovesIt() {
        MainActivity main = startLoggedIn("citatel@mail.example", "citatel123");
        assertTrue(Host.idleUntil(() -> iconOf(main, BUDGET) != null, 8000));
        iconOf(main, BUDGET).performLongClick();
        assertTrue(Host.idleUntil(() -> "new".equals(status("citatel@mail.example", "1001", "read_later")), 10000));

        // A tap on the icon opens the bookmark dialog. Archive adds the archive bookmark, and the
        // read-later row of a second dialog removes the read-later one.
        iconOf(main, BUDGET).performClick();
        main.findViewById(R.id.bookmark_dialog__archive_holder).performClick();
        iconOf(main, BUDGET).performClick();
        main.findViewById(R.id.bookmark_dialog__read_later_holder).performClick();
        assertTrue(Host.idleUntil(() -> "new".equals(status("citatel@mail.example", "1001", "archive"))
                && "deleted".equals(status("citatel@mail.example", "1001", "read_later")), 10000));
        main.onBackPressed();
        View tab = bookmarksTab(main);
        tab.findViewById(R.id.tabhost_tab_two).performClick();
        // The second sub-tab lists the archived post.
        assertTrue(Host.idleUntil(() -> Host.texts(tab).contains(BUDGET), 3000));

        main.findViewById(R.id.bottom_menu_holder_home).performClick();
        Host.idle(300);
        iconOf(main, BUDGET).performClick();
        main.findViewById(R.id.bookmark_dialog__archive_holder).performClick();
        // Archiving again from the dialog marks the archive bookmark as deleted.
        assertTrue(Host.idleUntil(() -> "deleted".equals(status("citatel@mail.example", "1001", "archive")), 10000));
        main.onBackPressed();
        // The returned view is not kept; the check below reads tab from the first opening.
        bookmarksTab(main);
        assertTrue(Host.idleUntil(() -> Host.texts(tab).contains(main.getString(R.string.bookmarks_archive_no_data_title)), 3000));
    }

    @Test
    public void postSavedOfflineIsShownAtOnceAndSyncedWhenTheConnectionReturns() {
        MainActivity main = startLoggedIn(READER, "heslo123");
        assertTrue(Host.idleUntil(() -> iconOf(main, BUDGET) != null, 8000));
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the network and its connected info, so the connection can be restored later.
        android.net.Network network = cm.getActiveNetwork();
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        // Tells every registered callback that the network is lost, as the system would.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) callback.onLost(network);
        Host.idle(100);

        iconOf(main, BUDGET).performLongClick();
        View tab = bookmarksTab(main);
        assertTrue(Host.idleUntil(() -> Host.texts(tab).contains(BUDGET), 3000));
        // Offline, the post is listed at once while the server still has no bookmark for it.
        assertEquals(null, status(READER, "1001", "read_later"));

        // Restores the saved info and reports the network as internet-capable and validated to
        // every callback, which starts the sync.
        shadowOf(cm).setActiveNetworkInfo(online);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) callback.onCapabilitiesChanged(network, capabilities);
        assertTrue(Host.idleUntil(() -> "new".equals(status(READER, "1001", "read_later")), 8000));
        assertTrue(Host.texts(tab).contains(BUDGET));
    }

    @Test
    public void loggedOutTheTabIsEmptyAndReadLaterAsksToLogIn() {
        // Built with no login and no first-run flags set, so the first-run launcher starts.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle(300);
        Host.nextStarted(main); // the first-run launcher
        View tab = bookmarksTab(main);
        assertTrue(Host.idleUntil(() -> Host.texts(tab).contains(main.getString(R.string.bookmarks_read_later_no_data_title)), 3000));

        main.findViewById(R.id.bottom_menu_holder_home).performClick();
        assertTrue(Host.idleUntil(() -> iconOf(main, BUDGET) != null, 8000));
        iconOf(main, BUDGET).performLongClick();
        // Without a login, a long click opens the register screen and sends no bookmark to the
        // server.
        assertEquals(RegisterLauncherActivity.class.getName(), Host.nextStarted(main).intent.getComponent().getClassName());
        assertFalse(Host.server.requests().stream().anyMatch(request -> request.startsWith("POST /bookmarks/")));
    }

    /** Logs in through the app's login service and waits for its answer, as the login screen does. */
    private static void logIn(String email, String password) {
        LoginWithPassService.login(Host.app(), email, password);
        // Waits for the sticky login answer, then removes it so that a later login waits for its
        // own answer. isOk must be true.
        assertTrue(Host.idleUntil(() -> EventBus.getDefault().getStickyEvent(LoginWithPassService.LoginResponse.class) != null, 10000));
        assertTrue(EventBus.getDefault().removeStickyEvent(LoginWithPassService.LoginResponse.class).isOk());
    }

    private static MainActivity startLoggedIn(String email, String password) {
        logIn(email, password);
        // The main screen is built only after login, so it starts logged in.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle(300);
        return main;
    }

    /** Taps the Bookmarks tab in the bottom menu and gives the tab's view. */
    private static View bookmarksTab(MainActivity main) {
        main.findViewById(R.id.bottom_menu_holder_bookmarks).performClick();
        Host.idle(300);
        // Returns the view of the first BookmarksFragment among the attached fragments, and fails
        // the test if there is none.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BookmarksFragment) return fragment.getView();
        }
        throw new AssertionError("no Bookmarks tab");
    }

    /** The bookmark icon of the shown tile with the title, or null. */
    private static View iconOf(MainActivity main, String title) {
        View icon = iconIn(main.getWindow().getDecorView(), title);
        // iconIn can return the title view itself when no enclosing group holds an icon, so only a
        // view with the bookmark icon's id counts.
        return icon != null && icon.getId() == R.id.article_bookmark_icon ? icon : null;
    }

    private static View iconIn(View view, String title) {
        // Matches a text view with exactly the title that is on screen.
        if (view instanceof TextView && title.contentEquals(((TextView) view).getText()) && Host.onScreen(view)) return view;
        if (!(view instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View found = iconIn(group.getChildAt(i), title);
            // Results rise from the innermost group outward, so the nearest group that holds a
            // bookmark icon, which is the tile, swaps the matched title for its icon. The id check
            // keeps outer groups from swapping it again.
            if (found != null && found.getId() != R.id.article_bookmark_icon && group.findViewById(R.id.article_bookmark_icon) != null) {
                return group.findViewById(R.id.article_bookmark_icon);
            }
            if (found != null) return found;
        }
        return null;
    }

    /** The status ("new" or "deleted") of the user's bookmark of the post on the server, or null. */
    private static String status(String email, String postId, String type) {
        for (JsonObject bookmark : Host.server.bookmarksOf(email)) {
            // The first bookmark of the user that matches both the post's remote id and the type
            // decides the status.
            if (postId.equals(bookmark.get("remote_id").getAsString()) && type.equals(bookmark.get("type").getAsString())) {
                return bookmark.get("status").getAsString();
            }
        }
        return null;
    }

    /** How many images of the post's content the article screen would show from downloaded files. */
    private static int offlineImages(String postId) {
        Realm realm = Realm.getDefaultInstance();
        try {
            Post post = Post.find(realm, postId);
            // A post missing from Realm counts as 0. The finally block closes the instance even
            // when the count throws.
            return post == null ? 0 : post.getContentImageOfflineListForWebView(Host.app()).size();
        } finally {
            realm.close();
        }
    }
}
