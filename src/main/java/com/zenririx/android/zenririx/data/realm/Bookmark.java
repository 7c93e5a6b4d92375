/*
 * Stores a saved article link as a Realm object and answers display and list queries for it.
 * Display getters prefer data from the Post whose id equals remoteId, looked up fresh on each
 * call, and fall back to the bookmark's own stored fields when no such Post exists. Server data
 * enters through parseJsonResponseAndSaveToRealm, which merges only the JSON keys present into an
 * existing or new row and marks it as a server row. Pending local changes live in BookmarkSync:
 * the shared list query hides server rows whose post has a pending entry, while getReadLater and
 * getArchived prepend offline rows built from pending additions.
 */
package com.zenririx.android.zenririx.data.realm;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.utils.RealmJsonImporter;
import com.zenririx.android.zenririx.utils.StringUtils;
import com.zenririx.android.zenririx.utils.UrlIdResolver;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RealmObject Bookmark (Záložka).
 * Je možnosť stiahnuť záložky zo servera a túto triedu naplniť.
 */
public class Bookmark extends RealmObject {

    /**
     * The list queries keep only rows whose status equals STATUS_NEW, and isBookmarked tests the
     * same value.
     */
    public static final String STATUS_NEW = "new";
    public static final String STATUS_DELETED = "deleted";

    /**
     * Values of type; getForDownload, getReadLater and getArchived filter on them, and the same
     * strings are passed as BookmarkSync types.
     */
    public static final String TYPE_READ_LATER = "read_later"; // pridané k prečítaniu
    public static final String TYPE_ARCHIVED = "archive"; // archivované

    /**
     * The server id for rows parsed from JSON, or a random UUID for offline rows made by
     * createUnsyncedBookmark.
     */
    @PrimaryKey
    String bookmarkId;
    /**
     * Local rows get Date().getTime() in milliseconds for both; list queries sort on updated,
     * newest first, and paging compares against it.
     */
    Long created;
    Long updated;
    String status;
    String type;
    String source;
    String title;
    String image;
    String author;
    String description;
    String url;
    String urlHostWithPath;
    String client;
    String externalSource;
    /**
     * Id of the related Post; getPost and every Post-backed getter look it up by this value, and
     * rows with a null remoteId never appear in list queries.
     */
    String remoteId;
    /**
     * True only for local rows made from pending BookmarkSync additions; find, findForPost and the
     * list queries skip these, and parsing from JSON always sets it to false.
     */
    boolean offlineBookmark;

    /**
     * When the instance is a Realm proxy its object context is set up during construction; plain
     * unmanaged instances skip the call.
     */
    public Bookmark() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getBookmarkId() {
        return realmGet$bookmarkId();
    }

    public String getRemoteId() {
        return realmGet$remoteId();
    }

    public String getTitle() {
        Post post = getPost();
        // The stored title, imported from JSON as a whole string, is passed through
        // StringUtils.unescape only when no Post is stored.
        return post != null ? post.getTitle() : StringUtils.unescape(realmGet$title());
    }

    public String getType() {
        return realmGet$type();
    }

    public String getImageUrl(int textSize) {
        String imageUrl = null;
        Post post = getPost();
        if (post != null) {
            imageUrl = post.getImageForHtml(textSize);
        }
        // Falls back to the stored image when there is no Post or the Post yields a null or empty
        // image; textSize only affects the Post's choice.
        return TextUtils.isEmpty(imageUrl) ?  realmGet$image() : imageUrl;
    }

    @Nullable
    public String getTitleIcon(Context context) {
        Post post = getPost();
        return post != null ? post.getTitleImage(context) : null;
    }

    @Nullable
    public String getTileTitle() {
        Post post = getPost();
        return post != null ? post.getTileTitle() : null;
    }

    @Nullable
    public String getTileIcon(Context context) {
        Post post = getPost();
        return post != null ? post.getTileIcon(context) : null;
    }

