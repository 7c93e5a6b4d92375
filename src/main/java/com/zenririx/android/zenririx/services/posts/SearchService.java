/*
 * Runs a search query, stores every returned author, tag and post in Realm, then posts the ids of
 * each kind to the main thread. The static load method starts the service with the query, a paging
 * cursor and an all-results flag. initParams turns that flag into the requested result types, and
 * handleLoad performs the call and parses the body inside one Realm transaction.
 * modifyResponseObject stamps the query and paging state onto both success and failure responses.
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

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class SearchService extends BaseIntentService<SearchService.SearchResponse> {

    /**
     * Keys of the search response body; the authors and tags arrays must be present, while posts,
     * and then meta, are read only when posts is present.
     */
    private static final String JSON_POSTS = "posts";

    private static final String JSON_META = "meta";
    private static final String JSON_AUTHORS = "authors";
    private static final String JSON_TAGS = "tags";
    private static final String JSON_COUNT = "count";
    private static final String JSON_URL = "url";

    /**
     * Intent extra keys written by load and read by initParams.
     */
    private static final String PARAM_QUERY = "PARAM_QUERY";
    private static final String PARAM_LAST_POST_ID = "PARAM_LAST_POST_ID";
    private static final String PARAM_ALL = "PARAM_ALL";

    private String mQuery;
    private String mLastPostId;
    /**
     * Result types requested from the server, derived from mLoadAll.
     */
    private String mLoadType;
    private boolean mLoadAll;

    public SearchService() {
        super("SearchService", SearchResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mQuery = intent.getStringExtra(PARAM_QUERY);
        mLastPostId = intent.getStringExtra(PARAM_LAST_POST_ID);
        mLoadAll = intent.getBooleanExtra(PARAM_ALL, false);
        // With the flag set the server is asked for all result types; otherwise only authors and
        // tags are requested.
        mLoadType = mLoadAll ? "all" : "authors,tags";
    }

    @Override
    public void handleLoad() throws JSONException, IOException {
        // Search goes through the v3 adapter, not the one PostsService uses.
        PostServiceCaller postServiceCaller = BaseApplication.getInstance().getRestAdapters().getRestV3Adapter().create(PostServiceCaller.class);

        Call<ResponseBody> searchCall = postServiceCaller.search(BaseApplication.getInstance().getDeviceTokenHeaderValue(), mLastPostId, mQuery, mLoadType, "dn-3-sk");
        Response<ResponseBody> response = searchCall.execute();

        if (response.isSuccessful()) {
            JSONObject body = getJSONObjectResponseFromBody(response);

            getRealm().beginTransaction();

            ArrayList<String> posts = new ArrayList<>();
            ArrayList<String> authors = new ArrayList<>();
            ArrayList<String> tags = new ArrayList<>();

            // getJSONArray throws JSONException when authors or tags is missing.
            JSONArray authorsArray = body.getJSONArray(JSON_AUTHORS);
            for (int i = 0; i < authorsArray.length(); i++) {
                // Authors and tags share the AuthorTagCategory model, so each is saved with its
                // type given explicitly.
                AuthorTagCategory categoryAuthor = AuthorTagCategory.parseJsonResponseAndSaveToRealm(authorsArray.getJSONObject(i), getRealm(), "author");
                authors.add(categoryAuthor.getObjectId());
            }

            JSONArray tagsArray = body.getJSONArray(JSON_TAGS);
            for (int i = 0; i < tagsArray.length(); i++) {
                AuthorTagCategory categoryTag = AuthorTagCategory.parseJsonResponseAndSaveToRealm(tagsArray.getJSONObject(i), getRealm(), "tag");
                tags.add(categoryTag.getObjectId());
            }

            // Starts from the flag, so a search limited to authors and tags never reports more
            // posts. When posts are present, a meta count above the number returned turns it off,
            // for example a count of 20 with 12 posts.
            boolean containsMorePosts = mLoadAll;
            String url = null;
            JSONArray postsArray;
            // Posts appear only when the server included them, and in that case meta must be
            // present too.
            if (body.has(JSON_POSTS)) {
                postsArray = body.getJSONArray(JSON_POSTS);
                for (int i = 0; i < postsArray.length(); i++) {
                    Post p = Post.parseJsonResponseAndSaveToRealm(postsArray.getJSONObject(i), getRealm());
                    posts.add(p.getId());
                }

                JSONObject meta = body.getJSONObject(JSON_META);
                if (meta.has(JSON_COUNT)) {
                    // check posts count
                    int countInMeta = meta.getInt(JSON_COUNT);
                    if (postsArray.length() < countInMeta) {
                        containsMorePosts = false;
                    }
                }

                if (meta.has(JSON_URL)) {
                    url = meta.getString(JSON_URL);
                }
            }

            getRealm().commitTransaction();

            SearchResponse searchResponse = new SearchResponse();
            searchResponse.containsMorePosts = containsMorePosts;
            searchResponse.postIds = posts;
            searchResponse.authorIds = authors;
            searchResponse.tagsIds = tags;
            searchResponse.url = url;
            // The query and paging state are added before the response is marked ok and posted.
            modifyResponseObject(searchResponse);
            searchResponse.setStatusOk();

            BaseApplication.postOnMain(searchResponse);

        } else {
            handleServerError(response);
        }

    }

    @Override
    public SearchResponse getResponseObject(Exception ex) {
        SearchResponse r = new SearchResponse(ex);
        modifyResponseObject(r);
        return r;
    }

    @Override
    public void modifyResponseObject(SearchResponse responseObject) {
        // True when a last post id was sent, meaning this page continues earlier results.
        responseObject.nextPageLoading = !TextUtils.isEmpty(mLastPostId);
        responseObject.query = mQuery;
    }


    /**
     * A null lastPostId asks for the first page; exceptions from building the Intent or starting
     * the service are printed and not rethrown.
     */
    public static void load(Context context, String query, String lastPostId, boolean loadAll) {
        Intent intent = null;
        try {
            intent = new Intent(context, SearchService.class);
            intent.putExtra(PARAM_QUERY, query);
            intent.putExtra(PARAM_LAST_POST_ID, lastPostId);
            intent.putExtra(PARAM_ALL, loadAll);
            context.startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An inner, non-static class: each instance belongs to a SearchService and takes its
     * containsMorePosts default from that service's mLoadAll. That default is what failure
     * responses keep, since they never set the field.
     */
    public class SearchResponse extends BaseResponse {
        public ArrayList<String> postIds;
        public ArrayList<String> authorIds;
        public ArrayList<String> tagsIds;
        public String url;
        public String query;
        public boolean containsMorePosts = mLoadAll;
        public boolean nextPageLoading = false;

        public SearchResponse() {
            super();
        }

        public SearchResponse(Exception ex) {
            super(ex);
        }
    }

}
