/*
 * The main tabbed screen: a five-page pager of home, recommended, audio, bookmarks and settings
 * fragments, switched by a bottom menu and kept in step with it through the shared
 * mSelectedMenuItem. On a fresh start it sends first-run users through upgrade, subscription,
 * login and notification screens in order, starts background downloads, and then shows at most one
 * delayed prompt. When the launch intent carries an audio post id, it opens the audio player or
 * article for that post instead, and may finish itself. While resumed it listens for sticky
 * EventBus results from the loading and sync services and passes each one to the PagerAdapter,
 * which forwards it to whichever fragments exist.
 */
package com.zenririx.android.zenririx;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.splashscreen.SplashScreen;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.InAppPurchase;
import com.zenririx.android.zenririx.data.realm.Audio;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.data.realm.BeamListingSession;
import com.zenririx.android.zenririx.data.realm.Menu;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.BaseIntentService;
import com.zenririx.android.zenririx.services.BookmarkDownloaderService;
import com.zenririx.android.zenririx.services.SetupService;
import com.zenririx.android.zenririx.services.audio.AudioDownloader;
import com.zenririx.android.zenririx.services.auth.FixUserIdService;
import com.zenririx.android.zenririx.services.auth.SubscriptionsResponse;
import com.zenririx.android.zenririx.services.auth.UserInfoService;
import com.zenririx.android.zenririx.services.auth.VerifyPurchaseService;
import com.zenririx.android.zenririx.services.bookmarks.BookmarkSyncService;
import com.zenririx.android.zenririx.services.bookmarks.BookmarksService;
import com.zenririx.android.zenririx.services.follows.TopicFollowsSyncService;
import com.zenririx.android.zenririx.services.posts.AudioPodcastsService;
import com.zenririx.android.zenririx.services.posts.PostService;
import com.zenririx.android.zenririx.ui.articles.ArticleDetailActivity;
import com.zenririx.android.zenririx.ui.audio.AudioPlayerService;
import com.zenririx.android.zenririx.ui.audio.ui.AudioPlayerActivity;
import com.zenririx.android.zenririx.ui.dialog.WhatIsNewDialog;
import com.zenririx.android.zenririx.ui.follow.NewsfilterFollowPromptActivity;
import com.zenririx.android.zenririx.ui.login.AppUpgradeActivity;
import com.zenririx.android.zenririx.ui.login.RegisterLauncherActivity;
import com.zenririx.android.zenririx.ui.login.SubscriptionLauncherActivity;
import com.zenririx.android.zenririx.ui.menu.BookmarksFragment;
import com.zenririx.android.zenririx.ui.menu.HomeFragment;
import com.zenririx.android.zenririx.ui.menu.NewAudioFragment;
import com.zenririx.android.zenririx.ui.menu.RecommendedFragment;
import com.zenririx.android.zenririx.ui.menu.SettingsFragment;
import com.zenririx.android.zenririx.ui.onboarding.OnboardingActivity;
import com.zenririx.android.zenririx.ui.settings.ProfileActivity;
import com.zenririx.android.zenririx.ui.viewholders.ArticleViewHolder;
import com.zenririx.android.zenririx.utils.DialogUtils;
import com.zenririx.android.zenririx.utils.GooglePlayReviewManager;
import com.zenririx.android.zenririx.utils.NetworkingUtils;
import com.zenririx.android.zenririx.utils.NonSwipeableViewPager;
import com.zenririx.android.zenririx.utils.TalkBackUtils;
import com.zenririx.android.zenririx.views.BookmarkIntro;
import com.zenririx.android.zenririx.views.BookmarkView;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OneSignal;

