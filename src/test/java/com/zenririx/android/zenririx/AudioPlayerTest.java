/*
 * Drives the app with Robolectric against a local stub server that is started before each test and
 * stopped after it. Each test opens the main screen, taps a post's row in Home's audio widget,
 * builds the player screen from the intent that tap started, and then checks the app-wide audio
 * manager's media player, the posted notification or the media session. Every screen goes through
 * open, which records it in screens: index 0 is the main screen and index 1 the first player
 * opened. Teardown stops any screen still resumed, then the player, then the started services, and
 * only then the server.
 */
package com.zenririx.android.zenririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.session.ISessionCallback;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.zenririx.android.zenririx.data.realm.PlaylistItem;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.auth.LoginWithPassService;
import com.zenririx.android.zenririx.ui.audio.AudioManager;
import com.zenririx.android.zenririx.ui.audio.ui.AudioPlayerActivity;
import com.zenririx.android.zenririx.ui.login.SubscriptionLauncherActivity;
import com.zenririx.android.zenririx.utils.StringUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Play audio from its row, the player, the preview lock, and the media notification and
 * session, against the stub server's podcast 1006 (90 s, locked after 20 s without mobile access).
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    /** The screens a test opened: stopped at its end with the player, so no timer outlives it. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * Runs before each test, so every test gets its own server.
     */
    @Before
    public void startServer() throws Exception {
        Host.startServer();
    }

    @After
    public void stopServer() {
        for (ActivityController<? extends Activity> screen : screens) {
            // Only screens at least RESUMED are paused and stopped, which skips a screen the test
            // already stopped or destroyed, such as the player in
            // closedPlayerStopsAndTheNextPlayStartsWhereItWasLeft.
            if (((ComponentActivity) screen.get()).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) screen.pause().stop();
        }
        audio().stopPlayer(false);
        // Runs the services left started while the server is still up to answer them.
        Host.runStartedServices();
        Host.server.stop();
    }

    @Test
    public void podcastPlaysFromHomesAudioWidgetAndPausesFromThePlayer() {
        AudioPlayerActivity player = playFromHome(home(), "1006");
        // Waits for a full second of audio, so the pause below leaves a position of at least 1000
        // ms to check.
        assertTrue(Host.idleUntil(() -> audio().getMediaPlayer().getCurrentPosition() >= 1000, 5000));
        player.findViewById(R.id.audio_play_holder).performClick();
        // Gives the pause time to take effect before the player is read.
        Host.idle(300);
        assertFalse(audio().getMediaPlayer().isPlaying());
        // A pause keeps the post as the playing one. Closing the player, in
        // closedPlayerStopsAndTheNextPlayStartsWhereItWasLeft, clears it instead.
        assertEquals("1006", audio().getPlayingPostId());

        int position = audio().getMediaPlayer().getCurrentPosition();
        assertTrue(position >= 1000);
        List<String> texts = Host.texts(player.getWindow().getDecorView());
        assertTrue(texts.stream().anyMatch(text -> text.endsWith("Newsfilter podcast: Streda")));
        // The elapsed and remaining labels together span the 90 s length: at position 1500 the
        // screen shows the text for 1500 and "- " followed by the text for 88500.
        assertTrue(texts.contains(StringUtils.getFormattedTime(position)));
        assertTrue(texts.contains("- " + StringUtils.getFormattedTime(90000 - position)));
        // Rewind and forward must be told apart by their content descriptions.
        assertNotEquals(player.findViewById(R.id.audio_rewind).getContentDescription(), player.findViewById(R.id.audio_forward).getContentDescription());
    }

    @Test
    public void nextInPodcastsListsTheRecommendedPodcastsAndNextPlaysTheFirst() {
        AudioPlayerActivity player = playFromHome(home(), "1006");
        View root = player.getWindow().getDecorView();
        RecyclerView list = player.findViewById(R.id.recycler);
        // The recommended list fills in asynchronously, so each poll scrolls it another 300 px and
        // reads the texts again until the Utorok podcast is laid out.
        assertTrue(Host.idleUntil(() -> {
            list.scrollBy(0, 300);
            return Host.texts(root).stream().anyMatch(text -> text.endsWith("Newsfilter podcast: Utorok"));
        }, 5000));
        // The recommendations are fetched for the playing post's id.
        assertTrue(Host.server.requests().stream().anyMatch(request -> request.startsWith("GET /rest/recommend/?id=1006")));
        // the neural article 1009 shares the podcast's tag, but the podcasts' list has no place for it
        assertFalse(Host.texts(root).contains("Tatry zasypal prvý sneh"));

        // With no post queued in the playlist, next plays 1010, the first of the recommended
        // podcasts.
        player.findViewById(R.id.audio_next).performClick();
        assertTrue(Host.idleUntil(() -> "1010".equals(audio().getPlayingPostId()) && audio().getMediaPlayer().isPlaying(), 5000));
    }

    @Test
    public void readerWithoutMobileAccessHearsThePreviewThenGetsTheLockAndTheSubscriptionScreen() {
        // This reader has no mobile access, so only the 20 s preview may play.
        login("citatel@mail.example", "citatel123");
        AudioPlayerActivity player = playFromHome(home(), "1006");
        // Skips ahead so that the 20 s limit is reached well within the 10 s wait.
        player.findViewById(R.id.audio_forward).performClick();
        assertTrue(Host.idleUntil(() -> !audio().getMediaPlayer().isPlaying(), 10000));
        int position = audio().getMediaPlayer().getCurrentPosition();
        // Playback must stop between 20 and 22 s, just past the lock time and far before the 90 s
        // end.
        assertTrue(position > 20000 && position < 22000);

        // After the stop, the separate lock sound plays.
        assertTrue(Host.idleUntil(audio()::isAudioLockMediaPlayerPlaying, 2000));
        // The player's next started activity must be the subscription screen.
        ShadowActivity.IntentForResult next = Host.nextStarted(player);
        assertEquals(SubscriptionLauncherActivity.class.getName(), next.intent.getComponent().getClassName());
    }

    @Test
    public void subscriberWithMobileAccessPlaysPastTheLockTime() {
        login("predplatitel@mail.example", "heslo123");
        AudioPlayerActivity player = playFromHome(home(), "1006");
        player.findViewById(R.id.audio_forward).performClick();
        // A reader without mobile access would have been stopped before 22 s, so a position past
        // it proves the lock did not apply.
        assertTrue(Host.idleUntil(() -> audio().getMediaPlayer().getCurrentPosition() > 22000, 10000));
        assertTrue(audio().getMediaPlayer().isPlaying());
        // Drains every activity the player started and checks that none of them is the
        // subscription screen. An empty queue passes.
        for (ShadowActivity.IntentForResult next; (next = Host.nextStarted(player)) != null; ) {
            assertNotEquals(SubscriptionLauncherActivity.class.getName(), next.intent.getComponent().getClassName());
        }
    }

    @Test
    public void closedPlayerStopsAndTheNextPlayStartsWhereItWasLeft() {
        AudioPlayerActivity player = playFromHome(home(), "1006");
        // One forward skip plus 1.5 s of play puts the position past the 15 s that the saved value
        // is checked against.
        player.findViewById(R.id.audio_forward).performClick();
        Host.idle(1500);
        player.findViewById(R.id.audio_close_click).performClick();
        Host.idle(300);
        assertTrue(player.isFinishing());
        assertFalse(audio().getMediaPlayer().isPlaying());
        // Closing clears the playing post, unlike a pause, which keeps it.
        assertEquals(null, audio().getPlayingPostId());
        // The position saved on the post is read from Realm, and the instance is closed right
        // after the read.
        Realm realm = Realm.getDefaultInstance();
        int saved = Post.find(realm, "1006").getLastPlayingPosition();
        realm.close();
        assertTrue(saved > 15000);

        // Destroys the closed player and brings the main screen, stopped when the player opened,
        // back to the foreground before the second play.
        screens.get(1).pause().stop().destroy();
        screens.get(0).restart().resume();
        // This second play adds another player to screens and stops screens.get(0) again.
        playFromHome((MainActivity) screens.get(0).get(), "1006");
        // The new playback starts at or after the saved position rather than from zero.
        assertTrue(audio().getMediaPlayer().getCurrentPosition() >= saved);
    }

    @Test
    public void notificationPauseActionPausesThePlayback() throws Exception {
        playFromHome(home(), "1006");
        // Playback has just started, so the notification shows the playing post's title.
        Notification notification = playerNotification();
        assertEquals("Newsfilter podcast: Streda", notification.extras.getString(Notification.EXTRA_TITLE));
        // Five actions, with pause in the middle slot at index 2 while playing.
        assertEquals(5, notification.actions.length);
        assertEquals("pause", notification.actions[2].title);

        // Sends the action's PendingIntent as a tap on the notification button would.
        notification.actions[2].actionIntent.send();
        assertTrue(Host.idleUntil(() -> !audio().getMediaPlayer().isPlaying(), 2000));
        // rebuilt with the post's image once it is loaded
        assertTrue(Host.idleUntil(() -> "play".equals(playerNotification().actions[2].title), 3000));
    }

    @Test
    public void dismissedNotificationsPauseAfterAPlaybackErrorPreparesThePodcastAgainWithoutPlayingIt() throws Exception {
        playFromHome(home(), "1006");
        // the reader leaves the player for another app; then the stream breaks off
        screens.get(1).pause().stop();
        // Fires the player's error listener with an I/O error, as a broken stream would, which
        // must leave the manager's preparing state at ERROR.
        shadowOf(audio().getMediaPlayer()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals(AudioPlayerActivity.State.ERROR, audio().mIsPreparingAudio);

        // The delete intent is what the system sends when the notification is swiped away. After
        // the error it prepares the same post again.
        playerNotification().deleteIntent.send();
        assertTrue(Host.idleUntil(() -> audio().mIsPreparingAudio == AudioPlayerActivity.State.PREPARED, 3000));
        // Waits a little longer to be sure the prepared podcast does not start on its own.
        Host.idle(300);
        assertFalse(audio().getMediaPlayer().isPlaying());
        assertEquals("1006", audio().getPlayingPostId());
    }

    @Test
    public void mediaKeysReachingTheSessionSeekAndPause() throws Exception {
        playFromHome(home(), "1006");
        // what the system hands the app's media session for a key press
        ISessionCallback system = ReflectionHelpers.getField(audio().getMediaSession().getMediaSession(), "mCbStub");
        int before = audio().getMediaPlayer().getCurrentPosition();
        // Sends the key as the system UI package, with the other arguments passed as they stand.
        system.onMediaButton("com.android.systemui", 1, 1000, key(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD), 1, null);
        Host.idle(100);
        int after = audio().getMediaPlayer().getCurrentPosition();
        // A fast forward moves 15 to 16 s: from 2000 ms the position must land between 17000 and
        // 18000 ms, which allows for the play during the 100 ms idle.
        assertTrue(after - before >= 15000 && after - before < 16000);

        // the session ignores a pause while the player is still buffering
        assertTrue(Host.idleUntil(() -> !audio().mIsBuffering, 3000));
        system.onMediaButton("com.android.systemui", 1, 1000, key(KeyEvent.KEYCODE_MEDIA_PAUSE), 2, null);
        assertTrue(Host.idleUntil(() -> !audio().getMediaPlayer().isPlaying(), 2000));
    }

    @Test
    public void notificationsNextPlaysTheQueuedPostAndThePlayersPreviousGoesBack() throws Exception {
        AudioPlayerActivity player = playFromHome(home(), "1006");
        Realm realm = Realm.getDefaultInstance();
        // Queues post 1007 under playlist item 9007 after playback has started.
        PlaylistItem.create(realm, "9007", "1007", false);
        realm.close();

        // The action at index 4 is next, which plays the queued post.
        playerNotification().actions[4].actionIntent.send();
        assertTrue(Host.idleUntil(() -> "1007".equals(audio().getPlayingPostId()) && audio().getMediaPlayer().isPlaying(), 5000));
        assertEquals("More stúpa rýchlejšie, ako sa čakalo", playerNotification().extras.getString(Notification.EXTRA_TITLE));
        // Previous becomes enabled once 1006 is in the history.
        assertTrue(Host.idleUntil(() -> player.findViewById(R.id.audio_previous).isEnabled(), 2000));

        player.findViewById(R.id.audio_previous).performClick();
        assertTrue(Host.idleUntil(() -> "1006".equals(audio().getPlayingPostId()) && audio().getMediaPlayer().isPlaying(), 5000));
        // Going back to 1006 takes it off the history again.
        assertTrue(audio().getAudioQueHistory().isEmpty());
    }

    @Test
    public void sleepTimerForTheEpisodeStopsAtItsEndInsteadOfPlayingTheQueuedPost() {
        // A subscriber, so the preview lock cannot stop playback before the podcast's end.
        login("predplatitel@mail.example", "heslo123");
        AudioPlayerActivity player = playFromHome(home(), "1006");
        Realm realm = Realm.getDefaultInstance();
        PlaylistItem.create(realm, "9007", "1007", false);
        realm.close();
        player.findViewById(R.id.audio_sleep_timer).performClick();
        // Picks the end-of-episode row in the sleep timer popup the tap opened.
        shadowOf(Host.app()).getLatestPopupWindow().getContentView().findViewById(R.id.audio_sleep_next_holder).performClick();
        assertEquals(AudioManager.SleepTimer.NEXT_EPISODE, audio().mSleepTimer);

        // Each poll taps forward again until the position passes 85 s of the 90 s podcast, so the
        // end arrives within the wait.
        assertTrue(Host.idleUntil(() -> {
            player.findViewById(R.id.audio_forward).performClick();
            return audio().getMediaPlayer().getCurrentPosition() > 85000;
        }, 5000));
        // The timer is cleared when the episode ends.
        assertTrue(Host.idleUntil(() -> audio().mSleepTimer == null, 5000));
        Host.idle(500);
        // The queued 1007 was not started: 1006 stays the playing post, paused.
        assertEquals("1006", audio().getPlayingPostId());
        assertFalse(audio().getMediaPlayer().isPlaying());
    }

    private static Intent key(int keyCode) {
        // A key-down media button intent, as the system builds for a key press.
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    private static Notification playerNotification() {
        NotificationManager manager = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The player's notification is posted under id 412.
        return shadowOf(manager).getNotification(412);
    }

    private static AudioManager audio() {
        // The single audio manager that every test checks, reached through the application.
        return BaseApplication.getInstance().getAudioManager();
    }

    /** The main screen past its first run (the launchers and the notifications dialog seen). */
    private MainActivity home() {
        // Marks the first-run screens as seen so that none of them opens over the main screen.
        BaseApplication.getInstance().getSharedPrefsData().setSubscriptionLauncherOpened(true);
        BaseApplication.getInstance().getSharedPrefsData().setLoginLauncherWasOpened(true);
        BaseApplication.getInstance().getSharedPrefsData().setNotificationDialogOpened(true);
        return open(Robolectric.buildActivity(MainActivity.class));
    }

    /** Logs in through the app's own services, as the login screen does, and waits for the subscriptions. */
    private static void login(String email, String password) {
        // Gets a device token before logging in.
        Host.fetchDeviceToken(20000);
        LoginWithPassService.login(Host.app(), email, password);
        // Login is done once a successful subscription load has been recorded.
        assertTrue(Host.idleUntil(() -> BaseApplication.getInstance().getSharedPrefsData().getLastSuccessSubscriptionLoad() != null, 5000));
    }

    /** Taps the post's row in Home's audio widget and opens the player it starts, over the main screen. */
    private AudioPlayerActivity playFromHome(MainActivity main, String postId) {
        RecyclerView recycler = main.findViewById(R.id.recycler);
        // An array so that the lambda can hand the found row back.
        View[] row = {null};
        assertTrue(Host.idleUntil(() -> {
            // The widget may lie below the fold, so each poll scrolls 100 px and searches for the
            // row tagged with the post id.
            recycler.scrollBy(0, 100);
            row[0] = findTagged(main.getWindow().getDecorView(), postId);
            return row[0] != null;
        }, 10000));
        row[0].findViewById(R.id.click_holder).performClick();
        // The intent the row's tap started becomes the player's intent below.
        ShadowActivity.IntentForResult started = Host.nextStarted(main);
        AudioPlayerActivity player = open(Robolectric.buildActivity(AudioPlayerActivity.class, started.intent));
        // Stops the main screen as if the player covered it, since building the player does not do
        // that.
        screens.get(0).pause().stop();
        assertTrue(Host.idleUntil(() -> audio().getMediaPlayer().isPlaying(), 5000));
        return player;
    }

    /**
     * Records the controller for teardown and takes the screen through setup to resumed.
     */
    private <T extends Activity> T open(ActivityController<T> screen) {
        screens.add(screen);
        return screen.setup().get();
    }

    /**
     * Depth-first search that returns the first view, in child order, whose tag equals tag. The
     * tag must not be null.
     */
    private static View findTagged(View view, Object tag) {
        if (tag.equals(view.getTag())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTagged(((ViewGroup) view).getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        return null;
    }
}
