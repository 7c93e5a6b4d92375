/*
 * Loads one page of posts for a trending, latest, blog or author/tag/category feed, stores the
 * posts in Realm and posts a result with their ids to the main thread. Static load methods pack a
 * request into an Intent and start the service. initParams must run before handleLoad, because it
 * copies the extras into the fields that handleLoad and modifyResponseObject read. handleLoad
 * builds the matching call, waits for the response and parses the body inside one Realm
 * transaction; for author/tag/category feeds it also saves the meta object as an AuthorTagCategory
 * and attaches the posts to it.
 */
package com.zenririx.android.zenririx.services.posts;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.callers.PostServiceCaller;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.BaseIntentService;
import com.zenririx.android.zenririx.services.BaseResponse;

import io.realm.RealmList;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class PostsService extends BaseIntentService<PostsService.PostsResponse> {

    /**
     * Keys of the response body: the posts array, and the meta object whose count and url entries
     * are read by containsMorePosts and getUrl.
     */
    public static final String JSON_POSTS = "posts";
    public static final String JSON_META = "meta";
    public static final String JSON_COUNT = "count";
    public static final String JSON_URL = "url";

    /**
     * Intent extra keys shared by the static load methods and initParams; a value only arrives if
     * both sides use the same key.
     */
    private static final String PARAM_OBJECT_ID = "PARAM_OBJECT_ID";
    private static final String PARAM_OBJECT_TYPE = "PARAM_OBJECT_TYPE";
    private static final String PARAM_LAST_POST_ID = "PARAM_LAST_POST_ID";
    private static final String PARAM_LOADER_TYPE = "PARAM_LOADER_TYPE";
    private static final String PARAM_TRENDING = "PARAM_TRENDING";
    private static final String PARAM_SLUG = "PARAM_SLUG";

    /**
     * Object type values sent to the server: blog feeds ask for blog, while trending and latest
     * feeds ask for post.
     */
    private static final String SERVICE_OBJECT_TYPE_BLOG = "blog";
    private static final String SERVICE_OBJECT_TYPE_POST_BLOG = "post,blog";
    private static final String SERVICE_OBJECT_TYPE_POST = "post";

    private String mLastPostId;
    private LoaderType mLoaderType;
    private String mObjectId;
    private String mObjectType;
    private String mSlug;
    private int mTrendingParam;

    /**
     * For an author/tag/category request, at most one of these is set and the others stay null;
     * initParams leaves them untouched for other loader types.
     */
    private String mAuthorId;
    private String mTagId;
    private String mCategoryId;

    public PostsService() {
        super("PostsService", PostsResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mObjectId = intent.getStringExtra(PARAM_OBJECT_ID);
        mObjectType = intent.getStringExtra(PARAM_OBJECT_TYPE);
        mLastPostId = intent.getStringExtra(PARAM_LAST_POST_ID);
        mSlug = intent.getStringExtra(PARAM_SLUG);
        mLoaderType = (LoaderType) intent.getSerializableExtra(PARAM_LOADER_TYPE);
        // A missing trending extra reads as -1.
        mTrendingParam = intent.getIntExtra(PARAM_TRENDING, -1);

        if (mLoaderType == LoaderType.AUTHOR_TAG_CATEGORY) {
            // Prefers the id; when it is null or empty, the slug is sent in its place, so a caller
            // may name the object by either one.
            String objectSlugOrId = TextUtils.isEmpty(mObjectId) ? mSlug : mObjectId;
            mAuthorId = null;
            mTagId = null;
            mCategoryId = null;
            // An object type other than author, tag or category leaves all three filters null.
            if (mObjectType.equals("author")) {
                mAuthorId = objectSlugOrId;
            } else if (mObjectType.equals("tag")) {
                mTagId = objectSlugOrId;
            } else if (mObjectType.equals("category")) {
                mCategoryId = objectSlugOrId;
            }
        }
    }

    @Override
    public void handleLoad() throws JSONException, IOException {
        PostServiceCaller postServiceCaller = BaseApplication.getInstance().getRestAdapters().getRestAdapter().create(PostServiceCaller.class);

        Call<ResponseBody> postsCall;
        // The loader type picks the endpoint; any other type, including null, falls through to the
        // author/tag/category call.
        if (mLoaderType == LoaderType.TRENDING) {
            postsCall = postServiceCaller.getTrendingPosts(BaseApplication.getInstance().getDeviceTokenHeaderValue(), mLastPostId,
                    SERVICE_OBJECT_TYPE_POST, mTrendingParam, "dn-3-sk");
        } else if (mLoaderType == LoaderType.BLOGS) {
            postsCall = postServiceCaller.getBlogPosts(BaseApplication.getInstance().getDeviceTokenHeaderValue(), mLastPostId,
                    SERVICE_OBJECT_TYPE_BLOG, "dn-3-sk");
        } else if (mLoaderType == LoaderType.LATEST) {
            postsCall = postServiceCaller.getLatestPosts(BaseApplication.getInstance().getDeviceTokenHeaderValue(), mLastPostId,
                    SERVICE_OBJECT_TYPE_POST, "dn-3-sk");
        } else { // AUTHOR_TAG_CATEGORY
            postsCall = postServiceCaller.getPosts(BaseApplication.getInstance().getDeviceTokenHeaderValue(), mAuthorId, mLastPostId,
                    mCategoryId, mTagId, "dn-3-sk");
        }

        // Blocks until the response arrives; a network failure surfaces as the declared
        // IOException.
        Response<ResponseBody> response = postsCall.execute();

        if (response.isSuccessful()) {
            JSONObject body = getJSONObjectResponseFromBody(response);

            // The posts and, for author/tag/category loads, their parent object are written in
            // this single transaction, which is committed once further down.
            getRealm().beginTransaction();

            RealmList<Post> posts;
            RealmList<Post> newPosts = new RealmList<>();
            JSONArray postsJson = body.getJSONArray(JSON_POSTS);
            for (int i = 0; i < postsJson.length(); i++) {
                // Each post is saved to Realm and kept in server order, which becomes the order of
                // postIds.
                Post p = Post.parseJsonResponseAndSaveToRealm(postsJson.getJSONObject(i), getRealm());
                newPosts.add(p);
            }
            posts = newPosts;

            boolean containsMorePosts;
            JSONObject meta = body.getJSONObject(JSON_META);


            // check posts count
            containsMorePosts = containsMorePosts(body, postsJson);
            // Both helpers read the meta object; url is null when meta has no url entry.
            String url = getUrl(body);

            if (mLoaderType == LoaderType.AUTHOR_TAG_CATEGORY) {
                AuthorTagCategory authorTagCategory = AuthorTagCategory.parseJsonResponseAndSaveToRealm(meta, getRealm(), mObjectType);

                // When the request named the object only by slug, the id from the saved meta
                // replaces it, so the response reports the real id.
                if (TextUtils.isEmpty(mObjectId)) {
                    mObjectId = authorTagCategory.getObjectId();
                }

                // No last post id means a first page, so the object's post list is replaced;
                // otherwise this page is appended, so loading page two after page one leaves both
                // pages in order.
                if (TextUtils.isEmpty(mLastPostId)) {
                    authorTagCategory.posts = posts;
                } else {
                    authorTagCategory.posts.addAll(posts);
                }

                // A missing url keeps whatever url the object already had.
                if (!TextUtils.isEmpty(url)) {
                    authorTagCategory.url = url;
                }
            }

            getRealm().commitTransaction();

            PostsResponse postsResponse = new PostsResponse();
            postsResponse.containsMorePosts = containsMorePosts;
            postsResponse.postIds = new ArrayList<>();
            // Only this page's ids are returned, not the whole appended list.
            for (Post post : posts) {
                postsResponse.postIds.add(post.getId());
            }
            // Adds the request's identity fields before the status is set and the response is
            // posted.
            modifyResponseObject(postsResponse);
            postsResponse.setStatusOk();

            BaseApplication.postOnMain(postsResponse);

        } else {
            handleServerError(response);
        }
    }

    @Override
    public PostsResponse getResponseObject(Exception toException) {
        PostsResponse response = new PostsResponse(toException);
        modifyResponseObject(response);
        return response;
    }

    @Override
    public void modifyResponseObject(PostsResponse responseObject) {
        // A non-empty last post id means this result continues an existing list rather than
        // starting one.
        responseObject.nextPageLoading = !TextUtils.isEmpty(mLastPostId);
        responseObject.objectId = mObjectId;
        responseObject.slug = mSlug;
        responseObject.loaderType = mLoaderType;
        responseObject.trendingParam = mTrendingParam;
    }


    /**
     * Reports more pages unless meta has a count and fewer posts came back than that count. With
     * count 20, 15 posts gives false and 20 gives true; without a count the result is always true.
     * Throws JSONException when the body has no meta object.
     */
    public static boolean containsMorePosts(JSONObject body, JSONArray postsJson) throws JSONException {
        JSONObject meta = body.getJSONObject(JSON_META);
        if (meta.has(JSON_COUNT)) {
            // check posts count
            int countInMeta = meta.getInt(JSON_COUNT);
            if (postsJson.length() < countInMeta) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns meta's url entry, or null when it has none; throws JSONException when meta is
     * absent.
     */
    public static String getUrl(JSONObject body) throws JSONException {
        JSONObject meta = body.getJSONObject(JSON_META);
        if (meta.has(JSON_URL)) {
            return meta.getString(JSON_URL);
        }
        return null;
    }

    /**
     * Each load method starts the service with its loader type and paging cursor; a null
     * lastPostId asks for the first page. Exceptions from building the Intent or starting the
     * service are printed and not rethrown.
     */
    public static void loadTrending(Context context, String lastPostId, int trendingParam) {
        Intent intent = null;
        try {
            intent = new Intent(context, PostsService.class);
            intent.putExtra(PARAM_TRENDING, trendingParam);
            intent.putExtra(PARAM_LAST_POST_ID, lastPostId);
            intent.putExtra(PARAM_LOADER_TYPE, LoaderType.TRENDING);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadLatest(Context context, String lastPostId) {
        Intent intent = null;
        try {
            intent = new Intent(context, PostsService.class);
            intent.putExtra(PARAM_LAST_POST_ID, lastPostId);
            intent.putExtra(PARAM_LOADER_TYPE, LoaderType.LATEST);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadBlogs(Context context, String lastPostId) {
        Intent intent = null;
        try {
            intent = new Intent(context, PostsService.class);
            intent.putExtra(PARAM_LAST_POST_ID, lastPostId);
            intent.putExtra(PARAM_LOADER_TYPE, LoaderType.BLOGS);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * objectType must be author, tag or category for a filter to be set, and either objectId or
     * slug identifies the object.
     */
    public static void loadAuthorTagCategory(Context context, String objectId, String objectType, String lastPostId, String slug) {
        Intent intent = null;
        try {
            intent = new Intent(context, PostsService.class);
            intent.putExtra(PARAM_OBJECT_ID, objectId);
            intent.putExtra(PARAM_OBJECT_TYPE, objectType);
            intent.putExtra(PARAM_LAST_POST_ID, lastPostId);
            intent.putExtra(PARAM_SLUG, slug);
            intent.putExtra(PARAM_LOADER_TYPE, LoaderType.AUTHOR_TAG_CATEGORY);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public enum LoaderType {
        AUTHOR_TAG_CATEGORY, TRENDING, LATEST, BLOGS
    }

    /**
     * Result event posted to the main thread; containsMorePosts stays true unless handleLoad sets
     * it, as on failure responses.
     */
    public static class PostsResponse extends BaseResponse {
        /**
         * Ids of this page's posts only, in server order; left null on failure responses.
         */
        public ArrayList<String> postIds;
        public boolean containsMorePosts = true;
        public boolean nextPageLoading = false;
        public LoaderType loaderType;
        public String objectId;
        public String slug;
        public int trendingParam;

        public PostsResponse() {
            super();
        }

        public PostsResponse(Exception ex) {
            super(ex);
        }
    }

}
