/*
 * Shows the logged-in user's saved articles in one list with three tabs: read-later bookmarks,
 * archived bookmarks and read posts. Rows are always rebuilt from the local Realm database by
 * showItems. Network loads only go through BookmarksService and ReadsService. Their results come
 * back either as a sticky EventBus ReadsResponse or through onBookmarksLoaded, and both re-run
 * showItems. The Realm instance exists only from onStart to onStop, so list building does nothing
 * outside that window. mSelectedTabType chooses the query, the empty-screen text and the refresh
 * action, and the loading and visibility flags survive recreation through the saved bundle.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.BaseFragment;
import com.zenririx.android.zenririx.MainActivity;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.realm.Bookmark;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.bookmarks.BookmarksService;
import com.zenririx.android.zenririx.services.bookmarks.ReadsService;
import com.zenririx.android.zenririx.ui.adapters.ArticlesAdapter;
import com.zenririx.android.zenririx.utils.HeaderAnimation;
import com.zenririx.android.zenririx.utils.NetworkingUtils;
import com.zenririx.android.zenririx.utils.TalkBackUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookmarksFragment extends BaseFragment {

    /**
     * Keys for the three state fields written in onSaveInstanceState and read back in onCreateView.
     * The first key's value differs from its constant name, so both sides must keep using the
     * constant.
     */
    private static final String BUNDLE_SHOULD_LOAD_BOOKMARKS = "BUNDLE_SHOULD_LOAD";
    private static final String BUNDLE_IS_VISIBLE = "BUNDLE_IS_VISIBLE";
    private static final String BUNDLE_SELECTED_TAB_TYPE = "BUNDLE_SELECTED_TAB_TYPE";

    /**
     * The argument bundle stays empty and nothing reads it, so state comes only from field
     * defaults or the saved instance state.
     */
    public static BookmarksFragment newInstance() {
        Bundle args = new Bundle();

        BookmarksFragment fragment = new BookmarksFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.header_holder) View mHeaderHolder;
    @BindView(R.id.holder) SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.recycler) RecyclerView mRecycler;
    /**
     * The no-data views replace the recycler in showEmptyScreen and are hidden again by
     * hideEmptyScreen.
     */
    @BindView(R.id.no_data_holder) View mNoDataHolder;
    @BindView(R.id.no_data_image) ImageView mNoDataImage;
    @BindView(R.id.no_data_icon) ImageView mNoDataIcon;
    @BindView(R.id.no_data_title) TextView mNoDataTitle;
    @BindView(R.id.no_data_subtitle) TextView mNoDataSubtitle;
    private ArticlesAdapter mAdapter;
    private HeaderAnimation mHeaderAnim;
    /**
     * Non-null only between onStart and onStop; showItems and the scroll listener check it before
     * querying.
     */
    private Realm mRealm;
    /**
     * Decides which list, empty-screen text and refresh action apply; changed only by the tab
     * click listeners and the restored bundle.
     */
    private TabType mSelectedTabType = TabType.BOOKMARKS;
    /**
     * Stays true until a bookmarks load succeeds in onBookmarksLoaded; while true, becoming
     * visible on the bookmark or archive tab forces a reload.
     */
    private boolean mShouldLoadBookmarks = true;
    /**
     * Mirrors the last setUserVisibleHint value; onResume re-renders and errors are reported only
     * while it is true.
     */
    private boolean mIsVisible = false;
    /**
     * Blocks a second request for the next page of reads while one is pending; set in loadNextPage
     * and cleared by any paging ReadsResponse.
     */
    private boolean mNextPageIsLoading = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookmarks, container, false);
        ButterKnife.bind(this, view);

        if (savedInstanceState != null) {
            mShouldLoadBookmarks = savedInstanceState.getBoolean(BUNDLE_SHOULD_LOAD_BOOKMARKS);
            mIsVisible = savedInstanceState.getBoolean(BUNDLE_IS_VISIBLE);
            // Reads back the enum stored by putSerializable in onSaveInstanceState.
            mSelectedTabType = (TabType) savedInstanceState.getSerializable(BUNDLE_SELECTED_TAB_TYPE);
        }

        updateColors();

        // The handler returns articleIds, which showItems replaces on every call, so the adapter
        // always gets the ids of the rows it currently holds; the audio, header and footer
        // callbacks do nothing here.
        mAdapter = new ArticlesAdapter(getContext(), new ArticlesAdapter.ArticlesAdapterHandler() {
            @Override
            public ArrayList<String> getArticleIds() {
                return articleIds;
            }

            @Override
            public boolean onClickOpenAudio() {
                return false;
            }

            @Override
            public int getHeaderLayoutXml() {
                return R.layout.listitem_empty_header;
            }

            @Override
            public void showHeaderLayout(View headerHolder) {

            }

            @Override
            public void onFooterButtonClick() {

            }
        }, ArticlesAdapter.PostType.DEFAULT);
        // Without change animations, rows do not cross-fade when notifyDataSetChanged runs from
        // refreshList or updateColors.
        SimpleItemAnimator animator = (SimpleItemAnimator) mRecycler.getItemAnimator();
        animator.setSupportsChangeAnimations(false);

        // First position 1 matches showItems, which always puts a header item at index 0 before
        // the article rows.
        getBaseActivity().setupStaggeredArticlesAdapter(mRecycler, new BaseActivity.FirstPostPositionInterface() {
            @Override
            public int getFirstPosition() {
                return 1;
            }
        }, mAdapter.getViewTypesWithoutBottomDivider(false));

        mRecycler.setAdapter(mAdapter);

        // Paging applies only to the read tab. A next page is requested when the adapter reports
        // the end is near, the Realm is open, no page is pending, local reads exist and the user's
        // read load state still reports more posts.
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mSelectedTabType == TabType.READ) {
                    if (ArticlesAdapter.shouldLoadNextPage(mRecycler, mAdapter) && mRealm != null && !mRealm.isClosed() && !mNextPageIsLoading) {
                        RealmResults<Post> results = Post.getReadPosts(mRealm);
                        if (!results.isEmpty()) {
                            if (BaseApplication.getInstance().getAppData().getLoggedUser().getReadLoadState(getContext()).containsMorePosts) {
                                loadNextPage();
                            }
                        }
                    }
                }
            }
        });

        // Pull-to-refresh forces a bookmarks load on both bookmark tabs and a reads load without
        // an extra spinner on the read tab, since the gesture already shows one.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (BaseApplication.getInstance().getAppData().isUserLoggedIn()) {
                    if (mSelectedTabType == TabType.BOOKMARKS || mSelectedTabType == TabType.ARCHIVE) {
                        BookmarksService.forceLoadBookmarks(getContext());
                    } else if (mSelectedTabType == TabType.READ) {
                        loadReads(false);
                    }
                } else {
                    // When logged out, no service is started, so no response would ever stop the
                    // spinner; it is cleared here instead.
                    mSwipeRefresh.setRefreshing(false);
                }
            }
        });

        // The illustration is loaded once; showEmptyScreen later decides whether it is visible.
        RequestBuilder builder = Glide.with(getBaseActivity())
                .load(R.drawable.shooty_read_later)
                .fitCenter();
        builder.into(mNoDataImage);

        // Builds the header and tabs for the restored tab, so the indicator matches
        // mSelectedTabType from the bundle.
        showHeader(mHeaderHolder, false);

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_SHOULD_LOAD_BOOKMARKS, mShouldLoadBookmarks);
        outState.putBoolean(BUNDLE_IS_VISIBLE, mIsVisible);
        outState.putSerializable(BUNDLE_SELECTED_TAB_TYPE, mSelectedTabType);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the close in onStop; the list cannot be built before this point.
        mRealm = Realm.getDefaultInstance();
    }

    @Override
    public void onResume() {
        super.onResume();

        // onStop cleared the adapter data, so a visible fragment must rebuild its rows on return;
        // the tracking session is started only when visible.
        if (mIsVisible) {
            showItems(false);
            createBeamEvent();
        }

        // Registering immediately delivers any pending sticky ReadsResponse; the handler removes
        // it so it is processed once.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        // Closing the Realm invalidates the objects queried from it, so the adapter data built
        // from them is dropped as well.
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
        mAdapter.setData(null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        mIsVisible = isVisibleToUser;

        if (isVisibleToUser) {
            showItems(false);

            // Bookmark tabs reload only while mShouldLoadBookmarks is set, but the read tab
            // requests fresh reads with a spinner every time it becomes visible.
            if (mSelectedTabType == TabType.BOOKMARKS || mSelectedTabType == TabType.ARCHIVE) {
                if (mShouldLoadBookmarks) {
                    loadBookmarks();
                }
            } else {
                loadReads(true);
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onReadsService(ReadsService.ReadsResponse response) {
        // Any paging response, whether it succeeded or failed, releases the guard so a later
        // scroll can request the page again.
        if (response.nextPageLoading) {
            mNextPageIsLoading = false;
        }

        if (mSelectedTabType == TabType.READ) {
            mSwipeRefresh.setRefreshing(false);

            if (response.isOk()) {
                showItems(false);
            } else if (mIsVisible) {
                // A failed next-page load keeps the existing rows and only reports the error; a
                // failed first load re-renders from the local data before reporting.
                if (response.nextPageLoading) {
                    response.showNetworkError(getBaseActivity());
                } else {
                    showItems(false);
                    response.showNetworkError(getBaseActivity());
                }
            }
        }

        // Removing the sticky event keeps it from being delivered again at the next registration
        // in onResume.
        EventBus.getDefault().removeStickyEvent(response);
    }

    @Override
    public void onNetworkConnected(boolean connected) {
        super.onNetworkConnected(connected);

        // After reconnecting, the service decides whether bookmarks need loading, and a visible
        // list is rebound from the current adapter data.
        if (connected) {
            BookmarksService.loadBookmarksIfNeeded(getContext());
            if (mIsVisible) {
                refreshList();
            }
        }
    }

    /**
     * The guard is set only when a request was actually started, so scrolling while offline leaves
     * it open and tries again on the next scroll.
     */
    private void loadNextPage() {
        if (NetworkingUtils.isConnected(getContext())) {
            ReadsService.loadReadsNextPage(getContext());
            mNextPageIsLoading = true;
        }
    }

    public void loadReads(boolean showSpinner) {
        if (BaseApplication.getInstance().isUserLoggedIn()) {
            ReadsService.loadReads(getContext());

            if (showSpinner) {
                mSwipeRefresh.setRefreshing(true);
            }
        }
    }

    /**
     * Always forces a load and shows the spinner; onBookmarksLoaded stops it when the result
     * arrives.
     */
    public void loadBookmarks() {
        if (BaseApplication.getInstance().isUserLoggedIn()) {
            BookmarksService.forceLoadBookmarks(getContext());
            mSwipeRefresh.setRefreshing(true);
        }
    }

    /**
     * Removes the row only from the adapter and ignores deletions on the read tab. When the
     * adapter reports that no items remain, the empty screen replaces the list 500 ms later rather
     * than at once.
     */
    public void handleBookmarkDeleted(String articleId, String bookId) {
        if (mSelectedTabType == TabType.BOOKMARKS || mSelectedTabType == TabType.ARCHIVE) {
            boolean allItemsRemoved = mAdapter.removeBookmarkItem(articleId, bookId);
            if (allItemsRemoved) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showEmptyScreen();
                    }
                }, 500);
            }
        }
    }

    public void refreshList() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void reshowList() {
        showItems(false);
    }

    /**
     * More than one item is required because index 0 is always the header; a list holding only the
     * header has nothing to scroll.
     */
    public void scrollToTop() {
        if (mAdapter != null && mAdapter.getItemCount() > 1) {
            mRecycler.smoothScrollToPosition(0);
        }
    }

    /**
     * The sticky event is removed even when the read tab is active, so a stale bookmarks result is
     * not replayed later.
     */
    public void onBookmarksLoaded(BookmarksService.BookmarksServiceResponse response) {
        if (mSelectedTabType == TabType.BOOKMARKS || mSelectedTabType == TabType.ARCHIVE) {
            mSwipeRefresh.setRefreshing(false);

            if (response.isOk()) {
                showItems(false);
                // Only a successful load stops the forced reload that setUserVisibleHint triggers
                // on becoming visible.
                mShouldLoadBookmarks = false;
            } else if (mIsVisible) {
                response.showNetworkError(getBaseActivity());
            }
        }

        EventBus.getDefault().removeStickyEvent(response);
    }

    /**
     * Ids of the article rows in display order. The field is replaced with a new list, not
     * cleared, on each showItems call.
     */
    private ArrayList<String> articleIds;

    /**
     * Rebuilds the whole list for the selected tab from the local database. It does nothing when
     * the Realm is closed and shows the empty screen when the user is logged out or the query is
     * empty.
     */
    public void showItems(boolean shouldScrollToFirstPosition) {
        articleIds = new ArrayList<>();

        if (mRealm != null) {
            // refresh brings this instance up to the latest data committed by the services; it is
            // skipped inside a write transaction, where Realm does not allow it.
            if (!mRealm.isInTransaction()) {
                mRealm.refresh();
            }

            // Logged-out users see the empty screen even if bookmarks from an earlier session are
            // still stored locally.
            if (!BaseApplication.getInstance().isUserLoggedIn()) {
                showEmptyScreen();
                return;
            }

            if (mSelectedTabType == TabType.BOOKMARKS || mSelectedTabType == TabType.ARCHIVE) {
                List<Bookmark> results;
                if (mSelectedTabType == TabType.BOOKMARKS) {
                    results = Bookmark.getReadLater(mRealm);
                } else {
                    results = Bookmark.getArchived(mRealm);
                }

                if (results.isEmpty()) {
                    showEmptyScreen();
                } else {
                    hideEmptyScreen();
                    // Three read-later bookmarks, for example, give header, three bookmark rows
                    // and footer logo, five items before addAdvertisingItems inserts adverts.
                    List<ArticlesAdapter.ArticleListItem> mItems = new ArrayList<>();
                    mItems.add(ArticlesAdapter.ArticleListItem.createHeader());
                    for (Bookmark bookmark : results) {
                        articleIds.add(bookmark.getArticleId());
                        mItems.add(ArticlesAdapter.ArticleListItem.createBookmark(bookmark));
                    }
                    mItems.add(ArticlesAdapter.ArticleListItem.createFooterLogo());
                    //inject advert items
                    ArticlesAdapter.addAdvertisingItems(getContext(), mItems, 1,true, f-> ArticlesAdapter.ArticleListItem.createAdvertisingItem(f));
                    mAdapter.setData(mItems);
                }
            } else if (mSelectedTabType == TabType.READ) {
                RealmResults<Post> results = Post.getReadPosts(mRealm);

                if (results.isEmpty()) {
                    showEmptyScreen();
                } else {
                    hideEmptyScreen();

                    boolean shouldSkipLoadingItem = results.isEmpty();
                    List<ArticlesAdapter.ArticleListItem> mItems = new ArrayList<>();
                    mItems.add(ArticlesAdapter.ArticleListItem.createHeader());
                    for (Post post : results) {
                        articleIds.add(post.getId());
                        mItems.add(ArticlesAdapter.ArticleListItem.createArticleWithSmallImage(post));
                    }

                    // While the server reports more reads, a loading row ends the list and the
                    // scroll listener fetches further pages. Otherwise the footer logo marks the
                    // end, so 20 stored posts with more available give header, 20 rows and a
                    // loading row.
                    if (BaseApplication.getInstance().getAppData().getLoggedUser().getReadLoadState(getContext()).containsMorePosts) {
                        if (!shouldSkipLoadingItem) {
                            mItems.add(ArticlesAdapter.ArticleListItem.createLoading());
                        }
                    } else {
                        mItems.add(ArticlesAdapter.ArticleListItem.createFooterLogo());
                    }
                    //inject advert items
                    ArticlesAdapter.addAdvertisingItems(getContext(), mItems, 1,true, f-> ArticlesAdapter.ArticleListItem.createAdvertisingItem(f));
                    mAdapter.setData(mItems);
                }
            }

            // Tab switches pass true so the new list starts at its top; other callers keep the
            // current scroll position.
            if (shouldScrollToFirstPosition) {
                mRecycler.scrollToPosition(0);
            }
        }
    }

    private void showEmptyScreen() {
        mNoDataHolder.setVisibility(View.VISIBLE);
        mHeaderHolder.setVisibility(View.VISIBLE);
        mRecycler.setVisibility(View.GONE);
        mAdapter.setData(null);

        // On a tablet or in portrait, the illustration shows and the read tab's icon is INVISIBLE,
        // keeping its space. On a phone in landscape, both are GONE. Bookmark and archive tabs
        // always show the icon.
        int readIconVisibility = View.GONE;
        boolean isTablet = BaseApplication.getInstance().isRunningOnTablet();
        if (isTablet || BaseApplication.getInstance().isInPortrait(getContext())) {
            mNoDataImage.setVisibility(View.VISIBLE);
            readIconVisibility = View.INVISIBLE;
        } else {
            mNoDataImage.setVisibility(View.GONE);
        }
        mNoDataIcon.setVisibility((mSelectedTabType == TabType.BOOKMARKS || mSelectedTabType == TabType.ARCHIVE) ? View.VISIBLE : readIconVisibility);

        switch (mSelectedTabType) {
            case BOOKMARKS:
                mNoDataTitle.setText(R.string.bookmarks_read_later_no_data_title);
                mNoDataSubtitle.setText(R.string.bookmarks_read_later_no_data_subtitle);
                break;
            case ARCHIVE:
                mNoDataTitle.setText(R.string.bookmarks_archive_no_data_title);
                mNoDataSubtitle.setText(R.string.bookmarks_archive_no_data_subtitle);
                break;
            case READ:
                mNoDataTitle.setText(R.string.bookmarks_read_no_data_title);
                mNoDataSubtitle.setText(R.string.bookmarks_read_no_data_subtitle);
                break;
        }
    }

    private void hideEmptyScreen() {
        mNoDataHolder.setVisibility(View.GONE);
        // The header stays visible in both states, so the tabs remain usable while a list is
        // empty.
        mHeaderHolder.setVisibility(View.VISIBLE);
        mRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Adds the grid divider tint to updateColors, which runs only after the recycler has its
     * layout set up.
     */
    public void refreshColors() {
        updateColors();

        ColoringUtils.tintArticleGridDivider(mRecycler);
    }

    /**
     * Also runs in onCreateView before the adapter exists, which is why the adapter refresh is
     * skipped while it is null. The header is rebuilt so its title, background and tab colours
     * follow the current theme.
     */
    public void updateColors() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        ColoringUtils.tintScreenBackground(mSwipeRefresh);
        ColoringUtils.tintTextNormal(mNoDataTitle);
        ColoringUtils.tintTextNeutral90(mNoDataSubtitle);
        ColoringUtils.tintSwipeRefresh(mSwipeRefresh);
        int iconResource = BaseApplication.getInstance().isDarkModeActive() ? R.drawable.ic_bookmark_no_data_dark : R.drawable.ic_bookmark_no_data;
        mNoDataIcon.setImageResource(iconResource);
        showHeader(mHeaderHolder, false);
    }

    /**
     * A tracking session starts only for a logged-in user with a non-empty bookmark listing URL;
     * the cast requires the hosting activity to be a MainActivity.
     */
    public void createBeamEvent() {
        if (BaseApplication.getInstance().isUserLoggedIn()) {
            String url = BaseApplication.getInstance().getSharedPrefsData().getTrackerListingUrls().getBookmarkListingUrl();
            if (!TextUtils.isEmpty(url)) {
               ((MainActivity) getBaseActivity()).createBeamSession(url);
            }
        }
    }

    /**
     * Callers pass mHeaderHolder itself; findViewById on a view returns that view when its own id
     * matches, so headerHolder is the same view. Each visible call re-attaches the tab click
     * listeners and resets all indicators.
     */
    private void showHeader(View view, boolean hideForAnimation) {
        View headerHolder = view.findViewById(R.id.header_holder);
        if (hideForAnimation) {
            headerHolder.setVisibility(View.INVISIBLE);
        } else {
            headerHolder.setVisibility(View.VISIBLE);
            TextView title = view.findViewById(R.id.screen_title);
            ColoringUtils.tintTextNormal(title);
            ColoringUtils.tintScreenBackground(headerHolder);
            title.setText(R.string.bookmarks_screen_title);

            View tabhostHolder = view.findViewById(R.id.tabhost_holder);
            final View tabhostTabOne = view.findViewById(R.id.tabhost_tab_one);
            final View tabhostTabTwo = view.findViewById(R.id.tabhost_tab_two);
            final View tabhostTabThree = view.findViewById(R.id.tabhost_tab_three);

            // Marks the holder as a three-tab host for accessibility and gives each tab its title,
            // selected state and position.
            TalkBackUtils.showAsTabHost(tabhostHolder, 3);

            TextView headerTitle;

            headerTitle = tabhostTabOne.findViewById(R.id.tabhost_tab_title);
            TalkBackUtils.setTabHostItem(tabhostTabOne, headerTitle.getText().toString(), mSelectedTabType == TabType.BOOKMARKS, TabType.BOOKMARKS.position);

            headerTitle = tabhostTabTwo.findViewById(R.id.tabhost_tab_title);
            TalkBackUtils.setTabHostItem(tabhostTabTwo, headerTitle.getText().toString(), mSelectedTabType == TabType.ARCHIVE, NewAudioFragment.AudioMenuItem.POSTS.position);

            headerTitle = tabhostTabThree.findViewById(R.id.tabhost_tab_title);
            TalkBackUtils.setTabHostItem(tabhostTabThree, headerTitle.getText().toString(), mSelectedTabType == TabType.READ, NewAudioFragment.AudioMenuItem.BOOKMARKS.position);

            tabhostTabOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switching clears the spinner because a pending load belongs to the previous
                    // tab; tapping the active tab scrolls to the top instead.
                    if (mSelectedTabType != TabType.BOOKMARKS) {
                        mSwipeRefresh.setRefreshing(false);
                        mSelectedTabType = TabType.BOOKMARKS;
                        showHeader(mHeaderHolder, false);
                        showItems(true);
                    } else {
                        scrollToTop();
                    }
                }
            });
            tabhostTabTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectedTabType != TabType.ARCHIVE) {
                        mSwipeRefresh.setRefreshing(false);
                        mSelectedTabType = TabType.ARCHIVE;
                        showHeader(mHeaderHolder, false);
                        showItems(true);
                    } else {
                        scrollToTop();
                    }
                }
            });
            tabhostTabThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The read tab keeps the spinner, because loadReads(true) turns it on to fetch
                    // fresh reads after the stored ones are shown.
                    if (mSelectedTabType != TabType.READ) {
                        mSelectedTabType = TabType.READ;
                        showHeader(mHeaderHolder, false);
                        showItems(true);
                        loadReads(true);
                    } else {
                        scrollToTop();
                    }
                }
            });

            // Hides every indicator first, so exactly one tab, the selected one, ends up marked.
            showTabHostTab(tabhostTabOne, false);
            showTabHostTab(tabhostTabTwo, false);
            showTabHostTab(tabhostTabThree, false);

            switch (mSelectedTabType) {
                case BOOKMARKS:
                    showTabHostTab(tabhostTabOne, true);
                    break;
                case ARCHIVE:
                    showTabHostTab(tabhostTabTwo, true);
                    break;
                case READ:
                    showTabHostTab(tabhostTabThree, true);
                    break;
            }
        }
    }

    /**
     * Shows or hides the tab's indicator bar and reapplies the theme colours to the indicator and
     * title, so an unselected tab is also recoloured.
     */
    private void showTabHostTab(View tab, boolean show) {
        TextView title = tab.findViewById(R.id.tabhost_tab_title);
        View indicator = tab.findViewById(R.id.tabhost_tab_indicator);
        indicator.setVisibility(show ? View.VISIBLE : View.GONE);
        indicator.setBackgroundColor(BaseApplication.getInstance().getColoringUtils().getRedWhiteColor());
        ColoringUtils.tintTextNormal(title);
    }

    /**
     * Twice the activity's toolbar height; a 56 px toolbar gives 112.
     */
    public int getToolbarHeight() {
        return getBaseActivity().getToolbarHeight() * 2;
    }

    /**
     * position is the tab's index handed to the accessibility tab-host setup in showHeader.
     */
    private enum TabType {
        BOOKMARKS(0),
        ARCHIVE(1),
        READ(2);

        int position;

        TabType(int position) {
            this.position = position;
        }
    }

}
