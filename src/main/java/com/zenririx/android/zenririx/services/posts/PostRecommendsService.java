/*
 * Fetches recommendations for one post and stores them on that post. The server reply has "tags"
 * and "categories" arrays. parseItem turns each entry into a PostRecommend, which holds the tag or
 * category id and the ids of its posts, and saves the category objects and posts it meets to
 * Realm. The collected list is then saved as Gson JSON on the post with an update time. All of
 * these writes happen inside one transaction, and a PostRecommendResponse carrying the post id is
 * posted to the main thread.
 */
package com.zenririx.android.zenririx.services.posts;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.callers.PostServiceCaller;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.BaseIntentService;
import com.zenririx.android.zenririx.services.BaseResponse;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class PostRecommendsService extends
		BaseIntentService<PostRecommendsService.PostRecommendResponse> {

	private static final String JSON_TAGS = "tags";
	private static final String JSON_CATEGORIES = "categories";
	private static final String JSON_POSTS = "posts";
	private static final String JSON_TAG = "tag";
	private static final String JSON_CATEGORY = "category";

	private static final String PARAM_POST_ID = "PARAM_POST_ID";

	private String mPostId;

	public PostRecommendsService() {
		super("PostService", PostRecommendResponse.class);
	}

	@Override
	public void initParams(Intent intent) {
		mPostId = intent.getStringExtra(PARAM_POST_ID);
	}

	@Override
	public void handleLoad() throws JSONException, IOException {
		PostServiceCaller postServiceCaller = BaseApplication.getInstance()
				.getRestAdapters().getRestAdapter().create(PostServiceCaller.class);
		Response<ResponseBody> postServiceResponse = postServiceCaller.
                getPostRecommends(BaseApplication.getInstance().getDeviceTokenHeaderValue(), mPostId, "dn-3-sk").execute();

		if (postServiceResponse.isSuccessful()) {
			JSONObject jsonObject = getJSONObjectResponseFromBody(postServiceResponse);

			// The transaction opens before parsing because parseItem writes categories and posts
			// to the Realm.
			getRealm().beginTransaction();

			// Tags and categories share one list, with all tags placed before all categories.
			ArrayList<Post.PostRecommend> tags = new ArrayList<Post.PostRecommend>();
			JSONArray tagsArray = jsonObject.getJSONArray(JSON_TAGS);
			for (int i = 0; i < tagsArray.length(); ++i) {
				Object object = tagsArray.get(i);
				// Entries that are not JSON objects are skipped.
				if (object instanceof JSONObject)
					parseItem(tags, ((JSONObject) object), JSON_TAG, JSON_TAG);
			}
			JSONArray categoriesArray = jsonObject
					.getJSONArray(JSON_CATEGORIES);
			for (int i = 0; i < categoriesArray.length(); ++i) {
				Object object = categoriesArray.get(i);
				if (object instanceof JSONObject)
					parseItem(tags, (JSONObject) object, JSON_CATEGORY,
							JSON_CATEGORY);
			}

			// The post must already be stored locally; it is dereferenced without a null check.
			Post post = Post.find(getRealm(), mPostId);
			post.postRecommendsJson = new Gson().toJson(tags);
			// Recorded in epoch milliseconds.
			post.lastRecommendedPostsUpdateTime = new Date().getTime();

			getRealm().commitTransaction();

			PostRecommendResponse response = new PostRecommendResponse();
			modifyResponseObject(response);
			response.setStatusOk();
			BaseApplication.postOnMain(response);
		} else {
			// On failure nothing is written and no response is posted from here.
			handleServerError(postServiceResponse);
		}
	}

	@Override
	public PostRecommendResponse getResponseObject(Exception e) {
		PostRecommendResponse response = new PostRecommendResponse(e);
		modifyResponseObject(response);
		return response;
	}

	@Override
	public void modifyResponseObject(PostRecommendResponse response) {
		response.postId = mPostId;
	}

	/**
	 * An entry with no jsonItemName key is skipped whole, posts included. When the key is present,
	 * the "posts" array is required, and JSONException is thrown without it. For example,
	 * {"tag":{...},"posts":[p1,p2]} yields a PostRecommend with tagId set to the saved item's id
	 * and postIds set to the ids of p1 and p2, in order.
	 */
	private void parseItem(List<Post.PostRecommend> tags, JSONObject jsonObject,
			String jsonItemName, String parseMode) throws JSONException {

		if (jsonObject.has(jsonItemName)) {
			AuthorTagCategory item = AuthorTagCategory
					.parseJsonResponseAndSaveToRealm(
							jsonObject.getJSONObject(jsonItemName), getRealm(),
							parseMode);
			List<String> ids = new ArrayList<String>();

			JSONArray arrayPosts = jsonObject.getJSONArray(JSON_POSTS);
			for (int i = 0; i < arrayPosts.length(); ++i) {
				Post post = Post.parseJsonResponseAndSaveToRealm(
						arrayPosts.getJSONObject(i),
						getRealm());
				ids.add(post.getId());
			}

			Post.PostRecommend tag = new Post.PostRecommend();
			tag.tagId = item.getId();
			tag.postIds = ids;
			tags.add(tag);
		}
	}

	public static void load(Context context, String id) {
		try {
			Intent intent = new Intent(context, PostRecommendsService.class);
			intent.putExtra(PARAM_POST_ID, id);
			context.startService(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class PostRecommendResponse extends BaseResponse {

		public String postId;

        public PostRecommendResponse(Exception e) {
            super(e);
        }

        public PostRecommendResponse() {
            super();
        }
    }

}