    public String getIconUrl(Context context) {
        Post post = getPost();
        return post != null ? post.getIconForHtml(context) : null;
    }

    public Audio getAudio() {
        Post post = getPost();
        return post != null ? post.getAudio() : null;
    }

    public boolean isBlog() {
        Post post = getPost();
        return post != null && post.isBlog();
    }

    public boolean hasCommentsEnabled() {
        Post post = getPost();
        return post != null && post.hasCommentsEnabled();
    }

    public int getCommentsCount() {
        Post post = getPost();
        return post != null ? post.getCommentsCount() : 0;
    }

    public String getUrl() {
        return realmGet$url();
    }

    /**
     * Builds the same kind of short byline as the Post would, but from the stored author text.
     */
    public String getAuthorsString(Context context) {
        Post post = getPost();
        if (post != null) {
            return post.getAuthorsString(context);
        }

        String authorsString = null;
        if (!TextUtils.isEmpty(realmGet$author())) {
            // The author text is unescaped and split on commas with any surrounding whitespace.
            // Example: "A , B,C" gives ["A","B","C"], so the result is "A " followed by the
            // more-authors text and a trailing space; a single name is returned alone, and a null
            // or empty author gives null.
            String[] authorsArray = StringUtils.unescape(realmGet$author()).split("\\s*,\\s*");
            authorsString = authorsArray[0];
            if (authorsArray.length > 1) {
                authorsString += " " + context.getString(R.string.article_html_more_authors) + " ";
            }
        }
        return authorsString;
    }

    /**
     * The plural accessibility string is used only when a stored Post has more than one author;
     * without a Post the singular form is used even if the stored author text lists several names.
     */
    public String getAuthorsContentDescription(Context context) {
        Post post = getPost();
        if (post != null && post.getAuthors().size() > 1) {
            return context.getString(R.string.accessibility_post_authors, getAuthorsString(context));
        }

        return context.getString(R.string.accessibility_post_author, getAuthorsString(context));
    }

    public String getArticleId() {
        return UrlIdResolver.getDnArticleId(getUrl());
    }

    public boolean isBookmarked() {
        return realmGet$status().equals(STATUS_NEW);
    }

    @Nullable
    public Post getPost() {
        // Queried in this object's Realm on every call, so callers always see the current database
        // state; returns null when remoteId has no stored Post.
        return Post.find(getRealm(), realmGet$remoteId());
    }

    /**
     * Zistí či existuje zodpovedajúci Post k Bookmark.
     *
     * @return Existuje-li, vráti `true`.
     */
    public boolean containsPost() {
        return getPost() != null;
    }

    public boolean shouldLoadPost() {
        Post post = getPost();
        // True when no Post is stored or the stored Post has its reload flag set, meaning its data
        // should be fetched.
        return post == null || post.reload;
    }


