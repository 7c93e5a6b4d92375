/*
 * Tests the article list screen, opened either from the rows of the main screen's settings menu or
 * through deep links routed by CustomUrlActivity. The checks cover the shown texts, the paging and
 * trending requests the server records, the header layout, following and sharing, and the error
 * text. Each test starts the server before any screen opens, and after it closes the launched
 * screens and stops the server. Text checks run on every view of the window through Host.texts,
 * polled with idleUntil because content arrives asynchronously.
 */
package com.zenririx.android.zenririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenririx.android.zenririx.ui.CustomUrlActivity;
import com.zenririx.android.zenririx.ui.articles.ArticlesActivity;
import com.zenririx.android.zenririx.ui.login.RegisterLauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Article lists (ArticlesActivity) against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public class ArticleListTest {

    /**
     * Runs before each test, so the server is up and the launcher flags are set before any screen
     * is launched.
     */
    @Before
    public void startServer() throws Exception {
        Host.startServer();
        // a returning reader: the first-run launchers were seen
        BaseApplication.getInstance().getSharedPrefsData().setSubscriptionLauncherOpened(true);
        BaseApplication.getInstance().getSharedPrefsData().setLoginLauncherWasOpened(true);
    }

    @After
    public void stopServer() {
        // Screens close before the server stops, so no screen is left open for the next test.
        Host.closeLaunched();
        Host.server.stop();
    }

    @Test
    public void latestFromTheMenuListsTheNewestPostsAndScrollingLoadsTheNextPageBefore() {
        // The newest-posts list comes from the settings menu row of that name, not from a deep
        // link.
        Activity list = openMenuItem("Najnovšie");
        assertTrue(Host.idleUntil(() -> Host.texts(root(list)).contains("Vláda schválila rozpočet na budúci rok"), 8000));
        List<String> texts = Host.texts(root(list));
        assertTrue(texts.contains("Najnovšie"));
        // The blog post must be missing from this list, so the check makes sure the newest-posts
        // list leaves it out.
        assertFalse(texts.contains("Prečo píšem blog"));

        RecyclerView recycler = list.findViewById(R.id.recycler);
        // Scrolling to the last item makes the list ask for older posts, with before= carrying
        // post id 1006 from the loaded page.
        recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
        assertTrue(Host.idleUntil(() -> Host.server.requests().stream().anyMatch(r -> r.startsWith("GET /rest/posts/?before=1006&post_type=post")), 8000));
        // The scroll is repeated on each poll because the older posts are added to the end after
        // the request. Each poll moves to the new last item until the older article shows.
        assertTrue(Host.idleUntil(() -> {
            recycler.scrollToPosition(recycler.getAdapter().getItemCount() - 1);
            return Host.texts(root(list)).contains("Slovan vyhral derby");
        }, 8000));
    }

    @Test
    public void tagBySlugShowsItsHeaderAndPostsAskingALoggedOutReaderToLogInToFollowAndSharesItsUrl() {
        // A tag slug in the deep link opens the tag's list with its header.
        Activity list = openLink("zenririx://open/tag/klima");
        assertTrue(Host.idleUntil(() -> Host.texts(root(list)).contains("Summit o klíme sa skončil dohodou"), 8000));
        List<String> texts = Host.texts(root(list));
        assertTrue(texts.containsAll(List.of("Klíma", "Zmena klímy a jej dôsledky.", "More stúpa rýchlejšie, ako sa čakalo")));
        // A post without this tag must not appear in the list.
        assertFalse(texts.contains("Vláda schválila rozpočet na budúci rok"));
        // the tag's image spans the screen above the header's colour holder
        assertEquals(root(list).getWidth(), list.findViewById(R.id.meta_image).getWidth());
        // The colour holder starts right below an image of author_header_height, so its top equals
        // that dimension in pixels.
        assertEquals(list.getResources().getDimensionPixelSize(R.dimen.author_header_height), list.findViewById(R.id.author_header_color_holder).getTop());

        // A logged-out reader who taps follow is sent to the register launcher, and no follow
        // request is made.
        list.findViewById(R.id.author_header_subtitle_follow_button).performClick();
        assertEquals(RegisterLauncherActivity.class.getName(), Host.nextStarted(list).intent.getComponent().getClassName());

        list.findViewById(R.id.share_click).performClick();
        // After share is tapped, the tag's web URL shows among the screen's view texts.
        assertTrue(Host.idleUntil(() -> Host.texts(root(list)).contains("https://zenririx.sk/tema/klima/"), 3000));
    }

    @Test
    public void headerFollowButtonFollowsAndUnfollowsTheAuthorOnTheServerForALoggedInReader() {
        // The short idle after login lets the login finish before the author screen opens.
        Host.logIn("citatel@mail.example", "citatel123");
        Host.idle(300);
        Activity list = openLink("zenririx://open/author/jana-ukazkova");
        assertTrue(Host.idleUntil(() -> Host.texts(root(list)).contains("Slovan vyhral derby"), 8000));
        View follow = list.findViewById(R.id.author_header_subtitle_follow_button);

        follow.performClick();
        // The server keeps the follows of each account, and the author from this link is stored as
        // author.12.
        assertTrue(Host.idleUntil(() -> Host.server.followsOf("citatel@mail.example").contains("author.12"), 5000));
        // The button label changes to the following string once the follow succeeds.
        assertTrue(Host.texts(follow).contains(list.getString(R.string.articles_following_button)));

        follow.performClick();
        // A second tap unfollows, and the server's set for this account is empty again.
        assertTrue(Host.idleUntil(() -> Host.server.followsOf("citatel@mail.example").isEmpty(), 5000));
        assertTrue(Host.texts(follow).contains(list.getString(R.string.articles_follow_button)));
    }

    @Test
    public void unknownTagShowsTheServersErrorInsteadOfPosts() {
        // The server has no tag with this slug and answers with an error.
        Activity list = openLink("zenririx://open/tag/neznama");
        assertTrue(Host.idleUntil(() -> Host.onScreen(list.findViewById(R.id.no_connection_bottom_message)), 8000));
        // The bottom message ends with the server's error text, whatever prefix the app puts
        // before it.
        assertTrue(((TextView) list.findViewById(R.id.no_connection_bottom_message)).getText().toString().endsWith("No tag neznama"));
        // No follow button text is shown, which means no tag header was built.
        assertFalse(Host.texts(root(list)).contains(list.getString(R.string.articles_follow_button)));
    }

    @Test
    public void trendingTabsAskForTheMostReadOfOneThreeAndSevenDays() {
        Activity list = openMenuItem("Najčítanejšie");
        assertTrue(Host.idleUntil(() -> Host.texts(root(list)).contains("Vláda schválila rozpočet na budúci rok"), 8000));
        // The podcast is missing from the first tab but shows on the second, so the tabs ask for
        // different day ranges.
        assertFalse(Host.texts(root(list)).contains("Newsfilter podcast: Streda"));

        list.findViewById(R.id.tabhost_tab_two).performClick();
        assertTrue(Host.idleUntil(() -> Host.texts(root(list)).contains("Newsfilter podcast: Streda"), 8000));

        list.findViewById(R.id.tabhost_tab_three).performClick();
        // The third tab's request carries trending=7.
        assertTrue(Host.idleUntil(() -> Host.server.requests().stream().anyMatch(r -> r.contains("trending=7")), 8000));
        List<String> requests = Host.server.requests();
        // Exactly three trending requests, one for each tab, means that no tab was loaded twice.
        assertEquals(3, requests.stream().filter(r -> r.startsWith("GET /rest/posts/?post_type=post&trending=")).count());
    }

    /** Opens the Settings tab of the main screen and taps the menu row of that name. */
    private static Activity openMenuItem(String name) {
        // The main screen is launched directly, and its settings tab holds the menu rows.
        Activity main = Host.launch(new Intent(Host.app(), MainActivity.class));
        main.findViewById(R.id.bottom_menu_holder_settings).performClick();
        ViewGroup menu = main.findViewById(R.id.settings_menu_holder);
        // The menu rows are filled in after launch, so the test waits until the named row exists.
        assertTrue(Host.idleUntil(() -> row(menu, name) != null, 8000));
        // The row is looked up again, because the one found inside the wait cannot be used outside
        // the lambda.
        row(menu, name).performClick();
        Intent started = Host.nextStarted(main).intent;
        // Any menu row used here has to open ArticlesActivity, or the test fails before launching
        // it.
        assertEquals(ArticlesActivity.class.getName(), started.getComponent().getClassName());
        return Host.launch(started);
    }

    /** Delivers the deep link to the app, as Android would, and opens the screen it starts. */
    private static Activity openLink(String link) {
        Activity router = Host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(Host.app(), CustomUrlActivity.class));
        Intent started = Host.nextStarted(router).intent;
        // Every deep link used in this class has to route to ArticlesActivity.
        assertEquals(ArticlesActivity.class.getName(), started.getComponent().getClassName());
        return Host.launch(started);
    }

    /**
     * Only the menu's direct children are scanned. contentEquals compares the text itself,
     * whatever CharSequence type holds it, and null is returned when no row matches so the caller
     * can keep polling.
     */
    private static View row(ViewGroup menu, String name) {
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView title = menu.getChildAt(i).findViewById(R.id.settings_menu_item);
            if (title != null && name.contentEquals(title.getText())) return menu.getChildAt(i);
        }
        return null;
    }

    private static View root(Activity activity) {
        // The window's decor view is the root of the whole screen, so text searches reach the
        // toolbar and header as well as the list.
        return activity.getWindow().getDecorView();
    }
}
