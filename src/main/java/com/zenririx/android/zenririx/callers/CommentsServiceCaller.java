/*
 * Fetches comment information for one story by id from story/count/ and returns the unparsed
 * response body.
 */
package com.zenririx.android.zenririx.callers;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CommentsServiceCaller {

    @GET("story/count/")
    Call<ResponseBody> getCommentsInfoForPost(@Query("id") String postId);
}
