/*
 * Robolectric tests of an article's share sheet, the locked-article flow, the photo viewer and the
 * app's link router. Articles and other screens are reached by sending a link to the activity the
 * manifest resolves for it, then taking the intent that router started and launching it. screen
 * turns such an intent into one short string of its class and chosen extras, so each expectation
 * fits in one line. Each test starts the helper server, marks both first-run launchers as opened
 * and fetches a device token before opening anything. Some tests add activities to the package
 * manager to decide which apps exist for shares and web links.
 */
package com.zenririx.android.zenririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;

import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.services.HomeService;
import com.zenririx.android.zenririx.services.SetupService;
import com.zenririx.android.zenririx.services.auth.LoginWithPassService;
import com.zenririx.android.zenririx.ui.PhotoActivity;
import com.zenririx.android.zenririx.ui.articles.ArticleDetailActivity;
import com.zenririx.android.zenririx.ui.login.RegisterLauncherActivity;
import com.zenririx.android.zenririx.ui.login.SubscriptionLauncherActivity;
import com.zenririx.android.zenririx.utils.photo_view.PhotoView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import io.realm.Realm;

/** Share and unlock link, photo viewer, deep links and URL routing, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ShareLinksTest {

    /**
     * The text the sheet shows and sends for article 1001: its title, a newline, then its web
     * link.
     */
    private static final String SHARE_TEXT = "Vláda schválila rozpočet na budúci rok\nhttps://zenririx.sk/1001/vlada-schvalila-rozpocet/";

    @Before
    public void startServer() throws Exception {
        Host.startServer();
        // an app past its first-run screens (StartTest walks them): they mark themselves opened and get a device token
        BaseApplication.getInstance().getSharedPrefsData().setSubscriptionLauncherOpened(true);
        BaseApplication.getInstance().getSharedPrefsData().setLoginLauncherWasOpened(true);
        // The device token is fetched, waiting up to 10 s, before any article is opened.
        Host.fetchDeviceToken(10000);
    }

    @After
    public void stopServer() {
        Host.server.stop();
    }

    // ---------------------------------------------------------------- share and unlock link

    @Test
    public void shareIconOpensTheSheetAndOtherAppsGoThroughTheSystemChooser() {
        ArticleDetailActivity detail = article("1001");
        openSheet(detail);
        List<String> sheet = Host.texts(detail.mShareView);
        // The list of texts is the failure message, showing what the sheet held instead.
        assertTrue(sheet.toString(), sheet.containsAll(List.of("Share", SHARE_TEXT, "Other apps", "Read later", "Report an error")));

        tap(detail, "Other apps");
        // Other apps hands the text to the system chooser, not to one app.
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(SHARE_TEXT, send.getStringExtra(Intent.EXTRA_TEXT));
        // Choosing a target also closes the sheet.
        assertTrue(Host.idleUntil(() -> !detail.mShareView.isOpened(), 2000));
    }

    @Test
    public void sheetOffersInstalledAppsCopyReadLaterAndAnErrorReport() throws Exception {
        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
        IntentFilter takesText = new IntentFilter(Intent.ACTION_SEND);
        takesText.addCategory(Intent.CATEGORY_DEFAULT);
        takesText.addDataType("text/plain");
        // An activity with a filter for plain-text ACTION_SEND makes the package manager report
        // one installed app that takes text.
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(whatsapp);
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(whatsapp, takesText);
        ArticleDetailActivity detail = article("1001");

        // an installed app that takes text comes first and gets the text itself
        openSheet(detail);
        RecyclerView items = detail.mShareView.findViewById(R.id.shareViewRecyclerView);
        // With that app present the sheet holds four items, the app at position 0.
        assertEquals(4, items.getAdapter().getItemCount());
        items.getChildAt(0).performClick();
        Intent toApp = shadowOf(detail).getNextStartedActivity();
        assertEquals("com.whatsapp", toApp.getPackage());
        // Its intent is aimed at that package and carries the same share text.
        assertEquals(SHARE_TEXT, toApp.getStringExtra(Intent.EXTRA_TEXT));

        openSheet(detail);
        // Copy puts the whole share text, title and link, on the clipboard as the first clip item.
        detail.mShareView.findViewById(R.id.share_view_copy_holder).performClick();
        ClipboardManager clipboard = (ClipboardManager) Host.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(SHARE_TEXT, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        openSheet(detail);
        tap(detail, "Report an error");
        Intent mail = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        // The error report's body is a fixed prefix followed by the link alone.
        assertEquals("Error in the article: https://zenririx.sk/1001/vlada-schvalila-rozpocet/", mail.getStringExtra(Intent.EXTRA_TEXT));

        // read later does what the article's bookmark icon does: it offers read later / archive
        openSheet(detail);
        tap(detail, "Read later");
        // The read-later option of the bookmark dialog appearing shows the sheet opens the same
        // dialog as the bookmark icon.
        assertTrue(Host.idleUntil(() -> Host.onScreen(detail.findViewById(R.id.bookmark_dialog__read_later_holder)), 3000));
    }

    @Test
    public void lockIconSendsAReaderToLoginThenGivesAShareableLinkFromTheServer() {
        ArticleDetailActivity detail = article("1003");
        // Article 1003 is locked; a logged-out reader tapping the lock is sent to the register
        // launcher.
        detail.findViewById(R.id.article_lock_click).performClick();
        ShadowActivity.IntentForResult toLogin = Host.nextStarted(detail);
        assertEquals(RegisterLauncherActivity.class.getName(), toLogin.intent.getComponent().getClassName());

        // the login screens log the subscriber in and answer that they did
        login("predplatitel@mail.example", "heslo123");
        // The subscriber is logged in directly, then RESULT_LOGGED_IN is handed back to the
        // article as if the login screens had returned it.
        shadowOf(detail).receiveResult(toLogin.intent, RegisterLauncherActivity.RESULT_LOGGED_IN, null);
        assertTrue(Host.idleUntil(() -> Host.texts(detail.getWindow().getDecorView()).contains("Unlocked article"), 10000));

        // The unlocked dialog's positive button opens the share sheet with the unlock link.
        detail.findViewById(R.id.dialogPositive).performClick();
        assertTrue(Host.idleUntil(() -> detail.mShareView.isOpened(), 3000));
        String link = ((TextView) detail.mShareView.findViewById(R.id.share_view_text)).getText().toString();
        // The link is the article's web address plus an unlock query whose value is any run of
        // word characters.
        assertTrue(link, link.matches("https://zenririx\\.sk/1003/inflacia-klesla-na-tri-percenta/\\?unlock=\\w+"));
    }

    @Test
    public void lockIconSendsAReaderWithoutTheSubscriptionToTheSubscriptionScreen() {
        login("citatel@mail.example", "citatel123");
        ArticleDetailActivity detail = article("1003");
        detail.findViewById(R.id.article_lock_click).performClick();
        // The subscription screen may start after the main looper has run several times, so the
        // test waits for a started intent.
        assertTrue(Host.idleUntil(() -> shadowOf(detail).peekNextStartedActivity() != null, 10000));
        assertEquals(SubscriptionLauncherActivity.class.getName(), Host.nextStarted(detail).intent.getComponent().getClassName());
        // No unlock dialog is shown for this reader.
        assertFalse(Host.texts(detail.getWindow().getDecorView()).contains("Unlocked article"));
    }

    // ---------------------------------------------------------------- photo viewer

    @Test
    public void imageLinkInAnArticleOpensThePhotoViewerWhichZoomsAndClosesOnTap() {
        ArticleDetailActivity detail = article("1001");
        WebView web = detail.findViewById(R.id.article_detail_web_view);
        // the reader taps the body image, a link to its large version
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Host.server.url() + "/files/img/p1001-body-1600x1067.png"));
        ShadowActivity.IntentForResult started = Host.nextStarted(detail);
        assertEquals(PhotoActivity.class.getName(), started.intent.getComponent().getClassName());

        Activity photo = Host.launch(started.intent);
        PhotoView view = photo.findViewById(R.id.photo);
        assertTrue(Host.idleUntil(() -> view.getDrawable() != null, 10000));
        // The loaded drawable keeps the image's 1600 by 1067 shape: width over height is about
        // 1.4995, allowed 0.01 off.
        assertEquals(1600f / 1067f, view.getDrawable().getIntrinsicWidth() / (float) view.getDrawable().getIntrinsicHeight(), 0.01);

        // The fitted scale is the image matrix's horizontal scale before any gesture.
        float fitted = scale(view);
        tapAt(view);
        tapAt(view);
        // Two taps 80 ms apart make a double tap, which zooms to twice the fitted scale and leaves
        // the viewer open.
        assertEquals(2 * fitted, scale(view), 0.001);
        assertFalse(photo.isFinishing());

        tapAt(view);
        Host.idle(500);
        // After a single tap, the 500 ms idle gives the viewer time to close.
        assertTrue(photo.isFinishing());
    }

    // ---------------------------------------------------------------- deep links and URL routing

    @Test
    public void articleLinkOpensTheArticle() {
        ArticleDetailActivity detail = article("1001");
        WebView web = detail.findViewById(R.id.article_detail_web_view);
        // The page is the HTML last handed to the WebView; it holds both the headline and the body
        // text.
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("Vláda schválila rozpočet na budúci rok"));
        assertTrue(page.contains("Vláda v noci schválila návrh rozpočtu."));
    }

    @Test
    public void customLinksOpenTheirScreensOnBothSchemes() {
        // Both schemes route alike; each expected string is the class name, then the extras
        // present, then the open mode and comment id, as screen builds them.
        assertEquals("ArticleDetailActivity 1002 NORMAL", screen(routed("zenririxapp://open/article/1002/")));
        assertEquals("ArticleDetailActivity 1001 COMMENTS", screen(routed("zenririx://open/article/1001/comments")));
        assertEquals("ArticleDetailActivity 1001 COMMENTS 77", screen(routed("zenririx://open/article/1001/comment/77")));
        assertEquals("ArticlesActivity author peter-vzorovy AUTHOR_TAG_CATEGORY", screen(routed("zenririx://open/author/peter-vzorovy")));
        assertEquals("ArticlesActivity tag klima AUTHOR_TAG_CATEGORY", screen(routed("zenririxapp://open/tag/klima")));
        // The audio link opens the main screen with the post id and the play flag set.
        assertEquals("MainActivity 1006 true", screen(routed("zenririx://play/article/1006/audio")));

        // The debug link opens the main screen and turns developer mode on with 1, off with 0.
        assertEquals("MainActivity", screen(routed("zenririx://debug/1")));
        assertTrue(BaseApplication.getInstance().getSharedPrefsData().isDeveloperMode());
        assertEquals("MainActivity", screen(routed("zenririxapp://debug/0")));
        assertFalse(BaseApplication.getInstance().getSharedPrefsData().isDeveloperMode());

        // before the first-run screens are through, every link lands on the main screen
        BaseApplication.getInstance().getSharedPrefsData().setLoginLauncherWasOpened(false);
        // With the login launcher flag cleared, even an article link only opens the main screen.
        assertEquals("MainActivity", screen(routed("zenririx://open/article/1001")));
    }

    @Test
    public void siteWebLinksOpenTheirScreens() {
        // Web links are matched against setup data, so setup is loaded by force and awaited first.
        SetupService.forceLoad(Host.app());
        assertTrue(Host.idleUntil(() -> BaseApplication.getInstance().isSetupLoaded(), 10000));
        assertEquals("ArticleDetailActivity 1002 NORMAL", screen(routed("zenririx://url/https://zenririx.sk/1002/summit-o-klime-sa-skoncil-dohodou/")));
        assertEquals("ArticleDetailActivity 1004 NORMAL", screen(routed("zenririx://url/https://zenririx.sk/blog/1004/preco-pisem-blog/")));
        assertEquals("ArticleDetailActivity 1002 COMMENTS 5",
                screen(routed("zenririx://url/" + Uri.encode("https://zenririx.sk/1002/summit-o-klime-sa-skoncil-dohodou/?commentID=5"))));
        assertEquals("AudioPlayerActivity 1006 true", screen(routed("zenririx://url/https://zenririx.sk/audio/1006")));
        // The blog listing opens an article list; author and topic pages carry the id and name
        // found for their slug.
        assertEquals("ArticlesActivity Blogs BLOGS", screen(routed("zenririx://url/https://zenririx.sk/blog")));
        assertEquals("ArticlesActivity author 11 Peter Vzorový AUTHOR_TAG_CATEGORY", screen(routed("zenririx://url/https://zenririx.sk/autor/peter-vzorovy")));
        assertEquals("ArticlesActivity tag 22 Klíma AUTHOR_TAG_CATEGORY", screen(routed("zenririx://url/https://zenririx.sk/tema/klima")));

        // a category opens its list once the app knows it from the posts it loaded; before, the site shows it
        assertEquals(null, routedAnywhere("zenririx://url/https://zenririx.sk/sport").getComponent());
        // While the category is unknown, the router starts an intent with no component, one that
        // leaves the app; loading home stores the category in Realm, which the test waits for.
        HomeService.load(Host.app());
        assertTrue(Host.idleUntil(() -> knows("sport", "category"), 10000));
        assertEquals("ArticlesActivity category 545 Šport a pohyb AUTHOR_TAG_CATEGORY", screen(routed("zenririx://url/https://zenririx.sk/sport")));
    }

    @Test
    public void unknownLinksOpenInACustomTabOrTheWebViewOrTheMainScreen() {
        // An app link with an unknown path lands on the main screen.
        assertEquals("MainActivity", screen(routed("zenririx://open/nothing/here")));

        // no browser: the custom tab can't open, the app's own WebView shows the page
        shadowOf(Host.app()).checkActivities(true);
        // With activity checking on, starting an intent nothing resolves fails, so the custom tab
        // cannot open and the router falls back to its own WebView screen.
        Intent html = routed("zenririx://url/https://example.org/page");
        assertEquals("HtmlActivity https://example.org/page", screen(html));
        WebView web = Host.launch(html).findViewById(R.id.article_detail_web_view);
        // The HTML screen loads the page by its URL, not as data.
        assertTrue(Host.idleUntil(() -> "https://example.org/page".equals(shadowOf(web).getLastLoadedUrl()), 3000));

        // a browser: a custom tab of it
        ComponentName chrome = new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main");
        // An activity taking VIEW with default and browsable categories for http and https makes a
        // browser available.
        IntentFilter browsable = new IntentFilter(Intent.ACTION_VIEW);
        browsable.addCategory(Intent.CATEGORY_DEFAULT);
        browsable.addCategory(Intent.CATEGORY_BROWSABLE);
        browsable.addDataScheme("http");
        browsable.addDataScheme("https");
        shadowOf(Host.app().getPackageManager()).addActivityIfNotPresent(chrome);
        shadowOf(Host.app().getPackageManager()).addIntentFilterForActivity(chrome, browsable);
        // The tab intent names a package but no component, so routedAnywhere is used;
        // EXTRA_SESSION is the extra a custom-tabs intent carries.
        Intent tab = routedAnywhere("zenririx://url/https://example.org/page");
        assertEquals("https://example.org/page", tab.getDataString());
        assertEquals("com.android.chrome", tab.getPackage());
        assertTrue(tab.hasExtra(CustomTabsIntent.EXTRA_SESSION));
    }

    // ---------------------------------------------------------------- helpers

    /** Delivers the link as Android would: ACTION_VIEW to the activity the manifest resolves for it. */
    private static Activity deliver(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // Resolution uses the manifest's intent filters, so the link reaches whichever activity
        // declares its scheme and path.
        ResolveInfo info = Host.app().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return Host.launch(intent);
    }

    /** What the router started for the link; it closes itself. */
    private static Intent routedAnywhere(String link) {
        Activity router = deliver(link);
        Host.idle(100);
        // The router must have finished itself after a 100 ms idle.
        assertTrue(router.isFinishing());
        // getNextStartedActivity takes the intent off the list, so each routed link is read once.
        Intent started = shadowOf(router).getNextStartedActivity();
        assertNotNull(link, started);
        return started;
    }

    /** The app's screen the router started for the link. */
    private static Intent routed(String link) {
        Intent started = routedAnywhere(link);
        // An intent without a component leaves the app; the message shows the link and the intent.
        assertNotNull(link + " -> " + started, started.getComponent());
        return started;
    }

    /** The screen an intent opens and what it is told to show, e.g. "ArticleDetailActivity 1001 COMMENTS 77". */
    private static String screen(Intent intent) {
        // The greedy pattern drops everything up to the last dot, leaving the simple class name.
        StringBuilder out = new StringBuilder(intent.getComponent().getClassName().replaceAll(".*\\.", ""));
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        // Extras are appended in this fixed order, not the bundle's, so expected strings stay
        // stable; absent keys add nothing.
        for (String key : new String[]{"PARAM_ARTICLE_ID", "PARAM_OBJECT_TYPE", "PARAM_OBJECT_ID", "PARAM_SLUG", "PARAM_TITLE", "PARAM_LISTING_TYPE",
                "PARAM_POST_ID", "PARAM_AUDIO_SHOULD_PLAY_AFTER_OPEN", "PARAM_OPEN_AUDIO_POST_ID", "PARAM_OPEN_AUDIO_SHOULD_PLAY_AFTER_OPEN", "PARAM_URL"}) {
            Object value = extras.get(key);
            if (value != null) out.append(' ').append(value);
        }
        ArticleDetailActivity.OpenData open = extras.getParcelable("PARAM_OPEN_DATA");
        // Open data adds its mode, and the comment id only when one is set, as in 1001 COMMENTS
        // 77.
        if (open != null) out.append(' ').append(open.openMode).append(open.commentId == null ? "" : " " + open.commentId);
        return out.toString();
    }

    private static boolean knows(String slug, String type) {
        // Each check opens its own Realm instance and closes it before returning.
        Realm realm = Realm.getDefaultInstance();
        boolean known = AuthorTagCategory.findForSlug(realm, slug, type) != null;
        realm.close();
        return known;
    }

    /** Opens the article from its deep link; its WebView finishes each page it is given, as a device's does. */
    private static ArticleDetailActivity article(String id) {
        ArticleDetailActivity detail = (ArticleDetailActivity) Host.launch(routed("zenririx://open/article/" + id));
        WebView web = detail.findViewById(R.id.article_detail_web_view);
        // A one-element array holds the last page handled, because the lambda cannot assign a
        // local variable.
        Object[] finished = {null};
        assertTrue(Host.idleUntil(() -> {
            Object page = shadowOf(web).getLastLoadDataWithBaseURL();
            // Comparing by identity calls onPageFinished once for each newly loaded page.
            if (page != null && page != finished[0]) {
                finished[0] = page;
                shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
            }
            // The share icon on screen marks the article as ready; the wait allows up to 20 s.
            return Host.onScreen(detail.findViewById(R.id.article_share_click));
        }, 20000));
        return detail;
    }

    private static void openSheet(ArticleDetailActivity detail) {
        detail.findViewById(R.id.article_share_click).performClick();
        // The sheet's open state is polled for up to 2 s after the share icon is clicked.
        assertTrue(Host.idleUntil(() -> detail.mShareView.isOpened(), 2000));
    }

    /** Taps the sheet's item with the given label. */
    private static void tap(ArticleDetailActivity detail, String label) {
        RecyclerView items = detail.mShareView.findViewById(R.id.shareViewRecyclerView);
        // Only the rows laid out at that moment are searched.
        for (int i = 0; i < items.getChildCount(); i++) {
            if (Host.texts(items.getChildAt(i)).contains(label)) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        // The error lists every text of the sheet to show what was there instead.
        throw new AssertionError("no " + label + " in " + Host.texts(detail.mShareView));
    }

    private static void login(String email, String password) {
        LoginWithPassService.login(Host.app(), email, password);
        // Login counts as done once the application reports a logged-in user.
        assertTrue(Host.idleUntil(() -> BaseApplication.getInstance().isUserLoggedIn(), 10000));
    }

    private static float scale(PhotoView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        // The image matrix's nine values are row-major 3 by 3; MSCALE_X is its horizontal scale.
        return values[Matrix.MSCALE_X];
    }

    /** A finger's tap in the middle: down, up 20 ms later, then 80 ms before anything else. */
    private static void tapAt(View view) {
        // Half the view's width and height give its centre in its own coordinates.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Under Robolectric SystemClock.sleep advances the clock, so the up event comes 20 ms
        // after down.
        SystemClock.sleep(20);
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, x, y, 0));
        // The 80 ms gap after each tap keeps two calls within the double-tap window while still
        // keeping them apart.
        SystemClock.sleep(80);
    }
}
