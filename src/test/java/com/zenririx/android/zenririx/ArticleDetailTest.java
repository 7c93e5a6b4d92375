/*
 * Tests the article detail screen by reaching it through deep links or a tile tap, then checking
 * the HTML the app loads into the page, the assets and javascript: calls that go with it, the
 * links it handles itself and the comments screen. Every test starts the server before any screen
 * opens, and after it closes the launched screens and stops the server. No page engine runs, so
 * pageLoaded calls the client's commit and finish callbacks by hand; the tests call it before
 * anything that waits on a finished page. The helpers page, html and sent read what the app did
 * out of the WebView shadow. RecordingWebView, registered in @Config, keeps every loaded URL, so
 * calls sent before the last load can still be checked.
 */
package com.zenririx.android.zenririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.ui.CustomUrlActivity;
import com.zenririx.android.zenririx.ui.PhotoActivity;
import com.zenririx.android.zenririx.ui.articles.ArticleDetailActivity;
import com.zenririx.android.zenririx.ui.articles.ArticlesActivity;
import com.zenririx.android.zenririx.ui.articles.CommentsActivity;
import com.zenririx.android.zenririx.ui.login.RegisterLauncherActivity;
import com.zenririx.android.zenririx.ui.login.SubscriptionLauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.realm.Realm;

