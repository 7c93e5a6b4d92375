/*
 * Shows one audio listing (podcasts, audio posts, bookmarked audio or downloads), chosen by the
 * menu item passed to newInstance and hosted inside a parent NewAudioFragment. The list is rebuilt
 * from a Realm instance that exists only between onStart and onStop, so showItems and scroll
 * paging do nothing outside that window. load and loadNextPage start network fetches through the
 * services. onAudioLoadResponse and onBookmarksLoaded clear the spinner and paging guard, update
 * the flags and rebuild through showItems. The flags for loading, paging and visibility survive
 * recreation through saved state, while the menu item is always re-read from the arguments.
 */
package com.zenririx.android.zenririx.ui.menu;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.BaseFragment;
import com.zenririx.android.zenririx.MainActivity;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.realm.Bookmark;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.data.realm.PostAudioDownload;
import com.zenririx.android.zenririx.services.audio.AudioDownloader;
import com.zenririx.android.zenririx.services.bookmarks.BookmarksService;
import com.zenririx.android.zenririx.services.posts.AudioPodcastsService;
import com.zenririx.android.zenririx.services.posts.AudioPostsService;
import com.zenririx.android.zenririx.services.posts.BookmarksAudioService;
import com.zenririx.android.zenririx.services.posts.PostsService;
import com.zenririx.android.zenririx.ui.adapters.ArticlesAdapter;
import com.zenririx.android.zenririx.ui.adapters.ArticlesAdapter.ArticleListItem;
import com.zenririx.android.zenririx.ui.audio.AudioManager;
import com.zenririx.android.zenririx.ui.menu.NewAudioFragment.AudioMenuItem;
import com.zenririx.android.zenririx.utils.FontLineHeightFixSpan;
import com.zenririx.android.zenririx.utils.HeaderAnimation;
import com.zenririx.android.zenririx.utils.NetworkingUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import static com.zenririx.android.zenririx.ui.menu.NewAudioFragment.AudioMenuItem.BOOKMARKS;
import static com.zenririx.android.zenririx.ui.menu.NewAudioFragment.AudioMenuItem.DOWNLOADED;
import static com.zenririx.android.zenririx.ui.menu.NewAudioFragment.AudioMenuItem.PODCASTS;
import static com.zenririx.android.zenririx.ui.menu.NewAudioFragment.AudioMenuItem.POSTS;

/**
 * Each instance serves a single list type for its whole life, and every branch below switches on
 * mAudioMenuItem.
 */
public class AudioFragment extends BaseFragment {

