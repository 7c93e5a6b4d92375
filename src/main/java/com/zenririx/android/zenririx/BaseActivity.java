/*
 * Provides the shared shell that every screen builds on. It inflates a common base layout and
 * places the subclass layout, plus an optional frame layer and bottom area, inside it. It also
 * wires the app-wide overlays: bottom dialogs, offline banner, network error bar, toasts, share
 * sheet and small audio player. Lifecycle callbacks drive the shared state: onStart and onStop
 * register and unregister a network listener whose changes flow through onNetworkConnected to the
 * offline banner and to every BaseFragment. onResume and onPause refresh night mode and
 * subscriptions and start or stop audio polling. Playback state lives in the application's
 * AudioManager, and this class reads it to decide whether to show, animate and label the small
 * player, and how to react to AudioPlayerService callbacks.
 */
package com.zenririx.android.zenririx;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zenririx.android.zenririx.data.AdData;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.realm.Audio;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.data.realm.BeamArticleSession;
import com.zenririx.android.zenririx.data.realm.BeamListingSession;
import com.zenririx.android.zenririx.data.realm.Follow;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.auth.FixUserIdService;
import com.zenririx.android.zenririx.services.auth.SubscriptionsService;
import com.zenririx.android.zenririx.services.posts.PostService;
import com.zenririx.android.zenririx.ui.ShareView;
import com.zenririx.android.zenririx.ui.articles.ArticleDetailActivity;
import com.zenririx.android.zenririx.ui.audio.AudioManager;
import com.zenririx.android.zenririx.ui.audio.AudioPlayerService;
import com.zenririx.android.zenririx.ui.audio.AudioSessionManager;
import com.zenririx.android.zenririx.ui.audio.ui.AudioPlayerActivity;
import com.zenririx.android.zenririx.ui.dialog.AudioActionsDialog;
import com.zenririx.android.zenririx.ui.dialog.BookmarkDialog;
import com.zenririx.android.zenririx.ui.dialog.ChoiceBottomDialog;
import com.zenririx.android.zenririx.ui.login.SubscriptionLauncherActivity;
import com.zenririx.android.zenririx.utils.ArticleDividerItemDecoration;
import com.zenririx.android.zenririx.utils.GlideUtils;
import com.zenririx.android.zenririx.utils.ListUtils;
import com.zenririx.android.zenririx.utils.NavBarUtils;
import com.zenririx.android.zenririx.utils.NetworkingUtils;
import com.zenririx.android.zenririx.utils.OnSingleClickListener;
import com.zenririx.android.zenririx.utils.RealmTickRunner;
import com.zenririx.android.zenririx.utils.StringUtils;
import com.zenririx.android.zenririx.utils.TalkBackUtils;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.zerobranch.layout.SwipeLayout;

