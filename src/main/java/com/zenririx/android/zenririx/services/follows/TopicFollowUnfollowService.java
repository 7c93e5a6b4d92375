/*
 * Sends one follow or unfollow request for a topic key in the background and reports the outcome
 * on the main thread. startFollowService packs the key and the direction into an Intent,
 * initParams unpacks them into the two fields, and handleLoad reads those fields to pick the
 * follow or unfollow call. When the server answers ok it marks the local Follow as synced, then
 * posts the parsed FollowResponse. HTTP errors go to handleServerError instead of being posted.
 */
package com.zenririx.android.zenririx.services.follows;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.callers.FollowsCaller;
import com.zenririx.android.zenririx.data.realm.Follow;
import com.zenririx.android.zenririx.services.BaseIntentService;
import com.zenririx.android.zenririx.services.BaseResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class TopicFollowUnfollowService extends BaseIntentService<TopicFollowUnfollowService.FollowResponse> {

    private static final String PARAM_FOLLOW_KEY = "PARAM_FOLLOW_KEY";
    private static final String PARAM_SUBSCRIBE = "PARAM_SUBSCRIBE";

    public static final String SOURCE = "mobile";

    private String mFollowKey;
    private boolean mSubscribe;

    public TopicFollowUnfollowService() {
        super("TopicFollowUnfollowService", FollowResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mFollowKey = intent.getStringExtra(PARAM_FOLLOW_KEY);
        // A missing flag defaults to false, which makes handleLoad send an unfollow.
        mSubscribe = intent.getBooleanExtra(PARAM_SUBSCRIBE, false);
    }

    @Override
    public void handleLoad() throws IOException {
        FollowsCaller followsCaller = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(FollowsCaller.class);
        // Set before the request is made, so it stays set even when the call fails.
        BaseApplication.getInstance().shouldReloadRecommended = true;

        Call<FollowResponse> call;
        if (mSubscribe) {
            call = followsCaller.follow(BaseApplication.getInstance().getAuthTokenHeaderValue(), mFollowKey, SOURCE);
        } else {
            call = followsCaller.unfollow(BaseApplication.getInstance().getAuthTokenHeaderValue(), mFollowKey, SOURCE);
        }

        Response<FollowResponse> response;
        // Blocking call; an IOException thrown here leaves handleLoad, and nothing is posted from
        // this method.
        response = call.execute();

        if (response.isSuccessful()) {
            FollowResponse resp = response.body();

            // Only an ok body marks the key synced; a body that is not ok is still posted below
            // but leaves the local follow unmarked.
            if (resp.isOk()) {
                Follow.markFollowSynced(mFollowKey);
            }

            BaseApplication.postOnMain(resp);
        } else {
            handleServerError(response);
        }
    }

    @Override
    public FollowResponse getResponseObject(Exception e) {
        return new FollowResponse(e);
    }

    public static void startFollowService(Context context, String key, boolean follow) {
        try {
            Intent intent = new Intent(context, TopicFollowUnfollowService.class);
            intent.putExtra(PARAM_FOLLOW_KEY, key);
            intent.putExtra(PARAM_SUBSCRIBE, follow);
            // Any exception from building or starting the Intent is swallowed, so the request is
            // simply not sent.
            context.startService(intent);
        } catch (Exception e) {
        }
    }

    public static class FollowResponse extends BaseResponse {

        public FollowResponse(Exception e) {
            super(e);
        }

        @Override
        public boolean canLogoutUser() {
            return true;
        }
    }

    @Override
    public void modifyResponseObject(FollowResponse response) {

    }

}
