/*
 * Keeps the play queue as rows keyed by post id, ordered by a long order value, where removal is a
 * soft flag rather than a deletion. create places an item before the lowest or after the highest
 * current order, and the queue queries return only unflagged rows sorted by that value. Flagged
 * rows are fetched separately through getPlaylistItemsToDelete, and deleteQue removes only the
 * unflagged rows.
 */
package com.zenririx.android.zenririx.data.realm;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

public class PlaylistItem extends RealmObject {

    public interface ColumnNames {
        String AUDIO_ID = "audioId";
        String POST_ID = "postId";
        String ORDER = "order";
        String MARKED_TO_DELETE = "markedToDelete";
    }

    @PrimaryKey
    String postId;
    String audioId;
    long order;

    /**
     * Soft-delete flag; flagged rows drop out of every queue query but stay stored until removed.
     */
    private boolean markedToDelete;

    public PlaylistItem() {
    }

    public Post getPost() {
        return Post.find(getRealm(), postId);
    }

    public boolean isAvailable() {

        if (markedToDelete)
            return false;

        return true;
    }

    /**
     * Opens its own transaction, so it must not be called while one is already open on this Realm.
     */
    public void markToDelete() {
        getRealm().beginTransaction();
        markedToDelete = true;
        getRealm().commitTransaction();
    }

    public void setOrder(int order) {
        this.order = order;
    }

// MOVING TO PLAYLIST

    public static void create(Realm _realm, String audioId, String postId, boolean atTheFront) {

        _realm.beginTransaction();
        PlaylistItem playlistItem = findOrCreate(_realm, postId);
        playlistItem.audioId = audioId;

        RealmResults<PlaylistItem> rr = getPlaylist(_realm);
        if (rr.isEmpty()) {
            playlistItem.order = 0;
        } else {
            if (atTheFront) {
                PlaylistItem lowestOrderItem = rr.get(0);
                playlistItem.order = lowestOrderItem.order - 1;
            } else {
                PlaylistItem highestOrderItem = rr.get(rr.size() - 1);
                playlistItem.order = highestOrderItem.order + 1;
            }
        }

        playlistItem.markedToDelete = false;
        _realm.commitTransaction();
    }

    //      PLAYLIST QUERIES

    private static RealmQuery<PlaylistItem> getPlaylistQuery(Realm _realm) {

        RealmQuery<PlaylistItem> rr = _realm.where(PlaylistItem.class);
        rr.equalTo(ColumnNames.MARKED_TO_DELETE, false);
        rr.sort(ColumnNames.ORDER);
        return rr;
    }

    public static RealmResults<PlaylistItem> getPlaylist(Realm _realm) {

        return getPlaylistQuery(_realm).findAll();
    }

    public static long getPlaylistCount(Realm _realm) {
        return getPlaylistQuery(_realm).count();
    }

    public static boolean playlistIsEmpty(Realm _realm) {
        return getPlaylistCount(_realm) <= 0;
    }

    //   RECYCLE QUERIES

    public static RealmResults<PlaylistItem> getPlaylistItemsToDelete(Realm _realm) {
        RealmQuery<PlaylistItem> rr = _realm.where(PlaylistItem.class);
        rr.equalTo(ColumnNames.MARKED_TO_DELETE, true);
        return rr.findAll();
    }

    //    BASICS

    public static PlaylistItem findPlaylistItem(Realm _realm, String postId) {
        if (postId == null)
            return null;

        return _realm.where(PlaylistItem.class).equalTo(ColumnNames.POST_ID, postId).findFirst();
    }

    private static PlaylistItem findOrCreate(Realm _realm, String postId) {

        PlaylistItem n = findPlaylistItem(_realm, postId);
        if (n == null)
            n = _realm.createObject(PlaylistItem.class, postId);

        return n;
    }

    /**
     * DELETE QUE FUNKCIONALITY
     */

    public static void deleteQue() {
        Realm mRealm = Realm.getDefaultInstance();
        RealmResults<PlaylistItem> playlist = PlaylistItem.getPlaylist(mRealm);
        mRealm.beginTransaction();
        playlist.deleteAllFromRealm();
        mRealm.commitTransaction();
        mRealm.close();
    }
}