import io.realm.Realm;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Abstract base for screens. Subclasses must supply getLayoutXml and onCreateActivity, which
 * onCreate calls only after the base layout, its overlays and any restored state are in place.
 * Other overridable hooks (navigation mode, status bar mode, bottom content, small player opt-in,
 * back handling) have defaults here and change behavior without touching the lifecycle code.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public static final int TRANSITION_DURATION = 250;

    /**
     * Request codes shared across screens; the dialog codes below are passed to the bottom dialogs
     * when shown and come back through onDialogResult.
     */
    public static final int REQUEST_CODE_ARTICLE_DETAIL = 10002;
    public static final int REQUEST_CODE_ARTICLES = 10003;
    public static final int REQUEST_OPENER = 10004;

    /**
     * onDialogResult reacts to this code by enabling or disabling notifications on the Follow
     * whose key showFollowNotificationDialog stored.
     */
    public static final int REQUEST_DIALOG_FOLLOW = 10005;
    public static final int DIALOG_BOOKMARK = 10006;
    public static final int DIALOG_AUDIO_ACTIONS = 10007;

    /**
     * Bundle keys for the three values written in onSaveInstanceState and read back in onCreate
     * when the activity is recreated.
     */
    private static final String BUNDLE_PROGRESS_SHOWN = "BUNDLE_PROGRESS_SHOWN";
    private static final String BUNDLE_FIRST_ON_RESUME = "BUNDLE_FIRST_ON_RESUME";
    private static final String BUNDLE_CHANGING_FOLLOW_KEY = "BUNDLE_CHANGING_FOLLOW_KEY";

    /**
     * BACK gives slide-from-right enter and exit transitions and the default up arrow; X gives the
     * x_in and x_out animations and a clear icon as the toolbar up indicator.
     */
    public enum NavigationMode {
        BACK,
        X
    }

    /**
     * TRANSPARENT drops the top inset padding so content draws under the status bar; BLACK, on API
     * levels from VANILLA_ICE_CREAM up, shows a black view sized to the top inset behind the
     * status bar.
     */
    public enum StatusBarMode {
        NORMAL,
        TRANSPARENT,
        BLACK
    }

    public interface OpenLoginHandler {
        void openLogin();

        void openLoginForBookmark(String id);

        void openLoginForFollow(AuthorTagCategory tag);
    }

    public interface OpenSubscriptionScreenHandler {
        void openSubscription();
    }

    /**
     * Request code passed when the subscription screen is launched because audio playback hit its
     * lock point.
     */
    private static final int ACTIVITY_SUBSCRIPTION = 98789;

    protected View mColorHolder;

    /**
     * Bottom error bar shown by showNetworkErrorView; the handler and runnable below hide it
     * ERROR_VIEW_DURATION milliseconds after the most recent show.
     */
    public View mErrorViewHolder;
    public static final int ERROR_VIEW_DURATION = 3000;
    protected Handler mErrorViewHandler = new Handler();
    protected Runnable mErrorViewRunnable;

    /**
     * True until the first onPostResume finishes, so subclass onResume code can tell the first
     * resume from later ones; it is saved and restored, so a recreated activity keeps false rather
     * than starting over.
     */
    protected boolean mFirstOnResumeCalled = true;

    protected boolean mEditTextClicked;
    private ChoiceBottomDialog mChoiceDialog;
    private BookmarkDialog mBookmarkDialog;
    private AudioActionsDialog mAudioActionsDialog;

    private View mOfflineHolder;
    private TextView mOfflineTitle;
    private ImageView mOfflineIcon;

    /**
     * Tags stored on the play icon record which drawable it currently shows, so
     * evaluateAudioPlayButton, which runs every 150 ms from the audio timer, only swaps images and
     * accessibility labels when the state actually changes.
     */
    private static final String PLAY_ICON_TAG_LOCK = "PLAY_ICON_TAG_LOCK";
    private static final String PLAY_ICON_TAG_PLAY = "PLAY_ICON_TAG_PLAY";
    private static final String PLAY_ICON_TAG_PAUSE = "PLAY_ICON_TAG_PAUSE";
    /**
     * Length in milliseconds of every small player height animation; showSmallPlayerWithAnimation
     * also waits this long plus 100 ms before expanding.
     */
    private static final int SMALL_PLAYER_ANIMATION_DURATION = 200;

    private ImageView mAudioPlayImage;
    private TextView mAudioPlayerTitle;
    private TextView mAudioPlayerTime;
    private View mAudioPlayerTimeHolder;
    private ImageView mAudioPlayerTimeIcon;

    /**
     * Non-null while playNewAudioInSmallPlayer's collapse animation is running; a second call
     * during that window prepares audio at once instead of starting another collapse.
     */
    private ValueAnimator mAudioViewAnimation;

    public View mAudioPlayerHolder;
    private View mAudioPlayerClickHolder;
    private View mAudioPlayerSeparator;
    private View mAudioPlayHolder;
    private ImageView mAudioPlay;
    private ProgressWheel mAudioProgress;
    private ProgressBar mAudioProgressSeekBar;
    public ImageView mAudioCancel;
    private LinearLayout mAudioCancelHolder;
    private SwipeLayout mAudioSwipeReveal;
    private View mAudioColorBehindPlayer;

    /**
     * Intent extra read in onCreate. When true, a back press finishes this activity directly, and
     * the toolbar navigation button clears the task and starts MainActivity instead of going back.
     */
    public static final String PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK = "PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK";
    protected boolean mOpenDashboardWhenGoingBack = false;

    /**
     * True only between onResume and onPause; delayed network callbacks check it so they reach
     * only a visible screen.
     */
    private boolean mIsResumed = false;

    /**
     * View behind the status bar; the insets listener sets its height to the top inset and
     * setupStatusBar decides whether it is shown.
     */
    public View mStatusBarBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout must be set first, because every findViewById call below looks up views
        // that only it provides.
        setContentView(R.layout.activity_base);

        // Replaces the maps created by the field initializers, so after onCreate both ad maps are
        // plain HashMaps and start empty.
        adPool = new HashMap<>();
        adLoadedOnce = new HashMap<>();

        // Night mode is applied before the current mode is recorded, so changeNightModeIfAutomatic
        // later recolors only when the mode changes after creation.
        BaseApplication.getInstance().getSharedPrefsData().changeNightModeIfAutomatic(this);
        mOldDarkMode = BaseApplication.getInstance().isDarkModeActive();

        mOpenDashboardWhenGoingBack = getIntent().getBooleanExtra(PARAM_OPEN_DASHBOARD_WHEN_GOING_BACK, false);
        // Entry transitions run only on a fresh start, not when the system recreates the activity
        // from saved state.
        if (savedInstanceState == null) {
            if (getNavigationMode() == NavigationMode.BACK) {
                overridePendingTransition(R.anim.from_right_in, R.anim.from_left_out);
            } else {
                overridePendingTransition(R.anim.x_in, R.anim.x_none);
            }
        }

        // Inner layout
        LinearLayout mainHolder = findViewById(R.id.main_content_holder);

        FrameLayout mContentForFrameLayout = findViewById(R.id.content_in_frame_layout);

        mShareView = findViewById(R.id.share_view);
        mBottomContentHolder = findViewById(R.id.main_bottom_content_holder);
        mColorHolder = findViewById(R.id.color_holder);
        mErrorViewHolder = findViewById(R.id.no_connection_bottom_holder);

        mChoiceDialog = findViewById(R.id.choice_dialog);
        mBookmarkDialog = findViewById(R.id.bookmark_dialog);
        mAudioActionsDialog = findViewById(R.id.audio_actions_dialog);

        mOfflineHolder = findViewById(R.id.offline_holder);
        mOfflineTitle = findViewById(R.id.offline_title);
        mOfflineIcon = findViewById(R.id.offline_icon);

        mAudioPlayImage = findViewById(R.id.audio_small_image);
        mAudioPlayerTitle = findViewById(R.id.audio_small_title);
        mAudioPlayerTime = findViewById(R.id.audio_small_time);
        mAudioPlayerTimeHolder = findViewById(R.id.audio_small_time_holder);
        mAudioPlayerTimeIcon = findViewById(R.id.audio_small_time_icon);

        mAudioPlayerHolder = findViewById(R.id.audio_small_holder);
        mAudioPlayerClickHolder = findViewById(R.id.audio_small_click_holder);
        mAudioPlayerSeparator = findViewById(R.id.audio_small_separator);
        mAudioPlayHolder = findViewById(R.id.audio_small_play_holder);
        mAudioPlay = findViewById(R.id.audio_small_play);
        mAudioProgress = findViewById(R.id.audio_small_progress);
        mAudioProgressSeekBar = findViewById(R.id.audio_small_play_progress);
        mAudioCancel = findViewById(R.id.audio_small_cancel);
        mAudioCancelHolder = findViewById(R.id.audio_small_cancel_holder);
        mAudioSwipeReveal = findViewById(R.id.audio_small_swipe_reveal);
        mAudioColorBehindPlayer = findViewById(R.id.audio_small_color_behind_player);
        mStatusBarBackground = findViewById(R.id.statusbar_background);

        // The error bar starts INVISIBLE rather than VISIBLE, so the first showNetworkErrorView
        // passes its visibility check and fades it in.
        mErrorViewHolder.setVisibility(View.INVISIBLE);
        mStatusBarBackground.setVisibility(View.GONE);

        mToastView = findViewById(R.id.toast_holder);
        mToastView.setVisibility(View.INVISIBLE);

        // The subclass layout goes into the main holder before onCreateActivity runs, so the
        // subclass can find its own views there.
        getLayoutInflater().inflate(getLayoutXml(), mainHolder);

        // A null layout id means the subclass has no frame layer, and the frame is hidden rather
        // than left empty.
        if (getContentForFrameLayoutXml() != null) {
            mContentForFrameLayout.setVisibility(View.VISIBLE);
            getLayoutInflater().inflate(getContentForFrameLayoutXml(), mContentForFrameLayout);
        } else {
            mContentForFrameLayout.setVisibility(View.GONE);
        }

        // Same pattern as the frame: a non-null id shows the bottom holder and inflates into it,
        // null hides it.
        if (getBottomContentLayoutXml() != null) {
            mBottomContentHolder.setVisibility(View.VISIBLE);
            getLayoutInflater().inflate(getBottomContentLayoutXml(), mBottomContentHolder);
        } else {
            mBottomContentHolder.setVisibility(View.GONE);
        }

        // The audio toast views are bound only when the holder exists in the inflated layout;
        // showColors checks the same holder for null before tinting them.
        mAudioToastHolder = findViewById(R.id.audio_toast_holder);
        if (mAudioToastHolder != null) {
            mAudioToastTitle = mAudioToastHolder.findViewById(R.id.toast_title);
            mAudioToastSubtitle = mAudioToastHolder.findViewById(R.id.toast_subtitle);
            mAudioToastIcon = mAudioToastHolder.findViewById(R.id.toast_icon);
            mAudioToastHolder.setVisibility(View.INVISIBLE);
        }

        // Restore
        if (savedInstanceState != null) {
            // A previously shown progress dialog is shown again with a new Dialog, because the old
            // one was tied to the destroyed window.
            mProgressBarShown = savedInstanceState.getBoolean(BUNDLE_PROGRESS_SHOWN, false);
            if (mProgressBarShown) {
                showProgressDialog();
            }

            // getBoolean defaults to false when the key is missing, which also counts as past the
            // first resume.
            mFirstOnResumeCalled = savedInstanceState.getBoolean(BUNDLE_FIRST_ON_RESUME);
            mChangingFollowKey = savedInstanceState.getString(BUNDLE_CHANGING_FOLLOW_KEY);
        }

        // Toolbar height is computed once here and served from the cache by getToolbarHeight.
        mToolbarHeight = NavBarUtils.getToolbarHeight(this);

        // The subclass hook runs after all base views are bound and state is restored, but before
        // showColors and the insets listener are set up.
        onCreateActivity(savedInstanceState);

        showColors();

        // Snapshot of the login state that userLoginChanged compares against later.
        mUserIsLoggedIn = BaseApplication.getInstance().isUserLoggedIn();

        // The user id repair runs only on a fresh creation, not on every recreation.
        if (savedInstanceState == null) {
            FixUserIdService.fixBrokenUserIdFromMofaUpdateIfNeeded(this);
        }

        // Apply system insets as padding and size the status bar background
        ViewCompat.setOnApplyWindowInsetsListener(mColorHolder, (v, windowInsets) -> {
            // The insets union includes the keyboard, so bottom padding grows when the IME opens.
            // For example, with a 24 px status bar and a 48 px navigation bar, NORMAL pads top 24
            // and bottom 48, TRANSPARENT pads top 0 and bottom 48, and the status bar background
            // is 24 px tall in both modes.
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars() |
                    WindowInsetsCompat.Type.systemBars() |
                    WindowInsetsCompat.Type.displayCutout() |
                    WindowInsetsCompat.Type.ime());
            if (getStatusBarMode() == StatusBarMode.TRANSPARENT) {
                v.setPadding(0, 0, 0, insets.bottom);
            } else {
                v.setPadding(0, insets.top, 0, insets.bottom);
            }

            // The cast relies on the status bar background sitting directly in a CoordinatorLayout
            // in the base layout; its height always follows the top inset, whether or not it is
            // visible.
            CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) mStatusBarBackground.getLayoutParams();
            lp.height = insets.top;
            mStatusBarBackground.setLayoutParams(lp);

            // The insets are returned unconsumed, so child views still receive them.
            return windowInsets;
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Progress dialog visibility, the first-resume flag and the pending follow key survive
        // recreation; onCreate reads them back with the keys above.
        outState.putBoolean(BUNDLE_PROGRESS_SHOWN, mProgressBarShown);
        outState.putBoolean(BUNDLE_FIRST_ON_RESUME, mFirstOnResumeCalled);
        outState.putString(BUNDLE_CHANGING_FOLLOW_KEY, mChangingFollowKey);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Marked resumed before anything else, so network callbacks posted during the rest of
        // onResume already see the screen as resumed.
        mIsResumed = true;
        // Dark mode may have switched while the screen was paused; this recolors only if it
        // changed.
        changeNightModeIfAutomatic();
        reloadSubsIfNeeded();

        // Connectivity may have changed while network callbacks were being filtered out by the
        // resumed check, so the banner is refreshed from the current state.
        updateOfflineView(NetworkingUtils.isConnected(this));

        // Check active session
        BaseApplication.getInstance().updateBeamSessionIfNeeded();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // The small player is evaluated after resume completes; this also restarts the audio
        // polling that onPause stopped, through prepareLastAudioIfNeeded.
        showSmallAudioPlayerIfNeeded();

        // Cleared only after the first full resume, so subclasses see true throughout their first
        // onResume.
        mFirstOnResumeCalled = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsResumed = false;

        BaseApplication.getInstance().updateBeamSessionLastUseDate();
        // Polling the media player stops while the screen is not in front;
        // showSmallAudioPlayerIfNeeded starts it again on the next resume.
        stopAudioTimers();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so network changes are tracked only while
        // the activity is visible.
        registerNetworkChangeListener();

        if (BaseApplication.getInstance().isUserLoggedIn()) {
            BaseApplication.getInstance().addNotificationBookmarksIfNeeded();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterNetworkChangeListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Ad views are torn down after the framework finishes destroying the activity.
        destroyAds();
    }

    @Override
    public void onBackPressed() {
        // An open share sheet takes the back press first, and the screen stays where it is.
        if (mShareView.isOpened()) {
            mShareView.hideShare();
        } else {
            performOnBackPressed(false);
        }
    }

    @Override
    public void finish() {
        super.finish();

        // Exit transitions mirror the entry transition chosen in onCreate; MainActivity keeps the
        // default exit animation.
        if (!this.getClass().equals(MainActivity.class)) {
            if (getNavigationMode() == NavigationMode.BACK) {
                overridePendingTransition(R.anim.from_left_in, R.anim.from_right_out);
            } else {
                overridePendingTransition(R.anim.x_none, R.anim.x_out);
            }
        }
    }

    /**
     * For each placement type, a queue of ad views that screens reuse; adLoadedOnce records, per
     * view, whether it has loaded at least once. Both are emptied by destroyAds.
     */
    public Map<AdData.PlacementType, ArrayDeque<AdManagerAdView>> adPool = new EnumMap<>(AdData.PlacementType.class);
    public Map<AdManagerAdView, Boolean> adLoadedOnce = new HashMap<>();

    /**
     * Detaches every pooled ad from its parent, clears the parent's tag, removes the listener and
     * destroys the view, then empties both maps so getAdQue starts with fresh queues.
     */
    public void destroyAds() {
        for (ArrayDeque<AdManagerAdView> values : adPool.values()) {
            for (AdManagerAdView ad : values) {
                ViewParent placementViewParent = ad.getParent();
                if (placementViewParent instanceof ViewGroup) {
                    ((ViewGroup) placementViewParent).removeView(ad);
                    ((ViewGroup) placementViewParent).setTag(null);
                }
                ad.setAdListener(null);
                ad.destroy();
            }
        }
        adPool.clear();
        adLoadedOnce.clear();
    }

    /**
     * Creates the queue for a placement type on first request and stores it, so later calls return
     * the same instance. The size passed in is only an initial capacity, and ArrayDeque grows
     * beyond it.
     */
    public ArrayDeque<AdManagerAdView> getAdQue(AdData.PlacementType type) {
        ArrayDeque<AdManagerAdView> ads = adPool.get(type);
        if (ads == null) {
            ads = new ArrayDeque<>(getAdQueSize());
            adPool.put(type, ads);
        }
        return ads;
    }

    /**
     * Initial queue capacity: 4 on tablets, 2 otherwise.
     */
    public int getAdQueSize() {
        if (BaseApplication.getInstance().isRunningOnTablet()) {
            return 4;
        }
        return 2;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key is consumed, so no options menu is opened by it.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Configuration changes delivered here can switch the automatic night mode, so colors are
        // re-checked.
        changeNightModeIfAutomatic();
    }

    /**
     * Back handling in priority order: an open choice dialog, then the bookmark dialog, then the
     * audio actions dialog, and only then the screen itself. A choice dialog that refuses to hide
     * on back swallows the press. fromToolbar tells the subclass hook whether the toolbar arrow or
     * the system back triggered it.
     */
    public void performOnBackPressed(boolean fromToolbar) {
        if (mChoiceDialog.isShown()) {
            if (mChoiceDialog.canBeHiddenOnBackPress()) {
                mChoiceDialog.hide();
            }
        } else if (mBookmarkDialog.isShown()) {
            mBookmarkDialog.hide();
        } else if (mAudioActionsDialog.isShown()) {
            mAudioActionsDialog.hide();
        } else {
            // The subclass hook returns true to continue with navigation; with the dashboard flag
            // set the activity simply finishes, otherwise the OnBackPressedDispatcher gets the
            // press so registered callbacks can act before the default handling.
            if (performOnBackPressedAction(fromToolbar)) {
                if (mOpenDashboardWhenGoingBack) {
                    finish();
                } else {
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        }
    }

    /**
     * Override to intercept back navigation; returning false means the subclass handled it and
     * nothing else happens.
     */
    public boolean performOnBackPressedAction(boolean fromToolbar) {
        return true;
    }

    /**
     * Reflects the mIsResumed flag maintained in onResume and onPause.
     */
    public boolean isActivityResumed() {
        return mIsResumed;
    }

// Layout things

    public abstract int getLayoutXml();

    public ShareView mShareView;

    private LinearLayout mBottomContentHolder;

    /**
     * Return a layout id to fill the bottom holder; null keeps it hidden.
     */
    public Integer getBottomContentLayoutXml() {
        return null;
    }

    /**
     * Return a layout id to fill the frame layer; null keeps it hidden.
     */
    public Integer getContentForFrameLayoutXml() {
        return null;
    }

    public NavigationMode getNavigationMode() {
        return NavigationMode.BACK;
    }

    /**
     * Read by setupStatusBar and by the insets listener on every insets pass, so overrides should
     * return a stable value.
     */
    public StatusBarMode getStatusBarMode() {
        return StatusBarMode.NORMAL;
    }

    public abstract void onCreateActivity(Bundle savedInstanceState);

    /**
     * When false, the offline banner never appears on this screen, even without a connection.
     */
    public boolean shouldShownErrorView() {
        return true;
    }

    public int getBackButtonTalkBackRes() {
        return R.string.accessibility_back_to_previous_screen;
    }

    private int mToolbarHeight;

    public ChoiceBottomDialog getChoiceDialog() {
        return mChoiceDialog;
    }

// Progress bar
    private boolean mProgressBarShown;

    /**
     * The small player needs both the subclass opt-in and a non-empty playing post id in the
     * AudioManager, so it disappears as soon as the playing id is cleared.
     */
    private boolean shouldShowSmallAudioPlayer() {
        return shouldShowSmallAudioPlayerInActivity() && !TextUtils.isEmpty(BaseApplication.getInstance().getAudioManager().getPlayingPostId());
    }

    public boolean shouldShowSmallAudioPlayerInActivity() {
        return false;
    }

    private boolean isAudioPlayerActivity() {
        return this instanceof AudioPlayerActivity;
    }

    /**
     * Compares the current login state with the snapshot and updates the snapshot, so a change is
     * reported once. For example, after logging in, the first call returns true and the next
     * returns false.
     */
    public boolean userLoginChanged() {
        if (BaseApplication.getInstance().isUserLoggedIn() != mUserIsLoggedIn) {
            mUserIsLoggedIn = BaseApplication.getInstance().isUserLoggedIn();
            return true;
        }
        return false;
    }

    /**
     * Hook that prepareLastAudioIfNeeded calls with true while the playing post is missing locally
     * and being loaded, and with false once it is found.
     */
    protected void showPostLoading(boolean isIt) {

    }

    /**
     * Key of the Follow whose notification choice is pending. showFollowNotificationDialog sets
     * it, and onDialogResult consumes and clears it; it is saved in the bundle so an answer given
     * after recreation still finds the right Follow.
     */
    private String mChangingFollowKey;

    /**
     * Dialog results first go to every top-level BaseFragment, then the activity handles its own
     * codes. A result of 1 is treated as the positive choice.
     */
    public void onDialogResult(int requestCode, int result) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!fragments.isEmpty()) {
            for (Fragment curF : fragments) {
                if (curF instanceof BaseFragment) {
                    ((BaseFragment) curF).onDialogResult(requestCode, result);
                }
            }
        }

        // For the important-notifications dialog the dialog is marked as opened whatever the
        // answer. A positive answer enables important notifications and asks for the permission
        // after a delay. A negative answer still asks when something followed has notifications
        // turned on.
        if (requestCode == ChoiceBottomDialog.DIALOG_IMPORTANT_NOTIFICATIONS) {
            BaseApplication.getInstance().getSharedPrefsData().setNotificationDialogOpened(true);

            if (result == ChoiceBottomDialog.BUTTON_POSITIVE) {
                BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().setInitialImportantNotificationsEnabled(true);
                BaseApplication.getInstance().showNotificationPermissionDialogWithDelay(this);
            } else {
                BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().setInitialImportantNotificationsEnabled(false);
                if (BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().isSomethingFollowedWithNotifications()) {
                    BaseApplication.getInstance().showNotificationPermissionDialogWithDelay(this);
                }
            }
        } else if (requestCode == REQUEST_DIALOG_FOLLOW) {
            // The Follow is looked up by the stored key in a local Realm instance that is closed
            // before returning. A positive answer requests the notification permission and then
            // enables notifications on it.
            Realm realm = Realm.getDefaultInstance();
            Follow changingFollow = Follow.find(realm, mChangingFollowKey);
            if (result == ChoiceBottomDialog.BUTTON_POSITIVE) {
                BaseApplication.getInstance().showNotificationPermissionDialog(this);
                changingFollow.enableNotifications();
            } else {
                changingFollow.disableNotifications();
            }
            realm.close();

            mChangingFollowKey = null;
        }
    }

    /**
     * Updates the offline banner, then notifies top-level BaseFragments and their direct children;
     * deeper nested fragments are not reached.
     */
    public void onNetworkConnected(boolean isConnected) {
        updateOfflineView(isConnected);

        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (!fragments.isEmpty()) {
            for (Fragment curF : fragments) {
                if (curF instanceof BaseFragment) {
                    BaseFragment baseF = (BaseFragment) curF;
                    // A fragment without a context is not attached, so it is skipped.
                    if (curF.getContext() != null) {
                        baseF.onNetworkConnected(isConnected);
                    }
                    // Also notify child fragments
                    if (baseF.isAdded()) {
                        List<Fragment> childFs = baseF.getChildFragmentManager().getFragments();
                        for (Fragment insideF : childFs) {
                            if (insideF instanceof BaseFragment) {
                                BaseFragment insideBaseF = (BaseFragment) insideF;
                                if (insideF.getContext() != null) {
                                    insideBaseF.onNetworkConnected(isConnected);
                                }
                            }
                        }
                    }
                }
            }
        }

        // On reconnect, audio preparation is retried, which reloads a missing post or re-prepares
        // audio that previously failed.
        if (isConnected) {
            prepareLastAudioIfNeeded();
        }
    }

    /**
     * The banner is always hidden first, so it is visible only when offline and the screen allows
     * it. The tap handler is reattached on each offline call and opens an explanatory dialog.
     */
    public void updateOfflineView(boolean isConnected) {
        mOfflineHolder.setVisibility(View.GONE);
        if (!isConnected && shouldShownErrorView()) {
            mOfflineHolder.setVisibility(View.VISIBLE);

            mOfflineIcon.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    new MaterialDialog.Builder(BaseActivity.this)
                            .title(R.string.offline_title)
                            .content(R.string.offline_subtitle)
                            .positiveText(R.string._ok)
                            .autoDismiss(true)
                            .cancelable(true)
                            .show();
                }
            });
        }
    }

    /**
     * Binds the post to the bookmark dialog, then shows it with the DIALOG_BOOKMARK code and no
     * accessibility message.
     */
    public void showBookmarkDialog(String postId, String postTitle) {
        mBookmarkDialog.show(postId, postTitle);
        String message = null;
        mBookmarkDialog.show(DIALOG_BOOKMARK, message, true);
    }

    /**
     * Same as showBookmarkDialog, but the dialog gets only the post id and resolves the rest
     * itself.
     */
    public void showBookmarkDialogForPost(String postId) {
        mBookmarkDialog.showForPost(postId);
        String message = null;
        mBookmarkDialog.show(DIALOG_BOOKMARK, message, true);
    }

    public BookmarkDialog getBookmarkDialog() {
        return mBookmarkDialog;
    }

    /**
     * When accessibility is enabled, the dialog title is passed as a message so screen readers
     * have a label; otherwise the message stays null.
     */
    public void showAudioActionsDialog(String postId, boolean showPlay, AudioManager.AudioQueType audioQueType, AudioManager.AudioBeamQueType audioBeamQueType) {
        mAudioActionsDialog.showForPost(postId, showPlay, audioQueType, audioBeamQueType);
        String message = null;
        if (TalkBackUtils.isAccessibilityEnabled(this)) {
            message = getString(R.string.audio_actions_title);
        }
        mAudioActionsDialog.show(DIALOG_AUDIO_ACTIONS, message, true);
    }

    /**
     * Called when available space changes; forwards to all three bottom dialogs.
     */
    public void resizeDialogs() {
        mChoiceDialog.resize();
        mBookmarkDialog.resize();
        mAudioActionsDialog.resize();
    }

