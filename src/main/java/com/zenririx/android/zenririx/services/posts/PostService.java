/*
 * Fetches one post by id and saves every post in the reply to Realm. On success, handleLoad passes
 * the reply to handlePostResponse and posts a PostResponse tagged with the id to the main thread.
 * It then posts a POST_LOADED audio playback callback for the same id.
 */
package com.zenririx.android.zenririx.services.posts;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.callers.PostServiceCaller;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.BaseIntentService;
import com.zenririx.android.zenririx.services.BaseResponse;
import com.zenririx.android.zenririx.ui.audio.AudioPlayerService;

import io.realm.Realm;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class PostService extends
		BaseIntentService<PostService.PostResponse> {

	private static final String JSON_POSTS = "posts";

	private static final String PARAM_POST_ID = "PARAM_POST_ID";

	private String mPostId;

	public PostService() {
		super("PostService", PostResponse.class);
	}

	@Override
	public void initParams(Intent intent) {
		mPostId = intent.getStringExtra(PARAM_POST_ID);
	}

	@Override
	public void handleLoad() throws JSONException, IOException {
		PostServiceCaller serviceCaller = BaseApplication.getInstance()
				.getRestAdapters().getRestAdapter()
				.create(PostServiceCaller.class);
		Response<ResponseBody> postResponse = serviceCaller
				.getPost(BaseApplication.getInstance().getDeviceTokenHeaderValue(), mPostId, "dn-3-sk").execute();

		if (postResponse.isSuccessful())
		{
			handlePostResponse(postResponse, getRealm());
			PostResponse response = new PostResponse();
			modifyResponseObject(response);
			response.setStatusOk();
			BaseApplication.postOnMain(response);
		}
		else
		{
			// No PostResponse is posted on failure; the reply goes to handleServerError.
			handleServerError(postResponse);
		}

        // notify the audio player that the post was loaded
        BaseApplication.postOnMain(new AudioPlayerService.AudioPlaybackCallback(AudioPlayerService.AudioPlaybackCallback.Type.POST_LOADED, mPostId));

	}

	@Override
	public PostResponse getResponseObject(Exception e) {
		PostResponse response = new PostResponse(e);
		modifyResponseObject(response);
		return response;
	}

	@Override
	public void modifyResponseObject(PostResponse response) {
		response.postId = mPostId;
	}

	/**
	 * Static, so it can be called with any Realm. All posts in the "posts" array are saved in one
	 * transaction, and an empty array commits a transaction with no writes.
	 */
	public static void handlePostResponse(
			Response<ResponseBody> postResponse, Realm realm)
			throws JSONException, IOException {
		JSONObject jsonObject = getJSONObjectResponseFromBody(postResponse);
		realm.beginTransaction();

		JSONArray postsArray = jsonObject.getJSONArray(JSON_POSTS);
		for (int i = 0; i < postsArray.length(); ++i) {

			JSONObject postJson = postsArray.getJSONObject(i);
			Post.parseJsonResponseAndSaveToRealm(postJson, realm);
		}

		realm.commitTransaction();
	}

	/**
	 * Starts the service for the given post id; any exception while starting it is printed and
	 * swallowed.
	 */
	public static void load(Context context, String id) {
		try {
			Intent intent = new Intent(context, PostService.class);
			intent.putExtra(PARAM_POST_ID, id);
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class PostResponse extends BaseResponse {

		public String postId;

		public PostResponse(Exception e) {
			super(e);
		}

        public PostResponse() {
            super();
		}

	}
}
