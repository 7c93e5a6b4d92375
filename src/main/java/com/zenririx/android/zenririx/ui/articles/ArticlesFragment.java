/*
 * Shows a paged list of posts for the listing that the host ArticlesActivity describes (trending,
 * latest, blogs, or an author, tag or category), reading posts from Realm. load() and
 * loadNextPage() ask PostsService for a page. Replies come back as sticky EventBus PostsResponse
 * events, and onArticlesLoaded filters them by loader type and object, updates the paging flags
 * and calls showItems(). showItems() rebuilds the adapter rows from Realm: a header, the posts,
 * then a loading row or footer logo, plus advertising rows. mRealm is open only between onStart
 * and onStop, and the three paging flags decide when another page may be requested. When the
 * listing shows a parallax image, scroll listeners move it and fade the toolbar.
 */
package com.zenririx.android.zenririx.ui.articles;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.BaseFragment;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.BaseIntentService;
import com.zenririx.android.zenririx.services.bookmarks.BookmarkSyncService;
import com.zenririx.android.zenririx.services.posts.PostsService;
import com.zenririx.android.zenririx.ui.adapters.ArticlesAdapter;
import com.zenririx.android.zenririx.ui.audio.AudioPlayerService;
import com.zenririx.android.zenririx.ui.dialog.ChoiceBottomDialog;
import com.zenririx.android.zenririx.ui.login.RegisterLauncherActivity;
import com.zenririx.android.zenririx.utils.GlideUtils;
import com.zenririx.android.zenririx.utils.HeaderAnimation;
import com.zenririx.android.zenririx.utils.ListUtils;
import com.zenririx.android.zenririx.utils.NetworkingUtils;
import com.zenririx.android.zenririx.utils.html.HtmlTextViewUtils;
import com.zenririx.android.zenririx.views.FollowButtonView;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ArticlesFragment extends BaseFragment {

  /**
   * Request code for the unfollow choice dialog; onDialogResult reacts only to this code.
   */
  private static final int DIALOG_UNFOLLOW = 98;
  /**
   * Request code passed when launching the register screen from openLogin.
   */
  private static final int ACTIVITY_LOGIN = 99;

  /**
   * Bundle keys that keep the paging flags across recreation, so a rotated fragment still knows
   * whether more pages exist and whether a further page was loaded.
   */
  private static final String BUNDLE_CONTAINS_MORE_POSTS = "BUNDLE_CONTAINS_MORE_POSTS";
  private static final String BUNDLE_SOME_PAGE_LOADED = "BUNDLE_SOME_PAGE_LOADED";

  /**
   * Arguments are empty; the listing's identity and type are always read from the host
   * ArticlesActivity.
   */
  public static ArticlesFragment newInstance() {
    Bundle arguments = new Bundle();
    ArticlesFragment articlesFragment = new ArticlesFragment();
    articlesFragment.setArguments(arguments);
    return articlesFragment;
  }


  @BindView(R.id.recycler) RecyclerView mRecycler;

  /**
   * Parallax image and its gradient; visible only when the listing setup's showParallaxImage is
   * set, and moved by the scroll listener that showItems adds.
   */
  @BindView(R.id.meta_image) ImageView mImageView;
  @BindView(R.id.meta_image_gradient) View mImageGradient;

  private ArticlesAdapter mAdapter;

  /**
   * Open only between onStart and onStop and null otherwise, which is why the scroll listener and
   * onNetworkConnected check it before use.
   */
  private Realm mRealm;
  /**
   * Post ids in display order, rebuilt by every showItems call and handed to the adapter through
   * getArticleIds.
   */
  private ArrayList<String> mArticleIds;

  /**
   * Copied from each successful or failed first-page reply; it starts true so the first list build
   * ends with a loading row rather than the footer logo.
   */
  private boolean mContainsMorePosts = true;
  /**
   * Blocks a second next-page request while one is pending; only a reply marked nextPageLoading
   * clears it.
   */
  private boolean mNextPageIsLoading = false;

  // Set once a further page has loaded; after that a network reconnect no longer reloads the list
  private boolean mSomeNextPageLoaded = false;
  /**
   * showLoading swaps these two views: the list holder or the full-screen progress wheel.
   */
  @BindView(R.id.data_holder) View mDataHolder;
  @BindView(R.id.loaderProgress) ProgressWheel mLoading;
  /**
   * Image-layout mode that setAdapter last configured the recycler for; showItems compares it with
   * the current mode to decide whether to rebuild the layout and whether to add adverts.
   */
  private Boolean mIsShooty = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_articles, container, false);
    ButterKnife.bind(this, view);

    // Flags are restored before the adapter and listeners that read them are created.
    if (savedInstanceState != null) {
      mContainsMorePosts = savedInstanceState.getBoolean(BUNDLE_CONTAINS_MORE_POSTS);
      mSomeNextPageLoaded = savedInstanceState.getBoolean(BUNDLE_SOME_PAGE_LOADED);
    }

    updateColors();

    // Trending lists show a counter on each post; every other loader type shows a date.
    ArticlesAdapter.PostType postType = ArticlesAdapter.PostType.WITH_DATE;
    if (getArticlesActivity().getLoaderType() == PostsService.LoaderType.TRENDING) {
      postType = ArticlesAdapter.PostType.WITH_COUNTER;
    }
    mAdapter = new ArticlesAdapter(
        getContext(),
        new ArticlesAdapter.ArticlesAdapterHandler() {

          @Override
          public int getHeaderLayoutXml() {
            // The follow header is used when the listing setup asks for it, otherwise an empty
            // header that only reserves toolbar space.
            if (getArticlesActivity().getListingUiSetup().showFollowHeader) {
              return R.layout.header_articles;
            } else {
              return R.layout.header_empty_toolbar;
            }
          }

          @Override
          public void showHeaderLayout(View header) {
            showHeader(header);

          }

          @Override
          public void onFooterButtonClick() {
          }

          @Override
          public ArrayList<String> getArticleIds() {
            return mArticleIds;
          }

          @Override
          public boolean onClickOpenAudio() {
            return getArticlesActivity().isAudioCategory();
          }

        },
        postType
    );

    getHeaderAnimation().showHeaderWithAnim();

    mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // A page is requested only when the adapter reports the end is near, Realm is open, no
        // request is pending, more posts exist and the listing already has posts.
        if (ArticlesAdapter.shouldLoadNextPage(mRecycler, mAdapter)
            && mRealm != null
            && !mRealm.isClosed()
            && !mNextPageIsLoading
            && mContainsMorePosts
            && !getArticlesActivity().getArticlesObject(mRealm).getPosts(mRealm).isEmpty()) {
          loadNextPage();
        }
      }
    });

    ((SimpleItemAnimator) mRecycler.getItemAnimator()).setSupportsChangeAnimations(false);

    // With false, this attaches the adapter only if the recycler has none yet.
    setAdapter(false);
    // Pull to refresh always fetches the first page again.
    getSwipeRefreshLayout().setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        load();
      }
    });

    getHeaderAnimation().setupHeaderScrollListener(mRecycler);
    getHeaderAnimation().setCanHandleScrolling(true);

    if (savedInstanceState == null) { // Don't reload on screen rotate
      load();
    }
    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // mNextPageIsLoading is not saved, so a recreated fragment starts with no pending request.
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putBoolean(BUNDLE_CONTAINS_MORE_POSTS, mContainsMorePosts);
    savedInstanceState.putBoolean(BUNDLE_SOME_PAGE_LOADED, mSomeNextPageLoaded);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Must run before onResume, whose showItems call reads mRealm.
    mRealm = Realm.getDefaultInstance();
  }

  @Override
  public void onStop() {
    super.onStop();
    // Adapter rows are dropped before the Realm they were read from is closed; onResume rebuilds
    // them.
    mAdapter.setData(null);
    if (mRealm != null) {
      mRealm.close();
      mRealm = null;
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The list is rebuilt before registering; sticky events posted while paused are then delivered
    // on registration.
    showItems();
    EventBus.getDefault().register(this);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Replies arriving while paused stay as sticky events until the next onResume registers again.
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onDialogResult(int requestCode, int result) {
    super.onDialogResult(requestCode, result);
    // A positive result from the unfollow dialog toggles the follow state. Item 0, the header with
    // the follow button, is then redrawn.
    if (requestCode == DIALOG_UNFOLLOW && result == ChoiceBottomDialog.BUTTON_POSITIVE) {
      getArticlesActivity().getArticlesObject(mRealm).followUnfollow(getContext());
      mAdapter.notifyItemChanged(0);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Every handler removes its sticky event once done, so it is not delivered a second time on the
   * next registration.
   */
  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onAudioCallback(AudioPlayerService.AudioPlaybackCallback event) {
    getArticlesActivity().handleAudioCallback(event);
    EventBus.getDefault().removeStickyEvent(event);
  }

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onArticlesLoaded(PostsService.PostsResponse event) {
    // Listings opened by slug alone have no object id; when a reply for the same slug succeeds,
    // the object is looked up in Realm by slug and type and its id stored on the activity, so
    // later matching can use the id.
    if (event.isOk()) {
      if (TextUtils.isEmpty(getObjectId())) {
        // Store the object id that was resolved from the slug
        if (!TextUtils.isEmpty(event.slug) && event.slug.equals(getObjectSlug())) {
          AuthorTagCategory objectWithObjectId = AuthorTagCategory.findForSlug(mRealm, event.slug, getObjectType());
          getArticlesActivity().setObjectId(objectWithObjectId.getObjectId());
        }
      }
    }

    // Author, tag and category replies match by loader type plus id or slug; trending replies also
    // need the same tab parameter; other types match by loader type alone.
    boolean eventIsForMe;
    if (getArticlesActivity().getLoaderType() == PostsService.LoaderType.AUTHOR_TAG_CATEGORY) {
      eventIsForMe = getArticlesActivity().getLoaderType() == event.loaderType && ((getObjectId() != null
              && getObjectId().equals(event.objectId))
              || (getObjectSlug() != null && getObjectSlug().equals(event.slug))
      );
    } else if (getArticlesActivity().getLoaderType() == PostsService.LoaderType.TRENDING) {
      eventIsForMe = getArticlesActivity().getLoaderType() == event.loaderType
              && getArticlesActivity().getTabHostServiceParam(mRealm) == event.trendingParam;
    } else {
      eventIsForMe = getArticlesActivity().getLoaderType() == event.loaderType;
    }


    if (eventIsForMe) { // If is loading posts for this category, loaderType is same and objectId too
      ArticlesObject articlesObject = getArticlesActivity().getArticlesObject(mRealm);
      // Custom listings keep their own id list: a next-page reply appends its ids, a first-page
      // reply replaces the list.
      if (articlesObject instanceof CustomArticlesObject && event.isOk() && event.postIds != null) {
        CustomArticlesObject customArticlesObject = (CustomArticlesObject) articlesObject;
        if (event.nextPageLoading) {
          customArticlesObject.postIds.addAll(event.postIds);
        } else {
          customArticlesObject.postIds = event.postIds;
        }
      }

      getArticlesActivity().setupUi();

      // Both the swipe-refresh spinner and the full-screen progress are stopped whatever the
      // result.
      getSwipeRefreshLayout().setRefreshing(false);
      showLoading(false);
      // The pending flag is cleared on success and on failure; mSomeNextPageLoaded is set in both
      // cases too.
      if (event.nextPageLoading) {
        mNextPageIsLoading = false;
        mSomeNextPageLoaded = true;
      }
      if (event.isOk()) {
        mContainsMorePosts = event.containsMorePosts;
        showItems();

        // The Beam event is created at most once per session id, and only while the activity is
        // resumed.
        if (getArticlesActivity().isActivityResumed()
            && getArticlesActivity().mBeamListingSessionId == null) {
          getArticlesActivity().createBeamEvent();
        }
      } else {
        // A failed next page leaves mContainsMorePosts unchanged, so a later scroll can request it
        // again; a failed first page sets it false so the list ends with the footer logo instead
        // of a loading row.
        if (event.nextPageLoading) {
          event.showNetworkError(getBaseActivity());
        } else {
          mContainsMorePosts = false;
          showItems();
          event.showNetworkError(getBaseActivity());
        }
      }
    }

    EventBus.getDefault().removeStickyEvent(event);
  }

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onBookmarkChange(BookmarkSyncService.OnBookmarkChange event) {
    // Only the bookmarked post's row is redrawn.
    refreshPost(event.postId);
    EventBus.getDefault().removeStickyEvent(event);
  }

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onAutomaticLogout(BaseIntentService.OnServerLogout event) {
    // The list is rebuilt before the base activity handles the logout.
    showItems();
    getBaseActivity().onLogoutResponse();
    EventBus.getDefault().removeStickyEvent(event);
  }

  @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
  public void onNotificationPermissionDenied(BaseApplication.NotificationPermissionFallback event) {
    BaseApplication.getInstance().showNotificationPermissionDialogFallback(getContext());
    EventBus.getDefault().removeStickyEvent(event);
  }


  @Override
  public void onNetworkConnected(boolean isConnected) {
    super.onNetworkConnected(isConnected);
    // The isConnected value is not checked here; load() checks connectivity itself and requests
    // nothing while offline.
    if (!mSomeNextPageLoaded && mRealm != null) {
      // Reload only while no further page has been loaded yet
      showItems();
      load();
    }
  }

  /**
   * These getters delegate to the host activity; the fragment stores no listing identity itself.
   */
  public String getObjectId() {
    return getArticlesActivity().getObjectId();
  }

  public String getTitle() {
    return getArticlesActivity().getScreenTitle();
  }

  public String getObjectType() {
    return getArticlesActivity().getObjectType();
  }

  public String getObjectSlug() {
    return getArticlesActivity().getObjectSlug();
  }


  /**
   * Does nothing unless the recycler has no adapter yet or forceChange is true. It opens its own
   * Realm because onCreateView calls it before onStart opens mRealm. If no articles object exists,
   * the adapter is not attached and the next call from showItems tries again.
   */
  private void setAdapter(boolean forceChange) {
    boolean adapterChanged = false;
    if (mRecycler.getAdapter() == null || forceChange) {
      adapterChanged = true;
    }

    if (!adapterChanged) {
      return;
    }

    Realm realm = Realm.getDefaultInstance();
    ArticlesObject articlesObject = getArticlesActivity().getArticlesObject(realm);

    if (articlesObject != null) {
      mIsShooty = articlesObject.showImageLayout();
      boolean showPictureLayout = articlesObject.showImageLayout();

      // The first post sits at position 1 because position 0 is always the header row.
      getBaseActivity().setupStaggeredArticlesAdapter(
          mRecycler,
          new BaseActivity.FirstPostPositionInterface() {
            @Override
            public int getFirstPosition() {
              return 1;
            }
          },
          mAdapter.getViewTypesWithoutBottomDivider(false), showPictureLayout);

      mRecycler.setAdapter(mAdapter);
    }

    realm.close();
  }

  public void openLogin() {
    RegisterLauncherActivity.startActivity(getArticlesActivity(), ACTIVITY_LOGIN, true);
  }

  /**
   * Redraws every row; does nothing before onCreateView has built the adapter.
   */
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

  /**
   * The host must be an ArticlesActivity; the cast fails for any other activity.
   */
  private ArticlesActivity getArticlesActivity() {
    return (ArticlesActivity) getActivity();
  }

  private HeaderAnimation getHeaderAnimation() {
    return getArticlesActivity().getHeaderAnimation();
  }

  private Toolbar getToolbar() {
    return getArticlesActivity().getToolbar();
  }

  private View getHeaderHolder() {
    return getArticlesActivity().getHeaderHolder();
  }

  private SwipeRefreshLayout getSwipeRefreshLayout() {
    return getArticlesActivity().getSwipeRefreshLayout();
  }

  /**
   * Requests the first page, passing null as the last post id. With cached posts, the
   * swipe-refresh spinner runs over the visible list; with no articles object, or with one but no
   * follow header, the full-screen progress replaces the list. With the follow header and an
   * object, neither is shown here. Offline, nothing is requested and the earlier
   * showLoading(false) leaves the list showing.
   */
  private void load() {
    showLoading(false);

    if (NetworkingUtils.isConnected(getArticlesActivity())) {
      if (getArticlesActivity().getLoaderType() == PostsService.LoaderType.TRENDING) {
        PostsService.loadTrending(getContext(), null, getArticlesActivity().getTabHostServiceParam(mRealm));
      } else if (getArticlesActivity().getLoaderType() == PostsService.LoaderType.LATEST) {
        PostsService.loadLatest(getContext(), null);
      } else if (getArticlesActivity().getLoaderType() == PostsService.LoaderType.BLOGS) {
        PostsService.loadBlogs(getContext(), null);
      } else {
        PostsService.loadAuthorTagCategory(getContext(), getObjectId(), getObjectType(), null, getObjectSlug());
      }

      if (showSwipeRefreshLoad()) {
        getSwipeRefreshLayout().setRefreshing(true);
      } else {
        // A separate Realm is opened because onCreateView can call load before onStart has opened
        // mRealm.
        Realm realm = Realm.getDefaultInstance();
        if (getArticlesActivity().getArticlesObject(realm) == null) {
          showLoading(true);
        } else {
          if (!getArticlesActivity().getListingUiSetup().showFollowHeader) {
            showLoading(true);
          }
        }
        realm.close();
      }
    }
  }

  /**
   * The last cached post id acts as the cursor for the next page. The pending flag is set only
   * when a request is sent, so offline scrolls leave it false and a later scroll retries.
   */
  private void loadNextPage() {
    if (NetworkingUtils.isConnected(getArticlesActivity())) {
      String lastPostId = getArticlesActivity().getArticlesObject(mRealm).getLastPostId();

      if (getArticlesActivity().getLoaderType() == PostsService.LoaderType.TRENDING) {
        PostsService.loadTrending(getContext(), lastPostId, getArticlesActivity().getTabHostServiceParam(mRealm));
      } else if (getArticlesActivity().getLoaderType() == PostsService.LoaderType.LATEST) {
        PostsService.loadLatest(getContext(), lastPostId);
      } else if (getArticlesActivity().getLoaderType() == PostsService.LoaderType.BLOGS) {
        PostsService.loadBlogs(getContext(), lastPostId);
      } else {
        PostsService.loadAuthorTagCategory(getContext(), getObjectId(), getObjectType(), lastPostId, getObjectSlug());
      }
      mNextPageIsLoading = true;
    }
  }

  /**
   * Pull to refresh is disabled while the full-screen progress hides the list and enabled again
   * with the list.
   */
  private void showLoading(boolean show) {
    if (show) {
      getSwipeRefreshLayout().setEnabled(false);
      mDataHolder.setVisibility(View.GONE);
      mLoading.setVisibility(View.VISIBLE);
    } else {
      getSwipeRefreshLayout().setEnabled(true);
      mDataHolder.setVisibility(View.VISIBLE);
      mLoading.setVisibility(View.GONE);
    }
  }

  /**
   * The user's choice comes back through onDialogResult with DIALOG_UNFOLLOW.
   */
  private void showUnfollowDialog(String authorTagCategoryName) {
    String message = getString(R.string.articles_unfollow_message, authorTagCategoryName);
    getArticlesActivity().getChoiceDialog().showDialog(DIALOG_UNFOLLOW,
        getString(R.string.articles_unfollow_title),
        message,
        getString(R.string.articles_unfollow_button),
        true);
  }

  /**
   * Resets all three paging flags and clears cached data before reloading, so the rebuilt list
   * shows no posts from the previous tab while the new first page loads.
   */
  void refreshAfterTabChange() {
    mContainsMorePosts = true;
    mNextPageIsLoading = false;
    mSomeNextPageLoaded = false;
    getArticlesActivity().getArticlesObject(mRealm).clearData();

    showItems();
    load();
  }

  /**
   * Rebuilds the whole list from Realm and needs mRealm open. Rows are: header at position 0, one
   * row per post, then a loading row or the footer logo, with adverts added unless the image
   * layout is in use.
   */
  void showItems() {
    mArticleIds = new ArrayList<>();
    if (!mRealm.isInTransaction()) {
      // Realm.refresh is not allowed inside a write transaction, hence the check.
      mRealm.refresh(); //to make sure posts section is synced to latest realm data
    }

    getArticlesActivity().updateShareIconVisibility();
    boolean isShooty = getArticlesActivity().getListingUiSetup().showParallaxImage;
    if (isShooty) {
      getHeaderAnimation().showToolbarWhenOnTop(false);
      mImageView.setVisibility(View.VISIBLE);
      mImageGradient.setVisibility(View.VISIBLE);

      // While header row 0 is visible, the image moves up at half the scroll distance, e.g. a
      // header top of -201 gives -201 / 2 = -100 in integer division and so a Y of -100; past the
      // full header height its top is reset to 0.
      mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
          StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) mRecycler.getLayoutManager();
          if (layoutManager != null) {
            List<Integer> firstVisiblePositions = ListUtils.toList(layoutManager.findFirstVisibleItemPositions(null));

            if (firstVisiblePositions.contains(0)) {
              View firstItemViewTop = layoutManager.findViewByPosition(0);
              int positionTop = firstItemViewTop.getTop();
              int absPositionTop = Math.abs(positionTop);

              if (absPositionTop > getResources().getDimensionPixelSize(R.dimen.author_header_height)) {
                mImageView.setTop(0);
              } else {
                mImageView.setY((float) (-absPositionTop / 2));
              }
            }
            updateToolbarState();
          }
        }
      });
    } else {
      getHeaderAnimation().showToolbarWhenOnTop(true);
      mImageView.setVisibility(View.GONE);
      mImageGradient.setVisibility(View.GONE);
    }


    ArticlesObject articlesObject = getArticlesActivity().getArticlesObject(mRealm);
    // Without an articles object the adapter is emptied and nothing else is shown.
    if (articlesObject == null) {
      mAdapter.setData(null);
      return;
    }

    boolean hasPost = false;
    List<ArticlesAdapter.ArticleListItem> articles = new ArrayList<>();
    articles.add(ArticlesAdapter.ArticleListItem.createHeader());

    List<Post> posts = articlesObject.getPosts(mRealm);
    getArticlesActivity().setScreenTitle(articlesObject.getTitle());
    // The empty adapter set here is replaced by the setData call below, which shows the header and
    // any trailing row.
    if (posts.isEmpty()) {
      mAdapter.setData(null);
    } else {
      showLoading(false);
      hasPost = true;
      for (Post post : posts) {
        mArticleIds.add(post.getId());

        if (getArticlesActivity().getListingUiSetup().isShooty) {
          articles.add(ArticlesAdapter.ArticleListItem.createShootyPost(post));
        } else {
          articles.add(ArticlesAdapter.ArticleListItem.createArticleWithSmallImage(post));
        }
      }
    }

    // A loading row follows when more posts may exist and some are shown, or when none are shown
    // yet but the follow header is up and the device is online; otherwise no trailing row. Once
    // the server reports no more posts, the footer logo ends the list.
    if (mContainsMorePosts) {
      if (hasPost) {
        articles.add(ArticlesAdapter.ArticleListItem.createLoading());
      } else if (getArticlesActivity().getListingUiSetup().showFollowHeader && NetworkingUtils.isConnected(getArticlesActivity())) {
        articles.add(ArticlesAdapter.ArticleListItem.createLoading());
      }
    } else {
      articles.add(ArticlesAdapter.ArticleListItem.createFooterLogo());
    }

    if (!mIsShooty) {
      ArticlesAdapter.addAdvertisingItems(
          getContext(), articles, 1, true,
          ad -> ArticlesAdapter.ArticleListItem.createAdvertisingItem(ad)
      );
    }

    mAdapter.setData(articles);
    // A differing image-layout mode forces setAdapter to reconfigure the grid, and the toolbar is
    // refreshed for the new mode.
    boolean adapterChanged = mIsShooty != null && mIsShooty.booleanValue() != articlesObject.showImageLayout();
    if (adapterChanged) {
      getArticlesActivity().setupToolbarWithModeSpecific();
      updateToolbarState();
    }
    setAdapter(adapterChanged);

    String imageUrl = articlesObject.getMainImageUrl();
    // Without a URL the image view keeps whatever it showed before.
    if (!TextUtils.isEmpty(imageUrl)) {
      GlideUtils.showImage(getArticlesActivity(), mImageView, imageUrl);
    }
  }

  /**
   * Reapplies tints to rows, progress wheel, toolbar state and the grid divider.
   */
  public void refreshColors() {
    updateColors();
    updateToolbarState();

    ColoringUtils.tintArticleGridDivider(mRecycler);
  }

  private void updateColors() {
    if (mAdapter != null) {
      refreshList();
    }

    ColoringUtils.tintProgress(mLoading);
  }

  /**
   * True when cached posts exist, so a reload shows the swipe spinner over them; a short-lived
   * Realm is used and closed here.
   */
  private boolean showSwipeRefreshLoad() {
    Realm realm = Realm.getDefaultInstance();
    ArticlesObject articlesObject = getArticlesActivity().getArticlesObject(realm);
    boolean showSwipeRefreshLoad = articlesObject != null && !articlesObject.getPosts(realm).isEmpty();

    realm.close();
    return showSwipeRefreshLoad;
  }


  //<editor-fold defaultstate="collapsed" desc="Header">
  private void showHeader(View headerView) {
    // With the follow header, the articles object is cast to AuthorTagCategory, so a listing that
    // shows this header must use that type.
    if (getArticlesActivity().getListingUiSetup().showFollowHeader) {
      View headerColorHolder = headerView.findViewById(R.id.author_header_color_holder);
      TextView titleView = headerView.findViewById(R.id.author_header_title);
      TextView subtitleView = headerView.findViewById(R.id.author_header_subtitle);
      TextView headerTypeView = headerView.findViewById(R.id.author_header_header);
      FollowButtonView followButtonView = headerView.findViewById(R.id.author_header_subtitle_follow_button);
      View dividerView = headerView.findViewById(R.id.author_header_divider);

      titleView.setText(getTitle());
      AuthorTagCategory authorTagCategory = (AuthorTagCategory) getArticlesActivity().getArticlesObject(mRealm);
      if (authorTagCategory.isFollowable()) {
        followButtonView.setVisibility(View.VISIBLE);
        followButtonView.setText(getString(R.string.articles_follow_button), getString(R.string.articles_following_button));
        followButtonView.show(authorTagCategory.isFollowed(), authorTagCategory.getName());
        // Logged-in users toggle the follow state and the button is redrawn at once; others are
        // sent to login through the activity.
        followButtonView.setOnClickListener(buttonView -> {
          if (BaseApplication.getInstance().isUserLoggedIn()) {
            if (authorTagCategory.isFollowed()) {
              authorTagCategory.followUnfollow(getBaseActivity());
              followButtonView.show(authorTagCategory.isFollowed(), authorTagCategory.getName());
            } else {
              authorTagCategory.followUnfollow(getBaseActivity());
              followButtonView.show(authorTagCategory.isFollowed(), authorTagCategory.getName());
            }
          } else {
            getArticlesActivity().openLoginForFollow(authorTagCategory);
          }
        });
      } else {
        followButtonView.setVisibility(View.GONE);
      }

      if (authorTagCategory.isAuthor()) {
        headerTypeView.setText(R.string.articles_header_author);
      } else if (authorTagCategory.isTag()) {
        headerTypeView.setText(R.string.articles_header_tag);
      }

      // In the shooty layout the type label and divider are hidden and the coloured block is
      // pushed down by the toolbar height so the toolbar does not cover it.
      if (getArticlesActivity().getListingUiSetup().isShooty) {
        headerTypeView.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) headerColorHolder.getLayoutParams();
        layoutParams.topMargin = getArticlesActivity().getToolbarHeight();
        headerColorHolder.setLayoutParams(layoutParams);
      } else {
        headerTypeView.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);
      }

      if (TextUtils.isEmpty(authorTagCategory.getExcerpt())) {
        subtitleView.setVisibility(View.GONE);
      } else {
        subtitleView.setVisibility(View.VISIBLE);
        HtmlTextViewUtils.setTextViewHTML(subtitleView, authorTagCategory.getExcerpt(), false);
      }

      ColoringUtils.tintScreenBackground(headerColorHolder);
      ColoringUtils.tintTextNormal(titleView);
      ColoringUtils.tintTextNormal(headerTypeView);
      ColoringUtils.tintDivider(dividerView);
    } else {
      // The empty header is sized to exactly the toolbar height, keeping the first post below the
      // toolbar.
      View headerHolder = headerView.findViewById(R.id.header_holder);
      ColoringUtils.tintScreenBackground(headerHolder);
      ViewGroup.LayoutParams layoutParams = headerHolder.getLayoutParams();
      layoutParams.height = getArticlesActivity().getToolbarHeight();
      headerHolder.setLayoutParams(layoutParams);
    }
  }

  /**
   * Fades the toolbar with the header's scroll offset. Example with a header height of 300 px and
   * a toolbar of 56 px: topHeight is 244 and halfHeight 122. An offset of 100 gives alpha 0 (white
   * icons, transparent background), 183 gives (int)(255.0 / 122 * 61) = 127, and 244 or more gives
   * 255. The title shows only past 300, and toolbar hiding is blocked up to 300 + 56 / 1.5, about
   * 337.
   */
  private void updateToolbarState() {
    if (mRecycler != null) {
      // Only for fancy screen headers
      boolean isShooty = getArticlesActivity().getListingUiSetup().showParallaxImage;
      // Without the parallax image the toolbar stays fully opaque with non-white icons.
      if (!isShooty) {
        getArticlesActivity().setToolbarIconsWhite(false);
        getToolbar().setAlpha(1);
        getHeaderHolder().getBackground().mutate().setAlpha(255);
      } else {
        boolean canScroll = true;
        boolean showTitle = true;
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) mRecycler.getLayoutManager();
        if (layoutManager != null) {
          List<Integer> firstVisiblePositions = ListUtils.toList(layoutManager.findFirstVisibleItemPositions(null));
          // When header row 0 is off screen, showTitle and canScroll keep their true defaults, so
          // the title shows and the toolbar may hide.
          if (firstVisiblePositions.contains(0)) {
            getToolbar().setTitle("");

            View firstItemViewTop = layoutManager.findViewByPosition(0);
            int positionTop = firstItemViewTop.getTop();
            int absPositionTop = Math.abs(positionTop);

            int topHeight = getResources().getDimensionPixelSize(R.dimen.author_header_height) - getArticlesActivity().getToolbarHeight();
            int halfHeight = topHeight / 2;

            int alpha = 255;
            if (absPositionTop > getResources().getDimensionPixelSize(R.dimen.author_header_height)) {
              showTitle = true;
            } else {
              showTitle = false;
            }

            if (absPositionTop <= (getResources().getDimensionPixelSize(R.dimen.author_header_height) + (getArticlesActivity().getToolbarHeight() / 1.5))) {
              canScroll = false;
              //Make sure header with toolbar is visible when toolbar starts getting its transparency
              if (getHeaderHolder().getVisibility() != View.VISIBLE) {
                getHeaderAnimation().showHeaderWithAnim();
              }
            }

            if (absPositionTop <= halfHeight) {
              alpha = 0;
            } else if (absPositionTop > halfHeight && absPositionTop < topHeight) {
              alpha = (int) (255.0 / halfHeight * (absPositionTop - halfHeight));
            }

            float alphaFraction = alpha / 255.0F;
            if (alpha == 0) {
              getToolbar().setAlpha(1);
              getArticlesActivity().setToolbarIconsWhite(true);
              getHeaderHolder().getBackground().mutate().setAlpha(0);
            } else {
              getArticlesActivity().setToolbarIconsWhite(false);
              getToolbar().setAlpha(alphaFraction);
              getHeaderHolder().getBackground().mutate().setAlpha(alpha);
            }
          }

          // The title cleared above is set again here only when the header has scrolled past its
          // full height or is off screen.
          if (showTitle) {
            getToolbar().setTitle(getTitle());
          } else {
            getToolbar().setTitle("");
          }
          getHeaderAnimation().setCanHandleScrolling(canScroll);
        }
      }
    }
  }

//</editor-fold>

}
