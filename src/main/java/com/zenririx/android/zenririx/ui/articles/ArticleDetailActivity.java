/*
 * Shows one or more articles in a swipeable pager of ArticleDetailFragment pages. A toolbar above
 * the pager holds lock, share, bookmark and comments controls, and they act on whichever page is
 * current. Callers get the launch Intent from getIntent or startActivity: posts with an
 * open-instead URL are sent to UrlOpener, and such posts are dropped from the paged list.
 * onCreateActivity reads the extras and restores state; onStart builds the pager once, and login,
 * logout and reload events rebuild it at the current page. Sticky EventBus events arrive only
 * between onResume and onPause, and each handler removes its event after acting on it.
 */
package com.zenririx.android.zenririx.ui.articles;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.splashscreen.SplashScreen;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.BaseFragment;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.realm.Audio;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.data.realm.BeamArticleSession;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.data.realm.PostAudioDownload;
import com.zenririx.android.zenririx.services.BaseIntentService;
import com.zenririx.android.zenririx.services.SetupService;
import com.zenririx.android.zenririx.services.audio.AudioDownloader;
import com.zenririx.android.zenririx.services.auth.ShareUrlService;
import com.zenririx.android.zenririx.services.auth.SubscriptionsService;
import com.zenririx.android.zenririx.ui.audio.AudioPlayerService;
import com.zenririx.android.zenririx.ui.dialog.ChoiceBottomDialog;
import com.zenririx.android.zenririx.ui.follow.ShootyFollowPromptActivity;
import com.zenririx.android.zenririx.ui.login.RegisterLauncherActivity;
import com.zenririx.android.zenririx.ui.login.SubscriptionLauncherActivity;
import com.zenririx.android.zenririx.utils.TalkBackUtils;
import com.zenririx.android.zenririx.utils.UrlOpener;
import com.zenririx.android.zenririx.utils.WebViewPager;
import com.zenririx.android.zenririx.views.BookmarkView;
import com.zenririx.android.zenririx.views.CommentsView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OpenLoginHandler so follow and bookmark login prompts from any page open the register
 * screen with ACTIVITY_MANUAL_REGISTER_LAUNCHER. A logged-in result from that screen reloads every
 * page.
 */
public class ArticleDetailActivity extends BaseActivity implements BaseActivity.OpenLoginHandler {

    /**
     * Id of the unlock confirmation dialog. onDialogResult matches on it to decide whether to
     * share mUnlockedUrl. It shares the value 1 with ACTIVITY_MANUAL_REGISTER_LAUNCHER, but dialog
     * ids and activity request codes arrive through separate callbacks, so they do not clash.
     */
    static final int DIALOG_LOCK = 1;

    /**
     * Request code for the subscription purchase screen that openSubscriptionBuy starts.
     */
    private static final int ACTIVITY_SUBSCRIPTION = 2;

    /**
     * Intent extra keys. The private getIntent writes them and onCreateActivity reads them on
     * every creation. Because these values never change while the screen is open, only state that
     * does change goes under the BUNDLE_ keys.
     */
    private static final String PARAM_ARTICLE_ID = "PARAM_ARTICLE_ID";
    private static final String PARAM_ARTICLE_IDS = "PARAM_ARTICLE_IDS";
    private static final String PARAM_OPEN_DATA = "PARAM_OPEN_DATA";
    private static final String PARAM_OPENED_FROM_NOTIF = "PARAM_OPENED_FROM_NOTIF";
    // Used for url from deep link for which the article was opened from
    private static final String PARAM_BEAM_REFERER_URL = "PARAM_DEEPLINK_URL";
    private static final String PARAM_BEAM_SESSION_ID = "PARAM_BEAM_SESSION_ID";

    /**
     * Saved-state keys for the three fields that change after launch: the open data, whose mode is
     * reset once used; the Beam session id list; and a URL waiting for the lock dialog's answer.
     */
    private static final String BUNDLE_OPEN_DATA = "BUNDLE_OPEN_DATA";
    private static final String BUNDLE_SESSION_IDS = "BUNDLE_SESSION_IDS";
    private static final String BUNDLE_UNLOCKED_URL = "BUNDLE_UNLOCKED_URL";

