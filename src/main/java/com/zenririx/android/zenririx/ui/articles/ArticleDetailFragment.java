/*
 * Shows one article as locally built HTML in a WebView inside a pager page, and keeps the host
 * activity's toolbar, scroll indicator, bookmark, comments and audio state in step with it.
 * Lifecycle callbacks and setUserVisibleHint decide when the post is shown from Realm or fetched
 * through PostService. Sticky EventBus responses then trigger rendering and the recommends and
 * comments updates. The page reports back through link URLs carrying min60# markers, which
 * shouldOverrideUrlLoading intercepts, and through the AndroidFunction bridge, whose heights feed
 * the scroll indicator and the reading ratios. A Realm opened in onStart and closed in onStop is
 * shared by many methods, and a RealmTickRunner writes those ratios into a BeamArticleSession
 * while the page is committed and visible.
 */
package com.zenririx.android.zenririx.ui.articles;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.webkit.WebViewAssetLoader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.BaseFragment;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.Feature;
import com.zenririx.android.zenririx.data.realm.Audio;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.data.realm.BeamArticleSession;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.SetupService;
import com.zenririx.android.zenririx.services.bookmarks.BookmarkSyncService;
import com.zenririx.android.zenririx.services.posts.PostCommentsService;
import com.zenririx.android.zenririx.services.posts.PostRecommendsService;
import com.zenririx.android.zenririx.services.posts.PostService;
import com.zenririx.android.zenririx.ui.PhotoActivity;
import com.zenririx.android.zenririx.ui.audio.AudioManager;
import com.zenririx.android.zenririx.ui.viewholders.ArticleViewHolder;
import com.zenririx.android.zenririx.utils.ObservableWebView;
import com.zenririx.android.zenririx.utils.RealmTickRunner;
import com.zenririx.android.zenririx.utils.StringUtils;
import com.zenririx.android.zenririx.utils.TalkBackUtils;
import com.zenririx.android.zenririx.utils.UrlOpener;
import com.zenririx.android.zenririx.utils.html.HtmlForWebNew;
import com.zenririx.android.zenririx.views.FeatureView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.realm.Realm;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Expects its host to be an ArticleDetailActivity, because getDetailActivity casts the base
 * activity to that type and many methods reach the toolbar, pager and dialogs through it.
 */
public class ArticleDetailFragment extends BaseFragment {
    /**
     * Argument keys written by newInstance and read once in onCreateView.
     */
    private static final String PARAM_ARTICLE_ID = "PARAM_ARTICLE_ID";
    private static final String PARAM_OPEN_DATA = "PARAM_OPEN_DATA";
    private static final String PARAM_BEAM_SESSION_ID = "PARAM_BEAM_SESSION_ID";
    /**
     * Saved-state keys; the three ratio keys are written only when their value is non-null, so
     * restore uses containsKey to tell a missing ratio from a stored one.
     */
    private static final String BUNDLE_IS_LOADING = "BUNDLE_IS_LOADING";
    private static final String BUNDLE_SESSION_ID = "BUNDLE_SESSION_ID";
    private static final String BUNDLE_BEAM_INITIAL_ARTICLE_RATIO = "BUNDLE_BEAM_INITIAL_ARTICLE_RATIO";
    private static final String BUNDLE_BEAM_MAX_PAGE_RATIO = "BUNDLE_BEAM_MAX_PAGE_RATIO";
    private static final String BUNDLE_BEAM_MAX_ARTICLE_RATIO = "BUNDLE_BEAM_MAX_ARTICLE_RATIO";

    /**
     * Id used for every Post.find of this page and to pick this page's responses out of the shared
     * EventBus events.
     */
    private String mArticleId;
    /**
     * Starts from the argument, can be replaced by the saved value, and is set in
     * createBeamSessionIfNeeded when a new session has to be made.
     */
    private String mBeamArticleSessionId;
    /**
     * Its openMode is acted on once in evaluateOpenMode and then reset to NORMAL.
     */
    private ArticleDetailActivity.OpenData mOpenData;
    private boolean mIsLoading;
    /**
     * Open only between onStart and onStop and null otherwise, which is why many methods check it
     * before use.
     */
    private Realm mRealm;

    @BindView(R.id.article_detail_web_view)
    ObservableWebView mWebView;
    @BindView(R.id.featureView)
    FeatureView mFeatureView;
    @BindView(R.id.loaderProgressHolder)
    View mLoadingProgressHolder;
    @BindView(R.id.loaderProgress)
    ProgressWheel mLoadingProgress;

    /**
     * Shown as the screen title once the page is scrolled past mShowTitleOffset.
     */
    private String mArticleTitle;
    private int mShowTitleOffset;
    private int mToolbarElevation;
    /**
     * Set by onPageCommitVisible or onPageFinished; it gates the feature view, beam session
     * creation and the time-spent ticks.
     */
    private boolean mPageCommitted;
    /**
     * Set SHOW_HTML_DELAY ms after the page is loaded; until then scroll saving, toolbar
     * elevation, title and scroll indicator treat the page as not shown.
     */
    private boolean mPageVisible;
    /**
     * Non-null while a fullscreen web view (such as video) is shown; a second request is refused
     * while it is set.
     */
    private View mFullscreenCustomView;
    private WebChromeClient.CustomViewCallback mFullscreenCustomCallback;
    /**
     * Scroll position in device pixels with the feature height removed; it is filled from the post
     * in showPost and updated by saveScrollPosition.
     */
    private Integer mScrollToPosition;
    /**
     * Together with mWebIsTouched it stops scrollToLastKnownPosition from moving a page the reader
     * has already scrolled.
     */
    private boolean mWebAutomaticallyScrolled;
    private boolean mWebIsTouched;
    /**
     * Mirrors the pager's visible hint; pages beside the current one are created with this false,
     * so they load no content and leave the toolbar alone.
     */
    private boolean mIsVisible = false;
    /**
     * False until showPostOrLoad finds setup loaded; onSetupLoaded retries only while it stays
     * false.
     */
    private boolean mIsSetupLoaded = false;
    /**
     * Remembers that the rendered HTML was the locked version, so loadWebViewIfNeeded can reload
     * it once full articles become readable.
     */
    private boolean mShownAsLocked;
    /**
     * Reading ratios reported by the page; null until the first report and cleared again whenever
     * a new HTML is loaded.
     */
    private Float mInitialBeamArticleRatio;
    private Float mMaxBeamPageRatio;
    private Float mMaxBeamArticleRatio;
    private RealmTickRunner mTimeSpentRunner;
    /**
     * Page content height in device pixels, 0 until the page reports it; 0 keeps the scroll
     * indicator hidden.
     */
    private int mContentHeight = 0;
    /**
     * True while the first load is still pending; loadWebViewIfNeeded sets it back to true to
     * force a reload of a post shown as locked.
     */
    private boolean mIsFirstStartCalled = true;
    /**
     * Delay in ms used before marking the page visible, marking it read and starting the
     * time-spent runner.
     */
    private static final int SHOW_HTML_DELAY = 400;

