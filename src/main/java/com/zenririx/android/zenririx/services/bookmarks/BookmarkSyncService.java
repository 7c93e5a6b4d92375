/*
 * Pushes locally queued bookmark additions and removals, stored as BookmarkSync rows in Realm, to
 * the bookmarks server. The static addBookmark and deleteBookmark record the change in Realm and
 * post an OnBookmarkChange event on the main thread. They then start this service, but only when
 * the device is online. handleLoad walks the pending rows. For an addition without a URL, it takes
 * the URL from a local Post, downloading that post first when needed. Each success saves the
 * returned bookmark JSON and marks the row inside one Realm transaction; each failure marks the
 * row and passes the response to handleServerError.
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
import com.zenririx.android.zenririx.ui.audio.AndroidAutoBrowserService;
import com.zenririx.android.zenririx.utils.NetworkingUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class BookmarkSyncService extends BaseIntentService<BookmarkSyncService.BookmarkSyncResponse> {

    private static final String JSON_BOOKMARK = "bookmark";

    public BookmarkSyncService() {
        super("BookmarkSyncService", BookmarkSyncResponse.class);
    }

    @Override
    public void initParams(Intent intent) {

    }

    @Override
    public void handleLoad() throws JSONException, IOException {
        BookmarksServiceCaller bookmarksService = BaseApplication.getInstance().getRestAdapters().getBookmarksRestAdapter().create(BookmarksServiceCaller.class);

        // Each pending row is either an addition or a removal, decided by its current isBookmarked
        // flag.
        for (BookmarkSync bookmarkSync : BookmarkSync.getBookmarksToSync(getRealm())){
            if (bookmarkSync.isBookmarked()){
                // add
                if (TextUtils.isEmpty(bookmarkSync.getUrl())){
                    // stiahnem post, zistim url a pridam bookmark
                    Post post = Post.find(getRealm(), bookmarkSync.getPostId());

                    // The post is not cached locally, so it is fetched from the post API to learn
                    // its URL.
                    if (post == null){
                        PostServiceCaller postService = BaseApplication.getInstance().getRestAdapters().getRestAdapter().create(PostServiceCaller.class);
                        Call<ResponseBody> call = postService.getPost(BaseApplication.getInstance().getDeviceTokenHeaderValue(), bookmarkSync.getPostId(), "dn-3-sk");

                        Response<ResponseBody> response = call.execute();

                        if (response.isSuccessful()){
                            // The response is stored into Realm first, so the following find can
                            // return the freshly downloaded post.
                            PostService.handlePostResponse(response, getRealm());
                            post = Post.find(getRealm(), bookmarkSync.getPostId());

                            // If the post is still missing, the row is left untouched and is
                            // retried on the next sync.
                            if (post != null){
                                bookmarkSync.setUrl(post.getUrl());
                                addBookmark(bookmarksService, bookmarkSync);
                            }
                        } else {
                            // After a failed post download the loop continues with the next row,
                            // unlike a failed removal, which ends the whole run.
                            handleServerError(response);
                        }
                    } else {
                        bookmarkSync.setUrl(post.getUrl());
                        addBookmark(bookmarksService, bookmarkSync);
                    }
                } else { // url is available, we can send add request
                    addBookmark(bookmarksService, bookmarkSync);
                }
            } else {
                // delete
                DeleteBookmarkBody deleteBody = new DeleteBookmarkBody(bookmarkSync.getPostId());
                Call<ResponseBody> call = bookmarksService.deleteBookmark(BaseApplication.getInstance().getAuthTokenHeaderValue(), "zenririx", deleteBody, bookmarkSync.getType());
                Response<ResponseBody> response = call.execute();

                if (response.isSuccessful()){
                    JSONObject data = getJSONObjectResponseFromBody(response);
                    JSONObject postsObject = data.getJSONObject(JSON_BOOKMARK);
                    getRealm().beginTransaction();
                    // The first argument of setAsFinished mirrors the row's isBookmarked flag at
                    // this moment, and the second is true only on the failure paths.
                    if (!bookmarkSync.isBookmarked()){ // the bookmark state may have changed while the request was running
                        bookmarkSync.setAsFinished(true, false);
                    } else {
                        bookmarkSync.setAsFinished(false, false);
                    }

                    Bookmark.parseJsonResponseAndSaveToRealm(postsObject, getRealm());
                    getRealm().commitTransaction();
                } else {
                    // Returning here leaves the remaining rows queued for a later run and skips
                    // the refresh event at the end of handleLoad.
                    bookmarkSync.setAsFinished(false, true);
                    handleServerError(response);
                    return;
                }
            }
        }

        // Reached only when no removal failed, so the Android Auto bookmarks list refreshes after
        // the whole batch.
        BaseApplication.postOnMain(new AndroidAutoBrowserService.AudioAndroidAutoBookmarksListRefresh());
    }

    @Override
    public void modifyResponseObject(BookmarkSyncResponse response) {

    }

    @Override
    public void finalizeLoad() {
        super.finalizeLoad();
    }

    @Override
    public BookmarkSyncResponse getResponseObject(Exception e) {
        // Builds the error response from the exception and then applies modifyResponseObject,
        // which changes nothing in this service.
        BookmarkSyncResponse responseObject = new BookmarkSyncResponse(e);
        modifyResponseObject(responseObject);
        return responseObject;
    }

    public static class BookmarkSyncResponse extends BaseResponse {

        public BookmarkSyncResponse(Exception ex) {
            super(ex);
        }

        public BookmarkSyncResponse() {

        }

        @Override
        public boolean canLogoutUser() {
            return true;
        }
    }

    /**
     * The row and the parsed bookmark are updated inside one transaction. Only after the commit is
     * the post id removed from the shared-prefs list of posts to bookmark, and only then does the
     * image download start. The return value reports success, but handleLoad ignores it, so a
     * failed addition never stops the loop.
     */
    private boolean addBookmark(BookmarksServiceCaller bookmarksService, BookmarkSync bookmarkSync) throws JSONException, IOException {
        AddBookmarkBody addBody = new AddBookmarkBody(bookmarkSync.getUrl(), bookmarkSync.getPostId());
        Call<ResponseBody> responseBodyCall = bookmarksService.addBookmark(BaseApplication.getInstance().getAuthTokenHeaderValue(), "zenririx", addBody, bookmarkSync.getType());
        Response<ResponseBody> response = responseBodyCall.execute();

        if (response.isSuccessful()){
            JSONObject data = getJSONObjectResponseFromBody(response);
            JSONObject postsObject = data.getJSONObject(JSON_BOOKMARK);
            getRealm().beginTransaction();

            Bookmark.parseJsonResponseAndSaveToRealm(postsObject, getRealm());
            // The flag is re-read after the request because the user may have removed the bookmark
            // while the call was running.
            if (bookmarkSync.isBookmarked()){ // equals add
                bookmarkSync.setAsFinished(true, false);
            } else {
                bookmarkSync.setAsFinished(false, false);
            }
            getRealm().commitTransaction();
            BaseApplication.getInstance().getSharedPrefsData().removePostIdToBookmark(bookmarkSync.getPostId());
            BookmarkDownloaderService.downloadImages(this);
            return true;
        } else {
            bookmarkSync.setAsFinished(false, true);
            handleServerError(response);
            return false;
        }
    }

    /**
     * Request body for an addition. remote_id carries the post id and status is fixed to "new".
     */
    public static class AddBookmarkBody {
        String status = "new";
        String client = "adn";
        String url;
        String remote_id;

        AddBookmarkBody(String url, String id){
            this.url = url;
            this.remote_id = id;
        }
    }

    /**
     * Request body for a removal. It carries only the post id, with status fixed to "deleted".
     */
    public static class DeleteBookmarkBody {
        String status = "deleted";
        String client = "adn";
        String remote_id;

        DeleteBookmarkBody(String id){
            this.remote_id = id;
        }
    }

    // static methods for service control

    public static void addBookmark(Context context, String postId, String postUrl, String type){

        // Analytics are logged only for additions, never for removals.
        BaseApplication.getInstance().getAnalyticsTrackers().logPostBookmark(postId);

        // The queue row is written before the event is posted and the sync starts, so the service
        // finds it when it runs.
        BookmarkSync.addPostBookmark(postId, true, type, postUrl);
        BaseApplication.postOnMain(OnBookmarkChange.createForAdding(postId, type));
        syncChangedBookmarks(context);
    }

    public static void deleteBookmark(Context context, String postId, String type){
        BookmarkSync.addPostBookmark(postId, false, type, null);
        BaseApplication.postOnMain(OnBookmarkChange.createForDeleting(postId, type));
        syncChangedBookmarks(context);
    }

    public static class OnBookmarkChange {
        public String postId;
        public String bookmarkType;
        public boolean isAddingBookmark;

        public OnBookmarkChange(String postId, String type,boolean isAdding){
            this.postId = postId;
            bookmarkType = type;
            isAddingBookmark = isAdding;
        }

        public static OnBookmarkChange createForAdding(String postId, String type){
            return new OnBookmarkChange(postId, type, true);
        }

        public static OnBookmarkChange createForDeleting(String postId, String type){
            return new OnBookmarkChange(postId, type, false);
        }
    }

    // called when bookmarks changed locally, starts the sync if the device is online

    public static void syncChangedBookmarks(Context context){
        // When offline, nothing starts. The row stays queued until a later call finds the device
        // connected.
        if (!NetworkingUtils.isConnected(context)){
            return;
        }
        try {
            context.startService(new Intent(context, BookmarkSyncService.class));
        } catch (Exception e){}
    }
}
