/*
 * Keeps the locally stored topic follows in line with the server's list and fills in missing
 * author and tag details for followed items. The follow steps in handleLoad run only when a user
 * is logged in. It first pushes each unsynced local follow or unfollow, then fetches the server
 * list and applies the difference locally, and finally records the load time. Author and tag
 * details are fetched afterwards whether or not anyone is logged in. loadFollowsIfNeeded starts
 * the service at most once per LOAD_INTERVAL unless a reload flag is set, while forceLoadFollows
 * starts it whenever a user is logged in.
 */
package com.zenririx.android.zenririx.services.follows;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.callers.FollowsCaller;
import com.zenririx.android.zenririx.callers.PostServiceCaller;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.data.realm.Follow;
import com.zenririx.android.zenririx.services.BaseIntentService;
import com.zenririx.android.zenririx.services.BaseResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class TopicFollowsSyncService extends BaseIntentService<TopicFollowsSyncService.SyncResponse> {

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 milliseconds, one day.
     */
    public static final int LOAD_INTERVAL = 24 * 60 * 60 * 1000;

    public TopicFollowsSyncService() {
        super("TopicFollowsSyncService", SyncResponse.class);
    }

    @Override
    public void handleLoad() throws IOException {
        SyncResponse response = null;
        FollowsCaller followsCaller = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(FollowsCaller.class);

        if (BaseApplication.getInstance().isUserLoggedIn()) {
            // Pending local changes go out first so the server list fetched next already reflects
            // them; otherwise startMainSync would unfollow a local follow the server has not heard
            // of yet. If any of these calls fails, the IOException leaves handleLoad before the
            // main sync.
            syncUnsyncedFollows(followsCaller);
            response = startMainSync(followsCaller);

            // Checked again after the network calls, so the timestamp and flag are written only if
            // a user is still logged in.
            if (BaseApplication.getInstance().isUserLoggedIn()) {
                BaseApplication.getInstance().getAppData().getLoggedUser().setLastFollowsLoadTimestamp(new Date().getTime(), this);
                BaseApplication.getInstance().getAppData().mFollowsShouldBeLoaded = false;
            }
        }
        removeUnexistingTopicsIfNeeded(followsCaller);
        loadMissingAuthorTags();

        // response stays null when no user is logged in or the follows request failed, and then
        // nothing is posted here.
        if (response != null) {
            BaseApplication.postOnMain(response);
        }
    }

    @Override
    public SyncResponse getResponseObject(Exception e) {
        return new SyncResponse(e);
    }

    /**
     * Returns the parsed body on a successful answer; otherwise passes the response to
     * handleServerError and returns null.
     */
    private SyncResponse loadFollows(FollowsCaller followsCaller) throws  IOException {
        Call<SyncResponse> call;
        call = followsCaller.getFollows(BaseApplication.getInstance().getAuthTokenHeaderValue(),
                TopicFollowUnfollowService.SOURCE);

        Response<SyncResponse> response;
        response = call.execute();

        if (response.isSuccessful()) {
            return response.body();
        } else {
            handleServerError(response);
        }
        return null;
    }

    /**
     * Local keys are read once, before any change is applied, so both passes compare against the
     * same list. Example: local [a, b] and server [b, c] unfollow a and follow c, leaving b
     * untouched. Each pass is a nested loop, so the cost grows with the product of the two list
     * sizes.
     */
    private SyncResponse startMainSync(FollowsCaller followsCaller) throws IOException {
        List<String> localFollowedKeys = Follow.getFollowedKeys();

        SyncResponse response = loadFollows(followsCaller);
        // On a failed request nothing local is changed and null is returned.
        if (response != null) {
            // remove unfollowed
            List<String> toUnfollow = new ArrayList<>();
            for (String lFollow : localFollowedKeys) {
                boolean existsInServer = false;

                for (ServerFollow sFollow : response.follows) {
                    if (sFollow.topic.equals(lFollow)) {
                        existsInServer = true;
                    }
                }

                if (!existsInServer) {
                    toUnfollow.add(lFollow);
                }
            }

            for (String topicKey : toUnfollow) {
                Follow.followUnfollowFromMainSync(topicKey, false);
            }

            // add new follows
            List<String> toFollow = new ArrayList<>();
            for (ServerFollow serverFollow : response.follows) {
                boolean existsInLocal = false;

                for (String key : localFollowedKeys) {
                    if (serverFollow.topic.equals(key)) {
                        existsInLocal = true;
                    }
                }

                if (!existsInLocal) {
                    toFollow.add(serverFollow.topic);
                }
            }

            for (String topicKey : toFollow) {
                Follow.followUnfollowFromMainSync(topicKey, true);
            }
        }

        return response;
    }

    /**
     * Pushes each follow whose local change has not reached the server, choosing follow or
     * unfollow from its current state. A failed HTTP answer aborts the rest of the batch with an
     * IOException. An ok body marks that follow synced inside a Realm write transaction, which
     * Realm requires for changes to managed objects, while any other body leaves it unsynced.
     */
    private void syncUnsyncedFollows(FollowsCaller followsCaller) throws IOException {
        List<Follow> unsyncedFollows = Follow.getUnsyncedFollows(getRealm());

        for (Follow follow : unsyncedFollows) {
            Call<TopicFollowUnfollowService.FollowResponse> call;

            if (follow.isFollowed()) {
                call = followsCaller.follow(BaseApplication.getInstance().getAuthTokenHeaderValue(), follow.getKey(), TopicFollowUnfollowService.SOURCE);
            } else {
                call = followsCaller.unfollow(BaseApplication.getInstance().getAuthTokenHeaderValue(), follow.getKey(), TopicFollowUnfollowService.SOURCE);
            }
            Response<TopicFollowUnfollowService.FollowResponse> response = call.execute();
            if (!response.isSuccessful()) {
                throw new IOException("error while follow unfollow");
            }

            TopicFollowUnfollowService.FollowResponse resp = response.body();
            if (resp.isOk()) {
                getRealm().beginTransaction();
                follow.setIsSynced();
                getRealm().commitTransaction();
            }
        }
    }

    /**
     * Sends one request for every followed author and tag whose AuthorTagCategory link is empty;
     * authors pass their id as the author argument and tags as the tag argument.
     */
    private void loadMissingAuthorTags() {
        PostServiceCaller postServiceCaller = BaseApplication.getInstance().getRestAdapters().getRestAdapter().create(PostServiceCaller.class);

        for (Follow follow : Follow.getFollowingAuthors(getRealm())) {
            if (follow.getAuthorTagCategory() == null) {
                loadAuthorTag(postServiceCaller, follow.getAuthorTagCategoryId(), null, "author");
            }
        }

        for (Follow follow : Follow.getFollowingTags(getRealm())) {
            if (follow.getAuthorTagCategory() == null) {
                loadAuthorTag(postServiceCaller, null, follow.getAuthorTagCategoryId(), "tag");
            }
        }
    }

    /**
     * No error leaves this method: any exception cancels an open Realm transaction, so the shared
     * Realm is not left mid-write, and is then printed.
     */
    private void loadAuthorTag(PostServiceCaller postServiceCaller, String authorId, String tagId, String type) {
        try {
            // Key used for the blacklist: authorId for type "author", tagId for any other type.
            String tagKey = type.equals("author") ? authorId : tagId;

            if (BaseApplication.getInstance().getSharedPrefsData().getBlackListedAuthorTags().contains(tagKey)) {
                return;
            }

            Call<ResponseBody> call = postServiceCaller.getPosts(BaseApplication.getInstance().getDeviceTokenHeaderValue(), authorId, null, null, tagId, "dn-3-sk");

            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                JSONObject responseJson = getJSONObjectResponseFromBody(response);

                if (responseJson.has("meta")) {
                    JSONObject meta = responseJson.getJSONObject("meta");

                    // Details are saved only when meta carries all three of the type, id and name
                    // fields.
                    if (meta.has(AuthorTagCategory.JsonField.TYPE.getFieldName())
                            && meta.has(AuthorTagCategory.JsonField.ID.getFieldName())
                            && meta.has(AuthorTagCategory.JsonField.NAME.getFieldName())) {
                        getRealm().beginTransaction();
                        AuthorTagCategory.parseJsonResponseAndSaveToRealm(meta, getRealm(), type);
                        getRealm().commitTransaction();
                    }
                }
            } else {
                BaseResponse baseResponse = getServerErrorObject(response);
                // An id the server reports as an unexisting tag is blacklisted, so later runs skip
                // it at the check above without a request. authorId is used when non-empty, which
                // matches the calls above that set only one of the two ids.
                if (baseResponse.isUnExistingTag()) {
                    if (!TextUtils.isEmpty(authorId)) {
                        BaseApplication.getInstance().getSharedPrefsData().addBlackListedAuthorTags(authorId);
                    } else {
                        BaseApplication.getInstance().getSharedPrefsData().addBlackListedAuthorTags(tagId);
                    }
                }
            }
        } catch (Exception e) {
            if (getRealm().isInTransaction()) {
                getRealm().cancelTransaction();
            }
            e.printStackTrace();
        }
    }

    /**
     * Starts a sync when a user is logged in and either mFollowsShouldBeLoaded is set, no load
     * time is stored, or at least LOAD_INTERVAL has passed. Example: a last load at 1,000 and now
     * at 86,401,000 give a gap of 86,400,000, equal to LOAD_INTERVAL, so a sync starts.
     */
    public static void loadFollowsIfNeeded(Context context) {
        if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
            Long lastFollowsLoad = BaseApplication.getInstance().getAppData().getLoggedUser().getLastFollowsLoadTimestamp(context);
            long now = new Date().getTime();

            if (BaseApplication.getInstance().getAppData().mFollowsShouldBeLoaded || lastFollowsLoad == null
                    || (now - lastFollowsLoad >= TopicFollowsSyncService.LOAD_INTERVAL)) {
                forceLoadFollows(context);
            }
        }
    }

    /**
     * Skips the interval check; exceptions from startService are swallowed.
     */
    public static void forceLoadFollows(Context context) {
        if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
            try {
                context.startService(new Intent(context, TopicFollowsSyncService.class));
            } catch (Exception e) {

            }
        }
    }

    private void removeUnexistingTopicsIfNeeded(FollowsCaller followsCaller) {

    }

    public static class SyncResponse extends BaseResponse {

        /**
         * Filled from the follows response body; startMainSync treats it as the server's list.
         */
        public List<ServerFollow> follows;

        public SyncResponse(Exception e) {
            super(e);
        }

        @Override
        public boolean canLogoutUser() {
            return true;
        }
    }

    /**
     * One server follow entry; only topic is read in this file.
     */
    private static class ServerFollow {

        public String topic;
        public String source;
        public String device_id;
        public String created_at;
    }

    @Override
    public void initParams(Intent intent) {

    }

    @Override
    public void modifyResponseObject(SyncResponse response) {

    }
}
