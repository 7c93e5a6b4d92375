/*
 * Configures the one MediaSessionCompat owned by the app's AudioManager: its metadata, playback
 * state, queue, session activity and the callback that turns transport controls into AudioManager
 * calls or calls on the given callbacks. startSession sets all of these and then activates the
 * session; updateAudioMetadata, updatePlaybackState and updatePlayingPostQueIfNeeded later refresh
 * a single part. Each PlaybackStateCompat built here goes through createBuilder, which adds the
 * playing post id, seek support, the saved playback speed and four custom actions. Queue items and
 * the active item are both keyed by the numeric post id, so post ids must parse as numbers.
 */
package com.zenririx.android.zenririx.ui.audio;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.realm.Audio;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.ui.audio.ui.AudioPlayerActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class AudioSessionManager {

    /**
     * Ids of the four custom actions: added to every playback state by setPlaybackStateCustomIcons
     * and matched in onCustomAction, so both sides must use these constants.
     */
    static final String CUSTOM_ACTION_REWIND = "CUSTOM_ACTION_REWIND";
    static final String CUSTOM_ACTION_FORWARD = "CUSTOM_ACTION_FORWARD";
    static final String CUSTOM_ACTION_PREVIOUS = "CUSTOM_ACTION_PREVIOUS";
    static final String CUSTOM_ACTION_NEXT = "CUSTOM_ACTION_NEXT";


    /**
     * The Realm must be open and stays owned by the caller. Metadata, state, flags, queue, session
     * activity and callback are all set before setActive(true), so the session only goes live
     * fully configured. The post must exist, since generateQue reads its id without a null check.
     */
    public static void startSession(@NonNull Context context, Realm realm, Bitmap largeIcon, String title, String subtitle, String postId, String audioId, int duration, AudioManager.AudioNotificationCallbacks callbacks) {
        MediaSessionCompat session = BaseApplication.getInstance().getAudioManager().getMediaSession();

        session.setMetadata(getMetadata(postId, largeIcon, title, subtitle, duration));
        session.setPlaybackState(getState());
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

        Post post = Post.find(realm, postId);
        Audio audio = Audio.find(realm, audioId);
        session.setQueue(generateQue(context, realm, post, audio));
        // Tapping the session in system media controls opens the player for this post and audio.
        session.setSessionActivity(BaseApplication.getInstance().getAudioManager().createPlayerIntent(context, postId, audioId));

        setSessionCallbackListener(context, callbacks);

        session.setActive(true);
    }

    /**
     * Replaces whatever callback the session had; the context and callbacks stay captured by the
     * anonymous class for as long as the session keeps it.
     */
    public static void setSessionCallbackListener(@NonNull Context context, @NonNull AudioManager.AudioNotificationCallbacks callbacks) {
        BaseApplication.getInstance().getAudioManager().getMediaSession().setCallback(new MediaSessionCompat.Callback() {

            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                // Only key-down events are handled. Both the next and fast-forward keys seek
                // forward, and both the previous and rewind keys seek back, so hardware track keys
                // move within the current audio instead of changing item. The intent is then still
                // passed to the default handling, whose result is returned.
                KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (event.getKeyCode()) {
                        case KeyEvent.KEYCODE_MEDIA_PAUSE:
                            onPause();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PLAY:
                            onPlay();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_NEXT:
                            onFastForward();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                            onRewind();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                            onFastForward();
                            break;
                        case KeyEvent.KEYCODE_MEDIA_REWIND:
                            onRewind();
                            break;
                    }
                }
                return super.onMediaButtonEvent(mediaButtonEvent);
            }
            @Override
            public void onCustomAction(String action, Bundle extras) {
                super.onCustomAction(action, extras);

                // Action ids other than the four constants fall through and are ignored.
                if (CUSTOM_ACTION_FORWARD.equals(action)) {
                    callbacks.forward();
                } else if (CUSTOM_ACTION_REWIND.equals(action)) {
                    callbacks.rewind();
                } else if (CUSTOM_ACTION_NEXT.equals(action)) {
                    callbacks.next();
                } else if (CUSTOM_ACTION_PREVIOUS.equals(action)) {
                    callbacks.previous();
                }

            }

            @Override
            public void onPlay() {
                callbacks.onPlay(false);
            }

            @Override
            public void onPause() {
                // A pause is forwarded only while the player reports playing and is not buffering;
                // at any other time it is dropped.
                if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying() && !BaseApplication.getInstance().getAudioManager().mIsBuffering) {
                    callbacks.onPause();
                }
            }

            @Override
            public void onSkipToNext() {
                callbacks.next();
            }

            @Override
            public void onSkipToPrevious() {
                callbacks.previous();
            }

            @Override
            public void onFastForward() {
                callbacks.forward();
            }

            @Override
            public void onRewind() {
                callbacks.rewind();
            }

            @Override
            public void onSeekTo(long pos) {
                super.onSeekTo(pos);
                // The position is narrowed to int, which holds any millisecond position below
                // about 24.8 days.
                BaseApplication.getInstance().getAudioManager().seekToPosition((int) pos, true);
            }

            @Override
            public void onPlayFromMediaId(String id, Bundle extras) {
                super.onPlayFromMediaId(id, extras);
                // A missing extra reads as 0, which is the first AudioQueType; a value outside the
                // enum range throws. A null extras bundle also reads as 0.
                int queType = extras != null ? extras.getInt(AndroidAutoBrowserService.BUNDLE_EXTRA_QUE_TYPE) : 0;
                AudioManager.AudioQueType audioQueType = AudioManager.AudioQueType.values()[queType];

                BaseApplication.getInstance().getAudioManager().onMediaPlayedFromAndroidAuto(context, id, audioQueType);
            }

            @Override
            public void onSkipToQueueItem(long id) {
                super.onSkipToQueueItem(id);
                // Queue item ids are numeric post ids (see generateQue), so the id is turned back
                // into a post id string; no queue type is passed.
                BaseApplication.getInstance().getAudioManager().onMediaPlayedFromAndroidAuto(context, id + "", null);
            }

            @Override
            public void onPrepareFromSearch(String query, Bundle extras) {
                super.onPrepareFromSearch(query, extras);
                // The search request is recorded as a non-fatal exception carrying the query, then
                // some audio is played; the query is not otherwise used.
                FirebaseCrashlytics.getInstance().recordException(new Exception("onPrepareFromSearch " + query));
                BaseApplication.getInstance().getAudioManager().onPlaySomeAudio(context);
            }

            @Override
            public void onPlayFromSearch(String query, Bundle extras) {
                super.onPlayFromSearch(query, extras);
                // Handled the same way as onPrepareFromSearch.
                FirebaseCrashlytics.getInstance().recordException(new Exception("onPlayFromSearch " + query));
                BaseApplication.getInstance().getAudioManager().onPlaySomeAudio(context);
            }
        });
    }

    /**
     * Replaces the whole metadata, so passing a null bitmap removes earlier artwork.
     */
    public static void updateAudioMetadata(String postId, Bitmap largeIcon, String title, String subtitle, int duration) {
        MediaSessionCompat session = BaseApplication.getInstance().getAudioManager().getMediaSession();
        session.setMetadata(getMetadata(postId, largeIcon, title, subtitle, duration));
    }

    private static MediaMetadataCompat getMetadata(String postId, Bitmap largeIcon, String title, String subtitle, int duration) {
        MediaMetadataCompat.Builder metaData = new MediaMetadataCompat.Builder();
        metaData.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
        metaData.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, subtitle);
        if (largeIcon != null) {
            metaData.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, largeIcon);
        }
        // Once the player is PREPARED its own duration wins over the passed one: a stored 300000
        // ms with a player reporting 301250 ms publishes 301250.
        metaData.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == AudioPlayerActivity.State.PREPARED ? BaseApplication.getInstance().getAudioManager().getMediaPlayer().getDuration() : duration);
        // The media id is the post id, matching the media id extra and the active queue item set
        // in createBuilder.
        metaData.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, postId);
        return metaData.build();
    }

    public static void updatePlayingPostQueIfNeeded(Context context, Realm realm) {
        AudioManager.AudioQueType audioQueType = BaseApplication.getInstance().getAudioManager().getQueType();
        Post post = Post.find(realm, BaseApplication.getInstance().getAudioManager().getPlayingPostId());
        if (post != null) {

            // Rebuilds only for BOOKMARKS, or for PODCASTS and POSTS when the post has
            // recommendations for that type; other que types and a missing post leave the queue as
            // it is.
            boolean queNeedsUpdate = audioQueType == AudioManager.AudioQueType.PODCASTS || audioQueType == AudioManager.AudioQueType.POSTS ? !post.getAudioRecommendsForQue(audioQueType).isEmpty() : audioQueType == AudioManager.AudioQueType.BOOKMARKS;
            // rebuild the queue for bookmarks, or for posts/podcasts that have recommendations
            if (queNeedsUpdate) {
                MediaSessionCompat session = BaseApplication.getInstance().getAudioManager().getMediaSession();
                // Uses the post's own audio for the first item, not the stored playing audio id.
                session.setQueue(generateQue(context, realm, post, post.getAudio()));
            }
        }
    }

    /**
     * The given post and audio come first, followed by each post from AudioManager.getFullQue with
     * its own audio. Item ids are Integer.parseInt of the post id, so a non-numeric id, or one
     * above Integer.MAX_VALUE, throws NumberFormatException.
     */
    private static List<MediaSessionCompat.QueueItem> generateQue(Context context, Realm realm, Post post, Audio audio) {
        List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        MediaDescriptionCompat description = AndroidAutoBrowserService.createMediaDescriptionCompat(context, post, audio, false, BaseApplication.getInstance().getAudioManager().getQueType());
        MediaSessionCompat.QueueItem queueItem = new MediaSessionCompat.QueueItem(description, Integer.parseInt(post.getId()));
        queue.add(queueItem);
        for (Post postInQue : BaseApplication.getInstance().getAudioManager().getFullQue(realm, post)) {
            MediaDescriptionCompat queueDescription = AndroidAutoBrowserService.createMediaDescriptionCompat(context, postInQue, postInQue.getAudio(), false, BaseApplication.getInstance().getAudioManager().getQueType());
            MediaSessionCompat.QueueItem queueItemForQue = new MediaSessionCompat.QueueItem(queueDescription, Integer.parseInt(postInQue.getId()));
            queue.add(queueItemForQue);
        }
        return queue;
    }

    public static void updatePlaybackState() {
        MediaSessionCompat session = BaseApplication.getInstance().getAudioManager().getMediaSession();
        session.setPlaybackState(getState());
    }

    static PlaybackStateCompat getState() {
        // Position comes from the player once prepared; before that it is the playing post's saved
        // last position, read from a short-lived Realm, or 0 when there is no playing post or no
        // saved value.
        int position = 0;
        if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == AudioPlayerActivity.State.PREPARED) {
            position = BaseApplication.getInstance().getAudioManager().getMediaPlayer().getCurrentPosition();
        } else {
            if (BaseApplication.getInstance().getAudioManager().getPlayingPostId() != null) {
                Realm realm = Realm.getDefaultInstance();
                Post post = Post.find(realm, BaseApplication.getInstance().getAudioManager().getPlayingPostId());
                if (post != null && post.getLastPlayingPosition() != null) {
                    position = post.getLastPlayingPosition();
                }
                realm.close();
            }
        }

        int state = (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        // BUFFERING overrides playing or paused while audio is not prepared or
        // bufferingShowInAndroidAuto is set; for example, not prepared with a saved position of
        // 45000 gives BUFFERING at 45000.
        if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio != AudioPlayerActivity.State.PREPARED || BaseApplication.getInstance().getAudioManager().bufferingShowInAndroidAuto) {
            state = PlaybackStateCompat.STATE_BUFFERING;
        }
        // Offers pause while playing and play otherwise; createBuilder adds seeking to either.
        long availbleActions = BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying() ? PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY;

        return createBuilder(availbleActions, state, position).build();
    }

    static PlaybackStateCompat getTimeChangeState() {
        long availbleActions = BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying() ? PlaybackStateCompat.ACTION_PAUSE : PlaybackStateCompat.ACTION_PLAY;
        // Reports FAST_FORWARDING at the player's current position, with play or pause offered as
        // in getState.
        return createBuilder(availbleActions, PlaybackStateCompat.STATE_FAST_FORWARDING, BaseApplication.getInstance().getAudioManager().getMediaPlayer().getCurrentPosition()).build();
    }

    static PlaybackStateCompat getFinishState() {
        // Stopped at the current position with only play, plus the seek added by createBuilder,
        // offered.
        return createBuilder(PlaybackStateCompat.ACTION_PLAY, PlaybackStateCompat.STATE_STOPPED, BaseApplication.getInstance().getAudioManager().getMediaPlayer().getCurrentPosition()).build();
    }

    static PlaybackStateCompat getErrorState(String message) {
        PlaybackStateCompat.Builder stateBuilder = createBuilder(PlaybackStateCompat.ACTION_PLAY, PlaybackStateCompat.STATE_ERROR, BaseApplication.getInstance().getAudioManager().getMediaPlayer().getCurrentPosition());
        // The error code is always 0; only the message varies.
        stateBuilder.setErrorMessage(0, message);
        return stateBuilder.build();
    }

    @NonNull
    private static PlaybackStateCompat.Builder createBuilder(long availbleActions, int state, int position) {
        PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder();
        Bundle playbackExtras = new Bundle();
        playbackExtras.putString("androidx.media.PlaybackStateCompat.Extras.KEY_MEDIA_ID", BaseApplication.getInstance().getAudioManager().getPlayingPostId());
        stateBuilder.setExtras(playbackExtras);
        if (BaseApplication.getInstance().getAudioManager().getPlayingPostId() != null) {
            stateBuilder.setActiveQueueItemId(Long.parseLong(BaseApplication.getInstance().getAudioManager().getPlayingPostId()));
        }
        stateBuilder.setActions(availbleActions | PlaybackStateCompat.ACTION_SEEK_TO);

        stateBuilder.setState(state, position,
                BaseApplication.getInstance().getSharedPrefsData()
                        .getPlaybackSpeed().speed);

        setPlaybackStateCustomIcons(stateBuilder);
        return stateBuilder;
    }

    private static void setPlaybackStateCustomIcons(PlaybackStateCompat.Builder stateBuilder) {
        stateBuilder.addCustomAction(CUSTOM_ACTION_REWIND, "Rewind", R.drawable.ic_audio_rewind);
        stateBuilder.addCustomAction(CUSTOM_ACTION_FORWARD, "Forward", R.drawable.ic_audio_forward);
        stateBuilder.addCustomAction(CUSTOM_ACTION_PREVIOUS, "Previous", R.drawable.ic_audio_notif_previous);
        stateBuilder.addCustomAction(CUSTOM_ACTION_NEXT, "Next", R.drawable.ic_audio_notif_next);
    }
}