    /**
     * Register-screen request codes. Code 3 marks a login started from the lock button, so
     * onActivityResult retries the unlock instead of reloading the pages.
     */
    private static final int ACTIVITY_MANUAL_REGISTER_LAUNCHER = 1;
    private static final int ACTIVITY_MANUAL_REGISTER_LAUNCHER_FOR_UNLOCK = 3;

    /**
     * Overlay listing authors. Back press and onPause close it first if it is showing.
     */
    @BindView(R.id.authors_dialog)
    AuthorsDialog mAuthorDialog;

    @BindView(R.id.article_lock_icon)
    ImageView mArticleLock;

    @BindView(R.id.article_lock_click)
    View mArticleLockClick;

    @BindView(R.id.article_share_icon)
    ImageView mArticleShare;

    @BindView(R.id.article_share_click)
    View mArticleShareClick;

    @BindView(R.id.article_bookmark_view)
    public BookmarkView mBookmarkView;

    @BindView(R.id.article_bookmark_click)
    public View mBookmarkViewClick;

    @BindView(R.id.article_comments_view)
    CommentsView mArticleCommentsView;

    @BindView(R.id.article_comments_icon_holder)
    LinearLayout mArticleCommentsIconHolder;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.toolbar_holder)
    View mToolbarHolder;

    @BindView(R.id.holder)
    View mHolder;

    @BindView(R.id.toolbar_icons_holder)
    View mToolbarIconsHolder;

    /**
     * Thin indicator whose color showColors sets to red or red_dark, depending on dark mode.
     */
    @BindView(R.id.web_scroll_indicator)
    View mScrollIndicator;

    /**
     * onPageSelected clears its web reference with setWeb(null) on every page change.
     */
    @BindView(R.id.viewPager)
    WebViewPager mPager;

    @BindView(R.id.full_screen_video_holder)
    FrameLayout mCustomViewContainer;

    /**
     * Last title passed to setScreenTitle. It is compared against new titles so an unchanged
     * non-empty title is not pushed to the toolbar again.
     */
    private String mCurrentScreenTitle;

    /**
     * Null until onStart first builds the pager. The null check there stops a rebuild on every
     * start, and initViewPager uses the old instance to detach it as a page listener.
     */
    private PagerAdapter mPagerAdapter;

    /**
     * Id of the post the screen was launched for. The pager starts on it, only its page receives a
     * non-normal OpenData, and isShownFromSwipe and getReferer compare against it.
     */
    private String mArticleId;

    /**
     * Ids of all pages, in pager order. Every lookup of the current post indexes this list with
     * mPager.getCurrentItem(). A null list makes initViewPager finish the activity.
     */
    private List<String> mArticleIds;

    /**
     * Tells the launched post's page how to open. getItem hands that page a copy once and then
     * resets this mode to NORMAL, so fragments the adapter recreates later do not repeat a share,
     * save or comments action.
     */
    private OpenData mOpenData;

    private boolean mOpenedFromNotification;

    /**
     * Referer URL from the intent. getReferer returns it only for the launched article.
     */
    private String mRefererUrl;

    /**
     * Session id from the intent. It is added to the session list once on first creation and is
     * passed to every page fragment the adapter builds.
     */
    private String mBeamSessionIdToInitialize;

    /**
     * Beam article session ids collected while the screen is open, through the intent and
     * addSessionId. getArticleBeamSessionId picks among them by post id.
     */
    private ArrayList<String> mBeamArticleSessionIds;

    /**
     * URL from a successful share-url response. It survives recreation until the lock dialog
     * result uses and clears it.
     */
    private String mUnlockedUrl;

    /**
     * A mode plus an optional comment id. It is Parcelable so it can travel in intent extras and
     * in saved state.
     */
    public static class OpenData implements Parcelable {

        public OpenMode openMode;
        public String commentId;

        public OpenData(OpenMode openMode) {
            this.openMode = openMode;
        }

        /**
         * Copy constructor. getItem uses it to give a fragment its own instance before resetting
         * the mode of the shared one.
         */
        public OpenData(OpenData openData) {
            openMode = openData.openMode;
            commentId = openData.commentId;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The mode is written as its ordinal, with -1 for null, followed by the comment id.
            // For example, SAVE is written as 2 and read back as OpenMode.values()[2]. Reading
            // depends on the enum order and on this int-then-string order.
            dest.writeInt(this.openMode == null ? -1 : this.openMode.ordinal());
            dest.writeString(this.commentId);
        }

        /**
         * Reads the same int-then-string layout as the Parcel constructor. It overwrites this
         * instance rather than creating a new one.
         */
        public void readFromParcel(Parcel source) {
            int tmpOpenMode = source.readInt();
            this.openMode = tmpOpenMode == -1 ? null : OpenMode.values()[tmpOpenMode];
            this.commentId = source.readString();
        }

        protected OpenData(Parcel in) {
            int tmpOpenMode = in.readInt();
            this.openMode = tmpOpenMode == -1 ? null : OpenMode.values()[tmpOpenMode];
            this.commentId = in.readString();
        }

        /**
         * Creator that Parcelable requires, so getParcelableExtra and getParcelable can rebuild
         * instances.
         */
        public static final Parcelable.Creator<OpenData> CREATOR = new Parcelable.Creator<OpenData>() {
            @Override
            public OpenData createFromParcel(Parcel source) {
                return new OpenData(source);
            }

            @Override
            public OpenData[] newArray(int size) {
                return new OpenData[size];
            }
        };
    }

    /**
     * The order of these constants is part of the parcel format, because OpenData stores the mode
     * as an ordinal.
     */
    public enum OpenMode {
        NORMAL, SHARE, SAVE, COMMENTS;
    }

    @Override
    public Integer getContentForFrameLayoutXml() {
        return R.layout.activity_article_detail_frame_content;
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_article_detail;
    }

    /**
     * installSplashScreen is called before super.onCreate, as the SplashScreen API requires.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateActivity(@Nullable Bundle savedInstanceState) {
        ButterKnife.bind(this);

        // NORMAL is the default. On first creation the intent's open data replaces it; on
        // recreation the saved value does. Example: a launch with COMMENTS is NORMAL again once
        // the page has been built, and it is saved that way, so a rotation does not reopen
        // comments.
        mOpenData = new OpenData(OpenMode.NORMAL);
        if(savedInstanceState == null) {
            mBeamArticleSessionIds = new ArrayList<>();
            if (getIntent().hasExtra(PARAM_OPEN_DATA)) {
                mOpenData = getIntent().getParcelableExtra(PARAM_OPEN_DATA);
            }
        } else {
            mOpenData = savedInstanceState.getParcelable(BUNDLE_OPEN_DATA);
            mBeamArticleSessionIds = savedInstanceState.getStringArrayList(BUNDLE_SESSION_IDS);
            mUnlockedUrl = savedInstanceState.getString(BUNDLE_UNLOCKED_URL);
        }

        // Intent extras are read again on every creation, including after recreation, because they
        // never change.
        mArticleId = getIntent().getStringExtra(PARAM_ARTICLE_ID);
        mArticleIds = getIntent().getStringArrayListExtra(PARAM_ARTICLE_IDS);
        FirebaseCrashlytics.getInstance().log("ArticleDetailActivity onCreateActivity mArticleId: " + mArticleId + " mArticleIds: " + mArticleIds);
        mOpenedFromNotification = getIntent().getBooleanExtra(PARAM_OPENED_FROM_NOTIF, false);
        mRefererUrl = getIntent().getStringExtra(PARAM_BEAM_REFERER_URL);
        mBeamSessionIdToInitialize = getIntent().getStringExtra(PARAM_BEAM_SESSION_ID);

        // The session id is added only on first creation. On recreation the restored list already
        // holds it, so adding it again would duplicate it.
        if(savedInstanceState == null) {
            if(!TextUtils.isEmpty(mBeamSessionIdToInitialize)) {
                addSessionId(mBeamSessionIdToInitialize);
            }
        }

        mToolbarHolder.setVisibility(View.VISIBLE);
        // With TalkBack on, the back button gets a spoken label and the title is left as it is;
        // otherwise the title is cleared.
        boolean talkBackEnabled = TalkBackUtils.isAccessibilityEnabled(this);

        String backLabel = null;
        if(talkBackEnabled) {
            backLabel = getString(R.string.accessibility_post_detail);
        }
        setupToolbarWithBackWithString(mToolbar, backLabel);

        if (!talkBackEnabled) {
            setScreenTitle(null);
        }

        // The toolbar's own elevation is removed and the holder gets toolbar_elevation instead, so
        // the shadow sits under the whole holder.
        hideToolbarElevation(mToolbar);
        mToolbarHolder.setElevation(getResources().getDimensionPixelSize(R.dimen.toolbar_elevation));

        showColors();

        // The app-wide article id is set only on first creation. onDestroy clears it only when
        // finishing, so a recreation keeps it.
        if(savedInstanceState == null) {
            BaseApplication.getInstance().mOpenedArticleIdForSubscription = mArticleId;
        }

        TalkBackUtils.setViewAsButton(mArticleLockClick, getString(R.string.accessibility_post_unlock));
        TalkBackUtils.setViewAsButton(mArticleShareClick, getString(R.string.accessibility_post_share));
        TalkBackUtils.disableViewFromTalkBack(mBookmarkView);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(BUNDLE_OPEN_DATA, mOpenData);
        outState.putStringArrayList(BUNDLE_SESSION_IDS, mBeamArticleSessionIds);
        outState.putString(BUNDLE_UNLOCKED_URL, mUnlockedUrl);
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();
        refreshColors();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (isFinishing()) {
            BaseApplication.getInstance().mOpenedArticleIdForSubscription = null;

            Realm realm = Realm.getDefaultInstance();
            boolean isShootyPost = false;
            if(mPager != null && mArticleIds != null && !mArticleIds.isEmpty()) {
                Post pagerPost = Post.find(realm, mArticleIds.get(mPager.getCurrentItem()));
                if(pagerPost != null) {
                    isShootyPost = pagerPost.isShootyPost();
                }
            }
            realm.close();

            if(isShootyPost) {
                ShootyFollowPromptActivity.startIfNeeded(this);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mPagerAdapter == null) {
            initViewPager(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication.getInstance().getCappingTracker().articleReadingStarted();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.getInstance().getCappingTracker().articleReadingStopped();
        if (mAuthorDialog.isShown()) {
            mAuthorDialog.hide();
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void openLogin() {
        RegisterLauncherActivity.startActivity(this, ACTIVITY_MANUAL_REGISTER_LAUNCHER, true);
    }

    @Override
    public void openLoginForFollow(AuthorTagCategory authorTagCategory) {
        openLogin();
    }

    @Override
    public void openLoginForBookmark(String postId) {
        openLogin();
    }

    public void openLoginForUnlock() {
        RegisterLauncherActivity.startActivity(this, ACTIVITY_MANUAL_REGISTER_LAUNCHER_FOR_UNLOCK, true);
    }

    @Override
    public void onDialogResult(int dialogId, int resultCode) {
        super.onDialogResult(dialogId, resultCode);
        if(dialogId == DIALOG_LOCK) {
            // The unlocked URL is cleared either way, so a later dialog cannot share a stale link.
            if(resultCode == ChoiceBottomDialog.BUTTON_POSITIVE) { // This means was accepted
                showShare(mUnlockedUrl);
            }
            mUnlockedUrl = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (mAuthorDialog.isShown()) {
            mAuthorDialog.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ACTIVITY_MANUAL_REGISTER_LAUNCHER_FOR_UNLOCK) {
            // After a login started for unlocking, the unlock is retried automatically. Any other
            // login reloads the pages so they show the logged-in content.
            if (resultCode == RegisterLauncherActivity.RESULT_LOGGED_IN) {
                onLockClick();
            }
        } else if (requestCode == ACTIVITY_MANUAL_REGISTER_LAUNCHER){
            if (resultCode == RegisterLauncherActivity.RESULT_LOGGED_IN) {
                fullyReloadWebs();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        showSmallAudioPlayerIfNeeded();
    }

    @Override
    public boolean shouldShowSmallAudioPlayerInActivity() {
        return true;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAudioCallback(AudioPlayerService.AudioPlaybackCallback callback) {
        handleAudioCallback(callback);
        EventBus.getDefault().removeStickyEvent(callback);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onShareUrl(ShareUrlService.ShareUrlResponse response) {
        hideProgressDialog();
        if(response.isOk()) {
            mUnlockedUrl = response.getUrl();
            getChoiceDialog().showDialog(DIALOG_LOCK, getString(R.string.article_unlock_title), getString(R.string.article_unlock_message), getString(R.string.article_unlock_button), true);
        } else if("insufficient_content_access".equals(response.getCode())) {
            openSubscriptionBuy();
        } else {
            response.showNetworkError(this);
        }
        EventBus.getDefault().removeStickyEvent(response);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPostNeedsToBeReloaded(SubscriptionsService.PostNeedsToBeReloaded response) {
        fullyReloadWebs();
        EventBus.getDefault().removeStickyEvent(response);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAutomaticLogout(BaseIntentService.OnServerLogout event) {
        fullyReloadWebs();
        onLogoutResponse();
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNotificationPermissionDenied(BaseApplication.NotificationPermissionFallback fallback) {
        BaseApplication.getInstance().showNotificationPermissionDialogFallback(this);
        EventBus.getDefault().removeStickyEvent(fallback);
    }

    @OnClick(R.id.article_lock_click)
    void onLockClick() {
        if (BaseApplication.getInstance().isUserLoggedIn()) {
            BaseApplication.getInstance().getAnalyticsTrackers().logPostUnlockEvent(mArticleIds.get(mPager.getCurrentItem()));
            ShareUrlService.shareUrl(ArticleDetailActivity.this, mArticleIds.get(mPager.getCurrentItem()));
            showProgressDialog();
        }
        else {
            openLoginForUnlock();
        }
    }

    @OnClick(R.id.article_share_click)
    void onShareClick() {
        Realm realm = Realm.getDefaultInstance();
        Post post = Post.find(realm, mArticleIds.get(mPager.getCurrentItem()));
        if(post != null) {
            showSharePost(post);
        }
        realm.close();
    }

    @OnClick(R.id.article_comments_click)
    void onCommentsClick() {
        showComments(null);
    }

    /**
     * commentId may be null to open the comment list without a target comment. The current post's
     * Beam session is passed along, and a post missing from Realm opens nothing.
     */
    void showComments(String commentId) {
        Realm realm = Realm.getDefaultInstance();
        Post previewedPost = Post.find(realm, mArticleIds.get(mPager.getCurrentItem()));
        if (previewedPost != null) {
            CommentsActivity.start(this, previewedPost.getId(), commentId, getArticleBeamSessionId());
        }
        realm.close();
    }

    /**
     * A new adapter recreates every fragment, so all pages reload while staying on the current
     * index.
     */
    private void fullyReloadWebs() {
        initViewPager(mPager.getCurrentItem());
    }

    /**
     * Toggles an offline download of the post's audio. With no download record, it creates one if
     * the subscription allows it, or else opens the purchase screen. With a record, it deletes it
     * and may show a removal toast. AudioDownloader.downloadAudio runs in every case. All lookups
     * and changes use the Realm that the passed post belongs to.
     */
    public void onDownloadIconClick(Post previewedPost, boolean showToastForRemoved) {
        BaseApplication.getInstance().getAnalyticsTrackers().logAudioEvents("stiahnutie_offline",
                BaseApplication.getInstance().getAudioManager().getPlayingPostId());
        PostAudioDownload download = PostAudioDownload.find(previewedPost.getRealm(), previewedPost.getId(), previewedPost.getAudio().getId());
        if (download == null) {
            if (BaseApplication.getInstance().getSubscriptionsData().canDownloadAudio()) {
                PostAudioDownload.createAudioDownload(previewedPost.getRealm(), previewedPost.getId(), Audio.find(previewedPost.getRealm(), previewedPost.getAudio().getId()), true);
                showDownloadToast();
                TalkBackUtils.announceEvent(this, R.string.accessibility_audio_download_added);

            } else {
                openSubscriptionBuy();
            }
        } else {
            download.delete(previewedPost.getRealm());
            hideDownloadToast();
            TalkBackUtils.announceEvent(this, R.string.accessibility_audio_download_removed);
            if(showToastForRemoved) {
                showToast(R.drawable.ic_check, R.string.audio_posts_que_toast_offline_removed);
            }
        }
        AudioDownloader.downloadAudio(this);
    }

    public void openSubscriptionBuy() {
        SubscriptionLauncherActivity.startActivity(this, false, ACTIVITY_SUBSCRIPTION);
    }

    /**
     * Returns null before the pager exists or when there are no ids; otherwise returns the id at
     * the pager's current index.
     */
    public String getCurrentPostId() {
        if(mPager != null && mArticleIds != null && !mArticleIds.isEmpty()) {
            return mArticleIds.get(mPager.getCurrentItem());
        }

        return null;
    }

    /**
     * Scans every stored session, skipping any missing from Realm. It keeps the last one whose
     * post id matches the current post. Example: sessions [s1, s2] both for post X return s2. It
     * returns null when nothing matches.
     */
    public String getArticleBeamSessionId() {
        String currentPostId = getCurrentPostId();
        Realm realm = Realm.getDefaultInstance();
        String resultSessionId = null;
        for(String sessionId : mBeamArticleSessionIds) {
            BeamArticleSession beamArticleSession = BeamArticleSession.find(realm, sessionId);
            if(beamArticleSession != null) {
                if(Objects.equals(currentPostId, beamArticleSession.getPostId())) {
                    resultSessionId = beamArticleSession.getId();
                }
            }
        }

        realm.close();
        return resultSessionId;
    }

    /**
     * An empty or null title always clears the toolbar title. A non-empty one is pushed only when
     * it differs from the last one. Example: "A" then "A" updates the toolbar once.
     */
    public void setScreenTitle(String text) {

        if (TextUtils.isEmpty(text)) {
            setScreenTitle(mToolbar, null);
        } else {
            if (!Objects.equals(text, mCurrentScreenTitle)) {
                setScreenTitle(mToolbar, text);
            }
        }
        mCurrentScreenTitle = text;
    }

    /**
     * Replaces the adapter on every call and positions the pager. A null currentItem starts on the
     * launched article; a number restores that index. If setup had not loaded before the pager was
     * built, it is forced to load afterwards.
     */
    private void initViewPager(@Nullable Integer currentItem) {
        boolean wasSetupLoaded = BaseApplication.getInstance().isSetupLoaded();

        if (mPager != null) {
            if (mArticleIds == null) {
                finish();
                return;
            }

            if (mPagerAdapter != null) {
                mPager.removeOnPageChangeListener(mPagerAdapter);
            }
            mPagerAdapter = new PagerAdapter(getSupportFragmentManager(), mArticleIds);
            mPager.setAdapter(mPagerAdapter);
            // Keeps one page alive on each side of the current one.
            mPager.setOffscreenPageLimit(1);
            if (currentItem != null) {
                mPager.setCurrentItem(currentItem, false);
            } else {
                mPager.setCurrentItem(mArticleIds.indexOf(mArticleId), false);
            }
            mPagerAdapter.notifyDataSetChanged();
            // The adapter is the page change listener. Each rebuild through fullyReloadWebs removes
            // the previous adapter as a listener and adds the new one.
            mPager.addOnPageChangeListener(mPagerAdapter);
        }

        if(!wasSetupLoaded) {
            SetupService.forceLoad(this);
        }
    }

    void showAuthorsDialog() {
        // Opens the authors overlay with the article_authors title.
        mAuthorDialog.show(1, getString(R.string.article_authors), true);
    }

    private void refreshColors() {
        // Re-tints the activity and the authors dialog, then calls refreshColors on every attached
        // ArticleDetailFragment.
        showColors();
        mAuthorDialog.showColors();

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(!fragments.isEmpty()) {
            for(Fragment fragment : fragments) {
                if(fragment instanceof BaseFragment) {
                    BaseFragment baseFragment = (BaseFragment)fragment;
                    if(fragment instanceof ArticleDetailFragment) {
                        ((ArticleDetailFragment)fragment).refreshColors();
                    }
                }
            }
        }
    }

    private void showColors() {
        // Applies the current theme colors to the toolbar, backgrounds, share and lock icons, and
        // the scroll indicator.
        ColoringUtils.tintToolbar(this, mToolbar);
        ColoringUtils.tintScreenBackground(mHolder);
        ColoringUtils.tintScreenBackground(mToolbarHolder);
        ColoringUtils.tintToolbarCircleIcon(mArticleShare);
        ColoringUtils.tintToolbarCircleIcon(mArticleLock);
        mScrollIndicator.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.color.red_dark : R.color.red);
    }

    public boolean isOpenedFromNotification() {
        return mOpenedFromNotification;
    }

    /**
     * True for any post other than the launched one, which means the page was reached by swiping.
     */
    public boolean isShownFromSwipe(String postId) {
        if(!mArticleId.equals(postId)) {
            return true;
        }

        return false;
    }

    /**
     * For the launched article, returns the intent's referer URL, or null when it is empty. For
     * any other page, derives the referer from the launched post, and returns null if that post is
     * not in Realm.
     */
    public String getReferer(Realm realm, String articleId) {
        if(mArticleId.equals(articleId)) {
            if(!TextUtils.isEmpty(mRefererUrl)) {
                return mRefererUrl;
            } else {
                return null;
            }
        } else {
            Post post = Post.find(realm, mArticleId);
            return post != null ? post.getBeamRefererUrl(this) : null;

        }
    }

    /**
     * Appends without checking, so duplicates are kept; getArticleBeamSessionId prefers the later
     * one.
     */
    public void addSessionId(String sessionId) {
        mBeamArticleSessionIds.add(sessionId);
    }

    /**
     * Hides the comments icon when the post is null or has comments disabled. The count and spoken
     * label are updated only for a non-null post.
     */
    public void updateCommentsIcon(Post post) {
        mArticleCommentsIconHolder.setVisibility(post != null && post.hasCommentsEnabled() ? View.VISIBLE : View.GONE);
        if(post != null) {
            int commentsCount = post.getCommentsCount();
            mArticleCommentsView.show(commentsCount);
            TalkBackUtils.setViewAsButton(mArticleCommentsIconHolder, post.getCommentsTalkBackLabel(this));
        }
    }

    /**
     * Single-post variant; the paged list then holds only this post.
     */
    public static Intent getIntent(Context context, String postId, OpenData openData, boolean openedFromNotification, String refererUrl, String beamSessionId) {
        return getIntent(context, postId, null, openData, openedFromNotification, refererUrl, beamSessionId);
    }

    /**
     * A post with an open-instead URL gets UrlOpener's intent rather than this screen. Otherwise
     * the extras are filled and the list is filtered. The Realm instance is closed on both paths
     * before returning.
     */
    private static Intent getIntent(Context context, String postId, ArrayList<String> postIds, OpenData openData, boolean openedFromNotification, String refererUrl, String beamSessionId) {
        Realm realm = Realm.getDefaultInstance();
        Post post = Post.find(realm, postId);
        Intent intent;
        if(post != null && !TextUtils.isEmpty(post.getOpenUrlInsteadOfArticle())) {
            intent = UrlOpener.openUrl(context, post.getOpenUrlInsteadOfArticle(), null);
        } else {
            intent = new Intent(context, ArticleDetailActivity.class);
            intent.putExtra(PARAM_ARTICLE_ID, postId);
            intent.putExtra(PARAM_OPEN_DATA, openData);
            ArrayList<String> usedPostIds;
            // Only posts with an open-instead URL are removed; ids missing from Realm stay.
            // Example: [p1, p2, p3] where p2 has such a URL becomes [p1, p3]. With no list, the
            // single post becomes the list.
            if(postIds != null && !postIds.isEmpty()) {
                usedPostIds = new ArrayList<>();
                for(String currId : postIds) {
                    Post currPost = Post.find(realm, currId);
                    if(currPost != null && !TextUtils.isEmpty(currPost.getOpenUrlInsteadOfArticle())) {
                        continue;
                    }
                    usedPostIds.add(currId);
                }
            } else {
                usedPostIds = new ArrayList<>();
                usedPostIds.add(postId);
            }
            intent.putStringArrayListExtra(PARAM_ARTICLE_IDS, usedPostIds);
            intent.putExtra(PARAM_OPENED_FROM_NOTIF, openedFromNotification);
            intent.putExtra(PARAM_BEAM_REFERER_URL, refererUrl);
            intent.putExtra(PARAM_BEAM_SESSION_ID, beamSessionId);
            FirebaseCrashlytics.getInstance().log("ArticleDetailActivity getIntent articleId: " + postId + " articleIds: " + usedPostIds);
        }
        realm.close();

        return intent;
    }

    public static void startActivity(AppCompatActivity context, String postId, ArrayList<String> postIds, String beamSessionId) {
        // Launches with NORMAL open data and no referer. The null check covers whatever the
        // redirect path returned.
        Intent intent = getIntent(context, postId, postIds, new OpenData(OpenMode.NORMAL), false, null, beamSessionId);
        if(intent != null) {
            // The request code REQUEST_CODE_ARTICLE_DETAIL is what the caller's onActivityResult
            // sees when this screen finishes.
            context.startActivityForResult(intent, REQUEST_CODE_ARTICLE_DETAIL);
        }
    }

    public static void startActivity(AppCompatActivity context, String postId, String beamSessionId) {
        // Same as the list variant, but pages only the given post.
        Intent intent = getIntent(context, postId, null, new OpenData(OpenMode.NORMAL), false, null, beamSessionId);
        if(intent != null) {
            context.startActivityForResult(intent, REQUEST_CODE_ARTICLE_DETAIL);
        }
    }

    /**
     * One ArticleDetailFragment per post id. FragmentStatePagerAdapter drops off-screen fragments
     * and calls getItem again later, which is why getItem resets the shared open mode. It also
     * listens for page changes to update the toolbar.
     */
    private class PagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        private List<String> mPostIds;

        public PagerAdapter(FragmentManager fragmentManager, List<String> postIds) {
            super(fragmentManager);
            this.mPostIds = postIds;
        }

        @Override
        public Fragment getItem(int i) {
            final String postId = mPostIds.get(i);
            OpenData openData = new OpenData(OpenMode.NORMAL);

            if(postId.equals(mArticleId)) {
                if(mOpenData.openMode != OpenMode.NORMAL) {
                    openData = new OpenData(mOpenData);
                    mOpenData.openMode = OpenMode.NORMAL;
                }
            }

            return ArticleDetailFragment.newInstance(postId, openData, mBeamSessionIdToInitialize);
        }

        @Override
        public int getCount() {
            return mPostIds.size();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            mPager.setWeb(null);
            Realm realm = Realm.getDefaultInstance();
            Post post = Post.find(realm, mPostIds.get(position));
            updateCommentsIcon(post);
            realm.close();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
