/*
 * Exposes the app's audio library to a media browser client through a MediaBrowserServiceCompat.
 * onCreate binds the application's shared media session to this service and forwards its transport
 * callbacks to the app's AudioManager. onLoadChildren serves a fixed root of four categories; for
 * a category it reads posts from Realm and turns each one into a playable item through
 * createMediaDescriptionCompat. Opening Posts or Podcasts can start a network reload at most once
 * an hour. The resulting EventBus events, and the refresh marker events, call
 * notifyChildrenChanged so the client asks for those lists again.
 */
package com.zenririx.android.zenririx.ui.audio;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.media.MediaBrowserServiceCompat;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.realm.Audio;
import com.zenririx.android.zenririx.data.realm.Bookmark;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.data.realm.PostAudioDownload;
import com.zenririx.android.zenririx.services.posts.AudioPodcastsService;
import com.zenririx.android.zenririx.services.posts.AudioPostsService;
import com.zenririx.android.zenririx.utils.StringUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AndroidAutoBrowserService extends MediaBrowserServiceCompat {

    /**
     * Media IDs of the root and its four browsable categories. onLoadChildren matches
     * parentMediaId against them, and any ID that is not root, Downloaded, Bookmarks or Posts is
     * served as Podcasts.
     */
    private static String MY_MEDIA_ROOT = "Root";
    private static String MY_MEDIA_ROOT_PODCASTS = "Podcasts";
    private static String MY_MEDIA_ROOT_POSTS = "Posts";
    private static String MY_MEDIA_ROOT_DOWNLOADED = "Downloaded";
    private static String MY_MEDIA_ROOT_BOOKMARKS = "Bookmarks";
    /**
     * Extras key holding an AudioQueType ordinal; createMediaDescriptionCompat writes it into
     * every playable item and onPlayFromMediaId reads it back to choose the queue.
     */
    public static String BUNDLE_EXTRA_QUE_TYPE = "BUNDLE_EXTRA_QUE_TYPE";

    /**
     * Browser that connects to this same service component; it is created and connected in
     * onCreate and unsubscribed and disconnected in onDestroy.
     */
    MediaBrowserCompat mediaBrowser;

    /**
     * One hour in milliseconds (1000 * 3600 = 3,600,000), the minimum gap loadAudioIfNeeded keeps
     * between reloads of one category.
     */
    public final static int AUDIO_LOAD_INTERVAL = (1000 * 3600);

    @Override
    public void onCreate() {
        super.onCreate();
        // Registration is paired with the unregister in onDestroy; sticky responses posted before
        // the service existed are delivered as soon as it registers.
        EventBus.getDefault().register(this);
        Log.e("DNcar", "MyMediaBrowserService onCreate");
        mediaBrowser = new MediaBrowserCompat(this, new ComponentName(this, AndroidAutoBrowserService.class), new MediaBrowserCompat.ConnectionCallback(), null);
        mediaBrowser.connect();
        // Stores the session in the AudioManager field, so the rest of this method and onDestroy
        // all work on that same object.
        BaseApplication.getInstance().getAudioManager().mMediaSession = BaseApplication.getInstance().getAudioManager().getMediaSession();

        // Hands the shared session's token to the browser framework, which gives it to connecting
        // clients so their controls drive that session.
        setSessionToken(BaseApplication.getInstance().getAudioManager().mMediaSession.getSessionToken());
        BaseApplication.getInstance().getAudioManager().mMediaSession.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                super.onPlayFromMediaId(mediaId, extras);
                // Without extras, or without the key, the ordinal is 0 and the first AudioQueType
                // constant is used.
                int typeOrdinal = extras != null ? extras.getInt(BUNDLE_EXTRA_QUE_TYPE) : 0;
                AudioManager.AudioQueType[] types = AudioManager.AudioQueType.values();
                // Ordinals outside the enum are logged and the request is dropped, instead of
                // indexing past the values array.
                if (typeOrdinal < 0 || typeOrdinal >= types.length) {
                    Log.e("DNcar", "onPlayFromMediaId unknown queue type " + typeOrdinal);
                    return;
                }
                AudioManager.AudioQueType type = types[typeOrdinal];
                BaseApplication.getInstance().getAudioManager().onMediaPlayedFromAndroidAuto(AndroidAutoBrowserService.this, mediaId, type);
            }

            @Override
            public void onSkipToQueueItem(long id) {
                super.onSkipToQueueItem(id);
                // The queue item id is turned into a string media ID and passed with a null queue
                // type, so AudioManager has to work out the queue by itself.
                BaseApplication.getInstance().getAudioManager().onMediaPlayedFromAndroidAuto(AndroidAutoBrowserService.this, "" + id, null);

            }

            @Override
            public void onPlay() {
                super.onPlay();
                // A bare play command is only reported to crash reporting here; no playback is
                // started from this callback.
                FirebaseCrashlytics.getInstance().recordException(new Exception("OnPlay called in browser service"));
            }

            @Override
            public void onPrepareFromSearch(String query, Bundle extras) {
                super.onPrepareFromSearch(query, extras);
                Log.e("DNcar", "onPrepareFromSearch query " + query);
                FirebaseCrashlytics.getInstance().recordException(new Exception("onPrepareFromSearch " + query));

                // The search query is logged and reported but not used; AudioManager picks what to
                // play.
                BaseApplication.getInstance().getAudioManager().onPlaySomeAudio(AndroidAutoBrowserService.this.getBaseContext());
            }

            @Override
            public void onPlayFromSearch(String query, Bundle extras) {
                super.onPlayFromSearch(query, extras);
                Log.e("DNcar", "onPlayFromSearch query " + query);
                FirebaseCrashlytics.getInstance().recordException(new Exception("onPlayFromSearch " + query));

                // Same handling as onPrepareFromSearch: the query is ignored and onPlaySomeAudio
                // is called.
                BaseApplication.getInstance().getAudioManager().onPlaySomeAudio(AndroidAutoBrowserService.this.getBaseContext());
            }
        });

        // Marks the session active so clients can send it commands.
        BaseApplication.getInstance().getAudioManager().mMediaSession.setActive(true);

        // Tells the player side, on the main thread, that the browser session now exists.
        BaseApplication.postOnMain(new AudioPlayerService.BrowserSessionCreated());
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        Log.e("DNcar", "MyMediaBrowserService onDestroy");

        // Releases the shared session that AudioManager still holds a reference to; that object is
        // not usable afterwards.
        BaseApplication.getInstance().getAudioManager().mMediaSession.release();

        // Unsubscribing and disconnecting are done only while connected.
        if (mediaBrowser.isConnected()) {
            mediaBrowser.unsubscribe(mediaBrowser.getRoot());
            mediaBrowser.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        Log.e("DNcar", "MyMediaBrowserService onGetRoot " + clientPackageName);
        // Every client gets the same root ID with no extras; no check on the calling package is
        // made.
        return new BrowserRoot(MY_MEDIA_ROOT, null);
    }

    @Override
    public void onLoadChildren(final String parentMediaId, final Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        Log.e("DNcar", "MyMediaBrowserService onLoadChildren " + parentMediaId);

        if (MY_MEDIA_ROOT.equals(parentMediaId)) {

            Uri iconDownloaded = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.drawable.ic_audio_auto_download);
            Uri iconBookmarks = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.drawable.ic_audio_auto_bookmarks);
            Uri iconPodcasts = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.drawable.ic_audio_podcats_logo);
            Uri iconPosts = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.drawable.ic_audio_logo);

            // Order of these adds is the order the categories are shown in.
            mediaItems.add(createBrowsableMediaItem(MY_MEDIA_ROOT_PODCASTS, getString(R.string.audio_tab_podcasts), iconPodcasts));
            mediaItems.add(createBrowsableMediaItem(MY_MEDIA_ROOT_POSTS, getString(R.string.audio_tab_posts), iconPosts));
            mediaItems.add(createBrowsableMediaItem(MY_MEDIA_ROOT_BOOKMARKS, getString(R.string.audio_tab_bookmarks), iconBookmarks));
            mediaItems.add(createBrowsableMediaItem(MY_MEDIA_ROOT_DOWNLOADED, getString(R.string.audio_tab_downloaded), iconDownloaded));
        } else {

            // Analytics for an opened session is logged once, on the first category load after the
            // flag is set, then the flag is cleared.
            if (BaseApplication.getInstance().getAudioManager().mLogOpenedOnAndroidAuto) {
                Log.e("DNcar", "log app on android auto opened");
                BaseApplication.getInstance().getAnalyticsTrackers().logAppOpenedOnAndroidAuto();
                BaseApplication.getInstance().getAudioManager().mLogOpenedOnAndroidAuto = false;
            }


            boolean downloaded = parentMediaId.equals(MY_MEDIA_ROOT_DOWNLOADED);
            boolean bookmarks = parentMediaId.equals(MY_MEDIA_ROOT_BOOKMARKS);
            boolean posts = parentMediaId.equals(MY_MEDIA_ROOT_POSTS);

            // Realm objects read below are used only inside the try; the finally closes the
            // instance even if building an item throws.
            Realm realm = Realm.getDefaultInstance();
            try {
            List<Post> audioPosts = new ArrayList<>();
            AudioManager.AudioQueType type = null;
            if (downloaded) {
                type = AudioManager.AudioQueType.DOWNLOAD;
                // Only download records whose isDownloaded is true are listed.
                List<PostAudioDownload> postAudioDownloads = PostAudioDownload.getPostAudioDownloads(realm);
                for (PostAudioDownload postAudioDownload : postAudioDownloads) {
                    if (postAudioDownload.isDownloaded()) {
                        audioPosts.add(postAudioDownload.getPost());
                    }
                }
            } else if (bookmarks) {
                type = AudioManager.AudioQueType.BOOKMARKS;
                List<Bookmark> audioBookmarkPosts = Bookmark.getAudioBookmarkPosts(realm);
                audioPosts = new ArrayList<>();
                for (Bookmark bookmark : audioBookmarkPosts) {
                    audioPosts.add(bookmark.getPost());
                }
            } else if (posts) {
                type = AudioManager.AudioQueType.POSTS;
                audioPosts = Post.getAudioPosts(realm);
                // The list above comes from what Realm holds now; a reload, if due, reaches the
                // client later through onPostsLoaded.
                loadAudioIfNeeded(false);
            } else {
                type = AudioManager.AudioQueType.PODCASTS;
                audioPosts = Post.getAudioPodcasts(realm);
                // Podcasts are the fallback branch, so unknown parent IDs also list podcasts and
                // may trigger a podcast reload.
                loadAudioIfNeeded(true);
            }
            if (audioPosts != null && !audioPosts.isEmpty()) {
                int itemsAdded = 0;
                // At most 100 items are sent. Null posts and posts without audio are skipped and
                // do not count: with 150 posts, 10 of them without audio and all of those among
                // the first 110, the loop stops after index 109 with exactly 100 items.
                for (int i = 0; i < audioPosts.size() && itemsAdded < 100; i++) {
                    Post post = audioPosts.get(i);
                    if (post != null && post.getAudio() != null) {
                        mediaItems.add(createMediaItem(this, post, post.getAudio(), type));
                        itemsAdded++;
                    }
                }
            }
            } finally {
                realm.close();
            }
        }

        // The result is sent synchronously; an empty category, or an ID with no posts, yields an
        // empty list.
        result.sendResult(mediaItems);

    }

    @Override
    public void onSearch(@NonNull String query, Bundle extras, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The query is only reported; what the client receives is left to the superclass.
        super.onSearch(query, extras, result);
        FirebaseCrashlytics.getInstance().recordException(new Exception("Audio test onSearch " + query));

    }

    /**
     * Builds a browsable category node; the extras carry content-style hints that clients may use
     * to lay out the node and its children.
     */
    private MediaBrowserCompat.MediaItem createBrowsableMediaItem(@NonNull String mediaId, String title, Uri iconUri) {

        MediaDescriptionCompat.Builder desc = new MediaDescriptionCompat.Builder();
        desc.setMediaId(mediaId);
        desc.setTitle(title);
        desc.setIconUri(iconUri);
        Bundle bundle = new Bundle();
        bundle.putInt("android.media.browse.CONTENT_STYLE_SINGLE_ITEM_HINT", 3);
        bundle.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1);
        bundle.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 1);
        desc.setExtras(bundle);

        return new MediaBrowserCompat.MediaItem(desc.build(), MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }


    private static MediaBrowserCompat.MediaItem createMediaItem(Context context, Post post, Audio audio,
                                                                AudioManager.AudioQueType type) {
        // Always true here, so a completion percentage is written whenever a playback position
        // exists.
        boolean showComplete = true;
        MediaDescriptionCompat desc = createMediaDescriptionCompat(context, post, audio, showComplete, type);
        return new MediaBrowserCompat.MediaItem(desc, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    /**
     * Also public for use outside this service. The media ID is the post ID, and type must be
     * non-null because its ordinal is stored in the extras.
     */
    public static MediaDescriptionCompat createMediaDescriptionCompat(Context context, Post post, Audio audio,
                                                                      boolean showComplete, AudioManager.AudioQueType type) {
        MediaDescriptionCompat.Builder desc = new MediaDescriptionCompat.Builder();
        desc.setMediaId(post.getId());

        desc.setTitle(post.getTitle());
        // Subtitle is the formatted duration, a bullet, then the author names.
        desc.setSubtitle(StringUtils.getFormattedTime(audio.getDurationInMilis()) + " \u2022 " + post.getAuthorsString(context));

        // A bundled placeholder icon is used when the post yields no image URL.
        String imageUrl = post.getImageUrlForAudio(context, BaseApplication.getInstance().getFullWidthImageSize());
        if (imageUrl != null) {
            desc.setIconUri(Uri.parse(imageUrl));
        } else {
            Uri icon = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + R.drawable.ic_audio_article_placeholder);
            desc.setIconUri(icon);

        }

        boolean isDownloaded = false;
        // Defaults to the remote audio URL; a non-empty local path for this audio ID replaces it
        // with a file URI and marks the item as downloaded.
        Uri fileUrl = Uri.parse(audio.getUrl());

        String localPath = post.getDownloadedFileIfAny(audio.getId());
        if (!TextUtils.isEmpty(localPath)) {
            fileUrl = Uri.fromFile(new File(localPath));
            isDownloaded = true;
        }
        desc.setMediaUri(fileUrl);
        Bundle extras = new Bundle();
        // Download status lets clients show whether the item plays from local storage.
        extras.putLong(MediaDescriptionCompat.EXTRA_DOWNLOAD_STATUS, isDownloaded ? MediaDescriptionCompat.STATUS_DOWNLOADED : MediaDescriptionCompat.STATUS_NOT_DOWNLOADED);

        // The post that is playing right now but has no saved position is treated as at position
        // 0, so it still gets a completion value.
        boolean isPlaying = post.getId().equals(BaseApplication.getInstance().getAudioManager().getPlayingPostId());
        Integer playingTooltip = post.getLastPlayingPosition();
        if (isPlaying && playingTooltip == null) {
            playingTooltip = Integer.valueOf(0);
        }

        if (playingTooltip != null) {
            // Fraction played is position over duration: 90,000 ms into a 600,000 ms audio gives
            // 0.15.
            double playCompletionPercentage = playingTooltip.doubleValue() / audio.getDurationInMilis().intValue();

            if (showComplete) {
                extras.putDouble("androidx.media.MediaItem.Extras.COMPLETION_PERCENTAGE", playCompletionPercentage);
            }
        } else if (post.isAudioCompleted()) {
            // 2 = fully played
            extras.putLong("android.media.extra.PLAYBACK_STATUS", 2L);
        }

        // The post ID is repeated in extras under the playback-state media ID key.
        extras.putString("androidx.media.PlaybackStateCompat.Extras.KEY_MEDIA_ID", post.getId());
        // Stored as an ordinal, so onPlayFromMediaId depends on the enum's constant order staying
        // the same.
        extras.putInt(BUNDLE_EXTRA_QUE_TYPE, type.ordinal());

        desc.setExtras(extras);


        return desc.build();
    }

    /**
     * A missing stored timestamp means no earlier load, so the reload runs. With a last load 40
     * minutes ago, 2,400,000 < 3,600,000 and the method returns without loading. This method reads
     * the timestamp but does not update it.
     */
    private void loadAudioIfNeeded(boolean isPodcast) {

        Log.e("testosino", "MyMediaBrowserService loadDataIfNeeded");

        Long timestamp = null;
        if (isPodcast) {
            timestamp = BaseApplication.getInstance().getSharedPrefsData().getLastAudioAndroidAutoPodcastsLoadTimestamp(this);
        } else {
            timestamp = BaseApplication.getInstance().getSharedPrefsData().getLastAudioAndroidAutoPostsLoadTimestamp(this);
        }
        long now = new Date().getTime();

        if (timestamp != null) {
            if ((now - timestamp) < AUDIO_LOAD_INTERVAL) {
                return;
            }
        }

        if (isPodcast) {
            // The second argument is passed as false to both loaders; the responses come back as
            // EventBus events handled below.
            AudioPodcastsService.loadAudioPodcasts(this, false);
        } else {
            AudioPostsService.loadAudioPosts(this, false);
        }
        Log.e("testosino", "MyMediaBrowserService load podcast " + isPodcast);
    }

    /**
     * Each handler runs on the main thread and makes the client request that category again
     * through onLoadChildren. Removing the sticky event afterwards stops it being delivered again
     * when a new service instance registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPodcastsLoaded(AudioPodcastsService.AudioPodcastsResponse response) {
        Log.e("testosino", "MyMediaBrowserService onPodcasts");

        notifyChildrenChanged(MY_MEDIA_ROOT_PODCASTS);
        EventBus.getDefault().removeStickyEvent(response);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPostsLoaded(AudioPostsService.AudioPostsResponse response) {
        Log.e("testosino", "MyMediaBrowserService onPostsLoaded");
        notifyChildrenChanged(MY_MEDIA_ROOT_POSTS);
        EventBus.getDefault().removeStickyEvent(response);
    }

    /**
     * Posted to refresh only the Downloaded category.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onrefreshDownloaded(AudioAndroidAutoDownloadsListRefresh download) {
        notifyChildrenChanged(MY_MEDIA_ROOT_DOWNLOADED);
        EventBus.getDefault().removeStickyEvent(download);
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRefreshAllAudio(AudioAndroidAutoListRefresh list) {
        // Refreshes all four categories, for changes that affect every list such as play progress
        // or completion.
        notifyChildrenChanged(MY_MEDIA_ROOT_POSTS);
        notifyChildrenChanged(MY_MEDIA_ROOT_PODCASTS);
        notifyChildrenChanged(MY_MEDIA_ROOT_DOWNLOADED);
        notifyChildrenChanged(MY_MEDIA_ROOT_BOOKMARKS);
        EventBus.getDefault().removeStickyEvent(list);
    }

    /**
     * Posted to refresh only the Bookmarks category.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRefreshBookmarks(AudioAndroidAutoBookmarksListRefresh bookmarks) {
        notifyChildrenChanged(MY_MEDIA_ROOT_BOOKMARKS);
        EventBus.getDefault().removeStickyEvent(bookmarks);
    }


    /**
     * Empty marker events; their type alone selects which categories the handlers above refresh.
     */
    public static class AudioAndroidAutoDownloadsListRefresh {
    }

    public static class AudioAndroidAutoBookmarksListRefresh {
    }

    public static class AudioAndroidAutoListRefresh {
    }
}