    /**
     * Označí obrázky Postu so zodpovedajúcim `remoteId` na stiahnutie.
     */
    public void markImagesToDownload() {
        // Any exception is recorded in Crashlytics rather than thrown. isValid is checked before
        // the lookup and again after it, so the Post is only marked while this bookmark row still
        // exists.
        try {
            if (isValid()) {
                Post post = Post.find(getRealm(), realmGet$remoteId());
                if (post != null && isValid()) { // verify again
                    post.markImagesToDownload();
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Vytvorí Bookmark zodpovedajúci Postu
     */
    public static Bookmark createUnsyncedBookmark(Realm realm, Post post, String bookmarkType) {
        // Must run inside a transaction on realm. The row gets a random UUID key and
        // offlineBookmark true, which keeps it out of find and the list queries; status stays
        // unset, and created and updated both get the current time in milliseconds.
        Bookmark bookmark = realm.createObject(Bookmark.class, UUID.randomUUID().toString());
        bookmark.realmSet$offlineBookmark(true);
        bookmark.realmSet$remoteId(post.getId());
        bookmark.realmSet$url(post.getUrl());
        bookmark.realmSet$type(bookmarkType);
        bookmark.realmSet$updated(new Date().getTime());
        bookmark.realmSet$created(new Date().getTime());
        return bookmark;
    }

    @Nullable
    public static Bookmark findForPost(Realm realm, String postId, String bookmarkType) {
        // A null postId returns null without querying.
        if (postId == null) {
            return null;
        }
        // Matches server rows only, by post id and type, and returns the first match or null.
        return realm.where(Bookmark.class)
                .equalTo(ColumnNames.OFFLINE_BOOKMARK, false)
                .equalTo(ColumnNames.REMOTE_ID, postId)
                .equalTo(ColumnNames.TYPE, bookmarkType)
                .findFirst();
    }

    @Nullable
    public static Bookmark find(Realm realm, String bookmarkId) {
        if (bookmarkId == null) {
            return null;
        }
        // Offline rows are excluded, so the UUID key of a row from createUnsyncedBookmark is never
        // found here.
        return realm.where(Bookmark.class)
                .equalTo(ColumnNames.OFFLINE_BOOKMARK, false)
                .equalTo(ColumnNames.BOOKMARK_ID, bookmarkId)
                .findFirst();
    }

    /**
     * Zoznam záložiek na stiahnutie.
     *
     * @return Zoznam všetkých záložiek, ktoré by sa mali stiahnuť.
     */
    @NonNull
    public static List<Bookmark> getForDownload(Realm realm) {
        // At most 30 read-later server rows, newest updated first; excludeUnsynced is false, so
        // rows whose post has a pending sync entry are still included.
        return getBookmarks(realm, 30, TYPE_READ_LATER, false);
    }

    @NonNull
    public static List<Bookmark> getAll(Realm realm) {
        // All types and no limit; with a null type the pending-sync exclusion is skipped too.
        return getBookmarks(realm, null, null, false);
    }

    @NonNull
    public static List<Bookmark> getReadLater(Realm realm) {
        // Server read-later rows without pending changes, with offline rows for pending additions
        // inserted at the front. getUnsyncedBookmarks opens its own transaction, so this must not
        // be called inside one, and each call writes fresh offline rows.
        List<Bookmark> bookmarks = getBookmarks(realm, null, TYPE_READ_LATER, true);
        bookmarks.addAll(0, BookmarkSync.getUnsyncedBookmarks(realm, TYPE_READ_LATER));
        return bookmarks;
    }

    @NonNull
    public static List<Bookmark> getArchived(Realm realm) {
        // Same as getReadLater but for archived bookmarks.
        List<Bookmark> bookmarks = getBookmarks(realm, null, TYPE_ARCHIVED, true);
        bookmarks.addAll(0, BookmarkSync.getUnsyncedBookmarks(realm, TYPE_ARCHIVED));
        return bookmarks;
    }

    @NonNull
    public static List<Bookmark> getReadLaterBookmarksForAudioLoad(Realm realm, int perPage, String afterBookmarkId) {
        // One page after afterBookmarkId, at most perPage rows, excluding posts with pending sync
        // entries and posts on the app's audio ignore list.
        return getBookmarks(realm, perPage, TYPE_READ_LATER, true, afterBookmarkId);
    }

    @NonNull
    public static List<Bookmark> getAudioBookmarkPosts(Realm realm) {
        List<Bookmark> bookmarks = new ArrayList<>();

        // Walks getReadLater's order: pending additions first, then server rows newest first. The
        // loop stops at the first bookmark with no stored Post whose remoteId is not on the ignore
        // list, so only bookmarks before that gap are returned; ignored missing posts and posts
        // without audio are skipped.
        for(Bookmark bookmark : Bookmark.getReadLater(realm)) {
            Post post = bookmark.getPost();
            if (post == null && !BaseApplication.getInstance().mBookmarkAudioPostIdsIgnoreList.contains(bookmark.getRemoteId())) {
                // audio bookmark post is missing, fetching data from server, runs audio fetch again after retrieving post for this bookmark
                break;
            } else if (post != null && post.getAudio() != null) {
                bookmarks.add(bookmark);
            }
        }

        return bookmarks;
    }

    private static List<Bookmark> getBookmarks(Realm realm, Integer limit, String typeString, boolean excludeUnsynced) {
        return getBookmarks(realm, limit, typeString, excludeUnsynced, null);
    }

    /**
     * Base filter is non-null remoteId, status new and server rows only; then optional paging,
     * type and pending-sync filters are added, rows are sorted by updated descending, and a final
     * URL filter and the limit run in Java.
     */
    private static List<Bookmark> getBookmarks(Realm realm, Integer limit, String typeString, boolean excludeUnsynced, String afterBookmarkId) {
        RealmQuery<Bookmark> query = realm.where(Bookmark.class);
        query.isNotNull(ColumnNames.REMOTE_ID);
        query.equalTo(ColumnNames.STATUS, STATUS_NEW);
        query.equalTo(ColumnNames.OFFLINE_BOOKMARK, false);

        // Keeps rows updated at or before the anchor, minus the anchor itself, so rows sharing its
        // timestamp still appear. Example: anchor updated 500 keeps other rows at 500 and 400 and
        // drops 600. The anchor must be a stored server bookmark.
        if (!TextUtils.isEmpty(afterBookmarkId)) {
            Bookmark afterBookmark = Bookmark.find(realm, afterBookmarkId);
            query.lessThanOrEqualTo(ColumnNames.UPDATED, afterBookmark.realmGet$updated().longValue());
            query.notEqualTo(ColumnNames.BOOKMARK_ID, afterBookmarkId);
            List<String> bookmarkAudioPostIdsIgnoreList = BaseApplication.getInstance().mBookmarkAudioPostIdsIgnoreList;
            // The audio ignore list is applied only to paged queries.
            query.not().in(ColumnNames.REMOTE_ID, bookmarkAudioPostIdsIgnoreList.toArray(new String[bookmarkAudioPostIdsIgnoreList.size()]));
        }

        // A null or empty type means no type filter and no pending-sync exclusion.
        if (!TextUtils.isEmpty(typeString)) {
            query.equalTo(ColumnNames.TYPE, typeString);

            if (excludeUnsynced) {
                // Pending entries of this type hide their server rows whether they add or remove
                // the bookmark; pending additions are shown through getUnsyncedBookmarks instead.
                RealmResults<BookmarkSync> unsyncedBookmarks = BookmarkSync.getBookmarksToSync(realm, typeString);
                List<String> unsyncedPostIds =  new ArrayList<>();
                for(BookmarkSync bookmarkSync : unsyncedBookmarks) {
                    unsyncedPostIds.add(bookmarkSync.getPostId());
                }
                query.not().in(ColumnNames.REMOTE_ID, unsyncedPostIds.toArray(new String[unsyncedPostIds.size()]));
            }
        }

        query.sort(ColumnNames.UPDATED, Sort.DESCENDING);
        RealmResults<Bookmark> all = query.findAll();

        List<Bookmark> bookmarks = new ArrayList<>();
        for (Bookmark bookmark : all) {
            // Keeps only rows whose URL passes UrlIdResolver.isDnUrl and yields a non-empty
            // article id. The limit counts rows kept after this filter, so with limit 30 and 40
            // matches, the first 30 passing rows in updated order are returned.
            if (UrlIdResolver.isDnUrl(bookmark.getUrl()) &&
                    !TextUtils.isEmpty(UrlIdResolver.getDnArticleId(bookmark.getUrl())) &&
                    (limit == null || bookmarks.size() < limit)) {
                bookmarks.add(bookmark);
            }
        }
        return bookmarks;
    }

    public static RealmResults<Bookmark> getOfflineBookmarks(Realm realm) {
        // Offline rows only, oldest updated first, since sort defaults to ascending.
        return realm.where(Bookmark.class)
                .equalTo(Bookmark.ColumnNames.OFFLINE_BOOKMARK, true)
                .sort(Bookmark.ColumnNames.UPDATED).findAll();
    }

    /**
     * Parsuje JSONObject s Bookmark z API endpointu
     * @param jsonObject JSONObject
     * @param realm Realm
     * @return Bookmark
     * @throws JSONException JSONException
     */
    public static Bookmark parseJsonResponseAndSaveToRealm(JSONObject jsonObject, Realm realm) throws JSONException {
        // Must run inside a transaction. Returns null when the JSON has no bookmark id; otherwise
        // updates or creates the server row with that id.
        RealmJsonImporter importer = new RealmJsonImporter(jsonObject);
        String id = importer.getId(JsonField.BOOKMARK_ID.getFieldName());
        if (id == null) return null;

        Bookmark bookmark = Bookmark.find(realm, id);
        if (bookmark == null) {
            try {
                bookmark = realm.createObject(Bookmark.class, id);
            } catch (RealmPrimaryKeyConstraintException e) {
                e.printStackTrace();
                bookmark = Bookmark.find(realm, id);
            }
        }
        // Each field keeps its current value when its key is absent from the JSON, so partial
        // responses merge into the existing row; for a new row the fallback is null.
        bookmark.realmSet$created(importer.parseLongIfPresentInJson(JsonField.CREATED.getFieldName(), bookmark.realmGet$created())); // timestamp
        bookmark.realmSet$updated(importer.parseLongIfPresentInJson(JsonField.UPDATED.getFieldName(), bookmark.realmGet$updated())); // timestamp
        bookmark.realmSet$status(importer.parseStringIfPresentInJson(JsonField.STATUS.getFieldName(), bookmark.realmGet$status()));
        bookmark.realmSet$type(importer.parseStringIfPresentInJson(JsonField.TYPE.getFieldName(), bookmark.realmGet$type()));
        bookmark.realmSet$source(importer.parseStringIfPresentInJson(JsonField.SOURCE.getFieldName(), bookmark.realmGet$source()));
        bookmark.realmSet$title(importer.parseStringIfPresentInJson(JsonField.TITLE.getFieldName(), bookmark.realmGet$title())); // importoval som cely string vratane html tagov
        bookmark.realmSet$image(importer.parseStringIfPresentInJson(JsonField.IMAGE.getFieldName(), bookmark.realmGet$image()));
        bookmark.realmSet$author(importer.parseStringIfPresentInJson(JsonField.AUTHOR.getFieldName(), bookmark.realmGet$author()));
        bookmark.realmSet$description(importer.parseStringIfPresentInJson(JsonField.DESCRIPTION.getFieldName(), bookmark.realmGet$description()));
        bookmark.realmSet$url(importer.parseStringIfPresentInJson(JsonField.URL.getFieldName(), bookmark.realmGet$url()));
        bookmark.realmSet$urlHostWithPath(importer.parseStringIfPresentInJson(JsonField.URL_HOST_WITH_PATH.getFieldName(), bookmark.realmGet$urlHostWithPath()));
        bookmark.realmSet$client(importer.parseStringIfPresentInJson(JsonField.CLIENT.getFieldName(), bookmark.realmGet$client()));
        bookmark.realmSet$externalSource(importer.parseStringIfPresentInJson(JsonField.EXTERNAL_SOURCE.getFieldName(), bookmark.realmGet$externalSource()));
        bookmark.realmSet$remoteId(importer.parseStringIfPresentInJson(JsonField.REMOTE_ID.getFieldName(), bookmark.realmGet$remoteId()));
        // Every row written here is a server row, visible to find and the list queries.
        bookmark.realmSet$offlineBookmark(false);

        return bookmark;
    }

    /**
     * The realmGet$ and realmSet$ accessors read and write the backing fields; the public getters
     * above go through them.
     */
    public String realmGet$author() {
        return author;
    }

    public String realmGet$bookmarkId() {
        return bookmarkId;
    }

    public String realmGet$client() {
        return client;
    }

    public Long realmGet$created() {
        return created;
    }

    public String realmGet$description() {
        return description;
    }

    public String realmGet$externalSource() {
        return externalSource;
    }

    public String realmGet$image() {
        return image;
    }

    public boolean realmGet$offlineBookmark() {
        return offlineBookmark;
    }

    public String realmGet$remoteId() {
        return remoteId;
    }

    public String realmGet$source() {
        return source;
    }

    public String realmGet$status() {
        return status;
    }

    public String realmGet$title() {
        return title;
    }

    public String realmGet$type() {
        return type;
    }

    public Long realmGet$updated() {
        return updated;
    }

    public String realmGet$url() {
        return url;
    }

    public String realmGet$urlHostWithPath() {
        return urlHostWithPath;
    }

    public void realmSet$author(String author) {
        this.author = author;
    }

    public void realmSet$bookmarkId(String bookmarkId) {
        this.bookmarkId = bookmarkId;
    }

    public void realmSet$client(String client) {
        this.client = client;
    }

    public void realmSet$created(Long created) {
        this.created = created;
    }

    public void realmSet$description(String description) {
        this.description = description;
    }

    public void realmSet$externalSource(String externalSource) {
        this.externalSource = externalSource;
    }

    public void realmSet$image(String image) {
        this.image = image;
    }

    public void realmSet$offlineBookmark(boolean offlineBookmark) {
        this.offlineBookmark = offlineBookmark;
    }

    public void realmSet$remoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public void realmSet$source(String source) {
        this.source = source;
    }

    public void realmSet$status(String status) {
        this.status = status;
    }

    public void realmSet$title(String title) {
        this.title = title;
    }

    public void realmSet$type(String type) {
        this.type = type;
    }

    public void realmSet$updated(Long updated) {
        this.updated = updated;
    }

    public void realmSet$url(String url) {
        this.url = url;
    }

    public void realmSet$urlHostWithPath(String urlHostWithPath) {
        this.urlHostWithPath = urlHostWithPath;
    }

    /**
     * Keys of the server's bookmark JSON, read by parseJsonResponseAndSaveToRealm through
     * getFieldName.
     */
    public enum JsonField {
        BOOKMARK_ID("bookmark_id"),
        CREATED("created"), // timestamp
        UPDATED("updated"), // timestamp
        STATUS("status"),
        TYPE("type"),
        SOURCE("source"),
        TITLE("title"), // importoval som cely string vratane html tagov
        IMAGE("image"),
        AUTHOR("author"),
        DESCRIPTION("description"),
        URL("url"),
        URL_HOST_WITH_PATH("url_host_with_path"),
        CLIENT("client"),
        EXTERNAL_SOURCE("external_source"),
        REMOTE_ID("remote_id");

        private String fieldName;

        JsonField(String fieldName) {
            this.fieldName = fieldName;
        }

        /**
         * Vráti názov JSON zložky danému field.
         *
         * @return Názov zložky v JSON. Použiteľné ako kľuč v JSONObject.
         */
        public String getFieldName() {
            return fieldName;
        }
    }

    /**
     * Realm field names used in queries; they must match the Java field names above, or the
     * queries fail at run time.
     */
    public interface ColumnNames {
        String BOOKMARK_ID = "bookmarkId";
        String CREATED = "created"; // timestamp
        String UPDATED = "updated"; // timestamp
        String STATUS = "status";
        String TYPE = "type";
        String REMOTE_ID = "remoteId";
        String EXTERNAL_SOURCE = "externalSource";
        String OFFLINE_BOOKMARK = "offlineBookmark";
    }
}
