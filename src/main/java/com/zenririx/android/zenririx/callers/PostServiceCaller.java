/*
 * Builds the content-feed requests: setup, single posts, id batches, latest, trending, blog,
 * audio, followed, home, search and read history. Every method returns the raw ResponseBody, so
 * parsing happens in the callers. Each method sends a theme query and the Authorization header.
 * Several methods hit the same posts/ path and differ only in the query parameters they add; null
 * values are dropped from the query, so unused filters can be passed as null.
 */
package com.zenririx.android.zenririx.callers;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface PostServiceCaller {

    @GET("setup")
    Call<ResponseBody> getSetup(
        @Header("Authorization") String accessToken,
        @Query("theme") String theme
    );

    @GET("recommend/")
    Call<ResponseBody> getPostRecommends(
        @Header("Authorization") String accessToken,
        @Query("id") String postId,
        @Query("theme") String theme
    );

    @GET("posts/")
    Call<ResponseBody> getPost(
        @Header("Authorization") String accessToken,
        @Query("id") String postId,
        @Query("theme") String theme
    );

    /**
     * The ids travel as one string in a single id parameter. This method does no joining, so the
     * caller must supply the list already in the form the server expects.
     */
    @GET("posts/")
    Call<ResponseBody> getPostsForIds(
        @Header("Authorization") String accessToken,
        @Query("id") String postIds,
        @Query("theme") String theme
    );

    @GET("posts/")
    Call<ResponseBody> getLatestPosts(
        @Header("Authorization") String accessToken,
        @Query("before") String before,
        @Query("post_type") String postType,
        @Query("theme") String theme
    );

    /**
     * trending is a primitive int, so unlike the String filters it is always sent and cannot be
     * omitted.
     */
    @GET("posts/")
    Call<ResponseBody> getTrendingPosts(
        @Header("Authorization") String accessToken,
        @Query("before") String before,
        @Query("post_type") String postType,
        @Query("trending") int trending,
        @Query("theme") String theme
    );

    @GET("followed/")
    Call<ResponseBody> getRecommends(
        @Header("Authorization") String accessToken,
        @Query("before") String before,
        @Query("theme") String theme
    );

    @GET("home/")
    Call<ResponseBody> getHome(
        @Header("Authorization") String accessToken,
        @Query("theme") String theme
    );

    @GET("posts/")
    Call<ResponseBody> getBlogPosts(
        @Header("Authorization") String accessToken,
        @Query("before") String before,
        @Query("post_type") String postType,
        @Query("theme") String theme
    );

    @GET("posts/")
    Call<ResponseBody> getPosts(
        @Header("Authorization") String accessToken,
        @Query("author") String authorId,
        @Query("before") String before,
        @Query("category") String category,
        @Query("tag") String tag,
        @Query("theme") String theme
    );

    /**
     * The fixed audio and audio_type pairs sit in the path, and Retrofit appends before and theme
     * after them; this method differs from getAudioPosts only in using audio_type native.
     */
    @GET("posts?audio=1&audio_type=native")
    Call<ResponseBody> getAudioPodcasts(
            @Header("Authorization") String accessToken,
            @Query("before") String before,
            @Query("theme") String theme
    );

    @GET("posts?audio=1&audio_type=neural")
    Call<ResponseBody> getAudioPosts(
            @Header("Authorization") String accessToken,
            @Query("before") String before,
            @Query("theme") String theme
    );

    @GET("search/")
    Call<ResponseBody> search(
        @Header("Authorization") String accessToken,
        @Query("before") String before,
        @Query("query") String searchTerm,
        @Query("type") String type,
        @Query("theme") String theme
    );

    @GET("read")
    Call<ResponseBody> getReads(
            @Header("Authorization") String accessToken,
            @Query("before") String before,
            @Query("time_from") String timeFrom,
            @Query("time_to") String timeTo,
            @Query("theme") String theme
    );
}
