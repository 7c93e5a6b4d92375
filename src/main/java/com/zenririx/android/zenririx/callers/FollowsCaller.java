/*
 * Lists, follows and unfollows topics for the signed-in user. Each request is authenticated by the
 * raw Authorization header and tagged with a source value. follow and unfollow share one response
 * type, so callers handle both results the same way.
 */
package com.zenririx.android.zenririx.callers;

import com.zenririx.android.zenririx.services.follows.TopicFollowUnfollowService;
import com.zenririx.android.zenririx.services.follows.TopicFollowsSyncService;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface FollowsCaller {

    @GET("api/v2/follow/list")
    Call<TopicFollowsSyncService.SyncResponse> getFollows(
        @Header("Authorization") String accessToken,
        @Query("source") String source
    );

    @FormUrlEncoded
    @POST("api/v2/follow/subscribe")
    Call<TopicFollowUnfollowService.FollowResponse> follow(
        @Header("Authorization") String accessToken,
        @Field("topic") String topic,
        @Field("source") String source
    );

    /**
     * Matches follow exactly except for the path, so swapping the two methods would invert the
     * user's action without any compile error.
     */
    @FormUrlEncoded
    @POST("api/v2/follow/unsubscribe")
    Call<TopicFollowUnfollowService.FollowResponse> unfollow(
            @Header("Authorization") String accessToken,
            @Field("topic") String topic,
            @Field("source") String source
    );
}
