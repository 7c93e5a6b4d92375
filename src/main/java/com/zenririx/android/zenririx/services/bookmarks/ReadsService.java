/*
 * Loads the user's reading history page by page, in 7-day windows that step back in time. Each
 * page's posts are stored in Realm and ordered through readOrder. A fresh load starts at the
 * current time and clears old orderings. A next-page load resumes from the ReadsLoadState saved on
 * the logged user, which holds the last window date and the last post id used as a cursor inside a
 * window. Each page with posts posts a ReadsResponse on the main thread and saves the state for
 * the next page. Empty windows step back another 7 days recursively until two are counted, after
 * which the saved state gets false with no date or post id.
 */
package com.zenririx.android.zenririx.services.bookmarks;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.callers.PostServiceCaller;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.BaseIntentService;
import com.zenririx.android.zenririx.services.BaseResponse;
import com.zenririx.android.zenririx.utils.DateUtils;

import io.realm.RealmList;
import io.realm.RealmResults;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ReadsService extends BaseIntentService<ReadsService.ReadsResponse> {

    public static final String JSON_META = "meta";
    private static final String JSON_COUNT = "count";
    private static final String JSON_POSTS = "posts";

    private static final int NUMBER_OF_DAYS_FOR_PAGE = 7;
    private static final int NUMBER_OF_EMPTY_PAGES_TO_LOAD = 2;
    private static final String PARAM_NEXT_PAGE_LOAD = "PARAM_NEXT_PAGE_LOAD";

    /**
     * Per-request state, set in initParams before handleLoad runs.
     */
    private boolean mNextPageLoading;
    private Date mLastLoadDate;
    private int mEmptyLoadCount;
    private String mLastPostId;

    public static class ReadsLoadState {
        public boolean containsMorePosts = true;
        public Date lastLoadDate;
        public String lastPostId;
    }

    public ReadsService() {
        super("PostsService", ReadsResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        // The assignment inside the condition both stores the extra and branches on it. Only
        // next-page loads read the saved state.
        if (mNextPageLoading = intent.getBooleanExtra(PARAM_NEXT_PAGE_LOAD, false)){
            ReadsLoadState state = BaseApplication.getInstance().getAppData().getLoggedUser().getReadLoadState(this);
            mLastLoadDate = state.lastLoadDate;
            mLastPostId = state.lastPostId;
        } else {
            mLastLoadDate = new Date();
            mLastPostId = null;
        }
        mEmptyLoadCount = 0;
    }

    @Override
    public void handleLoad() throws JSONException, IOException {
        PostServiceCaller bootCaller = BaseApplication.getInstance().getRestAdapters().getRestAdapter().create(PostServiceCaller.class);
        loadReads(bootCaller, mLastLoadDate);
    }

    @Override
    public ReadsResponse getResponseObject(Exception e) {
        ReadsResponse response = new ReadsResponse(e);
        modifyResponseObject(response);

        return response;
    }

    @Override
    public void modifyResponseObject(ReadsResponse response) {
        response.nextPageLoading = mNextPageLoading;
    }

    public class ReadsResponse extends BaseResponse {
        public boolean nextPageLoading = false;

        public ReadsResponse(Exception exception) {
            super(exception);
        }

        public ReadsResponse() {
        }
    }

    private void loadReads(PostServiceCaller caller, Date lastLoadDate) throws IOException, JSONException {

        if (!BaseApplication.getInstance().isUserLoggedIn()){
            return;
        }

        String start_date = "";
        // For today, the window ends at the current moment. Otherwise it ends at midnight after
        // the given day. For example, from day D at 15:00, not today, the window runs from
        // midnight starting day D−6 to midnight starting day D+1, which is 7 full days.
        if (DateUtils.isToday(lastLoadDate)) {
            start_date = getFormattedDate(lastLoadDate);
        } else {
            start_date = getFormattedDate(getTopIntervalFromDate(lastLoadDate));
        }
        String end_date = getFormattedDate(getBottomIntervalFromDate(lastLoadDate));

        // mLastPostId is the cursor inside the current window. It is null on a fresh load.
        Call<ResponseBody> responseBodyCall = caller.getReads(BaseApplication.getInstance().getAuthTokenHeaderValue(), mLastPostId, end_date, start_date, "dn-3-sk");
        Response<ResponseBody> response = responseBodyCall.execute();

        if (response.isSuccessful()){
            if (!BaseApplication.getInstance().isUserLoggedIn()){
                return;
            }

            // The first-page clearing, saving the posts and assigning readOrder all happen inside
            // this one transaction.
            getRealm().beginTransaction();

            if (!mNextPageLoading){
                clearAllReads();
            }

            JSONObject data = getJSONObjectResponseFromBody(response);
            if (containsPosts(data)){
                // Assigned positions continue after the existing ones. For example, if the last
                // read post has readOrder 19, a page of 10 gets 20 to 29.
                int readPosition = getNextReadPosition();

                RealmList<Post> posts = new RealmList<>();

                JSONArray postsArray =  data.getJSONArray(JSON_POSTS);
                String lastPostId = null;

                Log.e("reader", "postsCount " + postsArray.length());

                for (int i = 0; i < postsArray.length(); i++){
                    JSONObject postObject =  postsArray.getJSONObject(i);
                    Post post = Post.parseJsonResponseAndSaveToRealm(postObject, getRealm());

                    posts.add(post);

                    // Posts that already have an order keep it.
                    if (post.readOrder == null){
                        post.readOrder = readPosition + i;
                    }

                    if (i == postsArray.length() - 1){ // last post on page
                        lastPostId = post.getId();
                    }
                }

                getRealm().commitTransaction();
                ReadsResponse readsResponse = new ReadsResponse();

                // If there is another page, the same window date is kept with the last post id as
                // the cursor. If not, the state moves the window back 7 days and clears the
                // cursor.
                if (existsNextPage(data)){
                    BaseApplication.getInstance().getAppData().getLoggedUser().setReadLoadStateData(this, true, lastLoadDate, lastPostId);
                } else {
                    BaseApplication.getInstance().getAppData().getLoggedUser().setReadLoadStateData(this, true, getNextEndDate(lastLoadDate), null);
                }

                modifyResponseObject(readsResponse);
                readsResponse.setStatusOk();
                BaseApplication.postOnMain(readsResponse);
            } else { // no posts in this interval, go to previous page
                getRealm().commitTransaction();

                // A window counts as empty only when it was not being paged through with a cursor.
                if (TextUtils.isEmpty(mLastPostId)){
                    mEmptyLoadCount++;
                }
                mLastPostId = null;
                if (mEmptyLoadCount >= NUMBER_OF_EMPTY_PAGES_TO_LOAD){
                    ReadsResponse readsResponse = new ReadsResponse();
                    BaseApplication.getInstance().getAppData().getLoggedUser().setReadLoadStateData(this, false,  null, null);
                    modifyResponseObject(readsResponse);
                    readsResponse.setStatusOk();
                    BaseApplication.postOnMain(readsResponse);
                } else {
                    // The cursor is cleared before recursing, so every further empty window
                    // increases the count. Recursion therefore ends after at most three requests
                    // in total.
                    loadReads(caller, getNextEndDate(lastLoadDate));
                }
            }
        } else {
            handleServerError(response);
        }
    }

    /**
     * Moves the date back exactly 7 days and keeps its time of day.
     */
    private Date getNextEndDate(Date lastLoadDate){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(lastLoadDate);
        calendar.add(Calendar.DAY_OF_YEAR, -NUMBER_OF_DAYS_FOR_PAGE);
        return calendar.getTime();
    }

    /**
     * For example, from day D at 15:00 this returns midnight starting day D−6.
     */
    private Date getBottomIntervalFromDate(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, -(NUMBER_OF_DAYS_FOR_PAGE - 1));
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * For example, from day D at 15:00 this returns midnight starting day D+1.
     */
    private Date getTopIntervalFromDate(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private boolean containsPosts(JSONObject root) throws JSONException {
        JSONArray postsArray = root.getJSONArray(JSON_POSTS);
        return postsArray.length() > 0;
    }

    /**
     * Returns false only when meta has a count and the page holds fewer posts than that count. In
     * every other case it returns true.
     */
    private boolean existsNextPage(JSONObject root) throws JSONException {
        JSONObject meta = root.getJSONObject(JSON_META);
        JSONArray postsArray = root.getJSONArray(JSON_POSTS);
        if (meta.has(JSON_COUNT)){
            int number = meta.getInt(JSON_COUNT);
            if (postsArray.length() < number){
                return false;
            }
        }
        return true;
    }

    /**
     * Must run inside an open transaction, since it bulk-writes readOrder = null on all read
     * posts. It does so only when there is no cursor.
     */
    private void clearAllReads(){
        RealmResults<Post> posts = Post.getReadPosts(getRealm());
        if (TextUtils.isEmpty(mLastPostId)){
            posts.setValue("readOrder", null);
        }
    }

    /**
     * Returns 0 for a fresh load. For a next page, it returns one past the readOrder of the last
     * entry in getReadPosts.
     */
    private int getNextReadPosition(){
        RealmResults<Post> readPosts = Post.getReadPosts(getRealm());
        int position = 0;
        if (mNextPageLoading){
            position = readPosts.get(readPosts.size() - 1).readOrder + 1;
        }
        return position;
    }

    /**
     * Returns an empty string if formatting fails.
     */
    public static String getFormattedDate(Date date) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", DateUtils.getLocale());
            return sdf.format(date);
        } catch (Exception e) {
            return "";
        }
    }

    public static void loadReads(Context context){
        try {
            context.startService(new Intent(context, ReadsService.class));
        } catch (Exception ignored){
        }
    }

    /**
     * Same as loadReads, but the extra makes initParams resume from the saved state instead of the
     * current time.
     */
    public static void loadReadsNextPage(Context context){
        try {
            Intent intent = new Intent(context, ReadsService.class);
            intent.putExtra(PARAM_NEXT_PAGE_LOAD, true);
            context.startService(intent);
        } catch (Exception ignored){
        }
    }
}
