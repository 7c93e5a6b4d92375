/*
 * The static load method packs the post id and queue kind into an intent. On the worker thread,
 * initParams reads them back and handleLoad fetches the recommendations synchronously. handleLoad
 * parses every recommended post into Realm within one transaction and stores the kept list on the
 * requesting post. It then posts a response that, like every error response, carries the post id
 * through modifyResponseObject.
 */
package com.zenririx.android.zenririx.services;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.callers.PostServiceCaller;
import com.zenririx.android.zenririx.data.realm.Audio;
import com.zenririx.android.zenririx.data.realm.Post;

import io.realm.RealmList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Fills a post's audio recommendations from the article recommendations endpoint: the posts of
 * its recommended tags and categories whose audio is of the queue's kind, native for podcasts and
 * neural for posts, in the order the server sent them.
 */
public class AudioRecommendedService extends BaseIntentService<AudioRecommendedService.AudioRecomendedServiceResponse> {

    private static final String JSON_TAGS = "tags";
    private static final String JSON_CATEGORIES = "categories";
    private static final String JSON_POSTS = "posts";

    /**
     * Extra keys shared by load and initParams.
     */
    private static final String PARAM_POST_ID = "PARAM_POST_ID";
    private static final String PARAM_FOR_POSTS = "PARAM_FOR_POSTS";

    private String mPostId;
    /**
     * A missing extra reads as false, which picks the podcasts queue.
     */
    private boolean mForPosts;

    public AudioRecommendedService() {
        super("AudioRecommendedService", AudioRecomendedServiceResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mPostId = intent.getStringExtra(PARAM_POST_ID);
        mForPosts = intent.getBooleanExtra(PARAM_FOR_POSTS, false);
    }

    @Override
    public void handleLoad() throws JSONException, IOException {
        PostServiceCaller postServiceCaller = BaseApplication.getInstance().getRestAdapters().getRestAdapter().create(PostServiceCaller.class);
        // execute blocks the worker thread; an IOException propagates, and the base class posts it
        // as an error response.
        Response<ResponseBody> response = postServiceCaller.getPostRecommends(BaseApplication.getInstance().getDeviceTokenHeaderValue(), mPostId, "dn-3-sk").execute();

        if (response.isSuccessful()) {
            JSONObject jsonObject = getJSONObjectResponseFromBody(response);

            // The transaction opens before parsing because parseJsonResponseAndSaveToRealm writes
            // to Realm. If a JSONException escapes mid-loop, the base class cancels the open
            // transaction.
            getRealm().beginTransaction();
            RealmList<Post> recommends = new RealmList<>();
            List<String> ids = new ArrayList<>();
            // The post itself is never recommended to follow itself.
            ids.add(mPostId);
            // Tags are read before categories, so with tags [A, B] and categories [B, C], all of
            // matching audio, the result is A, B, C. B keeps its tag position.
            for (String groupName : new String[]{JSON_TAGS, JSON_CATEGORIES}) {
                JSONArray groups = jsonObject.optJSONArray(groupName);
                // A missing array is skipped, but an entry that is not an object makes
                // getJSONObject throw.
                for (int i = 0; groups != null && i < groups.length(); i++) {
                    JSONArray posts = groups.getJSONObject(i).optJSONArray(JSON_POSTS);
                    for (int j = 0; posts != null && j < posts.length(); j++) {
                        Post post = Post.parseJsonResponseAndSaveToRealm(posts.getJSONObject(j), getRealm());
                        Audio audio = post.getAudio();
                        // Every parsed post is saved, even when it is not kept. The list takes
                        // only posts with audio of the right kind that are not already listed.
                        if (audio != null && (mForPosts ? audio.isNeuralAudio() : audio.isNativeAudio()) && !ids.contains(post.getId())) {
                            ids.add(post.getId());
                            recommends.add(post);
                        }
                    }
                }
            }

            // Post.find is used without a null check: callers only ask for stored posts.
            Post post = Post.find(getRealm(), mPostId);
            // Only the chosen queue is replaced as a whole; the other keeps its earlier list.
            if (mForPosts) {
                post.audioPostsRecommends = recommends;
            } else {
                post.audioPodcastsRecommends = recommends;
            }
            getRealm().commitTransaction();

            AudioRecomendedServiceResponse resp = new AudioRecomendedServiceResponse();
            // postId is set so subscribers can match the answer to the post they asked about.
            modifyResponseObject(resp);
            resp.setStatusOk();
            BaseApplication.postOnMain(resp);
        } else {
            handleServerError(response);
        }
    }

    @Override
    public AudioRecomendedServiceResponse getResponseObject(Exception e) {
        AudioRecomendedServiceResponse response = new AudioRecomendedServiceResponse(e);
        modifyResponseObject(response);
        return response;
    }

    @Override
    public void modifyResponseObject(AudioRecomendedServiceResponse response) {
        response.postId = mPostId;
    }

    /**
     * forPosts picks the neural-audio posts queue; false picks the podcasts queue.
     */
    public static void load(Context context, String postId, boolean forPosts) {
        // startService throws IllegalStateException when the app may not start services from the
        // background. That failure is only printed, so no response is posted.
        try {
            Intent intent = new Intent(context, AudioRecommendedService.class);
            intent.putExtra(PARAM_POST_ID, postId);
            intent.putExtra(PARAM_FOR_POSTS, forPosts);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class AudioRecomendedServiceResponse extends BaseResponse {

        public String postId;

        public AudioRecomendedServiceResponse(Exception e) {
            super(e);
        }

        public AudioRecomendedServiceResponse() {
            super();
        }
    }
}
