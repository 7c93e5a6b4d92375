/*
 * Shows the home article list, built from posts stored in Realm and kept fresh by HomeService
 * loads whose result arrives as a sticky EventBus event. A Realm instance opened in onStart and
 * closed in onStop gates showItems, which builds the adapter items only while it is open. EventBus
 * registration spans onResume to onPause. The visibility flag comes from setUserVisibleHint and
 * survives recreation through the saved state. It decides whether resume, network and visibility
 * changes start a load or a tracking session. Loads are throttled by the time of the last
 * successful response and LOAD_INTERVAL.
 */
package com.zenririx.android.zenririx.ui.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.BaseFragment;
import com.zenririx.android.zenririx.MainActivity;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.AdData;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.data.realm.Meta;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.HomeService;
import com.zenririx.android.zenririx.services.posts.AudioPodcastsService;
import com.zenririx.android.zenririx.ui.SearchActivity;
import com.zenririx.android.zenririx.ui.adapters.ArticlesAdapter;
import com.zenririx.android.zenririx.ui.viewholders.ArticleViewHolder;
import com.zenririx.android.zenririx.utils.HeaderAnimation;
import com.zenririx.android.zenririx.views.FeatureView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment {
    /**
     * Ten minutes in milliseconds (10 * 60 * 1000 = 600000).
     */
    public static final int LOAD_INTERVAL = 10 * 60 * 1000;
    private static final String BUNDLE_BEAM_SESSION = "BUNDLE_BEAM_SESSION";
    private static final String BUNDLE_IS_VISIBLE = "BUNDLE_IS_VISIBLE";
    /**
     * Offsets added to lastPosition in showItems to choose where the MPM sticky block and the
     * audio widget are inserted.
     */
    private static final int POSITION_MPM_STICKY = 1;
    private static final int POSITION_AUDIO_WIDGET = 5;
    @BindView(R.id.holder)
    SwipeRefreshLayout mSwipeRefresh;
    @BindView(R.id.header_holder)
    View mHeaderHolder;
    @BindView(R.id.recycler)
    RecyclerView mRecycler;
    private Realm mRealm;
    private ArticlesAdapter mAdapter;
    private HeaderAnimation mHeaderAnim;
    /**
     * Null until the first successful response arrives, and null forces the next loadIfNeeded to
     * load.
     */
    private Long lastHomeLoadTimestamp;
    private boolean mIsVisible;
    /**
     * The first onResume and the first visible hint skip refreshFeature, while later ones refresh
     * the feature content.
     */
    private boolean mFirstOnResumeCall = true;
    private boolean mFirstOnSetVisibleHintCall = true;
    /**
     * Ids of the posts actually listed, rebuilt on every showItems and handed to the adapter
     * through getArticleIds.
     */
    private ArrayList<String> mArticleIds;
    /**
     * Set by createBeamEvent; while it is empty, a successful load on a visible screen creates a
     * session.
     */
    private String mBeamListingSessionId;

    public static HomeFragment newInstance() {
        Bundle args = new Bundle();
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ButterKnife.bind(this, view);
        if (savedInstanceState != null) {
            // Restores the visibility flag so that onResume after recreation knows whether to
            // load.
            mIsVisible = savedInstanceState.getBoolean(BUNDLE_IS_VISIBLE);
        }
        // This runs before mAdapter exists, so its refreshList call does nothing here.
        updateColors();

        mHeaderAnim = new HeaderAnimation(mHeaderHolder);
        mHeaderAnim.setupHeaderScrollListener(mRecycler);

        mAdapter = new ArticlesAdapter(getContext(), new ArticlesAdapter.ArticlesAdapterHandler() {
            @Override
            public void showHeaderLayout(View headerView) {
                showHeader(headerView);
            }

            @Override
            public int getHeaderLayoutXml() {
                return R.layout.header_home;
            }

            @Override
            public boolean onClickOpenAudio() {
                return false;
            }

            @Override
            public void onFooterButtonClick() {
                ((MainActivity) getActivity()).onRecommendedMenuItemClick();
            }

            @Override
            public ArrayList<String> getArticleIds() {
                // Returns the live field, so the adapter always sees the list from the latest
                // showItems.
                return HomeFragment.this.mArticleIds;
            }
        }, ArticlesAdapter.PostType.DEFAULT);

        ((SimpleItemAnimator) mRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        getBaseActivity().setupStaggeredArticlesAdapter(mRecycler, new BaseActivity.FirstPostPositionInterface() {
            @Override
            public int getFirstPosition() {
                // Item 0 is always the header that showItems adds first.
                return 1;
            }
        }, mAdapter.getViewTypesWithoutBottomDivider(false));
        mRecycler.setAdapter(mAdapter);

        // The fragment's own header gets the same logo and search setup as the adapter's header
        // view.
        showHeader(mHeaderHolder);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh loads directly and bypasses the loadIfNeeded throttle; the
                // spinner is already shown by the layout.
                HomeService.load(getContext());
                refreshFeature(FeatureView.RefreshFeatureMode.CONTENT);
            }
        });
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_IS_VISIBLE, mIsVisible);
    }

    @Override
    public void onStart() {
        super.onStart();
        // showItems returns without data until this instance exists.
        mRealm = Realm.getDefaultInstance();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
        // The adapter's items were built from the Realm just closed, so they are dropped.
        mAdapter.setData(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Items are rebuilt before registering, and registering delivers any sticky response
        // posted while paused straight to onArticlesLoaded.
        showItems();
        EventBus.getDefault().register(this);
        if (mIsVisible) {
            loadIfNeeded();
            createBeamEvent();
            // The first resume comes right after view creation, so the feature is not refreshed
            // then.
            if (!mFirstOnResumeCall) {
                refreshFeature(FeatureView.RefreshFeatureMode.CONTENT);
            }
        }
        mFirstOnResumeCall = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The response is sticky and handled on the main thread, then removed at the end so it is
     * processed only once.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onArticlesLoaded(HomeService.HomeServiceResponse response) {
        mSwipeRefresh.setRefreshing(false);
        if (response.isOk()) {
            // Only success updates the timestamp, so after a failure the next loadIfNeeded tries
            // again.
            lastHomeLoadTimestamp = new Date().getTime();
            showItems();

            // Starts a tracking session for a visible screen that has none yet.
            if (mIsVisible && TextUtils.isEmpty(mBeamListingSessionId)) {
                createBeamEvent();
            }
        } else {
            response.showNetworkError(getBaseActivity());
        }
        EventBus.getDefault().removeStickyEvent(response);
    }

    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        mIsVisible = isVisible;
        // A null Realm means the fragment is not started; onResume will load and show items
        // instead.
        if (isVisible && mRealm != null) {
            loadIfNeeded();
            showItems();
            if (!mFirstOnSetVisibleHintCall) {
                refreshFeature(FeatureView.RefreshFeatureMode.CONTENT);
            }
            mFirstOnSetVisibleHintCall = false;
        }
    }

    @Override
    public void onNetworkConnected(boolean hasActiveNetwork) {
        super.onNetworkConnected(hasActiveNetwork);
        // When the network returns, a visible screen reloads if the data is stale and redraws the
        // list.
        if (hasActiveNetwork && mIsVisible) {
            loadIfNeeded();
            refreshList();
        }
    }

    private void loadIfNeeded() {
        // Example: a load 9 minutes ago gives 540000 < 600000 and no load, while 10 minutes ago
        // gives a load.
        long now = new Date().getTime();
        // timestamp je null, alebo
        if (lastHomeLoadTimestamp == null
                // nacitane je aspon X min dozadu
                || now - lastHomeLoadTimestamp >= LOAD_INTERVAL) {
            load();
        }
    }

    public void load() {
        HomeService.load(getContext());
        // The spinner is turned off again in onArticlesLoaded.
        mSwipeRefresh.setRefreshing(true);
    }

    /**
     * Makes the next loadIfNeeded load whatever the elapsed time.
     */
    public void clearLoadTimestamp() {
        lastHomeLoadTimestamp = null;
    }

    public void refreshList() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void refreshPost(String postId) {
        if (mAdapter != null) {
            mAdapter.refreshPost(postId);
        }
    }

    public void scrollToTop() {
        // A single item is only the header, so there is nothing to scroll.
        if (mAdapter != null && mAdapter.getItemCount() > 1) {
            mRecycler.smoothScrollToPosition(0);
        }
    }

    /**
     * Used for both the fragment's header holder and the header view the adapter inflates: black
     * background, main logo shown, the other logo hidden, and a search click opening
     * SearchActivity.
     */
    private void showHeader(View headerView) {
        View searchClick = headerView.findViewById(R.id.search_click);
        ImageView searchIcon = headerView.findViewById(R.id.search_icon);
        ImageView logo = headerView.findViewById(R.id.home_logo);
        ImageView logoCz = headerView.findViewById(R.id.home_logo_cz);

        // findViewById also matches the view itself, so this works when headerView is the header
        // holder.
        View mHeaderHolder = headerView.findViewById(R.id.header_holder);
        mHeaderHolder.setBackgroundResource(R.color.black);
        logoCz.setVisibility(View.GONE);
        logo.setVisibility(View.VISIBLE);

        searchClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.startActivity(getBaseActivity(), true);
            }
        });
    }

    public void showItems() {
        // Reset before the Realm check, so the adapter never sees ids from an earlier build.
        mArticleIds = new ArrayList<>();
        if (mRealm == null) {
            return;
        }
        if (!mRealm.isInTransaction()) {
            mRealm.refresh();
        }
        mAdapter.setFragmentManager(getChildFragmentManager());

        RealmResults<Post> results = Post.getHomePosts(mRealm);
        List<ArticlesAdapter.ArticleListItem> items = new ArrayList<>();
        items.add(ArticlesAdapter.ArticleListItem.createHeader());

        // Feature
        int lastPosition = 1;
        if (hasFeatureForHome()) {
            items.add(ArticlesAdapter.ArticleListItem.createFeature());
            lastPosition++;
        }

        // MPM sticky
        List<String> mpmLives = new ArrayList<>();
        // Collects the ids of lives in the sticky block that are not hidden.
        Meta mpmMeta = Meta.find(mRealm, "HOME_MPM_STICKY");
        if (mpmMeta != null) {
            List<AuthorTagCategory> mpmTags = mpmMeta.getLives();
            for (AuthorTagCategory tag : mpmTags) {
                if (!tag.isLiveHidden()) {
                    mpmLives.add(tag.getObjectId());
                }
            }
        }

        // Articles and ad
        if (!results.isEmpty()) {
            for (int i = 0; i < results.size(); i++) {
                Post post = results.get(i);
                // The first post is always listed, and a later post is dropped when its live is in
                // the sticky block. Example: posts A(live L1), B(live L2), C(no live) with lives
                // [L1, L2]: A is kept and L1 removed, B is skipped, C is kept, and the sticky
                // shows L2.
                if (i < 1 || TextUtils.isEmpty(post.getLiveIdFromUrl()) || !mpmLives.contains(post.getLiveIdFromUrl())) {
                    mArticleIds.add(post.getId());
                    if (i == 0) {
                        items.add(ArticlesAdapter.ArticleListItem.createArticle(post, HomeFragment.POSITION_MPM_STICKY, true));
                    } else {
                        items.add(ArticlesAdapter.ArticleListItem.createArticleForHome(post));
                    }
                }
                // The first post's live is removed from the sticky list so it is not shown twice.
                if (i < 1 && !TextUtils.isEmpty(post.getLiveIdFromUrl())) {
                    mpmLives.remove(post.getLiveIdFromUrl());
                }
            }
            // The footer goes in before the inserts below, so they all land ahead of it.
            items.add(ArticlesAdapter.ArticleListItem.createFooter(getString(R.string.home_footer_title), getString(R.string.home_footer_button)));

            // MPM sticky
            if (mpmMeta != null) {
                List<AuthorTagCategory> lives = new ArrayList<>();
                for (String id : mpmLives) {
                    lives.add(AuthorTagCategory.find(mRealm, id, "live"));
                }
                // Example: with no feature, lastPosition 1 puts the sticky at index 2, right after
                // the first post; with a feature it goes to index 3.
                if (!lives.isEmpty() || !TextUtils.isEmpty(mpmMeta.getExcerpt())) {
                    items.add(lastPosition + POSITION_MPM_STICKY, ArticlesAdapter.ArticleListItem.createMpmSticky(mpmMeta.getExcerpt(), lives));
                    lastPosition++;
                }
            }

            // Audio widget
            items.add(Math.min(lastPosition + POSITION_AUDIO_WIDGET, items.size() - 1), ArticlesAdapter.ArticleListItem.createAudioPager());

            // Ad
            if (ArticlesAdapter.canShowAds(getContext())) {
                // The audio pager was placed at min(lastPosition + 5, size - 1), which is never
                // after the footer. The first ad goes at lastPosition + 3, so with lastPosition 2
                // the ad lands at index 5.
                AdData adData = BaseApplication.getInstance().getAdData();
                int adPosition = lastPosition + 3;
                if (adPosition > 0) {
                    items.add(adPosition, ArticlesAdapter.ArticleListItem.createAdvertisingItem(adData.getAdPlacements().get(0)));
                    lastPosition += 4;
                    ArticlesAdapter.addAdvertisingItems(getContext(), items, lastPosition, false, new Function<AdData.Ad, ArticlesAdapter.ArticleListItem>() {
                        @Override
                        public ArticlesAdapter.ArticleListItem apply(AdData.Ad ad) {
                            return ArticlesAdapter.ArticleListItem.createAdvertisingItem(ad);
                        }
                    });
                }
            }
        }
        // With no posts, the list holds only the header and, if enabled, the feature.
        mAdapter.setData(items);
    }

    /**
     * Reapplies theme colors to the background, header, list, grid dividers and the feature item.
     */
    public void refreshColors() {
        updateColors();
        ColoringUtils.tintArticleGridDivider(mRecycler);
        refreshFeature(FeatureView.RefreshFeatureMode.THEME);
    }

    public void refreshAudioTimeForPlayingAudio() {
        if (mAdapter != null) {
            // Passes the id of the post the audio manager is playing so the audio widget can
            // update its time.
            mAdapter.refreshAudioWidgetPosts(BaseApplication.getInstance().getAudioManager().getPlayingPostId());
        }
    }

    public void updateAudioAfterPrepareChangeInAudioTab() {
        if (mAdapter != null) {
            mAdapter.refreshAudioWidgetPosts(null);
        }
    }

    /**
     * Refreshes the audio widget only when the podcasts response succeeded.
     */
    public void onPodcastsLoaded(AudioPodcastsService.AudioPodcastsResponse response) {
        if (response.isOk()) {
            mAdapter.refreshAudioWidgetPosts(null);
        }
    }

    public void refreshFontSize() {
        refreshFeature(FeatureView.RefreshFeatureMode.FONT);
    }

    public void createBeamEvent() {
        String url = BaseApplication.getInstance().getSharedPrefsData().getTrackerListingUrls().getHomeListingUrl();
        // With no listing URL, any earlier session id is kept.
        if (!TextUtils.isEmpty(url)) {
            mBeamListingSessionId = ((MainActivity) getBaseActivity()).createBeamSession(url);
        }
    }

    private void updateColors() {
        ColoringUtils.tintScreenBackground(mSwipeRefresh);
        ColoringUtils.tintSwipeRefresh(mSwipeRefresh);
        showHeader(mHeaderHolder);
        refreshList();
    }

    private boolean hasFeatureForHome() {
        return BaseApplication.getInstance().getSharedPrefsData().getFeature().canShowOnHomeScreen();
    }

    private void refreshFeature(final FeatureView.RefreshFeatureMode mode) {
        // The refresh is posted to the recycler's queue, and mAdapter is checked again when it
        // runs.
        mRecycler.post(new Runnable() {
            @Override
            public void run() {
                if (mAdapter != null) {
                    mAdapter.refreshFeature(mode);
                }
            }
        });
    }

    public ArticleViewHolder getViewHolderForPost(String postId) {
        return mAdapter.getViewHolderForPost(mRecycler, postId);
    }
}
