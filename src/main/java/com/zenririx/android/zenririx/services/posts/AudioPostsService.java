/*
 * Loads audio posts from the server one page at a time, saves them to Realm with a display order
 * kept in audioPostsOrder, and posts an AudioPostsResponse on the main thread. loadAudioPosts
 * passes a next-page flag, and initParams turns it into the id of the last stored audio post.
 * handleLoad sends that id as the page cursor, or no cursor when refreshing. A refresh clears the
 * order of the stored posts and numbers the new page from 0, while a next page continues after the
 * stored ones.
 */
package com.zenririx.android.zenririx.services.posts;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.callers.PostServiceCaller;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.BaseIntentService;

import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.IOException;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class AudioPostsService extends BaseIntentService<AudioPostsService.AudioPostsResponse> {

    private static final String PARAM_LOAD_NEXT_PAGE = "PARAM_LOAD_NEXT_PAGE";

    private String mLastPostId;

    public AudioPostsService() {
        super("AudioPodcastsService", AudioPostsResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        // Cleared first so a refresh intent sends no cursor even if an earlier intent set one.
        mLastPostId = null;
        if (intent.getBooleanExtra(PARAM_LOAD_NEXT_PAGE, false)) {
            RealmResults<Post> posts = Post.getAudioPosts(getRealm());
            // A next-page request needs at least one stored audio post; the last one gives the
            // cursor.
            mLastPostId = posts.get(posts.size() - 1).getId();
        }
    }

    @Override
    public void handleLoad() throws JSONException, IOException {
        PostServiceCaller postServiceCaller = BaseApplication.getInstance().getRestAdapters().getRestAdapter().create(PostServiceCaller.class);

        Call<ResponseBody> call;

        call = postServiceCaller.getAudioPosts(BaseApplication.getInstance().getDeviceTokenHeaderValue(), mLastPostId, "dn-3-sk");

        Response<ResponseBody> response;
        response = call.execute();

        if (response.isSuccessful()) {
            JSONObject responseJson = getJSONObjectResponseFromBody(response);

            // Resetting old order values and saving the new page share one transaction, committed
            // after every post in the page is parsed.
            getRealm().beginTransaction();
            int order = 0;
            RealmResults<Post> currentPodcasts = Post.getAudioPosts(getRealm());
            boolean isRefreshing = TextUtils.isEmpty(mLastPostId);
            if (isRefreshing) {
                currentPodcasts.setValue("audioPostsOrder", null);
            } else {
                // Example: with 15 stored posts and a page of 5, the new ones get orders 15 to 19;
                // on a refresh they get 0 to 4.
                order = currentPodcasts.size();
            }

            RealmList<Post> postsList = new RealmList<>();
            JSONArray postsArray = responseJson.getJSONArray("posts");
            for (int i = 0; i < postsArray.length(); i++) {
                JSONObject postJson = postsArray.getJSONObject(i);

                Post post = Post.parseJsonResponseAndSaveToRealm(postJson, getRealm());
                postsList.add(post);

                post.audioPostsOrder = order + i;
            }

            // Both values come from the response JSON and are read before the commit.
            boolean hasMorePosts = PostsService.containsMorePosts(responseJson, postsArray);
            String url = PostsService.getUrl(responseJson);
            getRealm().commitTransaction();

            BaseApplication.getInstance().getSharedPrefsData().setLastAudioAndroidAutoPostsLoadTimestamp(new Date().getTime(), this);

            if (!TextUtils.isEmpty(url)) {
                BaseApplication.getInstance().getSharedPrefsData().getTrackerListingUrls().setAudioPostsListingUrl(url);
            }

            AudioPostsResponse resp = new AudioPostsResponse();
            resp.containsMorePosts = hasMorePosts;
            // Sets nextPageLoading before the ok status and posting.
            modifyResponseObject(resp);
            resp.setStatusOk();
            BaseApplication.postOnMain(resp);
        } else {
            handleServerError(response);
        }
    }

    @Override
    public void modifyResponseObject(AudioPostsResponse response) {
        // True exactly when a cursor was sent, that is, for a next-page load.
        response.nextPageLoading = !TextUtils.isEmpty(mLastPostId);
    }

    /**
     * Error responses carry the same nextPageLoading value as successful ones.
     */
    @Override
    public AudioPostsResponse getResponseObject(Exception e) {
        AudioPostsResponse response = new AudioPostsResponse(e);
        modifyResponseObject(response);
        return response;
    }

    public class AudioPostsResponse extends PostsService.PostsResponse {

        public AudioPostsResponse(Exception e) {
            super(e);
        }

        public AudioPostsResponse() {
            super();
        }
    }

    public static void loadAudioPosts(Context context, boolean loadNextPage) {
        try {
            Intent intent = new Intent(context, AudioPostsService.class);
            intent.putExtra(PARAM_LOAD_NEXT_PAGE, loadNextPage);
            // If startService throws, the error is printed and no load starts.
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
