/*
 * Creates the Retrofit adapters for each backend API lazily, one per API. All of them share a
 * single OkHttpClient and Gson converter factory, also built on first use. Each getter builds its
 * adapter through NetworkingUtils the first time and then returns the cached instance. The beam
 * adapter can be dropped with clearBeamRestAdapter, so the next getBeamRestAdapter builds a new
 * one.
 */
package com.zenririx.android.zenririx.data;

import android.content.Context;

import com.zenririx.android.zenririx.utils.NetworkingUtils;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestAdapters {

    private Context context;
    private Retrofit restAdapter;
    private Retrofit mpmRestAdapter;
    private Retrofit restV3Adapter;
    private Retrofit authRestAdapter;
    private Retrofit bookmarksRestAdapter;
    private Retrofit beamRestAdapter;
    private Retrofit commentsRestAdapter;
    private OkHttpClient okHttpClient;
    private GsonConverterFactory gsonConverterFactory;

    public RestAdapters(Context context) {
        this.context = context;
    }


    public Retrofit getRestAdapter() {
        if (restAdapter == null) {
            // Building an adapter also builds the shared client and converter if no getter has
            // done so yet.
            restAdapter = NetworkingUtils.createRestAdapter(getOkHttpClient(), getGsonConverter());
        }
        return restAdapter;
    }

    public Retrofit getRestV3Adapter() {
        if (restV3Adapter == null) {
            restV3Adapter = NetworkingUtils.createRestV3Adapter(getOkHttpClient(), getGsonConverter());
        }
        return restV3Adapter;
    }

    public Retrofit getMpmRestAdapter() {
        if (mpmRestAdapter == null) {
            mpmRestAdapter = NetworkingUtils.createMpmRestAdapter(getOkHttpClient(), getGsonConverter());
        }
        return mpmRestAdapter;
    }

    public Retrofit getAuthRestAdapter() {
        if (authRestAdapter == null) {
            authRestAdapter = NetworkingUtils.createAuthRestAdapter(getOkHttpClient(), getGsonConverter());
        }
        return authRestAdapter;
    }

    public Retrofit getBookmarksRestAdapter() {
        if (bookmarksRestAdapter == null) {
            bookmarksRestAdapter = NetworkingUtils.createBookmarksRestAdapter(getOkHttpClient(), getGsonConverter());
        }
        return bookmarksRestAdapter;
    }

    public Retrofit getBeamRestAdapter() {
        if (beamRestAdapter == null) {
            beamRestAdapter = NetworkingUtils.createBeamRestAdapter(getOkHttpClient(), getGsonConverter());
        }
        return beamRestAdapter;
    }

    public Retrofit getCommentsRestAdapter() {
        if (commentsRestAdapter == null) {
            commentsRestAdapter = NetworkingUtils.createCommentsRestAdapter(getOkHttpClient(), getGsonConverter());
        }
        return commentsRestAdapter;
    }

    public void clearBeamRestAdapter() {
        // Only this adapter is reset; the shared OkHttpClient and converter are kept and reused
        // when it is rebuilt.
        beamRestAdapter = null;
    }


    /**
     * The one client instance is passed to every adapter, so they all share its connection pool
     * and configuration.
     */
    public OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = NetworkingUtils.createOkHttpClient();
        }
        return okHttpClient;
    }

    public GsonConverterFactory getGsonConverter() {
        if (gsonConverterFactory == null) {
            gsonConverterFactory = GsonConverterFactory.create();
        }

        return gsonConverterFactory;
    }
}
