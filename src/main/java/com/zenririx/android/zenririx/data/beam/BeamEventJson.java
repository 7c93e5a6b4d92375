/*
 * Builds analytics event records for audio playback and discussion opening, serializes them with
 * Gson and stores them in Realm as pending sync objects. Each public create method picks a
 * category and action. All of them except the interrupted variant then ask the application to
 * sync. createEvent opens the default Realm, resolves or creates the session, checks the
 * category's logging permission, fills tags, system, user and (for audio) fields, saves the record
 * and closes the Realm.
 */
package com.zenririx.android.zenririx.data.beam;

import android.text.TextUtils;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.data.realm.Audio;
import com.zenririx.android.zenririx.data.realm.BeamArticleSession;
import com.zenririx.android.zenririx.data.realm.BeamSync;
import com.zenririx.android.zenririx.data.realm.Post;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import io.realm.Realm;

import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class BeamEventJson {

    /**
     * The name is the value written to the event's category key. canLogEvent decides whether an
     * event is stored: audio depends on the tracker setting, and discussion events always pass.
     */
    private enum Category {
        AUDIO("audio") {
            @Override
            boolean canLogEvent() {
                return BaseApplication.getInstance().getSharedPrefsData().getTracker().shouldTrackAudio();
            }
        },
        DISCUSSION("discussion") {
            @Override
            boolean canLogEvent() {
                return true;
            }
        };

        private final String name;

        Category(String name) {
            this.name = name;
        }

        abstract boolean canLogEvent();
    }
    public static final String ACTION_ENDED = "ended";
    public static final String ACTION_PAUSED = "paused";
    public static final String ACTION_PLAYING = "playing";
    public static final String ACTION_INTERRUPTED = "interrupted";
    public static final String ACTION_LOCKED = "locked";
    public static final String ACTION_SEEKED = "seeked";
    public static final String ACTION_OPEN = "open";

    /**
     * Gson writes these fields under their own names. A default Gson omits null fields, so unset
     * values produce no key.
     */
    String category;
    String action;
    String remp_event_id;
    Boolean autoplay;
    String audio_feed_type;

    BeamPageviewJson.BeamSystem system;
    BeamPageviewJson.BeamUser user;
    BeamFields fields;
    BeamTags tags;

    public static void createSeekedEvent() {
        createEvent(Category.AUDIO, ACTION_SEEKED, BaseApplication.getInstance().getAudioManager().getBeamSessionId());
        BaseApplication.getInstance().syncBeam();
    }

    public static void createPausedEvent() {
        createEvent(Category.AUDIO, ACTION_PAUSED, BaseApplication.getInstance().getAudioManager().getBeamSessionId());
        BaseApplication.getInstance().syncBeam();
    }

    public static void createPlayingEvent() {
        createEvent(Category.AUDIO, ACTION_PLAYING, BaseApplication.getInstance().getAudioManager().getBeamSessionId());
        BaseApplication.getInstance().syncBeam();
    }

    public static void createEndedEvent() {
        createEvent(Category.AUDIO, ACTION_ENDED, BaseApplication.getInstance().getAudioManager().getBeamSessionId());
        BaseApplication.getInstance().syncBeam();
    }

    public static void createLockedEvent() {
        createEvent(Category.AUDIO, ACTION_LOCKED, BaseApplication.getInstance().getAudioManager().getBeamSessionId());
        BaseApplication.getInstance().syncBeam();
    }

    /**
     * Unlike the other audio methods, this one takes the session id from the caller and does not
     * request a sync.
     */
    public static void createInterruptedEvent(String beamSessionId) {
        createEvent(Category.AUDIO, ACTION_INTERRUPTED, beamSessionId);
    }

    public static void createDiscussionOpenedEvent(String beamSessionId)
    {
        createEvent(Category.DISCUSSION, ACTION_OPEN, beamSessionId);
        BaseApplication.getInstance().syncBeam();
    }

    private static void createEvent(Category category, String action, String beamSessionId) {

        FirebaseCrashlytics.getInstance().log("createEvent action: " + action + " beamSessionId: " + beamSessionId + " playingPost " + BaseApplication.getInstance().getAudioManager().getPlayingPostId());

        boolean isAudioEvent = category == Category.AUDIO;
        // Each exit path must close this Realm instance; both the early return and the normal end
        // do so.
        Realm realm = Realm.getDefaultInstance();

        BeamArticleSession session = null;
        // A null id skips the lookup and goes straight to creating a new session.
        if (beamSessionId != null) {
            session = BeamArticleSession.find(realm, beamSessionId);
        }

        // no stored session for the given id, create a new one
        if (session == null) {
            // Even for discussion events, the replacement session is created by the audio manager
            // and its id is read back from it.
            BaseApplication.getInstance().getAudioManager().createBeamSession(realm);
            beamSessionId = BaseApplication.getInstance().getAudioManager().getBeamSessionId();
            FirebaseCrashlytics.getInstance().log("createEvent createBeamSessionIfPossible new beamSessionId" + beamSessionId);
            session = BeamArticleSession.find(realm, beamSessionId);
            // If the new session still cannot be found, an exception is recorded and no event is
            // stored.
            if (session == null) {
                FirebaseCrashlytics.getInstance().recordException(new IllegalStateException("Beam session null"));
                realm.close();
                return;
            }
        }

        // Session lookup or creation happens before this permission check, so a session may be
        // created even when the event itself is not logged.
        if (category.canLogEvent()) {

            if (isAudioEvent) {
                // Audio events update the session through setListenedAudioIfNull before any field
                // is read from it.
                session.setListenedAudioIfNull();
            }

            // One timestamp feeds both the system block and the sync record time, so the two
            // always agree.
            Date eventDate = new Date();

            BeamEventJson event = new BeamEventJson();
            event.category = category.name;
            event.action = action;
            // Each event gets its own random UUID.
            event.remp_event_id = UUID.randomUUID().toString();
            event.tags = BeamTags.create(realm, session.getPostId(), session.getAudioId());
            event.system = BeamPageviewJson.BeamSystem.create(eventDate);
            if (isAudioEvent) {
                event.fields = BeamFields.create(realm, session.getPostId(), session.getAudioId(), session.getAudioListenedLength());
                event.user = BeamPageviewJson.BeamUser.createForAudioEvent(beamSessionId);
                // The autoplay flag is read and then reset to false, so only the first playing
                // event after an autoplay start reports true. Other audio actions set both values
                // to null, and Gson then omits those keys.
                if (ACTION_PLAYING.equals(action)) {
                    event.autoplay = BaseApplication.getInstance().getAudioManager().mPlayingFromAutoPlay;
                    BaseApplication.getInstance().getAudioManager().setIsPlayingFromAutoPlay(false);
                    event.audio_feed_type = BaseApplication.getInstance().getAudioManager().getBeamQueType().beamValue;
                } else {
                    event.autoplay = null;
                    event.audio_feed_type = null;
                }
            }
            else {
                // Discussion events build the full user block from data stored on the session.
                event.user = BeamPageviewJson.BeamUser.createFull(false, session.getAppSessionId(),
                        beamSessionId, null, session.getUrl(), session.getCanonicalUrl(), session.getUserId(), session.getIp(), session.isSubscriber(), session.getSubscriptionIds());
            }

            // The sync record receives the event time in milliseconds.
            event.saveToRealmToSync(realm, eventDate.getTime());
        }

        realm.close();

    }

    /**
     * The sync object is created inside its own transaction. The JSON carries every non-null field
     * of this event, and user is set on both branches before this runs.
     */
    private void saveToRealmToSync(Realm realm, Long eventTimeMillis) {
        realm.beginTransaction();
        Gson gson = new Gson();
        BeamSync.createSyncObject(realm, gson.toJson(this), eventTimeMillis, this.user.remp_pageview_id, this.action);
        realm.commitTransaction();
    }


    public static class BeamFields {
        Long track_time;
        Long track_locked_length;
        Boolean neural_audio;
        Long track_length;
        Integer listened_length;

        /**
         * intValue truncates the listened length, so 12.9 becomes 12. The argument must be
         * non-null because it is unboxed.
         */
        public static BeamFields create(Realm realm, String postId, String audioId, Double listenedLength) {
            BeamFields fields = new BeamFields();
            fields.listened_length = listenedLength.intValue();

            Post post = Post.find(realm, postId);
            Integer lockTime = post.getAudioLockTime(audioId);
            if (lockTime != null) {
                // Conversion to seconds truncates, so 90500 ms becomes 90.
                fields.track_locked_length = TimeUnit.MILLISECONDS.toSeconds(lockTime);
            }

            // The track position is filled in only when a media player already exists.
            if (BaseApplication.getInstance().getAudioManager().getMediaPlayerWithoutCreatingOne() != null) {
                fields.track_time = TimeUnit.MILLISECONDS.toSeconds(BaseApplication.getInstance().getAudioManager().getMediaPlayer().getCurrentPosition());
            }

            // neural_audio is either true or null, never false, so the key is left out for
            // non-neural audio.
            fields.neural_audio = null;
            Audio audio = Audio.find(realm, audioId);
            if (audio != null && audio.isNeuralAudio()) {
                fields.neural_audio = true;
            }

            // Prefers the stored duration and falls back to the player's duration. With neither
            // available, track_length stays null.
            if (audio != null && audio.getDurationInMilis() != null) {
                fields.track_length = TimeUnit.MILLISECONDS.toSeconds(audio.getDurationInMilis());
            }
            else if (BaseApplication.getInstance().getAudioManager().getMediaPlayerWithoutCreatingOne() != null) {
                fields.track_length = TimeUnit.MILLISECONDS.toSeconds(BaseApplication.getInstance().getAudioManager().getMediaPlayerWithoutCreatingOne().getDuration());
            }

            return fields;
        }
    }

    public static class BeamTags {
        String article_id;
        String audio_voice;

        /**
         * The voice tag is the stored voice if it is non-empty, otherwise "native" or "missing"
         * depending on the audio type. It is left unset when the audio is not found or matches
         * neither type.
         */
        public static BeamTags create(Realm realm, String articleId, String audioId) {
            BeamTags tags = new BeamTags();
            tags.article_id = articleId;

            Audio audio = Audio.find(realm, audioId);
            if (audio != null) {
                String voice = audio.getVoice();
                if (!TextUtils.isEmpty(voice)) {
                    tags.audio_voice = voice;
                }
                else {
                    if (audio.isNativeAudio()) {
                        tags.audio_voice = "native";
                    }
                    else if (audio.isNeuralAudio()) {
                        tags.audio_voice = "missing";
                    }
                }
            }
            return tags;
        }
    }

}
