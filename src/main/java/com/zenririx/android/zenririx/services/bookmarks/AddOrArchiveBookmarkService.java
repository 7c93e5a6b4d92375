/*
 * Adds a bookmark to, or archives a bookmark on, the bookmarks server from a background intent
 * service, then mirrors the server's returned bookmark into Realm. The static addBookmark and
 * archiveBookmark helpers pack the request into intent extras. initParams copies these into
 * fields, which handleLoad and modifyResponseObject read, so it must run before them. For adding,
 * handleLoad needs a URL and takes it from the extras, the stored post or a post freshly fetched
 * from the server, in that order. For archiving, it needs a bookmark id from the extras or the
 * post's stored bookmark. Success posts an ok response to the main thread. Server errors go to
 * handleServerError and return without one. finalizeLoad then marks the post's bookmark as synced.
 */
package com.zenririx.android.zenririx.services.bookmarks;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.callers.BookmarksServiceCaller;
import com.zenririx.android.zenririx.callers.PostServiceCaller;
import com.zenririx.android.zenririx.data.realm.Bookmark;
import com.zenririx.android.zenririx.data.realm.BookmarkSync;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.BaseIntentService;
import com.zenririx.android.zenririx.services.BaseResponse;
import com.zenririx.android.zenririx.services.BookmarkDownloaderService;
import com.zenririx.android.zenririx.services.posts.PostService;
import com.google.gson.JsonObject;

