/*
 * Tracks which article audio is playing and drives the shared MediaPlayer, a second player for the
 * lock notice, and the media session that Android Auto reads. setPlayingPostId is the central
 * switch: it resets the buffering, lock and offline state, moves usage counts between beam
 * sessions and saves restore state whenever a new audio starts. Next-up lists come from
 * getFullQue, which puts the user's own playlist ahead of a list built for the current que type. A
 * Timer polls the player every 40 ms to infer buffering from stalled positions and push playback
 * state to the media session. Sleep-timer and restore state are also kept here.
 */
package com.zenririx.android.zenririx.ui.audio;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.beam.BeamEventJson;
import com.zenririx.android.zenririx.data.realm.Asset;
import com.zenririx.android.zenririx.data.realm.Audio;
import com.zenririx.android.zenririx.data.realm.BeamArticleSession;
import com.zenririx.android.zenririx.data.realm.Bookmark;
import com.zenririx.android.zenririx.data.realm.PlaylistItem;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.data.realm.PostAudioDownload;
import com.zenririx.android.zenririx.services.AudioRecommendedService;
import com.zenririx.android.zenririx.services.posts.BookmarksAudioService;
import com.zenririx.android.zenririx.ui.audio.ui.AudioPlayerActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

public class AudioManager {
    private static final int REWIND_FORWARD_DURATION = 15;

    /**
     * Used for system services, the player service, the media session and Realm-free intents; it
     * is never replaced after construction.
     */
    private final Context context;
    public boolean mPlayingOfflineAudio;
    private MediaPlayer mMediaPlayer;
    private MediaPlayer mAudioLockMediaPlayer;
    /**
     * Starts as ERROR and is reset to ERROR on every post change; the buffering poll and
     * clearPlayerIfServiceKilled act only when it is PREPARED.
     */
    public AudioPlayerActivity.State mIsPreparingAudio = AudioPlayerActivity.State.ERROR;
    public boolean mIsRestoreAfterStart;
    private AudioQueType mAudioQueType;
    private AudioBeamQueType mAudioBeamQueType;

    private Timer mBufferingTimer;
    private String mPlayingPostId;
    private String mPlayingAudioId;
    public Integer mLastBufferingPosition;
    public boolean bufferingShowInAndroidAuto;
    public Long bufferingStartTime;
    public boolean mLastBuffering;
    public boolean mIsBuffering;
    public boolean mPlayingFromAutoPlay;
    /**
     * Three states: null means not looked up yet, -1 means looked up and the audio has no lock,
     * any other value is the lock time returned by Post.getAudioLockTime.
     */
    public Integer mLockTime;
    private boolean mShowAnimToShowSmallPlayer = true;
    /**
     * Post ids that were playing before a switch, oldest first; getQue walks it from the end to
     * find recommendations that still include the current post.
     */
    private ArrayList<String> mAudioQueHistory;
    public MediaSessionCompat mMediaSession;
    public boolean mConnectedToAndroidAuto = false;
    public boolean mLogOpenedOnAndroidAuto = false;
    /**
     * Id of the BeamArticleSession tied to the playing post; its usage count is raised when
     * adopted and lowered in syncBeamArticleSession when the post changes.
     */
    private String mBeamSessionId;

    // Sleep timer
    public SleepTimer mSleepTimer;
    public Date mSleepTimerEndDate;

    public boolean mStartPlayingLockedAudioIfUnlocked;

    public AudioManager(Context context) {
        this.context = context;
    }

    public boolean showAnimToShowSmallPlayer() {
        return mShowAnimToShowSmallPlayer;
    }

    public void setShowAnimToShowSmallPlayer(boolean showAnimToShowSmallPlayer) {
        mShowAnimToShowSmallPlayer = showAnimToShowSmallPlayer;
    }

    /**
     * Created on demand so the lock notice can be played apart from the main player;
     * clearAudioLockMediaPlayer releases it and nulls the field, so the next call builds a fresh
     * idle player.
     */
    public MediaPlayer getAudioLockMediaPlayer() {
        if (mAudioLockMediaPlayer == null) {
            mAudioLockMediaPlayer = new MediaPlayer();
        }
        return mAudioLockMediaPlayer;
    }

    public boolean isAudioLockMediaPlayerPlaying() {
        if (mAudioLockMediaPlayer != null) {
            return mAudioLockMediaPlayer.isPlaying();
        }
        return false;
    }

    public void clearAudioLockMediaPlayer() {
        if (mAudioLockMediaPlayer != null) {
            mAudioLockMediaPlayer.stop();
            mAudioLockMediaPlayer.release();
            mAudioLockMediaPlayer = null;
        }
    }

