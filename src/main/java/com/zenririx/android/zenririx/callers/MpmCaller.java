/*
 * Fetches sticky widget content from widget/ with no parameters and returns the raw body.
 */
package com.zenririx.android.zenririx.callers;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

public interface MpmCaller {

    @GET("widget/")
    Call<ResponseBody> getSticky();
}
