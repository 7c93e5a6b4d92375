package com.zenririx.android.zenririx.ui.audio;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.data.beam.BeamEventJson;
import com.zenririx.android.zenririx.data.realm.Audio;
import com.zenririx.android.zenririx.data.realm.BeamArticleSession;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.ui.audio.ui.AudioPlayerActivity.State;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Foreground service that plays the playing post's audio through AudioManager's MediaPlayer. It
 * keeps the media notification and session, applies the saved position and speed, stops at the
 * lock time for non-subscribers, runs the sleep timer and plays the next audio when one ends.
 */
public class AudioPlayerService extends Service implements com.zenririx.android.zenririx.ui.audio.AudioManager.AudioNotificationCallbacks {

    public static final int START_OFFSET_TO_SAVE_POSITION = 2000;
    public static final int END_OFFSET_TO_SAVE_POSITION = 10000;

    private static final String PARAM_POST_ID = "PARAM_POST_ID";
    private static final String PARAM_AUDIO_ID = "PARAM_AUDIO_ID";
    private static final String PARAM_SHOULD_PLAY_AFTER_OPEN = "PARAM_SHOULD_PLAY_AFTER_OPEN";

    /**
     * What changed in playback; postId is set only for POST_LOADED.
     */
    public static class AudioPlaybackCallback {
        public enum Type {
            SEEK, PREPARE_CHANGE, LOCK, POST_LOADED, RELOAD_POST
        }

        public Type type;
        public String postId;

        public AudioPlaybackCallback(Type type) {
            this.type = type;
        }

        public AudioPlaybackCallback(Type type, String postId) {
            this.type = type;
            this.postId = postId;
        }
    }

    public static class PlaybackRewind {

    }

    public static class PlaybackForward {

    }

    public static class AudioStoppedBySleepTimer {

    }

    public static class BrowserSessionCreated {

    }

    public static class PlaybackChange {

    }

