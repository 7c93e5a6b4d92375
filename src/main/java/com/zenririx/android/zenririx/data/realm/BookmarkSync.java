/*
 * Records local bookmark additions and removals for a post that still have to reach the server.
 * addPostBookmark reuses the pending entry for a post and type or creates one, always resetting
 * synced to false and stamping updated, and setAsFinished later marks an entry synced. Query
 * helpers return pending entries to upload and synced entries to delete, and getUnsyncedBookmarks
 * turns pending additions into offline Bookmark rows. Bookmark's list queries read
 * getBookmarksToSync to hide server rows that have a pending entry.
 */
package com.zenririx.android.zenririx.data.realm;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class BookmarkSync extends RealmObject {

    @PrimaryKey
    String id;

    /**
     * Millisecond time of the last addPostBookmark call for this entry; every query sorts on it.
     */
    long updated;
    String url; // url adresa
    String postId; // remoteId
    String type; // type (read_later, ...)
    /**
     * False while the change still has to reach the server; only false entries are reused by
     * getPostBookmarkSync.
     */
    boolean synced; // je zsynkované na serveri?
    /**
     * True for a pending addition, false for a pending removal; only additions become offline
     * Bookmark rows.
     */
    boolean isBookmarked;

    public BookmarkSync() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public Post getPost() {
        return Post.find(getRealm(), getPostId());
    }

    public String getPostId() {
        return realmGet$postId();
    }

    public String getType() {
        return realmGet$type();
    }

    public String getUrl() {
        return realmGet$url();
    }

    public boolean isBookmarked() {
        return realmGet$isBookmarked();
    }

    /**
     * Only unsynced entries match, so after an entry is marked synced, the next change for the
     * same post and type creates a new entry. A null postId returns null.
     */
    public static BookmarkSync getPostBookmarkSync(Realm realm, String postId, String type) {
        if (postId == null) {
            return null;
        }
        return realm.where(BookmarkSync.class)
                .equalTo(ColumnNames.POST_ID, postId)
                .equalTo(ColumnNames.TYPE, type)
                .equalTo(ColumnNames.SYNCED, false) // the sync is getting updated so it is marked as not synced
                .findFirst();
    }

    /**
     * Opens and commits its own transaction, so it must not be called while one is open on this
     * Realm.
     */
    public void setUrl(String url) {
        getRealm().beginTransaction();
        realmSet$url(url);
        getRealm().commitTransaction();
    }

    /**
     * Passing false lets a caller that already holds a transaction batch this write; true wraps
     * the single write in its own transaction.
     */
    public void setAsFinished(boolean isChecked, boolean finishTransaction) {
        if (finishTransaction) {
            getRealm().beginTransaction();
        }
        realmSet$synced(isChecked);
        if (finishTransaction) {
            getRealm().commitTransaction();
        }
    }

    /**
     * Vráti všetky neuložené záložky, ktoré sa majú uložiť
     */
    public static RealmResults<BookmarkSync> getBookmarksToSync(Realm realm) {
        // All pending entries of every type, oldest updated first.
        return realm.where(BookmarkSync.class)
                .equalTo(ColumnNames.SYNCED, false)
                .sort(ColumnNames.UPDATED).findAll();
    }

    /**
     * Pending entries of one type, newest first, with both additions and removals.
     */
    public static RealmResults<BookmarkSync> getBookmarksToSync(Realm realm, String type) {
        return realm.where(BookmarkSync.class)
                .equalTo(ColumnNames.TYPE, type) // only specific type of bookmark
                .equalTo(ColumnNames.SYNCED, false)
                .sort(ColumnNames.UPDATED, Sort.DESCENDING).findAll();
    }

    /**
     * Vráti neuložené záložky
     */
    public static List<Bookmark> getUnsyncedBookmarks(Realm realm, String bookmarkType) {
        // Pending additions of one type, newest first; this opens its own transaction, so the
        // caller must not hold one.
        RealmResults<BookmarkSync> bookmarksToSync = realm.where(BookmarkSync.class)
                .equalTo(BookmarkSync.ColumnNames.TYPE, bookmarkType)
                .equalTo(BookmarkSync.ColumnNames.SYNCED, false) // not synced
                .equalTo(ColumnNames.IS_BOOKMARKED, true)
                .sort(BookmarkSync.ColumnNames.UPDATED, Sort.DESCENDING).findAll();

        List<Bookmark> bookmarks = new ArrayList<>();

        if (!bookmarksToSync.isEmpty()) {
            // include the updated bookmarks
            realm.beginTransaction();
            // Each entry with a stored Post becomes a new offline Bookmark; entries with no stored
            // Post are skipped. Example: three pending additions, one without a Post, give two
            // bookmarks, newest first.
            for (BookmarkSync bookmarkSync : bookmarksToSync) {
                Post post = bookmarkSync.getPost();
                if (post != null) {
                    Bookmark bookmark = Bookmark.createUnsyncedBookmark(realm, post, bookmarkType);
                    bookmarks.add(bookmark);
                }
            }
            realm.commitTransaction();
        }

        return bookmarks;
    }

    /**
     * Vráti zosynchronizované záložky, ktoré sa majú zmazať
     */
    public static RealmResults<BookmarkSync> getSyncedBookmarksToDelete(Realm realm) {
        // Entries already marked synced, oldest updated first.
        return realm.where(BookmarkSync.class)
                .equalTo(ColumnNames.SYNCED, true)
                .sort(ColumnNames.UPDATED).findAll();
    }

    /**
     * Uses and closes its own default Realm instance. The pending entry for this post and type is
     * reused when present, so a later call overwrites an earlier pending change: adding and then
     * removing before a sync leaves one entry with isBookmarked false.
     */
    public static void addPostBookmark(String postId, boolean isBookmarked, String type, String url) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // try find post id if so it was bookmarked/unbookmarked earlier
        BookmarkSync foundBookmarkSync = BookmarkSync.getPostBookmarkSync(realm, postId, type);
        BookmarkSync bookmarkSync;
        if (foundBookmarkSync != null) {
            bookmarkSync = foundBookmarkSync;
        } else {
            bookmarkSync = realm.createObject(BookmarkSync.class, UUID.randomUUID().toString());
        }
        bookmarkSync.realmSet$postId(postId);
        bookmarkSync.realmSet$url(url);
        bookmarkSync.realmSet$type(type);
        bookmarkSync.realmSet$synced(false);
        bookmarkSync.realmSet$isBookmarked(isBookmarked);
        bookmarkSync.realmSet$updated(new Date().getTime());
        realm.commitTransaction();
        realm.close();
    }

    public String realmGet$id() {
        return id;
    }

    public boolean realmGet$isBookmarked() {
        return isBookmarked;
    }

    public String realmGet$postId() {
        return postId;
    }

    public boolean realmGet$synced() {
        return synced;
    }

    public String realmGet$type() {
        return type;
    }

    public long realmGet$updated() {
        return updated;
    }

    public String realmGet$url() {
        return url;
    }

    public void realmSet$id(String id) {
        this.id = id;
    }

    public void realmSet$isBookmarked(boolean isBookmarked) {
        this.isBookmarked = isBookmarked;
    }

    public void realmSet$postId(String postId) {
        this.postId = postId;
    }

    public void realmSet$synced(boolean synced) {
        this.synced = synced;
    }

    public void realmSet$type(String type) {
        this.type = type;
    }

    public void realmSet$updated(long updated) {
        this.updated = updated;
    }

    public void realmSet$url(String url) {
        this.url = url;
    }

    /**
     * Realm field names for queries; they must match the Java field names above.
     */
    public interface ColumnNames {
        String TYPE = "type";
        String UPDATED = "updated";
        String POST_ID = "postId";
        String SYNCED = "synced"; // je bookmark synchronizovany v db?
        String IS_BOOKMARKED = "isBookmarked";
    }
}