// Colors
    private boolean mOldDarkMode;

    /**
     * Reapplies every base color for the current dark mode; it runs in onCreate and whenever the
     * automatic mode flips. At the end it syncs the spinner with playback, so a recolor does not
     * leave a stale loading state.
     */
    private void showColors() {
        setupStatusBar();

        ColoringUtils.tintErrorView(mErrorViewHolder);
        ColoringUtils.tintScreenBackground(mColorHolder);

        mChoiceDialog.showColors();
        mBookmarkDialog.showColors();
        mAudioActionsDialog.showColors();

        // The offline banner swaps background, title color and icon tint between the light and
        // dark resources.
        mOfflineHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.color.offline_bckg_dark : R.color.offline_bckg);
        mOfflineTitle.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.offline_title_dark : R.color.offline_title));
        mOfflineIcon.setColorFilter(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.red : R.color.red_dark), PorterDuff.Mode.SRC_IN);

        // The window background is recolored too, so areas outside the content match the theme.
        getWindow().setBackgroundDrawableResource(BaseApplication.getInstance().isDarkModeActive() ? R.color.bckg_dark : R.color.bckg);

        // Audio player
        ColoringUtils.tintScreenBackground(mAudioColorBehindPlayer);
        ColoringUtils.tintScreenBackground(mBottomContentHolder);
        mShareView.updateColors();

        ColoringUtils.tintTextNormal(mAudioPlayerTitle);
        ColoringUtils.tintTextNeutral80(mAudioPlayerTime);
        ColoringUtils.tintDivider(mAudioPlayerSeparator);
        ColoringUtils.tintBlackIcon(mAudioPlay);
        ColoringUtils.tintProgress(mAudioProgress);
        ColoringUtils.ripple(mAudioPlayerClickHolder);
        ColoringUtils.tintScreenBackground(mAudioPlayerHolder);
        ColoringUtils.tintToolbarCircleIcon(mAudioCancel);
        ColoringUtils.tintNeutral80Icon(mAudioPlayerTimeIcon);
        mAudioPlay.setColorFilter(BaseApplication.getInstance().getColoringUtils().getScreenBackgroundColor(), PorterDuff.Mode.SRC_IN);
        mAudioProgressSeekBar.setProgressDrawable(getResources().getDrawable(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.progressbar_audio_dark : R.drawable.progressbar_audio));

        // The audio download toast exists only in some layouts, hence the null check before
        // tinting.
        if (mAudioToastHolder != null) {
            mAudioToastHolder.setBackgroundResource(!BaseApplication.getInstance().isDarkModeActive() ? R.color.offline_bckg : R.color.offline_bckg_dark);
            mAudioToastTitle.setTextColor(getResources().getColor(!BaseApplication.getInstance().isDarkModeActive() ? R.color.offline_title : R.color.offline_title_dark));
            mAudioToastSubtitle.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.offline_subtitle_dark : R.color.offline_subtitle));
            mAudioToastIcon.setImageResource(R.drawable.ic_audio_download);
            mAudioToastIcon.setColorFilter(getResources().getColor(!BaseApplication.getInstance().isDarkModeActive() ?R.color.offline_subtitle : R.color.offline_subtitle_dark), PorterDuff.Mode.SRC_IN);
        }

        // Only a prepared player has a reliable playing state; the spinner shows while playing
        // only when the AudioManager reports buffering.
        if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == AudioPlayerActivity.State.PREPARED) {
            if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) {
                showAudioLoading(BaseApplication.getInstance().getAudioManager().mIsBuffering);
            } else {
                showAudioLoading(false);
            }
        }
    }

    /**
     * Example: created in light mode (old false); the system turns dark and this returns true, so
     * colors are reapplied, and then the new value is stored so the next check compares against
     * dark.
     */
    private void changeNightModeIfAutomatic() {
        BaseApplication.getInstance().getSharedPrefsData().changeNightModeIfAutomatic(this);
        boolean isNowDarkMode = BaseApplication.getInstance().isDarkModeActive();
        if (mOldDarkMode != isNowDarkMode) {
            changeNightModeColors();
        }
        mOldDarkMode = isNowDarkMode;
    }

    /**
     * Subclasses override this to recolor their own views; calling super keeps the base recolor.
     */
    public void changeNightModeColors() {
        showColors();
    }

    public void setupStatusBar() {
        // System bar colors follow the mode; on VANILLA_ICE_CREAM and later, the BLACK mode is
        // drawn by the status bar background view that the insets listener sizes.
        NavBarUtils.colorNavBarAndStatusBar(getWindow(), getStatusBarMode());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            if (getStatusBarMode() == StatusBarMode.BLACK) {
                mStatusBarBackground.setBackgroundColor(getResources().getColor(R.color.black));
                mStatusBarBackground.setVisibility(View.VISIBLE);
            } else {
                mStatusBarBackground.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Kept up to date by code that tracks accessibility focus; saveLastTalkbackFocusedView copies
     * it before a popup opens so focus can be returned afterwards.
     */
    public View mLastAccessibilityFocusedView;
    public View mLastFocusedViewBeforePopup;
// Toolbar
    public void setupToolbarWithBack(Toolbar toolbar, @Nullable Integer title) {
        // Resolves the string resource, with null meaning no title.
        setupToolbarWithBackWithString(toolbar, title != null ? getString(title) : null);
    }

    public void setupToolbarWithBackWithString(Toolbar toolbar, @Nullable String title) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // With the dashboard flag, the toolbar arrow clears the whole task and starts MainActivity
        // fresh; otherwise it goes through performOnBackPressed with fromToolbar set to true. This
        // differs from the system back path, which only finishes in that case.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOpenDashboardWhenGoingBack) {
                    BaseActivity.this.finishAffinity();
                    BaseActivity.this.finishAndRemoveTask();
                    MainActivity.startAsMainActivity(BaseActivity.this);
                } else {
                    BaseActivity.this.performOnBackPressed(true);
                }
            }
        });

        // The X mode replaces the up arrow with a clear icon.
        if (getNavigationMode() == NavigationMode.X) {
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_clear_white);
        }

        // A null title clears the activity title as well, instead of leaving the label from the
        // manifest.
        if (title != null) {
            setScreenTitle(toolbar, title);
        } else {
            setTitle(null);
        }

        // Screen readers read the navigation button using the subclass-provided description.
        toolbar.setNavigationContentDescription(getBackButtonTalkBackRes());
    }

    /**
     * Sets both the action bar title and the activity title, then gives the toolbar its
     * accessibility title.
     */
    public void setScreenTitle(Toolbar toolbar, String title) {
        getSupportActionBar().setTitle(title);
        setTitle(title);

        TalkBackUtils.setScreenTitle(toolbar, title);
    }

    public void hideToolbarElevation(View toolbar) {
        toolbar.setElevation(0);
    }

    public void showToolbarElevation(View toolbar) {
        // Restores elevation from the dimension resource after hideToolbarElevation zeroed it.
        toolbar.setElevation(getResources().getDimensionPixelSize(R.dimen.toolbar_elevation));
    }

    public int getToolbarHeight() {
        return mToolbarHeight;
    }

    /**
     * The flag is cleared only when a dialog actually existed, which keeps it consistent with
     * mProgressDialog.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            mProgressBarShown = false;
        }
    }

    private Dialog mProgressDialog;

    /**
     * Any existing dialog is dismissed first, so only one is ever open. The flag is set before
     * showing so a save during display records it. The dialog cannot be cancelled, so only
     * hideProgressDialog removes it.
     */
    public void showProgressDialog() {
        hideProgressDialog();

        mProgressBarShown = true;

        LinearLayout dialogView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_progressbar, null);
        ProgressWheel dialogProgress = dialogView.findViewById(R.id.dialogProgress);
        dialogProgress.setBarColor(getResources().getColor(R.color.red));

        mProgressDialog = new Dialog(this);
        // The title feature must be requested before content is added, and the transparent
        // background is applied after show so only the wheel is visible.
        mProgressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.addContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * An empty or null error shows the network error texts; any other value shows the server error
     * texts with the error appended after a newline. The offline banner is refreshed first,
     * because the failure may have been a lost connection.
     */
    public void showNetworkErrorView(String error) {
        updateOfflineView(NetworkingUtils.isConnected(this));

        TextView mErrorBottomTitle = findViewById(R.id.no_connection_bottom_title);
        TextView mErrorBottomMessage = findViewById(R.id.no_connection_bottom_message);
        if (TextUtils.isEmpty(error)) {
            mErrorBottomTitle.setText(R.string.connection_error_network_error_title);
            mErrorBottomMessage.setText(R.string.connection_error_network_error_message);
        } else {
            mErrorBottomTitle.setText(R.string.connection_error_server_error_title);
            mErrorBottomMessage.setText(getString(R.string.connection_error_server_error_message) + " \n" + error);
        }

        // The fade-in runs only when the bar is not already visible, so repeated errors update the
        // text without flashing.
        if (mErrorViewHolder.getVisibility() != View.VISIBLE) {
            AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(300);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mErrorViewHolder.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mErrorViewHolder.startAnimation(fadeIn);
        }

        // Each call restarts the auto-hide countdown. For example, calls at 0 s and 2 s hide the
        // bar at 5 s, because the first pending hide is removed.
        if (mErrorViewRunnable != null) {
            mErrorViewHandler.removeCallbacks(mErrorViewRunnable);
        }
        mErrorViewRunnable = new Runnable() {
            @Override
            public void run() {
                hideNetworkErrorToastView();
            }
        };
        mErrorViewHandler.postDelayed(mErrorViewRunnable, ERROR_VIEW_DURATION);
    }

    /**
     * Fades the bar out and marks it GONE at the end, which lets the next showNetworkErrorView
     * fade it in again; any pending auto-hide is cancelled.
     */
    public void hideNetworkErrorToastView() {
        AlphaAnimation AlphaAnimation = new AlphaAnimation(1, 0);
        AlphaAnimation.setDuration(300);
        AlphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mErrorViewHolder.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mErrorViewHolder.startAnimation(AlphaAnimation);

        if (mErrorViewRunnable != null) {
            mErrorViewHandler.removeCallbacks(mErrorViewRunnable);
            mErrorViewRunnable = null;
        }
    }

    /**
     * Remember the currently focused accessibility view before a popup takes focus.
     */
    public void saveLastTalkbackFocusedView() {
        mLastFocusedViewBeforePopup = mLastAccessibilityFocusedView;
    }

    public void requestTalkbackFocusToLastItem() {
        if (mLastFocusedViewBeforePopup != null) {
            // Posting delays the focus request until the view has been laid out again after the
            // popup closes.
            mLastFocusedViewBeforePopup.post(() -> {
                mLastFocusedViewBeforePopup.requestFocus();
                mLastFocusedViewBeforePopup.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            });
        }
    }

    public void showSharePost(Post post) {
        mShareView.openShare(post);
    }

    public void showShare(String url) {
        mShareView.openShareForUrl(url);
    }

    public interface FirstPostPositionInterface {
        int getFirstPosition();
    }

    /**
     * Convenience overload for lists that are not inside a view pager.
     */
    public void setupStaggeredArticlesAdapter(RecyclerView rv, FirstPostPositionInterface firstPostPositionInterface, List<Integer> visibleTops) {
        setupStaggeredArticlesAdapter(rv, firstPostPositionInterface, visibleTops, false);
    }

    public void setupStaggeredArticlesAdapter(RecyclerView rv, FirstPostPositionInterface firstPostPositionInterface, List<Integer> visibleTops, boolean isViewPager) {
        // The column count comes from the application, and the view pager flag feeds into that
        // calculation; a single column gets neither the scroll listener nor the divider.
        int columns = BaseApplication.getInstance().calculateColumns(this, isViewPager);

        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(columns, StaggeredGridLayoutManager.VERTICAL);
        rv.setLayoutManager(mLayoutManager);

        // Reassign spans when scrolling stops with the first post visible
        if (columns > 1) {
            rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) recyclerView.getLayoutManager();
                    int firstPosition = firstPostPositionInterface.getFirstPosition();

                    if (firstPosition != -1) {
                        // Staggered grids report one visible position per span, so the minimum and
                        // maximum across spans give the visible range. Example: first positions
                        // [3, 4] and last positions [7, 8] give 3..8; if the first post is at 5
                        // and the new state is idle (0), span assignments are recomputed to close
                        // gaps left after scrolling.
                        int firstVisibleItem = Collections.min(ListUtils.toList(layoutManager.findFirstVisibleItemPositions(null)));
                        int lastVisibleItem = Collections.max(ListUtils.toList(layoutManager.findLastVisibleItemPositions(null)));

                        if (firstVisibleItem != -1) {
                            if (firstPosition <= lastVisibleItem && firstPosition >= firstVisibleItem) {
                                if (newState == 0) {
                                    ((StaggeredGridLayoutManager)recyclerView.getLayoutManager()).invalidateSpanAssignments();
                                }
                            }
                        }
                    }
                }
            });

            // Dividers are added only outside view pagers; visibleTops is handed to the decoration
            // as is.
            if (!isViewPager) {
                rv.addItemDecoration(new ArticleDividerItemDecoration(this, visibleTops));
            }
        }
    }

    /**
     * Local logout happens before the dialog, so the app state is already logged out when the user
     * sees the message.
     */
    public void onLogoutResponse() {
        BaseApplication.getInstance().getAppData().logout();

        new MaterialDialog.Builder(this)
                .title(R.string.logout_from_server_dialog_title)
                .content(R.string.logout_from_server_dialog_message)
                .positiveText(R.string._ok)
                .autoDismiss(true)
                .cancelable(true)
                .show();
    }

    /**
     * Opens a post's audio either in the small player, when it is already visible, or in the full
     * player activity. If the post is not stored locally, nothing happens apart from closing the
     * Realm.
     */
    public void openAudio(String postId, String audioId, AudioManager.AudioQueType audioQueType, AudioManager.AudioBeamQueType audioBeamQueType) {
        Realm realm = Realm.getDefaultInstance();
        Post post = Post.find(realm, postId);
        if (post != null) {
            String currentId = BaseApplication.getInstance().getAudioManager().getPlayingPostId();
            // Switching to a different post while something plays pauses it and records the old
            // post id in the queue history.
            if (!Objects.equals(postId, currentId) && BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()){
                BaseApplication.getInstance().getAudioManager().pauseMediaPlayer(true);
                if (currentId != null) {
                    BaseApplication.getInstance().getAudioManager().getAudioQueHistory().add(currentId);
                }
            }

            // Set queue type
            BaseApplication.getInstance().getAudioManager().setQueType(audioQueType);
            BaseApplication.getInstance().getAudioManager().setBeamQueType(audioBeamQueType);

            // Computed before the playing id changes, so it tells whether the small player was
            // already on screen before this call.
            boolean wasShown = shouldShowSmallAudioPlayer();
            // A null current id also counts as a new post.
            boolean newPost = !postId.equals(currentId);
            if (newPost) {
                BaseApplication.getInstance().getAudioManager().clearAudioData();
                String beamSessionId;
                // When opened from the detail screen of the same post, the audio joins that
                // article's beam session and the session records the audio id.
                if (this instanceof ArticleDetailActivity && Objects.equals(((ArticleDetailActivity) this).getCurrentPostId(), postId)) {
                    beamSessionId = ((ArticleDetailActivity) this).getArticleBeamSessionId();
                    BeamArticleSession session = BeamArticleSession.find(realm, beamSessionId);
                    if (session != null) {
                        session.setAudioId(audioId);
                    }
                } else {
                    beamSessionId = null;
                }
                BaseApplication.getInstance().getAudioManager().setPlayingPostId(postId, audioId, beamSessionId);
            }

            // With the small player visible, a new post collapses and re-expands it while
            // preparing; the same post only resumes if paused.
            if (wasShown) {
                if (newPost) {
                    playNewAudioInSmallPlayer();
                    mAudioPlayerClickHolder.announceForAccessibility(getString(R.string.accessibility_audio_started));
                } else {
                    // If player is already paused, play. Otherwise nothing happens.
                    if (!BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) {
                        playOrPause();
                    }
                }
            } else {
                // Without a visible small player, an OpenAudio event is posted and the full player
                // activity is started.
                BaseApplication.postOnMain(AudioPlayerActivity.OpenAudio.create(postId, audioId));
                Intent intent = AudioPlayerActivity.getIntent(this, postId, audioId, false, true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        realm.close();
    }

    /**
     * Marks subscriptions for reload when the count of valid subscriptions changed since last
     * seen, when no successful load is recorded, or when the last one is more than a minute old.
     * Example: 90 s gives 1 whole minute and no reload; 120 s gives 2 and a reload.
     */
    private void reloadSubsIfNeeded() {
        int currentSubsSize = BaseApplication.getInstance().getSubscriptionsData().getValidSubscriptions().size();
        if (BaseApplication.getInstance().getAppData().mLastKnownNumberOfActiveSubscriptions != null &&
                BaseApplication.getInstance().getAppData().mLastKnownNumberOfActiveSubscriptions != currentSubsSize) {
            BaseApplication.getInstance().getAppData().reloadSubscriptions = true;
        }

        Date lastSuccessLoad = BaseApplication.getInstance().getSharedPrefsData().getLastSuccessSubscriptionLoad();
        if (lastSuccessLoad == null) {
            BaseApplication.getInstance().getAppData().reloadSubscriptions = true;
        } else {
            Date currentDate = new Date();
            long diff = currentDate.getTime() - lastSuccessLoad.getTime();
            long diffInMin = TimeUnit.MILLISECONDS.toMinutes(diff);
            if (diffInMin > 1) {
                BaseApplication.getInstance().getAppData().reloadSubscriptions = true;
            }
        }

        // The count is stored after the comparison, so the next resume compares against it. The
        // reload flag is not cleared here, and the load starts only when online and a device token
        // exists.
        BaseApplication.getInstance().getAppData().mLastKnownNumberOfActiveSubscriptions = BaseApplication.getInstance().getSubscriptionsData().getValidSubscriptions().size();
        if (BaseApplication.getInstance().getAppData().reloadSubscriptions && NetworkingUtils.isConnected(this) && !TextUtils.isEmpty(BaseApplication.getInstance().getSharedPrefsData().getDeviceToken())) {
            SubscriptionsService.loadSubscriptions(this);
        }
    }

    public void showSmallAudioPlayerIfNeeded() {
        // Player state is cleared first if the playback service is gone, so a dead session does
        // not show a player.
        BaseApplication.getInstance().getAudioManager().clearPlayerIfServiceKilled();

        if (shouldShowSmallAudioPlayer()) {
            // On the article detail screen, the player and cancel button get the screen side
            // padding as margins.
            if (this instanceof ArticleDetailActivity) {
                LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) mAudioPlayerClickHolder.getLayoutParams();
                layout.leftMargin = getResources().getDimensionPixelSize(R.dimen.screen_side_padding);
                layout.rightMargin = getResources().getDimensionPixelSize(R.dimen.screen_side_padding);
                mAudioPlayerClickHolder.setLayoutParams(layout);

                FrameLayout.LayoutParams layoutCancel = (FrameLayout.LayoutParams) mAudioCancelHolder.getLayoutParams();
                layoutCancel.leftMargin = getResources().getDimensionPixelSize(R.dimen.screen_side_padding);
                mAudioCancelHolder.setLayoutParams(layoutCancel);
            }

            // Show small player
            if (BaseApplication.getInstance().getAudioManager().showAnimToShowSmallPlayer()) {
                showSmallPlayerWithAnimation();
            } else {
                mAudioPlayerHolder.setVisibility(View.VISIBLE);
            }

            // Click listeners are reassigned on every call, so repeated calls replace rather than
            // stack them.
            mAudioPlayerClickHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (BaseApplication.getInstance().getAudioManager().getPlayingPostId() != null) {
                        AudioPlayerActivity.startActivity(BaseActivity.this, BaseApplication.getInstance().getAudioManager().getPlayingPostId(), BaseApplication.getInstance().getAudioManager().getPlayingAudioId(), true);
                    }

                    mAudioSwipeReveal.close(true);
                }
            });

            mAudioPlayHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAudioPlayPauseClick();
                }
            });

            TalkBackUtils.setViewAsButton(mAudioCancelHolder, getString(R.string.accessibility_audio_cancel));

            mAudioCancelHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel stops the player and polling and refreshes the audio tab before the
                    // swipe closes and the view collapses.
                    BaseApplication.getInstance().getAudioManager().stopPlayer(true);
                    stopAudioTimers();
                    updateAudioAfterPrepareChangeInAudioTab();

                    // Close the swipe, then collapse the player with animation
                    mAudioSwipeReveal.close(true);

                    // The collapse starts 100 ms after the swipe starts closing, animating from
                    // the measured height to 0. At the end it re-evaluates the small player and
                    // resets the height to player height plus divider, so a later show starts at
                    // full size.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int startSize = mAudioPlayerHolder.getMeasuredHeight();
                                ValueAnimator viewAnimator = ValueAnimator.ofInt(startSize, 0);
                                viewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                        int height = (Integer) valueAnimator.getAnimatedValue();
                                        setViewHeightFromAnimator(height);
                                    }
                                });
                                viewAnimator.setDuration(SMALL_PLAYER_ANIMATION_DURATION);
                                viewAnimator.addListener(new AnimatorListenerAdapter() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        super.onAnimationEnd(animation);
                                        showSmallAudioPlayerIfNeeded();
                                        setViewHeightFromAnimator(getResources().getDimensionPixelSize(R.dimen.audio_small_player_height) + getResources().getDimensionPixelSize(R.dimen.divider_height));
                                    }
                                });
                                viewAnimator.start();
                            } catch (Exception ignored) {

                            }
                        }
                    }, 100);
                }
            });

            // Closing the swipe re-evaluates the play icon, because polling may have skipped
            // changes while the row was shifted.
            mAudioSwipeReveal.setOnActionsListener(new SwipeLayout.SwipeActionsListener() {
                @Override
                public void onOpen(int direction, boolean isContinuous) {
                }

                @Override
                public void onClose() {
                    evaluateAudioPlayButton();
                }
            });

            // Restarts polling and refreshes title, time and icon for the current audio.
            prepareLastAudioIfNeeded();
        } else {
            mAudioPlayerHolder.setVisibility(View.GONE);

            // The full player screen does not use the small player but still needs audio prepared
            // and polled.
            if (isAudioPlayerActivity()) {
                prepareLastAudioIfNeeded();
            }
        }
    }

    /**
     * Hides the player and clears the one-shot flag. After 300 ms (200 + 100) it animates the
     * height from 0 to player height plus divider, making the view visible as the animation
     * starts. Failures during the delayed animation are ignored.
     */
    private void showSmallPlayerWithAnimation() {
        mAudioPlayerHolder.setVisibility(View.GONE);
        BaseApplication.getInstance().getAudioManager().setShowAnimToShowSmallPlayer(false);
        mAudioPlayerHolder.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    ValueAnimator viewAnimator = ValueAnimator.ofInt(0, getResources().getDimensionPixelSize(R.dimen.audio_small_player_height) + getResources().getDimensionPixelSize(R.dimen.divider_height));
                    viewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int height = (Integer) valueAnimator.getAnimatedValue();
                            setViewHeightFromAnimator(height);
                        }
                    });
                    viewAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            mAudioPlayerHolder.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
                    viewAnimator.setDuration(SMALL_PLAYER_ANIMATION_DURATION);
                    viewAnimator.start();
                } catch (Exception ignored) {

                }
            }
        }, SMALL_PLAYER_ANIMATION_DURATION + 100);
    }

    /**
     * Collapses the player, prepares the new audio, then expands it again. The field is set to
     * null right after the expand starts, so the next call builds a fresh collapse. A call made
     * while the collapse runs prepares immediately instead.
     */
    private void playNewAudioInSmallPlayer() {
        // Collapse and expand the small player around preparing the new audio
        mAudioPlayerHolder.clearAnimation();
        if (mAudioViewAnimation != null) {
            prepareAudio();
        } else {
            // Full height is the player height plus the divider, matching what
            // showSmallPlayerWithAnimation expands to.
            int startSize = getResources().getDimensionPixelSize(R.dimen.audio_small_player_height) + getResources().getDimensionPixelSize(R.dimen.divider_height);
            mAudioViewAnimation = ValueAnimator.ofInt(startSize, 0);
            mAudioViewAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int height = (Integer) valueAnimator.getAnimatedValue();
                    setViewHeightFromAnimator(height);
                }
            });
            mAudioViewAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    prepareAudio();

                    mAudioViewAnimation = ValueAnimator.ofInt(0, startSize);
                    mAudioViewAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            int height = (Integer) valueAnimator.getAnimatedValue();

                            setViewHeightFromAnimator(height);
                        }
                    });

                    mAudioViewAnimation.setDuration(SMALL_PLAYER_ANIMATION_DURATION);
                    mAudioViewAnimation.start();

                    mAudioViewAnimation = null;
                }
            });

            mAudioViewAnimation.setDuration(SMALL_PLAYER_ANIMATION_DURATION);
            mAudioViewAnimation.start();
        }
    }

    /**
     * Every height animation drives the player holder through this one method.
     */
    private void setViewHeightFromAnimator(int height) {
        ViewGroup.LayoutParams lp = mAudioPlayerHolder.getLayoutParams();
        lp.height = height;
        mAudioPlayerHolder.setLayoutParams(lp);
    }

    protected void showAudioCancel() {
        // Swipes the player row open to reveal the cancel action.
        mAudioSwipeReveal.openLeft(true);
    }

    /**
     * In the ERROR state a tap retries preparation; when PREPARED it toggles playback and posts a
     * PlaybackChange event; while preparing the tap is ignored.
     */
    protected void onAudioPlayPauseClick() {
        if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == AudioPlayerActivity.State.ERROR) {
            prepareLastAudioIfNeeded();
        } else if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == AudioPlayerActivity.State.PREPARED) {
            playOrPause();

            BaseApplication.postOnMain(new AudioPlayerService.PlaybackChange());
        }
    }

    /**
     * Returns true only when it started playback; pausing, or an exception (printed and
     * swallowed), returns false. After either action the media session and icon are updated.
     */
    protected boolean playOrPause() {
        boolean isPlayingNow = false;
        try {
            if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) {
                BaseApplication.getInstance().getAudioManager().pauseMediaPlayer(true);
                BaseApplication.getInstance().getAnalyticsTrackers().logAudioEvents("pauza_prehr\u00e1vania", BaseApplication.getInstance().getAudioManager().getPlayingPostId());
            } else {
                // Playback starts with the lock time the AudioManager computes, so locked audio
                // stops at its limit.
                BaseApplication.getInstance().getAudioManager().onPlayClick(BaseApplication.getInstance().getAudioManager().getLockTime(true), false);
                isPlayingNow = true;
            }

            AudioSessionManager.updatePlaybackState();
            evaluateAudioPlayButton();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return isPlayingNow;
    }

    /**
     * Shows the post title and image and labels the player for screen readers with the title.
     */
    protected void showAudioPostData(Post post) {
        mAudioPlayerTitle.setText(post.getTitle());
        mAudioPlayerClickHolder.setContentDescription(getString(R.string.accessibility_audio_small_player, post.getTitle()));

        GlideUtils.showImage(this, mAudioPlayImage, post.getImageForHtml(getResources().getDimensionPixelSize(R.dimen.article_small_image_width)));
    }

    protected void prepareAudio() {
        prepareAudio(true);
    }

    /**
     * Starts the playback service for the current post and audio ids. While not yet prepared,
     * times come from the stored position, and the spinner stays until the player reports
     * readiness.
     */
    protected void prepareAudio(boolean shouldPlayAfterOpen) {
        FirebaseCrashlytics.getInstance().log("BaseActivity prepareAudio shouldPlayAfterOpen: " + shouldPlayAfterOpen);
        AudioPlayerService.start(
                getApplicationContext(),
                BaseApplication.getInstance().getAudioManager().getPlayingPostId(),
                BaseApplication.getInstance().getAudioManager().getPlayingAudioId(),
                shouldPlayAfterOpen
        );

        updateAudioTimes();
        showAudioLoading(true);
    }

    /**
     * Restarts polling, then syncs the small player with the playing post: it loads the post if
     * missing, fills in the audio id from the post when none is set, and re-prepares after an
     * error. The full player screen with a post but no audio switches to the article screen.
     */
    protected void prepareLastAudioIfNeeded() {
        startAudioTimers();

        Realm realm = Realm.getDefaultInstance();
        Post post = Post.find(realm, BaseApplication.getInstance().getAudioManager().getPlayingPostId());
        String audioId = BaseApplication.getInstance().getAudioManager().getPlayingAudioId();
        Audio audio = Audio.find(realm, audioId);

        if (post == null) {
            loadAudioPostIfNeeded();
            showPostLoading(true);
        } else {
            showPostLoading(false);

            // Without an audio id, the post's own audio is used and stored as playing; this
            // overrides the lookup done above.
            if (TextUtils.isEmpty(audioId)) {
                audio = post.getAudio();
                if (audio != null) {
                    BaseApplication.getInstance().getAudioManager().setPlayingPostId(BaseApplication.getInstance().getAudioManager().getPlayingPostId(), audio.getId());
                } else if (this instanceof AudioPlayerActivity) {
                    // No audio and in audio player, open normal article
                    ArticleDetailActivity.startActivity(this, post.getId(), null);
                    BaseApplication.getInstance().getAudioManager().clearAudioData();
                    finish();
                }
            }

            if (audio != null) {
                if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == AudioPlayerActivity.State.ERROR) {
                    // Re-preparation after an error plays automatically unless the AudioManager
                    // marked this as a restore after start.
                    prepareAudio(!BaseApplication.getInstance().getAudioManager().mIsRestoreAfterStart);
                } else {
                    // Show loading if audio is preparing or media player is buffering
                    boolean showLoading = BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == AudioPlayerActivity.State.PREPARE_IN_PROGRESS;
                    // The spinner shows during preparation, or while playing and buffering.
                    showLoading = showLoading || (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying() && BaseApplication.getInstance().getAudioManager().mIsBuffering);

                    showAudioLoading(showLoading);

                    updateAudioTimes();
                    evaluateAudioPlayButton();

                    if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == AudioPlayerActivity.State.PREPARED) {
                        onAudioPrepared();
                    }
                }
            } else {
                // A post without audio keeps the spinner visible.
                showAudioLoading(true);
            }

            showAudioPostData(post);
        }
        realm.close();
    }

    /**
     * Hook called from prepareLastAudioIfNeeded when the audio is already prepared.
     */
    protected void onAudioPrepared() {

    }

    /**
     * Returns true when it requested a load, either because the post is missing locally or because
     * it needs reloading.
     */
    protected boolean loadAudioPostIfNeeded() {
        boolean didLoadPost = false;
        Realm realm = Realm.getDefaultInstance();
        Post post = Post.find(realm, BaseApplication.getInstance().getAudioManager().getPlayingPostId());
        if (post == null || post.shouldReloadPost()) {
            PostService.load(this, BaseApplication.getInstance().getAudioManager().getPlayingPostId());
            didLoadPost = true;
        }
        realm.close();
        return didLoadPost;
    }

    private Timer mTimer;

    /**
     * Polls playback every 150 ms after a 150 ms delay, but only on screens that show the small
     * player or the full player. Because a cancelled Timer cannot be scheduled again, each start
     * creates a new one.
     */
    private void startAudioTimers() {
        stopAudioTimers();

        if (!shouldShowSmallAudioPlayer() && !isAudioPlayerActivity()) {
            return;
        }

        if (mTimer != null) {
            mTimer.cancel();
        }

        long delay = 150;
        long intervalPeriod = 150;
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            boolean lastPlaying = false;
            int lastUpdatedCurrentPosition;

            @Override
            public void run() {
                // TimerTask runs on the timer's own thread, so all view and player work is posted
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == AudioPlayerActivity.State.PREPARED) {
                            updateAudioTimes();
                            boolean playing = BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying();
                            int mCurrentTime = BaseApplication.getInstance().getAudioManager().getMediaPlayer().getCurrentPosition();

                            // Differences are in whole seconds. Example: last update at 10,400 ms
                            // (10 s) and now 12,100 ms (12 s) gives 2, so the audio tab updates; a
                            // change in play state updates it at once.
                            long diff = TimeUnit.MILLISECONDS.toSeconds(mCurrentTime) - TimeUnit.MILLISECONDS.toSeconds(lastUpdatedCurrentPosition);
                            if (playing) {
                                showAudioLoading(BaseApplication.getInstance().getAudioManager().mIsBuffering);
                            }
                            if (playing != lastPlaying) {
                                updateAudioTimeForPlayingAudioInAudioTab();
                            } else if (Math.abs(diff) >= 2) {
                                // Update every 2 seconds current position
                                updateAudioTimeForPlayingAudioInAudioTab();
                                lastUpdatedCurrentPosition = mCurrentTime;
                            }

                            lastPlaying = playing;
                        } else {
                            // Resetting to -1 ms counts as 0 s, so after re-preparation the first
                            // prepared tick compares against zero.
                            lastPlaying = false;
                            lastUpdatedCurrentPosition = -1;
                        }

                        evaluateAudioPlayButton();
                    }
                });
            }
        }, delay, intervalPeriod);
    }

    /**
     * Cancel leaves the reference in place; startAudioTimers always replaces it with a new Timer.
     */
    private void stopAudioTimers() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    protected boolean loadingIsVisible() {
        return mAudioProgress.getVisibility() == View.VISIBLE;
    }

    /**
     * While loading, the spinner replaces the play icon and the button gets a bordered ring;
     * otherwise it gets a filled circle.
     */
    protected void showAudioLoading(boolean show) {
        if (show) {
            mAudioProgress.setVisibility(View.VISIBLE);
            mAudioPlay.setVisibility(View.INVISIBLE);
            mAudioPlayHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.icon_circle_border_toolbar_dark_selector : R.drawable.icon_circle_border_toolbar_selector);
        } else {
            mAudioProgress.setVisibility(View.INVISIBLE);
            mAudioPlay.setVisibility(View.VISIBLE);
            mAudioPlayHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.icon_circle_primary_full_selector_dark : R.drawable.icon_circle_primary_full_selector);
        }
    }

    /**
     * When prepared, remaining time and progress come from the media player. Example: duration
     * 300,000 ms and position 120,000 ms show 180,000 ms remaining. Otherwise they come from the
     * stored last position and the audio's duration, showing 00:00 and a maximum of 0 when the
     * duration is unknown.
     */
    protected void updateAudioTimes() {
        if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == AudioPlayerActivity.State.PREPARED) {
            int duration = BaseApplication.getInstance().getAudioManager().getMediaPlayer().getDuration();
            int currentPosition = BaseApplication.getInstance().getAudioManager().getMediaPlayer().getCurrentPosition();
            int timeDiff = duration - currentPosition;
            mAudioPlayerTime.setText(StringUtils.getFormattedTime(timeDiff));

            mAudioProgressSeekBar.setMax(duration);
            mAudioProgressSeekBar.setProgress(currentPosition);
        } else {
            Realm realm = Realm.getDefaultInstance();
            Integer lastMediaPosition = BaseApplication.getInstance().getAudioManager().getAudioLatestPosition(realm);

            String audioId = BaseApplication.getInstance().getAudioManager().getPlayingAudioId();
            Audio audio = Audio.find(realm, audioId);
            Integer audioDuration = audio != null ? audio.getDurationInMilis() : null;

            if (lastMediaPosition != null) {
                if (audioDuration != null) {
                    int mins = audioDuration - lastMediaPosition;
                    mAudioPlayerTime.setText(StringUtils.getFormattedTime(mins));
                } else {
                    mAudioPlayerTime.setText("00:00");
                }
            } else {
                if (audioDuration != null) {
                    mAudioPlayerTime.setText(StringUtils.getFormattedTime(audioDuration));
                } else {
                    mAudioPlayerTime.setText("00:00");
                }
            }

            mAudioProgressSeekBar.setMax(audioDuration != null ? audioDuration : 0);
            if (lastMediaPosition != null) {
                mAudioProgressSeekBar.setProgress(lastMediaPosition);
            } else {
                mAudioProgressSeekBar.setProgress(0);
            }

            realm.close();
        }

        // The time holder's accessibility label repeats whatever time text was just set.
        mAudioPlayerTimeHolder.setContentDescription(getString(R.string.accessibility_audio_time_left, mAudioPlayerTime.getText().toString()));
    }

    /**
     * Picks play, pause or lock: play after an error, pause while playing, lock when paused at or
     * past the cached lock time, play otherwise. Example: lock at 60,000 ms and paused at 60,500
     * ms shows the lock. The icon is resized only when the icon actually changed.
     */
    protected void evaluateAudioPlayButton() {
        Boolean mShowLock = null;
        if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == AudioPlayerActivity.State.ERROR) {
            if (!PLAY_ICON_TAG_PLAY.equals(mAudioPlay.getTag())) {
                mAudioPlay.setImageResource(R.drawable.ic_audio_play);
                mAudioPlay.setTag(PLAY_ICON_TAG_PLAY);
                TalkBackUtils.setViewAsButton(mAudioPlayHolder, getString(R.string.accessibility_audio_play));
                mShowLock = false;
            }
        } else {
            if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) {
                if (!PLAY_ICON_TAG_PAUSE.equals(mAudioPlay.getTag())) {
                    mAudioPlay.setImageResource(R.drawable.ic_audio_pause);
                    mAudioPlay.setTag(PLAY_ICON_TAG_PAUSE);
                    TalkBackUtils.setViewAsButton(mAudioPlayHolder, getString(R.string.accessibility_audio_pause));
                    mShowLock = false;
                }
            } else {
                boolean showAsLocked = BaseApplication.getInstance().getAudioManager().getCachedLockTime() != null
                        && BaseApplication.getInstance().getAudioManager().getMediaPlayer().getCurrentPosition() >= BaseApplication.getInstance().getAudioManager().getCachedLockTime();
                if (showAsLocked) {
                    if (!PLAY_ICON_TAG_LOCK.equals(mAudioPlay.getTag())) {
                        ViewGroup.LayoutParams lp = mAudioPlay.getLayoutParams();
                        lp.width = getResources().getDimensionPixelSize(R.dimen.audio_small_player_icon_size_lock);
                        lp.height = getResources().getDimensionPixelSize(R.dimen.audio_small_player_icon_size_lock);
                        mAudioPlay.setLayoutParams(lp);

                        mAudioPlay.setImageResource(R.drawable.ic_audio_lock);
                        mAudioPlay.setTag(PLAY_ICON_TAG_LOCK);
                        TalkBackUtils.setViewAsButton(mAudioPlayHolder, getString(R.string.accessibility_audio_unlock));
                        mShowLock = true;
                    }
                } else {
                    if (!PLAY_ICON_TAG_PLAY.equals(mAudioPlay.getTag())) {
                        mAudioPlay.setImageResource(R.drawable.ic_audio_play);
                        mAudioPlay.setTag(PLAY_ICON_TAG_PLAY);
                        TalkBackUtils.setViewAsButton(mAudioPlayHolder, getString(R.string.accessibility_audio_play));
                        mShowLock = false;
                    }
                }
            }
        }

        // Solve view size
        if (mShowLock != null) {
            // Lock and play icons use different sizes, so each change sets the size that matches
            // the new icon.
            ViewGroup.LayoutParams lp = mAudioPlay.getLayoutParams();
            lp.width = getResources().getDimensionPixelSize(mShowLock ? R.dimen.audio_small_player_icon_size_lock : R.dimen.audio_small_player_icon_size_play);
            lp.height = getResources().getDimensionPixelSize(mShowLock ? R.dimen.audio_small_player_icon_size_lock : R.dimen.audio_small_player_icon_size_play);
            mAudioPlay.setLayoutParams(lp);
        }
    }