import io.realm.Realm;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements BaseActivity.OpenLoginHandler, BaseActivity.OpenSubscriptionScreenHandler {

    /**
     * Intent extra read only on a fresh creation; when absent, getBooleanExtra defaults it to
     * true, so audio starts playing after opening.
     */
    private static final String PARAM_OPEN_AUDIO_SHOULD_PLAY_AFTER_OPEN = "PARAM_OPEN_AUDIO_SHOULD_PLAY_AFTER_OPEN";
    /**
     * Intent extra whose presence switches onCreateActivity from the normal dashboard start to the
     * open-audio path.
     */
    private static final String PARAM_OPEN_AUDIO_POST_ID = "PARAM_OPEN_AUDIO_POST_ID";

    /**
     * Request codes for activities started for a result; onActivityResult branches on them, and
     * each must stay distinct from the others and from SettingsFragment.ACTIVITY_FONT_SIZE.
     */
    private static final int ACTIVITY_AUTOMATIC_REGISTER_LAUNCHER = 1;
    private static final int ACTIVITY_SUBSCRIPTION_LAUNCHER = 2;
    private static final int ACTIVITY_MANUAL_REGISTER_LAUNCHER = 3;
    public static final int ACTIVITY_PROFILE = 4;
    private static final int ACTIVITY_APP_UPGRADE = 5;
    private static final int ACTIVITY_SUBSCRIPTION_AFTER_UPGRADE = 6;
    private static final int ACTIVITY_SUBSCRIPTION = 7;

    /**
     * Request code passed to the what's-new dialog when showUpdateDialogIfNeeded shows it.
     */
    private static final int DIALOG_WHAT_IS_NEW = 123432;

    /**
     * Whole bottom menu bar; it is tinted as screen background and announced to TalkBack as a tab
     * host.
     */
    @BindView(R.id.bottom_menu_holder)
    View mBottomMenuHolder;

    @BindView(R.id.bottom_menu_holder_home)
    LinearLayout mBottomMenuHome;

    @BindView(R.id.bottom_menu_holder_recommended)
    LinearLayout mBottomMenuRecommended;

    @BindView(R.id.bottom_menu_holder_audio)
    LinearLayout mBottomMenuAudio;

    @BindView(R.id.bottom_menu_holder_bookmarks)
    LinearLayout mBottomMenuBookmarks;

    @BindView(R.id.bottom_menu_holder_settings)
    LinearLayout mBottomMenuSettings;

    /**
     * Dot on the settings tab, visible only while Menu.containsUnreadMenuItem reports unread
     * items.
     */
    @BindView(R.id.bottom_menu_settings_unseen_indicator)
    View mSettingsUnseenIndicator;

    /**
     * Overlay that points from a card's bookmark icon to the bookmarks tab; hidden at creation and
     * shown only through showBookmarkIntro.
     */
    @BindView(R.id.bookmark_intro)
    BookmarkIntro mBookmarkIntro;

    /**
     * Pager holding the five tab fragments; pages change only through setCurrentItem calls from
     * the bottom menu handlers.
     */
    @BindView(R.id.viewPager)
    NonSwipeableViewPager mPager;
    @BindView(R.id.what_is_new_dialog)
    WhatIsNewDialog mWhatIsNewDialog;

    /**
     * Created in initViewPager only when mPager is bound, so the null checks elsewhere guard the
     * time before that.
     */
    private PagerAdapter mPagerAdapter;

    /**
     * Currently shown tab, shared with the inner PagerAdapter; the bottom menu, status bar mode,
     * TalkBack state and analytics screen name are all derived from it.
     */
    private MenuItem mSelectedMenuItem = MenuItem.HOME_TAB;

    /**
     * Id of the current beam listing session; createBeamSession replaces it only for a non-empty
     * listing name, and getBeamListingSessionId returns it.
     */
    private String mBeamSessionId;

    @Override
    public Integer getContentForFrameLayoutXml() {
        return R.layout.activity_main_bookmark_intro;
    }

    @Override
    public Integer getBottomContentLayoutXml() {
        return R.layout.bottom_menu;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen is installed before super.onCreate, as the androidx splash screen
        // library requires for the starting activity.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        // Views must be bound before anything below touches the menu holders, pager or bookmark
        // intro.
        ButterKnife.bind(MainActivity.this);

        // Process-wide flag; onDestroy clears it only when the activity is really finishing, so a
        // configuration-change recreation leaves it true.
        BaseApplication.getInstance().mMainActivityIsOpened = true;

        // we first check if we're not after orientation change
        if(savedInstanceState == null) {
            // Pending purchase acknowledgement runs once per real start, not again after
            // recreation.
            InAppPurchase.handleNotAcknowledgedPurchases(this);
        }

        // The bottom menu is drawn for the default or current mSelectedMenuItem before colors and
        // ripples are applied.
        updateBottomMenu();
        updateColors();

        initViewPager();

        // Runs on every creation, including recreation; it starts at most one onboarding or
        // launcher screen, or the notification dialog.
        showLoginProcessIfNeeded();

        mBookmarkIntro.hide();

        // Bookmark image downloads and the user-id repair need a logged-in user and run only on a
        // fresh start.
        if(savedInstanceState == null && BaseApplication.getInstance().isUserLoggedIn()) {
            BookmarkDownloaderService.downloadImages(this);
            FixUserIdService.fixBrokenUserIdFromMofaUpdateIfNeeded(this);
        }

        if(savedInstanceState == null) {
            AudioDownloader.downloadAudio(this);
        }

        // One-shot flag: the settings tab is selected first so the dialog shows over the account
        // screen, and the flag is cleared so the dialog appears once.
        if(savedInstanceState == null && BaseApplication.getInstance().mShowAlreadyLoggedInDialog) {
            onSettingsMenuItemClick();
            DialogUtils.showSingleButtonDialog(this, getString(R.string.magic_login_already_logged_title), getString(R.string.magic_login_already_logged_message), getString(R.string._ok), new Runnable() {
                @Override
                public void run() {
                }
            });
            BaseApplication.getInstance().mShowAlreadyLoggedInDialog = false;
        }

        if(savedInstanceState == null) {
            // Stays true only when no other screen is opened for the audio post, so MainActivity
            // finishes rather than being left under nothing.
            boolean shouldFinish = true;

            // Normal start without an audio post id: schedule the prompt chain, request ad
            // consent, and keep MainActivity open.
            if(!getIntent().hasExtra(PARAM_OPEN_AUDIO_POST_ID)) {
                // After 1500 ms at most one prompt is shown, tried in order: what's new, Play
                // review, notification permission, onboarding, then follow prompt. Each helper
                // returns true when it showed something, which stops the chain. If the activity is
                // finishing or not resumed at that moment, nothing is shown for this start.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFinishing()) {
                            if(!isActivityResumed()) {
                                return;
                            }
                            if(showUpdateDialogIfNeeded()) {
                                // update dialog was shown
                            } else if(GooglePlayReviewManager.launchGooglePlayReviewIfNeeded(MainActivity.this)) {
                                // review was shown
                            } else if(openNotificationPermissionMissingIfNeeded()) {
                                // permission missing
                            } else if(OnboardingActivity.startActivityIfNeeded(MainActivity.this, false)) {
                                // onboarding was shown
                            } else {
                                NewsfilterFollowPromptActivity.startIfNeeded(MainActivity.this);
                            }
                        }
                    }
                }, 1500);
                // Consent runs right away, not after the delay; its callbacks arrive
                // asynchronously.
                showAddConsentIfNeeded();
                return;
            }

            // Open-audio path: the extras come from getIntentToLaunchAudio.
            boolean shouldPlayAfterOpen = getIntent().getBooleanExtra(PARAM_OPEN_AUDIO_SHOULD_PLAY_AFTER_OPEN, true);
            String postId = getIntent().getStringExtra(PARAM_OPEN_AUDIO_POST_ID);
            Realm realm = Realm.getDefaultInstance();
            // Looks the post up in the local Realm; the post and its audio are read before
            // realm.close, since managed Realm objects cannot be used after their Realm is closed.
            Post post = Post.find(realm, postId);
            // Post not stored locally: the player is opened by post id with a null audio id, and
            // MainActivity stays open beneath it.
            if(post == null) {
                AudioPlayerActivity.startActivity(this, postId, null, shouldPlayAfterOpen);
                shouldFinish = false;
            } else {
                Audio audio = post.getAudio();
                // Post without audio opens as an article instead. MainActivity still finishes,
                // with the extra marking that going back from the article should reopen the
                // dashboard. If getIntent returns null, nothing opens and the activity still
                // finishes.
                if(audio == null) {
                    Intent articleIntent = ArticleDetailActivity.getIntent(this, postId, new ArticleDetailActivity.OpenData(ArticleDetailActivity.OpenMode.NORMAL), false, null, null);
                    // go back to dashboard
                    if(articleIntent != null) {
                        articleIntent.putExtra("PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK", true);
                        startActivity(articleIntent);
                    }
                } else {
                    // Post with audio: the player gets both ids and MainActivity stays beneath it.
                    AudioPlayerActivity.startActivity(this, postId, audio.getId(), shouldPlayAfterOpen);
                    shouldFinish = false;
                }
            }
            realm.close();
            if(shouldFinish) {
                finish();
            }
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing distinguishes a real close from a destroy for recreation, so the app flag
        // tracks whether a MainActivity instance is alive.
        if(isFinishing()) {
            BaseApplication.getInstance().mMainActivityIsOpened = false;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Rect r = new Rect();

                //r will be populated with the coordinates of the still visible area of the window.
                MainActivity.this.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The beam listing timer runs only while resumed; onPause stops it.
        startBeamListingTimer();

        // userLoginChanged comes from the base class; a change makes the pager reload the
        // login-dependent lists.
        if(userLoginChanged()) {
            loadAfterLogin();
        }

        // Registration is paired with unregister in onPause. Because every subscriber below is
        // sticky, any result posted while paused is delivered now. Each handler removes its sticky
        // event so it is not delivered again at the next resume.
        EventBus.getDefault().register(this);
        // Each service call is a conditional load or sync; results come back through the sticky
        // subscribers below.
        SetupService.loadIfNeeded(this);
        SetupService.loadPartialIfNeeded(this);
        BookmarksService.loadBookmarksIfNeeded(this);
        BookmarkSyncService.syncChangedBookmarks(this);
        TopicFollowsSyncService.loadFollowsIfNeeded(this);
        UserInfoService.loadUserInfoIfNeeded(this);

        // Crashlytics custom keys record the three launcher flags that showLoginProcessIfNeeded
        // checks, so later crash reports carry the onboarding state.
        FirebaseCrashlytics.getInstance().setCustomKey("wasSubscriptionLauncherOpened", BaseApplication.getInstance().getSharedPrefsData().wasSubscriptionLauncherOpened());
        FirebaseCrashlytics.getInstance().setCustomKey("shouldShowUpgradeScreen", BaseApplication.getInstance().getSharedPrefsData().shouldShowUpgradeScreen());
        FirebaseCrashlytics.getInstance().setCustomKey("wasLoginLauncherOpened", BaseApplication.getInstance().getSharedPrefsData().wasLoginLauncherOpened());

        logFirebaseScreenView();

        // One short-lived Realm serves both the unread-dot query and the TalkBack labels, and is
        // closed before returning.
        Realm realm = Realm.getDefaultInstance();
        refreshUnreadMenuIndicator(realm);
        updateTalkBack(realm);
        realm.close();
    }

    @Override
    protected void onPause() {
        super.onPause();

        stopBeamListingTimer();

        // After this, events are held as sticky until the next onResume registers again.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode) {
        super.onDialogResult(requestCode, resultCode);
        // Request codes 556 and DIALOG_BOOKMARK belong to the choice and bookmark dialogs; result 1
        // on 556 opens the subscription help with the dialog message.
        if(requestCode == 556 && resultCode == 1) {
            InAppPurchase.openSubscriptionHelp(this, getChoiceDialog().getMessage());
        }
        // After the bookmark dialog closes, the intro may be shown for the post it handled.
        if(requestCode == DIALOG_BOOKMARK) {
            showBookmarkIntroIfNeeded(getBookmarkDialog().getPostId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling the automatic register or subscription launcher closes MainActivity and
        // returns before the login process is checked again.
        if(requestCode == ACTIVITY_AUTOMATIC_REGISTER_LAUNCHER) {
            if(resultCode == RESULT_CANCELED) {
                finish();
                return;
            }
        } else if(requestCode == ACTIVITY_MANUAL_REGISTER_LAUNCHER) {
            // go straight to login
        } else if(requestCode == ACTIVITY_SUBSCRIPTION_LAUNCHER) {
            if(resultCode == RESULT_CANCELED) {
                finish();
                return;
            }
        } else if(requestCode == ACTIVITY_PROFILE && resultCode == ProfileActivity.RESULT_LOGGED_OUT) {
            // go straight to login
        } else if(requestCode == ACTIVITY_APP_UPGRADE) {
            // After the upgrade screen, a logged-in user without an app subscription is sent to
            // the subscription launcher. The return skips showLoginProcessIfNeeded until that
            // screen reports back under ACTIVITY_SUBSCRIPTION_AFTER_UPGRADE.
            if(BaseApplication.getInstance().isUserLoggedIn() && !BaseApplication.getInstance().getSubscriptionsData().hasAppSubscription()) {
                SubscriptionLauncherActivity.startActivity(this, true, ACTIVITY_SUBSCRIPTION_AFTER_UPGRADE);
                return;
            }
        } else if(requestCode == ACTIVITY_SUBSCRIPTION_AFTER_UPGRADE) {
            // go straight to login
        } else if(requestCode == ACTIVITY_SUBSCRIPTION) {
            // go straight to login
        } else if(requestCode == SettingsFragment.ACTIVITY_FONT_SIZE) {
            // Only the home fragment reacts to a font size change.
            mPagerAdapter.refreshFontSize();
        }
        // Every result that does not return early re-runs the launcher chain, so after one
        // launcher screen returns, the next unmet step is checked.
        showLoginProcessIfNeeded();
    }

    @Override
    public StatusBarMode getStatusBarMode() {
        // The home tab forces a black status bar; every other tab uses the base class mode.
        // setupStatusBar in updateBottomMenu applies it on each tab change.
        if(mSelectedMenuItem == MenuItem.HOME_TAB) {
            return StatusBarMode.BLACK;
        }
        return super.getStatusBarMode();
    }


    @Override
    public String getBeamListingSessionId() {
        return mBeamSessionId;
    }

    @Override
    public void openSubscription() {
        SubscriptionLauncherActivity.startActivity(MainActivity.this, false, ACTIVITY_SUBSCRIPTION);
    }

    @Override
    public void openLogin() {
        // Manual login passes true as the last argument, while the automatic first-run launch in
        // showLoginProcessIfNeeded passes false.
        RegisterLauncherActivity.startActivity(MainActivity.this, ACTIVITY_MANUAL_REGISTER_LAUNCHER, true);
    }

    @Override
    public void openLoginForBookmark(String postId) {
        openLogin();
    }

    @Override
    public void openLoginForFollow(AuthorTagCategory category) {
        openLogin();
    }

    @Override
    public void onBackPressed() {
        // Back from any other tab returns to home first; only back on the home tab reaches the
        // default handling.
        if(mSelectedMenuItem != MenuItem.HOME_TAB) {
            onHomeMenuItemClick();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Sticky audio playback callback, delivered on the main thread; handleAudioCallback is
     * inherited and the event is then removed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onAudioCallback(AudioPlayerService.AudioPlaybackCallback audioPlaybackCallback) {
        handleAudioCallback(audioPlaybackCallback);
        EventBus.getDefault().removeStickyEvent(audioPlaybackCallback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onTopicSynced(TopicFollowsSyncService.SyncResponse response) {
        EventBus.getDefault().removeStickyEvent(response);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSubscriptionResponse(SubscriptionsResponse subscriptionsResponse) {
        // A failed subscription load shows an error dialog only when at least 5 minutes passed
        // since the last one, the device is online, and the stored preference allows it. The show
        // time is then recorded on the application object, so the limit also applies across new
        // instances of this activity.
        if(!subscriptionsResponse.isOk()) {
            if(canShowSubErrorInThisSession() && NetworkingUtils.isConnected(this) && BaseApplication.getInstance().getSharedPrefsData().shouldShowSubError()) {
                new MaterialDialog.Builder(this)
                        .title(R.string.subscription_load_error_title)
                        .content(getString(R.string.subscription_load_error_message) + "\n\n" + subscriptionsResponse.getErrorMessage())
                        .positiveText(R.string._ok)
                        .autoDismiss(true)
                        .cancelable(true)
                        .show();
                BaseApplication.getInstance().mLastSubErrorShowDate = new Date();
            }
        }
        // On success or failure, the settings account data and the home list are refreshed, since
        // both depend on subscription state.
        if(mPagerAdapter != null) {
            mPagerAdapter.showAccountData();
            mPagerAdapter.refreshHome();
        }
        EventBus.getDefault().removeStickyEvent(subscriptionsResponse);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBookmarkChange(BookmarkSyncService.OnBookmarkChange bookmarkChange) {
        // Outside the bookmarks and audio tabs, only the post's bookmark state in the article
        // lists is refreshed. On those two tabs, add and delete take their own paths to update the
        // bookmark lists. The sticky event may arrive before mPagerAdapter exists only if the
        // pager was never bound.
        if (mSelectedMenuItem != MenuItem.BOOKMARKS_TAB && mSelectedMenuItem != MenuItem.AUDIO_TAB) {
            mPagerAdapter.refreshPostInArticlesLists(bookmarkChange.postId);
        } else if(bookmarkChange.isAddingBookmark) {
            mPagerAdapter.onBookmarkAdded(bookmarkChange.postId);
        } else {
            mPagerAdapter.onBookmarkDeleted(bookmarkChange.postId, bookmarkChange.bookmarkType);
        }
        EventBus.getDefault().removeStickyEvent(bookmarkChange);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPurchaseVerificationResponse(VerifyPurchaseService.VerifyPurchaseResponse verifyPurchaseResponse) {
        // Any progress dialog shown while verifying is closed first. A non-null mActivatedSubId
        // means a new purchase was verified; null means a restore. That picks the success screen
        // or error dialog.
        hideProgressDialog();
        if(verifyPurchaseResponse.isOk()) {
            if(verifyPurchaseResponse.mActivatedSubId != null) {
                InAppPurchase.showSubscriptionSuccessScreen(this);
            } else {
                InAppPurchase.showSubscriptionRestoreSuccess(this);
            }
        } else {
            if(verifyPurchaseResponse.mActivatedSubId != null) {
                InAppPurchase.showSubscriptionErrorDialog(this, verifyPurchaseResponse.getErrorMessage(), verifyPurchaseResponse.mActivatedSubId);
            } else {
                InAppPurchase.showSubscriptionRestoreErrorDialog(this, verifyPurchaseResponse.getErrorMessage());
            }
        }
        EventBus.getDefault().removeStickyEvent(verifyPurchaseResponse);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onAutomaticLogout(BaseIntentService.OnServerLogout serverLogout) {
        // A server-side logout refreshes the account view and reloads home, recommended and
        // bookmarks before the base class logout handling runs.
        if(mPagerAdapter != null) {
            mPagerAdapter.showAccountData();
            mPagerAdapter.load();
        }
        onLogoutResponse();
        EventBus.getDefault().removeStickyEvent(serverLogout);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onNotificationPermissionDenied(BaseApplication.NotificationPermissionFallback notificationPermissionFallback) {
        // Falls back to the application-level notification permission dialog, shown with this
        // activity as context.
        BaseApplication.getInstance().showNotificationPermissionDialogFallback(this);
        EventBus.getDefault().removeStickyEvent(notificationPermissionFallback);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onSetupLoaded(SetupService.SetupServiceResponse setupServiceResponse) {
        // Setup data only affects the home list here; the adapter is used without a null check.
        mPagerAdapter.refreshHome();
        EventBus.getDefault().removeStickyEvent(setupServiceResponse);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onBookmarksLoaded(BookmarksService.BookmarksServiceResponse bookmarksServiceResponse) {
        mPagerAdapter.onBookmarksLoaded(bookmarksServiceResponse);
        EventBus.getDefault().removeStickyEvent(bookmarksServiceResponse);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPodcastsLoaded(AudioPodcastsService.AudioPodcastsResponse audioPodcastsResponse) {
        mPagerAdapter.onPodcastsLoaded(audioPodcastsResponse);
        EventBus.getDefault().removeStickyEvent(audioPodcastsResponse);
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onPostLoaded(PostService.PostResponse postResponse) {
        // Only a successful load of the post that is currently playing prepares the last audio;
        // results for other posts are ignored. equals on postResponse.postId returns false when no
        // post is playing.
        if(postResponse.postId.equals(BaseApplication.getInstance().getAudioManager().getPlayingPostId()) && postResponse.isOk()) {
            prepareLastAudioIfNeeded();
        }

        EventBus.getDefault().removeStickyEvent(postResponse);
    }

    @OnClick(R.id.bottom_menu_holder_home)
    public void onHomeMenuItemClick() {
        // Tapping the already selected tab scrolls it to the top instead of switching. Otherwise
        // the current beam session is finished before the new tab's beam load event is created,
        // then the pager and menu follow. The same pattern holds for the other tab handlers.
        if (mSelectedMenuItem == MenuItem.HOME_TAB) {
            mPagerAdapter.scrollHomeToTop();
            return;
        }
        finishBeamSession();
        mPagerAdapter.createHomeBeamLoadEvent();
        mSelectedMenuItem = MenuItem.HOME_TAB;
        // false disables the scroll animation; the pager's page-change listener still receives
        // onPageSelected, which also updates the menu and logs the screen.
        mPager.setCurrentItem(mSelectedMenuItem.position, false);
        updateBottomMenu();
    }

    @OnClick(R.id.bottom_menu_holder_recommended)
    public void onRecommendedMenuItemClick() {
        if (mSelectedMenuItem == MenuItem.RECOMMENDED_TAB) {
            mPagerAdapter.scrollRecommendedToTop();
            return;
        }
        finishBeamSession();
        mPagerAdapter.createRecommendedBeamLoadEvent();
        mSelectedMenuItem = MenuItem.RECOMMENDED_TAB;
        mPager.setCurrentItem(mSelectedMenuItem.position, false);
        updateBottomMenu();
    }

    @OnClick(R.id.bottom_menu_holder_audio)
    public void onAudioMenuItemClick() {
        if (mSelectedMenuItem == MenuItem.AUDIO_TAB) {
            mPagerAdapter.scrollAudioToTop();
            return;
        }
        finishBeamSession();
        mPagerAdapter.createAudioBeamLoadEvent();
        mSelectedMenuItem = MenuItem.AUDIO_TAB;
        mPager.setCurrentItem(mSelectedMenuItem.position, false);
        updateBottomMenu();
    }

    @OnClick(R.id.bottom_menu_holder_bookmarks)
    void onBookmarksMenuItemClick() {
        if (mSelectedMenuItem == MenuItem.BOOKMARKS_TAB) {
            mPagerAdapter.scrollBookmarksToTop();
            return;
        }
        finishBeamSession();
        mPagerAdapter.createBookmarkBeamLoadEvent();
        mSelectedMenuItem = MenuItem.BOOKMARKS_TAB;
        mPager.setCurrentItem(mSelectedMenuItem.position, false);
        updateBottomMenu();
    }

    @OnClick(R.id.bottom_menu_holder_settings)
    void onSettingsMenuItemClick() {
        if (mSelectedMenuItem == MenuItem.SETTINGS_TAB) {
            mPagerAdapter.scrollSettingsToTop();
            return;
        }
        finishBeamSession();
        mSelectedMenuItem = MenuItem.SETTINGS_TAB;
        mPager.setCurrentItem(mSelectedMenuItem.position, false);
        updateBottomMenu();
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();
        updateColors();
        mPagerAdapter.refreshColors();
    }

    /**
     * Five-minute limit on subscription error dialogs, measured from the last show time held by
     * the application. TimeUnit.toMinutes truncates: a difference of 299,999 ms gives 4 and
     * returns false, while 300,000 ms gives 5 and returns true. A null last time means no dialog
     * yet, so it returns true.
     */
    private boolean canShowSubErrorInThisSession() {
        if(BaseApplication.getInstance().mLastSubErrorShowDate == null) {
            return true;
        }
        long difference = (new Date().getTime() - BaseApplication.getInstance().mLastSubErrorShowDate.getTime());
        if(TimeUnit.MILLISECONDS.toMinutes(difference) >= 5) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Public entry used from onResume when the login changes; it does nothing before the adapter
     * exists.
     */
    public void loadAfterLogin() {
        if(mPagerAdapter != null) {
            mPagerAdapter.loadAfterLogin();
        }
    }

    private void initViewPager() {
        if (mPager != null) {

            mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
            mPager.setAdapter(mPagerAdapter);
            // With five pages and an offscreen limit of 4, every page is within reach of any
            // current page. For example, from position 0 the farthest page, 4, is still kept. So
            // all five fragments are created and retained, and the adapter's fragment fields
            // become non-null once instantiated.
            mPager.setOffscreenPageLimit(4);
            // Restores the page for mSelectedMenuItem, which is HOME_TAB on a new instance.
            mPager.setCurrentItem(mSelectedMenuItem.position, false);
            mPagerAdapter.notifyDataSetChanged();
            // The listener is added after the initial setCurrentItem, so that first selection does
            // not reach onPageSelected.
            mPager.addOnPageChangeListener(mPagerAdapter);
        }
    }

    /**
     * Reads the pager position directly rather than mSelectedMenuItem; the two agree once
     * onPageSelected has run.
     */
    public boolean isAudioTabOpened() {
        return mPager.getCurrentItem() == MenuItem.AUDIO_TAB.position;
    }



    /**
     * Ordered first-run gate that starts at most one step per call: upgrade screen, subscription
     * launcher, automatic register launcher, then the important-notifications dialog. It returns
     * after starting one. onActivityResult calls it again when a launcher returns, so the steps
     * are checked one after another. When every flag is satisfied, nothing happens.
     */
    public void showLoginProcessIfNeeded() {
        if(BaseApplication.getInstance().getSharedPrefsData().shouldShowUpgradeScreen()) {
            AppUpgradeActivity.startActivity(MainActivity.this, ACTIVITY_APP_UPGRADE);
            return;
        }
        if(!BaseApplication.getInstance().getSharedPrefsData().wasSubscriptionLauncherOpened()) {
            SubscriptionLauncherActivity.startActivity(this, true, ACTIVITY_SUBSCRIPTION_LAUNCHER);
            return;
        }
        if(!BaseApplication.getInstance().getSharedPrefsData().wasLoginLauncherOpened()) {
            RegisterLauncherActivity.startActivity(MainActivity.this, ACTIVITY_AUTOMATIC_REGISTER_LAUNCHER, false);
            return;
        }
        if(!BaseApplication.getInstance().getSharedPrefsData().wasNotificationDialogOpened()) {
            getChoiceDialog().showImportantNotificationsDialog(this, true);
            return;
        }
    }

    /**
     * Reapplies the themed background, menu selection colors, ripples, unread-dot tint and intro
     * colors for all five tab holders.
     */
    private void updateColors() {
        ColoringUtils.tintScreenBackground(mBottomMenuHolder);
        updateBottomMenu();
        ColoringUtils.ripple(mBottomMenuHome);
        ColoringUtils.ripple(mBottomMenuRecommended);
        ColoringUtils.ripple(mBottomMenuBookmarks);
        ColoringUtils.ripple(mBottomMenuSettings);
        ColoringUtils.ripple(mBottomMenuAudio);
        ColoringUtils.tintUnseenIndicator(mSettingsUnseenIndicator);
        mBookmarkIntro.updateColors();
    }

    /**
     * All five items are reset to unselected before the current one is selected, so exactly one
     * shows the selected color and indicator. setupStatusBar runs last, because getStatusBarMode
     * depends on the tab.
     */
    private void updateBottomMenu() {
        selectDeselectMenuItem(mBottomMenuHome, false);
        selectDeselectMenuItem(mBottomMenuRecommended, false);
        selectDeselectMenuItem(mBottomMenuBookmarks, false);
        selectDeselectMenuItem(mBottomMenuSettings, false);
        selectDeselectMenuItem(mBottomMenuAudio, false);
        switch (mSelectedMenuItem) {
            case HOME_TAB:
                selectDeselectMenuItem(mBottomMenuHome, true);
                break;
            case BOOKMARKS_TAB:
                selectDeselectMenuItem(mBottomMenuBookmarks, true);
                break;
            case RECOMMENDED_TAB:
                selectDeselectMenuItem(mBottomMenuRecommended, true);
                break;
            case SETTINGS_TAB:
                selectDeselectMenuItem(mBottomMenuSettings, true);
                break;
            case AUDIO_TAB:
                selectDeselectMenuItem(mBottomMenuAudio, true);
                break;
        }
        setupStatusBar();
    }

    /**
     * Public so other code can refresh the labels with its own open Realm; the caller owns and
     * closes the Realm passed in.
     */
    public void updateTalkBack(Realm realm) {
        // The number of tabs announced to TalkBack is the pager's page count, which must match
        // MenuItem.
        TalkBackUtils.showAsTabHost(mBottomMenuHolder, PagerAdapter.COUNT);
        // Labels are taken from each holder's menu_label text even on phones, where
        // selectDeselectMenuItem hides that text, so TalkBack still reads a name.
        TalkBackUtils.setTabHostItem(mBottomMenuHome, ((TextView) mBottomMenuHome.findViewById(R.id.menu_label)).getText().toString(), mSelectedMenuItem == MenuItem.HOME_TAB, MenuItem.HOME_TAB.position);
        TalkBackUtils.setTabHostItem(mBottomMenuRecommended, ((TextView) mBottomMenuRecommended.findViewById(R.id.menu_label)).getText().toString(), mSelectedMenuItem == MenuItem.RECOMMENDED_TAB, MenuItem.RECOMMENDED_TAB.position);
        TalkBackUtils.setTabHostItem(mBottomMenuAudio, ((TextView) mBottomMenuAudio.findViewById(R.id.menu_label)).getText().toString(), mSelectedMenuItem == MenuItem.AUDIO_TAB, MenuItem.AUDIO_TAB.position);
        TalkBackUtils.setTabHostItem(mBottomMenuBookmarks, ((TextView) mBottomMenuBookmarks.findViewById(R.id.menu_label)).getText().toString(), mSelectedMenuItem == MenuItem.BOOKMARKS_TAB, MenuItem.BOOKMARKS_TAB.position);
        String profileText = ((TextView) mBottomMenuSettings.findViewById(R.id.menu_label)).getText().toString();
        // The settings label gets a suffix when unread menu items exist, giving "<label>. <new
        // item text>", the spoken counterpart of the unseen dot.
        if(Menu.containsUnreadMenuItem(realm)) {
            profileText += ". ";
            profileText += getString(R.string.accessibility_contains_new_menu_item);
        }
        TalkBackUtils.setTabHostItem(mBottomMenuSettings, profileText, mSelectedMenuItem == MenuItem.SETTINGS_TAB, MenuItem.SETTINGS_TAB.position);
    }

    /**
     * Looks up the icon, label and indicator inside one menu holder; each holder layout must
     * contain all three ids. Selected and unselected colors each have a dark-mode variant chosen
     * from the app's dark mode state.
     */
    private void selectDeselectMenuItem(LinearLayout menuItem, boolean select) {
        ImageView imageView = menuItem.findViewById(R.id.menu_icon);
        TextView textView = menuItem.findViewById(R.id.menu_label);
        View indicator = menuItem.findViewById(R.id.menu_indicator);
        if(select) {
            int color = getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.bottom_menu_icon_selected_dark : R.color.bottom_menu_icon_selected);
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            textView.setTextColor(color);
            indicator.setVisibility(View.VISIBLE);
        } else {
            int color = getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.bottom_menu_icon_unselected_dark : R.color.bottom_menu_icon_unselected);
            imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            textView.setTextColor(color);
            indicator.setVisibility(View.GONE);
        }
        // Labels are visible only on tablets; phones show icons alone.
        if(BaseApplication.getInstance().isRunningOnTablet()) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }

        // The indicator color is set on every call, selected or not, so it follows color scheme
        // changes.
        indicator.setBackgroundColor(BaseApplication.getInstance().getColoringUtils().getRedWhiteColor());
    }

    public void refreshUnreadMenuIndicator(Realm realm) {
        // Same query that updateTalkBack uses for the spoken suffix; the caller supplies and
        // closes the Realm.
        boolean containsUnreadItems = Menu.containsUnreadMenuItem(realm);
        mSettingsUnseenIndicator.setVisibility(containsUnreadItems ? View.VISIBLE : View.GONE);
    }

    /**
     * Tab identities with their pager positions. The positions must match PagerAdapter's
     * POSITION_* constants and COUNT, because both the pager and TalkBack use them.
     */
    private enum MenuItem {
        HOME_TAB(0),
        RECOMMENDED_TAB(1),
        AUDIO_TAB(2),
        BOOKMARKS_TAB(3),
        SETTINGS_TAB(4);

        int position;
        MenuItem(int position) {
            this.position = position;
        }

        /**
         * Linear search over the five values; any position outside 0 to 4 returns null.
         */
        public static MenuItem getItem(int position) {
            MenuItem[] menuItems = MenuItem.values();
            for(MenuItem menuItem : menuItems) {
                if(menuItem.position == position) {
                    return menuItem;
                }
            }
            return null;
        }
    }

    /**
     * Inner class, so it reads and writes the activity's mSelectedMenuItem directly. Besides
     * supplying the fragments, it holds a reference to each created tab fragment and forwards
     * refresh, load and scroll calls to those that exist.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        private static final int COUNT = 5;

        public static final int POSITION_HOME = 0;
        public static final int POSITION_RECOMMENDED = 1;
        public static final int POSITION_AUDIO = 2;
        public static final int POSITION_BOOKMARKS = 3;
        public static final int POSITION_SETTINGS = 4;

        private HomeFragment mHomeFrag;
        private RecommendedFragment mRecommendedFrag;
        private BookmarksFragment mBookmarksFrag;
        private NewAudioFragment mAudioFrag;
        private SettingsFragment mSettingsFrag;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Called only when no fragment exists for the position yet. The reference stored here is
         * replaced again in instantiateItem.
         */
        @Override
        public Fragment getItem(int position) {
            if (position == POSITION_HOME) {
                mHomeFrag = HomeFragment.newInstance();
                return mHomeFrag;
            } else if (position == POSITION_RECOMMENDED) {
                mRecommendedFrag = RecommendedFragment.newInstance();
                return mRecommendedFrag;
            } else if(position == POSITION_AUDIO) {
                mAudioFrag = NewAudioFragment.newInstance();
                return mAudioFrag;
            } else if(position == POSITION_BOOKMARKS) {
                mBookmarksFrag = BookmarksFragment.newInstance();
                return mBookmarksFrag;
            } else if(position == POSITION_SETTINGS) {
                mSettingsFrag = SettingsFragment.newInstance();
                return mSettingsFrag;
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentStatePagerAdapter may return a fragment restored from saved state without
            // calling getItem. Capturing the result here keeps the fields pointing at the
            // fragments actually shown after recreation.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == POSITION_HOME) {
                mHomeFrag = (HomeFragment) fragment;
            } else if (position == POSITION_RECOMMENDED) {
                mRecommendedFrag = (RecommendedFragment) fragment;
            } else if (position == POSITION_AUDIO) {
                mAudioFrag = (NewAudioFragment) fragment;
            } else if (position == POSITION_BOOKMARKS) {
                mBookmarksFrag = (BookmarksFragment) fragment;
            } else if (position == POSITION_SETTINGS) {
                mSettingsFrag = (SettingsFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return COUNT;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps mSelectedMenuItem in step with the pager, then redraws the menu and logs the
            // screen view for the new position.
            mSelectedMenuItem = MenuItem.getItem(position);
            updateBottomMenu();
            logFirebaseScreenView();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        /**
         * Every fragment field may still be null before its page is created, so each call is
         * guarded; the same holds for the methods below.
         */
        public void refreshColors() {
            if(mHomeFrag != null) {
                mHomeFrag.refreshColors();
            }
            if(mRecommendedFrag != null) {
                mRecommendedFrag.refreshColors();
            }
            if(mAudioFrag != null) {
                mAudioFrag.refreshColors();
            }
            if(mBookmarksFrag != null) {
                mBookmarksFrag.refreshColors();
            }
            if(mSettingsFrag != null) {
                mSettingsFrag.refreshColors();
            }
        }

        public void refreshFontSize() {
            if(mHomeFrag != null) {
                mHomeFrag.refreshFontSize();
            }
        }

        /**
         * The post's bookmark state is refreshed in all article lists first. On the audio tab, the
         * audio page's bookmark list reloads only while its bookmark sub-tab is shown; on the
         * bookmarks tab, the list is shown again.
         */
        public void onBookmarkAdded(String postId) {
            refreshPostInArticlesLists(postId);
            // if the user is currently in audio tab and the
            // bookmark tab in the audio page is opened we need
            // to reload the bookmarks
            if (mSelectedMenuItem == MenuItem.AUDIO_TAB && mAudioFrag != null && mAudioFrag.isBookmarkTabShown()) {
                mAudioFrag.refreshBookmarksIfNeeded();
            }
            if(mSelectedMenuItem == MenuItem.BOOKMARKS_TAB) {
                if(mBookmarksFrag != null) {
                    mBookmarksFrag.reshowList();
                }
            }
        }


        /**
         * The second argument comes from the event's bookmark type in onBookmarkChange and is
         * passed on unchanged to both bookmark-list handlers.
         */
        public void onBookmarkDeleted(String postId, String bookmarkId) {
            refreshPostInArticlesLists(postId);
            // refresh the bookmark tab in the audio page if it is shown
            if (mSelectedMenuItem == MenuItem.AUDIO_TAB && mAudioFrag != null && mAudioFrag.isBookmarkTabShown()) {
                mAudioFrag.onBookmarkDeleted(postId, bookmarkId);
            }

            if(mSelectedMenuItem == MenuItem.BOOKMARKS_TAB) {
                if(mBookmarksFrag != null) {
                    mBookmarksFrag.handleBookmarkDeleted(postId, bookmarkId);
                }
            }
        }

        /**
         * Covers home, recommended and audio; the bookmarks fragment is updated only through the
         * add and delete paths.
         */
        public void refreshPostInArticlesLists(String postId) {
            if(mHomeFrag != null) {
                mHomeFrag.refreshPost(postId);
            }
            if(mRecommendedFrag != null) {
                mRecommendedFrag.refreshPost(postId);
            }
            if(mAudioFrag != null) {
                mAudioFrag.refreshPost(postId);
            }
        }

        /**
         * Home only has its load timestamp cleared rather than loading now, while recommended is
         * reloaded at once.
         */
        public void loadAfterLogin() {
            if(mHomeFrag != null) {
                mHomeFrag.clearLoadTimestamp();
            }
            loadRecommended();
        }

        /**
         * Reloads home, recommended and bookmarks; audio and settings are not reloaded here.
         */
        public void load() {
            loadHome();
            loadRecommended();
            loadBookmarks();
        }

        public void loadHome() {
            if(mHomeFrag != null) {
                mHomeFrag.load();
            }
        }

        public void loadRecommended() {
            if(mRecommendedFrag != null) {
                mRecommendedFrag.load();
            }
        }

        public void loadBookmarks() {
            if(mBookmarksFrag != null) {
                mBookmarksFrag.loadBookmarks();
            }
        }

        public void scrollHomeToTop() {
            if(mHomeFrag != null) {
                mHomeFrag.scrollToTop();
            }
        }

        public void scrollRecommendedToTop() {
            if(mRecommendedFrag != null) {
                mRecommendedFrag.scrollToTop();
            }
        }

        public void scrollAudioToTop() {
            if(mAudioFrag != null) {
                mAudioFrag.scrollToTop();
            }
        }

        public void scrollBookmarksToTop() {
            if(mBookmarksFrag != null) {
                mBookmarksFrag.scrollToTop();
            }
        }

        public void scrollSettingsToTop() {
            if(mSettingsFrag != null) {
                mSettingsFrag.scrollToTop();
            }
        }

        public void showAccountData() {
            if(mSettingsFrag != null) {
                mSettingsFrag.showAccountData();
            }
        }

        public void createHomeBeamLoadEvent() {
            if(mHomeFrag != null) {
                mHomeFrag.createBeamEvent();
            }
        }

        public void createRecommendedBeamLoadEvent() {
            if(mRecommendedFrag != null) {
                mRecommendedFrag.createBeamEvent();
            }
        }

        public void createBookmarkBeamLoadEvent() {
            if(mBookmarksFrag != null) {
                mBookmarksFrag.createBeamEvent();
            }
        }

        public void createAudioBeamLoadEvent() {
            if(mAudioFrag != null) {
                mAudioFrag.createBeamEvent();
            }
        }

        public void refreshHome() {
            if(mHomeFrag != null) {
                mHomeFrag.showItems();
            }
        }

        /**
         * Used after ads become allowed by the consent form. It reshows the home, recommended and
         * bookmarks items, and refreshes the audio page's bookmarks.
         */
        public void refreshAll() {
            if(mHomeFrag != null) {
                mHomeFrag.showItems();
            }
            if(mRecommendedFrag != null) {
                mRecommendedFrag.showItems();
            }
            if(mAudioFrag != null) {
                mAudioFrag.refreshBookmarksIfNeeded();
            }
            if(mBookmarksFrag != null) {
                mBookmarksFrag.showItems(false);
            }
        }

        public void onBookmarksLoaded(BookmarksService.BookmarksServiceResponse bookmarksServiceResponse) {
            if(mAudioFrag != null) {
                mAudioFrag.onBookmarksLoaded(bookmarksServiceResponse);
            }
            if(mBookmarksFrag != null) {
                mBookmarksFrag.onBookmarksLoaded(bookmarksServiceResponse);
            }
        }

        /**
         * Home receives the podcasts only while it is the selected tab; the audio fragment always
         * receives them when it exists.
         */
        public void onPodcastsLoaded(AudioPodcastsService.AudioPodcastsResponse audioPodcastsResponse) {
            if(mSelectedMenuItem == MenuItem.HOME_TAB && mHomeFrag != null) {
                mHomeFrag.onPodcastsLoaded(audioPodcastsResponse);
            }
            if(mAudioFrag != null) {
                mAudioFrag.onPodcastsLoaded(audioPodcastsResponse);
            }
        }

        /**
         * Only the home and recommended lists can supply a card for the bookmark intro; every
         * other tab, or a missing fragment, yields null.
         */
        public ArticleViewHolder getPostViewHolderForBookmarkIntro(String postId) {
            if(mSelectedMenuItem == MenuItem.HOME_TAB) {
                if(mHomeFrag != null) {
                    return mHomeFrag.getViewHolderForPost(postId);
                }
            } else if(mSelectedMenuItem == MenuItem.RECOMMENDED_TAB) {
                if(mRecommendedFrag != null) {
                    return mRecommendedFrag.getViewHolderForPost(postId);
                }
            }
            return null;
        }

        /**
         * Playing-audio time is shown only on the audio and home tabs, so other tabs are skipped.
         */
        public void refreshAudioTimeForPlayingAudio() {
            if(mSelectedMenuItem == MenuItem.AUDIO_TAB) {
                if(mAudioFrag != null) {
                    mAudioFrag.refreshAudioTimeForPlayingAudio();
                }
            } else if(mSelectedMenuItem == MenuItem.HOME_TAB && mHomeFrag != null) {
                mHomeFrag.refreshAudioTimeForPlayingAudio();
            }
        }

        public void updateAudioAfterPrepareChangeInAudioTab() {
            if(mSelectedMenuItem == MenuItem.AUDIO_TAB) {
                if(mAudioFrag != null) {
                    mAudioFrag.updateAudioAfterPrepareChangeInAudioTab();
                }
            } else if(mSelectedMenuItem == MenuItem.HOME_TAB && mHomeFrag != null) {
                mHomeFrag.updateAudioAfterPrepareChangeInAudioTab();
            }
        }

    }

    /**
     * An empty or null listing name leaves mBeamSessionId unchanged and returns the previous id,
     * which may be null. The Realm is opened only for the session write and closed before
     * returning.
     */
    public String createBeamSession(String listingName) {
        Realm realm = Realm.getDefaultInstance();
        // no beam session for empty listing name
        if(!TextUtils.isEmpty(listingName)) {
            mBeamSessionId = BeamListingSession.createSession(realm, listingName, null);
        }
        realm.close();
        return mBeamSessionId;
    }

    public boolean showUpdateDialogIfNeeded() {
        // The stored flag is cleared right after showing, so the what's-new dialog appears once
        // until the flag is set again.
        if(BaseApplication.getInstance().getSharedPrefsData().shouldShowWhatIsNewScreen()) {
            mWhatIsNewDialog.showDialog(this, DIALOG_WHAT_IS_NEW);
            BaseApplication.getInstance().getSharedPrefsData().setShowWhatIsNewScreen(false);
            return true;
        }
        return false;
    }


    public boolean openNotificationPermissionMissingIfNeeded() {
        // The threshold is an app-open count; null disables the prompt. For example, with a
        // threshold of 5, the dialog appears once the open count reaches 5 and OneSignal reports
        // no notification permission.
        Integer opensForPermissionDialog = BaseApplication.getInstance().getSharedPrefsData().getAppOpensCountForPushPermissionDialog();
        if(!OneSignal.getNotifications().getPermission() && opensForPermissionDialog != null && BaseApplication.getInstance().getSharedPrefsData().getAppOpensCount() >= opensForPermissionDialog) {
            new MaterialDialog.Builder(this)
                    .title(R.string.push_permission_needed_dialog_title)
                    .content(R.string.push_permission_needed_dialog_message)
                    .positiveText(R.string.push_permission_needed_dialog_positive)
                    .negativeText(R.string.push_permission_needed_dialog_negative)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Accepting opens the application's own permission request flow.
                            BaseApplication.getInstance().showNotificationPermissionDialogInternal(MainActivity.this);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Declining pushes the threshold 7 opens ahead: at an open count of 12
                            // it becomes 19, so the dialog returns from the 19th open if
                            // permission is still missing.
                            BaseApplication.getInstance().getSharedPrefsData().setAppOpensForPushPermissionDialog(BaseApplication.getInstance().getSharedPrefsData().getAppOpensCount() + 7);
                        }
                    })
                    .autoDismiss(true)
                    .cancelable(false)
                    .show();
            return true;
        } else {
            return false;
        }
    }

    private void showAddConsentIfNeeded() {
        // Runs only while the app data still requests consent. The flag is cleared only after the
        // consent form is dismissed, so an early return or failure leaves it set for a later
        // start.
        if(BaseApplication.getInstance().getAppData().mRequestAddConsent) {
            ConsentRequestParameters consentParams = new ConsentRequestParameters.Builder().build();
            ConsentInformation ci = UserMessagingPlatform.getConsentInformation(this);

            ci.getConsentStatus();
            ci.requestConsentInfoUpdate(this, consentParams, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                @Override
                public void onConsentInfoUpdateSuccess() {
                    // The form is loaded only from the second app open on; with a count of 1
                    // nothing happens, and the request flag stays set.
                    if(BaseApplication.getInstance().getSharedPrefsData().getAppOpensCount() >= 2)  {
                        // Ad permission is captured before the form, so its effect can be compared
                        // after dismissal.
                        final boolean couldRequestAdsWithoutUCP = BaseApplication.getInstance().getAdData().canRequestAds();
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                MainActivity.this,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(FormError loadAndShowError) {
                                        if (loadAndShowError != null) {
                                            // Consent gathering failed.
                                            Log.e("addConsent", String.format("%s: %s",
                                                    loadAndShowError.getErrorCode(),
                                                    loadAndShowError.getMessage()));
                                        }
                                        // Cleared even when the form reported an error, so consent
                                        // is not requested again on the next start.
                                        BaseApplication.getInstance().getAppData().mRequestAddConsent = false;

                                        final boolean canRequestAdsAfterForm = BaseApplication.getInstance().getAdData().canRequestAds();
                                        // refresh only when ads became allowed by the consent form
                                        if(canRequestAdsAfterForm && !couldRequestAdsWithoutUCP) {
                                            if(mPagerAdapter != null) {
                                                mPagerAdapter.refreshAll();
                                            }
                                        }
                                    }
                                }
                        );
                    }
                }
            }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                @Override
                public void onConsentInfoUpdateFailure(FormError formError) {
                    Log.e("addConsent", "onConsentInfoUpdateFailure " + formError.getErrorCode() + " " + formError.getMessage());
                }
            });
        }
    }

    public void showBookmarkIntroIfNeeded(String postId) {
        // The intro applies only on the home and recommended tabs, whose cards can supply a
        // bookmark view.
        if(mSelectedMenuItem == MenuItem.HOME_TAB || mSelectedMenuItem == MenuItem.RECOMMENDED_TAB) {
            Realm realm = Realm.getDefaultInstance();
            boolean bookmarkedInReadLater = Post.isBookmarkedInReadLater(realm, postId);
            // The Realm is closed as soon as the read-later check is done; the view holder lookup
            // below does not use it.
            realm.close();

            // Requires the stored intro preference and the post being bookmarked in read later; a
            // post whose card is not currently bound yields no view holder and no intro.
            if (BaseApplication.getInstance().getSharedPrefsData().shouldOpenBookmarkIntro() && bookmarkedInReadLater) {
                ArticleViewHolder articleViewHolder = mPagerAdapter.getPostViewHolderForBookmarkIntro(postId);
                if(articleViewHolder != null) {
                    showBookmarkIntro(articleViewHolder.bookmarkView);
                }
            }
        }
    }

    public void showBookmarkIntro(final BookmarkView bookmarkView) {
        // The intro links the bookmarks tab icon with the card's bookmark icon, and its action
        // switches to the bookmarks tab.
        mBookmarkIntro.show(mBottomMenuBookmarks.findViewById(R.id.menu_icon), bookmarkView.getIcon(), new Runnable() {
            @Override
            public void run() {
                onBookmarksMenuItemClick();
            }
        });
    }

    @Override
    public void updateAudioTimeForPlayingAudioInAudioTab() {
        // Only the audio and home tabs show the playing time, matching the check inside the
        // adapter.
        if(mPagerAdapter != null) {
            if(mSelectedMenuItem == MenuItem.AUDIO_TAB || mSelectedMenuItem == MenuItem.HOME_TAB) {
                mPagerAdapter.refreshAudioTimeForPlayingAudio();
            }
        }
    }

    public void updateAudioAfterPrepareChangeInAudioTab() {
        if(mPagerAdapter != null) {
            if(mSelectedMenuItem == MenuItem.AUDIO_TAB || mSelectedMenuItem == MenuItem.HOME_TAB) {
                mPagerAdapter.updateAudioAfterPrepareChangeInAudioTab();
            }
        }
    }

    public void refreshPost(String postId) {
        if(mPagerAdapter != null) {
            mPagerAdapter.refreshPostInArticlesLists(postId);
        }
    }

    public void logFirebaseScreenView() {
        // Screen name is derived from the selected tab's pager position.
        BaseApplication.getInstance().getAnalyticsTrackers().logMainActivityScreenName(mSelectedMenuItem.position);
    }

    @Override
    public boolean shouldShowSmallAudioPlayerInActivity() {
        // The small audio player is shown in this activity.
        return true;
    }

    public static void startAsMainActivity(Context context) {
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.addCategory(Intent.CATEGORY_HOME);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // addFlags keeps the flags set before, so the intent is started with NEW_TASK, CLEAR_TASK
        // and SINGLE_TOP together.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // A context that is not an Activity therefore gets FLAG_ACTIVITY_NEW_TASK from this
        // method.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(mainIntent);
    }

    /**
     * Builds the intent that triggers the open-audio path in onCreateActivity; it is honoured only
     * when the activity is newly created, not when restored with saved state.
     */
    public static Intent getIntentToLaunchAudio(Context context, String postId, boolean playAfterOpen) {
        Intent audioIntent = new Intent(context, MainActivity.class);
        audioIntent.putExtra(PARAM_OPEN_AUDIO_POST_ID, postId);
        audioIntent.putExtra(PARAM_OPEN_AUDIO_SHOULD_PLAY_AFTER_OPEN, playAfterOpen);
        return audioIntent;
    }

    @Override
    public int getLayoutXml() {
        // Base layout; getContentForFrameLayoutXml and getBottomContentLayoutXml supply the
        // content and bottom menu layouts.
        return R.layout.activity_main;
    }
}