    /**
     * Puts the values into the arguments Bundle so they are restored by the framework when the
     * fragment is recreated.
     */
    public static ArticleDetailFragment newInstance(String postId, ArticleDetailActivity.OpenData openData, String beamSessionId) {
        ArticleDetailFragment f = new ArticleDetailFragment();
        Bundle args = new Bundle();
        args.putString(PARAM_ARTICLE_ID, postId);
        args.putParcelable(PARAM_OPEN_DATA, openData);
        args.putString(PARAM_BEAM_SESSION_ID, beamSessionId);
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_article_fragment, container, false);
        ButterKnife.bind(this, root);

        mShowTitleOffset = getResources().getDimensionPixelSize(R.dimen.author_toolbar_show_title_offset);
        mToolbarElevation = getResources().getDimensionPixelSize(R.dimen.toolbar_elevation);

        // Default open mode, kept only when the fragment has no arguments.
        mOpenData = new ArticleDetailActivity.OpenData(ArticleDetailActivity.OpenMode.NORMAL);

        if (getArguments() != null) {
            mArticleId = getArguments().getString(PARAM_ARTICLE_ID);
            mOpenData = getArguments().getParcelable(PARAM_OPEN_DATA);

            mBeamArticleSessionId = getArguments().getString(PARAM_BEAM_SESSION_ID);
            // A usage on an existing session is counted only on a fresh creation, so a recreated
            // fragment does not count it twice; onPause removes the usage when the page leaves for
            // good.
            if (savedInstanceState == null && !TextUtils.isEmpty(mBeamArticleSessionId)) {
                // A short-lived Realm is used here because mRealm is only opened in onStart.
                Realm realm = Realm.getDefaultInstance();
                BeamArticleSession session = BeamArticleSession.find(realm, mBeamArticleSessionId);
                if (session != null) {
                    session.increaseNumberOfUsages();
                }
                realm.close();
            }
        }

        // Saved values win over the arguments, because the session id may have been created after
        // the fragment started and the ratios reflect reading already done.
        if (savedInstanceState != null) {
            mIsLoading = savedInstanceState.getBoolean(BUNDLE_IS_LOADING);
            if (savedInstanceState.containsKey(BUNDLE_SESSION_ID)) {
                mBeamArticleSessionId = savedInstanceState.getString(BUNDLE_SESSION_ID);
            }
            if (savedInstanceState.containsKey(BUNDLE_BEAM_INITIAL_ARTICLE_RATIO)) {
                mInitialBeamArticleRatio = savedInstanceState.getFloat(BUNDLE_BEAM_INITIAL_ARTICLE_RATIO);
            }
            if (savedInstanceState.containsKey(BUNDLE_BEAM_MAX_PAGE_RATIO)) {
                mMaxBeamPageRatio = savedInstanceState.getFloat(BUNDLE_BEAM_MAX_PAGE_RATIO);
            }
            if (savedInstanceState.containsKey(BUNDLE_BEAM_MAX_ARTICLE_RATIO)) {
                mMaxBeamArticleRatio = savedInstanceState.getFloat(BUNDLE_BEAM_MAX_ARTICLE_RATIO);
            }
        }

        // The web view must be set up before the scroll callback and loading state are applied
        // below.
        setupWebView();

        // On each scroll the toolbar is updated and the feature view is moved up by the scroll
        // offset t, so it scrolls away together with the page top.
        mWebView.setOnScrollChangedCallback(new ObservableWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t) {
                updateToolbarAfterScroll();
                if (canShowFeature()) {
                    mFeatureView.setTranslationY(-t);
                }
            }

            @Override
            public void onTouchDownEvent() {
                // A touch marks the page as scrolled by the reader and hands this page's WebView
                // to the activity's pager.
                mWebIsTouched = true;
                getDetailActivity().mPager.setWeb(mWebView);
            }

