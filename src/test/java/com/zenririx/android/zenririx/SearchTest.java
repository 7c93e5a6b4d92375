/*
 * Robolectric tests that drive the search screen the way a reader reaches it. Each test builds the
 * main activity, taps the search icon, launches the intent that tap started and types into the
 * search field. The helper server is started before and stopped after every test, so its request
 * log shows which searches the app sent. The tests cover the popular content shown before typing,
 * the delayed search, paging as the list scrolls, the no-result screen with its mail link, and
 * queries too short to search.
 */
package com.zenririx.android.zenririx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenririx.android.zenririx.ui.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

/** Search, opened from the icon on Home, against the stub server's search/. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void startServer() throws Exception {
        Host.startServer();
    }

    @After
    public void stopServer() {
        Host.server.stop();
    }

    @Test
    public void searchIconOnHomeFindsAuthorsTagsAndPostsAfterThePause() {
        Activity search = openSearchFromHome();
        // Before anything is typed the list already holds the popular content; only its first four
        // row texts are pinned, so the rows after them may change freely.
        assertEquals(List.of("Popular", "Vláda", "Follow", "Klíma"), Host.texts(search.findViewById(R.id.recycler)).subList(0, 4));

        type(search, "klím");
        // After 900 ms on the main looper and a run of the started services there must still be no
        // request, so the search waits longer than 900 ms after the last change; idleUntil below
        // then lets the rest of the pause pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        Host.runStartedServices();
        assertFalse(searched());
        assertTrue(Host.idleUntil(() -> Host.texts(search.findViewById(R.id.recycler)).containsAll(
                List.of("Topic", "Klíma", "Articles", "Vláda schválila rozpočet na budúci rok")), 10000));
        // The query goes out percent-encoded as UTF-8, where í becomes %C3%AD, followed by
        // type=all and the theme parameter.
        assertTrue(Host.server.requests().contains("GET /restv3/search/?query=kl%C3%ADm&type=all&theme=dn-3-sk"));
    }

    @Test
    public void resultsPageOnAsTheReaderScrollsToTheEnd() {
        Activity search = openSearchFromHome();
        RecyclerView recycler = search.findViewById(R.id.recycler);
        // "na", a preposition, is in 7 of the server's posts and in the name of one author: the page holds 5 posts
        type(search, "na ");
        // The trailing space makes the query three characters long, the shortest that still
        // searches (the two-character test below sends nothing); the first page comes back as nine
        // rows.
        assertTrue(Host.idleUntil(() -> recycler.getAdapter().getItemCount() == 9, 10000));
        assertEquals(List.of("Author", "Jana Ukážková"), Host.texts(recycler).subList(0, 2));

        recycler.scrollBy(0, 20000);
        // Scrolling far past the end asks for the next page; the two posts left of the seven bring
        // the count from 9 to 11.
        assertTrue(Host.idleUntil(() -> recycler.getAdapter().getItemCount() == 11, 10000));
        recycler.scrollBy(0, 20000);
        Host.idle(300);
        assertTrue(Host.texts(recycler).contains("Slovan vyhral derby"));
        // The second scroll reaches the end with all seven posts loaded, and exactly two search
        // requests show that no third page was asked for.
        assertEquals(2, Host.server.requests().stream().filter(request -> request.startsWith("GET /restv3/search/")).count());
    }

    @Test
    public void queryWithoutResultOffersToWriteToSupport() {
        Activity search = openSearchFromHome();
        type(search, "xyzzy");
        // The third subtitle line of the empty state is the link to support; waiting for it also
        // shows the search finished with no results.
        assertTrue(Host.idleUntil(() -> Host.onScreen(search.findViewById(R.id.no_data_subtitle_three)), 10000));
        assertTrue(Host.texts(search.getWindow().getDecorView()).contains(search.getString(R.string.search_no_data_title)));

        search.findViewById(R.id.no_data_subtitle_three).performClick();
        // peekNextStartedActivity leaves the mail intent in place, so getNextStartedActivity can
        // take it next.
        assertTrue(Host.idleUntil(() -> shadowOf(search).peekNextStartedActivity() != null, 5000));
        Intent mail = shadowOf(search).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Only the start of the subject is fixed; whatever follows it is not checked.
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).startsWith(search.getString(R.string.settings_other_help_no_search_results)));
    }

    @Test
    public void queryShorterThanThreeCharactersDoesNotSearchAndShowsThePopularTags() {
        Activity search = openSearchFromHome();
        type(search, "kl");
        // 1.5 s is well past the search pause, so the missing request comes from the length rule,
        // not from the delay.
        Host.idle(1500);
        assertFalse(searched());
        assertEquals("Popular", Host.texts(search.findViewById(R.id.recycler)).get(0));

        // the keyboard's search action on the short query
        ((EditText) search.findViewById(R.id.search_edittext)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Host.idle(500);
        assertFalse(searched());
        // The refresh indicator stays off, so the keyboard action on the short query started no
        // load.
        assertFalse(((SwipeRefreshLayout) search.findViewById(R.id.swipe_refresh)).isRefreshing());
    }

    /** Starts the app, taps the search icon on Home and opens the screen it asks for. */
    private static Activity openSearchFromHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle(300);
        // The first start of the app opens a launcher screen first; taking it off the started list
        // leaves the search screen as the next intent.
        Host.nextStarted(main); // the first-run launcher
        View icon = main.findViewById(R.id.search_click);
        // The icon waits up to 5 s to be on screen before it is tapped.
        assertTrue(Host.idleUntil(() -> Host.onScreen(icon), 5000));
        icon.performClick();
        ShadowActivity.IntentForResult started = Host.nextStarted(main);
        assertEquals(SearchActivity.class.getName(), started.intent.getComponent().getClassName());
        // Robolectric only records the started intent, so the search screen is launched by hand
        // from it.
        Activity search = Host.launch(started.intent);
        Host.idle(300);
        return search;
    }

    private static void type(Activity search, String text) {
        ((EditText) search.findViewById(R.id.search_edittext)).setText(text);
    }

    private static boolean searched() {
        // Any GET on the search path counts, whatever its query.
        return Host.server.requests().stream().anyMatch(request -> request.startsWith("GET /restv3/search/"));
    }
}