/** Article detail, paywall and comments against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp", shadows = ArticleDetailTest.RecordingWebView.class)
public class ArticleDetailTest {

    /**
     * Runs before each test, so each test gets its own running server and the launcher flags are
     * set before the first screen is launched.
     */
    @Before
    public void startServer() throws Exception {
        Host.startServer();
        // a returning reader: the first-run launchers were seen
        BaseApplication.getInstance().getSharedPrefsData().setSubscriptionLauncherOpened(true);
        BaseApplication.getInstance().getSharedPrefsData().setLoginLauncherWasOpened(true);
    }

    /**
     * Screens are closed before the server stops, and both happen after every test, so the next
     * test starts with no open screens and a new server.
     */
    @After
    public void stopServer() {
        Host.closeLaunched();
        Host.server.stop();
    }

    @Test
    public void tileOpensTheArticleAsHtmlWithItsAssetsCountAndRecommendationsAndSwipesToTheNext() throws Exception {
        // The list is reached through the tag deep link, and the test waits up to 8000 ms for the
        // tile title that the detail is later checked against.
        Activity list = open("zenririx://open/tag/klima");
        assertTrue(Host.idleUntil(() -> Host.texts(list.getWindow().getDecorView()).contains("Summit o klíme sa skončil dohodou"), 8000));
        // findViewById returns the first matching view in tree order, so this taps the first tile
        // the list laid out.
        list.findViewById(R.id.click_holder).performClick();
        // The tap only starts an intent, and the detail screen exists once Host.launch creates it
        // from that intent.
        Activity detail = Host.launch(Host.nextStarted(list).intent);

        // The related articles come as a javascript: call sent after the page, so only the
        // recorded list shows it. Each \\\" in the Java source becomes a backslash and a quote in
        // the URL, because the link markup sits inside a JavaScript string.
        assertTrue(Host.idleUntil(() -> sent(page(detail)).stream().anyMatch(url -> url.startsWith("javascript:min60_updateRelatedHTML(")
                && url.contains("<a href=\\\"min60#article:1007\\\">More stúpa rýchlejšie, ako sa čakalo")), 8000));
        // The HTML is read only after the related-articles call arrived, so the page data is
        // already in place.
        String html = html(page(detail));
        assertTrue(html.contains("<title>Summit o klíme sa skončil dohodou</title>"));
        assertTrue(html.contains("<p>Dohoda platí od januára.</p>"));
        // The text size is built into the page from the saved font size preference, as a px value
        // passed to min60_setTextSize.
        assertTrue(html.contains("min60_setTextSize('" + BaseApplication.getInstance().getSharedPrefsData().getFontSize().getHtmlSizeValue() + "px')"));
        // Checks that the file the page's stylesheet link names in the app's files directory has
        // the same content as the file the server serves.
        assertEquals(served("article.css"), asset(detail, html, "<link rel=\"stylesheet\" href=\"/files/([^\"]+)\">"));
        // Splitting on the link start gives one piece more than the number of links, so 2 pieces
        // means the page has exactly one stylesheet link.
        assertEquals(2, html.split("<link rel=\"stylesheet\"").length);
        assertEquals(served("article.js"), asset(detail, html, "<script src=\"/files/([^\"]+)\"></script>"));

        // The WebView only becomes visible after these callbacks, which is why isShown is polled
        // right after them.
        pageLoaded(page(detail));
        assertTrue(Host.idleUntil(() -> page(detail).isShown(), 3000));
        // The toolbar count comes from the first article once its page has loaded, 3 for article
        // 1002.
        assertEquals("3", commentCount(detail));
        // Showing the article marks post 1002 as read in Realm.
        assertTrue(isRead("1002"));

        ((ViewPager) detail.findViewById(R.id.viewPager)).setCurrentItem(1);
        // After the swipe, page() resolves the fragment at the new current item, so the wait polls
        // the second article's WebView.
        assertTrue(Host.idleUntil(() -> html(page(detail)).contains("<title>More stúpa rýchlejšie, ako sa čakalo</title>"), 8000));
        // The toolbar count follows the shown article and now reads 1.
        assertEquals("1", commentCount(detail));
    }

    @Test
    public void scrollPositionIsKeptForTheNextVisit() {
        // This deep link opens the detail directly, with no list before it.
        Activity detail = open("zenririx://open/article/1002");
        assertTrue(Host.idleUntil(() -> html(page(detail)).contains("Summit o klíme"), 8000));
        pageLoaded(page(detail));
        assertTrue(Host.idleUntil(() -> page(detail).isShown(), 3000));
        // scrollTo takes device pixels, and the stored position is later sent back in CSS pixels.
        page(detail).scrollTo(0, 900);
        // Closing the screen here makes the second open a new visit, so the scroll position has to
        // come from what the app stored.
        Host.closeLaunched();

        Activity again = open("zenririx://open/article/1002");
        assertTrue(Host.idleUntil(() -> html(page(again)).contains("Summit o klíme"), 8000));
        pageLoaded(page(again));
        // Device pixels are divided by the display density and truncated by the int cast; at
        // density 2, for example, 900 would become 450.
        int cssPixels = (int) (900 / again.getResources().getDisplayMetrics().density);
        // The restore call is checked only after pageLoaded, since it is sent once the page
        // reports that it finished.
        assertTrue(sent(page(again)).contains("javascript:min60_scrollTo(" + cssPixels + ");"));
    }

    @Test
    public void linksInThePageOpenTheirScreens() {
        Activity detail = open("zenririx://open/article/1002");
        assertTrue(Host.idleUntil(() -> html(page(detail)).contains("Summit o klíme"), 8000));
        pageLoaded(page(detail));
        // Gives the app 500 ms after the load callbacks before the client is taken and used.
        Host.idle(500);
        // This is the client the app set on the WebView, so calling it directly runs the app's own
        // link handling.
        WebViewClient client = shadowOf(page(detail)).getWebViewClient();

        // true means the app handled the URL itself instead of letting the WebView navigate. Each
        // link is followed by a check of the next started screen, so the links and screens are
        // paired in order.
        assertTrue(client.shouldOverrideUrlLoading(page(detail), "min60#author:13"));
        // Author, tag and category links all open ArticlesActivity, each with the resolved name
        // passed as PARAM_TITLE.
        assertEquals("Marek Testovací", started(detail, ArticlesActivity.class).getStringExtra("PARAM_TITLE"));
        assertTrue(client.shouldOverrideUrlLoading(page(detail), "min60#tag:22"));
        assertEquals("Klíma", started(detail, ArticlesActivity.class).getStringExtra("PARAM_TITLE"));
        assertTrue(client.shouldOverrideUrlLoading(page(detail), "min60#category:431"));
        assertEquals("Svet", started(detail, ArticlesActivity.class).getStringExtra("PARAM_TITLE"));
        assertTrue(client.shouldOverrideUrlLoading(page(detail), "min60#comments:1002"));
        assertEquals("1002", started(detail, CommentsActivity.class).getStringExtra("PARAM_POST_ID"));
        // For image links only the started class is checked, not the extras.
        assertTrue(client.shouldOverrideUrlLoading(page(detail), "min60#image:x"));
        started(detail, PhotoActivity.class);
        // A full web URL of an article is turned into a new detail screen for the post id it
        // names, 1001 here, instead of a web page.
        assertTrue(client.shouldOverrideUrlLoading(page(detail), "https://zenririx.sk/1001/vlada-schvalila-rozpocet/"));
        assertEquals("1001", started(detail, ArticleDetailActivity.class).getStringExtra("PARAM_ARTICLE_ID"));
        // following needs an account
        assertTrue(client.shouldOverrideUrlLoading(page(detail), "min60#follow_author:12"));
        started(detail, RegisterLauncherActivity.class);
    }

    @Test
    public void lockedArticleShowsTheLockBoxWithBuyAndLoginAndComesInFullOnceASubscriptionLoads() {
        // Article 1003 is locked for a reader with no subscription, which is the state after
        // setup.
        Activity detail = open("zenririx://open/article/1003");
        assertTrue(Host.idleUntil(() -> html(page(detail)).contains("Inflácia klesla na tri percentá"), 8000));
        String html = html(page(detail));
        // The lock box markup follows the first paragraph directly, so the page body is cut off
        // there.
        assertTrue(html.contains("<p>Štatistici zverejnili údaje za posledný mesiac.</p><div class=\"n3_lock n3_lock__hard"));
        assertTrue(html.contains("href=\"min60#buy\""));
        assertTrue(html.contains("href=\"min60#login\""));
        // The paragraph after the cut is missing from the page until a subscription loads.
        assertFalse(html.contains("Analytici čakajú ďalší pokles na jeseň."));

        // The load callbacks are called before the client is used, as in the other link tests.
        pageLoaded(page(detail));
        WebViewClient client = shadowOf(page(detail)).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(page(detail), "min60#buy"));
        started(detail, SubscriptionLauncherActivity.class);
        assertTrue(client.shouldOverrideUrlLoading(page(detail), "min60#login"));
        started(detail, RegisterLauncherActivity.class);

        // The login happens while the detail stays open, and the same WebView then reloads with
        // the full text and no lock box.
        Host.logIn("predplatitel@mail.example", "heslo123");
        assertTrue(Host.idleUntil(() -> html(page(detail)).contains("Analytici čakajú ďalší pokles na jeseň."), 8000));
        assertFalse(html(page(detail)).contains("n3_lock"));
    }

    @Test
    public void commentsLoadTheDiscussionPageAndStartItWithTokenPostAndMode() throws Exception {
        // Logging in first gives the user a token, which is passed to the comments page below.
        Host.logIn("citatel@mail.example", "citatel123");
        Activity detail = open("zenririx://open/article/1001");
        assertTrue(Host.idleUntil(() -> html(page(detail)).contains("Vláda schválila"), 8000));
        pageLoaded(page(detail));
        // The comments icon is waited for until it is on screen, because it only shows after the
        // page has loaded.
        assertTrue(Host.idleUntil(() -> Host.onScreen(detail.findViewById(R.id.article_comments_icon_holder)), 3000));
        detail.findViewById(R.id.article_comments_icon_holder).performClick();
        // The tap starts CommentsActivity, and that intent is launched to get the comments screen.
        Activity comments = Host.launch(started(detail, CommentsActivity.class));

        WebView web = comments.findViewById(R.id.commentsWebview);
        // The comments WebView loads the server's discussion page directly rather than HTML data.
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals(Host.server.url() + "/comments/diskusie-app/", url);
        // The same page is fetched from the server here to prove that it defines the start
        // function with the parameters the app passes.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("function startCoral(token, postId, url, dark, commentId)"));
        }
        // The start call is sent only when the page reports that it finished, so the last loaded
        // URL changes after this call.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // The arguments are the token and the article URL as quoted strings, the post id as a bare
        // number, and false for the dark flag. The optional comment id is left out.
        assertEquals("javascript:startCoral(\"" + BaseApplication.getInstance().getLoggedUser().token
                + "\",1001,\"https://zenririx.sk/1001/vlada-schvalila-rozpocet/\",false);", shadowOf(web).getLastLoadedUrl());

        // Buy and login links from the discussion are recognised by the _#buy and _#login endings
        // on the page URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "_#buy"));
        started(comments, SubscriptionLauncherActivity.class);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url + "_#login"));
        started(comments, RegisterLauncherActivity.class);
    }

    /** Delivers the deep link to the app, as Android would, and opens the screen it starts. */
    private static Activity open(String link) {
        // setClass sends the VIEW intent straight to the deep-link router, and the screen the
        // router then starts is the one returned.
        Activity router = Host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(Host.app(), CustomUrlActivity.class));
        return Host.launch(Host.nextStarted(router).intent);
    }

    /** The next screen the activity started, which must be of the given class. */
    private static Intent started(Activity from, Class<? extends Activity> cls) {
        // Fails at once when the next started screen has another class, so a wrong route shows up
        // before any extra is read.
        Intent intent = Host.nextStarted(from).intent;
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The WebView of the article the pager shows. */
    private static WebView page(Activity detail) {
        ViewPager pager = detail.findViewById(R.id.viewPager);
        // The pager's adapter is asked for the item at the current position on each call, so after
        // a swipe this gives the newly shown fragment.
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return fragment.getView().findViewById(R.id.article_detail_web_view);
    }

    private static String html(WebView web) {
        // Gives an empty string until the first data load, so the idleUntil checks can call
        // contains before the page arrives.
        return shadowOf(web).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** What the WebView engine reports once it has the page: committed and finished. */
    private static void pageLoaded(WebView web) {
        // There must already be a data load. Both callbacks get its base URL, commit first and
        // then finished, as the engine reports them.
        String url = shadowOf(web).getLastLoadDataWithBaseURL().baseUrl;
        shadowOf(web).getWebViewClient().onPageCommitVisible(web, url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    /** Every URL the app sent to the page, javascript: calls included. */
    private static List<String> sent(WebView web) {
        // The shadow is a RecordingWebView because @Config registers that class for WebView.
        return ((RecordingWebView) Shadow.extract(web)).urls;
    }

    /** Robolectric's WebView, keeping every URL the app loads (it keeps only the last one). */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * Grows for the life of the WebView in load order, both page URLs and javascript: calls.
         */
        final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The URL is recorded and the call is then passed on, so the shadow's own last URL is
            // still updated.
            urls.add(url);
            super.loadUrl(url);
        }
    }

    /** The content of the app's downloaded file that the page's link names. */
    private static String asset(Activity activity, String html, String link) throws Exception {
        // Only the first match is used, and group 1 is the file name after /files/.
        Matcher matcher = Pattern.compile(link).matcher(html);
        assertTrue(matcher.find());
        // The name is resolved in the activity's files directory and read as UTF-8, so it is the
        // app's downloaded copy that gets compared.
        return new String(Files.readAllBytes(new File(activity.getFilesDir(), matcher.group(1)).toPath()), StandardCharsets.UTF_8);
    }

    private static String served(String name) throws Exception {
        // The path is relative to the working directory of the test run.
        return new String(Files.readAllBytes(Paths.get("stubs", "server", "files", name)), StandardCharsets.UTF_8);
    }

    /** The comment count the toolbar shows. */
    private static String commentCount(Activity detail) {
        // The count view is found inside the comments view, so any other view with the same id
        // elsewhere cannot be picked up.
        return ((TextView) detail.findViewById(R.id.article_comments_view).findViewById(R.id.comments_view_count)).getText().toString();
    }

    private static boolean isRead(String postId) {
        // A default Realm instance is opened for this read and closed before the result is
        // returned.
        Realm realm = Realm.getDefaultInstance();
        boolean read = Post.find(realm, postId).isRead();
        realm.close();
        return read;
    }
}
