/*
 * Posts analytics events as prebuilt request bodies: article pageviews go to track/pageview and
 * audio events go to track/event, and each call returns the raw response.
 */
package com.zenririx.android.zenririx.callers;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BeamServiceCaller {

    @POST("track/pageview")
    Call<ResponseBody> postBeamArticleEvent(@Body RequestBody body);

    @POST("track/event")
    Call<ResponseBody> postBeamAudioEvent(@Body RequestBody body);
}