    private String mPostId;
    private String mAudioId;
    private boolean mShouldPlayAfterOpen = true;
    private Timer mTimer;
    private AudioNotificationManager mAudioNotificationManager;
    private AudioManager.OnAudioFocusChangeListener mAfChangeListener;
    private WifiManager.WifiLock mWifiLock;

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
        FirebaseCrashlytics.getInstance().log("AudioPlayerService onCreate");
    }

    @Override
    public void onDestroy() {
        FirebaseCrashlytics.getInstance().log("AudioPlayerService onDestroy");
        if (mTimer != null)
            mTimer.cancel();
        EventBus.getDefault().unregister(this);
        // The listener is cleared before stop and reset so that the completion logic cannot start
        // the next post during teardown.
        BaseApplication.getInstance().getAudioManager().getMediaPlayer().setOnCompletionListener(null);
        BaseApplication.getInstance().getAudioManager().stopBufferingTimer();
        BaseApplication.getInstance().getAudioManager().clearAudioLockMediaPlayer();
        // REMOVE takes the notification down with the service. updatePlaybackState then reflects
        // the stopped player.
        ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        BaseApplication.getInstance().getAudioManager().getMediaPlayer().stop();
        AudioSessionManager.updatePlaybackState();
        BaseApplication.getInstance().getAudioManager().getMediaPlayer().reset();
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
    public void onPause() {
        // In ERROR state, both pause and play retry preparation instead of acting on the player;
        // only play starts playback once prepared.
        if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == State.PREPARED) {
            BaseApplication.getInstance().getAudioManager().pauseMediaPlayer(true);
            BaseApplication.getInstance().getAnalyticsTrackers().logAudioEvents("pauza_prehrávania", mPostId);
            showNotification(false);
            AudioSessionManager.updatePlaybackState();
            releaseWifiLock();
        } else if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == State.ERROR) {
            mShouldPlayAfterOpen = false;
            prepareAudio();
        }
    }

    @Override
    public void onPlay(boolean shouldSendBeamEvent) {
        if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == State.PREPARED) {
            // Past the lock time this plays the lock notice and posts LOCK instead of the audio.
            BaseApplication.getInstance().getAudioManager().onPlayClick(BaseApplication.getInstance().getAudioManager().getLockTime(true), shouldSendBeamEvent);
            showNotification(false);
            AudioSessionManager.updatePlaybackState();
            requestAudioFocus();
            requestWifiLock();
        } else if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == State.ERROR) {
            mShouldPlayAfterOpen = true;
            prepareAudio();
        }
    }

    @Override
    public void forward() {
        if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == State.PREPARED) {
            BaseApplication.getInstance().getAudioManager().forward();
        }
    }

    @Override
    public void rewind() {
        if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == State.PREPARED) {
            BaseApplication.getInstance().getAudioManager().rewind();
        }
    }

    @Override
    public void seekToPosition(int position, boolean shouldSendBeamEvent) {
        if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == State.PREPARED) {
            BaseApplication.getInstance().getAudioManager().seekToPosition(position, shouldSendBeamEvent);
        }
    }

    @Override
    public void next() {
        prepareNext();
    }

    /**
     * Takes the last post of the history back off it; with an empty history nothing happens.
     */
    @Override
    public void previous() {
        ArrayList<String> history = BaseApplication.getInstance().getAudioManager().getAudioQueHistory();
        if (!history.isEmpty()) {
            Realm realm = Realm.getDefaultInstance();
            Post post = Post.find(realm, history.remove(history.size() - 1));
            if (post != null && post.getAudio() != null) {
                BaseApplication.getInstance().getAudioManager().setBeamQueTypeForPrevious();
                playPost(post.getId(), post.getAudio().getId());
            }
            realm.close();
        }
    }

    @Override
    public void showNotification(Notification notification) {
        startForeground(AudioNotificationManager.NOTIFICATION_ID, notification);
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
            // made before prepare finishes do nothing, and onPlay() requests them again after
            // prepare.
            if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) {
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
            if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) {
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
     * The timer ticks once per second, starting immediately. It runs on a Timer thread, so each
     * tick is posted to the main looper, where the player and Realm are used.
     */
    private void startAudioTimer() {
        if (mTimer != null)
            mTimer.cancel();
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable tick = new Runnable() {
            @Override
            public void run() {

                // A lock time caps how far this post may play. Once the position passes it,
                // playback pauses, the lock notice plays and the LOCK callback is posted.
                BaseApplication.getInstance().getAudioManager().cacheLockTimeIfNeeded();
                Integer lockTime = BaseApplication.getInstance().getAudioManager().getCachedLockTime();
                if (lockTime != null) {
                    if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().getCurrentPosition() > lockTime && BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) {
                        BaseApplication.getInstance().getAudioManager().pauseMediaPlayer(false);
                        BaseApplication.getInstance().getAudioManager().onPlayClick(lockTime, false);
                        AudioSessionManager.updatePlaybackState();
                        showNotification(false);
                    }
                }

                // A reached sleep timer pauses playback and is turned off.
                if (BaseApplication.getInstance().getAudioManager().isSleepTimerReached()) {
                    if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) {
                        BaseApplication.getInstance().getAudioManager().pauseMediaPlayer(true);
                    }
                    stopBySleepTimer();
                }

                if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) {
                    int currentPosition = BaseApplication.getInstance().getAudioManager().getMediaPlayer().getCurrentPosition();
                    Realm realm = Realm.getDefaultInstance();

                    // Progress is saved only between 2 s from the start and 10 s before the end.
                    // For example, at 30 000 ms of a 600 000 ms track the position is stored.
                    // Within the last 10 s the entry is removed instead, so the next play starts
                    // from the beginning.
                    if (currentPosition > START_OFFSET_TO_SAVE_POSITION) {
                        if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().getDuration() - currentPosition > END_OFFSET_TO_SAVE_POSITION) {
                            BaseApplication.getInstance().getAudioManager().setAudioLatestPosition(realm, currentPosition, false);
                        } else {
                            BaseApplication.getInstance().getAudioManager().setAudioLatestPosition(realm, null, false);
                        }
                    }

                    // Each playing tick adds one second to the listened length of the beam session.
                    BeamArticleSession session = BeamArticleSession.find(realm, BaseApplication.getInstance().getAudioManager().getBeamSessionId());
                    if (session != null) {
                        session.increaseListenedAudioLength(1);
                    }
                    realm.close();

                    // The listener is set again on every tick while playing and cleared while not
                    // playing. A completion therefore counts only if it follows an active playback
                    // tick.
                    BaseApplication.getInstance().getAudioManager().getMediaPlayer().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            try {
                                boolean positionHmOfAudio = false;
                                int currentPosition = BaseApplication.getInstance().getAudioManager().getMediaPlayer().getCurrentPosition();
                                int duration = BaseApplication.getInstance().getAudioManager().getMediaPlayer().getDuration();

                                // Completion counts as a real end only within 5 s of the duration.
                                // For example, with a 300 000 ms duration the position must exceed
                                // 295 000 ms. An earlier completion, such as from a dropped
                                // stream, is treated as an error, and the next play prepares the
                                // post again.
                                if (currentPosition > 0 && duration > 0) {

                                    duration = duration - 5 * 1000;
                                    if (currentPosition > duration) {
                                        positionHmOfAudio = true;
                                    }
                                }

                                if (positionHmOfAudio) {
                                    Realm realm = Realm.getDefaultInstance();
                                    BaseApplication.getInstance().getAudioManager().setAudioLatestPosition(realm, null, true);
                                    realm.close();
                                    BeamEventJson.createEndedEvent();

                                    // The listener is cleared before prepareNext so that a late
                                    // completion callback cannot advance the queue twice.
                                    BaseApplication.getInstance().getAudioManager().getMediaPlayer().setOnCompletionListener(null);
                                    BaseApplication.getInstance().getAudioManager().pauseMediaPlayer(false);
                                    showNotification(false);
                                    AudioSessionManager.updatePlaybackState();
                                    // A sleep timer set to this episode stops here; otherwise the
                                    // next audio plays when auto play is allowed.
                                    if (BaseApplication.getInstance().getAudioManager().isSleepTimerForCurrentTrack()) {
                                        stopBySleepTimer();
                                    } else if (BaseApplication.getInstance().getAudioManager().canAutoPlayNextAudio()) {
                                        BaseApplication.getInstance().getAudioManager().setIsPlayingFromAutoPlay(true);
                                        prepareNext();
                                    }
                                } else {
                                    handleError();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    BaseApplication.getInstance().getAudioManager().getMediaPlayer().setOnCompletionListener(null);
                }
            }

        };
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                handler.post(tick);
            }
        }, 0, 1000);
    }

    /**
     * Turns the sleep timer off and tells the player screen, which redraws its icon.
     */
    private void stopBySleepTimer() {
        BaseApplication.getInstance().getAudioManager().cancelSleepTimer();
        BaseApplication.postOnMain(new AudioStoppedBySleepTimer());
        showNotification(false);
        AudioSessionManager.updatePlaybackState();
        releaseWifiLock();
    }

    /**
     * The next post comes from AudioManager: the user's playlist first, then the next-up list of
     * the que type. When there is none, nothing more plays.
     */
    private void prepareNext() {

        Realm realm = Realm.getDefaultInstance();

        Post nextPost = BaseApplication.getInstance().getAudioManager().getNextAudioPostId(realm);

        if (nextPost != null) {
            if (nextPost.getAudio() != null) {
                // The finished post goes into history before mPostId switches, and the beam que
                // type is read before playing the post takes it out of the playlist.
                BaseApplication.getInstance().getAudioManager().getAudioQueHistory().add(mPostId);
                BaseApplication.getInstance().getAudioManager().evaluateBeamQueType(nextPost, nextPost.getAudio());
                playPost(nextPost.getId(), nextPost.getAudio().getId());
            } else {
                FirebaseCrashlytics.getInstance().recordException(new Exception("post audio is null for post id: " + mPostId));
            }
        }


        realm.close();
    }

    /**
     * Switches to another post and prepares it; a running audio is paused first so its beam
     * session gets the paused event.
     */
    private void playPost(String postId, String audioId) {
        if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) {
            BaseApplication.getInstance().getAudioManager().pauseMediaPlayer(true);
        }
        mPostId = postId;
        mAudioId = audioId;
        mShouldPlayAfterOpen = true;
        BaseApplication.getInstance().getAudioManager().setPlayingPostId(mPostId, mAudioId);
        showNotification(true);
        prepareAudio();
    }

    private void prepareAudio() {

        Realm realm = Realm.getDefaultInstance();
        Post post = Post.find(realm, mPostId);
        prepareAudio(post, Audio.find(realm, mAudioId));

        realm.close();
    }

    /**
     * Nothing happens when the post or its audio is missing; the state stays as it was.
     */
    private void prepareAudio(Post post, Audio audio) {
        if (post != null && audio != null) {
            // The old completion listener and timer are stopped before reset, so a callback from
            // the previous track cannot act on the new one.
            BaseApplication.getInstance().getAudioManager().getMediaPlayer().setOnCompletionListener(null);
            stopAudioTimer();
            requestAudioFocus();
            requestWifiLock();
            // The next-up list of the que type is asked for here; the player shows it through
            // onPlaylistLoaded.
            BaseApplication.getInstance().getAudioManager().loadRecommendsIfNeeded(this);
            // While in progress, play and pause do nothing. Only PREPARED or ERROR lets them act.
            BaseApplication.getInstance().getAudioManager().mIsPreparingAudio = State.PREPARE_IN_PROGRESS;

            MediaPlayer mp = BaseApplication.getInstance().getAudioManager().getMediaPlayer();

            try {
                mp.stop();
                mp.reset();
                mp.setWakeMode(getApplicationContext(),
                        PowerManager.PARTIAL_WAKE_LOCK);

                String mediaHref = post.getDownloadedFileIfAny(audio.getId());
                // A downloaded file takes priority over the remote URL. Only streams set
                // STREAM_MUSIC explicitly.
                if (TextUtils.isEmpty(mediaHref)) {
                    mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mp.setDataSource(audio.getUrl());
                    BaseApplication.getInstance().getAudioManager().mPlayingOfflineAudio = false;
                } else {
                    mp.setDataSource(mediaHref);
                    BaseApplication.getInstance().getAudioManager().mPlayingOfflineAudio = true;
                }
                // This is posted once as in-progress and again as PREPARED from onPrepared.
                BaseApplication.postOnMain(new AudioPlaybackCallback(AudioPlaybackCallback.Type.PREPARE_CHANGE));
                AudioSessionManager.updatePlaybackState();


                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {

                        BaseApplication.getInstance().getAudioManager().mIsPreparingAudio = State.PREPARED;

                        // Saved progress is applied before play, so resumed tracks start from
                        // their last stored position and the lock check sees that position.
                        Realm realm = Realm.getDefaultInstance();
                        Integer latestPosition = BaseApplication.getInstance().getAudioManager().getAudioLatestPosition(realm);
                        realm.close();
                        if (latestPosition != null) {
                            seekToPosition(latestPosition, false);
                        }

                        if (mShouldPlayAfterOpen) {
                            onPlay(true);
                        }
                        // Setting the speed can start the player, so it is paused again if it
                        // was not playing.
                        BaseApplication.getInstance().getAudioManager().setMediaPlayerPlaybackSpeed(true);
                        startAudioTimer();
                        showNotification(false);
                        AudioSessionManager.updatePlaybackState();

                        BaseApplication.postOnMain(new AudioPlaybackCallback(AudioPlaybackCallback.Type.PREPARE_CHANGE));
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
            } catch (Exception e) {
                e.printStackTrace();
                handleError();
            }
        }
    }

    /**
     * pause runs while the state is still PREPARED, then the state is set to ERROR. The next play
     * or pause then prepares the same post again.
     */
    private void handleError() {
        onPause();
        BaseApplication.getInstance().getAudioManager().mIsPreparingAudio = State.ERROR;
        BaseApplication.postOnMain(new AudioPlaybackCallback(AudioPlaybackCallback.Type.PREPARE_CHANGE));
        AudioSessionManager.updatePlaybackState();
        showNotification(false);
    }

    /**
     * True builds a new notification manager for the current post, which starts the media session
     * and shows the notification at once; false rebuilds the notification of that manager, with
     * the image once Glide has loaded it.
     */
    private void showNotification(boolean foreground) {
        if (TextUtils.isEmpty(mPostId)) {
            return;
        }

        if (foreground || mAudioNotificationManager == null) {
            mAudioNotificationManager = new AudioNotificationManager(this, mPostId, mAudioId, this);
        } else {
            mAudioNotificationManager.updateNotification();
        }
    }

    private void showDummyNotification() {
        // This uses the same id as every other notification of this service, so each new
        // notification replaces the previous one.
        mAudioNotificationManager = new AudioNotificationManager(this, "", "", this);
        mAudioNotificationManager.showDummyNotification();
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
                            if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) {
                                onPause();
                            } else {
                                abandonFocus();
                            }
                        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                            onPause();
                            abandonFocus();
                        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                            // ducking is not handled
                        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                            // resume playback
                            onPlay(false);
                        }
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            };
        }
        return mAfChangeListener;
    }

    public static void start(Context context, String post, String audioId, boolean shouldPlayAfterOpen) {
        try {
            FirebaseCrashlytics.getInstance().log("AudioPlayerService start call post: " + post);
            Intent intent = new Intent(context, AudioPlayerService.class);
            intent.putExtra(PARAM_POST_ID, post);
            intent.putExtra(PARAM_AUDIO_ID, audioId);
            intent.putExtra(PARAM_SHOULD_PLAY_AFTER_OPEN, shouldPlayAfterOpen);

            ContextCompat.startForegroundService(context, intent);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static void stop(Context context) {
        FirebaseCrashlytics.getInstance().log("AudioPlayerService stop call");
        context.stopService(new Intent(context, AudioPlayerService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Kept only for the log line below; mPostId is overwritten when the intent carries a new
        // post id.
        String originalSavedPostId = mPostId;

        FirebaseCrashlytics.getInstance().log("AudioPlayerService onStartCommand called, intent post param: " +
                intent.getStringExtra(PARAM_POST_ID) +
                " | original saved post param: " + originalSavedPostId +
                " | " + "intent action: " + intent.getAction());

        // An intent with a post id makes that post the playing one, so prepareNext later walks
        // the que from it. A restored player plays from here on when prepared again.
        if (!TextUtils.isEmpty(intent.getStringExtra(PARAM_POST_ID))) {
            mPostId = intent.getStringExtra(PARAM_POST_ID);
            mAudioId = intent.getStringExtra(PARAM_AUDIO_ID);
            mShouldPlayAfterOpen = intent.getBooleanExtra(PARAM_SHOULD_PLAY_AFTER_OPEN, true);
            BaseApplication.getInstance().getAudioManager().mIsRestoreAfterStart = false;
            BaseApplication.getInstance().getAudioManager().setPlayingPostId(mPostId, mAudioId);

            Realm realm = Realm.getDefaultInstance();
            if (Post.find(realm, mPostId) == null || Audio.find(realm, mAudioId) == null) {
                // Nothing to play; startForegroundService still requires startForeground.
                showDummyNotification();
                stopSelf();
            } else {
                // Foreground is true only here, so the notification goes up without waiting for
                // the image load. startForegroundService requires startForeground to be called
                // soon after the start.
                showNotification(true);
                prepareAudio();
            }
            realm.close();
        } else {
            if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
                if (TextUtils.isEmpty(mPostId)) {

                    FirebaseCrashlytics.getInstance().log("onStartCommand stopSelf because post is null");
                    showDummyNotification();
                    stopSelf();

                } else {
                    KeyEvent key = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);

                    // The notification's buttons arrive here through MediaButtonReceiver; stop
                    // closes the player and this service.
                    if (key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_STOP) {
                        BaseApplication.getInstance().getAudioManager().stopPlayer(true);
                    } else if (key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                        onPause();
                    } else if (key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY) {
                        onPlay(false);
                    } else if (key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD) {
                        forward();
                    } else if (key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_REWIND) {
                        rewind();
                    } else if (key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_NEXT) {
                        next();
                    } else if (key.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                        previous();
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

        if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) {
            requestAudioFocus();
            requestWifiLock();
        } else {
            releaseWifiLock();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPlaybackRewind(PlaybackRewind playbackRewind) {
        EventBus.getDefault().removeStickyEvent(playbackRewind);
        rewind();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPlaybackForward(PlaybackForward playbackForward) {
        EventBus.getDefault().removeStickyEvent(playbackForward);
        forward();
    }

    /**
     * The Android Auto browser service sets its own session callback; this one is set again so
     * the session keeps driving this player.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBrowserSessionCreated(BrowserSessionCreated browserSessionCreated) {
        EventBus.getDefault().removeStickyEvent(browserSessionCreated);
        AudioSessionManager.setSessionCallbackListener(this, this);
    }
}
