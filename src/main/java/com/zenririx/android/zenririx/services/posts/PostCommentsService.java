/*
 * Loads comment info for one post and stores it on the locally saved Post. handleLoad uses the id
 * that initParams reads from the intent, updates the post's comment count and open flag in one
 * Realm transaction, then posts a PostCommentsResponse tagged with that id to the main thread.
 */
package com.zenririx.android.zenririx.services.posts;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.callers.CommentsServiceCaller;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.BaseIntentService;
import com.zenririx.android.zenririx.services.BaseResponse;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class PostCommentsService extends BaseIntentService<PostCommentsService.PostCommentsResponse> {

	private static final String PARAM_POST_ID = "PARAM_POST_ID";

	private String mPostId;

	public PostCommentsService() {
		super("PostCommentsService", PostCommentsResponse.class);
	}

	@Override
	public void initParams(Intent intent) {
		mPostId = intent.getStringExtra(PARAM_POST_ID);
	}

	@Override
	public void handleLoad() throws JSONException, IOException {
		CommentsServiceCaller serviceCaller = BaseApplication.getInstance().getRestAdapters().getCommentsRestAdapter().create(CommentsServiceCaller.class);
		Response<ResponseBody> commentsResponse = serviceCaller.getCommentsInfoForPost(mPostId).execute();

		if (commentsResponse.isSuccessful()) {
			JSONObject jsonObject = getJSONObjectResponseFromBody(commentsResponse);

			getRealm().beginTransaction();

			// The post must already be stored locally, since the result is dereferenced without a
			// null check.
			Post post = Post.find(getRealm(), mPostId);

			// Each field is written only when the key is present and non-null, so a missing or
			// null value keeps the stored one.
			if (jsonObject.has("count") && !jsonObject.isNull("count"))
				post.commentsCount = jsonObject.getInt("count");
			if (jsonObject.has("open") && !jsonObject.isNull("open"))
				post.commentsOpen = jsonObject.getBoolean("open");

			getRealm().commitTransaction();

			PostCommentsResponse response = new PostCommentsResponse();
			modifyResponseObject(response);
			response.setStatusOk();
			BaseApplication.postOnMain(response);
		} else {
			// On failure no response is posted from here; handleServerError receives the response
			// instead.
			handleServerError(commentsResponse);
		}
	}

	@Override
	public PostCommentsResponse getResponseObject(Exception e) {
		PostCommentsResponse response = new PostCommentsResponse(e);
		modifyResponseObject(response);
		return response;
	}

	@Override
	public void modifyResponseObject(PostCommentsResponse response) {
		// The post id is attached to success and error responses alike, so receivers can tell
		// which post they belong to.
		response.postId = mPostId;
	}

	public static void load(Context context, String id) {
		try {
			Intent intent = new Intent(context, PostCommentsService.class);
			intent.putExtra(PARAM_POST_ID, id);
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static class PostCommentsResponse extends BaseResponse {

		public String postId;

		public PostCommentsResponse(Exception e) {
			super(e);
		}

		public PostCommentsResponse() {
            super();
        }
	}
}
