/*
 * Shows a feed of recommended posts read from Realm in a staggered grid, with a header item, ad
 * items, and a loading row or a footer at the end. Fetches go through RecommendedService, and the
 * answer arrives as a sticky EventBus event handled on the main thread; the handler then rebuilds
 * the list from what Realm holds rather than from the event. The flags mShouldLoad, mIsVisible and
 * mContainsMorePosts decide whether to fetch and whether another page exists, and these three are
 * saved and restored across state saves. The Realm instance is open only between onStart and
 * onStop, so list building and paging are skipped while it is null.
 */
package com.zenririx.android.zenririx.ui.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.BaseFragment;
import com.zenririx.android.zenririx.MainActivity;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.AdData;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.RecommendedService;
import com.zenririx.android.zenririx.ui.adapters.ArticlesAdapter;
import com.zenririx.android.zenririx.ui.follow.FollowOptionsActivity;
import com.zenririx.android.zenririx.ui.viewholders.ArticleViewHolder;
import com.zenririx.android.zenririx.utils.HeaderAnimation;
import com.zenririx.android.zenririx.utils.TalkBackUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecommendedFragment extends BaseFragment {
    @BindView(R.id.holder)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.header_holder)
    View mHeaderHolder;
    @BindView(R.id.recycler)
    RecyclerView mRecycler;
    @BindView(R.id.no_data_holder)
    View mNoDataHolder;
    @BindView(R.id.screen_title)
    TextView mScreenTitle;
    @BindView(R.id.no_data_title)
    TextView mNoDataTitle;
    @BindView(R.id.no_data_subtitle)
    TextView mNoDataSubtitle;
    @BindView(R.id.no_data_button)
    TextView mNoDataButton;
    @BindView(R.id.no_data_image_logo)
    ImageView mNoDataLogo;

    private HeaderAnimation mHeaderAnim;
    private ArticlesAdapter mAdapter;


    /**
     * Bundle keys for the flags written in onSaveInstanceState and read back in onCreateView.
     */
    private static final String BUNDLE_SHOULD_LOAD = "BUNDLE_SHOULD_LOAD";
    private static final String BUNDLE_IS_VISIBLE = "BUNDLE_IS_VISIBLE";
    private static final String BUNDLE_CONTAINS_MORE_POSTS = "BUNDLE_CONTAINS_MORE_POSTS";
    private static final String BUNDLE_BEAM_SESSION = "BUNDLE_BEAM_SESSION";

    /**
     * Starts true so the first visible moment requests a load; a successful response clears it,
     * and the application's shouldReloadRecommended flag sets it again in onResume.
     */
    private boolean mShouldLoad = true;
    /**
     * Mirrors setUserVisibleHint; the automatic loads in onResume and onNetworkConnected, network
     * error messages and tracking sessions only happen while it is true.
     */
    private boolean mIsVisible = false;
    /**
     * Taken from the last successful response; it chooses a loading row or a footer as the last
     * item and allows next-page requests from the scroll listener.
     */
    private boolean mContainsMorePosts = false;
    /**
     * Keeps scrolling from requesting the same next page again; only a response marked
     * nextPageLoading clears it.
     */
    private boolean mNextPageIsLoading = false;
    /**
     * Set by createBeamEvent; while it is empty, a successful response starts a session.
     */
    private String mBeamListingSessionId;

    /**
     * Ids of the shown posts in display order, rebuilt by showItems and handed to the adapter
     * through getArticleIds; left empty when no Realm is open.
     */
    private ArrayList<String> mArticleIds;

    public static RecommendedFragment newInstance() {
        Bundle args = new Bundle();
        RecommendedFragment fragment = new RecommendedFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Open from onStart to onStop and null otherwise, which is what showItems, setUserVisibleHint
     * and the scroll listener test before reading posts.
     */
    private Realm mRealm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommended, container, false);
        ButterKnife.bind(this,view);
        updateColors();
        if (savedInstanceState != null) {
            mContainsMorePosts = savedInstanceState.getBoolean(BUNDLE_CONTAINS_MORE_POSTS);
            mShouldLoad = savedInstanceState.getBoolean(BUNDLE_SHOULD_LOAD);
            mIsVisible = savedInstanceState.getBoolean(BUNDLE_IS_VISIBLE);
        }
        // Both the adapter's footer button and its header's settings click open the follow options
        // screen.
        mAdapter = new ArticlesAdapter(getContext(), new ArticlesAdapter.ArticlesAdapterHandler() {
            @Override
            public void showHeaderLayout(View header) {
                showHeader(header);
            }

            @Override
            public void onFooterButtonClick() {
                showFollowOptionsActivity();
            }

            @Override
            public ArrayList<String> getArticleIds() {
                return mArticleIds;
            }

            @Override
            public int getHeaderLayoutXml() {
                return R.layout.header_recommended;
            }

            @Override
            public boolean onClickOpenAudio() {
                return false;
            }
        }, ArticlesAdapter.PostType.DEFAULT);

        // Assumes the default item animator; with change animations off, an item refreshed in
        // place is redrawn without a cross-fade.
        SimpleItemAnimator animator = (SimpleItemAnimator) mRecycler.getItemAnimator();
        animator.setSupportsChangeAnimations(false);

        getBaseActivity().setupStaggeredArticlesAdapter(mRecycler, new BaseActivity.FirstPostPositionInterface() {
            @Override
            public int getFirstPosition() {
                // Position 0 is always the header item that showItems puts first, so articles
                // start at 1.
                return 1;
            }
        }, mAdapter.getViewTypesWithoutBottomDivider(false));

        mRecycler.setAdapter(mAdapter);

        mHeaderAnim = new HeaderAnimation(mHeaderHolder);
        mHeaderAnim.setupHeaderScrollListener(mRecycler);
        showHeader(mHeaderHolder);
        // Screen readers reach the title and settings button before the empty-state text.
        mScreenTitle.setAccessibilityTraversalBefore(R.id.no_data_title);
        mHeaderHolder.findViewById(R.id.settings_click).setAccessibilityTraversalBefore(R.id.no_data_title);

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                load();
            }
        });
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging threshold, checked only on the first span's last visible position: with
                // 20 items the next page is asked for once that position reaches 14 (20 - 6); with
                // 7 or fewer, say 5, only when the last item (4) is visible.
                StaggeredGridLayoutManager manager = (StaggeredGridLayoutManager) mRecycler.getLayoutManager();
                if (manager != null) {
                    int[] lastPositionArray = manager.findLastVisibleItemPositions(null);
                    if (lastPositionArray.length > 0) {
                        if (mAdapter.getItemCount() > 7) {
                            if (lastPositionArray[0] < mAdapter.getItemCount() - 6) {
                                return;
                            }
                        } else {
                            if (lastPositionArray[0] < mAdapter.getItemCount() - 1) {
                                return;
                            }
                        }

                        // The empty check matters because loadNextPage reads the last post as its
                        // cursor.
                        if (mRealm != null &&
                                !mNextPageIsLoading &&
                                mContainsMorePosts &&
                                !getRecommendedPosts().isEmpty()) {
                            loadNextPage();
                        }
                    }
                }
            }
        });
        TalkBackUtils.setViewAsButton(mNoDataButton, mNoDataButton.getText().toString());
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_CONTAINS_MORE_POSTS, mContainsMorePosts);
        outState.putBoolean(BUNDLE_SHOULD_LOAD, mShouldLoad);
        outState.putBoolean(BUNDLE_IS_VISIBLE, mIsVisible);
    }

    @Override
    public void onStart() {
        super.onStart();
        mRealm = Realm.getDefaultInstance();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
        // Post objects from a closed Realm can no longer be read, so the adapter drops them until
        // showItems runs again.
        mAdapter.setData(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds from Realm first, so stored posts show before any fetch answers.
        showItems();
        // The application-wide flag is consumed once and turned into a local reload request.
        if (BaseApplication.getInstance().shouldReloadRecommended) {
            BaseApplication.getInstance().shouldReloadRecommended = false;
            mShouldLoad = true;
        }

        if (mShouldLoad && mIsVisible) {
            load();
        }

        if (mIsVisible) {
            createBeamEvent();
        }

        // Registered only while resumed; a sticky response posted while paused is delivered at
        // this point.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onArticlesLoaded(RecommendedService.RecomendedServiceResponse response) {
        mSwipeRefresh.setRefreshing(false);
        // Only a next-page response clears the paging guard; a first-page response leaves it as it
        // is.
        if (response.nextPageLoading) mNextPageIsLoading = false;

        if (response.isOk()) {
            // The list is rebuilt from what Realm now holds, and the loading row or footer follows
            // the new containsMorePosts value.
            mShouldLoad = false;
            mContainsMorePosts = response.containsMorePosts;
            showItems();
            if (mIsVisible && TextUtils.isEmpty(mBeamListingSessionId)) {
                createBeamEvent();
            }
        } else {
            if (mIsVisible) {
                response.showNetworkError(getBaseActivity());
            }
        }
        EventBus.getDefault().removeStickyEvent(response);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisible = isVisibleToUser;
        if (isVisibleToUser) {
            if (mRealm != null) {
                showItems();
            }
            // Views may not be bound yet when the hint arrives before onCreateView, so the refresh
            // layout is checked before loading.
            if (mShouldLoad && mSwipeRefresh != null) {
                load();
            }
        }
    }

    @OnClick(R.id.no_data_button)
    public void onNoDataButtonClick() {
        showFollowOptionsActivity();
    }

    @Override
    public void onNetworkConnected(boolean isOnline) {
        super.onNetworkConnected(isOnline);

        if (isOnline && mIsVisible) {
            load();
            refreshList();
        }
    }

    /**
     * Only logged-in users fetch; this passes no post id, where loadNextPage passes the last shown
     * post's id as a cursor.
     */
    public void load() {
        if (BaseApplication.getInstance().isUserLoggedIn()) {
            RecommendedService.load(getContext(), null);

            mSwipeRefresh.setRefreshing(true);
        }
        else  mSwipeRefresh.setRefreshing(false);
    }

    private void loadNextPage() {
        // The caller has checked that posts is not empty, so size - 1 is a valid index.
        final RealmResults<Post> posts = getRecommendedPosts();
        Post post = posts.get(posts.size() - 1);
        RecommendedService.load(getContext(), post.getId());
        mNextPageIsLoading = true;
    }

    public void refreshPost(String id) {
        if (mAdapter!=null) {
            mAdapter.refreshPost(id);
        }
    }

    public void scrollToTop() {
        // A count of 1 means only the header is shown, so there is nothing to scroll past.
        if (mAdapter != null && mAdapter.getItemCount() > 1) mRecycler.smoothScrollToPosition(0);
    }

    public void refreshList() {
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    /**
     * A session starts only for a logged-in user with a configured listing URL; the cast expects
     * the fragment to be hosted by MainActivity.
     */
    public void createBeamEvent() {
        if (BaseApplication.getInstance().isUserLoggedIn()) {
            final String listingUrl = BaseApplication.getInstance().getSharedPrefsData().getTrackerListingUrls().getRecommendedListingUrl();
            if (!TextUtils.isEmpty(listingUrl)) {
                mBeamListingSessionId = ((MainActivity) getBaseActivity()).createBeamSession(listingUrl);
            }
        }
    }

    private void showFollowOptionsActivity(){
        FollowOptionsActivity.startActivity(getBaseActivity());
    }

    /**
     * Used for both the fixed header in the layout and the adapter's header view, so the given
     * view must contain these ids.
     */
    private void showHeader(View view) {
        View headerHolder = view.findViewById(R.id.header_holder);
        View settingsClick = view.findViewById(R.id.settings_click);
        ImageView settingsIcon = view.findViewById(R.id.settings_icon);
        TextView title = view.findViewById(R.id.screen_title);
        ColoringUtils.tintTextNormal(title);
        ColoringUtils.tintScreenBackground(headerHolder);
        ColoringUtils.tintToolbarCircleIcon(settingsIcon);

        title.setText(R.string.recommended_title);
        settingsClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFollowOptionsActivity();
            }
        });
    }

    private RealmResults<Post> getRecommendedPosts() {
        return Post.getRecommendedPosts(mRealm);
    }

    public void showItems() {
        // Reset before the Realm check, so the adapter never gets ids left over from an earlier
        // build.
        mArticleIds = new ArrayList<>();
        if (mRealm==null) return;
        // Brings this instance up to the latest stored data, but not while it is inside a write
        // transaction.
        if (!mRealm.isInTransaction()) {
            mRealm.refresh();
        }
        List<ArticlesAdapter.ArticleListItem> items = new ArrayList<>();
        items.add(ArticlesAdapter.ArticleListItem.createHeader());

        RealmResults<Post> posts = getRecommendedPosts();
        // With no posts the empty state and the fixed header are shown without elevation;
        // otherwise the header comes from the adapter's first item, and the fixed header is hidden
        // but keeps the toolbar elevation for when it is shown again.
        if (posts.isEmpty()) {
            mNoDataHolder.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            mHeaderHolder.setVisibility(View.VISIBLE);
            mHeaderHolder.setElevation(0);

        } else {
            mNoDataHolder.setVisibility(View.GONE);
            mRecycler.setVisibility(View.VISIBLE);
            mHeaderHolder.setElevation(getResources().getDimensionPixelSize(R.dimen.toolbar_elevation));
            mHeaderHolder.setVisibility(View.GONE);

            for (Post post : posts) {
                mArticleIds.add(post.getId());
                items.add(ArticlesAdapter.ArticleListItem.createArticle(post));
            }

            // The last item is a loading row while more pages exist, or a footer that leads to
            // follow options.
            if (mContainsMorePosts) {
                items.add(ArticlesAdapter.ArticleListItem.createLoading());
            } else {
                items.add(ArticlesAdapter.ArticleListItem.createFooter(getString(R.string.recommended_footer_title), getString(R.string.recommended_footer_button)));
            }

            ArticlesAdapter.addAdvertisingItems(getContext(), items, 1, true, new Function<AdData.Ad, ArticlesAdapter.ArticleListItem>() {
                @Override
                public ArticlesAdapter.ArticleListItem apply(AdData.Ad ad) {
                    return ArticlesAdapter.ArticleListItem.createAdvertisingItem(ad);
                }
            });
        }

        mAdapter.setData(items);
    }

    public void refreshColors() {
        updateColors();
        ColoringUtils.tintArticleGridDivider(mRecycler);
    }

    /**
     * Called from onCreateView before the adapter exists, hence the null check before redrawing
     * items.
     */
    private void updateColors() {
        ColoringUtils.tintScreenBackground(mSwipeRefresh);
        ColoringUtils.tintTextNormal(mNoDataTitle);
        ColoringUtils.tintTextNeutral90(mNoDataSubtitle);
        ColoringUtils.tintRedButton(mNoDataButton);
        ColoringUtils.tintSwipeRefresh(mSwipeRefresh);
        showHeader(mHeaderHolder);
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
    }

    public ArticleViewHolder getViewHolderForPost(String id) {
        return mAdapter.getViewHolderForPost(mRecycler, id);
    }
}
