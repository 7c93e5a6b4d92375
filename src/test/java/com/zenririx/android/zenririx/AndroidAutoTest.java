/*
 * Connects a MediaBrowserCompat to the app's browser service inside the Robolectric process. Each
 * folder's children, as delivered to subscription callbacks, are kept in mChildren. Playback is
 * driven by calling the media session's callback stub directly, with the car host's package as
 * caller. Results are read from the app-wide AudioManager and the notification shadow. Real
 * binding is turned on by a system property per test; teardown clears it and ends all bindings and
 * the player, so neither carries into the next test. Every wait goes through the local idleUntil.
 */
package com.zenririx.android.zenririx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.session.ISessionCallback;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import androidx.annotation.NonNull;
import androidx.media.MediaBrowserServiceCompat;

import com.zenririx.android.zenririx.ui.audio.AndroidAutoBrowserService;
import com.zenririx.android.zenririx.ui.audio.AudioManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * A car's media host binds AndroidAutoBrowserService (Robolectric binds the manifest's
 * service for real), browses its folders and asks the app's media session to play.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidAutoTest {

    /**
     * Package name passed as the caller of each session command.
     */
    private static final String HOST = "com.google.android.projection.gearhead";
    /**
     * Extras key under which an item's playback progress appears in its description.
     */
    private static final String COMPLETION = "androidx.media.MediaItem.Extras.COMPLETION_PERCENTAGE";

    /**
     * Set by connect; disconnected in teardown only when a test connected.
     */
    private MediaBrowserCompat mBrowser;
    /**
     * The latest children per parent id, replaced on each load. A present key means the folder has
     * loaded at least once, even if its list is empty.
     */
    private final Map<String, List<MediaBrowserCompat.MediaItem>> mChildren = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        Host.startServer();
        // Read when binding happens, so it must be set before connect.
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void stopServer() {
        if (mBrowser != null) mBrowser.disconnect();
        audio().stopPlayer(false);
        // the browser service keeps a binding to itself: end all, as the app's process would
        for (ServiceConnection connection : new ArrayList<>(shadowOf(Host.app()).getBoundServiceConnections())) {
            Host.app().unbindService(connection);
        }
        // A condition that never holds makes this simply idle about 300 ms, letting the unbinds
        // and service teardown run before the property is cleared.
        idleUntil(() -> false, 300);
        System.clearProperty("robolectric.bindRealServices");
        Host.server.stop();
    }

    @Test
    public void carBrowsesTheFoldersAndPlaysAPodcastFromThem() throws Exception {
        connect();
        assertEquals("Root", mBrowser.getRoot());
        List<String> folders = new ArrayList<>();
        for (MediaBrowserCompat.MediaItem folder : browse("Root")) {
            assertTrue(folder.isBrowsable());
            folders.add(folder.getDescription().getTitle().toString());
        }
        // The folder order is fixed, not only the set of folders.
        assertEquals(List.of("Podcasts", "Articles", "Saved", "Downloaded"), folders);

        // nothing is cached yet: the folder loads the server's podcasts and refreshes itself
        subscribe("Podcasts");
        // The first load may deliver an empty list. The wait lasts until the refreshed load brings
        // items.
        assertTrue(idleUntil(() -> !mChildren.get("Podcasts").isEmpty(), 5000));
        MediaBrowserCompat.MediaItem podcast = mChildren.get("Podcasts").get(0);
        assertTrue(podcast.isPlayable());
        assertEquals("1006", podcast.getMediaId());
        assertEquals("Newsfilter podcast: Streda", podcast.getDescription().getTitle().toString());
        // The subtitle joins a mm:ss duration and the author with a bullet.
        assertEquals("01:30 \u2022 Peter Vzorový", podcast.getDescription().getSubtitle().toString());
        assertEquals(MediaDescriptionCompat.STATUS_NOT_DOWNLOADED, podcast.getDescription().getExtras().getLong(MediaDescriptionCompat.EXTRA_DOWNLOAD_STATUS));

        // Delivered through the binder stub as the system would deliver it, with the item's own
        // extras passed back.
        session().onPlayFromMediaId(HOST, 1, 1000, podcast.getMediaId(), podcast.getDescription().getExtras());
        assertTrue(idleUntil(() -> audio().getMediaPlayer().isPlaying(), 5000));
        assertEquals("1006", audio().getPlayingPostId());
        assertEquals(AudioManager.AudioQueType.PODCASTS, audio().getQueType());
        // The playback notification is looked up under id 412.
        Notification playing = shadowOf(Host.app().getSystemService(NotificationManager.class)).getNotification(412);
        assertEquals("Newsfilter podcast: Streda", playing.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void voiceSearchPlaysAPodcastAndItsItemThenShowsTheProgress() throws Exception {
        connect();
        subscribe("Podcasts");
        assertTrue(idleUntil(() -> !mChildren.get("Podcasts").isEmpty(), 5000));
        // No progress extra before the first play.
        assertFalse(mChildren.get("Podcasts").get(0).getDescription().getExtras().containsKey(COMPLETION));

        // An empty extras bundle. The search alone must lead to podcast 1006.
        session().onPlayFromSearch(HOST, 1, 1000, "zenririx", new Bundle());
        assertTrue(idleUntil(() -> audio().getMediaPlayer().isPlaying(), 5000));
        assertEquals("1006", audio().getPlayingPostId());
        // once the position is first saved, the folders refresh with the item's progress
        assertTrue(idleUntil(() -> mChildren.get("Podcasts").get(0).getDescription().getExtras().getDouble(COMPLETION) > 0, 8000));
    }

    @Test
    public void carConnectionBroadcastTellsTheApp() {
        Host.app().sendBroadcast(new Intent("com.google.android.gms.car.media.STATUS").putExtra("media_connection_status", "media_connected"));
        // Lets the broadcast receivers run before the flags are checked.
        idleUntil(() -> false, 100);
        assertTrue(audio().mConnectedToAndroidAuto);
        assertTrue(audio().mLogOpenedOnAndroidAuto);

        Host.app().sendBroadcast(new Intent("com.google.android.gms.car.media.STATUS").putExtra("media_connection_status", "media_disconnected"));
        idleUntil(() -> false, 100);
        // Only the connection flag is checked after disconnect; the opened-log flag is not.
        assertFalse(audio().mConnectedToAndroidAuto);
    }

    /** The session of the app that the connected host controls, as the system hands it a command. */
    private ISessionCallback session() {
        // Reads the framework session's callback stub by its field name, so this depends on that
        // internal field in the Robolectric SDK.
        return ReflectionHelpers.getField(audio().getMediaSession().getMediaSession(), "mCbStub");
    }

    private void connect() {
        // A one-element array so the callback can set it from the anonymous class.
        boolean[] connected = {false};
        mBrowser = new MediaBrowserCompat(Host.app(), new ComponentName(Host.app(), AndroidAutoBrowserService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        connected[0] = true;
                    }
                }, null);
        mBrowser.connect();
        assertTrue(idleUntil(() -> connected[0], 3000));
    }

    private void subscribe(String parentId) {
        mBrowser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
                // Stores a copy of the delivered list.
                mChildren.put(parentId, new ArrayList<>(children));
            }
        });
        // Waits only for the first load. Later refreshes replace the map entry.
        assertTrue(idleUntil(() -> mChildren.containsKey(parentId), 3000));
    }

    private List<MediaBrowserCompat.MediaItem> browse(String parentId) {
        subscribe(parentId);
        // Returns the list from the first load; later refreshes do not change this list.
        return mChildren.get(parentId);
    }

    private static AudioManager audio() {
        return BaseApplication.getInstance().getAudioManager();
    }

    /**
     * Host.idleUntil, less the binds: Robolectric records each bindService as a service start too,
     * and a bind starts nothing.
     */
    private static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        do {
            // Drops queued starts only while the head is a browser-service bind. It stops at the
            // first other intent, which stays queued for Host.
            for (Intent next; (next = shadowOf(Host.app()).peekNextStartedService()) != null
                    && MediaBrowserServiceCompat.SERVICE_INTERFACE.equals(next.getAction()); ) {
                shadowOf(Host.app()).getNextStartedService();
            }
            // A condition that already holds makes this a single idle pass of the main looper.
            Host.idleUntil(() -> true, 1000);
            // The short sleep gives background work time to post results between passes.
            try { Thread.sleep(10); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
        // Evaluated once more, so a condition met just at the timeout still counts.
        return done.getAsBoolean();
    }
}