    @BindView(R.id.holder) SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.recycler) RecyclerView mRecycler;
    @BindView(R.id.header_holder) View mHeaderHolder;
    @BindView(R.id.no_data_holder) View mNoDataHolder;
    @BindView(R.id.no_data_icon) ImageView mNoDataIcon;
    @BindView(R.id.no_data_image) ImageView mNoDataImage;
    @BindView(R.id.no_data_title) TextView mNoDataTitle;
    @BindView(R.id.no_data_subtitle) TextView mNoDataSubtitle;

    private static final String BUNDLE_CONTAINS_MORE_POSTS = "BUNDLE_CONTAINS_MORE_POSTS";
    private static final String BUNDLE_BEAM_SESSION = "BUNDLE_BEAM_SESSION";
    private static final String BUNDLE_SHOULD_LOAD = "BUNDLE_SHOULD_LOAD";
    private static final String BUNDLE_SOME_PAGE_LOADED = "BUNDLE_SOME_PAGE_LOADED";
    private static final String BUNDLE_IS_VISIBLE = "BUNDLE_IS_VISIBLE";
    /**
     * The argument key for the serialized menu item; onCreateView reads it unconditionally, so
     * instances must be built through newInstance.
     */
    private static final String PARAM_AUDIO_MENU_ITEM = "PARAM_AUDIO_MENU_ITEM";

    private ArticlesAdapter mAdapter;
    private Realm mRealm;
    /**
     * Selects the data source, whether paging and pull-to-refresh apply, the empty-screen texts
     * and the tracking path.
     */
    private NewAudioFragment.AudioMenuItem mAudioMenuItem;
    /**
     * Stays true until a successful response arrives; while true, onResume, setUserVisibleHint and
     * onNetworkConnected each start a full load.
     */
    private boolean mShouldLoad = true;
    /**
     * Holds the last value passed to setUserVisibleHint; isVisibleInPager combines it with the
     * parent's own visibility.
     */
    private boolean mIsVisible = false;
    /**
     * Taken from the last successful posts response and used only for PODCASTS and POSTS;
     * bookmarks read an app-wide flag instead.
     */
    private boolean mContainsMorePosts = true;
    /**
     * Guards against repeated scroll events firing duplicate page requests. loadNextPage sets it,
     * and a response marked nextPageLoading clears it.
     */
    private boolean mNextPageIsLoading = false;
    /**
     * Set once any next-page response has arrived, and kept across recreation.
     */
    private boolean mSomeNextPageLoaded = false;
    private HeaderAnimation mHeaderAnim;
    /**
     * Filled by createBeamSession; onAudioLoadResponse starts a new session only while this is
     * empty.
     */
    private String mBeamListingSessionId;
    /**
     * Post ids in display order, rebuilt by every showItems call and read by the adapter through
     * getArticleIds.
     */
    private ArrayList<String> mArticleIds;

    /**
     * The recycler normally runs with no animator. This saved instance is reattached only while a
     * row is removed, so deletions animate but full rebuilds don't.
     */
    private RecyclerView.ItemAnimator mRecyclerItemAnimator;

    public static AudioFragment newInstance(NewAudioFragment.AudioMenuItem audioMenuItem) {

        Bundle args = new Bundle();
        args.putSerializable(PARAM_AUDIO_MENU_ITEM, audioMenuItem);

        AudioFragment audioFragment = new AudioFragment();
        audioFragment.setArguments(args);

        return audioFragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_audio, container, false);
        ButterKnife.bind(this, view);

        // getArguments() is only set by newInstance, so a fragment created any other way fails
        // here.
        mAudioMenuItem = (NewAudioFragment.AudioMenuItem) getArguments().getSerializable(PARAM_AUDIO_MENU_ITEM);

        // Only the flags are restored, since the menu item always comes back from the arguments.
        if (savedInstanceState != null) {
            mContainsMorePosts = savedInstanceState.getBoolean(BUNDLE_CONTAINS_MORE_POSTS);
            mSomeNextPageLoaded = savedInstanceState.getBoolean(BUNDLE_SOME_PAGE_LOADED);
            mShouldLoad = savedInstanceState.getBoolean(BUNDLE_SHOULD_LOAD);
            mIsVisible = savedInstanceState.getBoolean(BUNDLE_IS_VISIBLE);
        }

        // Bound views already exist at this point; showColors also asks the parent fragment to
        // draw the header.
        showColors();
        // getArticleIds returns the field itself and not a copy taken now, so the adapter always
        // sees the ids from the latest showItems.
        mAdapter = new ArticlesAdapter(getContext(),new ArticlesAdapter.ArticlesAdapterHandler() {

            @Override
            public ArrayList<String> getArticleIds() {
                return mArticleIds;
            }

            @Override
            public int getHeaderLayoutXml() {
                return R.layout.listitem_empty_header;
            }

            @Override
            public void showHeaderLayout(View headerLayout) { }

            @Override
            public void onFooterButtonClick() { }

            @Override
            public boolean onClickOpenAudio() { return true; }

        }, ArticlesAdapter.PostType.WITH_DATE);

        ((SimpleItemAnimator) mRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        // Change animations were turned off on the default animator before it is saved; detaching
        // it then keeps setData and refresh redraws unanimated.
        mRecyclerItemAnimator = mRecycler.getItemAnimator();
        mRecycler.setItemAnimator(null);

        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scroll paging applies only to the network-backed lists; downloads are local.
                if (mAudioMenuItem == PODCASTS || mAudioMenuItem == POSTS || mAudioMenuItem == AudioMenuItem.BOOKMARKS) {

                    boolean loadNextPage = ArticlesAdapter.shouldLoadNextPage(mRecycler, mAdapter);
                    boolean canLoadNextPage = mContainsMorePosts;

                    // For bookmarks, whether more pages exist is tracked in app data, not in
                    // mContainsMorePosts.
                    if (mAudioMenuItem == AudioMenuItem.BOOKMARKS)
                        canLoadNextPage = BaseApplication.getInstance().getAppData().mContainsMoreBookmarkAudioPostsToLoad;

                    // Stops when Realm is closed (after onStop), the list isn't near its end, no
                    // more pages exist, or a page request is already outstanding.
                    if (mRealm == null || mRealm.isClosed() || !loadNextPage || !canLoadNextPage || mNextPageIsLoading) return;

                    boolean shouldLoadMorePosts = false;

                    // A next page is requested only if something is already cached. On a first
                    // launch with no stored podcasts, scrolling requests nothing and the full load
                    // fills the list.
                    if (mAudioMenuItem == PODCASTS) {
                        List<Post> posts = Post.getAudioPodcasts(mRealm);
                        shouldLoadMorePosts = !posts.isEmpty();
                    } else if (mAudioMenuItem == POSTS) {
                        List<Post> posts = Post.getAudioPosts(mRealm);
                        shouldLoadMorePosts = !posts.isEmpty();
                    } else if (mAudioMenuItem == AudioMenuItem.BOOKMARKS) {
                        List<Bookmark> posts = Bookmark.getAudioBookmarkPosts(mRealm);
                        shouldLoadMorePosts = !posts.isEmpty();
                    }

                    if (shouldLoadMorePosts)
                        loadNextPage();
                }

            }

        });

        // The span supplier always returns 1.
        getBaseActivity().setupStaggeredArticlesAdapter(mRecycler, () -> 1, mAdapter.getViewTypesWithoutBottomDivider(false));
        mRecycler.setAdapter(mAdapter);

        showHeader(mHeaderHolder);

        // Downloads have no remote source to refresh from, so pull-to-refresh is turned off for
        // them.
        if (mAudioMenuItem == DOWNLOADED) mSwipeRefresh.setEnabled(false);
        mSwipeRefresh.setOnRefreshListener(() -> load());

        // The empty-state illustration is loaded once here, and showEmptyScreen only toggles its
        // visibility.
        Glide.with(getBaseActivity())
                .load(R.drawable.shooty_no_audio)
                .fitCenter()
                .into(mNoDataImage);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // These four flags are all that recreation restores in onCreateView.
        bundle.putBoolean(BUNDLE_CONTAINS_MORE_POSTS, mContainsMorePosts);
        bundle.putBoolean(BUNDLE_SOME_PAGE_LOADED, mSomeNextPageLoaded);
        bundle.putBoolean(BUNDLE_SHOULD_LOAD, mShouldLoad);
        bundle.putBoolean(BUNDLE_IS_VISIBLE, mIsVisible);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the close in onStop. Realm instances are reference-counted, and objects read
        // from them can't be used after close.
        mRealm = Realm.getDefaultInstance();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The list only loads, renders and tracks when both this tab and its parent are on screen.
        boolean visible = isVisibleInPager();

        // The load runs before showItems, so cached data is shown at once while the fetch is in
        // flight.
        if (mShouldLoad && visible) load();

        if (visible) {
            showItems();
            createBeamEvent();
            AudioDownloader.downloadAudio(getContext());
        }

    }

    @Override
    public void onStop() {
        super.onStop();

        // The adapter is emptied before Realm closes, because rows built from Realm objects can't
        // be read after the close.
        mAdapter.setData(null);

        if (mRealm != null) {

            mRealm.close();
            mRealm = null;

        }

    }

    /**
     * The pager may call this before onStart, while mRealm is still null; the check keeps
     * showItems and load from running then.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        mIsVisible = isVisibleToUser;

        if (isVisibleToUser && mRealm != null) {
            showItems();
            if (mShouldLoad) load();
            AudioDownloader.downloadAudio(getContext());
        }

    }

    @Override
    public void onNetworkConnected(boolean connected) {
        super.onNetworkConnected(connected);

        // A reconnect retries the first load only if no load has succeeded yet.
        if (mShouldLoad && connected && isVisibleInPager()) load();

        if (isVisibleInPager()) {
            // Downloads redraw on any connectivity change, and the network lists only when the
            // connection comes back.
            if (mAudioMenuItem == DOWNLOADED) {
                refreshList();
            } else if (connected) {
                refreshList();
            }
        }

    }

    /**
     * Fetches the first page, with false passed where loadNextPage passes true, and shows the
     * spinner. When offline, or for bookmarks with no logged-in user, the spinner is cleared
     * straight away. DOWNLOADED has no branch and leaves the spinner as it is.
     */
    public void load() {

        if (NetworkingUtils.isConnected(getContext())) {

            if (mAudioMenuItem == PODCASTS) {
                AudioPodcastsService.loadAudioPodcasts(getContext(), false);
                mSwipeRefresh.setRefreshing(true);
            } else if (mAudioMenuItem == POSTS) {
                AudioPostsService.loadAudioPosts(getContext(), false);
                mSwipeRefresh.setRefreshing(true);
            } else if (mAudioMenuItem == AudioMenuItem.BOOKMARKS) {
                if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
                    BookmarksService.forceLoadBookmarks(getContext());
                    mSwipeRefresh.setRefreshing(true);
                } else {
                    mSwipeRefresh.setRefreshing(false);
                }
            }

        } else {
            mSwipeRefresh.setRefreshing(false);
        }

    }

    /**
     * When offline nothing happens and mNextPageIsLoading stays false, so the next scroll tries
     * again.
     */
    private void loadNextPage() {

        if (NetworkingUtils.isConnected(getContext())) {

            if (mAudioMenuItem == PODCASTS) {
                AudioPodcastsService.loadAudioPodcasts(getContext(), true);
                mNextPageIsLoading = true;
            } else if (mAudioMenuItem == POSTS) {
                AudioPostsService.loadAudioPosts(getContext(), true);
                mNextPageIsLoading = true;
            } else if (mAudioMenuItem == AudioMenuItem.BOOKMARKS) {
                BookmarksAudioService.loadNextAudioBookmarks(getContext());
                mNextPageIsLoading = true;
            }

        }

    }

    /**
     * Rebuilds the whole list from Realm: the header first, then one row per audio item, then a
     * loading row or footer logo, then ads.
     */
    void showItems() {

        if (mRealm == null) return;

        mArticleIds = new ArrayList<>();

        // refresh pulls in data committed elsewhere, such as by the services. It is skipped during
        // a transaction, where Realm does not allow it.
        if (!mRealm.isInTransaction()) mRealm.refresh();

        boolean showListViewItems = false;
        // The empty screen is hidden first and shown again only by branches that find nothing.
        showEmptyScreen(false);

        List<ArticlesAdapter.ArticleListItem> listItems = new ArrayList<>();
        listItems.add(ArticleListItem.createHeader());

        if (mAudioMenuItem == DOWNLOADED) {

            // Each download becomes a row. The footer logo closes a non-empty list, and an empty
            // one shows the empty screen.
            List<PostAudioDownload> downloadedPostAudios = PostAudioDownload.getPostAudioDownloads(mRealm);

            for (PostAudioDownload postAudio : downloadedPostAudios) {
                showListViewItems = true;
                mArticleIds.add(postAudio.getPost().getId());
                listItems.add(ArticleListItem.createForAudioPost(postAudio.getPost(), postAudio.getAudio(), AudioManager.AudioQueType.DOWNLOAD));
            }

            if (showListViewItems) {
                listItems.add(ArticleListItem.createFooterLogo());
            } else {
                showEmptyScreen(true);
            }

        } else if (mAudioMenuItem == PODCASTS || mAudioMenuItem == POSTS) {

            List<Post> posts = new ArrayList<>();
            AudioManager.AudioQueType audioQueType = null;

            if (mAudioMenuItem == PODCASTS) {
                posts = Post.getAudioPodcasts(mRealm);
                audioQueType = AudioManager.AudioQueType.PODCASTS;
            } else if (mAudioMenuItem == POSTS) {
                posts = Post.getAudioPosts(mRealm);
                audioQueType = AudioManager.AudioQueType.POSTS;
            }

            if (!posts.isEmpty()) {

                for (Post post : posts) {

                    // Posts with no audio are skipped and don't count toward showListViewItems.
                    if (post.getAudio() == null) continue;

                    showListViewItems = true;
                    mArticleIds.add(post.getId());
                    listItems.add(ArticleListItem.createForAudioPost(post, post.getAudio(), audioQueType));
                }

            }

            // With three audio posts and more to come, the list is header, three rows and a
            // loading row. With none and more to come, it is only the header. When nothing more
            // exists, the footer logo is added even with no rows. These lists never show the empty
            // screen.
            if (mContainsMorePosts) {
                if (showListViewItems) listItems.add(ArticleListItem.createLoading());
            } else {
                listItems.add(ArticleListItem.createFooterLogo());
            }

        } else if (mAudioMenuItem == AudioMenuItem.BOOKMARKS) {

            List<Bookmark> posts = Bookmark.getAudioBookmarkPosts(mRealm);

            if (!posts.isEmpty()) {

                // Unlike the podcast and post lists, bookmark rows are not filtered on audio here.
                for (Bookmark bookmark : posts) {
                    Post post = bookmark.getPost();
                    mArticleIds.add(post.getId());
                    listItems.add(ArticleListItem.createForAudioPost(post, post.getAudio(), AudioManager.AudioQueType.BOOKMARKS));
                }

            }

            // show no data for zero bookmark posts with audio files

            if (posts.isEmpty()) {
                showEmptyScreen(true);
            } else if (BaseApplication.getInstance().getAppData().mContainsMoreBookmarkAudioPostsToLoad) {
                // The loading row appears while app data says more bookmarked audio remains, and
                // otherwise the list ends with the footer logo.
                listItems.add(ArticleListItem.createLoading());
            } else {
                listItems.add(ArticleListItem.createFooterLogo());
            }

        }

        // Ad rows are inserted into the built list by the adapter helper, each wrapped through
        // createAdvertisingItem, before the list reaches the adapter.
        ArticlesAdapter.addAdvertisingItems(getContext(), listItems, 1, true, ad -> ArticleListItem.createAdvertisingItem(ad));

        mAdapter.setData(listItems);

    }

    /**
     * Rebinds the current rows without reading Realm again.
     */
    public void refreshList() {

        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();

    }

    public void refreshPost(String postId) {

        if (mAdapter != null)
            mAdapter.refreshPost(postId);

    }

    /**
     * Updates only the row of the audio now playing, and does nothing when no post or audio id is
     * set.
     */
    public void refreshAudioTimeForPlayingAudio() {

        if (mAdapter != null) {
            String playingAudioPostId = BaseApplication.getInstance().getAudioManager().getPlayingPostId();
            String playingAudioId = BaseApplication.getInstance().getAudioManager().getPlayingAudioId();

            if (TextUtils.isEmpty(playingAudioPostId) || TextUtils.isEmpty(playingAudioId)) return;

            mAdapter.refreshAudioTimeForPlayingAudio(playingAudioPostId, playingAudioId);
        }

    }

    public void updateAudioAfterPrepareChangeInAudioTab() {

        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();

    }

    /**
     * Bookmark responses are ignored on other tabs. On success mShouldLoad is cleared so later
     * visibility changes don't reload, and on failure the error shows only while visible.
     */
    public void onBookmarksLoaded(BookmarksService.BookmarksServiceResponse response) {

        if (mAudioMenuItem == AudioMenuItem.BOOKMARKS) {

            mSwipeRefresh.setRefreshing(false);

            if (response.isOk()) {
                mShouldLoad = false;
                showItems();
            } else {
                if (isVisibleInPager()) response.showNetworkError(getBaseActivity());
            }

        }

    }

    /**
     * Handles both first-page and next-page responses. The paging guard is cleared whatever the
     * outcome, so a failed page can be retried on a later scroll.
     */
    public void onAudioLoadResponse(PostsService.PostsResponse response) {

        mSwipeRefresh.setRefreshing(false);

        if (response.nextPageLoading) {
            mNextPageIsLoading = false;
            mSomeNextPageLoaded = true;
        }

        if (response.isOk()) {

            mShouldLoad = false;
            mContainsMorePosts = response.containsMorePosts;

            showItems();

            // A tracking session is created only once per fragment, on the first successful
            // response while visible.
            if (isVisibleInPager() && TextUtils.isEmpty(mBeamListingSessionId)) {
                createBeamEvent();
            }

        } else {

            if (isVisibleInPager()) {

                // A failed next page keeps the current list and paging state, and a post-not-found
                // page error shows nothing. A failed first load sets mContainsMorePosts false,
                // which swaps the loading row for the footer logo and stops scroll paging.
                if (response.nextPageLoading) {
                    if (!response.isPostNotFound())
                        response.showNetworkError(getBaseActivity());
                } else {
                    mContainsMorePosts = false;
                    showItems();
                    response.showNetworkError(getBaseActivity());
                }

            }

        }

    }

    /**
     * Bookmark removal passes null as the audio id, while removeDownload passes the specific one.
     */
    public void handleBookmarkDeleted(String bookmarkPostId, String audioId) {

        if (mAudioMenuItem == AudioMenuItem.BOOKMARKS) {
            mRecycler.setItemAnimator(mRecyclerItemAnimator);
            boolean itemsIsEmpty = mAdapter.removeAudioPost(bookmarkPostId, null);
            onSomeItemRemoved(itemsIsEmpty);
        }

    }

    public void removeDownload(String postId, String audioId) {

        if (mAudioMenuItem == DOWNLOADED) {
            mRecycler.setItemAnimator(mRecyclerItemAnimator);
            boolean itemsIsEmpty = mAdapter.removeAudioPost(postId, audioId);
            onSomeItemRemoved(itemsIsEmpty);
        }

    }

    /**
     * The caller has reattached the animator. After 500 ms, long enough for the removal animation,
     * it is detached again, and an emptied adapter triggers a rebuild that shows the empty screen.
     */
    public void onSomeItemRemoved(boolean itemsIsEmpty) {

        // wait for items remove animation
        new Handler().postDelayed(new Runnable() {
            public void run() {

                if (itemsIsEmpty) showItems();

                try {
                    mRecycler.setItemAnimator(null);
                } catch (Exception e) {
                }

            }
        }, 500L);

    }

    public void scrollToTop() {

        // Position 0 is the header, so a list holding only the header isn't scrolled.
        if (mAdapter != null && mAdapter.getItemCount() > 1)
            mRecycler.smoothScrollToPosition(0);

    }

    public void createBeamEvent() {

        // Each network list has its own tracking path from the shared prefs. Downloads get none,
        // and an empty path starts no session. The cast assumes the host is MainActivity.
        String screenPath = null;

        if (mAudioMenuItem == PODCASTS) screenPath = BaseApplication.getInstance().getSharedPrefsData().getTrackerListingUrls().getAudioPodcastsListingUrl();
        else if (mAudioMenuItem == POSTS) screenPath = BaseApplication.getInstance().getSharedPrefsData().getTrackerListingUrls().getAudioPostsListingUrl();
        else if (mAudioMenuItem == BOOKMARKS) screenPath = BaseApplication.getInstance().getSharedPrefsData().getTrackerListingUrls().getBookmarkListingUrl();
        else if (mAudioMenuItem == DOWNLOADED) screenPath = null;

        if (!TextUtils.isEmpty(screenPath)) {
            mBeamListingSessionId = ((MainActivity) getBaseActivity()).createBeamSession(screenPath);
        }

    }

    private void showHeader(View headerHolder) {

        // The cast assumes this fragment is always nested inside a NewAudioFragment.
        NewAudioFragment newAudioFragment = (NewAudioFragment) getParentFragment();
        newAudioFragment.showHeader(headerHolder, true);

    }

    private void showEmptyScreen(boolean showEmpty) {

        if (showEmpty) {
            mRecycler.setVisibility(View.GONE);
            mNoDataHolder.setVisibility(View.VISIBLE);

            mNoDataIcon.setVisibility(View.VISIBLE);

            // The illustration shows on tablets and in portrait, and is hidden on phones in
            // landscape.
            if (BaseApplication.getInstance().isRunningOnTablet() || BaseApplication.getInstance().isInPortrait(getContext())) {
                mNoDataImage.setVisibility(View.VISIBLE);
            } else {
                mNoDataImage.setVisibility(View.GONE);
            }

            // Only the bookmark and download lists reach the empty screen, so only they set texts.
            if (mAudioMenuItem == BOOKMARKS) {
                mNoDataTitle.setText(R.string.audio_tab_downloaded_no_data_title);
                mNoDataSubtitle.setText(R.string.bookmarks_read_later_no_data_subtitle);
            } else if (mAudioMenuItem == DOWNLOADED) {
                FontLineHeightFixSpan.setText(mNoDataTitle, getString(R.string.audio_download_no_data_title));
                FontLineHeightFixSpan.setText(mNoDataSubtitle, getString(R.string.audio_download_no_data_subtitle));
            }

            showNoDataIcon();

        } else {
            mRecycler.setVisibility(View.VISIBLE);
            mNoDataHolder.setVisibility(View.GONE);
        }

    }

    private void showNoDataIcon() {

        // The icon follows the dark-mode state, so showColors calls this again when colors change.
        if (mAudioMenuItem == BOOKMARKS)
            mNoDataIcon.setImageResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.ic_bookmark_no_data_dark : R.drawable.ic_bookmark_no_data);
        else
            mNoDataIcon.setImageResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.ic_download_no_data_dark : R.drawable.ic_download_no_data);

    }

    /**
     * Applies only to the downloads tab. A position of -1 means the audio has no row, so its
     * progress is dropped. When updateRealm is set, Realm is refreshed first so the adapter reads
     * the new download state.
     */
    public void refreshDownloadProgress(boolean updateRealm, String postId, String audioId, Integer progress) {

        if (mAudioMenuItem == DOWNLOADED) {
            int position = mAdapter.getAudioPosition(postId, audioId);
            if (position != -1) {
                if (updateRealm && mRealm != null) mRealm.refresh();
                mAdapter.refreshAudioDownloadProgress(postId, audioId, progress);
            }
        }

    }

    /**
     * Reapplies the tints to the fixed views, then rebinds the rows so they pick up the new
     * colors.
     */
    public void refreshColors() {

        showColors();
        refreshList();

    }

    public void showColors() {

        ColoringUtils.tintArticleGridDivider(mRecycler);

        ColoringUtils.tintScreenBackground(mSwipeRefresh);
        ColoringUtils.tintSwipeRefresh(mSwipeRefresh);

        ColoringUtils.tintTextNormal(mNoDataTitle);
        ColoringUtils.tintTextNeutral90(mNoDataSubtitle);

        showNoDataIcon();
        showHeader(mHeaderHolder);

    }

    private boolean isVisibleInPager() {
        // Both must hold: the parent tab is shown, and the pager last marked this page visible.
        return getParentAudioFragment().isVisibleInPager() && mIsVisible;
    }

    private NewAudioFragment getParentAudioFragment() {
        return (NewAudioFragment) getParentFragment();
    }

}
