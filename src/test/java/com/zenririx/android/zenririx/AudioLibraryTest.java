/*
 * Tests the audio features from the main screen: the queue filled and reordered through the
 * actions dialog and playlist, the player's next button, audio downloads and their conditions, and
 * the Audio tab's lists, paging and pull-to-refresh. Screens are built with ActivityController and
 * kept in mScreens, and the player service is kept in mPlayer, so that the teardown can destroy
 * them. Interaction goes through helpers that find views actually on screen and send real touch
 * events. Realm is read directly to check the queue, the stored posts and the download records.
 * Before each test the EventBus default instance is cleared and the server is started.
 */
package com.zenririx.android.zenririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zenririx.android.zenririx.data.realm.Audio;
import com.zenririx.android.zenririx.data.realm.PlaylistItem;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.data.realm.PostAudioDownload;
import com.zenririx.android.zenririx.services.audio.AudioDownloader;
import com.zenririx.android.zenririx.services.auth.LoginWithPassService;
import com.zenririx.android.zenririx.services.posts.AudioPodcastsService;
import com.zenririx.android.zenririx.services.posts.AudioPostsService;
import com.zenririx.android.zenririx.services.posts.BookmarksAudioService;
import com.zenririx.android.zenririx.ui.audio.AudioManager;
import com.zenririx.android.zenririx.ui.audio.AudioPlayerService;
import com.zenririx.android.zenririx.ui.audio.ui.AudioPlaylistActivity;
import com.zenririx.android.zenririx.ui.login.SubscriptionLauncherActivity;

