/*
 * Loads one page of recommended posts for a logged-in user and stores each post's place in the
 * list as recommendedOrder. The page is chosen by the last post id passed in the start intent,
 * which initParams copies into mLastPostId before handleLoad uses it. An empty id rebuilds the
 * list from the start, and any other id appends after that post. After saving, a response is
 * posted to the main thread saying whether more pages may exist and whether this was a next-page
 * load.
 */
package com.zenririx.android.zenririx.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.callers.PostServiceCaller;
import com.zenririx.android.zenririx.data.realm.Post;

import java.io.IOException;

import io.realm.RealmResults;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class RecommendedService extends BaseIntentService<RecommendedService.RecomendedServiceResponse> {

    private static final String
            JSON_POSTS = "posts",
            JSON_META = "meta",
            JSON_COUNT = "count",
            JSON_URL = "url";

    private static final String
            PARAM_LAST_POST_ID = "PARAM_LAST_POST_ID";

    /**
     * Id of the last post already shown, where null or empty means the first page. Both handleLoad
     * and modifyResponseObject read it.
     */
    private String mLastPostId;


    public RecommendedService() {
        super("RecomendedService", RecomendedServiceResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mLastPostId = intent.getStringExtra(PARAM_LAST_POST_ID);
    }

    @Override
    public void handleLoad() throws JSONException, IOException {
        // Without a logged-in user, nothing is requested and no response is posted.
        if (!BaseApplication.getInstance().isUserLoggedIn()) return;

        // load posts
        Response<ResponseBody> resp = BaseApplication.getInstance().getRestAdapters().getRestAdapter()
                .create(PostServiceCaller.class)
                .getRecommends(BaseApplication.getInstance().getDeviceTokenHeaderValue(), mLastPostId, "dn-3-sk")
                .execute();


        if (resp.isSuccessful()) {
            JSONObject respObj = getJSONObjectResponseFromBody(resp);
            getRealm().beginTransaction();

            int lastOrderValue = 0;

            // A null or empty last id means the first page: every recommended order is cleared so
            // the list is rebuilt from scratch.
            if (TextUtils.isEmpty(mLastPostId)) {
                RealmResults<Post> homePosts = Post.getRecommendedPosts(getRealm());
                homePosts.setValue("recommendedOrder", null);
            } else {
                Post lastRecommendedPost = Post.find(getRealm(), mLastPostId);

                // Appending continues the numbering: if the last post has order 19, a page of 10
                // posts gets orders 20 through 29.
                lastOrderValue = lastRecommendedPost.recommendedOrder + 1;
            }

            JSONArray posts = respObj.getJSONArray(JSON_POSTS);
            for (int i = 0; i < posts.length(); i++) {
                JSONObject obj = posts.getJSONObject(i);

                Post post = Post.parseJsonResponseAndSaveToRealm(obj, getRealm());
                post.recommendedOrder = i + lastOrderValue;
            }

            // Stays true when meta carries no count.
            boolean containsMorePosts = true;
            JSONObject metaObj = respObj.getJSONObject(JSON_META);
            if (metaObj.has(JSON_COUNT)) {
                int count = metaObj.getInt(JSON_COUNT);
                // A full page suggests more may follow. With count 10, a page of 10 posts gives
                // true and a page of 7 gives false.
                containsMorePosts = posts.length() >= count;
            }
            if (metaObj.has(JSON_URL)) {
                String url = metaObj.getString(JSON_URL);
                BaseApplication.getInstance().getSharedPrefsData().getTrackerListingUrls()
                        .setRecommendedListingUrl(url);
            }

            getRealm().commitTransaction();

            RecomendedServiceResponse serviceResponse = new RecomendedServiceResponse();
            serviceResponse.containsMorePosts = containsMorePosts;
            // Applied to both success and error responses, so listeners can tell a first-page
            // result from a next-page one.
            modifyResponseObject(serviceResponse);
            serviceResponse.setStatusOk();
            BaseApplication.postOnMain(serviceResponse);
        } else {
            handleServerError(resp);
        }
    }

    @Override
    public RecomendedServiceResponse getResponseObject(Exception error) {
        RecomendedServiceResponse resp = new RecomendedServiceResponse(error);
        modifyResponseObject(resp);
        return resp;
    }

    @Override
    public void modifyResponseObject(RecomendedServiceResponse response) {
        // True for any non-empty last id, which means the load appends to the list.
        response.nextPageLoading = !TextUtils.isEmpty(mLastPostId);
    }

    /**
     * lastPostId may be null to request the first page.
     */
    public static void load(Context ctx, String lastPostId) {
        try {
            Intent intent = new Intent(ctx, RecommendedService.class);
            intent.putExtra(PARAM_LAST_POST_ID, lastPostId);

            ctx.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class RecomendedServiceResponse extends BaseResponse {

        /**
         * Stays true on error responses, because only the success path sets it.
         */
        public boolean containsMorePosts = true;
        public boolean nextPageLoading = false;

        public RecomendedServiceResponse(Exception e) {
            super(e);
        }

        public RecomendedServiceResponse() {

        }
    }
}
