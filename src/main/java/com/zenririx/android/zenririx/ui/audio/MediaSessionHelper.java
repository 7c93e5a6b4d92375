/*
 * Connects the application's shared MediaPlayer to its shared MediaSessionCompat through static
 * helpers. startSession loads metadata and the current playback state into the session, sets the
 * intent that opens the player screen, and installs a callback that forwards transport commands to
 * the given AudioNotificationCallbacks. Seeking goes through seekToPosition: it moves the player,
 * marks the session as rewinding, posts a loading event when playback is running, and restores the
 * real state once the seek completes. onPlayClick works with getLockTime to stop playback from
 * starting past a post's audio lock time.
 */
package com.zenririx.android.zenririx.ui.audio;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.data.realm.Post;

import io.realm.Realm;

public class MediaSessionHelper {

    /**
     * Duration and position are read from the player at call time, so the session shows correct
     * values only if the player's source is already loaded.
     */
    public static void startSession(Context context, Bitmap icon, String title, String subtitle, String postId,
                                       final AudioNotificationCallbacks callbacks) {
        final MediaMetadataCompat metadata = getMetadata(icon, title, subtitle);

        MediaSessionCompat session = BaseApplication.getInstance().getMediaSession();
        session.setMetadata(metadata);
        session.setPlaybackState(getState());
        // These flags let the session receive media buttons and transport controls.
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        session.setSessionActivity(createContentIntent(context, postId));

        // Each call replaces the session callback, so only the most recent callbacks object
        // receives commands.
        session.setCallback(new MediaSessionCompat.Callback() {

            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
                // Handles only key-down events for the explicit play and pause keys here; other
                // keys, such as the play/pause toggle, are left to the default handling in super.
                KeyEvent keEvent = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

                if (keEvent != null) {
                    if (keEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keEvent.getKeyCode()) {
                            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                                onPause();
                                break;
                            case KeyEvent.KEYCODE_MEDIA_PLAY:
                                onPlay();
                                break;
                        }
                    }
                }
                return super.onMediaButtonEvent(mediaButtonEvent);
            }

            @Override
            public void onPlay() {
                callbacks.play();
            }

            @Override
            public void onPause() {
                callbacks.pause();
            }

            // Next and previous are mapped to 10-second jumps, not track changes.
            @Override
            public void onSkipToNext() {
                callbacks.forward10Sec();
            }

            @Override
            public void onSkipToPrevious() {
                callbacks.rewind10Sec();
            }

            @Override
            public void onSeekTo(long position) {
                // The long position is cast to int and handed to this class's static
                // seekToPosition, not to callbacks.seekToPosition.
                super.onSeekTo(position);
                seekToPosition((int) position);
            }

        });

        session.setActive(true);
    }

    public static void forward10Sec() {
        // Positions are in milliseconds, so from 65,000 this seeks to 75,000.
        seekToPosition(BaseApplication.getInstance().getMediaPlayer().getCurrentPosition() + 10000);
    }

    public static void rewind10Sec() {
        // Clamped at zero: from 4,000 the raw value 4,000 - 10,000 = -6,000 becomes 0.
        int currentPosition = BaseApplication.getInstance().getMediaPlayer().getCurrentPosition() - 10000;
        seekToPosition(currentPosition < 0 ? 0 : currentPosition);
    }

    public static void seekToPosition(int position) {
        BaseApplication.getInstance().getMediaPlayer().seekTo(position);
        // The session reports STATE_REWINDING while a seek is in flight, whichever way it goes;
        // onSeekComplete puts the real state back.
        BaseApplication.getInstance().getMediaSession().setPlaybackState(getTimeChangeState());

        if (BaseApplication.getInstance().getMediaPlayer().isPlaying()) {
            // A paused player posts no loading event.
            BaseApplication.postOnMainNonSticky(new MediaSessionService.PlaybackLoadingAfterSeek());
        }

        // One-shot listener that removes itself after refreshing the session, so later seeks don't
        // trigger it; each call replaces any listener still pending.
        BaseApplication.getInstance().getMediaPlayer().setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                updateSession();
                BaseApplication.getInstance().getMediaPlayer().setOnSeekCompleteListener(null);
            }
        });
    }

    public static void updateSession() {
        BaseApplication.getInstance().getMediaSession().setPlaybackState(getState());
    }

    public static void onPlayClick(Integer audioLockTime) {
        // Locked only when a lock time exists and the position is strictly past it. For example,
        // with a lock of 30,000 and a position of 31,000 this posts PlaybackLocked instead of
        // starting, and at exactly 30,000 it starts. A null lock time always starts playback.
        boolean isLocked = audioLockTime != null && BaseApplication.getInstance().getMediaPlayer().getCurrentPosition() > audioLockTime;

        if (isLocked) {
            BaseApplication.postOnMain(new MediaSessionService.PlaybackLocked());
        } else {
            BaseApplication.getInstance().getMediaPlayer().start();
        }
    }

    public static Integer getLockTime(String postId) {
        // Opens its own Realm instance and reads the lock time into a local before closing it, so
        // the Integer returned does not depend on the closed instance.
        Realm realm = Realm.getDefaultInstance();
        Integer time = Post.find(realm, postId).getAudioLockTime();
        realm.close();
        return time;
    }

    private static MediaMetadataCompat getMetadata(Bitmap icon, String title, String subtitle) {
        MediaMetadataCompat.Builder builder = new MediaMetadataCompat.Builder();
        builder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, title);
        builder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, subtitle);

        if (icon != null) {
            builder.putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, icon);
        }
        builder.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, BaseApplication.getInstance().getMediaPlayer().getDuration());
        return builder.build();
    }

    private static PlaybackStateCompat getState() {
        // Any non-playing player, including stopped or preparing, is reported as paused.
        int state = BaseApplication.getInstance().getMediaPlayer().isPlaying() ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;

        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
        // The advertised actions tell controllers which commands the session accepts.
        builder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE |
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                PlaybackStateCompat.ACTION_SEEK_TO);

        // A speed of 1 lets controllers extrapolate the position from the update time.
        builder.setState(state, BaseApplication.getInstance().getMediaPlayer().getCurrentPosition(), 1);
        return builder.build();
    }

    private static PlaybackStateCompat getTimeChangeState() {
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
        builder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE |
                PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                PlaybackStateCompat.ACTION_SEEK_TO);

        builder.setState(PlaybackStateCompat.STATE_REWINDING, BaseApplication.getInstance().getMediaPlayer().getCurrentPosition(), 1);
        return builder.build();
    }

    static PendingIntent createContentIntent(Context context, String postId) {
        Intent openUI = AudioPlayerActivity.getIntent(context, postId);
        openUI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With the fixed request code 10 and FLAG_UPDATE_CURRENT, each call updates the extras of
        // the same pending intent, so the latest post id applies to both the notification and the
        // session.
        return PendingIntent.getActivity(context, 10, openUI, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Commands the session callback forwards: play, pause and the two 10-second jumps.
     */
    public interface AudioNotificationCallbacks {
        void play();
        void pause();
        void rewind10Sec();
        void forward10Sec();
        void seekToPosition(int pos);
    }
}
