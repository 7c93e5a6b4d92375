/*
 * Persists one article or audio reading session in Realm and turns its activity into queued
 * analytics objects through BeamPageviewJson. createSession builds the record in one transaction
 * with user, subscription, IP and URL data, then asks the application to sync. Callers then feed
 * it: each updateReadingSession call adds one to timeSpent and stores scroll ratios, and
 * increaseListenedAudioLength adds audio seconds scaled by playback speed. A usage counter starts
 * at 1, and when decreaseNumberOfUsages brings it to zero or below, syncSession queues the closing
 * objects and deletes the record. Most mutators open their own write transaction, so they throw if
 * one is already open on the same Realm.
 */
package com.zenririx.android.zenririx.data.realm;

import android.net.Uri;
import android.util.Log;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.data.beam.BeamPageviewJson;
import com.zenririx.android.zenririx.utils.NetworkingUtils;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public class BeamArticleSession extends RealmObject {

    /**
     * Number of updateReadingSession calls between automatic time-spent events; timeSpent is
     * tested modulo this value.
     */
    private static final int TIME_SPENT_EVENT_AUTO_LOG_IN_SECONDS = 30;

    public String getId() {
        return id;
    }

    public String getAppSessionId() {
        return appSessionId;
    }

    public String getUserId() {
        return userId;
    }

    public String getIp() {
        return ip;
    }

    public boolean isSubscriber() {
        return subscriber;
    }

    /**
     * Null or empty storage yields a new empty list; otherwise the result is a fixed-size list
     * from Arrays.asList, so "a,b" gives [a, b].
     */
    public List<String> getSubscriptionIds() {
        if (commaSeparatedSubscriptionIds != null && !commaSeparatedSubscriptionIds.isEmpty()) {
            return Arrays.asList(commaSeparatedSubscriptionIds.split(","));
        } else {
            return new ArrayList<>();
        }
    }

    @PrimaryKey
    public String id;
    public String appSessionId;
    String userId;
    String ip;
    boolean subscriber;
    /**
     * Subscription ids are kept as one comma-joined string and read back through
     * getSubscriptionIds.
     */
    String commaSeparatedSubscriptionIds;
    String postId;
    String audioId;
    int timeSpent = 0;
    Float articleRatio;
    Float pageRatio;
    String referer;
    String url;
    String canonicalUrl;
    /**
     * This default applies only to records built by the no-arg constructor; createSession always
     * overwrites it.
     */
    boolean openedFromNotification = true;
    public Long createdAt;

    public BeamArticleSession() {
    }

    public String getPostId() {
        return postId;
    }

    public String getAudioId() {
        return audioId;
    }

    /**
     * Opens its own write transaction, so calling it while one is open on this Realm throws.
     */
    public void setAudioId(String audioId) {
        getRealm().beginTransaction();
        this.audioId = audioId;
        getRealm().commitTransaction();
    }

    public Post getPost() {
        return Post.find(this.getRealm(), postId);
    }

    public int getTimeSpent() {
        return timeSpent;
    }

    public Float getArticleRatio() {
        return articleRatio;
    }

    public Float getPageRatio() {
        return pageRatio;
    }

    /**
     * True only while both ratios are non-null; updateReadingSession overwrites both on every
     * call, possibly with null.
     */
    public boolean articleWasScrolled() {
        return articleRatio != null && pageRatio != null;
    }

    public String getReferer() {
        return referer;
    }

    public String getUrl() {
        return url;
    }

    public String getCanonicalUrl() {
        return canonicalUrl;
    }

    public boolean isOpenedFromNotification() {
        return openedFromNotification;
    }

    public boolean syncTimeSpent;

    /**
     * Only a change from false to true queues an immediate time-spent event in a second
     * transaction and triggers a sync. Setting true again, or setting false, just stores the flag.
     */
    public void setSyncTimeSpent(boolean syncTimeSpent) {
        boolean shouldForceEventCreation = !this.syncTimeSpent && syncTimeSpent;
        getRealm().beginTransaction();
        this.syncTimeSpent = syncTimeSpent;
        getRealm().commitTransaction();

        if (shouldForceEventCreation) {
            getRealm().beginTransaction();
            BeamPageviewJson.createTimeSpentEvent(this, false);
            getRealm().commitTransaction();

            BaseApplication.getInstance().syncBeam();
        }
    }

    /**
     * Number of current holders of this session; createSession sets it to 1, and reaching zero or
     * below finishes the session.
     */
    public int numberOfUsages;

    public void increaseNumberOfUsages() {
        getRealm().beginTransaction();
        numberOfUsages += 1;
        Log.e("beam", "session " + getId() + " increaseNumberOfUsages ");
        getRealm().commitTransaction();
    }

    public Double audioListenedLength;

    public Double getAudioListenedLength() {
        return audioListenedLength;
    }

    /**
     * Marks the session as audio, since isAudioSession checks for non-null, without resetting a
     * length already counted.
     */
    public void setListenedAudioIfNull() {
        if (audioListenedLength == null) {
            getRealm().beginTransaction();
            audioListenedLength = 0d;
            getRealm().commitTransaction();
        }
    }

    /**
     * Validity is checked before opening the transaction and again inside it. Seconds are
     * multiplied by the stored playback speed, so 2 seconds at speed 1.5 add 3.0. A null length
     * starts from the counted value.
     */
    public void increaseListenedAudioLength(final double seconds) {
        if (!isValid()) {
            return;
        }
        getRealm().executeTransaction(realm -> {
            if (!isValid()) {
                return;
            }
            double playbackSpeed = BaseApplication.getInstance().getSharedPrefsData().getPlaybackSpeed().speed;
            double secondsCounted = seconds * playbackSpeed;
            audioListenedLength = (audioListenedLength != null) ? audioListenedLength + secondsCounted : secondsCounted;
        });
    }

    public boolean isAudioSession() {
        return audioListenedLength != null;
    }

    /**
     * Unlike increaseNumberOfUsages this opens no transaction, so the caller must already hold a
     * write transaction on this Realm. When the count reaches zero or below, the record is synced
     * and deleted, and the object must not be used afterwards.
     */
    public void decreaseNumberOfUsages() {
        Log.e("beam", "session " + getId() + " decreaseNumberOfUsages ");
        numberOfUsages -= 1;

        syncSessionIfFinished();
    }

    public int getNumberOfUsages() {
        return numberOfUsages;
    }

    /**
     * pageRatio is clamped so that values below 0 become 0 and values above 0.99 become 1 (0.995
     * becomes 1). articleRatio is clamped to the range 0 to 1. Null values pass through and
     * overwrite the stored ratios.
     */
    public void updateReadingSession(Float pageRatio, Float articleRatio) {
        if (pageRatio != null) {
            if (pageRatio < 0) {
                pageRatio = 0f;
            } else if (pageRatio > 0.99f) {
                pageRatio = 1f;
            }
        }
        if (articleRatio != null) {
            if (articleRatio < 0) {
                articleRatio = 0f;
            } else if (articleRatio > 1) {
                articleRatio = 1f;
            }
        }

        if (!isValid()) {
            return;
        }
        // Carries out of the lambda whether an event was created, so syncBeam runs only after the
        // transaction has committed.
        final AtomicBoolean beamInfoNeedsSync = new AtomicBoolean(false);
        final Float finalPageRatio = pageRatio;
        final Float finalArticleRatio = articleRatio;
        getRealm().executeTransaction(realm -> {
            timeSpent++;
            this.pageRatio = finalPageRatio;
            this.articleRatio = finalArticleRatio;

            // Fires when timeSpent reaches 30, 60, 90 and so on.
            if (timeSpent > 0 && timeSpent % TIME_SPENT_EVENT_AUTO_LOG_IN_SECONDS == 0) {
                BeamPageviewJson.createTimeSpentEvent(this, false);
                beamInfoNeedsSync.set(true);
            }

        });

        if (beamInfoNeedsSync.get()) {
            BaseApplication.getInstance().syncBeam();
        }
    }

    /**
     * Reached only from decreaseNumberOfUsages, so it runs inside that caller's transaction.
     */
    private void syncSessionIfFinished() {
        if (getNumberOfUsages() <= 0) {
            Log.e("beam", "session " + getId() + " syncSessionIfFinished ");
            syncSession(true);
        }
    }

    /**
     * deleteFromRealm needs an open write transaction, and the object is invalid afterwards.
     * Passing false queues the objects without starting a sync.
     */
    public void syncSession(boolean syncBeam) {
        BeamPageviewJson.createObjectsToSyncAfterSessionFinish(this);
        deleteFromRealm();
        if (syncBeam) {
            BaseApplication.getInstance().syncBeam();
        }
    }

    /**
     * Post lookup, record creation and the creation event all happen in one transaction, and
     * syncBeam runs only after the commit. postId must match a stored Post, because post.getId()
     * is dereferenced.
     */
    public static BeamArticleSession createSession(Realm realm, String postId, String audioId, boolean openedFromNotification, boolean openedWithSwipe, String referer, boolean syncTimeSpent, boolean audioSession) {
        realm.beginTransaction();
        Post post = Post.find(realm, postId);
        BeamArticleSession session = realm.createObject(BeamArticleSession.class, UUID.randomUUID().toString());
        session.postId = post.getId();
        session.audioId = audioId;

        session.openedFromNotification = openedFromNotification;
        session.appSessionId = BaseApplication.getInstance().getBeamSessionId();

        if (BaseApplication.getInstance().isUserLoggedIn()) {
            session.userId = "" + BaseApplication.getInstance().getLoggedUser().id;
        }

        session.subscriber = BaseApplication.getInstance().getSubscriptionsData().hasSomeActiveSubscription();
        session.commaSeparatedSubscriptionIds = BaseApplication.getInstance().getSubscriptionsData().getCommaSeparatedListOfIds();

        session.ip = NetworkingUtils.getIpAddress();
        session.canonicalUrl = post.getUrl();
        session.url = post.getUrl();

        // The post URL gains the query parameter openAction=swipe, while canonicalUrl keeps the
        // plain post URL.
        if (openedWithSwipe) {
            session.url = Uri.parse(session.url)
                    .buildUpon()
                    .appendQueryParameter("openAction", "swipe")
                    .toString();
        }

        session.referer = referer;
        session.createdAt = new Date().getTime();
        session.numberOfUsages = 1;
        session.syncTimeSpent = syncTimeSpent;
        // A non-null audioListenedLength is what makes isAudioSession return true.
        if (audioSession) {
            session.audioListenedLength = 0d;
        } else {
            session.audioListenedLength = null;
        }

        // Runs before the commit, so the creation objects are stored in the same transaction as
        // the session.
        BeamPageviewJson.createObjectWhenSessionCreated(session);

        realm.commitTransaction();
        BaseApplication.getInstance().syncBeam();

        return session;
    }

    /**
     * Returns null for a null id without querying, and also returns null when no record matches.
     */
    public static BeamArticleSession find(Realm realm, String sessionId) {
        if (sessionId == null) {
            return null;
        }

        return realm.where(BeamArticleSession.class).equalTo("id", sessionId).findFirst();
    }

    public static RealmResults<BeamArticleSession> getAllSessions(Realm realm) {
        return realm.where(BeamArticleSession.class).findAll();
    }
}