    /**
     * Lazily creates the main player, so every caller below, including isPlayingAudio and
     * stopPlayer, creates one if none exists; use getMediaPlayerWithoutCreatingOne to read the
     * field without that effect.
     */
    public MediaPlayer getMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
        }
        return mMediaPlayer;
    }

    public MediaPlayer getMediaPlayerWithoutCreatingOne() {
        return mMediaPlayer;
    }

    /**
     * False when no post id is set, even if the player itself is still running.
     */
    public boolean isPlayingAudio() {
        return getPlayingPostId() != null && getMediaPlayer().isPlaying();
    }

    /**
     * A playing event is sent when the caller passes true or when the player was not already
     * running, so a repeated start on a running player sends nothing unless forced. The buffering
     * poll is restarted with each start.
     */
    public void startMediaPlayer(boolean isPlaying) {
        boolean wasPlaying = getMediaPlayer().isPlaying();
        getMediaPlayer().start();
        startBufferingTimer();

        if (isPlaying || !wasPlaying) {
            BeamEventJson.createPlayingEvent();
        }
    }

    /**
     * The poll is stopped before pausing, so a paused position is never read as a stall.
     */
    public void pauseMediaPlayer(boolean shouldSendBeamEvent) {
        stopBufferingTimer();
        getMediaPlayer().pause();

        if (shouldSendBeamEvent) {
            BeamEventJson.createPausedEvent();
        }
    }

    public MediaSessionCompat getMediaSession() {
        if (mMediaSession == null) {
            mMediaSession = new MediaSessionCompat(context, "SOME_TAG");
        }
        return mMediaSession;
    }

    public ArrayList<String> getAudioQueHistory() {
        if (mAudioQueHistory == null) {
            mAudioQueHistory = new ArrayList<>();
        }
        return mAudioQueHistory;
    }

    public void clearAudioQueHistory() {
        mAudioQueHistory = null;
    }

    public void clearCachedLockTime() {
        mLockTime = null;
    }

    /**
     * Queries Realm only while nothing is cached; the -1 stored for a missing lock keeps later
     * calls from querying again.
     */
    public void cacheLockTimeIfNeeded() {
        if (mLockTime == null) {
            cacheLockTime(getLockTime(false));
        }
    }

    public void cacheLockTime(Integer lockTime) {
        if (lockTime == null) {
            mLockTime = -1;
            return;
        }

        mLockTime = lockTime;
    }

    /**
     * Returns null both when nothing is cached and when the audio has no lock, so callers cannot
     * tell those two cases apart.
     */
    public Integer getCachedLockTime() {
        if (mLockTime == null || mLockTime == -1) {
            return null;
        }
        return mLockTime;
    }

    /**
     * Reads the lock time for the playing post and audio from a fresh Realm instance, refreshing
     * it first unless a transaction is open, since refresh is only called outside one. Returns
     * null without touching Realm when either id is empty.
     */
    public Integer getLockTime(boolean shouldSaveInCache) {
        String postId = getPlayingPostId();
        String audioId = getPlayingAudioId();

        if (TextUtils.isEmpty(postId) || TextUtils.isEmpty(audioId)) {
            return null;
        }

        Realm realm = Realm.getDefaultInstance();

        if (!realm.isInTransaction()) {
            realm.refresh();
        }

        Post post = Post.find(realm, postId);
        Integer lockTime = post.getAudioLockTime(audioId);
        realm.close();

        if (shouldSaveInCache) {
            cacheLockTime(lockTime);
        }
        return lockTime;
    }

    /**
     * Puts back the que types and ids saved by savePlayerRestoreState and sets
     * mIsRestoreAfterStart so later code knows the state came from a restore.
     */
    public void onRestore(AudioQueType audioQueType, AudioBeamQueType audioBeamQueType, String postId, String audioId) {
        setQueType(audioQueType);
        setBeamQueType(audioBeamQueType);
        setPlayingPostId(postId, audioId);
        mIsRestoreAfterStart = true;
    }

    public void setPlayingPostId(String playingPostId, String playingAudioId) {
        setPlayingPostId(playingPostId, playingAudioId, null);
    }

    /**
     * Any playlist entry for the new post is marked for deletion at once, so a post started from
     * the playlist leaves it. Only when the post id really changes are offline, preparing, lock
     * and buffering state reset and the old beam session's usage lowered before the new session id
     * is adopted. A change of audio id under the same post keeps that state but still counts as a
     * new play for restore purposes.
     */
    public void setPlayingPostId(String playingPostId, String playingAudioId, String beamSessionId) {
        FirebaseCrashlytics.getInstance().log("AudioManager setPlayingPostId playingPostId: " + playingPostId + " beamSessionId: " + beamSessionId);
        Realm realm = Realm.getDefaultInstance();

        if (!TextUtils.isEmpty(playingPostId)) {
            PlaylistItem playlistItem = PlaylistItem.findPlaylistItem(realm, playingPostId);

            if (playlistItem != null) {
                playlistItem.markToDelete();
            }
        }

        if (!Objects.equals(playingPostId, mPlayingPostId)) {
            mPlayingOfflineAudio = false;
            mIsPreparingAudio = AudioPlayerActivity.State.ERROR;
            mLockTime = null;
            clearBuffering();

            // The old session is synced before mBeamSessionId is overwritten; in the other order
            // its usage count would never be lowered.
            if (mBeamSessionId != null) {
                syncBeamArticleSession(realm);
            }

            mBeamSessionId = beamSessionId;

            if (playingPostId != null && beamSessionId != null) {
                BeamArticleSession session = BeamArticleSession.find(realm, beamSessionId);
                session.increaseNumberOfUsages();
            }
        }

        realm.close();

        boolean hasNewPlayingAudioId = false;

        // Detect new play
        if (playingPostId != null && (!Objects.equals(mPlayingPostId, playingPostId) || !Objects.equals(mPlayingAudioId, playingAudioId))) {
            hasNewPlayingAudioId = true;
        }

        mPlayingPostId = playingPostId;
        mPlayingAudioId = playingAudioId;

        // Set value for subscription logic
        BaseApplication.getInstance().mOpenedArticleIdForSubscription = mPlayingPostId;

        if (hasNewPlayingAudioId) {
            savePlayerRestoreState();
        }
    }

    /**
     * Makes a new session when there is no id or when the stored id no longer matches a session in
     * Realm.
     */
    public void createBeamSessionIfPossible() {
        Realm realm = Realm.getDefaultInstance();

        if (TextUtils.isEmpty(getBeamSessionId()) || BeamArticleSession.find(realm, getBeamSessionId()) == null) {
            createBeamSession(realm);
        }

        realm.close();
    }

    /**
     * Leaves mBeamSessionId null when the playing post is not in Realm, so getBeamSessionId can
     * return null after this call.
     */
    public void createBeamSession(Realm realm) {
        Post post = Post.find(realm, getPlayingPostId());

        if (post != null) {
            BeamArticleSession session = BeamArticleSession.createSession(
                    realm,
                    getPlayingPostId(),
                    getPlayingAudioId(),
                    false,
                    false,
                    null,
                    false,
                    true
            );
            mBeamSessionId = session.getId();
        } else {
            mBeamSessionId = null;
        }
    }

    private void syncBeamArticleSession(Realm realm) {
        if (!TextUtils.isEmpty(mBeamSessionId)) {
            BeamArticleSession session = BeamArticleSession.find(realm, mBeamSessionId);

            if (session != null) {
                realm.beginTransaction();
                session.decreaseNumberOfUsages();
                realm.commitTransaction();
            }
        }
    }

    public String getPlayingPostId() {
        return mPlayingPostId;
    }

    public String getPlayingAudioId() {
        return mPlayingAudioId;
    }

    public String getBeamSessionId() {
        return mBeamSessionId;
    }

    public void clearBeamSessionId() {
        mBeamSessionId = null;
    }

    /**
     * Because getFullQue lists the user's playlist first, the next post is the first playlist post
     * with audio whenever the playlist has one, and only otherwise the first entry of the que-type
     * list.
     */
    public Post getNextAudioPostId(Realm realm) {
        Post post = Post.find(realm, mPlayingPostId);

        if (post != null) {
            List<Post> que = getFullQue(realm, post);

            if (!que.isEmpty()) {
                return que.get(0);
            }
        }

        return null;
    }

    /**
     * Example: playlist posts [P1, P2] and que-type list [Q1, Q2] give [P1, P2, Q1, Q2].
     */
    public List<Post> getFullQue(Realm realm, Post post) {
        List<Post> ownPlaylistQue = getOwnPlaylistQue(realm);
        List<Post> normalQue = getQue(realm, post);

        ArrayList<Post> fullQue = new ArrayList<>();
        fullQue.addAll(ownPlaylistQue);
        fullQue.addAll(normalQue);

        return fullQue;
    }

    /**
     * Playlist entries whose post is missing or has no audio are skipped, so the result may be
     * shorter than the playlist.
     */
    public List<Post> getOwnPlaylistQue(Realm realm) {
        List<Post> ownPlaylistQue = new ArrayList<>();

        for (PlaylistItem playlistItem : PlaylistItem.getPlaylist(realm)) {
            Post playlistPost = playlistItem.getPost();

            if (playlistPost != null) {
                if (playlistPost.getAudio() != null) {
                    ownPlaylistQue.add(playlistPost);
                }
            }
        }

        return ownPlaylistQue;
    }

    /**
     * For PODCASTS and POSTS the post's stored recommendations are used when present; otherwise it
     * looks back through history, and then falls back to all audio of that kind after the current
     * post. For DOWNLOAD and BOOKMARKS it takes the items after the current post, or the whole
     * list when the current post is not in it. Posts without audio are dropped at the end in every
     * case.
     */
    public List<Post> getQue(Realm realm, Post post) {
        List<Post> que = new ArrayList<>();
        AudioQueType audioQueType = BaseApplication.getInstance().getAudioManager().getQueType();

        if (audioQueType == AudioQueType.PODCASTS || audioQueType == AudioQueType.POSTS) {
            RealmList<Post> recommendations = post.getAudioRecommendsForQue(audioQueType);

            if (recommendations.isEmpty()) {
                // Newest history entry first; the first history post whose recommendations contain
                // the current post ends the search, even if nothing remains after trimming.
                for (int i = getAudioQueHistory().size() - 1; i >= 0; i--) {
                    Post historyPost = Post.find(realm, getAudioQueHistory().get(i));
                    List<Post> historyRecommendedPosts = historyPost.getAudioRecommendsForQue(audioQueType);

                    if (!historyRecommendedPosts.isEmpty()) {
                        if (historyRecommendedPosts.contains(post)) {
                            List<Post> recommendedPostsWithoutHistoryPosts = removeOldPostsFromAudioRecommends(historyRecommendedPosts);

                            if (!recommendedPostsWithoutHistoryPosts.isEmpty()) {
                                que = recommendedPostsWithoutHistoryPosts;
                            }

                            break;
                        }
                    }
                }

                // Example: all podcasts [A, B, C, D] with current B give [C, D]; if the current
                // post is last or not in the list the que stays empty.
                if (que.isEmpty()) {
                    boolean putNextInQue = false;

                    RealmResults<Post> allPosts;

                    if (audioQueType == AudioQueType.PODCASTS) {
                        allPosts = Post.getAudioPodcasts(realm);
                    } else {
                        allPosts = Post.getAudioPosts(realm);
                    }

                    for (Post audioPost : allPosts) {
                        if (putNextInQue) {
                            que.add(audioPost);
                        }

                        if (audioPost.getId().equals(post.getId())) {
                            putNextInQue = true;
                        }
                    }
                }
            } else {
                que = recommendations;
            }
        } else if (audioQueType == AudioQueType.DOWNLOAD) {
            RealmResults<PostAudioDownload> downloads = PostAudioDownload.getPostAudioDownloads(realm);
            boolean putNextInQue = false;
            List<Post> normalQue = new ArrayList<>();

            for (PostAudioDownload item : downloads) {
                Post audioPost = item.getPost();

                normalQue.add(audioPost);

                if (putNextInQue) {
                    que.add(audioPost);
                }

                if (audioPost.getId().equals(post.getId())) {
                    putNextInQue = true;
                }
            }

            // Example: downloads [A, B, C] with current B give [C]; with current X, which is not
            // downloaded, they give [A, B, C]; with current C the que is empty because the flag
            // was set.
            if (!putNextInQue) {
                que.addAll(normalQue);
            }
        } else if (audioQueType == AudioQueType.BOOKMARKS) {
            List<Bookmark> bookmarks = Bookmark.getAudioBookmarkPosts(realm);
            boolean putNextInQue = false;
            List<Post> normalQue = new ArrayList<>();

            for (Bookmark bookmark : bookmarks) {
                Post audioPost = bookmark.getPost();

                normalQue.add(audioPost);

                if (putNextInQue) {
                    que.add(audioPost);
                }

                if (audioPost.getId().equals(post.getId())) {
                    putNextInQue = true;
                }
            }

            if (!putNextInQue) {
                que.addAll(normalQue);
            }
        }

        List<Post> filteredQue = new ArrayList<>();

        // Remove posts without audio object
        for (Post postInQue : que) {
            if (postInQue.getAudio() != null) {
                filteredQue.add(postInQue);
            }
        }

        return filteredQue;
    }

    /**
     * Keeps only the entries after the playing post, compared by id with getPlayingPostId rather
     * than any argument. Example: [A, B, C, D] while B plays gives the view [C, D]; if the playing
     * post is absent the list comes back unchanged.
     */
    private List<Post> removeOldPostsFromAudioRecommends(List<Post> recommendedPosts) {
        Integer indexOfPlayingPost = null;

        for (int i = 0; i < recommendedPosts.size(); i++) {
            Post recommendedPost = recommendedPosts.get(i);

            if (recommendedPost.getId().equals(getPlayingPostId())) {
                indexOfPlayingPost = i;
                break;
            }
        }

        if (indexOfPlayingPost != null) {
            return recommendedPosts.subList(indexOfPlayingPost + 1, recommendedPosts.size());
        }

        return recommendedPosts;
    }

    /**
     * setPlayingPostId(null, null) runs before clearBeamSessionId, so the current session's usage
     * is lowered first while its id is still known.
     */
    public void clearAudioData() {
        FirebaseCrashlytics.getInstance().log("AudioManager clearAudioData");
        stopBufferingTimer();
        clearBuffering();
        setPlayingPostId(null, null);
        mPlayingOfflineAudio = false;
        mIsPreparingAudio = AudioPlayerActivity.State.ERROR;
        mPlayingFromAutoPlay = false;
        clearCachedLockTime();
        clearBeamSessionId();
    }

    /**
     * Buffering is assumed until the poll sees the position move, and the Android Auto buffering
     * flag is dropped.
     */
    public void clearBuffering() {
        mIsBuffering = true;
        mLastBuffering = true;
        mLastBufferingPosition = null;
        bufferingStartTime = null;
        bufferingShowInAndroidAuto = false;
    }

    /**
     * The paused event is checked before the service is stopped and state cleared, since the
     * player may no longer be playing afterwards. Queue history, sleep timer and saved restore
     * state are all cleared, so a later start begins fresh.
     */
    public void stopPlayer(boolean shouldSendBeamEvent) {
        FirebaseCrashlytics.getInstance().log("AudioManager stopPlayer");

        if (shouldSendBeamEvent && getMediaPlayer().isPlaying()) {
            BeamEventJson.createPausedEvent();
        }

        AudioPlayerService.stop(context);
        clearAudioData();
        clearAudioQueHistory();
        cancelSleepTimer();
        mShowAnimToShowSmallPlayer = true;
        clearPlayerRestoreState();
    }

    /**
     * Scans running services, asking for all of them, and matches AudioPlayerService by class
     * name.
     */
    public boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AudioPlayerService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }

        return false;
    }

    /**
     * A PREPARED state with no running service means the service went away while the player state
     * stayed, so everything is reset without a beam event.
     */
    public void clearPlayerIfServiceKilled() {
        if (mIsPreparingAudio == AudioPlayerActivity.State.PREPARED && !isServiceRunning()) {
            FirebaseCrashlytics.getInstance().log("AudioManager clearPlayerIfServiceKilled");
            stopPlayer(false);
        }
    }

    /**
     * No-op when no post is playing or the post is not in Realm; shouldSaveImmediately is passed
     * through to the post.
     */
    public void setAudioLatestPosition(Realm realm, Integer latestPosition, boolean shouldSaveImmediately) {
        if (!TextUtils.isEmpty(getPlayingPostId())) {
            Post post = Post.find(realm, getPlayingPostId());

            if (post != null) {
                post.setLastPlayingPosition(latestPosition, shouldSaveImmediately);
            }
        }
    }

    public Integer getAudioLatestPosition(Realm realm) {
        if (!TextUtils.isEmpty(getPlayingPostId())) {
            Post post = Post.find(realm, getPlayingPostId());
            return post != null ? post.getLastPlayingPosition() : null;
        }

        return null;
    }

    /**
     * The field keeps the cancelled Timer; a cancelled Timer cannot schedule again, so
     * startBufferingTimer always makes a new one.
     */
    public void stopBufferingTimer() {
        if (mBufferingTimer != null) {
            mBufferingTimer.cancel();
        }
    }

    /**
     * Runs on the Timer's background thread, first after 500 ms and then every 40 ms. Offline
     * audio is never treated as buffering. Otherwise, while playing, a tick counts as buffering
     * when the position moved less than 25 ms since the last tick; at normal speed the position
     * gains about 40 ms per tick, so a moving track reads as not buffering and a stalled one as
     * buffering.
     */
    public void startBufferingTimer() {
        stopBufferingTimer();

        mBufferingTimer = new Timer();

        mBufferingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (mIsPreparingAudio == AudioPlayerActivity.State.PREPARED) {
                    int currentPosition = getMediaPlayer().getCurrentPosition();

                    if (mPlayingOfflineAudio) {
                        mLastBufferingPosition = null;
                        mLastBuffering = false;
                        mIsBuffering = false;
                        bufferingStartTime = null;
                        bufferingShowInAndroidAuto = false;
                    } else {
                        boolean playerIsPlaying = getMediaPlayer().isPlaying();

                        // Do some stuff only if player is playing.
                        if (playerIsPlaying) {
                            // If we cant track position, asume that service is buffering
                            boolean bufferingFound = (mLastBufferingPosition == null || Math.abs(mLastBufferingPosition - currentPosition) < 25);
                            boolean isJustStartedBuffering = bufferingFound && !mLastBuffering;
                            // True on every tick where both this tick and the previous one saw
                            // progress, which keeps the start time cleared while playback moves.
                            boolean isJustStoppedBuffering = !bufferingFound && !mLastBuffering;
                            mLastBufferingPosition = currentPosition;

                            // mIsBuffering changes only when two ticks in a row agree, so a single
                            // slow tick does not flip the state.
                            if (bufferingFound == mLastBuffering) {
                                mIsBuffering = bufferingFound;
                            }

                            mLastBuffering = bufferingFound;

                            // === Setting start time of buffering ===
                            if (isJustStartedBuffering) {
                                bufferingStartTime = new Date().getTime();
                            }

                            // === Handling stop buffering ===
                            if (isJustStoppedBuffering) {
                                bufferingStartTime = null;

                                if (bufferingShowInAndroidAuto) {
                                    bufferingShowInAndroidAuto = false;
                                    AudioSessionManager.updatePlaybackState();
                                }
                            }

                            // If we are buffering for more than 1.5 seconds, we should update media session to show buffering in android auto
                            if (bufferingFound && bufferingStartTime != null && (new Date().getTime() - bufferingStartTime) > 1500 && !bufferingShowInAndroidAuto) {
                                bufferingShowInAndroidAuto = true;
                                getMediaSession().setPlaybackState(AudioSessionManager.getFinishState()); // set this before updatePLaybackState, to be able to set final state
                                AudioSessionManager.updatePlaybackState();
                            }

                            // While buffering is not yet shown in android auto, keep the playback state updated
                            if (bufferingFound && !bufferingShowInAndroidAuto) {
                                AudioSessionManager.updatePlaybackState();
                            }
                        }
                    }
                }
            }
        }, 500, 40);
    }

    /**
     * Adds 15000 ms with no upper check here; seekToPosition pulls targets past the end back to
     * 500 ms before it.
     */
    public void forward() {
        int position = getMediaPlayer().getCurrentPosition();
        position += REWIND_FORWARD_DURATION * 1000;
        seekToPosition(position, true);
    }

    /**
     * Clamped at 0 so a rewind near the start goes to the beginning.
     */
    public void rewind() {
        int position = getMediaPlayer().getCurrentPosition();
        position -= REWIND_FORWARD_DURATION * 1000;

        if (position < 0) {
            position = 0;
        }

        seekToPosition(position, true);
    }

    /**
     * Example: duration 60000 ms and target 70000 give 59500. Targets of 0 or less, or any target
     * while duration is unknown (0 or negative), pass through unchanged.
     */
    public void seekToPosition(int position, boolean shouldSendBeamEvent) {
        final int duration = getMediaPlayer().getDuration();

        // Keep the seek target before the end of the track
        if (duration > 0 && position > 0 && position >= duration) {
            position = duration - 500; // -0.5 s
        }

        getMediaPlayer().seekTo(position);
        // The time-change state is set first so updatePlaybackState builds its final state from
        // it.
        getMediaSession().setPlaybackState(AudioSessionManager.getTimeChangeState()); // set this before updatePLaybackState, to be able to set final state
        AudioSessionManager.updatePlaybackState();

        if (getMediaPlayer().isPlaying()) {
            BaseApplication.postOnMainNonSticky(new AudioPlayerService.AudioPlaybackCallback(AudioPlayerService.AudioPlaybackCallback.Type.SEEK));
        }

        // Restarting the poll delays its first tick by 500 ms, giving the seek time before
        // positions are compared again.
        startBufferingTimer();

        // The listener removes itself after one call, so a later seek without a new listener does
        // not trigger it again.
        getMediaPlayer().setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                AudioSessionManager.updatePlaybackState();
                getMediaPlayer().setOnSeekCompleteListener(null);
            }
        });

        if (shouldSendBeamEvent) {
            BeamEventJson.createSeekedEvent();
        }
    }

    /**
     * When a lock time is given and the position is already beyond it, the main player is not
     * started: a locked event is sent, a LOCK callback is posted and the lock notice plays.
     * Otherwise any lock notice is stopped first and keepState decides, through startMediaPlayer,
     * whether a playing event is forced.
     */
    public void onPlayClick(Integer maxAllowedTime, boolean keepState) {
        if (maxAllowedTime != null && getMediaPlayer().getCurrentPosition() > maxAllowedTime) {
            BeamEventJson.createLockedEvent();

            BaseApplication.postOnMain(
                    new AudioPlayerService.AudioPlaybackCallback(AudioPlayerService.AudioPlaybackCallback.Type.LOCK)
            );

            playLockAudio();
        } else {
            // Clear AudioLockMediaPlayer if user pressed play when LockAudio is playing
            clearAudioLockMediaPlayer();

            startMediaPlayer(keepState);
        }
    }

    /**
     * Request code 10 is fixed, so with FLAG_UPDATE_CURRENT each call updates the same
     * PendingIntent with the newest post and audio ids instead of making a new one.
     */
    public PendingIntent createPlayerIntent(Context context, String postId, String audioId) {
        Intent mainIntent = AudioPlayerActivity.getIntent(context, postId, audioId, true, true);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, 10, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Applies the saved speed to the main player. Setting a speed can start a paused player, so
     * when pauseIfWasStopped is set and it was not playing it is paused again without a beam
     * event. Any failure, such as a player in the wrong state, is printed and ignored.
     */
    public void setMediaPlayerPlaybackSpeed(boolean pauseIfWasStopped) {
        try {
            boolean wasPlaying = getMediaPlayer().isPlaying();
            float speed = BaseApplication.getInstance().getSharedPrefsData().getPlaybackSpeed().speed;
            getMediaPlayer().setPlaybackParams(getMediaPlayer().getPlaybackParams().setSpeed(speed));

            if (pauseIfWasStopped && !wasPlaying) {
                pauseMediaPlayer(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while the lock notice is already playing. Otherwise the old lock player is
     * released and a fresh one is made, because a data source can only be set on an idle player;
     * playback begins once async preparing finishes. Missing asset or file means no sound.
     */
    public void playLockAudio() {
        FirebaseCrashlytics.getInstance().log("playLockAudio");

        if (!isAudioLockMediaPlayerPlaying()) {
            final Realm realm = Realm.getDefaultInstance();

            try {
                Asset audioLockAsset = Asset.getAudioLockAsset(realm);

                if (audioLockAsset != null) {
                    File file = audioLockAsset.getFile();

                    if (file.exists()) {
                        clearAudioLockMediaPlayer();

                        MediaPlayer mediaPlayer = getAudioLockMediaPlayer();
                        mediaPlayer.setDataSource(file.toString());
                        mediaPlayer.setOnPreparedListener(mp -> mp.start());
                        mediaPlayer.prepareAsync();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            realm.close();
        }
    }

    /**
     * Setting the que type clears history when the type changes. If the requested post is already
     * playing nothing else happens. Otherwise the current post id is pushed onto history before
     * the switch, which lets getQue find its recommendations later, and the running audio is
     * paused with a beam event before the service starts the new one.
     */
    public void onMediaPlayedFromAndroidAuto(Context context, String postId, AudioQueType androidAutoAudioQueType) {
        FirebaseCrashlytics.getInstance().log("AudioManager onMediaPlayedFromAndroidAuto");
        BaseApplication.getInstance().getAudioManager().setQueType(androidAutoAudioQueType); // Set correct que type for android auto content
        BaseApplication.getInstance().getAudioManager().setBeamQueType(AudioBeamQueType.DIRECT); // Set correct que type for android auto content

        String playingPostId = getPlayingPostId();

        if (!postId.equals(playingPostId)) {
            Realm realm = Realm.getDefaultInstance();
            Post post = Post.find(realm, postId);

            if (post != null && post.getAudio() != null) {
                if (playingPostId != null) {
                    getAudioQueHistory().add(playingPostId);
                }

                if (getMediaPlayer().isPlaying()) {
                    pauseMediaPlayer(true);
                    AudioSessionManager.updatePlaybackState();
                }

                AudioPlayerService.start(context, postId, post.getAudio().getId(), true);
            }

            realm.close();
        }
    }

    /**
     * Resumes the stored post and audio when both ids are set and the player is not running; with
     * no stored audio it starts the first podcast in the query order whose audio is native.
     */
    public void onPlaySomeAudio(Context context) {
        FirebaseCrashlytics.getInstance().log("AudioManager onPlaySomeAudio");

        String playingPostId = getPlayingPostId();
        String playingAudioId = getPlayingAudioId();

        if (!TextUtils.isEmpty(playingPostId) && !TextUtils.isEmpty(playingAudioId)) {
            // Continue playing last audio stored in app
            if (!BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) {
                AudioPlayerService.start(context, playingPostId, playingAudioId, true);
            }
        } else {
            // Start playing first podcast audio
            Realm realm = Realm.getDefaultInstance();
            RealmResults<Post> posts = Post.getAudioPodcasts(realm);

            for (Post post : posts) {
                Audio audio = post.getAudio();

                if (audio != null && audio.isNativeAudio()) {
                    onMediaPlayedFromAndroidAuto(context, post.getId(), AudioQueType.PODCASTS);
                    break;
                }
            }

            realm.close();
        }
    }

    /**
     * NEXT_EPISODE has no minutes, so it sets no end date and only isSleepTimerForCurrentTrack
     * reports it. Example: MINUTE_15 sets the end date to now plus 15 minutes.
     */
    public void startSleepTimer(SleepTimer sleepTimer) {
        mSleepTimer = sleepTimer;
        mSleepTimerEndDate = null;

        if (sleepTimer.getMinutes() != null) {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MINUTE, sleepTimer.getMinutes());
            mSleepTimerEndDate = cal.getTime();
        }
    }

    public void cancelSleepTimer() {
        mSleepTimer = null;
        mSleepTimerEndDate = null;
    }

    /**
     * False while no end date exists, so NEXT_EPISODE never triggers this check.
     */
    public boolean isSleepTimerReached() {
        return mSleepTimerEndDate != null && new Date().compareTo(mSleepTimerEndDate) >= 0; // new Date is >= (greater or equals) than sleepTimerEndDate
    }

    public boolean isSleepTimerForCurrentTrack() {
        return mSleepTimer != null && mSleepTimer == SleepTimer.NEXT_EPISODE;
    }

    /**
     * For PODCASTS and POSTS it asks AudioRecommendedService for recommendations only when none
     * are stored; the boolean tells it whether the list is for articles. For BOOKMARKS it loads
     * more bookmarks once 10 or fewer remain after the current one.
     */
    public void loadRecommendsIfNeeded(Context context) {
        Realm realm = Realm.getDefaultInstance();

        Post post = Post.find(realm, BaseApplication.getInstance().getAudioManager().getPlayingPostId());

        if (post != null) {
            AudioQueType audioQueType = BaseApplication.getInstance().getAudioManager().getQueType();

            if (audioQueType == AudioQueType.PODCASTS || audioQueType == AudioQueType.POSTS) {
                RealmList<Post> recommends = post.getAudioRecommendsForQue(audioQueType);

                if (recommends.isEmpty()) {
                    AudioRecommendedService.load(
                            context,
                            BaseApplication.getInstance().getAudioManager().getPlayingPostId(),
                            audioQueType == AudioQueType.POSTS
                    );
                }
            } else if (audioQueType == AudioQueType.BOOKMARKS) {
                List<Post> que = BaseApplication.getInstance().getAudioManager().getQue(realm, post);

                if (que.size() <= 10) {
                    BookmarksAudioService.loadNextAudioBookmarks(context);
                }
            }
        }

        realm.close();
    }

    /**
     * Null is ignored. A real change clears history, since history recommendations belong to the
     * old type.
     */
    public void setQueType(AudioQueType audioQueType) {
        if (audioQueType != null && !Objects.equals(getQueType(), audioQueType)) {
            clearAudioQueHistory();
            mAudioQueType = audioQueType;
        }
    }

    /**
     * Falls back to PODCASTS while no type was set, so callers never get null.
     */
    public AudioQueType getQueType() {
        return mAudioQueType == null ? AudioQueType.PODCASTS : mAudioQueType;
    }

    public void setBeamQueType(AudioBeamQueType audioBeamQueType) {
        if (audioBeamQueType != null && !Objects.equals(getBeamQueType(), audioBeamQueType)) {
            mAudioBeamQueType = audioBeamQueType;
        }
    }

    /**
     * Falls back to DIRECT while no type was set.
     */
    public AudioBeamQueType getBeamQueType() {
        return mAudioBeamQueType == null ? AudioBeamQueType.DIRECT : mAudioBeamQueType;
    }

    /**
     * The values saved here are the ones onRestore reads back after a restart.
     */
    public void savePlayerRestoreState() {
        String postId = getPlayingPostId();
        String audioId = getPlayingAudioId();
        AudioQueType audioQueType = getQueType();
        AudioBeamQueType audioBeamQueType = getBeamQueType();
        AudioPlayerState state = new AudioPlayerState(audioQueType, audioBeamQueType, postId, audioId);

        BaseApplication.getInstance().getSharedPrefsData().savePlayerRestoreState(state);
    }

    /**
     * Saving an empty AudioPlayerState replaces whatever restore state was stored.
     */
    public void clearPlayerRestoreState() {
        BaseApplication.getInstance().getSharedPrefsData().savePlayerRestoreState(new AudioPlayerState());
    }

    public void setIsPlayingFromAutoPlay(boolean playingFromAutoPlay) {
        mPlayingFromAutoPlay = playingFromAutoPlay;
    }

    /**
     * USER_QUE when the post is in the user's playlist, otherwise APP_QUE.
     */
    public void evaluateBeamQueType(Post post, Audio audio) {
        AudioBeamQueType beamQueType;

        if (post.isInMyPlaylist()) {
            beamQueType = AudioBeamQueType.USER_QUE;
        } else {
            beamQueType = AudioBeamQueType.APP_QUE;
        }

        BaseApplication.getInstance().getAudioManager().setBeamQueType(beamQueType);
    }

    public void setBeamQueTypeForPrevious() {
        BaseApplication.getInstance().getAudioManager().setBeamQueType(AudioBeamQueType.DIRECT);
    }

    /**
     * A non-empty own playlist allows auto play even when the auto-play setting is off.
     */
    public boolean canAutoPlayNextAudio() {
        Realm realm = Realm.getDefaultInstance();
        boolean isOwnPlaylistQueEmpty = BaseApplication.getInstance().getAudioManager().getOwnPlaylistQue(realm).isEmpty();
        realm.close();

        if (!isOwnPlaylistQueEmpty) {
            return true;
        }

        return BaseApplication.getInstance().getSharedPrefsData().isAudioAutoPlayEnabled();
    }

    /**
     * Each que type carries the string resource for its next-up title.
     */
    public enum AudioQueType {
        PODCASTS(R.string.audio_posts_title_next_in_podcasts),
        POSTS(R.string.audio_posts_title_next_in_articles),
        BOOKMARKS(R.string.audio_posts_title_next_in_bookmarks),
        DOWNLOAD(R.string.audio_posts_title_next_in_downloads);

        public final int queTitleRes;

        AudioQueType(int titleRes) {
            this.queTitleRes = titleRes;
        }
    }

    /**
     * Each beam que type carries its string form in beamValue.
     */
    public enum AudioBeamQueType {
        DIRECT("direct"),
        APP_QUE("app_queue"),
        USER_QUE("user_queue");

        public final String beamValue;

        AudioBeamQueType(String beamValue) {
            this.beamValue = beamValue;
        }
    }

    /**
     * Minutes for each preset; NEXT_EPISODE uses null to mean stop after the current track.
     */
    public enum SleepTimer {
        MINUTE_5(5),
        MINUTE_10(10),
        MINUTE_15(15),
        MINUTE_30(30),
        MINUTE_45(45),
        MINUTE_60(60),
        NEXT_EPISODE(null);

        Integer minutes;

        SleepTimer(Integer minutes) {
            this.minutes = minutes;
        }

        public Integer getMinutes() {
            return minutes;
        }
    }

    /**
     * Playback actions a notification can invoke; onPlay and seekToPosition take a flag for
     * whether a beam event is sent.
     */
    public interface AudioNotificationCallbacks {
        void onPlay(boolean shouldSendBeamEvent);

        void onPause();

        void rewind();

        void forward();

        void next();

        void previous();

        void seekToPosition(int pos, boolean shouldSendBeamEvent);

        void showNotification(Notification notification);
    }
}
