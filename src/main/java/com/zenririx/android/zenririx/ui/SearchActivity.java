/*
 * Lets the user type a query, waits one second after the last edit, and asks SearchService to load
 * matches once the text has at least three characters. Results arrive as a sticky EventBus
 * SearchResponse; its author, tag and post id lists are stored and turned by showData into a flat
 * list of ListItem rows for SearchAdapter. Realm is opened in onStart and closed in onStop, and
 * EventBus registration spans onResume to onPause, so showData and the subscribers run only while
 * the Realm instance is open. In load-all mode, scrolling near the end requests the next page
 * after the last loaded post id. Beam listing sessions are started when results or the screen come
 * back and are ended on any text edit.
 */
package com.zenririx.android.zenririx.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.AdData;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.data.realm.BeamListingSession;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.bookmarks.BookmarkSyncService;
import com.zenririx.android.zenririx.services.follows.TopicFollowUnfollowService;
import com.zenririx.android.zenririx.services.posts.SearchService;
import com.zenririx.android.zenririx.ui.adapters.ArticlesAdapter;
import com.zenririx.android.zenririx.ui.articles.ArticleDetailActivity;
import com.zenririx.android.zenririx.ui.articles.ArticlesActivity;
import com.zenririx.android.zenririx.ui.audio.AudioPlayerService;
import com.zenririx.android.zenririx.ui.login.RegisterLauncherActivity;
import com.zenririx.android.zenririx.ui.menu.SettingsFragment;
import com.zenririx.android.zenririx.ui.viewholders.AdvertisingViewHolder;
import com.zenririx.android.zenririx.ui.viewholders.ArticleViewHolder;
import com.zenririx.android.zenririx.ui.viewholders.AuthorTagViewHolder;
import com.zenririx.android.zenririx.ui.viewholders.FooterLogoViewHolder;
import com.zenririx.android.zenririx.utils.KeyboardUtils;
import com.zenririx.android.zenririx.utils.NetworkingUtils;
import com.zenririx.android.zenririx.utils.TalkBackUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchActivity extends BaseActivity implements BaseActivity.OpenLoginHandler {

    /**
     * Intent extra read in onCreateActivity; when true, scroll paging is enabled and the flag is
     * passed to every first-page SearchService.load call.
     */
    private static final String PARAM_LOAD_ALL = "PARAM_LOAD_ALL";
    private static final int ACTIVITY_MANUAL_REGISTER_LAUNCHER = 1;

    /**
     * Keys used to carry the loaded ids and query across activity recreation, so a rotated screen
     * can rebuild its rows without a new request.
     */
    private static final String BUNDLE_LOADED_AUTHORS = "BUNDLE_LOADED_AUTHORS";
    private static final String BUNDLE_LOADED_TAGS = "BUNDLE_LOADED_TAGS";
    private static final String BUNDLE_LOADED_POSTS = "BUNDLE_LOADED_POSTS";
    private static final String BUNDLE_LOADED_DATA_QUERY = "BUNDLE_LOADED_DATA_QUERY";
    private static final String BUNDLE_CONTAINS_MORE_POSTS = "BUNDLE_CONTAINS_MORE_POSTS";

    private static final String BUNDLE_BEAM_SESSION_ID = "BUNDLE_BEAM_SESSION_ID";
    private static final String BUNDLE_BEAM_URL = "BUNDLE_BEAM_URL";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefresh;

    @BindView(R.id.search_edittext)
    EditText mEditText;

    @BindView(R.id.close)
    ImageView mClear;

    @BindView(R.id.close_click)
    View mClearClick;

    @BindView(R.id.holder)
    LinearLayout mHolder;

    @BindView(R.id.recycler)
    RecyclerView mRecycler;

    @BindView(R.id.no_data_holder)
    View mNoDataHolder;

    @BindView(R.id.no_data_image)
    ImageView mNoDataImage;

    @BindView(R.id.no_data_title)
    TextView mNoDataTitle;

    @BindView(R.id.no_data_subtitle_one)
    TextView mNoDataSubtitleOne;

    @BindView(R.id.no_data_subtitle_two)
    TextView mNoDataSubtitleTwo;

    @BindView(R.id.no_data_subtitle_three)
    TextView mNoDataSubtitleThree;

    @BindView(R.id.toolbar_holder)
    View mToolbarHolder;

    private Realm mRealm;
    private SearchAdapter mSearchAdapter;

    private boolean mLoadAll;

    private Runnable mSearchRunnable;
    /**
     * Debounce delay in milliseconds between the last text edit and the load; each edit cancels
     * the pending runnable and schedules a new one.
     */
    private final long SEARCH_DELAY = 1000;
    /**
     * Bound to the main looper so the debounced search touches views on the UI thread; onDestroy
     * removes its pending callbacks.
     */
    private final Handler mSearchHandler = new Handler(Looper.getMainLooper());

    /**
     * Starts true so a fresh result list ends with a loader row; each successful response
     * overwrites it, and showData uses it to pick the loader row or the footer logo.
     */
    private boolean mContainsMorePosts = true;
    /**
     * Set right after a request is sent and cleared first thing in onSearchResponse; loadData and
     * loadNextPage do nothing while it is true, so only one request is in flight.
     */
    private boolean mIsLoading = false;

    /**
     * Null means nothing is loaded and the popular defaults are shown; an empty list means the
     * search had no hits in that group. showData reads all three lists once the author list is
     * non-null, so they are assigned together in onSearchResponse and cleared together in
     * clearLoad.
     */
    private ArrayList<String> mLoadedAuthorIds;
    private ArrayList<String> mLoadedTagsIds;
    private ArrayList<String> mLoadedPostsIds;
    /**
     * The query whose results are on screen; used to skip a reload of the same text on reconnect,
     * to accept only matching next-page responses, and as the query for the next page.
     */
    private String mLoadedDataQuery;

    /**
     * Index of the first post row, read by the layout setup through FirstPostPositionInterface.
     * Example: two authors and no tags give author header at 0, authors at 1 and 2, posts header
     * at 3, so the value becomes 4. It stays -1 until a posts group is shown and keeps its old
     * value when later results have no posts.
     */
    private int mFirstPostPosition = -1;

    private String mBeamListingSessionId;
    private String mBeamTrackingUrl;

    @Override
    public int getLayoutXml() {
        return R.layout.activity_search;
    }

    @Override
    public boolean shouldShowSmallAudioPlayerInActivity() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);

        // Logged only on first creation, so recreation after rotation does not count as another
        // opening.
        if (savedInstanceState == null) {
            BaseApplication.getInstance().getAnalyticsTrackers().logSearchOpen();
        }
    }

    @Override
    public void onCreateActivity(@Nullable Bundle savedInstanceState) {
        ButterKnife.bind(this);
        setupToolbarWithBack(mToolbar, null);
        mLoadAll = getIntent().getBooleanExtra(PARAM_LOAD_ALL, false);
        mToolbar.setElevation(0);
        updateColors();

        // Focus is requested in a posted runnable so it happens after the view is attached; the
        // keyboard is shown 100 ms later, once the field can take focus.
        mEditText.post(new Runnable() {
            @Override
            public void run() {
                mEditText.requestFocus();
            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(SearchActivity.this, mEditText);
            }
        }, 100);

        mSearchAdapter = new SearchAdapter(this);
        ((SimpleItemAnimator) mRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        // The layout setup gets a live callback rather than a number because mFirstPostPosition
        // changes each time showData rebuilds the rows.
        setupStaggeredArticlesAdapter(mRecycler, new FirstPostPositionInterface() {
            @Override
            public int getFirstPosition() {
                return mFirstPostPosition;
            }
        }, mSearchAdapter.getViewTypesWithoutBottomDivider());
        mRecycler.setAdapter(mSearchAdapter);
        setupSearchListener();

        // Swipe gestures are disabled; the widget serves only as a progress indicator driven
        // through setRefreshing.
        mSwipeRefresh.setEnabled(false);

        // Restoring state
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(BUNDLE_LOADED_AUTHORS)) {
                mLoadedAuthorIds = savedInstanceState.getStringArrayList(BUNDLE_LOADED_AUTHORS);
            }
            if (savedInstanceState.containsKey(BUNDLE_LOADED_TAGS)) {
                mLoadedTagsIds = savedInstanceState.getStringArrayList(BUNDLE_LOADED_TAGS);
            }
            if (savedInstanceState.containsKey(BUNDLE_LOADED_POSTS)) {
                mLoadedPostsIds = savedInstanceState.getStringArrayList(BUNDLE_LOADED_POSTS);
            }
            if (savedInstanceState.containsKey(BUNDLE_LOADED_DATA_QUERY)) {
                mLoadedDataQuery = savedInstanceState.getString(BUNDLE_LOADED_DATA_QUERY);
            }

            // These three are read without a containsKey check because onSaveInstanceState always
            // writes them, even when the strings are null.
            mContainsMorePosts = savedInstanceState.getBoolean(BUNDLE_CONTAINS_MORE_POSTS);
            mBeamListingSessionId = savedInstanceState.getString(BUNDLE_BEAM_SESSION_ID);
            mBeamTrackingUrl = savedInstanceState.getString(BUNDLE_BEAM_URL);
        }

        // Paging is attached only in load-all mode. mLoadAll is read from the intent above, so a
        // play-from-search launch that sets it later in this method gets no paging listener.
        if (mLoadAll) {
            mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) mRecycler.getLayoutManager();
                    if (layoutManager != null) {
                        // Returns one last-visible position per span of the staggered grid; only
                        // the first span's value is compared below.
                        int[] positions = layoutManager.findLastVisibleItemPositions(null);

                        if (positions.length > 0) {
                            // With more than 7 rows the next page loads once the first span's last
                            // visible row reaches count minus 6; for 20 rows that is position 14
                            // or later. With 7 rows or fewer, only the last row triggers it. The
                            // count includes headers, ads and the loader row.
                            if (mSearchAdapter.getItemCount() > 7) {
                                if (positions[0] < mSearchAdapter.getItemCount() - 6) {
                                    return;
                                }
                            } else {
                                if (positions[0] < mSearchAdapter.getItemCount() - 1) {
                                    return;
                                }
                            }

                            // A non-empty post list is required because loadNextPage takes its
                            // cursor from the last loaded post id.
                            if (!mIsLoading && mContainsMorePosts && !mSwipeRefresh.isRefreshing()
                                    && mLoadedPostsIds != null && !mLoadedPostsIds.isEmpty()) {
                                loadNextPage();
                            }
                        }
                    }
                }
            });
        }

        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // The keyboard search action loads at once instead of waiting for the debounce;
                // the pending debounced run then finds mIsLoading set or a finished load and adds
                // at most one more request.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    launchLoadIfNeeded();
                    return true;
                }
                return false;
            }
        });

        updateClearButtonVisibility();

        mNoDataImage.setImageResource(R.drawable.shooty_search);

        // A media play-from-search intent is handled only on first creation: it turns on load-all,
        // fills the field with the query and loads it, then forwards the query to the media
        // session to start playback. TextUtils.isEmpty also covers a missing QUERY extra, for
        // which getString returns null.
        if (savedInstanceState == null) {
            if (MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH.equals(getIntent().getAction())) {
                mLoadAll = true;
                String query = "";
                Bundle extras = getIntent().getExtras();
                if (extras != null) {
                    query = extras.getString(SearchManager.QUERY);

                    if (!TextUtils.isEmpty(query)) {
                        mEditText.setText(query);
                        mEditText.setSelection(query.length());
                        launchLoadIfNeeded();
                    }
                }

                // Playback is requested even when no query text was found, with whatever value
                // query holds at this point.
                BaseApplication.getInstance().getAudioManager()
                        .getMediaSession()
                        .getController()
                        .getTransportControls()
                        .playFromSearch(query, getIntent().getExtras());
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Lists are written only when non-null, so after restore a missing key leaves them null
        // and the popular defaults are shown again.
        if (mLoadedAuthorIds != null) {
            outState.putStringArrayList(BUNDLE_LOADED_AUTHORS, mLoadedAuthorIds);
        }
        if (mLoadedTagsIds != null) {
            outState.putStringArrayList(BUNDLE_LOADED_TAGS, mLoadedTagsIds);
        }
        if (mLoadedPostsIds != null) {
            outState.putStringArrayList(BUNDLE_LOADED_POSTS, mLoadedPostsIds);
        }
        if (mLoadedDataQuery != null) {
            outState.putString(BUNDLE_LOADED_DATA_QUERY, mLoadedDataQuery);
        }

        outState.putBoolean(BUNDLE_CONTAINS_MORE_POSTS, mContainsMorePosts);
        outState.putString(BUNDLE_BEAM_SESSION_ID, mBeamListingSessionId);
        outState.putString(BUNDLE_BEAM_URL, mBeamTrackingUrl);
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();
        updateColors();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        KeyboardUtils.hideKeyboard(this);
        // Drops a pending debounced search so it cannot start a load after the activity is gone.
        mSearchHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opened here and closed in onStop; onResume's showData and the Realm reads in the adapter
        // depend on this instance being open.
        mRealm = Realm.getDefaultInstance();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are rebuilt from the stored ids because onStop cleared the adapter and closed the
        // Realm the old rows came from.
        showData();
        updateClearButtonVisibility();
        createBeamEvent();
        startBeamListingTimer();
        // All subscribers are sticky, so a response posted while the screen was paused is
        // delivered on this register call; each handler removes its event so it is not delivered
        // again on the next resume.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopBeamListingTimer();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }

        // Releases rows that hold objects from the Realm just closed; onResume rebuilds them with
        // the new instance.
        mSearchAdapter.clearData();
    }

    @Override
    public void openLogin() {
        RegisterLauncherActivity.startActivity(this, ACTIVITY_MANUAL_REGISTER_LAUNCHER, true);
    }

    @Override
    public void openLoginForFollow(@NonNull AuthorTagCategory authorTagCategory) {
        openLogin();
    }

    @Override
    public void openLoginForBookmark(@NonNull String postId) {
        openLogin();
    }

    @OnClick(R.id.close)
    void onClearClick() {
        mEditText.setText("");
        // Clearing the text also fires the text watcher, which calls clearLoad again and ends the
        // beam session.
        clearLoad();
    }

    @OnClick(R.id.no_data_subtitle_three)
    void onWriteUsClick() {
        String subject = getString(R.string.settings_other_help_no_search_results);
        String sendTo = "support@mail.example";
        // The current search text is appended to the help mail body so the request names the query
        // that found nothing.
        String body = getString(R.string.settings_other_help_no_search_results_looking_string) +
                " " + mEditText.getText().toString();
        SettingsFragment.sendHelpEmail(this, subject, sendTo, body);
    }

    @Override
    public void onNetworkConnected(boolean isConnected) {
        super.onNetworkConnected(isConnected);
        if (isConnected) {
            // On reconnect a search is started only for text of at least 3 characters whose
            // results are not already shown.
            if (mEditText.length() >= 3) {
                if (!mEditText.getText().toString().equals(mLoadedDataQuery)) {
                    mSwipeRefresh.setRefreshing(true);
                    loadData();
                }
            }
        }
    }

    @Override
    public String getBeamListingSessionId() {
        return mBeamListingSessionId;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAudioCallback(@NonNull AudioPlayerService.AudioPlaybackCallback callback) {
        handleAudioCallback(callback);
        // Removed after handling so the same sticky event is not processed again when the activity
        // re-registers.
        EventBus.getDefault().removeStickyEvent(callback);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOnTopicFollowUnfollow(@NonNull TopicFollowUnfollowService.FollowResponse response) {
        if (!response.isOk()) {
            response.showNetworkError(this);
        }

        // Rebinds every row so follow buttons show the new state, even after a failed request.
        mSearchAdapter.notifyDataSetChanged();
        EventBus.getDefault().removeStickyEvent(response);
    }

    /**
     * First, if the text changed while this request ran, a load for the current text starts
     * (mIsLoading was just cleared, so loadData proceeds); otherwise the spinner stops. Results
     * are then applied only if they still match: a next page only when its query equals
     * mLoadedDataQuery, a first page only when it equals the current text. Example: typing "cat"
     * then "cats" before the reply makes the "cat" response start a "cats" load and show nothing.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSearchResponse(@NonNull SearchService.SearchResponse response) {
        mIsLoading = false;

        if (!mEditText.getText().toString().equals(response.query)) {
            if (NetworkingUtils.isConnected(this)) {
                loadData();
            } else {
                mSwipeRefresh.setRefreshing(false);
            }
        } else {
            mSwipeRefresh.setRefreshing(false);
        }

        if (response.isOk()) {
            mContainsMorePosts = response.containsMorePosts;
            if (response.nextPageLoading) {
                if (response.query.equals(mLoadedDataQuery)) {
                    mLoadedPostsIds.addAll(response.postIds);
                    showData();
                }
            } else {
                if (response.query.equals(mEditText.getText().toString())) {
                    mBeamTrackingUrl = response.url;

                    // A new beam session is created only while resumed, and not when the current
                    // session already tracks the same listing url, as when the same query is
                    // reloaded; when paused, onResume creates it from mBeamTrackingUrl instead.
                    if (isActivityResumed()) {
                        boolean createBeamEvent = true;

                        if (mBeamListingSessionId != null) {
                            BeamListingSession session = BeamListingSession.find(mRealm, mBeamListingSessionId);
                            if (session != null) {
                                if (mBeamTrackingUrl.equals(session.getListingUrl())) {
                                    createBeamEvent = false;
                                }
                            }
                        }

                        if (createBeamEvent) {
                            createBeamEvent();
                        }
                    }

                    mLoadedAuthorIds = response.authorIds;
                    mLoadedTagsIds = response.tagsIds;
                    mLoadedPostsIds = response.postIds;
                    mLoadedDataQuery = response.query;
                    showData();

                    // A new result set always starts at the top; appended pages keep the scroll
                    // position.
                    mRecycler.scrollToPosition(0);
                }
            }
        } else {
            response.showNetworkError(this);
        }
        EventBus.getDefault().removeStickyEvent(response);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBookmarkChange(@NonNull BookmarkSyncService.OnBookmarkChange event) {
        // The refresh makes the shared Realm see the new bookmark state before only the matching
        // row is rebound.
        mRealm.refresh();
        mSearchAdapter.refreshPost(event.postId);
        EventBus.getDefault().removeStickyEvent(event);
    }

    private void launchLoadIfNeeded() {
        if (searchValueLengthEnoughForLoad() && NetworkingUtils.isConnected(this)) {
            mSwipeRefresh.setRefreshing(true);
            loadData();
        }
    }

    /**
     * While a request is in flight the call is ignored; onSearchResponse then reloads if the text
     * changed, so the newest text still gets loaded. Each request sent is logged to analytics.
     */
    private void loadData() {
        if (!mIsLoading) {
            if (searchValueLengthEnoughForLoad()) {
                mSwipeRefresh.setRefreshing(true);
                String query = mEditText.getText().toString();
                SearchService.load(this, query, null, mLoadAll);
                mIsLoading = true;
                BaseApplication.getInstance().getAnalyticsTrackers().logSearch(query);
            }
        }
    }

    /**
     * The cursor is the last loaded post id, so callers must make sure the list is non-empty.
     * Load-all is always passed as true because paging is only set up in load-all mode.
     */
    private void loadNextPage() {
        if (!mIsLoading) {
            String afterPostId = mLoadedPostsIds.get(mLoadedPostsIds.size() - 1);
            SearchService.load(this, mLoadedDataQuery, afterPostId, true);
            mIsLoading = true;
        }
    }

    /**
     * Nulling the lists makes showData fall back to the popular defaults; a request already in
     * flight is not cancelled.
     */
    private void clearLoad() {
        mSwipeRefresh.setRefreshing(false);
        mLoadedAuthorIds = null;
        mLoadedTagsIds = null;
        mLoadedPostsIds = null;
        mLoadedDataQuery = null;
        showData();
    }

    /**
     * Builds the rows group by group: each non-empty group gets a header and its items, in the
     * order authors, tags, posts. groupsCount is counted first so each header knows its place.
     * Example: 2 authors, 0 tags, 5 posts gives groupsCount 2, an authors header with index 0 and
     * a posts header with index 1.
     */
    private void showData() {
        if (someDataAreLoaded()) {
            // refresh pulls in data committed elsewhere, such as records saved by the search
            // service; it is skipped while a write transaction is open on this instance.
            if (!mRealm.isInTransaction()) {
                mRealm.refresh();
            }

            List<ListItem> data = new ArrayList<>();

            int groupsCount = 0;
            if (!mLoadedAuthorIds.isEmpty()) {
                groupsCount++;
            }
            if (!mLoadedTagsIds.isEmpty()) {
                groupsCount++;
            }
            if (!mLoadedPostsIds.isEmpty()) {
                groupsCount++;
            }

            int numberOfGroups = 0;

            if (!mLoadedAuthorIds.isEmpty()) {
                int resource;
                if (mLoadedAuthorIds.size() > 1) {
                    resource = R.string.search_authors_plural;
                } else {
                    resource = R.string.search_authors_singular;
                }
                data.add(ListItem.createHeader(getString(resource), 0, groupsCount, mLoadedAuthorIds.size()));
                numberOfGroups++;

                for (int i = 0; i < mLoadedAuthorIds.size(); i++) {
                    String id = mLoadedAuthorIds.get(i);
                    AuthorTagCategory authorTagCategory = AuthorTagCategory.find(mRealm, id, "author");
                    data.add(ListItem.createAuthorTagCategory(authorTagCategory, i, mLoadedAuthorIds.size()));
                }
            }

            if (!mLoadedTagsIds.isEmpty()) {
                int resource;
                if (mLoadedTagsIds.size() > 1) {
                    resource = R.string.search_tags_plural;
                } else {
                    resource = R.string.search_tags_singular;
                }
                data.add(ListItem.createHeader(getString(resource), numberOfGroups, groupsCount, mLoadedTagsIds.size()));
                numberOfGroups++;

                for (int i = 0; i < mLoadedTagsIds.size(); i++) {
                    String id = mLoadedTagsIds.get(i);
                    AuthorTagCategory authorTagCategory = AuthorTagCategory.find(mRealm, id, "tag");
                    data.add(ListItem.createAuthorTagCategory(authorTagCategory, i, mLoadedTagsIds.size()));
                }
            }

            // Taken before the posts header is added, so it equals the index of the first post.
            // Example: an author header and one author make data.size() 2; the posts header goes
            // to 2 and the first post to 3, which is 2 + 1.
            int insertedAdPosition = data.size() + 1; // Position of the first post

            if (!mLoadedPostsIds.isEmpty()) {
                int resource;
                if (mLoadedPostsIds.size() > 1) {
                    resource = R.string.search_posts_plural;
                } else {
                    resource = R.string.search_posts_singular;
                }
                data.add(ListItem.createHeader(getString(resource), numberOfGroups, groupsCount, mLoadedPostsIds.size()));

                mFirstPostPosition = data.size();
                for (String id : mLoadedPostsIds) {
                    Post post = Post.find(mRealm, id);
                    data.add(ListItem.createPost(post));
                }
            }

            // Checked before the loader or footer row is added, so it is empty exactly when all
            // three groups are empty, and then the no-results panel replaces the list.
            if (data.isEmpty()) {
                mNoDataHolder.setVisibility(View.VISIBLE);
                mRecycler.setVisibility(View.GONE);
            } else {
                mNoDataHolder.setVisibility(View.GONE);
                mRecycler.setVisibility(View.VISIBLE);
            }

            if (mContainsMorePosts) {
                data.add(ListItem.createLoading());
            } else {
                data.add(ListItem.createFooterLogo());
            }

            // Ad rows are placed among the list starting from the first post position, each
            // wrapped into a ListItem by the given function.
            ArticlesAdapter.addAdvertisingItems(this, data, insertedAdPosition, true, new Function<AdData.Ad, ListItem>() {
                @Override
                public ListItem apply(AdData.Ad advertising) {
                    return ListItem.createAdvertisingItem(advertising);
                }
            });

            mSearchAdapter.setData(data);
        } else {
            showDefaultItems();
        }
    }

    /**
     * Only the author list is checked because the three lists are always set and cleared together.
     */
    private boolean someDataAreLoaded() {
        return mLoadedAuthorIds != null;
    }

    /**
     * Popular tags are shown as a single group, index 0 of 1, so the header's TalkBack text adds
     * no position within groups.
     */
    private void showDefaultItems() {
        mNoDataHolder.setVisibility(View.GONE);
        mRecycler.setVisibility(View.VISIBLE);

        List<ListItem> data = new ArrayList<>();

        RealmResults<AuthorTagCategory> authorTagCategories = AuthorTagCategory.getPopularFollowOptionsTagsForSearch(mRealm);
        data.add(ListItem.createHeader(getString(R.string.search_popular), 0, 1, authorTagCategories.size()));

        for (int i = 0; i < authorTagCategories.size(); i++) {
            AuthorTagCategory authorTagCategory = authorTagCategories.get(i);
            data.add(ListItem.createAuthorTagCategory(authorTagCategory, i, authorTagCategories.size()));
        }

        mSearchAdapter.setData(data);
    }

    private void updateColors() {
        ColoringUtils.tintToolbar(this, mToolbar);

        ColoringUtils.tintToolbarCircleIcon(mClear);
        ColoringUtils.tintScreenBackground(mHolder);
        ColoringUtils.tintScreenBackground(mToolbarHolder);

        ColoringUtils.tintTextNormal(mNoDataTitle);
        ColoringUtils.tintTextNeutral90(mNoDataSubtitleOne);
        ColoringUtils.tintTextNeutral90(mNoDataSubtitleTwo);
        ColoringUtils.tintTextRedWhite(mNoDataSubtitleThree);
        ColoringUtils.ripple(mNoDataSubtitleThree);

        ColoringUtils.tintSwipeRefresh(mSwipeRefresh);
        ColoringUtils.tintTextNormal(mEditText);
        mEditText.setHintTextColor(BaseApplication.getInstance().getColoringUtils().getNeutral90Color());

        // The adapter is still null when this runs from onCreateActivity, which calls it before
        // creating the adapter.
        if (mSearchAdapter != null) {
            mSearchAdapter.notifyDataSetChanged();
        }
        ColoringUtils.tintArticleGridDivider(mRecycler);
    }

    /**
     * The watcher is attached in a posted runnable, so text set before it runs, such as the
     * play-from-search query set in onCreateActivity, does not trigger it.
     */
    private void setupSearchListener() {
        mEditText.post(new Runnable() {
            @Override
            public void run() {
                mEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Not needed
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Not needed
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        // Text under 3 characters clears the results at once; the debounced
                        // runnable below is still scheduled but checks the length again before
                        // loading.
                        if (editable.length() < 3) {
                            clearLoad();
                        }

                        // Cancelling the previous runnable makes only the last edit within
                        // SEARCH_DELAY start a load.
                        if (mSearchRunnable != null) {
                            mSearchHandler.removeCallbacks(mSearchRunnable);
                        }

                        mSearchRunnable = () -> {
                            if (searchValueLengthEnoughForLoad()) {
                                if (NetworkingUtils.isConnected(SearchActivity.this)) {
                                    mSwipeRefresh.setRefreshing(true);
                                    loadData();
                                }
                            }
                        };
                        mSearchHandler.postDelayed(mSearchRunnable, SEARCH_DELAY);

                        // Any edit ends the current beam listing session, since the listing it
                        // tracked no longer matches the text.
                        finishBeamListingSession();
                        updateClearButtonVisibility();
                    }
                });
            }
        });
    }

    private boolean searchValueLengthEnoughForLoad() {
        return mEditText.length() >= 3;
    }

    private void updateClearButtonVisibility() {
        if (mEditText.getText().length() > 0) {
            mClearClick.setVisibility(View.VISIBLE);
            TalkBackUtils.enableViewFromTalkBack(mClearClick);
        } else {
            // INVISIBLE keeps the button's space in the toolbar, and hiding it from TalkBack stops
            // an empty field from offering a clear action.
            mClearClick.setVisibility(View.INVISIBLE);
            TalkBackUtils.disableViewFromTalkBack(mClearClick);
        }
    }

    /**
     * Uses its own short-lived Realm instance, so it works even when mRealm is null; without a
     * tracking url from a response it does nothing.
     */
    private void createBeamEvent() {
        if (mBeamTrackingUrl != null) {
            Realm realm = Realm.getDefaultInstance();
            mBeamListingSessionId = BeamListingSession.createSession(realm, mBeamTrackingUrl);
            realm.close();
        }
    }

    private void finishBeamListingSession() {
        if (mBeamListingSessionId != null) {
            finishBeamSession();
            mBeamTrackingUrl = null;
            mBeamListingSessionId = null;
        }
    }

    /**
     * loadAll selects paging mode and is also passed to SearchService on every first-page request.
     */
    public static void startActivity(@NonNull AppCompatActivity activity, boolean loadAll) {
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra(PARAM_LOAD_ALL, loadAll);
        activity.startActivity(intent);
    }

    /**
     * One row of the search list. viewType picks the view holder: values 0 to 2 come from
     * Post.getListViewHolderType, and the other constants start at 3 so they do not collide with
     * those.
     */
    public static class ListItem {
        public static final int VIEW_TYPE_AUTHOR_TAG = 4;
        public static final int VIEW_TYPE_HEADER = 3;
        public static final int VIEW_TYPE_HEADER_DEFAULT = 7;
        public static final int VIEW_TYPE_LOADER = 5;
        public static final int VIEW_TYPE_FOOTER_LOGO = 6;
        public static final int VIEW_TYPE_ITEM_DEFAULT = 8;
        public static final int VIEW_TYPE_ADVERTISING = 9;

        int viewType;
        String headerName;
        AuthorTagCategory authorTagCategory;
        public AdData.Ad advertising;

        Post post;
        /**
         * Together with numberOfGroups this gives the header's spoken position, for example index
         * 1 of 3 is read as the second of three.
         */
        int groupIndex;         // 0 = first group, 1 = second group, ..., n = n. group
        int numberOfGroups;     // ex. 0 = no group, 2 = 2 groups
        int groupItemCount;
        /**
         * Boxed because only author and tag rows set it; other rows leave it null.
         */
        Integer itemIndexInGroup;

        public static ListItem createHeader(String headerName, int groupIndex, int numberOfGroups, int groupItemCount) {
            ListItem item = new ListItem();
            item.headerName = headerName;
            item.viewType = VIEW_TYPE_HEADER;
            item.groupIndex = groupIndex;
            item.numberOfGroups = numberOfGroups;
            item.groupItemCount = groupItemCount;
            return item;
        }

        public static ListItem createDefaultHeader(String headerName) {
            ListItem item = new ListItem();
            item.headerName = headerName;
            item.viewType = VIEW_TYPE_HEADER_DEFAULT;
            return item;
        }

        public static ListItem createAuthorTagCategory(AuthorTagCategory authorTagCategory, int itemIndexInGroup, int groupItemCount) {
            ListItem item = new ListItem();
            item.authorTagCategory = authorTagCategory;
            item.viewType = VIEW_TYPE_AUTHOR_TAG;
            item.itemIndexInGroup = itemIndexInGroup;
            item.groupItemCount = groupItemCount;
            return item;
        }

        public static ListItem createDefaultItem(AuthorTagCategory authorTagCategory) {
            ListItem item = new ListItem();
            item.authorTagCategory = authorTagCategory;
            item.viewType = VIEW_TYPE_ITEM_DEFAULT;
            return item;
        }

        public static ListItem createPost(Post post) {
            ListItem item = new ListItem();
            item.post = post;
            item.viewType = post.getListViewHolderType(false);
            // Large tiles are shown as small ones
            if (item.viewType == 1) {
                item.viewType = 0;
            }
            return item;
        }

        public static ListItem createFooterLogo() {
            ListItem item = new ListItem();
            item.viewType = VIEW_TYPE_FOOTER_LOGO;

            return item;
        }

        public static ListItem createLoading() {
            ListItem item = new ListItem();
            item.viewType = VIEW_TYPE_LOADER;

            return item;
        }

        public static ListItem createAdvertisingItem(AdData.Ad advertising) {
            ListItem item = new ListItem();
            item.viewType = VIEW_TYPE_ADVERTISING;
            item.advertising = advertising;

            return item;
        }
    }

    /**
     * Inner rather than static so row clicks can pass the activity's mLoadedPostsIds to the detail
     * screen.
     */
    public class SearchAdapter extends RecyclerView.Adapter {

        private List<ListItem> mData;
        private final Context mContext;

        public SearchAdapter(Context context) {
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Types 0 and 2 both use the small tile layout and 1 the large one; any type not
            // matched, including VIEW_TYPE_HEADER, falls to the final branch and gets a
            // HeaderViewHolder.
            if (viewType == ListItem.VIEW_TYPE_AUTHOR_TAG) {
                View v = LayoutInflater.from(mContext).inflate(R.layout.listitem_author_tag_row, parent, false);
                return new AuthorTagViewHolder(v);
            } else if (viewType == 1) {
                View v = LayoutInflater.from(mContext).inflate(R.layout.listitem_article_tile_large, parent, false);
                return new ArticleViewHolder(v);
            } else if (viewType == 0) {
                View v = LayoutInflater.from(mContext).inflate(R.layout.listitem_article_tile_small, parent, false);
                return new ArticleViewHolder(v);
            } else if (viewType == 2) {
                View v = LayoutInflater.from(mContext).inflate(R.layout.listitem_article_tile_small, parent, false);
                return new ArticleViewHolder(v);
            } else if (viewType == ListItem.VIEW_TYPE_FOOTER_LOGO) {
                View v = LayoutInflater.from(mContext).inflate(R.layout.listitem_list_footer_logo, parent, false);
                return new FooterLogoViewHolder(v);
            } else if (viewType == ListItem.VIEW_TYPE_LOADER) {
                View v = LayoutInflater.from(mContext).inflate(R.layout.listitem_loading, parent, false);
                return new ArticlesAdapter.LoaderViewHolder(v);
            } else if (viewType == ListItem.VIEW_TYPE_ITEM_DEFAULT) {
                View v = LayoutInflater.from(mContext).inflate(DefaultItemViewHolder.LAYOUT_RES, parent, false);
                return new DefaultItemViewHolder(v);
            } else if (viewType == ListItem.VIEW_TYPE_HEADER_DEFAULT) {
                View v = LayoutInflater.from(mContext).inflate(HeaderDefaultViewHolder.LAYOUT_RES, parent, false);
                return new HeaderDefaultViewHolder(v);
            } else if (viewType == ListItem.VIEW_TYPE_ADVERTISING) {
                View v = LayoutInflater.from(mContext).inflate(R.layout.listitem_list_advertising, parent, false);
                return new AdvertisingViewHolder(v);
            } else {
                View v = LayoutInflater.from(mContext).inflate(HeaderViewHolder.LAYOUT, parent, false);
                return new HeaderViewHolder(v);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return mData.get(position).viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int itemType = getItemViewType(position);
            ListItem item = mData.get(position);

            if (itemType == ListItem.VIEW_TYPE_AUTHOR_TAG) {
                AuthorTagViewHolder viewHolder = (AuthorTagViewHolder) holder;
                viewHolder.show(mContext, item.authorTagCategory, false, item.itemIndexInGroup, item.groupItemCount);
                // Non-post rows span the full grid width; post tiles are left to fill single
                // columns.
                setRowAsFullSize(viewHolder);
            } else if (itemType == 0 || itemType == 1 || itemType == 2) {
                ArticleViewHolder viewHolder = (ArticleViewHolder) holder;
                final Post post = item.post;
                boolean isLastItem = (position + 1) == getItemCount();
                viewHolder.show(mContext,
                        /* Title */ post.getTitle(),
                        /* Image URL */ post.getImageUrl(mContext, 0),
                        /* Tile icon */ post.getTileIcon(mContext),
                        /* Author string */ post.getAuthorsString(mContext),
                        /* Author for talkback */ post.getAuthorsContentDescription(mContext),
                        /* Last item */ isLastItem,
                        /* Is read */ post.isRead(),
                        /* Item type */ item.viewType,
                        /* Audio */ post.getAudio(),
                        /* Post ID */ post.getId(),
                        /* Published at */ post.getPublishedAt(),
                        null,
                        /* Is blog */ post.isBlog(),
                        /* Has comments */ post.hasCommentsEnabled(),
                        /* Comments count */ post.getCommentsCount(),
                        /* Comments talkback */ post.getCommentsTalkBackLabel(mContext),
                        false,
                        /* Title image */ post.getTitleImage(mContext),
                        /* Tile title */ post.getTileTitle(),
                        false);

                viewHolder.clickHolder.setOnClickListener(v -> {
                    // The post is reloaded before the detail screen opens, and the whole loaded id
                    // list goes with it so the detail screen gets the other search results too.
                    post.reloadPost();
                    ArticleDetailActivity.startActivity((AppCompatActivity) mContext, post.getId(), mLoadedPostsIds, null);
                });

                ArticleViewHolder.setupBookmarkIcon(viewHolder.bookmarkView, post, false);
            } else if (itemType == ListItem.VIEW_TYPE_LOADER) {
                ArticlesAdapter.LoaderViewHolder viewHolder = (ArticlesAdapter.LoaderViewHolder) holder;
                viewHolder.show();
                setRowAsFullSize(viewHolder);
            } else if (itemType == ListItem.VIEW_TYPE_FOOTER_LOGO) {
                FooterLogoViewHolder viewHolder = (FooterLogoViewHolder) holder;
                viewHolder.show();
                setRowAsFullSize(viewHolder);
            } else if (itemType == ListItem.VIEW_TYPE_ITEM_DEFAULT) {
                DefaultItemViewHolder viewHolder = (DefaultItemViewHolder) holder;
                viewHolder.show(item.authorTagCategory, position);
                setRowAsFullSize(viewHolder);
            } else if (itemType == ListItem.VIEW_TYPE_HEADER_DEFAULT) {
                HeaderDefaultViewHolder viewHolder = (HeaderDefaultViewHolder) holder;
                viewHolder.show(item.headerName);
                setRowAsFullSize(viewHolder);
            } else if (itemType == ListItem.VIEW_TYPE_ADVERTISING) {
                AdvertisingViewHolder viewHolder = (AdvertisingViewHolder) holder;
                viewHolder.showAdvertising(SearchActivity.this, item.advertising);
                setRowAsFullSize(viewHolder);
            } else {
                HeaderViewHolder viewHolder = (HeaderViewHolder) holder;
                viewHolder.show(item.headerName, item.groupIndex, item.numberOfGroups, item.groupItemCount);
                setRowAsFullSize(viewHolder);
            }
        }

        @Override
        public int getItemCount() {
            // Reports zero after clearData, so the RecyclerView shows no rows between onStop and
            // the next showData.
            return mData != null ? mData.size() : 0;
        }

        public void setData(List<ListItem> data) {
            mData = data;
            notifyDataSetChanged();
        }

        public void clearData() {
            mData = null;
            notifyDataSetChanged();
        }

        private void setRowAsFullSize(RecyclerView.ViewHolder viewHolder) {
            // The cast assumes the RecyclerView uses a StaggeredGridLayoutManager, as the scroll
            // listener in onCreateActivity also does.
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) viewHolder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }

        /**
         * Scans every row and keeps the last match; mData must be non-null. No match, for example
         * a post not in the results, leaves the list unchanged.
         */
        public void refreshPost(@Nullable String postId) {
            int refreshPosition = -1;
            for (int i = 0; i < mData.size(); i++) {
                ListItem item = mData.get(i);
                if (item.post != null && item.post.getId().equals(postId)) {
                    refreshPosition = i;
                }
            }

            if (refreshPosition != -1) {
                notifyItemChanged(refreshPosition);
            }
        }

        @NonNull
        public List<Integer> getViewTypesWithoutBottomDivider() {
            List<Integer> types = new ArrayList<>();
            types.add(ListItem.VIEW_TYPE_FOOTER_LOGO);
            types.add(ListItem.VIEW_TYPE_LOADER);
            types.add(ListItem.VIEW_TYPE_HEADER);
            types.add(ListItem.VIEW_TYPE_AUTHOR_TAG);
            types.add(ListItem.VIEW_TYPE_ITEM_DEFAULT);
            types.add(ListItem.VIEW_TYPE_HEADER_DEFAULT);
            return types;
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            public static final int LAYOUT = R.layout.listitem_search_header;

            @BindView(R.id.header_name)
            TextView headerName;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            public void show(String name, int groupIndex, int numberOfGroups, int groupItemCount) {
                ColoringUtils.tintTextNormal(headerName);
                headerName.setText(name);
                // The spoken label is built when TalkBack asks for it. Example: groupIndex 1,
                // numberOfGroups 3 and 4 items read as name, then " . 2 z 3", then the item-count
                // label; a single group omits the middle part.
                ViewCompat.setAccessibilityDelegate(headerName, new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View host, @NonNull AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(host, info);
                        String itemsLabel = TalkBackUtils.getContainsXItemsLabel(mContext, groupItemCount);
                        String ofItemsText = "";
                        if (numberOfGroups > 1) {
                            ofItemsText = " . " + ((groupIndex + 1) + " z " + numberOfGroups);
                        }
                        host.setContentDescription(name + ofItemsText + " . " + itemsLabel);
                    }
                });
            }
        }

        public class HeaderDefaultViewHolder extends RecyclerView.ViewHolder {

            public static final int LAYOUT_RES = R.layout.listitem_search_header_default;

            @BindView(R.id.header_name)
            TextView headerName;

            public HeaderDefaultViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            public void show(String name) {
                headerName.setText(name);
                ColoringUtils.tintTextNormal(headerName);
            }
        }

        public class DefaultItemViewHolder extends RecyclerView.ViewHolder {

            public static final int LAYOUT_RES = R.layout.listitem_single_line;

            @BindView(R.id.holder)
            View holder;

            @BindView(R.id.title)
            TextView title;

            @BindView(R.id.divider)
            View divider;

            public DefaultItemViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            public void show(AuthorTagCategory authorTagCategory, int position) {
                title.setText(authorTagCategory.getName());
                ColoringUtils.tintTextNormal(title);
                ColoringUtils.tintDivider(divider);
                ColoringUtils.ripple(holder);

                // The divider is hidden only on the adapter's last row.
                if (position == getItemCount() - 1) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }

                // Opens the article list for this author or tag using its name, object id and
                // type.
                holder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArticlesActivity.startActivity((AppCompatActivity) mContext,
                                authorTagCategory.getName(),
                                authorTagCategory.getObjectId(),
                                authorTagCategory.getType(),
                                null);
                    }
                });
            }
        }
    }
}
