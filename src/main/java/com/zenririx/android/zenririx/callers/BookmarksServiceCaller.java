/*
 * Reads and changes the user's server-side bookmarks through one endpoint. Additions and deletions
 * are both POSTs to api/v3/bookmarks/ and are told apart only by the body class and the type query
 * value.
 */
package com.zenririx.android.zenririx.callers;

import com.zenririx.android.zenririx.services.bookmarks.BookmarkSyncService;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface BookmarksServiceCaller {

    @GET("api/v3/bookmarks/")
    Call<ResponseBody> getBookmarks(
            @Header("Authorization") String accessToken,
            @Query("source") String source,
            @Query("client") String device,
            @Query("timestamp") Long timestamp
    );

    @POST("api/v3/bookmarks/")
    Call<ResponseBody> addBookmark(
            @Header("Authorization") String accessToken,
            @Query("source") String source,
            @Body BookmarkSyncService.AddBookmarkBody articleId,
            @Query("type") String type
    );

    /**
     * Shares the add method's path and verb; only the body class and the type string supplied by
     * the caller make this request a deletion.
     */
    @POST("api/v3/bookmarks/")
    Call<ResponseBody> deleteBookmark(
            @Header("Authorization") String accessToken,
            @Query("source") String source,
            @Body BookmarkSyncService.DeleteBookmarkBody articleId,
            @Query("type") String type
    );
}
