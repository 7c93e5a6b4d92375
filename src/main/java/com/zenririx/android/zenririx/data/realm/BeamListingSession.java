/*
 * Tracks time spent on a listing screen as a Realm record and turns it into list-load and
 * list-progress analytics objects through BeamPageviewJson. createSession creates the record and
 * emits a load event and an initial progress event in one transaction, then returns only the new
 * id, which callers pass to find. increaseTimer adds one to timeSpent per call and emits a
 * progress event every 30 calls. finishSession emits a final event and deletes the record. Records
 * with an empty listingUrl produce no events.
 */
package com.zenririx.android.zenririx.data.realm;

import android.text.TextUtils;
import android.util.Log;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.data.beam.BeamPageviewJson;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

public class BeamListingSession extends RealmObject {

    private static final int TIME_SPENT_EVENT_AUTO_LOG_IN_SECONDS = 30;

    @PrimaryKey
    public String id;

    String listingUrl;
    String referer;
    Integer timeSpent;
    /**
     * Set from the id returned by createListLoadEvent.
     */
    String lastSessionId;

    public BeamListingSession() {

    }

    public String getLastSessionId() {
        return lastSessionId;
    }

    public String getListingUrl() {
        return listingUrl;
    }

    public String getReferer() {
        return referer;
    }

    public int getTimeSpent() {
        return timeSpent;
    }

    /**
     * Skips deleted records and records without a URL. Opens its own transaction, so it must not
     * be called inside one.
     */
    public void increaseTimer() {
        if (!isValid() || TextUtils.isEmpty(listingUrl)) {
            return;
        }
        this.getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                if (!BeamListingSession.this.isValid()) {
                    return;
                }
                timeSpent++;

                // Fires when timeSpent reaches 30, 60 and so on.
                if (timeSpent > 0 && timeSpent % TIME_SPENT_EVENT_AUTO_LOG_IN_SECONDS == 0) {
                    createTimeSpentEvent(false);
                }
                Log.e("beam","increaseTimer " + timeSpent);
            }
        });

    }

    /**
     * The transaction is opened on the passed realm. The final event requests immediate sync, and
     * the record is deleted in the same transaction, so it is invalid afterwards.
     */
    public void finishSession(Realm realm) {
        Log.e("beam","finishSession url: " + listingUrl);

        realm.beginTransaction();
        if (!TextUtils.isEmpty(listingUrl)) {
            createTimeSpentEvent(true);
        }
        this.deleteFromRealm();
        realm.commitTransaction();
    }

    /**
     * Callers invoke this inside an open write transaction, and syncBeam is requested before that
     * transaction commits.
     */
    public void createTimeSpentEvent(boolean syncImmediately) {
        if (TextUtils.isEmpty(listingUrl)) {
            return;
        }
        BeamPageviewJson.createListProgressEvent(getRealm(), this, syncImmediately);
        BaseApplication.getInstance().syncBeam();
    }

    /**
     * Writes lastSessionId, so it must run inside a write transaction, as createSession provides.
     */
    private void createLoadEvent() {
        if (TextUtils.isEmpty(listingUrl)) {
            return;
        }
        lastSessionId = BeamPageviewJson.createListLoadEvent(getRealm(), this);
        BaseApplication.getInstance().syncBeam();
    }

    public static String createSession(Realm realm, String listingUrl) {
        return createSession(realm, listingUrl, null);
    }

    /**
     * The load event is created before the first progress event, and both are committed together
     * with the new record.
     */
    public static String createSession(Realm realm, String listingUrl, String referer) {
        realm.beginTransaction();
        String currentSessionId = UUID.randomUUID().toString();
        BeamListingSession dummySession = realm.createObject(BeamListingSession.class, currentSessionId);
        dummySession.listingUrl = listingUrl;
        dummySession.referer = referer;
        dummySession.timeSpent = 0;
        dummySession.createLoadEvent();
        dummySession.createTimeSpentEvent(false);
        realm.commitTransaction();

        return currentSessionId;
    }

    public static BeamListingSession find(Realm realm, String sessionId) {
        if (sessionId == null) {
            return null;
        }

        return realm.where(BeamListingSession.class).equalTo("id", sessionId).findFirst();
    }

    public static RealmResults<BeamListingSession> getAllSessions(Realm realm) {
        return realm.where(BeamListingSession.class).findAll();
    }
}