import io.realm.Realm;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Audio queue, audio downloads, the Audio tab: from the main screen of a returning
 * reader (first-run screens done), against the stub server's audio posts 1006 (podcast, 90 s),
 * 1007 (neural, 45 s) and the older 1010 (podcast) and 1009 (neural).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioLibraryTest {

    private static final String PODCAST = "Newsfilter podcast: Streda";
    private static final String ARTICLE = "More stúpa rýchlejšie, ako sa čakalo";
    private static final String OLDER_PODCAST = "Newsfilter podcast: Utorok";
    private static final String OLDER_ARTICLE = "Tatry zasypal prvý sneh";
    /**
     * The downloaded podcast file is 720044 bytes, which the downloads list shows as "720 kB".
     */
    private static final long PODCAST_FILE_SIZE = 44 + 8000 * 90;

    /** Screens and the player service this test opened; closed after it. */
    private final List<ActivityController<?>> mScreens = new ArrayList<>();
    /**
     * Set only by the test that drives the player, and destroyed in the teardown when set.
     */
    private ServiceController<AudioPlayerService> mPlayer;

    @Before
    public void startServer() throws Exception {
        // The event bus is a static that outlives the Application Robolectric makes for each test,
        // with the screens of earlier tests still registered; a new process starts with a new one.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        // The static field is set to null, and EventBus.getDefault then makes a new bus with no
        // subscribers.
        bus.setAccessible(true);
        bus.set(null, null);
        // The server starts after the bus is reset, so the screens of this test register on the
        // new bus.
        Host.startServer();
    }

    @After
    public void stopServer() {
        // Screens were added at index 0, so the newest is paused, stopped and destroyed first.
        for (ActivityController<?> screen : mScreens) screen.pause().stop().destroy();
        if (mPlayer != null) mPlayer.destroy();
        Host.server.stop();
    }

    // ---------------------------------------------------------------- queue

    @Test
    public void queueIsFilledFromTheActionsDialogAndReorderedAndClearedInThePlaylist() {
        // A logged-out reader is enough for the queue, which is stored locally.
        MainActivity main = start(null, null);
        View root = main.getWindow().getDecorView();
        tap(root, R.id.bottom_menu_holder_audio);
        assertTrue(Host.idleUntil(() -> Host.texts(root).contains(PODCAST), 8000));
        // tap finds the first matching view on screen, so this opens the actions of the first
        // podcast row.
        tap(root, R.id.article_audio_actions_icon_holder);
        tap(root, R.id.audio_actions_dialog__add_to_que_holder);
        // The second tab holds the neural audio posts, and the article is queued from there.
        tap(root, R.id.tabhost_tab_two);
        assertTrue(Host.idleUntil(() -> Host.texts(root).contains(ARTICLE), 8000));
        tap(root, R.id.article_audio_actions_icon_holder);
        // The label is checked before play-next is tapped.
        assertEquals("Add as next", ((TextView) shown(root, R.id.audio_actions_dialog__play_next_label)).getText().toString());
        tap(root, R.id.audio_actions_dialog__play_next);
        tap(root, R.id.article_audio_actions_icon_holder);
        // The playlist is opened from the same dialog, and its intent is launched as its own
        // screen below.
        tap(root, R.id.audio_actions_dialog__open_playlist_holder);

        AudioPlaylistActivity playlist = open(AudioPlaylistActivity.class, Host.nextStarted(main).intent);
        View list = playlist.getWindow().getDecorView();
        // The article is first because it was added as next, ahead of the podcast queued before
        // it.
        assertTrue(Host.idleUntil(() -> titles(list).equals(Arrays.asList(ARTICLE, PODCAST)), 3000));

        // The drag is sent as touch events on the reorder handle, as a finger would move it,
        // rather than by calling the adapter.
        dragFirstRowBelowSecond(playlist.findViewById(R.id.recycler));
        assertEquals(Arrays.asList(PODCAST, ARTICLE), titles(list));
        // The queue read from Realm matches the new on-screen order, so the drag was saved and not
        // only drawn.
        assertEquals(Arrays.asList("1006", "1007"), queue());

        // The first row is now the podcast, so this removes it from the queue.
        tap(list, R.id.article_audio_actions_icon_holder);
        tap(list, R.id.audio_actions_dialog__remove_from_que);
        assertTrue(Host.idleUntil(() -> titles(list).equals(Arrays.asList(ARTICLE)), 3000));
        assertEquals(Arrays.asList("1007"), queue());

        tap(list, R.id.clear);
        // Clearing asks for confirmation, and the queue is emptied only after the positive button.
        tap(list, R.id.dialogPositive);
        assertTrue(Host.idleUntil(() -> Host.texts(list).contains("The queue is empty"), 3000));
        assertEquals(new ArrayList<String>(), queue());
    }

    @Test
    public void nextTakesTheAudioFromTheQueueFirst() {
        // Both lists are loaded through their services, with no screen, and the test waits until
        // both posts are stored with their audio.
        AudioPodcastsService.loadAudioPodcasts(Host.app(), false);
        AudioPostsService.loadAudioPosts(Host.app(), false);
        assertTrue(Host.idleUntil(() -> stored("1006") && stored("1007"), 8000));
        Realm realm = Realm.getDefaultInstance();
        // Puts post 1006 in the queue before anything plays.
        PlaylistItem.create(realm, "9006", "1006", false);
        realm.close();

        // 1007 plays from the articles list, whose next-up list gets the recommended 1009: what
        // comes next is the queue's
        AudioManager audio = BaseApplication.getInstance().getAudioManager();
        audio.setQueType(AudioManager.AudioQueType.POSTS);
        // This only asks for the service to start. The next line builds the service from the
        // intent that was started, then runs create and a first start command.
        AudioPlayerService.start(Host.app(), "1007", "9007", true);
        mPlayer = Robolectric.buildService(AudioPlayerService.class, shadowOf(Host.app()).getNextStartedService()).create().startCommand(0, 1);
        // The recommended post 1009 is waited for, so a next-up list exists before next is pressed
        // and the test shows that the queue wins over it.
        assertTrue(Host.idleUntil(() -> stored("1009"), 5000));
        assertEquals("1007", audio.getPlayingPostId());

        // the notification's next button
        mPlayer.withIntent(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT))).startCommand(0, 2);
        Host.idle(300);
        assertEquals("1006", audio.getPlayingPostId());
        // Playing the queued post takes it out of the queue.
        assertEquals(new ArrayList<String>(), queue());
    }

    // ---------------------------------------------------------------- downloads

    @Test
    public void subscriberDownloadsAudioFromItsRowAndDeletesItInDownloads() {
        MainActivity main = start("predplatitel@mail.example", "heslo123");
        View root = main.getWindow().getDecorView();
        tap(root, R.id.bottom_menu_holder_audio);
        assertTrue(Host.idleUntil(() -> Host.texts(root).contains(PODCAST), 8000));
        tap(root, R.id.article_download_icon_holder);
        // The download is done when the audio folder holds one file of the full expected size, not
        // just any file.
        assertTrue(Host.idleUntil(() -> audioFiles().size() == 1 && audioFiles().get(0).length() == PODCAST_FILE_SIZE, 8000));

        // The fourth tab lists downloads with their size.
        tap(root, R.id.tabhost_tab_four);
        assertTrue(Host.idleUntil(() -> Host.texts(root).containsAll(Arrays.asList(PODCAST, "720 kB")), 3000));
        // In the downloads list the same icon deletes the download, which leaves no file and the
        // empty text.
        tap(root, R.id.article_download_icon_holder);
        assertTrue(Host.idleUntil(() -> Host.texts(root).contains("No downloads yet"), 3000));
        assertEquals(0, audioFiles().size());
    }

    @Test
    public void readerWithoutMobileAccessIsSentToTheSubscriptionScreen() {
        MainActivity main = start("citatel@mail.example", "citatel123");
        View root = main.getWindow().getDecorView();
        tap(root, R.id.bottom_menu_holder_audio);
        assertTrue(Host.idleUntil(() -> Host.texts(root).contains(PODCAST), 8000));
        tap(root, R.id.article_download_icon_holder);
        // This reader is sent to the subscription launcher, and no download record is created, as
        // the next lines check.
        assertEquals(SubscriptionLauncherActivity.class.getName(), Host.nextStarted(main).intent.getComponent().getClassName());
        Realm realm = Realm.getDefaultInstance();
        assertEquals(0, PostAudioDownload.getPostAudioDownloads(realm).size());
        realm.close();
    }

    @Test
    public void withDownloadsOnWifiOnlyTheDownloadWaitsForWifi() {
        MainActivity main = start("predplatitel@mail.example", "heslo123");
        // Downloads on cellular are turned off, and the active network is then reported as mobile.
        BaseApplication.getInstance().getSharedPrefsData().setAudioDownloadOnCellularEnabled(false);
        network(ConnectivityManager.TYPE_MOBILE);
        View root = main.getWindow().getDecorView();
        tap(root, R.id.bottom_menu_holder_audio);
        assertTrue(Host.idleUntil(() -> Host.texts(root).contains(PODCAST), 8000));
        tap(root, R.id.article_download_icon_holder);
        tap(root, R.id.tabhost_tab_four);
        assertTrue(Host.idleUntil(() -> Host.texts(root).contains("Waiting for Wi-Fi"), 3000));
        // No file is written while the download waits.
        assertEquals(0, audioFiles().size());

        // Once the network is reported as Wi-Fi, the downloads tab is left and opened again, and
        // the download then completes.
        network(ConnectivityManager.TYPE_WIFI);
        tap(root, R.id.tabhost_tab_one);
        tap(root, R.id.tabhost_tab_four);
        assertTrue(Host.idleUntil(() -> audioFiles().size() == 1 && Host.texts(root).contains("720 kB"), 8000));
        assertFalse(Host.texts(root).contains("Waiting for Wi-Fi"));
    }

    @Test
    public void onStartDownloadsOlderThanFourteenDaysAreDeletedWhenAutoDeleteIsOn() throws Exception {
        // The download is set up through the Realm record and the downloader, without any screen.
        AudioPodcastsService.loadAudioPodcasts(Host.app(), false);
        Realm realm = Realm.getDefaultInstance();
        assertTrue(Host.idleUntil(() -> stored("1006"), 8000));
        PostAudioDownload.createAudioDownload(realm, "1006", Audio.find(realm, "9006"), true);
        AudioDownloader.downloadAudio(Host.app());
        // The wait ends once Realm lists the audio as downloaded, and the file is on disk then.
        assertTrue(Host.idleUntil(() -> PostAudioDownload.getDownloadedAudio(realm).size() == 1, 8000));

        // downloaded 15 days ago
        PostAudioDownload download = PostAudioDownload.getPostAudioDownloads(realm).get(0);
        // createdAt is set through reflection inside a Realm transaction, 15 days before now,
        // which is past the 14 days the test name gives.
        Field createdAt = PostAudioDownload.class.getDeclaredField("createdAt");
        createdAt.setAccessible(true);
        realm.beginTransaction();
        createdAt.set(download, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(15));
        realm.commitTransaction();

        // With auto-delete off, the old download and its file both stay after the start-up
        // cleanup.
        BaseApplication.getInstance().getSharedPrefsData().setAudioAutoDeleteEnabled(false);
        PostAudioDownload.clearAudioOnStart();
        assertEquals(1, PostAudioDownload.getDownloadedAudio(realm).size());
        assertEquals(1, audioFiles().size());

        BaseApplication.getInstance().getSharedPrefsData().setAudioAutoDeleteEnabled(true);
        // With auto-delete on, the same cleanup removes both the record and the file.
        PostAudioDownload.clearAudioOnStart();
        assertEquals(0, PostAudioDownload.getPostAudioDownloads(realm).size());
        assertEquals(0, audioFiles().size());
        realm.close();
    }

    // ---------------------------------------------------------------- Audio tab

    @Test
    public void audioTabListsPodcastsAudioPostsBookmarkedAndDownloadedAudio() throws Exception {
        MainActivity main = start("predplatitel@mail.example", "heslo123");
        View root = main.getWindow().getDecorView();
        tap(root, R.id.bottom_menu_holder_audio);
        // The first tab lists the native podcasts, newest first.
        assertTrue(Host.idleUntil(() -> titles(root).equals(Arrays.asList(PODCAST, OLDER_PODCAST)), 8000));
        tap(root, R.id.tabhost_tab_two);
        assertTrue(Host.idleUntil(() -> titles(root).equals(Arrays.asList(ARTICLE, OLDER_ARTICLE)), 8000));
        // Exactly one first-page neural request was made by the time its rows showed.
        assertEquals(1, requests("audio=1&audio_type=neural"));
        tap(root, R.id.tabhost_tab_three);
        // The third tab shows the bookmarked audio, which for this account is the podcast only.
        assertTrue(Host.idleUntil(() -> titles(root).equals(Arrays.asList(PODCAST)), 8000));
        tap(root, R.id.tabhost_tab_four);
        assertTrue(Host.idleUntil(() -> Host.texts(root).contains("No downloads yet"), 3000));

        tap(root, R.id.tabhost_tab_one);
        // Requests are counted before the pull, so that exactly one new first-page request can be
        // expected after it.
        int loads = requests("audio=1&audio_type=native");
        pullToRefresh(root);
        assertTrue(Host.idleUntil(() -> requests("audio=1&audio_type=native") == loads + 1, 5000));
        assertTrue(Host.idleUntil(() -> titles(root).equals(Arrays.asList(PODCAST, OLDER_PODCAST)), 3000));
    }

    @Test
    public void audioListsAskForTheNextPageBeforeTheirLastPostUntilItRunsOutAndForTheirFirstPageAgainWhenPulledToRefresh() throws Exception {
        // With page size 1 each response holds one post, so a two-post list needs several page
        // requests.
        Host.restartServer(data -> data.addProperty("page_size", 1));

        MainActivity main = start(null, null);
        View root = main.getWindow().getDecorView();
        tap(root, R.id.bottom_menu_holder_audio);
        // The first page gives 1006, before=1006 gives 1010 and before=1010 gives nothing more.
        // After that last empty page the footer shows and the loader is gone.
        assertTrue(Host.idleUntil(() -> requests("audio=1&audio_type=native&before=1010") == 1, 8000));
        assertTrue(Host.idleUntil(() -> shown(root, R.id.footer_logo) != null, 3000));
        assertEquals(Arrays.asList(PODCAST, OLDER_PODCAST), titles(root));
        assertNull(shown(root, R.id.loaderProgress));
        // Each older page was asked for exactly once.
        assertEquals(1, requests("audio=1&audio_type=native&before=1006"));
        assertEquals(1, requests("audio=1&audio_type=native&before=1010"));

        pullToRefresh(root);
        // requests matches only a query followed by &theme, so this counts the first-page requests
        // alone: one at start and one from the pull.
        assertTrue(Host.idleUntil(() -> requests("audio=1&audio_type=native") == 2, 5000));

        tap(root, R.id.tabhost_tab_two);
        // The neural tab pages the same way, ending at 1009 with the footer shown.
        assertTrue(Host.idleUntil(() -> requests("audio=1&audio_type=neural&before=1009") == 1 && shown(root, R.id.footer_logo) != null, 8000));
        pullToRefresh(root);
        assertTrue(Host.idleUntil(() -> requests("audio=1&audio_type=neural") == 2, 5000));
    }

    @Test
    public void readerWithoutBookmarksLearnsThatNoMoreAudioBookmarksAreLeftToLoad() {
        start("citatel@mail.example", "citatel123");
        // The flag is true before any bookmark load, and becomes false once a load returns no more
        // audio for this reader.
        assertTrue(BaseApplication.getInstance().getAppData().mContainsMoreBookmarkAudioPostsToLoad);
        BookmarksAudioService.loadNextAudioBookmarks(Host.app());
        assertTrue(Host.idleUntil(() -> !BaseApplication.getInstance().getAppData().mContainsMoreBookmarkAudioPostsToLoad, 5000));
    }

    // ---------------------------------------------------------------- helpers

    /** The main screen of a returning reader, logged in through the app's login service when email is given. */
    private MainActivity start(String email, String password) {
        // Setting these flags before the main screen opens keeps it from starting the first-run
        // screens.
        BaseApplication.getInstance().getSharedPrefsData().setSubscriptionLauncherOpened(true);
        BaseApplication.getInstance().getSharedPrefsData().setLoginLauncherWasOpened(true);
        BaseApplication.getInstance().getSharedPrefsData().setNotificationDialogOpened(true);
        if (email != null) {
            // The device token is fetched before login, with up to 20000 ms allowed.
            Host.fetchDeviceToken(20000);
            LoginWithPassService.login(Host.app(), email, password);
            // Login counts as done once the subscription has loaded, which is seen as the saved
            // last-load time.
            assertTrue(Host.idleUntil(() -> BaseApplication.getInstance().getSharedPrefsData().getLastSuccessSubscriptionLoad() != null, 8000));
        }
        MainActivity main = open(MainActivity.class, new Intent(Host.app(), MainActivity.class));
        // Gives the new main screen 200 ms to start before the test uses it.
        Host.idle(200);
        return main;
    }

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Each controller is put at the front of mScreens so the teardown closes the newest screen
        // first. setup runs the activity through create, start and resume until it is visible.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        mScreens.add(0, controller);
        return controller.setup().get();
    }

    /** Waits for the view to show on screen, taps it and lets the app answer. */
    private static void tap(View root, int id) {
        // The view has to be on screen, not just in the tree, because hidden tabs and dialogs hold
        // views with the same ids.
        assertTrue(Host.idleUntil(() -> shown(root, id) != null, 3000));
        shown(root, id).performClick();
        Host.idle(200);
    }

    private static View shown(View view, int id) {
        // Searches depth-first and returns the first match that is on screen, or null so the
        // callers can keep polling.
        if (view.getId() == id && Host.onScreen(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The titles of the audio rows on screen, top to bottom. */
    private static List<String> titles(View view) {
        List<String> out = new ArrayList<>();
        // Titles that are not on screen are left out, so the rows of hidden tabs are not counted.
        if (view.getId() == R.id.article_title && Host.onScreen(view)) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(titles(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** A finger on the first row's reorder handle, moved down past the second row and lifted. */
    private static void dragFirstRowBelowSecond(RecyclerView recycler) {
        // Touch coordinates are relative to the RecyclerView, so the window position of the handle
        // minus that of the list gives the handle centre inside the list.
        View row = recycler.getChildAt(0);
        View handle = row.findViewById(R.id.audio_reorder_icon);
        int[] list = new int[2];
        int[] at = new int[2];
        recycler.getLocationInWindow(list);
        handle.getLocationInWindow(at);
        float x = at[0] - list[0] + handle.getWidth() / 2f;
        float y = at[1] - list[1] + handle.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Eleven moves of an eighth of a row height each take the finger 1.375 rows down, past the
        // second row. The moves are 20 ms apart, with idles between them so each one can be
        // handled.
        float step = row.getHeight() / 8f;
        for (int i = 1; i <= 11; i++) {
            recycler.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, y + i * step, 0));
            Host.idle(20);
        }
        // The finger lifts at the last move's position 240 ms after going down, and the 500 ms
        // idle lets the move be saved.
        recycler.dispatchTouchEvent(MotionEvent.obtain(down, down + 240, MotionEvent.ACTION_UP, x, y + 11 * step, 0));
        Host.idle(500);
    }

    /**
     * A finger pulling the shown list down from its top. The spinner then settles and calls the
     * list's refresh listener when its animation ends on a drawn frame; this host draws no frames,
     * so that call is made here once the pull has set the spinner refreshing.
     */
    private static void pullToRefresh(View root) throws Exception {
        SwipeRefreshLayout swipe = shownSwipeRefresh(root);
        // The pull starts 10 px from the top and moves in ten 60 px steps, lifting at 610, which
        // is a 600 px pull in total.
        float x = swipe.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 10; i++) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x, 10 + i * 60, 0));
            Host.idle(20);
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x, 610, 0));
        // The pull must leave the spinner refreshing, or the listener would be called for a
        // refresh that never started.
        assertTrue(swipe.isRefreshing());
        // mListener is the private field where SwipeRefreshLayout keeps the refresh listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static SwipeRefreshLayout shownSwipeRefresh(View view) {
        // Searches depth-first for the first swipe layout on screen, which belongs to the tab that
        // is shown.
        if (view instanceof SwipeRefreshLayout && Host.onScreen(view)) return (SwipeRefreshLayout) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                SwipeRefreshLayout found = shownSwipeRefresh(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The device's active network, as it would report it. */
    private static void network(int type) {
        ConnectivityManager manager = Host.app().getSystemService(ConnectivityManager.class);
        // Only the active network info is changed, reported as connected with the given type.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static List<String> queue() {
        Realm realm = Realm.getDefaultInstance();
        List<String> ids = new ArrayList<>();
        // The ids come in the playlist order Realm returns, the order the checks compare against.
        for (PlaylistItem item : PlaylistItem.getPlaylist(realm)) ids.add(item.getPost().getId());
        realm.close();
        return ids;
    }

    /** The post is stored with its audio (the stand-in Realm shows the post before its audio is parsed). */
    private static boolean stored(String postId) {
        Realm realm = Realm.getDefaultInstance();
        Post post = Post.find(realm, postId);
        // A post counts as stored only when its audio is there as well.
        boolean stored = post != null && post.getAudio() != null;
        realm.close();
        return stored;
    }

    private static List<File> audioFiles() {
        File[] files = BaseApplication.getInstance().getAudioFolder().listFiles();
        // listFiles gives null when the folder does not exist, and an empty list is returned then.
        return files == null ? new ArrayList<>() : Arrays.asList(files);
    }

    private static int requests(String query) {
        int count = 0;
        // A request counts only when the query is followed directly by &theme. That way a
        // first-page query does not also count the same query with before= added.
        for (String request : Host.server.requests()) if (request.startsWith("GET /rest/posts?" + query + "&theme")) count++;
        return count;
    }
}
