/*
 * Stores outgoing analytics payloads in Realm as a queue of records, each holding a JSON string
 * tagged with its pageview id, action and creation time. createSyncObject adds a record as
 * unsynced. getBeamEventsToSync returns unsynced records oldest first, markAsSynced flips a
 * record's state, and getSyncedEvents finds those already sent. getPageEvents returns every event
 * with one action for a given pageview.
 */
package com.zenririx.android.zenririx.data.realm;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.util.UUID;

public class BeamSync extends RealmObject {

    /**
     * Query field names; each must match a field declared below.
     */
    public interface ColumnNames {

        String PAGE_VIEW_ID = "pageviewId";
        String ACTION = "action";
        String SYNC_STATE = "syncState";
        String CREATED_AT = "createdAt";
    }

    private static final int STATE_SYNCED = 1;
    private static final int STATE_UN_SYNCED = 0;

    @PrimaryKey
    public String id;

    public int syncState;
    public String json;
    public Long createdAt;
    public String pageviewId;
    public String action;

    /**
     * Must be called inside an open write transaction; the record gets a random UUID primary key.
     */
    public static void createSyncObject(Realm realm, String json, Long createdAt, String pageviewId, String eventAction) {
        BeamSync b = realm.createObject(BeamSync.class, UUID.randomUUID().toString());
        b.json = json;
        b.syncState = STATE_UN_SYNCED;
        b.createdAt = createdAt;
        b.pageviewId = pageviewId;
        b.action = eventAction;
    }

    public static RealmResults<BeamSync> getBeamEventsToSync(Realm realm) {
        RealmQuery<BeamSync> query = realm.where(BeamSync.class);
        query.equalTo(ColumnNames.SYNC_STATE, STATE_UN_SYNCED);
        // Ascending by createdAt, so the oldest pending events are returned first.
        query.sort(ColumnNames.CREATED_AT);

        return query.findAll();
    }

    public static RealmResults<BeamSync> getPageEvents(Realm realm, String pageviewId, String action) {
        RealmQuery<BeamSync> query = realm.where(BeamSync.class);
        query.equalTo(ColumnNames.PAGE_VIEW_ID, pageviewId);
        query.equalTo(ColumnNames.ACTION, action);
        query.sort(ColumnNames.CREATED_AT);

        return query.findAll();
    }

    public static RealmResults<BeamSync> getSyncedEvents(Realm realm) {
        RealmQuery<BeamSync> query = realm.where(BeamSync.class);
        query.equalTo(ColumnNames.SYNC_STATE, STATE_SYNCED);

        return query.findAll();
    }

    /**
     * Opens its own write transaction, so it throws if one is already open on this Realm.
     */
    public void markAsSynced() {
        getRealm().beginTransaction();
        syncState = STATE_SYNCED;
        getRealm().commitTransaction();
    }

    public boolean isUnSynced() {
        return syncState == STATE_UN_SYNCED;
    }

    /**
     * True only when action is exactly "timespent"; any other action, including null, gives false.
     */
    public boolean shouldRemoveIfLaterEventExists() {
        return "timespent".equals(action);
    }
}
