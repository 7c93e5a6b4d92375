package com.zenririx.android.zenririx.ui.audio;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.ui.audio.AudioPlayerActivity.State;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MediaSessionService extends Service implements MediaSessionHelper.AudioNotificationCallbacks {

    public static final int START_OFFSET_TO_SAVE_POSITION = 2000;
    public static final int END_OFFSET_TO_SAVE_POSITION = 10000;

    private static final String PARAM_POST_ID = "PARAM_POST_ID";

    public static class PlaybackPrepare {
        State mIsPreparingAudio = State.ERROR;
        String postId;
        Boolean playingOfflineAudio;
    }

    public static class PlaybackLoadingAfterSeek {

    }

    public static class PlaybackLocked {

    }

    public static class PlaybackChange {

    }

    private String mPostId;
    private String mOriginalPostId;
    private Timer mTimer;
    private MediaNotificationManager mMediaNotificationManager;
    private AudioManager.OnAudioFocusChangeListener mAfChangeListener;
    private WifiManager.WifiLock mWifiLock;
    private AudioPlayerActivity.State mIsPreparingAudio = AudioPlayerActivity.State.ERROR;

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        FirebaseCrashlytics.getInstance().log("MediaSessionService onCreate");
    }

    @Override
    public void onDestroy() {
        FirebaseCrashlytics.getInstance().log("MediaSessionService onDestroy");
        if (mTimer != null)
            mTimer.cancel();
        EventBus.getDefault().unregister(this);
        // The listener is cleared before stop and reset so that the completion logic cannot start
        // the next post during teardown.
        BaseApplication.getInstance().getMediaPlayer().setOnCompletionListener(null);
        // DETACH leaves the final notification visible after the service is gone. updateSession
        // then reflects the stopped player.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH);
        BaseApplication.getInstance().getMediaPlayer().stop();
        MediaSessionHelper.updateSession();
        BaseApplication.getInstance().getMediaPlayer().reset();
        abandonFocus();
        releaseWifiLock();
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        stopSelf();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void pause() {
        // In ERROR state, both pause and play retry preparation instead of acting on the player.
        if (mIsPreparingAudio == State.PREPARED) {
            BaseApplication.getInstance().getMediaPlayer().pause();
            BaseApplication.getInstance().getAnalyticsTrackers().logAudioEvents("pauza_prehrávania", mPostId);
            showNotification(false);
            releaseWifiLock();
        } else if (mIsPreparingAudio == State.ERROR) {
            prepareAudio();
        }
    }

    @Override
    public void play() {
        if (mIsPreparingAudio == State.PREPARED) {
            MediaSessionHelper.onPlayClick(MediaSessionHelper.getLockTime(mPostId));
            showNotification(false);
            requestAudioFocus();
            requestWifiLock();
        } else if (mIsPreparingAudio == State.ERROR) {
            prepareAudio();
        }
    }

    @Override
    public void forward10Sec() {
        if (mIsPreparingAudio == State.PREPARED) {
            MediaSessionHelper.forward10Sec();
        }
    }

    @Override
    public void rewind10Sec() {
        if (mIsPreparingAudio == State.PREPARED) {
            MediaSessionHelper.rewind10Sec();
        }
    }

    @Override
    public void seekToPosition(int position) {
        if (mIsPreparingAudio == State.PREPARED) {
            MediaSessionHelper.seekToPosition(position);
        }
    }

    private void abandonFocus() {
        try {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            am.abandonAudioFocus(getAudioFocusListener());
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void requestAudioFocus() {
        try {
            // Focus and the wifi lock are requested only if the player is already playing. Calls
            // made before prepare finishes do nothing, and play() requests them again after
            // prepare.
            if (BaseApplication.getInstance().getMediaPlayer().isPlaying()) {
                AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                am.requestAudioFocus(getAudioFocusListener(), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void requestWifiLock() {
        try {
            if (BaseApplication.getInstance().getMediaPlayer().isPlaying()) {
                if (mWifiLock == null) {
                    final WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                    this.mWifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "sk.zenririx.zenririx:WifiLock");
                    // The lock is not reference counted, so one release undoes any number of
                    // acquire calls.
                    this.mWifiLock.setReferenceCounted(false);
                }
                mWifiLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void releaseWifiLock() {
        try {
            if (mWifiLock != null) {
                mWifiLock.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private void stopAudioTimer() {
        if (mTimer != null)
            mTimer.cancel();
    }

    /**
     * The timer ticks once per second, starting immediately. It runs on a Timer thread, so
     * notification updates are posted to the main looper.
     */
    private void startAudioTimer() {
        if (mTimer != null)
            mTimer.cancel();
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                // A lock time caps how far this post may play. Once the position passes it,
                // playback pauses and PlaybackLocked is broadcast.
                Integer lockTime = MediaSessionHelper.getLockTime(mPostId);
                if (lockTime != null) {
                    if (BaseApplication.getInstance().getMediaPlayer().getCurrentPosition() > lockTime && BaseApplication.getInstance().getMediaPlayer().isPlaying()) {
                        BaseApplication.getInstance().getMediaPlayer().pause();
                        BaseApplication.postOnMain(new PlaybackLocked());
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                showNotification(false);
                            }
                        });
                    }
                }

                if (BaseApplication.getInstance().getMediaPlayer().isPlaying()) {
                    int currentPosition = BaseApplication.getInstance().getMediaPlayer().getCurrentPosition();

                    // Progress is saved only between 2 s from the start and 10 s before the end.
                    // For example, at 30 000 ms of a 600 000 ms track the position is stored.
                    // Within the last 10 s the entry is removed instead, so the next play starts
                    // from the beginning.
                    if (currentPosition > START_OFFSET_TO_SAVE_POSITION) {
                        if (BaseApplication.getInstance().getMediaPlayer().getDuration() - currentPosition > END_OFFSET_TO_SAVE_POSITION) {
                            BaseApplication.getInstance().mAudioProgressData.put(mPostId, new BaseApplication.AudioProgressData(
                                    currentPosition,
                                    BaseApplication.getInstance().getMediaPlayer().getDuration()
                            ));
                        } else {
                            BaseApplication.getInstance().mAudioProgressData.remove(mPostId);
                        }
                    }

                    // The listener is set again on every tick while playing and cleared while not
                    // playing. A completion therefore counts only if it follows an active playback
                    // tick.
                    BaseApplication.getInstance().getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            try {
                                boolean positionHmOfAudio = false;
                                int currentPosition = BaseApplication.getInstance().getMediaPlayer().getCurrentPosition();
                                int duration = BaseApplication.getInstance().getMediaPlayer().getDuration();

                                // Completion counts as a real end only within 5 s of the duration.
                                // For example, with a 300 000 ms duration the position must exceed
                                // 295 000 ms. An earlier completion, such as from a dropped
                                // stream, is treated as an error and the post is prepared again.
                                if (currentPosition > 0 && duration > 0) {

                                    duration = duration - 5 * 1000;
                                    if (currentPosition > duration) {
                                        positionHmOfAudio = true;
                                    }
                                }

                                if (positionHmOfAudio) {
                                    BaseApplication.getInstance().mAudioProgressData.remove(mPostId);

                                    // The listener is cleared before prepareNext so that a late
                                    // completion callback cannot advance the queue twice.
                                    BaseApplication.getInstance().getMediaPlayer().setOnCompletionListener(null);
                                    BaseApplication.getInstance().getMediaPlayer().pause();
                                    showNotification(false);
                                    prepareNext();
                                } else {
                                    handleError();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    BaseApplication.getInstance().getMediaPlayer().setOnCompletionListener(null);
                }
            }

        }, 0, 1000);
    }

    /**
     * If the current post has its own audio recommendations, the first one plays next. Otherwise
     * the next item after the current post in the original post's recommendations plays. When the
     * current post is last, or not found there, playback stops.
     */
    private void prepareNext() {

        Realm realm = Realm.getDefaultInstance();

        Post post = Post.find(realm, mPostId);
        RealmList<Post> recommendations = post.getAudioRecommends();

        Post nextPost = null;
        if (recommendations.isEmpty()) {
            Post originalPost = Post.find(realm, mOriginalPostId);
            RealmList<Post> originalrecommendations = originalPost.getAudioRecommends();
            Integer currentPostIndex = null;
            // There is no break, so if the id occurs more than once, the last match wins.
            for (int i = 0; i < originalrecommendations.size(); i++) {
                if (originalrecommendations.get(i).getId().equals(mPostId)) {
                    currentPostIndex = i;
                }
            }

            if (currentPostIndex != null) {
                if (currentPostIndex + 1 < originalrecommendations.size()) {
                    nextPost = originalrecommendations.get(currentPostIndex + 1);
                }
            }

        } else {
            nextPost = recommendations.get(0);
        }

        if (nextPost != null) {
            if (nextPost.getAudio() != null) {
                // The finished post goes into history before mPostId switches.
                // prepareAudio(nextPost) then reads the new mPostId.
                BaseApplication.getInstance().getAudioQueHistory().add(mPostId);
                mPostId = nextPost.getId();
                prepareAudio(nextPost);
            } else {
                FirebaseCrashlytics.getInstance().recordException(new Exception("post audio is null for post id: " + mPostId));
            }
        }


        realm.close();
    }

    private void prepareAudio() {

        Realm realm = Realm.getDefaultInstance();
        Post post = Post.find(realm, mPostId);
        prepareAudio(post);

        realm.close();
    }

    /**
     * Nothing happens when the post has no audio; the state stays as it was.
     */
    private void prepareAudio(Post post) {
        if (post.getAudio() != null) {
            // The old completion listener and timer are stopped before reset, so a callback from
            // the previous track cannot act on the new one.
            BaseApplication.getInstance().getMediaPlayer().setOnCompletionListener(null);
            stopAudioTimer();
            requestAudioFocus();
            requestWifiLock();
            // While in progress, play and pause do nothing. Only PREPARED or ERROR lets them act.
            mIsPreparingAudio = State.PREPARE_IN_PROGRESS;

            MediaPlayer mp = BaseApplication.getInstance().getMediaPlayer();

            try {
                PlaybackPrepare playbackPrepare = new PlaybackPrepare();
                playbackPrepare.mIsPreparingAudio = State.PREPARE_IN_PROGRESS;
                playbackPrepare.postId = mPostId;
                mp.stop();
                mp.reset();
                mp.setWakeMode(getApplicationContext(),
                        PowerManager.PARTIAL_WAKE_LOCK);

                String mediaHref = post.getDownloadedFileIfAny();
                // A downloaded file takes priority over the remote URL. Only streams set
                // STREAM_MUSIC explicitly.
                if (TextUtils.isEmpty(mediaHref)) {
                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mp.setDataSource(post.getAudio().getUrl());
                    playbackPrepare.playingOfflineAudio = false;
                } else {
                    mp.setDataSource(mediaHref);
                    playbackPrepare.playingOfflineAudio = true;
                }
                // This is posted once as in-progress. The same object is posted again as PREPARED
                // from onPrepared.
                BaseApplication.postOnMain(playbackPrepare);


                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {

                        mIsPreparingAudio = State.PREPARED;
                        playbackPrepare.mIsPreparingAudio = State.PREPARED;
                        playbackPrepare.postId = mPostId;

                        play();
                        startAudioTimer();
                        showNotification(false);

                        // Saved progress is applied after play, so resumed tracks jump to their
                        // last stored position.
                        BaseApplication.AudioProgressData audioProgressData = BaseApplication.getInstance().mAudioProgressData.get(mPostId);
                        if (audioProgressData != null) {
                            if (audioProgressData.latestPosition != null) {
                                seekToPosition(audioProgressData.latestPosition);
                            }
                        }

                        BaseApplication.postOnMain(playbackPrepare);
                    }
                });

                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        // error -38 is ignored
                        if (i != -38)
                            handleError();
                        return true;
                    }
                });

                mp.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * pause runs while the state is still PREPARED, then the state is set to ERROR. prepareAudio
     * is then called again, which retries the same post without a limit.
     */
    private void handleError() {
        pause();
        PlaybackPrepare playbackPrepare = new PlaybackPrepare();
        playbackPrepare.postId = mPostId;
        playbackPrepare.mIsPreparingAudio = State.ERROR;
        mIsPreparingAudio = State.ERROR;
        BaseApplication.postOnMain(playbackPrepare);
        MediaSessionHelper.updateSession();
        prepareAudio();
    }

    /**
     * Foreground false means the notification is shown only after Glide finishes, with the image
     * if it loaded or without it if loading failed.
     */
    private void showNotification(boolean foreground) {

        Realm realm = Realm.getDefaultInstance();
        Post post = Post.find(realm, mPostId);
        int size = getResources().getDimensionPixelSize(R.dimen.audio_player_image_size);
        String imageUrl = post.getImageForHtml(size);
        String postAuthor;
        String notifTitle = post.getTitle();
        if (post.getTags() != null && !post.getTags().isEmpty()) {
            postAuthor = post.getTags().get(0).getName();
        } else {
            postAuthor = post.getAuthorsString();
        }
        // The Realm is closed here, so only plain strings taken out of the post are used after
        // this point.
        realm.close();

        mMediaNotificationManager = new MediaNotificationManager(this);

        if (foreground) {
            showNotif(null, notifTitle, postAuthor, mPostId);
        }

        final String notifText = postAuthor;

        RequestOptions requestOptions = new RequestOptions()
                .centerCrop()
                .override(size);

        Glide.with(this)
                .asBitmap()
                .load(imageUrl)
                .apply(requestOptions)
                .into(new CustomTarget<Bitmap>() {

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        showNotif(null, notifTitle, notifText, mPostId);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, Transition<? super Bitmap> transition) {
                        showNotif(resource, notifTitle, notifText, mPostId);
                    }
                });
    }

    private void showDummyNotification() {
        mMediaNotificationManager = new MediaNotificationManager(this);
        // This uses the same id 412 as showNotif, so each new notification replaces the previous
        // one.
        startForeground(412, mMediaNotificationManager.getDummyNotification("Denník N"));
    }

    private void showNotif(Bitmap bitmap, String notifTitle, String notifText, String postId) {
        MediaSessionHelper.startSession(this, bitmap, notifTitle, notifText, postId, this);
        Notification notification = mMediaNotificationManager.getNotification(mPostId, bitmap, notifTitle, notifText);
        startForeground(412, notification);
    }

    /**
     * The listener is created once and then reused. abandonAudioFocus must receive the same
     * instance that was passed to requestAudioFocus.
     */
    public AudioManager.OnAudioFocusChangeListener getAudioFocusListener() {
        if (mAfChangeListener == null) {
            mAfChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                public void onAudioFocusChange(int focusChange) {
                    try {
                        // A transient loss while idle gives focus back. If audio is playing, it
                        // only pauses and keeps the focus so that a later GAIN resumes playback.
                        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                            if (BaseApplication.getInstance().getMediaPlayer().isPlaying()) {
                                pause();
                            } else {
                                abandonFocus();
                            }
                        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                            pause();
                            abandonFocus();
                        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                            // ducking is not handled
                        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                            // resume playback
                            play();
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            };
        }
        return mAfChangeListener;
    }

    public static void start(Context context, String post) {
        try {
            FirebaseCrashlytics.getInstance().log("MediaSessionService start call post: " + post);
            Intent intent = new Intent(context, MediaSessionService.class);
            intent.putExtra(PARAM_POST_ID, post);

            ContextCompat.startForegroundService(context, intent);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void stop(Context context) {
        FirebaseCrashlytics.getInstance().log("MediaSessionService stop call");
        context.stopService(new Intent(context, MediaSessionService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Kept only for the log line below; mPostId is overwritten when the intent carries a new
        // post id.
        String originalSavedPostId = mPostId;

        FirebaseCrashlytics.getInstance().log("MediaSessionService onStartCommand called, intent post param: " +
                intent.getStringExtra(PARAM_POST_ID) +
                " | original saved post param: " + originalSavedPostId +
                " | " + "intent action: " + intent.getAction());

        // An intent with a post id starts a new playback chain, so mOriginalPostId is reset here.
        // prepareNext later walks that post's recommendations.
        if (!TextUtils.isEmpty(intent.getStringExtra(PARAM_POST_ID))) {
            mPostId = intent.getStringExtra(PARAM_POST_ID);
            mOriginalPostId = mPostId;
            // Foreground is true only here, so the notification goes up without waiting for the
            // image load. startForegroundService requires startForeground to be called soon after
            // the start.
            showNotification(true);

            Realm realm = Realm.getDefaultInstance();
            Post post = Post.find(realm, mPostId);
            prepareAudio(post);
            realm.close();
        } else {
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
                if (TextUtils.isEmpty(mPostId)) {

                    FirebaseCrashlytics.getInstance().log("onStartCommand stopSelf because post is null");
                    showDummyNotification();
                    stopSelf();

                } else {
                    KeyEvent key = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

                    if (key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP) {
                        BaseApplication.getInstance().getMediaPlayer().stop();
                        abandonFocus();
                    } else if (key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                        pause();
                    } else if (key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY) {
                        play();
                    } else if (key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                        forward10Sec();
                    } else if (key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND) {
                        rewind10Sec();
                    }
                }
            }
        }


        // Not sticky, so after a kill the service is not recreated with a null intent. The code
        // reads intent without a null check.
        return START_NOT_STICKY;
    }

    /**
     * This is a sticky event, removed once handled, so a change posted before registration is
     * still received exactly once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPlaybackChange(PlaybackChange playbackChange) {
        showNotification(false);
        EventBus.getDefault().removeStickyEvent(playbackChange);

        if (BaseApplication.getInstance().getMediaPlayer().isPlaying()) {
            requestAudioFocus();
            requestWifiLock();
        } else {
            releaseWifiLock();
        }
    }
}