            @Override
            public void clear() {
                // do nothing here
            }
        });

        // The loader stays in front and the web view hidden until updateAfterPageLoaded calls
        // hideLoading.
        showLoading();
        updateToolbarAfterScroll();
        showColors();

        return root;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(BUNDLE_IS_LOADING, mIsLoading);
        // Empty or null values are left out, so a restore keeps the argument's session id instead.
        if (!TextUtils.isEmpty(mBeamArticleSessionId)) {
            outState.putString(BUNDLE_SESSION_ID, mBeamArticleSessionId);
        }

        if (mInitialBeamArticleRatio != null) {
            outState.putFloat(BUNDLE_BEAM_INITIAL_ARTICLE_RATIO, mInitialBeamArticleRatio);
        }

        if (mMaxBeamPageRatio != null) {
            outState.putFloat(BUNDLE_BEAM_MAX_PAGE_RATIO, mMaxBeamPageRatio);
        }

        if (mMaxBeamArticleRatio != null) {
            outState.putFloat(BUNDLE_BEAM_MAX_ARTICLE_RATIO, mMaxBeamArticleRatio);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Opened on every start and closed in onStop, so each start/stop pair owns one Realm
        // instance.
        mRealm = Realm.getDefaultInstance();
        loadWebViewIfNeeded();
    }

    /**
     * Loads only once per fragment unless the reader became able to read full articles; e.g. a
     * post shown locked, then a subscription bought, makes the next start render it again.
     */
    private void loadWebViewIfNeeded() {
        if (!mIsFirstStartCalled && BaseApplication.getInstance().getSubscriptionsData().canReadFullArticles()) {
            // a post that was shown as locked has to be loaded again once full articles can be read
            Post post = Post.find(mRealm, mArticleId);
            if (post != null && (post.isLocked() || mShownAsLocked)) {
                mIsFirstStartCalled = true;
            }
        }

        // Both conditions are needed; a page started while invisible keeps mIsFirstStartCalled
        // true, and setUserVisibleHint(true) calls this again later.
        if (mIsFirstStartCalled && mIsVisible) {
            // Posted so showPostOrLoad runs after the current lifecycle callback has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    showPostOrLoad();
                }
            });

            mIsFirstStartCalled = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes the WebView's own processing, paired with onPause below.
        if (mWebView != null) {
            mWebView.onResume();
        }

        // Refreshes page parts that may have changed while paused: related articles, the audio
        // download state, the beam session and the feature.
        updateRecommendedHtml();
        refreshDownloadIcon(mRealm);
        createBeamSessionIfNeeded(mRealm);
        showFeatureIfNeeded();

        // Sticky events posted while paused are delivered on registration, so responses that
        // arrived meanwhile are handled here.
        EventBus.getDefault().register(this);

        removeWebFocus();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mWebView != null) {
            mWebView.onPause();
        }

        // decrease usage on beam session
        if ((isRemoving() || getDetailActivity().isFinishing()) && !TextUtils.isEmpty(mBeamArticleSessionId)) {
            BeamArticleSession beamSession = BeamArticleSession.find(mRealm, mBeamArticleSessionId);
            if (beamSession != null) {
                // The decrease is a Realm write, so it is wrapped in a transaction on mRealm.
                mRealm.beginTransaction();
                beamSession.decreaseNumberOfUsages();
                mRealm.commitTransaction();
            }
            BaseApplication.getInstance().syncBeam();
        }

        // Paired with the register call in onResume, so events are handled only while resumed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Must run before the Realm is closed below, because saveScrollPosition writes through
        // mRealm.
        saveScrollPosition();

        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
    }

    /**
     * Called by the pager when this page becomes the current one or stops being it; it can arrive
     * before onStart, hence the mRealm checks.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!isVisibleToUser) {
            // Saved before mIsVisible turns false, because saveScrollPosition does nothing once
            // the page is marked invisible.
            saveScrollPosition();
        }
        mIsVisible = isVisibleToUser;

        if (isVisibleToUser) {
            if (mRealm != null) {
                // Only after onStart, since showPostOrLoad needs an open Realm.
                loadWebViewIfNeeded();
            }

            if (!TextUtils.isEmpty(mArticleId)) {
                BaseApplication.getInstance().mOpenedArticleIdForSubscription = mArticleId;
            }

            updateToolbarAfterScroll();
            updateContentScrollIndicator();
            // A page loaded in the background is committed but not yet restored for the reader, so
            // updateAfterPageLoaded now restores scroll and runs the open mode.
            if (mPageCommitted) {
                updateAfterPageLoaded();
            } else {
                updateToolbarAfterScroll();
            }

            // When the page was already shown, the read state, loader, bookmark icon and feature
            // content are applied for it becoming current.
            if (mPageVisible) {
                saveIsRead();
                hideLoading();
                showBookmark();
                refreshFeature(FeatureView.RefreshFeatureMode.CONTENT);
            }

            if (mRealm != null) {
                createBeamSessionIfNeeded(mRealm);
                createTimeSpentTimerIfNeeded(false);
            }
        }
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The body width is recomputed for the new screen size and sent to the page, and the
        // activity's dialogs are resized too.
        setWebViewWidth();
        getDetailActivity().resizeDialogs();
        getDetailActivity().mAuthorDialog.resize();
    }

    @Override
    public void onNetworkConnected(boolean isConnected) {
        super.onNetworkConnected(isConnected);

        // On reconnection a post missing from Realm or flagged for reload is fetched again.
        if (isConnected && mRealm != null) {
            Post post = Post.find(mRealm, mArticleId);
            if (post == null || post.reload) {
                loadPost();
            }
            showFeatureIfNeeded();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSetupLoaded(SetupService.SetupServiceResponse response) {
        // Retries the first showPostOrLoad if it ran before setup was loaded.
        if (!mIsSetupLoaded) {
            showPostOrLoad();
        }

        // Removed after handling so later registrations do not receive it again.
        EventBus.getDefault().removeStickyEvent(response);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBookmarkChange(BookmarkSyncService.OnBookmarkChange event) {
        showBookmark();
        refreshHtmlBookmark(event.postId);

        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPostLoaded(PostService.PostResponse response) {
        // Every page in the pager receives this event, so only the response for this article is
        // acted on.
        if (response.postId.equals(mArticleId)) {
            if (response.isOk()) {
                try {
                    // Refreshes the Realm so the post written by the load is visible here; it is
                    // skipped while a write transaction is open.
                    if (!mRealm.isInTransaction()) {
                        mRealm.refresh();
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                try {
                    showPost(Post.find(mRealm, mArticleId));
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            } else {
                // On failure a cached post is still shown unless it is flagged for reload, and the
                // network error is reported to the activity.
                try {
                    Post post = Post.find(mRealm, mArticleId);
                    if (post != null && !post.reload) {
                        showPost(post);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                response.showNetworkError(getDetailActivity());
            }
        }
        // Removed after any delivery, matching id or not, so it is not redelivered on later
        // registrations.
        EventBus.getDefault().removeStickyEvent(response);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPostRecommendsLoaded(PostRecommendsService.PostRecommendResponse response) {
        // Only this article's recommends rebuild the related-articles part of the page.
        if (response.postId.equals(mArticleId)) {
            if (response.isOk()) {
                updateRecommendedHtml();
            }
        }
        EventBus.getDefault().removeStickyEvent(response);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCommentsLoaded(PostCommentsService.PostCommentsResponse response) {
        // Only this article's comments response updates the comments button and toolbar icon.
        if (response.postId.equals(mArticleId)) {
            if (response.isOk()) {
                updateComments();
            }
        }
        EventBus.getDefault().removeStickyEvent(response);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The WebView is detached from its parent before being cleared and destroyed.
        if (mWebView != null) {
            try {
                ViewParent parent = mWebView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(mWebView);
                }

                // to clear out any content, "loadUrl("about:blank")" which is the
                // recommended method.
                mWebView.stopLoading();
                // Clients are cleared first, so loading about:blank does not call back into this
                // fragment's onPageFinished and page handlers.
                mWebView.setWebChromeClient(null);
                mWebView.setWebViewClient(null);
                mWebView.loadUrl("about:blank");
                mWebView.clearHistory();
                mWebView.clearCache(false);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }

            // you must do this after the "loadUrl("about:blank")"
            mWebView.destroy();
        }

        // The feature view and the time-spent runner are released with the fragment.
        mFeatureView.destroy();

        stopTimeSpentTimer();
    }

    /**
     * Saves only while the page is shown; before that scrollY is 0 for an unrendered page and
     * would overwrite the stored position. The value excludes the feature height and also becomes
     * the position used by the next scroll restore.
     */
    private void saveScrollPosition() {
        if (isAdded() && mIsVisible && mRealm != null && !mRealm.isClosed() && mPageVisible) {
            Post post = Post.find(mRealm, mArticleId);
            if (post != null) {
                int scrollPosition = getScrollPositionWithoutFeature();
                post.setScrollPosition(mRealm, scrollPosition);
                mScrollToPosition = scrollPosition;
            }
        }
    }

    /**
     * Marks the post as read only for the page the reader is looking at.
     */
    private void saveIsRead() {
        if (isAdded() && mIsVisible && mRealm != null) {
            Post post = Post.find(mRealm, mArticleId);
            if (post != null) {
                post.setIsRead(mRealm);
            }
        }
    }

    private ArticleDetailActivity getDetailActivity() {
        return (ArticleDetailActivity) getBaseActivity();
    }

    /**
     * Skipped when accessibility is enabled, leaving the toolbar unchanged. E.g. with
     * mShowTitleOffset 200, a scrollY of 150 shows no title and 250 shows the article title; any
     * scrollY above 0 raises the toolbar.
     */
    private void updateToolbarAfterScroll() {
        if (isAdded() && mIsVisible && !TalkBackUtils.isAccessibilityEnabled(getDetailActivity())) {
            int scrollY = mWebView.getScrollY();
            if (mPageVisible) {
                if (scrollY > 0) {
                    getDetailActivity().mToolbarHolder.setElevation(mToolbarElevation);
                } else {
                    getDetailActivity().mToolbarHolder.setElevation(0.0f);
                }

                if (scrollY < mShowTitleOffset) {
                    getDetailActivity().setScreenTitle(null);
                } else {
                    getDetailActivity().setScreenTitle(mArticleTitle);
                }
            } else {
                // Until the page is shown the toolbar is flat and has no title.
                getDetailActivity().mToolbarHolder.setElevation(0.0f);
                getDetailActivity().setScreenTitle(null);
            }
        }
    }

    private void requestContentHeightToUpdateScrollIndicator() {
        // Runs the page's min60_handleBodyScroll function; the indicator itself is updated from
        // sendHeight when the page reports its heights.
        mWebView.loadUrl("javascript:min60_handleBodyScroll();");
    }

    /**
     * Width is the toolbar width times the scrolled share of the scrollable height; e.g. content
     * 5000 px, WebView 1000 px and scroll 2000 give 50%, so a 1080 px toolbar yields a 540 px bar.
     * It is hidden at the top, before the page is shown or while the height is unknown.
     */
    private void updateContentScrollIndicator() {
        if (isAdded()) {
            int scrollPosition = getScrollPositionWithoutFeature();
            if (!mPageVisible || scrollPosition <= 0 || mContentHeight <= 0) {
                getDetailActivity().mScrollIndicator.setVisibility(View.INVISIBLE);
            } else {
                double scrolledPercent = ((double)scrollPosition) / ((double) (mContentHeight - mWebView.getHeight())) * 100;
                int width = (int) (((double) getDetailActivity().mToolbarHolder.getWidth()) / 100 * scrolledPercent);
                // Layout params are only replaced when the width changed, avoiding a relayout on
                // every scroll.
                if (getDetailActivity().mScrollIndicator.getWidth() != width) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getDetailActivity().mScrollIndicator.getLayoutParams();
                    params.width = width;
                    getDetailActivity().mScrollIndicator.setLayoutParams(params);
                }
                getDetailActivity().mScrollIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removes the feature height so stored positions do not depend on whether the feature is
     * shown; e.g. scrollY 300 with a feature of 120 gives 180, and scrollY 80 clamps to 0.
     */
    private int getScrollPositionWithoutFeature() {
        if (canShowFeature()) {
            Feature feature = BaseApplication.getInstance().getSharedPrefsData().getFeature();
            int scrollPosition = mWebView.getScrollY() - feature.getHeightInDensity(getContext());
            return scrollPosition < 0 ? 0 : scrollPosition;
        } else {
            return mWebView.getScrollY();
        }
    }

    /**
     * Registered as the AndroidFunction bridge in showPost; its method is called from the
     * WebView's JavaScript thread, so the work is posted to the main looper.
     */
    class JsContentHeight {
        @JavascriptInterface
        public boolean sendHeight(int contentHeight, int visibleHeight, int scrollY, int topOffset, int contentFullHeight) {
            try {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (isAdded()) {
                        // The page reports CSS pixels, so the height is scaled by density; e.g.
                        // 2000 at density 2.75 becomes 5500 device pixels.
                        mContentHeight = (int)(contentHeight * getResources().getDisplayMetrics().density);
                        if (mIsVisible) {
                            updateContentScrollIndicator();

                            // Both ratios use the bottom of the visible area; e.g. scrollY 1000,
                            // visibleHeight 800 and contentHeight 3600 give a page ratio of 0.5,
                            // and with topOffset 200 and contentFullHeight 3200 the article ratio
                            // is (1800 − 200) / 3200 = 0.5.
                            float maxPageRatio = ((float) (scrollY + visibleHeight)) / ((float) contentHeight);
                            float maxRatio = ((float) (scrollY + visibleHeight - topOffset)) / ((float) contentFullHeight);
                            // The first report keeps the ratio visible without scrolling; a
                            // maximum is recorded only once the ratio differs from it, then only
                            // grows, and the page ratio is stored with the article ratio that
                            // produced it.
                            if (mInitialBeamArticleRatio == null) {
                                mInitialBeamArticleRatio = maxRatio;
                            } else {
                                if (mMaxBeamArticleRatio == null) {
                                    if (maxRatio != mInitialBeamArticleRatio) {
                                        mMaxBeamArticleRatio = maxRatio;
                                        mMaxBeamPageRatio = maxPageRatio;
                                    }
                                } else if (maxRatio > mMaxBeamArticleRatio) {
                                    mMaxBeamArticleRatio = maxRatio;
                                    mMaxBeamPageRatio = maxPageRatio;
                                }
                            }
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is required because the page is driven through min60_ functions and the
        // AndroidFunction bridge.
        webSettings.setJavaScriptEnabled(true);
        // Fixed at 100 so the system font scale does not resize the article text.
        webSettings.setTextZoom(100);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        try {
            // Any failure here is reported to Crashlytics instead of stopping the rest of the
            // setup.
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        File imagesFolder = BaseApplication.getInstance().getImagesFolder();
        // Maps /files/ to the app's files directory and /post_images/ to the images folder under
        // the loader's appassets.androidplatform.net domain, which is also the base URL used in
        // showPost, so relative paths in the HTML resolve to local files.
        final WebViewAssetLoader assetLoader = new WebViewAssetLoader.Builder()
                .addPathHandler("/files/", new WebViewAssetLoader.InternalStoragePathHandler(getContext(), getDetailActivity().getFilesDir()))
                .addPathHandler("/post_images/", new WebViewAssetLoader.InternalStoragePathHandler(getContext(), imagesFolder))
                .build();

        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Requests the loader does not match get null and are loaded by the WebView in the
                // normal way.
                return assetLoader.shouldInterceptRequest(request.getUrl());
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (mRealm == null) {
                    return true;
                }

                // Markers are matched with contains, and for the id-carrying ones the id is the
                // text after the last occurrence of the marker; e.g. a URL ending in min60#tag:42
                // yields 42.
                if (url.contains("min60#buy")) {
                    getDetailActivity().openSubscriptionBuy();
                    return true;
                } else if (url.contains("min60#login")) {
                    getDetailActivity().openLogin();
                    return true;
                } else if (url.contains("min60#author:")) {
                    String[] arr = url.split("min60#author:");
                    String id = arr[arr.length - 1];

                    AuthorTagCategory author = AuthorTagCategory.find(mRealm, id, "author");
                    ArticlesActivity.startActivity(getDetailActivity(), author.getName(), author.getObjectId(), author.getType(), null);
                    return true;
                } else if (url.contains("min60#article:")) {
                    String[] arr = url.split("min60#article:");
                    String id = arr[arr.length - 1];

                    Post post = Post.find(mRealm, id);
                    ArticleDetailActivity.startActivity(getDetailActivity(), post.getId(), null);
                    return true;
                } else if (url.contains("min60#tag:")) {
                    String[] arr = url.split("min60#tag:");
                    String id = arr[arr.length - 1];

                    AuthorTagCategory tag = AuthorTagCategory.find(mRealm, id, "tag");
                    ArticlesActivity.startActivity(getDetailActivity(), tag.getName(), tag.getObjectId(), "tag", null);
                    return true;
                } else if (url.contains("min60#category:")) {
                    String[] arr = url.split("min60#category:");
                    String id = arr[arr.length - 1];

                    AuthorTagCategory cat = AuthorTagCategory.find(mRealm, id, "category");
                    ArticlesActivity.startActivity(getDetailActivity(), cat.getName(), cat.getObjectId(), "category", null);
                    return true;
                } else if (url.contains("min60#bookmark:")) {
                    String[] arr = url.split("min60#bookmark:");
                    String id = arr[arr.length - 1];
                    getDetailActivity().showBookmarkDialogForPost(id);
                    return true;
                } else if (url.contains("min60#audio_play:")) {
                    String[] arr = url.split("min60#audio_play:");
                    String id = arr[arr.length - 1];
                    Post post = Post.find(mRealm, id);
                    Audio audio = post.getAudio();
                    if (audio != null && !TextUtils.isEmpty(audio.getUrl())) {
                        getDetailActivity().openAudio(
                                post.getId(),
                                audio.getId(),
                                audio.isNativeAudio() ? AudioManager.AudioQueType.PODCASTS : AudioManager.AudioQueType.POSTS,
                                AudioManager.AudioBeamQueType.DIRECT
                        );
                    }
                    return true;
                } else if (url.contains("min60#audio_download")) {
                    Post post = Post.find(mRealm, mArticleId);
                    Audio audio = post.getAudio();
                    if (audio != null && !TextUtils.isEmpty(audio.getUrl())) {
                        getDetailActivity().onDownloadIconClick(post, false);
                        refreshDownloadIcon(mRealm);
                    }
                    return true;
                } else if (url.contains("min60#audio_actions:")) {
                    String[] arr = url.split("min60#audio_actions:");
                    String id = arr[arr.length - 1];
                    Post post = Post.find(mRealm, id);
                    Audio audio = post.getAudio();
                    if (audio != null && !TextUtils.isEmpty(audio.getUrl())) {
                        getDetailActivity().showAudioActionsDialog(
                                mArticleId,
                                true,
                                audio.isNativeAudio() ? AudioManager.AudioQueType.PODCASTS : AudioManager.AudioQueType.POSTS,
                                AudioManager.AudioBeamQueType.DIRECT
                        );
                    }
                    return true;
                } else if (url.contains("min60#follow:") || url.contains("min60#follow_author:")) {
                    boolean isTag = url.contains("min60#follow:");

                    String[] arr;
                    if (isTag) {
                        arr = url.split("min60#follow:");
                    } else {
                        arr = url.split("min60#follow_author:");
                    }
                    String id = arr[arr.length - 1];

                    // Following requires a logged-in user; otherwise the login screen opens and
                    // nothing is toggled.
                    if (BaseApplication.getInstance().isUserLoggedIn()) {
                        AuthorTagCategory tag = AuthorTagCategory.find(mRealm, id, isTag ? "tag" : "author");
                        tag.followUnfollow(getDetailActivity());
                        // The page is told the new state using the record's object id.
                        refreshFollow(tag.getObjectId(), tag.isFollowed());
                    } else {
                        getDetailActivity().openLogin();
                    }
                    return true;
                } else if (url.contains("min60#image:")) {
                    final Post post = Post.find(mRealm, mArticleId);
                    String imageUrl = post.getMaxSizeImageForHtml();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        if (imageUrl.startsWith("/data/user/0")) {
                            PhotoActivity.startForFile(getContext(), imageUrl);
                        } else {
                            PhotoActivity.startForUrl(getContext(), imageUrl);
                        }
                    }
                    return true;
                } else if (url.contains("min60#comments:")) {
                    String[] arr = url.split("min60#comments:");
                    String id = arr[arr.length - 1];

                    CommentsActivity.start(getDetailActivity(), id, null, null);
                    return true;
                } else if (url.startsWith("file:///data/user/0")) {
                    PhotoActivity.startForFile(getContext(), url);
                    return true;
                } else if (url.startsWith("intent://")) {
                    if (UrlOpener.openIntentUrl(getContext(), mWebView, url)) {
                        return true;
                    }
                } else if (!url.startsWith("file://")) {
                    String defaultFallbackUrl = null;
                    Intent intent = UrlOpener.openUrl(getContext(), url, defaultFallbackUrl);
                    if (intent != null) {
                        startActivityForResult(intent, BaseActivity.REQUEST_OPENER);
                    }

                    return true;
                } else {
                    return false;   // default case, the page loads like normal
                }

                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Also set here because onPageCommitVisible is only called on API 23 and later.
                mPageCommitted = true;
                createBeamSessionIfNeeded(mRealm);
                updateToolbarAfterScroll();
                updateAfterPageLoaded();
                saveIsRead();
                showBookmark();

                // Offline image replacements are sent once the page has finished loading.
                setOfflineImages();
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);

                // Called when the new page first becomes visible, usually before onPageFinished.
                mPageCommitted = true;

                if (mIsVisible) {
                    updateAfterPageLoaded();
                }
                showBookmark();

                // Read state and session creation wait SHOW_HTML_DELAY, and the fragment may have
                // been paused or removed by then, hence the checks inside.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && isResumed() && mRealm != null && !mRealm.isClosed()) {
                            saveIsRead();
                            createBeamSessionIfNeeded(mRealm);
                        }
                    }
                }, SHOW_HTML_DELAY);

                if (mIsVisible) {
                    // Only the page the reader sees starts time tracking; hidden pages start it
                    // from setUserVisibleHint.
                    createTimeSpentTimerIfNeeded(true);
                }
            }
        });
    }

    /**
     * Puts fullscreen web content, such as video, into the activity's mCustomViewContainer and
     * restores the article scroll position when it closes.
     */
    class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            // The orientation request is ignored and handled like the plain variant.
            onShowCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // The scroll position is saved first, so it can be restored when fullscreen ends.
            saveScrollPosition();

            // A second fullscreen request while one is shown is refused by telling its callback
            // that the view is hidden.
            if (mFullscreenCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            mFullscreenCustomView = view;
            // The view is added invisible and faded in after a delay of 150 ms on Android 11 and
            // later and 300 ms on earlier versions.
            mFullscreenCustomView.setVisibility(View.INVISIBLE);
            getDetailActivity().mCustomViewContainer.addView(view);
            getDetailActivity().mCustomViewContainer.setVisibility(View.VISIBLE);
            mFullscreenCustomCallback = callback;

            int delayHack;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                delayHack = 150;
            } else {
                delayHack = 300;
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        getDetailActivity().mCustomViewContainer.setVisibility(View.VISIBLE);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                        alphaAnimation.setDuration(200);
                        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                // The view becomes visible when the 200 ms fade-in starts, so it
                                // does not flash before the fade.
                                mFullscreenCustomView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        mFullscreenCustomView.startAnimation(alphaAnimation);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }, delayHack);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            // Nothing to undo when no fullscreen view is shown.
            if (mFullscreenCustomView == null) {
                return;
            }

            mFullscreenCustomView.setVisibility(View.INVISIBLE);
            getDetailActivity().mCustomViewContainer.removeView(mFullscreenCustomView);

            // The container fades out over 500 ms; only when that fade ends are the WebView shown,
            // the container hidden, the callback told and the field cleared.
            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(500);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mWebView.setVisibility(View.VISIBLE);
                    getDetailActivity().mCustomViewContainer.setVisibility(View.GONE);
                    mFullscreenCustomCallback.onCustomViewHidden();
                    mFullscreenCustomView = null;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            getDetailActivity().mCustomViewContainer.startAnimation(alphaAnimation);
            // Scroll restore is sent again at 0, 100, 200, 300 and 400 ms during the fade, and the
            // 500 ms call also refreshes the toolbar and scroll indicator.
            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    forceScrollToLastKnownPosition();
                }
            });
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    forceScrollToLastKnownPosition();
                }
            }, 100);
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    forceScrollToLastKnownPosition();
                }
            }, 200);
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    forceScrollToLastKnownPosition();
                }
            }, 300);
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    forceScrollToLastKnownPosition();
                }
            }, 400);
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollAfterFullScreen();
                }
            }, 500);
        }
    }

    /**
     * The feature and scroll position are applied at once; after SHOW_HTML_DELAY the page counts
     * as shown, the loader goes away, and the open mode runs only if the page is the current one.
     */
    private void updateAfterPageLoaded() {
        showFeatureIfNeeded();
        scrollToLastKnownPosition();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    mPageVisible = true;
                    hideLoading();
                    updateToolbarAfterScroll();
                    updateContentScrollIndicator();
                    if (mIsVisible) {
                        evaluateOpenMode();
                    }
                }
            }
        }, SHOW_HTML_DELAY);
    }

    private void scrollAfterFullScreen() {
        forceScrollToLastKnownPosition();
        updateToolbarAfterScroll();
        updateContentScrollIndicator();
    }

    /**
     * Runs actions that need the rendered page once, then resets to NORMAL so re-showing the page
     * does not repeat them.
     */
    private void evaluateOpenMode() {
        if (isAdded()) {
            // here are all modes that need html to be rendered
            if (mOpenData.openMode == ArticleDetailActivity.OpenMode.SHARE) {
                getDetailActivity().onShareClick();
            } else if (mOpenData.openMode == ArticleDetailActivity.OpenMode.SAVE) {
                getDetailActivity().showBookmarkDialogForPost(mArticleId);
            } else if (mOpenData.openMode == ArticleDetailActivity.OpenMode.COMMENTS && mRealm != null) {
                getDetailActivity().showComments(mOpenData.commentId);
            }

            mOpenData.openMode = ArticleDetailActivity.OpenMode.NORMAL;
        }
    }

    /**
     * Does nothing until setup has loaded; onSetupLoaded retries then. A post missing from Realm
     * or due for reload is fetched, otherwise it is shown straight away.
     */
    private void showPostOrLoad() {
        if (isAdded() && mRealm != null) {
            mIsSetupLoaded = BaseApplication.getInstance().isSetupLoaded();
            if (mIsSetupLoaded) {
                if (!mRealm.isInTransaction()) {
                    mRealm.refresh();
                }
                Post post = Post.find(mRealm, mArticleId);
                if (post == null || post.shouldReloadPost()) {
                    loadPost();
                } else {
                    showPost(post);
                }
            }
        }
    }

    private void loadPost() {
        // The result comes back through onPostLoaded, which shows the post.
        PostService.load(getContext(), mArticleId);
        showLoading();
    }

    /**
     * Each new HTML starts fresh reading ratios; the bridge is added before the data is loaded so
     * the page can call it, and the base URL lies under the asset loader's files path so relative
     * links resolve locally. Recommends and comments loads report back through their event
     * handlers.
     */
    private void showPost(Post post) {
        mInitialBeamArticleRatio = null;
        mMaxBeamPageRatio = null;
        mMaxBeamArticleRatio = null;
        mShownAsLocked = post.isLocked();
        mArticleTitle = post.getTitle();
        showBookmark();

        mWebView.addJavascriptInterface(new JsContentHeight(), "AndroidFunction");

        String html = HtmlForWebNew.buildHtml(getDetailActivity(), post);
        mWebView.loadDataWithBaseURL("https://appassets.androidplatform.net/files/", html, "text/html", "UTF-8", null);
        mScrollToPosition = post.getScrollPosition();

        if (post.shouldLoadPostRecommends()) {
            PostRecommendsService.load(getDetailActivity(), mArticleId);
        }

        if (post.hasCommentsEnabled()) {
            PostCommentsService.load(getDetailActivity(), mArticleId);
        }

        // the toolbar shows the count of the page the reader sees, not of a page loaded beside it
        if (mIsVisible) {
            // Only the page the reader sees updates the comments icon in the shared toolbar.
            getDetailActivity().updateCommentsIcon(post);
        }
    }

    private void showBookmark() {
        // The bookmark icon lives in the activity's shared toolbar, so only the visible page sets
        // it.
        if (isAdded() && mIsVisible && mRealm != null) {
            Post post = Post.find(mRealm, mArticleId);
            if (post != null) {
                ArticleViewHolder.setupBookmarkIcon(
                        getDetailActivity().mBookmarkView,
                        getDetailActivity().mBookmarkViewClick,
                        post,
                        false
                );
            }
        }
    }

    /**
     * Fills the activity's author dialog with the post's authors and blog flag, then shows it;
     * nothing happens if the post is missing.
     */
    private void showAuthorsDialog() {
        Post post = Post.find(mRealm, mArticleId);
        if (post != null) {
            getDetailActivity().mAuthorDialog.showAuthors(post.getAuthors(), post.isBlog());
            getDetailActivity().showAuthorsDialog();
        }
    }

    private void scrollToLastKnownPosition() {
        // Position 0 needs no restore; restore is skipped only when the page was already scrolled
        // automatically and the reader has touched it, so a later update does not yank the reader
        // away.
        if (isAdded() && mScrollToPosition != null && mScrollToPosition > 0) {
            if (!mWebAutomaticallyScrolled || !mWebIsTouched) {
                forceScrollToLastKnownPosition();
            }
        }
    }

    /**
     * Adds the feature height back and converts device pixels to CSS pixels for the page script;
     * e.g. 1100 px at density 2.75 with no feature becomes 400.
     */
    private void forceScrollToLastKnownPosition() {
        if (mScrollToPosition != null && getContext() != null) {
            int toPx = mScrollToPosition;
            if (canShowFeature()) {
                toPx = toPx + BaseApplication.getInstance().getSharedPrefsData().getFeature().getHeightInDensity(getContext());
            }

            int dpi = (int) (toPx / getResources().getDisplayMetrics().density);
            mWebView.loadUrl("javascript:min60_scrollTo(" + dpi + ");");
            mWebAutomaticallyScrolled = true;
        }
    }

    private void showLoading() {
        mLoadingProgressHolder.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.INVISIBLE);

        // The toolbar icons are shared across pages, so only the visible page hides or shows them.
        if (mIsVisible) {
            getDetailActivity().mToolbarIconsHolder.setVisibility(View.GONE);
        }
    }

    private void hideLoading() {
        mLoadingProgressHolder.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);

        if (mIsVisible) {
            getDetailActivity().mToolbarIconsHolder.setVisibility(View.VISIBLE);
        }

        // Reapplies the feature once the web view is shown.
        showFeatureIfNeeded();
    }

    private void showFeatureIfNeeded() {
        // After commit the feature web view is set up and the page is told to reserve top space of
        // the feature's height; before commit the feature view stays hidden.
        if (mPageCommitted) {
            Feature feature = BaseApplication.getInstance().getSharedPrefsData().getFeature();
            mFeatureView.setupFeatureWebIfNeeded(
                    getDetailActivity(),
                    canShowFeature(),
                    FeatureView.FeatureUrlParameters.createForPost(mArticleId)
            );
            mWebView.loadUrl("javascript:min60_setTopSpace(\"" + feature.getHeight() + "\");");
        } else {
            mFeatureView.setVisibility(View.GONE);
        }
    }

    private void refreshFeature(FeatureView.RefreshFeatureMode mode) {
        mFeatureView.refreshFeatureWeb(getDetailActivity(), mode);
    }

    private boolean canShowFeature() {
        return BaseApplication.getInstance().getSharedPrefsData().getFeature().canShowOnDetailScreen();
    }

    private void showColors() {
        ColoringUtils.tintScreenBackground(mWebView);
        ColoringUtils.tintScreenBackground(mLoadingProgressHolder);
        ColoringUtils.tintProgress(mLoadingProgress);
    }

    /**
     * Reapplies the theme colours natively, switches the page's dark mode through JavaScript and
     * refreshes the feature for the theme.
     */
    void refreshColors() {
        showColors();
        if (mRealm != null) {
            showBookmark();
        }

        String isDarkMode = BaseApplication.getInstance().isDarkModeActive() ? "true" : "false";
        mWebView.loadUrl("javascript:min60_toggleDarkMode(" + isDarkMode + ");");
        refreshFeature(FeatureView.RefreshFeatureMode.THEME);
    }

    private void setWebViewWidth() {
        // The width from getContentWidthForWebView is passed to the page's body-width function.
        String contentWidth = getContentWidthForWebView(getDetailActivity());
        mWebView.loadUrl("javascript:min60_setBodyWidth(\"" + contentWidth + "\");");
    }

    private void removeWebFocus() {
        mWebView.loadUrl("javascript:min60_blurFocus();");
    }

    /**
     * Opens its own Realm instance, closed at the end. Builds a JavaScript array such as [{remote:
     * 'a', local: 'b'},{remote: 'c', local: 'd'}], with commas only between items and both values
     * escaped; an empty list sends nothing.
     */
    private void setOfflineImages() {
        Realm realm = Realm.getDefaultInstance();
        Post post = Post.find(realm, mArticleId);
        List<Post.HtmlOfflineImage> list = post.getContentImageOfflineListForWebView(getDetailActivity());
        if (!list.isEmpty()) {
            StringBuilder jsonArray = new StringBuilder();
            jsonArray.append("[");
            for (int i = 0; i < list.size(); i++) {
                Post.HtmlOfflineImage img = list.get(i);
                jsonArray
                        .append("{")
                        .append("remote: '")
                        .append(StringUtils.escapeForJS(img.getUrl()))
                        .append("', local: '")
                        .append(StringUtils.escapeForJS(HtmlForWebNew.fixLocalFilePathIfNeeded(img.getFileName())))
                        .append("'")
                        .append("}");
                if (i < list.size() - 1) {
                    jsonArray.append(",");
                }
            }
            jsonArray.append("]");
            mWebView.loadUrl("javascript:min60_offlineImages(" + jsonArray + ");");
        }
        realm.close();
    }

    /**
     * Sends the post id and its current bookmarked state to the page as arguments of
     * min60_updateBookmarkState.
     */
    void refreshHtmlBookmark(String postId) {
        String bookmarked = Post.find(mRealm, postId).isBookmarked() ? "true" : "false";
        mWebView.loadUrl(
                "javascript:min60_updateBookmarkState(" + postId + "," + bookmarked + ");"
        );
    }

    /**
     * name is the followed record's object id passed from the follow handler, sent with the new
     * state.
     */
    void refreshFollow(String name, boolean isFollowed) {
        String followed = isFollowed ? "true" : "false";
        mWebView.loadUrl("javascript:min60_updateFollowState(" + name + "," + followed + ");");
    }

    /**
     * Only posts with an audio URL have a download icon in the page to update.
     */
    void refreshDownloadIcon(Realm realm) {
        Post post = Post.find(realm, mArticleId);
        if (post != null) {
            Audio audio = post.getAudio();
            if (audio != null && !TextUtils.isEmpty(audio.getUrl())) {
                String name;
                boolean isMarkedToDownload = post.isAudioMarkedToDownload(audio.getId());
                name = isMarkedToDownload ? "true" : "false";
                mWebView.loadUrl("javascript:min60_setAudioDownloadedState(" + name + ");");
            }
        }
    }

    /**
     * The related-articles HTML is escaped into a single-quoted JavaScript string; the scroll
     * script is posted afterwards because the update changes the page height.
     */
    void updateRecommendedHtml() {
        Post post = Post.find(mRealm, mArticleId);
        if (post != null) {
            String html = HtmlForWebNew.buildRelatedHTML(getContext(), post);
            mWebView.loadUrl("javascript:min60_updateRelatedHTML('" + StringUtils.escapeForJS(html) + "');");

            mWebView.post(new Runnable() {
                @Override
                public void run() {
                    requestContentHeightToUpdateScrollIndicator();
                }
            });
        }
    }

    /**
     * Uses the text with a count when there is at least one comment and the plain text otherwise.
     */
    void updateComments() {
        Post post = Post.find(mRealm, mArticleId);
        if (mIsVisible) {
            getDetailActivity().updateCommentsIcon(post);
        }

        String simpleText = getString(R.string.comments_go_to_discussion_without_count);
        int commentsCount = post.getCommentsCount();
        String commentsText = commentsCount > 0 ?
                getString(R.string.comments_go_to_discussion_with_count, commentsCount) : simpleText;
        mWebView.loadUrl("javascript:min60_updateCommentsButton(\"" + commentsText + "\");");
    }

    /**
     * Converts the screen width to dp minus the side padding on both sides, then labels it px for
     * CSS; e.g. 1080 px at density 2.5 with 40 px padding gives 432 − 32 = 400, returned as
     * "400.0px".
     */
    public static String getContentWidthForWebView(AppCompatActivity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x; // width in pixel
        int screenPadding = BaseApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.screen_side_padding_with_default); // in pixels
        float density = context.getResources().getDisplayMetrics().density;

        float maxWidth = (width / density) - ((screenPadding / density) * 2); // maxWidth now in dp

        return maxWidth + "px";
    }

    private void createBeamSessionIfNeeded(Realm realm) {
        // Only the visible, committed page creates or touches a session. A new session is made
        // when there is no id or the stored session no longer exists, and its id is registered
        // with the activity.
        if (realm != null && isAdded() && mIsVisible && mPageCommitted) {
            BeamArticleSession beamSession = null;
            boolean shouldCreateBeamSession = TextUtils.isEmpty(mBeamArticleSessionId);
            if (!TextUtils.isEmpty(mBeamArticleSessionId)) {
                beamSession = getBeamSession(realm);
                if (beamSession == null) {
                    shouldCreateBeamSession = true;
                }
            }

            if (shouldCreateBeamSession) {
                Post post = Post.find(realm, mArticleId);
                if (post != null) {
                    BeamArticleSession session = BeamArticleSession.createSession(
                            realm,
                            mArticleId,
                            null,
                            getDetailActivity().isOpenedFromNotification(),
                            getDetailActivity().isShownFromSwipe(mArticleId),
                            getDetailActivity().getReferer(realm, mArticleId),
                            true,
                            false
                    );
                    mBeamArticleSessionId = session.getId();
                    getDetailActivity().addSessionId(mBeamArticleSessionId);
                }
            }

            // An existing session is flagged so its time spent is synced.
            if (beamSession != null) {
                beamSession.setSyncTimeSpent(true);
            }
        }
    }

    private BeamArticleSession getBeamSession(Realm realm) {
        return BeamArticleSession.find(realm, mBeamArticleSessionId);
    }

    /**
     * At most one runner per fragment; it is started after 1000 ms, or 1400 ms when delayed by
     * SHOW_HTML_DELAY, and stopped in onDestroy.
     */
    private void createTimeSpentTimerIfNeeded(boolean delay) {
        if (mTimeSpentRunner != null) {
            return;
        }

        int delayMs = (delay ? SHOW_HTML_DELAY : 0) + 1000;

        mTimeSpentRunner = new RealmTickRunner(1000, new RealmTickRunner.Tick() {
            @Override
            public void onTick(Realm realm) {
                ArticleDetailActivity activity = getDetailActivity();
                // Each tick writes the current ratios, which may still be null, only while the
                // page is resumed, visible, committed and has a session id.
                if (isAdded() && activity != null && isResumed() && mIsVisible && mPageCommitted && !TextUtils.isEmpty(mBeamArticleSessionId)) {
                    BeamArticleSession beamSession = getBeamSession(realm);
                    if (beamSession != null) {
                        try {
                            beamSession.updateReadingSession(mMaxBeamPageRatio, mMaxBeamArticleRatio);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                }
            }

            @Override
            public void onStop() {

            }
        });
        mTimeSpentRunner.start(delayMs);
    }

    private void stopTimeSpentTimer() {
        // Clearing the field lets createTimeSpentTimerIfNeeded create a new runner later.
        if (mTimeSpentRunner != null) {
            mTimeSpentRunner.stop();
            mTimeSpentRunner = null;
        }
    }
}
