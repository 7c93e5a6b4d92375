/*
 * Refreshes the home feed in the background. It first fetches a sticky featured block from a
 * separate adapter and stores it as a Meta record. It then fetches the home post list, saves each
 * post as a Post row with a homeOrder index, and posts a success response to the main thread. Both
 * steps write through the Realm from getRealm(), each inside its own transaction. The sticky step
 * swallows its own failures so the post list still loads, while a failed post request goes to
 * handleServerError and posts no success response.
 */
package com.zenririx.android.zenririx.services;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.callers.MpmCaller;
import com.zenririx.android.zenririx.callers.PostServiceCaller;
import com.zenririx.android.zenririx.data.realm.Meta;
import com.zenririx.android.zenririx.data.realm.Post;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;

import io.realm.RealmResults;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class HomeService extends BaseIntentService<HomeService.HomeServiceResponse> {

    /**
     * Keys read from the home posts response body.
     */
    private static final String
            JSON_META = "meta",
            JSON_POSTS = "posts",
            JSON_URL = "url";

    /**
     * Keys read from the sticky response, where "meta" holds an object whose "excerpt" becomes the
     * saved snippet.
     */
    private static final String
            MPM_STICKY_META = "meta",
            MPM_STICKY_META_EXCERPT = "excerpt",
            MPM_STICKY_LIVES = "lives";

    public HomeService() {
        super("HomeService", HomeServiceResponse.class);
    }

    /**
     * Takes no intent extras, because the request needs nothing beyond the device token header.
     */
    @Override
    public void initParams(Intent intent) {

    }

    /**
     * Runs the sticky load before the post request, so a featured block is stored even when the
     * post request later fails.
     */
    @Override
    public void handleLoad() throws JSONException, IOException {
        // featured block
        loadMpmStickyData();

        // load posts
        Response<ResponseBody> resp = BaseApplication.getInstance().getRestAdapters().getRestAdapter()
                .create(PostServiceCaller.class)
                .getHome(BaseApplication.getInstance().getDeviceTokenHeaderValue(), "dn-3-sk")
                .execute();


        if (resp.isSuccessful()) {
            JSONObject respObj = getJSONObjectResponseFromBody(resp);
            getRealm().beginTransaction();

            RealmResults<Post> homePosts = Post.getHomePosts(getRealm());
            // Clears homeOrder on every post in the current home list before the new order is
            // written in the same transaction, so posts absent from this response are left without
            // an order. For example, an old list of 12 and a new list of 10 leaves 2 posts
            // unordered.
            homePosts.setValue("homeOrder", null);

            JSONArray posts = respObj.getJSONArray(JSON_POSTS);
            for (int i = 0; i < posts.length(); i++) {
                JSONObject obj = posts.getJSONObject(i);

                Post post = Post.parseJsonResponseAndSaveToRealm(obj, getRealm());
                // The position in the response array becomes the display order, with 0 for the
                // first post.
                post.homeOrder = i;
            }

            JSONObject meta = respObj.getJSONObject(JSON_META);
            // The listing url is optional, and when it is absent the previously stored value is
            // kept.
            if (meta.has(JSON_URL)) {
                String url = meta.getString(JSON_URL);
                BaseApplication.getInstance().getSharedPrefsData().getTrackerListingUrls()
                        .setHomeListingUrl(url);
            }

            // Committed only after every post in the response has been saved, so the whole new
            // order becomes visible at once.
            getRealm().commitTransaction();

            HomeServiceResponse homeServiceResponse = new HomeServiceResponse();
            homeServiceResponse.setStatusOk();
            BaseApplication.postOnMain(homeServiceResponse);
        } else {
            handleServerError(resp);
        }
    }

    /**
     * Builds the error response straight from the exception, since this response has no extra
     * fields to fill.
     */
    @Override
    public HomeServiceResponse getResponseObject(Exception error) {
        return new HomeServiceResponse(error);
    }

    @Override
    public void modifyResponseObject(HomeServiceResponse response) {

    }

    /**
     * Any failure here, including a body that is not JSON, is printed and reported to Crashlytics
     * rather than thrown, so handleLoad goes on to the post list. A non-successful response stores
     * nothing.
     */
    private void loadMpmStickyData() {
        try {
            Response<ResponseBody> jsonSticky = BaseApplication.getInstance().getRestAdapters().getMpmRestAdapter()
                    .create(MpmCaller.class)
                    .getSticky()
                    .execute();

            if (jsonSticky.isSuccessful()) {
                JSONObject stickyObj = getJSONObjectResponseFromBody(jsonSticky);
                getRealm().beginTransaction();

                // Both lives and the excerpt are optional, and each is passed to Meta.saveToRealm
                // as null when missing.
                JSONArray jsonLives = stickyObj.has(MPM_STICKY_LIVES) ? stickyObj.getJSONArray(MPM_STICKY_LIVES) : null;

                String snippet = null;
                if (stickyObj.has(MPM_STICKY_META)) {
                    JSONObject snippetObj = stickyObj.getJSONObject(MPM_STICKY_META);

                    snippet = snippetObj.has(MPM_STICKY_META_EXCERPT) ? snippetObj.getString(MPM_STICKY_META_EXCERPT) : null;
                }

                Meta.saveToRealm(getRealm(), "HOME_MPM_STICKY", snippet, jsonLives);

                getRealm().commitTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // If an exception hit after beginTransaction, the transaction is still open. Cancelling it
        // drops the partial writes and frees getRealm() for the post transaction in handleLoad.
        if (getRealm().isInTransaction()) getRealm().cancelTransaction();
    }

    /**
     * Any exception from startService is printed and not rethrown.
     */
    public static void load(Context ctx) {
        try {
            ctx.startService(new Intent(ctx, HomeService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class HomeServiceResponse extends BaseResponse {

        public HomeServiceResponse(Exception e) {
            super(e);
        }

        public HomeServiceResponse() {

        }
    }
}
