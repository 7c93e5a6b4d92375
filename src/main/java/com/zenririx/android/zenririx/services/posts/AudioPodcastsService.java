/*
 * Loads audio podcast posts from the server one page at a time, saves them to Realm with a display
 * order, and posts an AudioPodcastsResponse on the main thread. loadAudioPodcasts passes a
 * next-page flag, and initParams turns it into the id of the last stored podcast. handleLoad sends
 * that id as the page cursor, or no cursor for a refresh. A refresh clears the order of the stored
 * podcasts and numbers the new page from 0, while a next page is numbered after the stored ones.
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

public class AudioPodcastsService extends BaseIntentService<AudioPodcastsService.AudioPodcastsResponse> {

    private static final String PARAM_LOAD_NEXT_PAGE = "PARAM_LOAD_NEXT_PAGE";

    private String mLastPostId;

    public AudioPodcastsService() {
        super("AudioPodcastsService", AudioPodcastsResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        // Cleared first so a refresh intent sends no cursor even if an earlier intent set one.
        mLastPostId = null;
        if (intent.getBooleanExtra(PARAM_LOAD_NEXT_PAGE, false)) {
            RealmResults<Post> podcasts = Post.getAudioPodcasts(getRealm());
            // A next-page request needs at least one stored podcast; the last one gives the
            // cursor.
            mLastPostId = podcasts.get(podcasts.size() - 1).getId();
        }
    }

    @Override
    public void handleLoad() throws JSONException, IOException {
        PostServiceCaller postServiceCaller = BaseApplication.getInstance().getRestAdapters().getRestAdapter().create(PostServiceCaller.class);

        Call<ResponseBody> call;

        call = postServiceCaller.getAudioPodcasts(BaseApplication.getInstance().getDeviceTokenHeaderValue(), mLastPostId, "dn-3-sk");

        Response<ResponseBody> response;
        response = call.execute();

        if (response.isSuccessful()) {
            JSONObject responseJson = getJSONObjectResponseFromBody(response);

            // Clearing the old order values and saving the new page happen in one transaction,
            // committed only after the whole page is parsed.
            getRealm().beginTransaction();
            int order = 0;
            RealmResults<Post> currentPodcasts = Post.getAudioPodcasts(getRealm());
            boolean isRefreshing = TextUtils.isEmpty(mLastPostId);
            if (isRefreshing) {
                currentPodcasts.setValue("audioPodcastsOrder", null);
            } else {
                // Example: with 20 stored podcasts and a page of 10, the new ones get orders 20 to
                // 29; on a refresh they get 0 to 9.
                order = currentPodcasts.size();
            }

            RealmList<Post> postsList = new RealmList<>();
            JSONArray postsArray = responseJson.getJSONArray("posts");
            for (int i = 0; i < postsArray.length(); i++) {
                JSONObject postJson = postsArray.getJSONObject(i);

                Post post = Post.parseJsonResponseAndSaveToRealm(postJson, getRealm());
                postsList.add(post);

                post.audioPodcastsOrder = order + i;
            }

            // Both values come from the response JSON and are read before the commit.
            boolean hasMorePosts = PostsService.containsMorePosts(responseJson, postsArray);
            String url = PostsService.getUrl(responseJson);
            getRealm().commitTransaction();

            BaseApplication.getInstance().getSharedPrefsData().setLastAudioAndroidAutoPodcastsLoadTimestamp(new Date().getTime(), this);

            if (!TextUtils.isEmpty(url)) {
                BaseApplication.getInstance().getSharedPrefsData().getTrackerListingUrls().setAudioPodcastsListingUrl(url);
            }

            AudioPodcastsResponse resp = new AudioPodcastsResponse();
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
    public void modifyResponseObject(AudioPodcastsResponse response) {
        // True exactly when a cursor was sent, that is, for a next-page load.
        response.nextPageLoading = !TextUtils.isEmpty(mLastPostId);
    }

    /**
     * Error responses carry the same nextPageLoading value as successful ones.
     */
    @Override
    public AudioPodcastsResponse getResponseObject(Exception e) {
        AudioPodcastsResponse response = new AudioPodcastsResponse(e);
        modifyResponseObject(response);
        return response;
    }

    public class AudioPodcastsResponse extends PostsService.PostsResponse {

        public AudioPodcastsResponse(Exception e) {
            super(e);
        }

        public AudioPodcastsResponse() {
            super();
        }
    }

    public static void loadAudioPodcasts(Context context, boolean loadNextPage) {
        try {
            Intent intent = new Intent(context, AudioPodcastsService.class);
            intent.putExtra(PARAM_LOAD_NEXT_PAGE, loadNextPage);
            // If startService throws, the error is printed and no load starts.
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