// Audio
    protected void onAudioSeek() {

    }

    /**
     * Routes playback service callbacks to the matching hook. POST_LOADED counts only for the
     * currently playing post, and PREPARE_CHANGE also refreshes the audio tab while preparation is
     * in progress.
     */
    public void handleAudioCallback(AudioPlayerService.AudioPlaybackCallback audioPlaybackCallback) {
        if (audioPlaybackCallback.type == AudioPlayerService.AudioPlaybackCallback.Type.SEEK) {
            onAudioSeek();
        } else if (audioPlaybackCallback.type == AudioPlayerService.AudioPlaybackCallback.Type.PREPARE_CHANGE) {
            onPlaybackChange();

            if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == AudioPlayerActivity.State.PREPARE_IN_PROGRESS) {
                updateAudioAfterPrepareChangeInAudioTab();
            }
        } else if (audioPlaybackCallback.type == AudioPlayerService.AudioPlaybackCallback.Type.LOCK) {
            onAudioLocked();
        } else if (audioPlaybackCallback.type == AudioPlayerService.AudioPlaybackCallback.Type.POST_LOADED && Objects.equals(BaseApplication.getInstance().getAudioManager().getPlayingPostId(), audioPlaybackCallback.postId)) {
            playAudioIfWasLocked();
        } else if (audioPlaybackCallback.type == AudioPlayerService.AudioPlaybackCallback.Type.RELOAD_POST) {
            reloadPostAfterSubscriptionChange();
        }
    }

    /**
     * LOCK is a sticky EventBus event; screens that are not the player remove it so it is not
     * delivered again to later subscribers.
     */
    public void removeLockAudioCallbackFromNonPlayerScreen(AudioPlayerService.AudioPlaybackCallback audioPlaybackCallback) {
        if (audioPlaybackCallback.type == AudioPlayerService.AudioPlaybackCallback.Type.LOCK) {
            EventBus.getDefault().removeStickyEvent(audioPlaybackCallback);
        }
    }

    protected void onAudioLocked() {
        // Opens the subscription screen for audio and clears the spinner, because playback stopped
        // at the lock.
        SubscriptionLauncherActivity.startActivityForAudio(this, false, ACTIVITY_SUBSCRIPTION, getString(R.string.subscription_launcher_title_audio));
        showAudioLoading(false);
    }

    /**
     * Default reaction to a prepare change is to re-evaluate the small player.
     */
    protected void onPlaybackChange() {
        showSmallAudioPlayerIfNeeded();
    }

    /**
     * Only MainActivity has an audio tab; on other screens this does nothing.
     */
    public void updateAudioTimeForPlayingAudioInAudioTab() {
        if (this instanceof MainActivity) {
            ((MainActivity) this).updateAudioTimeForPlayingAudioInAudioTab();
        }
    }

    private void updateAudioAfterPrepareChangeInAudioTab() {
        if (this instanceof MainActivity) {
            ((MainActivity) BaseActivity.this).updateAudioAfterPrepareChangeInAudioTab();
        }
    }

    /**
     * Reloads the playing post after a subscription change. If playback is paused at or past the
     * lock, it marks playback to resume once the reloaded post arrives through POST_LOADED.
     */
    private void reloadPostAfterSubscriptionChange() {
        if (!TextUtils.isEmpty(BaseApplication.getInstance().getAudioManager().getPlayingPostId())) {
            PostService.load(this, BaseApplication.getInstance().getAudioManager().getPlayingPostId());

            Integer lockTime = BaseApplication.getInstance().getAudioManager().getLockTime(true);
            // Resume playback after reload only if the position is at or past the lock time
            if (lockTime != null && BaseApplication.getInstance().getAudioManager().getMediaPlayer().getCurrentPosition() >= lockTime) {
                BaseApplication.getInstance().getAudioManager().mStartPlayingLockedAudioIfUnlocked = true;
            }
        }
    }

    // PLAY AUDIO
    private void playAudioIfWasLocked() {
        // Clear so we can play audio
        BaseApplication.getInstance().getAudioManager().clearCachedLockTime();

        // Resumes only if the flag is set and the recomputed lock time is now null, meaning the
        // audio is unlocked. The flag is cleared either way, so there is one attempt per reload.
        if (BaseApplication.getInstance().getAudioManager().mStartPlayingLockedAudioIfUnlocked) {
            if (BaseApplication.getInstance().getAudioManager().getLockTime(true) == null) {
                playOrPause();
            }
            BaseApplication.getInstance().getAudioManager().mStartPlayingLockedAudioIfUnlocked = false;
        }
    }

    /**
     * The download toast stays 10 s and slides in and out over 100 ms.
     */
    private static final int TOAST_DOWNLOAD_SHOW_TIME = 10000;
    private static final int TOAST_DOWNLOAD_ANIMATION_DURATION = 100;
    private Handler mDownloadToastHandler;
    private Runnable mDownloadToastRunnable;
    public View mAudioToastHolder;
    private TextView mAudioToastTitle;
    private TextView mAudioToastSubtitle;
    private ImageView mAudioToastIcon;
    private LinearLayout mToastView;
    private Timer mToastTimer;

    /**
     * The text depends on whether downloading is allowed right now or must wait for Wi-Fi. The
     * toast slides down from its own height above. Removing the runnable before posting restarts
     * the 10 s window on each call.
     */
    public void showDownloadToast() {
        if (BaseApplication.getInstance().getSharedPrefsData().canDownloadAudio(this)) {
            mAudioToastTitle.setText(R.string.audio_downloading_toast_title);
            mAudioToastSubtitle.setText(R.string.audio_downloading_toast_message);
        } else {
            mAudioToastTitle.setText(R.string.audio_download_on_wifi_toast_title);
            mAudioToastSubtitle.setText(R.string.audio_download_on_wifi_toast_message);
        }

        TranslateAnimation anim = new TranslateAnimation(mAudioToastHolder.getX(), mAudioToastHolder.getX(), -mAudioToastHolder.getHeight(), 0);
        anim.setDuration(TOAST_DOWNLOAD_ANIMATION_DURATION);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mAudioToastHolder.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mAudioToastHolder.startAnimation(anim);

        if (mDownloadToastHandler == null) {
            mDownloadToastHandler = new Handler();
        }
        if (mDownloadToastRunnable == null) {
            mDownloadToastRunnable = new Runnable() {
                @Override
                public void run() {
                    hideDownloadToast();
                }
            };
        }
        mDownloadToastHandler.removeCallbacks(mDownloadToastRunnable);
        mDownloadToastHandler.postDelayed(mDownloadToastRunnable, TOAST_DOWNLOAD_SHOW_TIME);
    }

    /**
     * Cancels the pending hide and drops the runnable so the next show creates a new one; it
     * slides up only when the toast is visible.
     */
    public void hideDownloadToast() {
        if (mDownloadToastRunnable != null && mDownloadToastHandler != null) {
            mDownloadToastHandler.removeCallbacks(mDownloadToastRunnable);
            mDownloadToastRunnable = null;
        }
        if (mAudioToastHolder.getVisibility() == View.VISIBLE) {
            mAudioToastHolder.clearAnimation();
            TranslateAnimation anim = new TranslateAnimation(mAudioToastHolder.getX(), mAudioToastHolder.getX(), 0, -mAudioToastHolder.getHeight());
            anim.setDuration(TOAST_DOWNLOAD_ANIMATION_DURATION);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mAudioToastHolder.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mAudioToastHolder.startAnimation(anim);
        }
    }

    /**
     * Content is always updated. If a toast is already showing (timer set), only the content
     * changes and the existing timer still hides it on schedule, without extending its time.
     */
    public void showToast(int iconRes, int textRes) {
        BaseApplication.getInstance().getColoringUtils().tintToast(mToastView);
        ImageView icon = mToastView.findViewById(R.id.toast_icon);
        TextView label = mToastView.findViewById(R.id.toast_label);

        icon.setImageResource(iconRes);
        label.setText(textRes);

        if (mToastTimer != null) {
            return;
        }

        ScaleAnimation anim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(200);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mToastView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mToastView.clearAnimation();
        mToastView.startAnimation(anim);

        // After 3000 ms the timer thread posts the scale-out to the main looper; the timer
        // reference clears only when that animation ends, which is what allows the next full show.
        mToastTimer = new Timer();
        mToastTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        ScaleAnimation outAnim = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        outAnim.setDuration(200);
                        outAnim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                mToastView.setVisibility(View.GONE);
                                mToastTimer = null;
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                        mToastView.startAnimation(outAnim);
                    }
                });
            }
        }, 3000);
        // An assertive live region makes screen readers announce the toast content.
        mToastView.setAccessibilityLiveRegion(View.ACCESSIBILITY_LIVE_REGION_ASSERTIVE);
    }

    public void showFollowNotificationDialog(String title, String key) {
        // The key is stored before the dialog opens, so onDialogResult can find the Follow when
        // the answer arrives.
        mChangingFollowKey = key;

        String formattedText = getString(R.string.follow_notification_dialog_message);

        getChoiceDialog().showDialog(
                REQUEST_DIALOG_FOLLOW,
                getString(R.string.follow_notification_dialog_title),
                formattedText,
                getString(R.string.follow_notification_dialog_button_positive),
                getString(R.string.follow_notification_dialog_button_negative),
                false
        );
    }

    /**
     * Only one of these is used, depending on useNewNetworkChangeListener, which must give the
     * same answer when registering and unregistering.
     */
    public BroadcastReceiver mOldNetworkChangeReceiver;
    public ConnectivityManager.NetworkCallback mNewNetworkChangeListener;

    private boolean mUserIsLoggedIn = false;

    /**
     * Non-null while the beam listing timer runs; startBeamListingTimer uses it to avoid starting
     * twice.
     */
    private RealmTickRunner mRealmTickRunner;

    /**
     * Every second, the runner's Realm is used to increase the timer of the listing session
     * returned by getBeamListingSessionId, skipping sessions that are missing or no longer valid.
     */
    public void startBeamListingTimer() {
        if (mRealmTickRunner != null) {
            return;
        }

        mRealmTickRunner = new RealmTickRunner(TimeUnit.SECONDS.toMillis(1), new RealmTickRunner.Tick() {
            @Override
            public void onTick(Realm realm) {
                String beamSessionId = BaseActivity.this.getBeamListingSessionId();
                if (beamSessionId != null) {
                    BeamListingSession beamSession = BeamListingSession.find(realm, beamSessionId);
                    if (beamSession != null && beamSession.isValid()) {
                        beamSession.increaseTimer();
                    }
                }
            }

            @Override
            public void onStop() {

            }
        });
        mRealmTickRunner.start(TimeUnit.SECONDS.toMillis(1));
    }

    /**
     * Stops the ticker if running and always tries to finish the listing session.
     */
    public void stopBeamListingTimer() {
        if (mRealmTickRunner != null) {
            mRealmTickRunner.stop();
            mRealmTickRunner = null;
        }

        finishBeamSession();
    }

    /**
     * Does nothing when the screen has no listing session id or the session is not found.
     */
    public void finishBeamSession() {
        String beamSessionId = BaseActivity.this.getBeamListingSessionId();
        if (beamSessionId != null) {
            Realm realm = Realm.getDefaultInstance();
            BeamListingSession beamSession = BeamListingSession.find(realm, beamSessionId);
            if (beamSession != null) {
                beamSession.finishSession(realm);
            }
            realm.close();
        }
    }

    /**
     * Screens with a listing session override this; null disables the listing timer work.
     */
    public String getBeamListingSessionId() {
        return null;
    }

    /**
     * Returning true makes both registration and unregistration use the network callback branch.
     */
    private boolean useNewNetworkChangeListener() {
        return true;
    }

    private void registerNetworkChangeListener() {
        if (useNewNetworkChangeListener()) {
            mNewNetworkChangeListener = new ConnectivityManager.NetworkCallback() {
                // Seeded with the connectivity at registration time, so the first validated
                // capability change on an already connected device does not count as a reconnect.
                private Boolean lastStateWasConnected = NetworkingUtils.isConnected(BaseActivity.this);

                // ConnectivityManager callbacks do not arrive on the main thread, so the offline
                // notification is posted to the UI thread.
                @Override
                public void onLost(Network network) {
                    lastStateWasConnected = false;

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onNetworkConnected(false);
                        }
                    });
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    // A network counts as connected only when it has internet capability and has
                    // been validated.
                    final boolean isConnected = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
                    boolean didStateChanged = isConnected;
                    if (didStateChanged) {
                        // Only if previous state was unknown or offline
                        boolean shouldTriggerChange = (lastStateWasConnected == null || !lastStateWasConnected);
                        if (shouldTriggerChange) {
                            // Connect delay
                            android.os.Handler mainHandler = new android.os.Handler();
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (!isDestroyed() && isActivityResumed()) {
                                            BaseActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    onNetworkConnected(true);
                                                }
                                            });

                                            if (NetworkingUtils.isConnected(BaseActivity.this)) {
                                                BaseApplication.getInstance().launchLoaderAfterConnectionEstablished(BaseActivity.this);
                                            }
                                        }
                                    } catch (Exception ignored) {

                                    }
                                }
                            }, 2000);
                        }
                    }

                    // The latest state is always recorded, including disconnects reported through
                    // capability changes.
                    lastStateWasConnected = isConnected;
                }

                @Override
                public void onAvailable(Network network) {
                }

                @Override
                public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                }
            };
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            // The default network callback follows whichever network is currently the default, so
            // switching from Wi-Fi to mobile is reported as a capability change.
            cm.registerDefaultNetworkCallback(mNewNetworkChangeListener);
        } else {
            mOldNetworkChangeReceiver = new BroadcastReceiver() {
                private Boolean lastStateWasConnected = NetworkingUtils.isConnected(BaseActivity.this);

                @Override
                public void onReceive(final Context context, final Intent intent) {
                    if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        boolean didStateChanged;
                        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                            didStateChanged = !lastStateWasConnected;
                            if (didStateChanged) {
                                boolean shouldTriggerChange = (lastStateWasConnected != null && !lastStateWasConnected);
                                if (shouldTriggerChange && context instanceof BaseActivity) {
                                    android.os.Handler mainHandler = new android.os.Handler();
                                    mainHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!isDestroyed() && isActivityResumed()) {
                                                ((BaseActivity) context).onNetworkConnected(true);

                                                if (NetworkingUtils.isConnected(BaseActivity.this)) {
                                                    BaseApplication.getInstance().launchLoaderAfterConnectionEstablished(context);
                                                }
                                            }
                                        }
                                    }, 4000);
                                }
                                lastStateWasConnected = true;
                            }
                        } else {
                            didStateChanged = lastStateWasConnected;
                            if (didStateChanged && context instanceof BaseActivity) {
                                ((BaseActivity) context).onNetworkConnected(false);
                            }
                            lastStateWasConnected = false;
                        }
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mOldNetworkChangeReceiver, intentFilter);
        }
    }

    /**
     * Removes the same listener kind that was registered. IllegalArgumentException, thrown when
     * the callback or receiver is not registered, is ignored so a repeated or unmatched onStop
     * does not crash.
     */
    public void unregisterNetworkChangeListener() {
        try {
            if (useNewNetworkChangeListener()) {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                cm.unregisterNetworkCallback(mNewNetworkChangeListener);
            } else {
                unregisterReceiver(mOldNetworkChangeReceiver);
            }
        } catch (IllegalArgumentException ignored) {

        }
    }

}