import io.realm.Realm;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class AddOrArchiveBookmarkService extends BaseIntentService<AddOrArchiveBookmarkService.AddOrArchiveBookmarkResponse> {

    private static final String PARAM_ARTICLE_ID = "PARAM_ARTICLE_ID";
    private static final String PARAM_URL = "PARAM_URL";
    private static final String PARAM_BOOKMARK_ID = "PARAM_BOOKMARK_ID";
    private static final String PARAM_IS_ADD = "PARAM_IS_ADD";
    private static final String JSON_BOOKMARK = "bookmark";

    private String mPostId;
    private String mUrl;
    private boolean mIsAdd;
    private String mBookmarkId;

    public AddOrArchiveBookmarkService() {
        super("AddOrArchiveBookmarkService", AddOrArchiveBookmarkResponse.class);
    }


    /**
     * Request body for adding; status and client are fixed, and remote_id carries the value that
     * arrived as the post id extra.
     */
    public static class AddBookmarkBody {
        String url;
        String status = "new";
        String client = "web";
        String remote_id;

        AddBookmarkBody(String bookmarkUrl, String postId) {
            this.url = bookmarkUrl;
            this.remote_id = postId;
        }
    }

    public static class ArchiveBookmarkBody {
        String status = "archived";
        String client = "web";

        ArchiveBookmarkBody() {}
    }

    /**
     * The slug given here becomes mPostId, so later lookups by post id use this value; an
     * exception from startService is swallowed and the request is dropped silently.
     */
    public static void addBookmark(Context context, String postSlug, String postUrl) {
        try {
            Intent i = new Intent(context, AddOrArchiveBookmarkService.class);
            i.putExtra(PARAM_IS_ADD, true);
            i.putExtra(PARAM_ARTICLE_ID, postSlug);
            i.putExtra(PARAM_URL, postUrl);
            context.startService(i);
        } catch (Exception ignored) {}
    }

    /**
     * Passes a null id, which makes handleLoad look the id up from the post's stored bookmark.
     */
    public static void archiveBookmark(Context context, String postId) {
        AddOrArchiveBookmarkService.archiveBookmark(context, postId, null);
    }

    /**
     * When idToArchive is null or empty, the bookmark id is later read from the post's stored
     * bookmark.
     */
    public static void archiveBookmark(Context context, String postId, String idToArchive) {
        try {
            Intent i = new Intent(context, AddOrArchiveBookmarkService.class);
            i.putExtra(PARAM_IS_ADD, false);
            i.putExtra(PARAM_ARTICLE_ID, postId);
            i.putExtra(PARAM_BOOKMARK_ID, idToArchive);
            context.startService(i);
        } catch (Exception ignored) {}
    }

    @Override
    public void initParams(Intent intent) {
        this.mPostId = intent.getStringExtra(PARAM_ARTICLE_ID);
        this.mUrl = intent.getStringExtra(PARAM_URL);
        // A missing flag defaults to false, so an intent without it takes the archive path.
        this.mIsAdd = intent.getBooleanExtra(PARAM_IS_ADD, false);
        this.mBookmarkId = intent.getStringExtra(PARAM_BOOKMARK_ID);
    }

    @Override
    public void handleLoad() throws JSONException, IOException {

        BookmarksServiceCaller bookmarksService = BaseApplication.getInstance().getRestAdapters().getBookmarksRestAdapter().create(BookmarksServiceCaller.class);
        boolean isOk;
        if (mIsAdd) {
            // A URL in the extras skips every post lookup.
            if (!TextUtils.isEmpty(this.mUrl)) {
                isOk = addBookmark(bookmarksService);
            } else {
                // Falls back to the locally stored post for its URL, and only asks the server when
                // it is not stored.
                Post post = Post.find(getRealm(), mPostId);
                if (post == null) {
                    PostServiceCaller postService = BaseApplication.getInstance().getRestAdapters().getRestAdapter().create(PostServiceCaller.class);
                    Response<JsonObject> response = postService.getPost(BaseApplication.getInstance().getDeviceTokenHeaderValue(), mPostId).execute();

                    if (response.isSuccessful()) {
                        // The fetched post is stored first and then read back from Realm, so the
                        // URL comes from the stored copy.
                        PostService.handlePostResponse(response, getRealm());
                        Post post1 = Post.find(getRealm(), mPostId);
                        if (post1 != null) {
                            this.mUrl = post1.getUrl();
                            isOk = addBookmark(bookmarksService);
                        } else {
                            // If the post is still not stored after a successful fetch, the
                            // service ends without posting any response.
                            return;
                        }
                    } else {
                        // A failed fetch ends the add without trying the bookmark request.
                        handleServerError(response);
                        return;
                    }
                } else {
                    this.mUrl = post.getUrl();
                    isOk = addBookmark(bookmarksService);
                }
            }

            // addBookmark has already reported the failure, so only the success response is
            // skipped here.
            if (!isOk) return;
        } else {
            // Archiving needs a server bookmark id, and the post's stored bookmark is the fallback
            // source; it is found by the post id, so the post itself need not be stored.
            if (TextUtils.isEmpty(this.mBookmarkId)) this.mBookmarkId = getBookmarkIdFromPost();
            ArchiveBookmarkBody body = new ArchiveBookmarkBody();
            // The id may still be empty if the post has no stored read-later bookmark; the request
            // is sent anyway.
            Response<JsonObject> response = bookmarksService.archiveBookmark(BaseApplication.getInstance().getAuthTokenHeaderValue(), this.mBookmarkId, "zenririx", body).execute();

            if (response.isSuccessful()) {
                // The response must hold a "bookmark" object; without it getJSONObject throws
                // JSONException, which leaves this method before the transaction starts.
                JSONObject jsonObject = getJSONObjectResponse(response);
                JSONObject bookmarkJson = jsonObject.getJSONObject(JSON_BOOKMARK);
                getRealm().beginTransaction();
                Bookmark.parseJsonResponseAndSaveToRealm(bookmarkJson, getRealm());
                getRealm().commitTransaction();
            } else {
                handleServerError(response);
                return;
            }
        }

        // Reached only after a successful add or archive; every failure path returned earlier.
        AddOrArchiveBookmarkResponse baseResponse = new AddOrArchiveBookmarkResponse();
        modifyResponseObject(baseResponse);
        baseResponse.setStatusOk();
        BaseApplication.postOnMain(baseResponse);
    }

    @Override
    public void finalizeLoad() {
        // Runs after the base finalization and marks the post's bookmark as synced for mPostId.
        super.finalizeLoad();
        setPostBookmarkNotSyncing();
    }

    @Override
    public AddOrArchiveBookmarkResponse getResponseObject(Exception e) {
        // Error responses also carry the post id and bookmark id, so receivers can tell which post
        // failed.
        AddOrArchiveBookmarkResponse res = new AddOrArchiveBookmarkResponse(e);
        modifyResponseObject(res);
        return res;
    }

    @Override
    public void modifyResponseObject(AddOrArchiveBookmarkResponse baseResponse) {
        baseResponse.postId = this.mPostId;
        // On the archive path this is the id actually used, including one looked up from the post;
        // add intents carry no bookmark id, so it is normally null there.
        baseResponse.bookmarkIdToArchive = this.mBookmarkId;
    }

    private String getBookmarkIdFromPost() {
        // Opens its own default Realm instead of the service's and closes it in finally, even if
        // the lookup throws.
        Realm realm = Realm.getDefaultInstance();
        try {
            return Post.getBookmarkId(realm, mPostId, Bookmark.TYPE_READ_LATER);
        } finally {
            realm.close();
        }
    }

    private void setPostBookmarkNotSyncing() {
        BookmarkSync.setPostBookmarkSynced(this.mPostId);
    }

    /**
     * Returns true only after the server accepted the bookmark and it was stored; a false return
     * means the error was already passed to handleServerError.
     */
    private boolean addBookmark(BookmarksServiceCaller bookmarksService) throws JSONException, IOException {
        final AddBookmarkBody body = new AddBookmarkBody(this.mUrl, this.mPostId);
        Response<JsonObject> response = bookmarksService.addBookmark(BaseApplication.getInstance().getAuthTokenHeaderValue(), "zenririx", body).execute();

        if (response.isSuccessful()) {
            JSONObject jsonObject = getJSONObjectResponse(response);
            JSONObject bookmarkJson = jsonObject.getJSONObject(JSON_BOOKMARK);
            getRealm().beginTransaction();
            Bookmark.parseJsonResponseAndSaveToRealm(bookmarkJson, getRealm());
            getRealm().commitTransaction();
            // Once the server has the bookmark, the post id is removed from the pending list in
            // shared prefs and image downloads are started.
            BaseApplication.getInstance().getSharedPrefsData().removePostIdToBookmark(mPostId);
            BookmarkDownloaderService.downloadImages(this);
            return true;
        } else {
            handleServerError(response);
            return false;
        }
    }





    public static class AddOrArchiveBookmarkResponse extends BaseResponse {

        public String postId;
        public String bookmarkIdToArchive;

        public AddOrArchiveBookmarkResponse(Exception e) {
            super(e);
        }

        public AddOrArchiveBookmarkResponse() {}

        /**
         * Returns true for every instance of this response type.
         */
        @Override
        public boolean canLogoutUser() {
            return true;
        }
    }

}
