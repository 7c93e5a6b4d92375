/*
 * Downloads the logged-in user's bookmarks incrementally from the bookmarks server and stores them
 * in Realm. loadBookmarksIfNeeded starts the service when any of three conditions holds: the
 * app-data flag asks for a load, no load was ever recorded, or a day has passed since the last
 * one. handleLoad sends the last server refresh timestamp, saves every returned bookmark in one
 * transaction, and records two times: the server's timestamp header for the next incremental
 * request and the local load time for the interval check. It then starts image downloads and posts
 * a refresh event and a success response on the main thread.
 */
package com.zenririx.android.zenririx.services.bookmarks;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.callers.BookmarksServiceCaller;
import com.zenririx.android.zenririx.data.realm.Bookmark;
import com.zenririx.android.zenririx.services.BaseIntentService;
import com.zenririx.android.zenririx.services.BaseResponse;
import com.zenririx.android.zenririx.services.BookmarkDownloaderService;
import com.zenririx.android.zenririx.ui.audio.AndroidAutoBrowserService;

import java.io.IOException;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class BookmarksService extends BaseIntentService<BookmarksService.BookmarksServiceResponse> {

    private static final String JSON_DATA = "bookmarks";

    /**
     * 1000 × 60 × 60 × 24 = 86,400,000 ms.
     */
    public static final int LOAD_INTERVAL = 1000 * 60 * 60 * 24; // 1 day

    public BookmarksService() {
        super("BookmarksService", BookmarksServiceResponse.class);
    }

    @Override
    public void initParams(Intent intent) {

    }

    @Override
    public void handleLoad() throws JSONException, IOException {

        if (!BaseApplication.getInstance().isUserLoggedIn()){
            return;
        }

        BookmarksServiceCaller bookmarksService = BaseApplication.getInstance().getRestAdapters().getBookmarksRestAdapter().create(BookmarksServiceCaller.class);

        // This may be null when no refresh was ever recorded. It is passed to the request as is.
        Long lastFetchTimeStamp = BaseApplication.getInstance().getLoggedUser().getLastBookmarksRefreshTimestamp(this);
        Call<ResponseBody> call = bookmarksService.getBookmarks(BaseApplication.getInstance().getAuthTokenHeaderValue(), "zenririx", "adn", lastFetchTimeStamp);

        Response<ResponseBody> response = call.execute();

        if (response.isSuccessful()){
            JSONObject data = getJSONObjectResponseFromBody(response);
            // All returned bookmarks are saved in a single transaction that is committed after the
            // loop.
            getRealm().beginTransaction();

            JSONArray postsArray =  data.getJSONArray(JSON_DATA);

            for (int i = 0; i < postsArray.length(); i++){
                JSONObject postObject =  postsArray.getJSONObject(i);
                Bookmark.parseJsonResponseAndSaveToRealm(postObject, getRealm());
            }
            getRealm().commitTransaction();

            // Login is checked again because the user may have logged out during the request. This
            // avoids writing timestamps onto a user who is no longer signed in.
            if (BaseApplication.getInstance().isUserLoggedIn()){

                // The server header drives the next incremental request. The local load time set
                // below drives LOAD_INTERVAL.
                Long timestamp = getTimestampHeader(response);
                if (timestamp != null){
                    BaseApplication.getInstance().getLoggedUser().setLastBookmarksRefreshTimestamp(timestamp, this);
                }

                BaseApplication.getInstance().getAppData().mBookmarksShouldBeLoaded = false;
                BaseApplication.getInstance().getAppData().getLoggedUser().setLastBookmarksLoadTimestamp(new Date().getTime(), this);
            }

            BookmarkDownloaderService.downloadImages(this);

            BaseApplication.postOnMain(new AndroidAutoBrowserService.AudioAndroidAutoBookmarksListRefresh());
            BookmarksServiceResponse bookmarksServiceResponse = new BookmarksServiceResponse();
            bookmarksServiceResponse.setStatusOk();
            BaseApplication.postOnMain(bookmarksServiceResponse);
        } else {
            handleServerError(response);
        }
    }

    public static void loadBookmarksIfNeeded(Context context){
        if (BaseApplication.getInstance().getAppData().isUserLoggedIn()){
            Long timestamp = BaseApplication.getInstance().getAppData().getLoggedUser().getLastBookmarksLoadTimestamp(context);
            long currentTimestamp = new Date().getTime();

            // For example, if the last load was 86,340,000 ms ago, that is under 86,400,000, so
            // nothing loads unless mBookmarksShouldBeLoaded is set.
            if (BaseApplication.getInstance().getAppData().mBookmarksShouldBeLoaded || timestamp == null || currentTimestamp - timestamp >= LOAD_INTERVAL){
                forceLoadBookmarks(context);
            }
        }
    }

    /**
     * Skips the interval check but still requires a logged-in user. Failures to start the service
     * are ignored.
     */
    public static void forceLoadBookmarks(Context context){
        if (BaseApplication.getInstance().getAppData().isUserLoggedIn()){
            try {
                context.startService(new Intent(context, BookmarksService.class));
            } catch (Exception ignored){}
        }
    }

    /**
     * This is an inner class, not a static one, unlike the response class in BookmarkSyncService.
     */
    public class BookmarksServiceResponse extends BaseResponse {

        public BookmarksServiceResponse(Exception ex) {
            super(ex);
        }

        public BookmarksServiceResponse() {

        }

        @Override
        public boolean canLogoutUser() {
            return true;
        }
    }

    @Override
    public void modifyResponseObject(BookmarksServiceResponse response) {

    }

    @Override
    public BookmarksServiceResponse getResponseObject(Exception e) {
        return new BookmarksServiceResponse(e);
    }
}
