/*
 * Fetches posts for read-later bookmarks page by page until a page yields audio, then tells the UI
 * on the main thread and refreshes the audio session queue. handleLoad walks bookmarks in batches
 * of 15 using afterId as the cursor. It calls loadPosts for any bookmark still missing its post,
 * and loadPosts saves the fetched posts to Realm. The application-wide flag
 * mContainsMoreBookmarkAudioPostsToLoad is cleared once no bookmarks remain, and
 * loadNextAudioBookmarks checks it before starting the service again.
 */
package com.zenririx.android.zenririx.services.posts;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.callers.PostServiceCaller;
import com.zenririx.android.zenririx.data.realm.Bookmark;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.BaseIntentService;
import com.zenririx.android.zenririx.ui.audio.AudioSessionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class BookmarksAudioService extends BaseIntentService<BookmarksAudioService.BookmarksAudioResponse> {

    private static final String JSON_POSTS = "posts";
    public static final int NUMBER_OF_BOOKMARKS_TO_LOAD_NEXT_PAGE = 10;


    public BookmarksAudioService()
    {
        super("BookmarksAudioService", BookmarksAudioResponse.class);
    }

    @Override
    public void initParams(Intent intent) {

    }

    @Override
    public void handleLoad() throws JSONException, IOException {


        PostServiceCaller postServiceCaller = BaseApplication.getInstance().getRestAdapters().getRestAdapter().create(PostServiceCaller.class);

        // Resumes after the last audio bookmark already known; with none known, paging starts from
        // the first bookmark.
        List<Bookmark> lastReadLater = Bookmark.getAudioBookmarkPosts(getRealm());
        String afterId = lastReadLater.isEmpty() ? null : lastReadLater.get(lastReadLater.size()-1).getBookmarkId();


        // page through read-later bookmarks until a page with audio posts is found
        do
        {
            // Each pass reads up to 15 read-later bookmarks after the afterId cursor; each branch
            // below either returns or moves afterId past the batch, so the loop ends once a batch
            // comes back empty.
            List<Bookmark> readLaterBookmarks = Bookmark.getReadLaterBookmarksForAudioLoad(getRealm(), 15 , afterId);
            List<String> postIds = new ArrayList<>();

            // With no bookmarks left, the shared flag is cleared so later loadNextAudioBookmarks
            // calls no longer start the service.
            if (readLaterBookmarks.isEmpty())
            {

                BookmarksAudioResponse response = new BookmarksAudioResponse();
                response.containsMorePosts = false;

                BaseApplication.getInstance().getAppData().mContainsMoreBookmarkAudioPostsToLoad = false;

                modifyResponseObject(response);
                response.setStatusOk();
                BaseApplication.postOnMain(response);
                return;
            }

            for (Bookmark b : readLaterBookmarks) {
                if (!b.containsPost()) {
                    postIds.add(b.getRemoteId());
                }
            }

            // Only bookmarks without a stored post are fetched; a batch whose posts are all
            // present moves the cursor on without the audio check below.
            if (!postIds.isEmpty())
            {
                if (loadPosts(postServiceCaller, postIds))
                {
                    // Refreshing the Realm makes the posts just committed by loadPosts visible to
                    // the bookmarks read below.
                    getRealm().refresh();
                }
                else
                {
                    // loadPosts reported a server error other than post-not-found, so the load
                    // ends here without posting a response.
                    return;
                }
            }
            else {
                afterId = readLaterBookmarks.get(readLaterBookmarks.size() - 1).getBookmarkId();
                continue;
            }

            boolean containsAudioPosts = false;

            for (Bookmark bookmark  : readLaterBookmarks) {
                // Bookmarks whose post is still absent after the fetch are added to the shared
                // ignore list.
                if (bookmark.getPost() == null)
                {
                    BaseApplication.getInstance().mBookmarkAudioPostIdsIgnoreList.add(bookmark.getRemoteId());
                }

                if (bookmark.getAudio() != null)
                {
                    containsAudioPosts = true;
                }
            }

            if (containsAudioPosts)
            {
                BookmarksAudioResponse response = new BookmarksAudioResponse();

                response.containsMorePosts = true;

                modifyResponseObject(response);
                response.setStatusOk();
                BaseApplication.postOnMain(response);

                AudioSessionManager.updatePlayingPostQueIfNeeded(BookmarksAudioService.this, getRealm());
                return;
            }
            else
            {

                afterId = readLaterBookmarks.get(readLaterBookmarks.size()-1).getBookmarkId();
            }
        }
        while(true);

    }




    @Override
    public void modifyResponseObject(BookmarksAudioResponse response) {
        // Every response from this service has nextPageLoading set, error responses from
        // getResponseObject included.
        response.nextPageLoading = true;
    }

    @Override
    public BookmarksAudioResponse getResponseObject(Exception e) {
        BookmarksAudioResponse response = new BookmarksAudioResponse(e);
        modifyResponseObject(response);
        return response;
    }

    /**
     * Requests all ids in one call, joined with commas (["a","b"] becomes "a,b"). Each returned
     * post is saved in its own transaction. A post-not-found error puts every requested id on the
     * ignore list and still returns true, so paging continues. Any other error returns false.
     */
    private boolean loadPosts(PostServiceCaller postServiceCaller, List<String> postIds) throws JSONException, IOException {
        String ids = TextUtils.join(",", postIds);
        Response<ResponseBody> postServiceResponse = postServiceCaller.getPostsForIds(BaseApplication.getInstance().getDeviceTokenHeaderValue(), ids, "dn-3-sk").execute();

        if (postServiceResponse.isSuccessful()) {
            JSONObject jsonObject = getJSONObjectResponseFromBody(postServiceResponse);
            JSONArray postsArray = jsonObject.getJSONArray(JSON_POSTS);

            for (int i = 0; i < postsArray.length(); i++) {
                JSONObject postJsonObject = postsArray.getJSONObject(i);
                getRealm().beginTransaction();
                Post.parseJsonResponseAndSaveToRealm(postJsonObject, getRealm());
                getRealm().commitTransaction();
            }
        } else {
            if (handleServerError(postServiceResponse).isPostNotFound()) {
                BaseApplication.getInstance().mBookmarkAudioPostIdsIgnoreList.addAll(postIds);
            } else {
                return false;
            }
        }
        return true;
    }


    /**
     * Starts the service only while more bookmark audio posts are flagged as loadable; any
     * exception while starting it is printed and swallowed.
     */
    public static void loadNextAudioBookmarks(Context context) {

        try {
            if (BaseApplication.getInstance().getAppData().mContainsMoreBookmarkAudioPostsToLoad) {

                Intent intent = new Intent(context, BookmarksAudioService.class);
                context.startService(intent);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public class BookmarksAudioResponse extends PostsService.PostsResponse
    {
        public BookmarksAudioResponse(Exception e) {
            super(e);
        }

        public BookmarksAudioResponse() {
            super();
        }
    }


}
