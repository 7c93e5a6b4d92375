package com.zenririx.android.zenririx.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.zenririx.android.zenririx.BaseApplication;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the HTTP client and the Retrofit adapters, and answers connectivity questions.
 * Every base URL comes from one setting, the system property "zenririx.server" (e.g.
 * "http://127.0.0.1:43210"): when it is set, each adapter uses a path of its own on that server;
 * when it is not, the product's own hosts.
 */
public class NetworkingUtils {

    public static final String SERVER_PROPERTY = "zenririx.server";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static OkHttpClient createOkHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    public static Retrofit createRestAdapter(OkHttpClient client, GsonConverterFactory converter) {
        return createAdapter(getBaseUrl("rest", "https://news.example/api/"), client, converter);
    }

    public static Retrofit createRestV3Adapter(OkHttpClient client, GsonConverterFactory converter) {
        return createAdapter(getBaseUrl("restv3", "https://news.example/api/v3/"), client, converter);
    }

    public static Retrofit createMpmRestAdapter(OkHttpClient client, GsonConverterFactory converter) {
        return createAdapter(getBaseUrl("mpm", "https://news.example/mpm/"), client, converter);
    }

    public static Retrofit createAuthRestAdapter(OkHttpClient client, GsonConverterFactory converter) {
        return createAdapter(getBaseUrl("auth", "https://subscribe.news.example/"), client, converter);
    }

    public static Retrofit createBookmarksRestAdapter(OkHttpClient client, GsonConverterFactory converter) {
        return createAdapter(getBaseUrl("bookmarks", "https://news.example/"), client, converter);
    }

    /**
     * Without the server setting, events go to the tracker URL from setup (RestAdapters drops this
     * adapter when it changes), or to the product's tracker host before setup has given one.
     */
    public static Retrofit createBeamRestAdapter(OkHttpClient client, GsonConverterFactory converter) {
        String trackerUrl = BaseApplication.getInstance().getSharedPrefsData().getTracker().getUrl();
        if (TextUtils.isEmpty(trackerUrl)) {
            trackerUrl = "https://tracker.press.example/";
        } else if (!trackerUrl.endsWith("/")) {
            trackerUrl += "/";
        }
        return createAdapter(getBaseUrl("beam", trackerUrl), client, converter);
    }

    public static Retrofit createCommentsRestAdapter(OkHttpClient client, GsonConverterFactory converter) {
        return createAdapter(getBaseUrl("comments", "https://news.example/comments/"), client, converter);
    }

    /**
     * The discussion page the comments screen loads in its WebView.
     */
    public static String getCommentsPageUrl() {
        return getBaseUrl("comments", "https://zenririx.sk/") + "diskusie-app/";
    }

    /**
     * "<server>/<path>/" when the server setting is given, else the product's URL.
     */
    private static String getBaseUrl(String path, String productUrl) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return productUrl;
        }
        return (server.endsWith("/") ? server : server + "/") + path + "/";
    }

    private static Retrofit createAdapter(String baseUrl, OkHttpClient client, GsonConverterFactory converter) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(converter)
                .build();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isOnWifi(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm != null ? cm.getActiveNetworkInfo() : null;
    }

    /**
     * The device's first IPv4 address that is not a loopback one, or null.
     */
    public static String getIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static RequestBody getRequestBodyForJson(String json) {
        return RequestBody.create(json, JSON);
    }
}
