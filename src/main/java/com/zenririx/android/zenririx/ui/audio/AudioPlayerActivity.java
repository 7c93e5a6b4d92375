/*
 * Screen that plays one post's audio under a collapsing header and lists the posts recommended for
 * it below. Playback is started through MediaSessionService per post id, and its progress comes
 * back as sticky EventBus events that set mIsPreparingAudio, mPostId and the offline flag, which
 * are also saved across recreation. Once audio is prepared, two timers poll the app's shared media
 * player: one refreshes time labels, seek bar and play icon every second, the other hides the
 * spinner once the position moves again. Previous and next walk an app-wide history stack and the
 * first recommendation. Posts are read through a Realm opened in onStart and closed in onStop.
 */
package com.zenririx.android.zenririx.ui.audio;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.splashscreen.SplashScreen;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.AudioRecommendedService;
import com.zenririx.android.zenririx.services.audio.AudioDownloader;
import com.zenririx.android.zenririx.services.posts.PostService;
import com.zenririx.android.zenririx.ui.articles.ArticleDetailActivity;
import com.zenririx.android.zenririx.ui.login.RegisterLauncherActivity;
import com.zenririx.android.zenririx.ui.login.SubscriptionLauncherActivity;
import com.zenririx.android.zenririx.ui.viewholders.ArticleViewHolder;
import com.zenririx.android.zenririx.utils.FontLineHeightFixSpan;
import com.zenririx.android.zenririx.utils.GlideUtils;
import com.zenririx.android.zenririx.utils.StringUtils;
import com.zenririx.android.zenririx.views.BookmarkView;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Also acts as the login handler, so login requests from follow or bookmark actions all open the
 * register screen with the same request code.
 */
public class AudioPlayerActivity extends BaseActivity implements BaseActivity.OpenLoginHandler {

    /**
     * Keys for the state saved in onSaveInstanceState and read back in onCreateActivity.
     */
    private static final String BUNDLE_SCREEN_TITLE = "BUNDLE_SCREEN_TITLE";
    private static final String BUNDLE_PREPARE_STATE = "BUNDLE_PREPARE_STATE";
    private static final String BUNDLE_QUE_NEXT = "BUNDLE_QUE_NEXT";
    private static final String BUNDLE_POST_ID = "BUNDLE_POST_ID";
    private static final String BUNDLE_PLAYING_OFFLINE_AUDIO = "BUNDLE_PLAYING_OFFLINE_AUDIO";
    private static final String BUNDLE_LAST_BUFFERING_POSITION = "BUNDLE_LAST_BUFFERING_POSITION";
    private static final String BUNDLE_CHECK_FOR_BUFFERING = "BUNDLE_CHECK_FOR_BUFFERING";

    /**
     * Intent extra carrying the post id; getIntent writes it and onCreateActivity reads it.
     */
    private static final String PARAM_POST_ID = "postId";

    /**
     * Request codes for screens after which onActivityResult reloads the post.
     */
    private static final int ACTIVITY_SUBSCRIPTION = 1;
    private static final int ACTIVITY_MANUAL_REGISTER_LAUNCHER = 2;
    /**
     * Both values are in milliseconds: the toast slides in or out over 100 and hides itself after
     * 10000.
     */
    private static final int TOAST_DOWNLOAD_ANIMATION_DURATION = 100;
    private static final int TOAST_DOWNLOAD_SHOW_TIME = 10000;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.audio_next)
    ImageView mAudioNext;
    @BindView(R.id.audio_previous)
    ImageView mAudioPrevious;
    @BindView(R.id.audio_play)
    ImageView mAudioPlay;
    @BindView(R.id.audio_progress)
    ProgressWheel mProgress;

    @BindView(R.id.header_holder)
    View mHeaderHolder;
    @BindView(R.id.toolbar_holder)
    View mToolbarHolder;
    @BindView(R.id.recycler)
    RecyclerView mRecycler;
    @BindView(R.id.holder)
    View mHolder;
    @BindView(R.id.audio_controls_holder)
    View mHeaderControlsHolder;
    @BindView(R.id.audio_play_holder)
    FrameLayout mAudioPlayHolder;
    @BindView(R.id.article_bookmark_view)
    public BookmarkView mBookmarkView;
    @BindView(R.id.article_click_holder)
    View mHeaderArticleClickHolder;

    @BindView(R.id.article_title)
    TextView mArticleTitle;
    @BindView(R.id.article_subtitle)
    TextView mArticleAuthor;
    @BindView(R.id.article_image)
    ImageView mArticleImage;
    @BindView(R.id.article_subtitle_icon)
    ImageView mArticleAuthorIcon;
    @BindView(R.id.article_share)
    ImageView mArticleShare;
    @BindView(R.id.audio_download)
    ImageView mAudioDownload;
    @BindView(R.id.audio_seekbar)
    AppCompatSeekBar mSeekBar;

    @BindView(R.id.audio_time_current)
    TextView mTimeCurrent;
    @BindView(R.id.audio_time_left)
    TextView mTimeLeft;

    /**
     * Opened in onStart and closed and nulled in onStop; handlers that read posts check for null
     * or closed before using it.
     */
    private Realm mRealm;
    /**
     * Ids of the posts currently in the recommended list, passed to the article detail screen so
     * it can page through the same posts.
     */
    private ArrayList<String> mLoadedPostsIds;

    /**
     * Sticky event asking this screen to switch to another post's audio; openAudio handles it.
     */
    public static class OpenAudio {
        public String postId;

        public static OpenAudio create(String postId) {
            OpenAudio audio = new OpenAudio();
            audio.postId = postId;
            return audio;
        }
    }

    // views
    private AudioPostsAdapter mAdapter;
    /**
     * Created lazily on first toast; the runnable is nulled on hide so the next show builds a new
     * one.
     */
    private Handler mDownloadToastHandler;
    private Runnable mDownloadToastRunnable;

    private TextView mToastTitle;
    private TextView mToastSubtitle;
    private ImageView mToastIcon;
    private View mToastHolder;

    /**
     * Playback preparation state; ERROR also covers "not started yet", which is why a fresh screen
     * starts with it.
     */
    public enum State {
        PREPARED, PREPARE_IN_PROGRESS, ERROR;
    }

    // state variables
    private String mPostId;

    /**
     * Title of the current post, shown in the toolbar only while the header is collapsed or
     * scrolled fully away.
     */
    private String mScreenTitle;
    /**
     * Measured after layout in showPostData; zero until then, so the scroll listener treats the
     * header as flat until the first post is shown.
     */
    private int mHeaderHeight;
    private int mHeaderControlsHeight;

    /**
     * Starting at ERROR makes the first prepareLastAudioIfNeeded call start preparation instead of
     * reattaching to a player.
     */
    private State mIsPreparingAudio = State.ERROR;
    private Timer mTimer;
    private Timer mBufferingTimer;
    /**
     * Id of the post the next button plays, taken from the first recommendation; null or empty
     * disables the button.
     */
    private String mQueNext;
    /**
     * While true, the scroll listener leaves the header alone so programmatic jumps to the top
     * don't move it.
     */
    private boolean mScrollToTop = false;
    /**
     * Offline audio has no buffering, so the spinner is hidden as soon as it is prepared and not
     * shown after seeks or play.
     */
    private boolean mPlayingOfflineAudio;
    /**
     * Player position seen on the first buffering tick; null means no sample yet, and it is only
     * saved when set because a Bundle int can't hold null.
     */
    private Integer mLastBufferingPosition;
    /**
     * True while the spinner waits for playback to advance; set by showLoading(true) and cleared
     * by the buffering timer.
     */
    private boolean mCheckForBuffering;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen is installed before super.onCreate, as the splash screen library
        // requires.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        ButterKnife.bind(this);
        // Only a fresh start clears the previous-post history; a recreated screen keeps it so the
        // previous button still works after rotation.
        if (savedInstanceState == null) {
            BaseApplication.getInstance().clearAudioQueHistory();
        }

        mToastHolder = findViewById(R.id.audio_toast_holder);
        mToastTitle = mToastHolder.findViewById(R.id.offline_title);
        mToastSubtitle = mToastHolder.findViewById(R.id.offline_subtitle);
        mToastIcon = mToastHolder.findViewById(R.id.offline_icon);
        mToastHolder.setVisibility(View.INVISIBLE);

        mPostId = getIntent().getStringExtra(PARAM_POST_ID);
        // Remembered only on a fresh start; showPostData updates it whenever another post is
        // shown.
        if (savedInstanceState==null) {
            BaseApplication.getInstance().mOpenedArticleIdForSubscription = mPostId;
        }
        if (savedInstanceState != null) {
            mScreenTitle = savedInstanceState.getString(BUNDLE_SCREEN_TITLE);
            mIsPreparingAudio = (State) savedInstanceState.getSerializable(BUNDLE_PREPARE_STATE);
            mQueNext = savedInstanceState.getString(BUNDLE_QUE_NEXT);
            mPostId = savedInstanceState.getString(BUNDLE_POST_ID);
            mPlayingOfflineAudio = savedInstanceState.getBoolean(BUNDLE_PLAYING_OFFLINE_AUDIO);
            // The key is only present when the position was non-null, so a missing key keeps the
            // field null.
            if (savedInstanceState.containsKey(BUNDLE_LAST_BUFFERING_POSITION))
                mLastBufferingPosition = savedInstanceState.getInt(BUNDLE_LAST_BUFFERING_POSITION);
            mCheckForBuffering = savedInstanceState.getBoolean(BUNDLE_CHECK_FOR_BUFFERING);
        }
        // isServiceRunning asks ActivityManager for running services, so this check is made once
        // per creation, not per frame.
        if (mIsPreparingAudio==State.PREPARED && !isServiceRunning()) {
            // playback service is gone, the restored state is stale
            mIsPreparingAudio = State.ERROR;
        }

        setupToolbarWithBack(mToolbar);
        setTitle("");

        mBookmarkView.showDisabledStateAsBlack();
        mBookmarkView.showAsBig();

        mAdapter = new AudioPostsAdapter(this);
        mRecycler.setItemAnimator(null); // no flip animation on refresh
        // This column count is read, but the list is laid out as a single column by the
        // LinearLayoutManager below.
        final int spanCount = getResources().getInteger(R.integer.internal__articles_columns);
        new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.setAdapter(mAdapter);

        showColors();
        updateImageSize();

        // Moves the header against the list: the first item's top offset, padded by the header
        // height, decides whether the header sits fully shown, partly pushed up or pinned with
        // only its controls visible.
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Nothing happens when item 0 is not attached, so far-scrolled positions leave the
                // header where it was last placed.
                LinearLayoutManager llm = (LinearLayoutManager) mRecycler.getLayoutManager();
                if (llm != null && !mScrollToTop) {
                    View mLastItem = llm.findViewByPosition(0);
                    if (mLastItem != null) {
                        int absTop = Math.abs(mLastItem.getTop());
                        // Example with header height 600 and controls height 200: a top of 500
                        // moves the header to -100 and hides the title, and a top of 150 pins it
                        // at -400 with elevation so only the controls stay on screen.
                        if (absTop > mHeaderHeight) {
                            mHeaderHolder.setY(0);
                            setTitle(mScreenTitle);
                            mHeaderHolder.setElevation(0);
                        } else if (absTop > mHeaderControlsHeight) {
                            mHeaderHolder.setY(-(mHeaderHeight - absTop));
                            setTitle(null);
                            mHeaderHolder.setElevation(0);
                        } else {
                            mHeaderHolder.setY(-(mHeaderHeight - mHeaderControlsHeight));
                            setTitle(mScreenTitle);
                            // Setting the toast's Z keeps the download toast drawn above the
                            // now-raised header.
                            mHeaderHolder.setElevation(getResources().getDimensionPixelSize(R.dimen.toolbar_elevation));
                            mToastHolder.setZ(100);
                        }
                    }
                }
            }
        });
        // Starts any pending audio downloads when the screen opens.
        AudioDownloader.downloadAudio(this);
    }

    // whether the playback service is currently running
    private boolean isServiceRunning() {
        // Compares class names of running services with MediaSessionService; on recent Android
        // versions getRunningServices reports only this app's own services, which is all this
        // check needs.
        ActivityManager manager = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (MediaSessionService.class.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The order of keys does not matter, but each one written here is read back in
        // onCreateActivity.
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_SCREEN_TITLE, mScreenTitle);
        outState.putSerializable(BUNDLE_PREPARE_STATE, mIsPreparingAudio);
        outState.putString(BUNDLE_QUE_NEXT, mQueNext);
        outState.putString(BUNDLE_POST_ID, mPostId);
        outState.putBoolean(BUNDLE_PLAYING_OFFLINE_AUDIO, mPlayingOfflineAudio);
        outState.putBoolean(BUNDLE_CHECK_FOR_BUFFERING, mCheckForBuffering);
        if (mLastBufferingPosition!=null)
            outState.putInt(BUNDLE_LAST_BUFFERING_POSITION, mLastBufferingPosition);
    }

    @Override
    public NavigationMode getNavigationMode() {
        return NavigationMode.X;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Timers are cancelled on every destroy, including rotation, because their tasks post to
        // this activity instance.
        cancelTimers();
        // Only a real finish stops playback and clears the shared subscription post and history; a
        // configuration change keeps them for the recreated screen.
        if (isFinishing()) {
            MediaSessionService.stop(this);
            BaseApplication.getInstance().mOpenedArticleIdForSubscription = null;
            BaseApplication.getInstance().clearAudioQueHistory();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from subscription or registration may change access, so the post is fetched
        // again if it is missing or stale.
        if (requestCode == ACTIVITY_SUBSCRIPTION || requestCode == ACTIVITY_MANUAL_REGISTER_LAUNCHER)
            loadPostIfNeeded();
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();
        // Reapplies tints, rebinds all rows so holders pick day or night backgrounds, and
        // recolours the icons that depend on state.
        refreshColors();
        mAdapter.notifyDataSetChanged();
        showBookmark();
        evaluateNextPreviousIcons();
        // Uses its own short-lived Realm because mRealm may be closed when night mode changes.
        Realm realm = Realm.getDefaultInstance();
        Post post = Post.find(realm, mPostId);
        if (post != null)
            showDownloadIcon(post);
        realm.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering delivers any sticky events posted while the screen was paused; each handler
        // removes its event so it is not delivered again.
        EventBus.getDefault().register(this);
        loadPostIfNeeded();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opened here and closed in onStop, so Realm reads in onResume and onPostResume find it
        // open.
        mRealm = Realm.getDefaultInstance();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after onResume so views are bound and mRealm is open before playback state is
        // restored.
        prepareLastAudioIfNeeded();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
        // List items hold Post objects read through mRealm, so the list is dropped when that
        // instance is closed.
        mAdapter.clearData();
    }

    @Override
    public void onNetworkConnected(boolean isConnected) {
        super.onNetworkConnected(isConnected);
        // Losing and regaining the network may have failed a preparation, so reconnecting retries
        // it.
        if (isConnected)
            prepareLastAudioIfNeeded();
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

    @OnClick(R.id.article_share)
    void onShareClick() {
        Post post = Post.find(mRealm, mPostId);
        if (post != null)
            showSharePost(post);
    }

    @OnClick(R.id.audio_download)
    void onDownloadClick() {
        // Logs an analytics event for every tap, whether or not the download is allowed.
        BaseApplication.getInstance().getAnalyticsTrackers().logAudioEvents("stiahnutie_offline", mPostId);

        // Users without download rights are sent to the subscription screen instead, with
        // ACTIVITY_SUBSCRIPTION so the post is reloaded on return.
        if (BaseApplication.getInstance().getSubscriptionsData().canDownloadAudio()) {
            Post post = Post.find(mRealm, mPostId);
            if (post != null) {
                // Toggles the post's download mark; true means a download was just requested,
                // false that it was unmarked, which hides the toast.
                boolean startedDownload = post.onAudioDownloadClick();
                showDownloadIcon(post);
                AudioDownloader.downloadAudio(this);
                if (startedDownload)
                    showDownloadToast();
                else
                    hideDownloadToast();
            }
        } else {
            SubscriptionLauncherActivity.startActivity(this,
                    false,
                    ACTIVITY_SUBSCRIPTION);
        }
    }

    @OnClick(R.id.audio_play)
    void onPlayClick() {
        // ERROR retries preparation, PREPARED toggles play and pause, and taps during
        // PREPARE_IN_PROGRESS are ignored.
        if (mIsPreparingAudio == State.ERROR)
            prepareLastAudioIfNeeded();
        else if (mIsPreparingAudio == State.PREPARED) {
            boolean playing = playOrPause();
            // Notifies the service that playback changed so it can update its session.
            BaseApplication.postOnMain(new MediaSessionService.PlaybackChange());
            // Streaming playback shows the spinner until the buffering timer sees the position
            // move.
            if (playing && !mPlayingOfflineAudio)
                showLoading(true);
        }
    }

    @OnClick(R.id.audio_next)
    void onNextClick() {
        // Ignores taps after onStop, because switching posts reads from mRealm.
        if (mRealm == null || mRealm.isClosed())
            return;

        playNextAudio();
        // The event is logged with the new post id, since playNextAudio has already changed
        // mPostId.
        BaseApplication.getInstance().getAnalyticsTrackers().logAudioEvents("ďalší_track", mPostId);
    }

    @OnClick(R.id.audio_previous)
    void onPreviousClick() {
        if (mRealm == null || mRealm.isClosed())
            return;

        // Expects a non-empty history; evaluateNextPreviousIcons disables this button when the
        // history is empty.
        playPreviousAudio();
        BaseApplication.getInstance().getAnalyticsTrackers().logAudioEvents("predchádzajúci_track", mPostId);
    }

    @OnClick(R.id.article_click_holder)
    void onPlayingArticleClick() {
        ArticleDetailActivity.startActivity(this, mPostId);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlaylistLoaded(AudioRecommendedService.AudioRecomendedServiceResponse response) {
        // Responses for other posts are dropped, so a slow recommendation load cannot overwrite
        // the current post's list.
        if (response.isOk() && response.postId.equals(mPostId)) {
            showRecommends(mPostId, true);
        }
        EventBus.getDefault().removeStickyEvent(response);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlaybackLocked(MediaSessionService.PlaybackLocked response) {
        // Playback hit a locked section, so the subscription screen opens with an audio-specific
        // title.
        SubscriptionLauncherActivity.startActivity(this,
                false,
                ACTIVITY_SUBSCRIPTION,
                getString(R.string.subscription_launcher_title_audio));
        EventBus.getDefault().removeStickyEvent(response);
        showLoading(false);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlaybackPrepare(MediaSessionService.PlaybackPrepare response) {
        // The service reports which post it is preparing, so the screen follows that id and not
        // its own.
        mPostId = response.postId;
        mIsPreparingAudio = response.mIsPreparingAudio;
        // Null means the event carries no offline information, so the previous flag is kept.
        if (response.playingOfflineAudio!=null)
            mPlayingOfflineAudio = response.playingOfflineAudio;
        // Asks the next showPostData layout pass to bring the list back to the top for the new
        // post.
        mScrollToTop = true;

        Post post = Post.find(mRealm, mPostId);

        showPostData(post);
        evaluateNextPreviousIcons();
        loadRecommends();
        updateTimes();

        // While preparing or after an error the seek bar is disabled and its listener removed, so
        // no seek reaches an unprepared player.
        if (response.mIsPreparingAudio == State.PREPARE_IN_PROGRESS) {
            showLoading(true);
            mSeekBar.setOnSeekBarChangeListener(null);
            mSeekBar.setEnabled(false);
        } else if (response.mIsPreparingAudio == State.ERROR) {
            showLoading(false);
            evaluatePlayButton();
            mSeekBar.setOnSeekBarChangeListener(null);
            mSeekBar.setEnabled(false);
        } else {
            // PREPARED starts the timers and enables seeking.
            onAudioPreparedFromListener();
        }
        EventBus.getDefault().removeStickyEvent(response);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void openAudio(AudioPlayerActivity.OpenAudio response) {
        // Opening the post that is already playing does not restart it; the header is still
        // brought back to the top.
        if (!mPostId.equals(response.postId))
            playAudio(response.postId);
        forceHeaderToTop();
        EventBus.getDefault().removeStickyEvent(response);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPostLoaded(PostService.PostResponse response) {
        // Only a successful load of the current post redraws the header; other responses are just
        // removed.
        if (response.postId.equals(mPostId)) {
            if (response.isOk()) {
                Post post = Post.find(mRealm, mPostId);
                showPostData(post);
            }
        }
        EventBus.getDefault().removeStickyEvent(response);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowLoadingAfterSeek(MediaSessionService.PlaybackLoadingAfterSeek response) {
        // Offline audio seeks without buffering, so only streaming shows the spinner.
        if (!mPlayingOfflineAudio)
            showLoading(true);
        EventBus.getDefault().removeStickyEvent(response);
    }

    private void showDownloadToast() {
        // Chooses the text by whether downloading is allowed right now; otherwise the Wi-Fi
        // waiting text is shown.
        if (BaseApplication.getInstance().getSharedPrefsData().canDownloadAudio(this)) {
            mToastTitle.setText(R.string.audio_downloading_toast_title);
            mToastSubtitle.setText(R.string.audio_downloading_toast_message);
        } else {
            mToastTitle.setText(R.string.audio_download_on_wifi_toast_title);
            mToastSubtitle.setText(R.string.audio_download_on_wifi_toast_message);
        }

        //animate in
        TranslateAnimation anim = new TranslateAnimation(
                mToastHolder.getX(),  mToastHolder.getX(),
                -mToastHolder.getHeight(), 0);
        // The slide starts one toast height above its place and ends at it; the toast becomes
        // visible when the animation starts.
        anim.setDuration(TOAST_DOWNLOAD_ANIMATION_DURATION);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mToastHolder.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mToastHolder.startAnimation(anim);
        // Handler and runnable are reused across repeated shows.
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

        // Removing first means a second tap restarts the 10-second window instead of queuing a
        // second hide.
        mDownloadToastHandler.removeCallbacks(mDownloadToastRunnable);
        mDownloadToastHandler.postDelayed(mDownloadToastRunnable, TOAST_DOWNLOAD_SHOW_TIME);
    }

    private void hideDownloadToast() {
        // Cancels the pending auto-hide; nulling the runnable makes the next show create a fresh
        // one.
        if (mDownloadToastRunnable != null && mDownloadToastHandler != null) {
            mDownloadToastHandler.removeCallbacks(mDownloadToastRunnable);
            mDownloadToastRunnable = null;
        }
        // An already hidden toast is left alone, so hiding twice does not replay the slide-out.
        if (mToastHolder.getVisibility() == View.VISIBLE) {
            //animate out
            mToastHolder.clearAnimation();
            TranslateAnimation anim = new TranslateAnimation(
                    mToastHolder.getX(), mToastHolder.getX(),
                    0, -mToastHolder.getHeight());
            anim.setDuration(TOAST_DOWNLOAD_ANIMATION_DURATION);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    mToastHolder.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                }
            });

            mToastHolder.startAnimation(anim);
        }
    }

    private void loadPostIfNeeded() {
        // After onStop there is no Realm to check, so nothing is requested.
        if (mRealm == null || mRealm.isClosed())
            return;

        //load post if needed
        Post post = Post.find(mRealm, mPostId);
        // Missing posts and posts marked for reload are fetched; the result arrives through
        // onPostLoaded.
        if (post == null || post.shouldReloadPost())
            PostService.load(this, mPostId);
    }

    private void prepareLastAudioIfNeeded() {
        // Looked up first so the header is shown in both branches, after the state handling.
        Post post = Post.find(mRealm, mPostId);

        // ERROR starts preparation again; any other state means the service already has this
        // audio, so the screen reattaches timers and controls to it.
        if (mIsPreparingAudio == State.ERROR)
            prepareAudio();
        else {
            // The spinner stays while preparing, or while playing and still waiting for the
            // position to advance after buffering.
            showLoading(mIsPreparingAudio == State.PREPARE_IN_PROGRESS || (BaseApplication.getInstance().getMediaPlayer().isPlaying() && mCheckForBuffering));
            onAudioPrepared();
            updateTimes();
            evaluatePlayButton();
        }
        showPostData(post);
    }

    private void playAudio(String postId) {
        // The current post is pushed on the history stack before switching, so previous returns to
        // it.
        BaseApplication.getInstance().getAudioQueHistory().add(mPostId);
        mPostId = postId;
        mQueNext = null;
        playPostAudio();
    }

    private void playNextAudio() {
        // Example: history [A], current B, next C gives history [A, B] and current C; previous
        // then restores B and leaves [A].
        BaseApplication.getInstance().getAudioQueHistory().add(mPostId);
        mPostId = mQueNext;
        mQueNext = null;
        playPostAudio();
    }

    private void playPreviousAudio() {
        // Pops the last history entry into mPostId; the current post is not pushed, so the stack
        // only shrinks here.
        mPostId = BaseApplication.getInstance().getAudioQueHistory().get(BaseApplication.getInstance().getAudioQueHistory().size() - 1);
        BaseApplication.getInstance().getAudioQueHistory().remove(BaseApplication.getInstance().getAudioQueHistory().size() - 1);
        // Cleared until the new post's recommendations arrive and set it again.
        mQueNext = null;
        playPostAudio();
    }

    private void playPostAudio() {
        Post post = Post.find(mRealm, mPostId);
        // Preparation starts before the header is drawn, so the spinner and saved times show at
        // once; the post is fetched last if it is not stored yet.
        prepareAudio();
        showPostData(post);
        evaluateNextPreviousIcons();
        loadPostIfNeeded();
    }

    private void loadRecommends() {
        // The result comes back as an AudioRecomendedServiceResponse handled by onPlaylistLoaded.
        AudioRecommendedService.load(this, mPostId);
    }

    private void showRecommends(String postId, boolean excludeFromEvent) {
        if (mRealm == null || mRealm.isClosed())
            return;

        // Refreshes so posts written by the recommendation service are visible in this instance.
        mRealm.refresh();

        Post post = Post.find(mRealm, postId);
        if (post != null) {
            RealmList<Post> posts = post.getAudioRecommends();
            // An event always rebuilds the list, even when empty; a layout pass with no
            // recommendations keeps the current list and next id.
            if (!posts.isEmpty() || excludeFromEvent) {
                // Reset together with the list, so the ids passed to the article detail match the current list.
                mLoadedPostsIds = new ArrayList<>();
                List<ListItem> postList = new ArrayList<>();
                // The list is always header, then one row per post, then footer; for three
                // recommendations that is five items.
                postList.add(ListItem.createForHeader(getString(R.string.audio_posts_title)));
                for (Post p : posts) {
                    mLoadedPostsIds.add(p.getId());
                    postList.add(ListItem.createForPost(p));
                }
                postList.add(ListItem.createForFooter());
                mAdapter.setData(postList);

                // The first recommendation becomes the next track; with none the next button is
                // disabled.
                if (!posts.isEmpty())
                    mQueNext = posts.get(0).getId();
                else
                    mQueNext = null;
            }
            evaluateNextPreviousIcons();
        }
    }

    private void evaluateNextPreviousIcons() {
        // TextUtils.isEmpty treats null and "" the same, so either disables next.
        boolean hasQueNext = !TextUtils.isEmpty(mQueNext);
        boolean hasQuePrevious = !BaseApplication.getInstance().getAudioQueHistory().isEmpty();

        if (hasQueNext) {
            ColoringUtils.tintBlackIcon(mAudioNext);
            mAudioNext.setEnabled(true);
        } else {
            ColoringUtils.tintGrayIcon(mAudioNext);
            mAudioNext.setEnabled(false);
        }

        if (hasQuePrevious) {
            ColoringUtils.tintBlackIcon(mAudioPrevious);
            mAudioPrevious.setEnabled(true);
        } else {
            ColoringUtils.tintGrayIcon(mAudioPrevious);
            mAudioPrevious.setEnabled(false);
        }
    }

    /**
     * @return true if really started playing
     */
    private boolean playOrPause() {
        // Stays false unless play is requested, so the catch returns true only when the failure
        // came after the play call.
        boolean isPlaying = false;
        try {
            // Playing pauses and logs an event; paused starts playback, passing the post's lock
            // time.
            if (BaseApplication.getInstance().getMediaPlayer().isPlaying()) {
                BaseApplication.getInstance().getMediaPlayer().pause();
                BaseApplication.getInstance().getAnalyticsTrackers().logAudioEvents("pauza_prehrávania", mPostId);
            } else {
                MediaSessionHelper.onPlayClick(MediaSessionHelper.getLockTime(mPostId));
                isPlaying = true;
            }
            MediaSessionHelper.updateSession();
            evaluatePlayButton();
            return isPlaying;
        } catch (Exception e) {
            // The exception is printed and swallowed, so the caller still posts the playback
            // change.
            e.printStackTrace();
            return isPlaying;
        }
    }

    private void evaluatePlayButton() {
        // ERROR always shows play so a tap can retry; otherwise the icon follows the player's
        // state.
        if (mIsPreparingAudio == State.ERROR)
            mAudioPlay.setImageResource(R.drawable.ic_audio_play);
        else if (BaseApplication.getInstance().getMediaPlayer().isPlaying()) {
            mAudioPlay.setImageResource(R.drawable.ic_audio_pause);
        } else {
            // A null lock time means the post has no locked part.
            Integer lockTime = MediaSessionHelper.getLockTime(mPostId);
            // Example: with lock time 60000 and a paused position of 60000 the lock icon shows,
            // and at 59999 the play icon shows.
            if (lockTime != null && BaseApplication.getInstance().getMediaPlayer().getCurrentPosition() >= lockTime) {
                mAudioPlay.setImageResource(R.drawable.ic_audio_lock);
            } else {
                mAudioPlay.setImageResource(R.drawable.ic_audio_play);
            }
        }
    }

    private void refreshColors() {
        // Colours are stateless here, so a refresh just reapplies them all.
        showColors();
    }

    private void showColors() {
        mToolbar.setElevation(0);
        ColoringUtils.tintToolbar(this, mToolbar);
        ColoringUtils.tintScreenBackground(mHolder);
        ColoringUtils.tintScreenBackground(mToolbarHolder);
        ColoringUtils.tintScreenBackground(mHeaderHolder);
        ColoringUtils.tintTextBlack(mArticleTitle);
        ColoringUtils.tintTextGray(mArticleAuthor);
        ColoringUtils.tintTextGray(mTimeCurrent);
        ColoringUtils.tintTextGray(mTimeLeft);
        ColoringUtils.tintBlackIcon(mArticleShare);
        ColoringUtils.tintBlackIcon(mAudioNext);
        ColoringUtils.tintBlackIcon(mAudioPrevious);
        ColoringUtils.tintBlackIcon(mAudioPlay);
        ColoringUtils.ripple(mAudioDownload);
        ColoringUtils.ripple(mArticleShare);
        ColoringUtils.rippleCircle(mAudioNext);
        ColoringUtils.rippleCircle(mAudioPrevious);
        ColoringUtils.tintProgress(mProgress);
        ColoringUtils.ripple(mHeaderArticleClickHolder);
        // The toast, play button background and seek bar have no tint helper, so each picks a day
        // or night resource from isDarkModeActive.
        mToastHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.color.offline_bckg_dark : R.color.offline_bckg);
        mToastTitle.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.offline_title_dark : R.color.offline_title));
        mToastSubtitle.setTextColor(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.offline_subtitle_dark : R.color.offline_subtitle));
        mToastIcon.setImageResource(R.drawable.ic_download);
        mToastIcon.setColorFilter(getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.offline_subtitle_dark : R.color.offline_subtitle), PorterDuff.Mode.SRC_IN);
        mAudioPlayHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.audio_play_bckg_dark : R.drawable.audio_play_bckg);
        mSeekBar.setThumb(getResources().getDrawable(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.seekbar_thumb_night_small : R.drawable.seekbar_thumb_small));
        mSeekBar.setProgressDrawable(getResources().getDrawable(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.seekbar_night : R.drawable.seekbar));
    }

    private void showPostData(Post post) {
        // post not stored yet; it is shown once loaded
        if (post == null)
            return;
        // Tracks the shown post so the subscription flow knows which post is open.
        BaseApplication.getInstance().mOpenedArticleIdForSubscription = post.getId();
        final String postId = post.getId();

        // The author icon and post image are hidden when no URL is available, so the header
        // collapses around them.
        String authorIconUrl = post.getIconUrl(this);
        if (!TextUtils.isEmpty(authorIconUrl)) {
            mArticleAuthorIcon.setVisibility(View.VISIBLE);
            GlideUtils.showCircleImage(this, mArticleAuthorIcon, authorIconUrl);
        } else {
            mArticleAuthorIcon.setVisibility(View.GONE);
        }

        mArticleAuthor.setText(post.getAuthorsString());

        mScreenTitle = post.getTitle();
        FontLineHeightFixSpan.setText(mArticleTitle, post.getTitle());

        // Image URL is requested for the header image size in pixels.
        final int size = getResources().getDimensionPixelSize(R.dimen.audio_player_image_size);
        final String imageUrl = post.getImageForHtml(size);
        if (!TextUtils.isEmpty(imageUrl)) {
            mArticleImage.setVisibility(View.VISIBLE);
            GlideUtils.showImageWithRoundedCorners(this,
                    mArticleImage,
                    imageUrl,
                    getResources().getDimensionPixelSize(R.dimen.corner_radius_big));
        } else {
            mArticleImage.setVisibility(View.GONE);
        }

        showBookmark();
        showDownloadIcon(post);

        // Posted so sizes are measured after layout; reading them directly would return the old or
        // zero heights.
        mHeaderHolder.post(new Runnable() {
            @Override
            public void run() {
                // The same heights drive the scroll listener's three header positions.
                mHeaderHeight = mHeaderHolder.getHeight();
                mHeaderControlsHeight = mHeaderControlsHolder.getHeight();

                int bottomPadding = getResources().getDimensionPixelSize(R.dimen.default_padding);
                int sidePadding = getResources().getDimensionPixelSize(R.dimen.audio_list_padding);
                // Top padding equal to the header height keeps the first row below the header at
                // rest.
                mRecycler.setPadding(sidePadding, mHeaderHeight, sidePadding, bottomPadding);

                //show recommends even if data has been updated from service
                showRecommends(postId, false);

                // After a post change the list returns to the top: nearby positions scroll
                // smoothly, distant ones jump.
                if (mScrollToTop) {
                    LinearLayoutManager llm = (LinearLayoutManager) mRecycler.getLayoutManager();
                    // Example: if row 4 is first visible the list scrolls smoothly; if row 12 is
                    // first it jumps.
                    if (llm.findFirstVisibleItemPosition() < 9) {
                        mRecycler.smoothScrollToPosition(0);
                        mScrollToTop = false;
                    } else {
                        // The flag stays true for 500 ms so the scroll listener does not move the
                        // header during the jump.
                        mRecycler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mScrollToTop = false;
                            }
                        }, 500);
                        forceHeaderToTop();
                    }
                }
            }
        });
    }

    private void forceHeaderToTop() {
        // Jumps without animation and sets the header fully shown, matching the list at its top.
        mRecycler.scrollToPosition(0);
        mHeaderHolder.setY(0);
        mHeaderHolder.setElevation(0);
    }

    private void showBookmark() {
        ArticleViewHolder.setupBookmarkIcon(mBookmarkView, mPostId, false);
    }

    private void showDownloadIcon(Post post) {
        // Marked posts get the primary tint, others the plain black tint, so the icon shows the
        // download mark.
        if (post.isAudioMarkedToDownload()) {
            ColoringUtils.tintPrimaryIcon(mAudioDownload);
        } else {
            ColoringUtils.tintBlackIcon(mAudioDownload);
        }
    }

    private void prepareAudio() {
        // Uses the application context, so the start does not depend on this activity instance.
        MediaSessionService.start(getApplicationContext(), mPostId);
        updateTimes();
        showLoading(true);

        // Preparing a post brings the list back to the top once its header is laid out.
        mScrollToTop = true;
        loadRecommends();
    }

    private void onAudioPreparedFromListener() {
        mIsPreparingAudio = State.PREPARED;
        onAudioPrepared();
        evaluatePlayButton();
        // Streaming keeps the spinner until the buffering timer sees playback move.
        if (mPlayingOfflineAudio)
            showLoading(false);
    }

    private void showLoading(boolean isLoading) {
        if (isLoading) {
            // Showing the spinner arms buffering detection and drops the old position, so the next
            // sample is taken fresh.
            mCheckForBuffering = true;
            mLastBufferingPosition = null;
            mProgress.setVisibility(View.VISIBLE);
            mAudioPlay.setVisibility(View.GONE);
        } else {
            mProgress.setVisibility(View.GONE);
            mAudioPlay.setVisibility(View.VISIBLE);
        }
    }

    private void onAudioPrepared() {
        updateTimes();

        // The seek bar range is the player's duration, so progress values map directly to seek
        // positions.
        mSeekBar.setMax(BaseApplication.getInstance().getMediaPlayer().getDuration());

        // Each call replaces the timers, so repeated preparation does not leave old timers
        // running.
        if (mTimer != null)
            mTimer.cancel();
        mTimer = new Timer();
        // First tick after 1000 and then every 1000; work is moved to the UI thread because Timer
        // runs tasks on its own thread.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Times are read from the player only when PREPARED; the play icon is
                        // updated on every tick.
                        if (mIsPreparingAudio == State.PREPARED)
                            updateTimes();
                        evaluatePlayButton();
                    }
                });
            }
        }, 1000, 1000);
        mSeekBar.setEnabled(true);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A seek below 2000 clears this post's saved progress, so the post counts as
                // started from the beginning.
                if (seekBar.getProgress() < 2000)
                    BaseApplication.getInstance().mAudioProgressData.remove(mPostId); // seeked to the start, drop the saved position
                // The seek goes through MediaSessionHelper with the bar's value, and the labels
                // are updated right away.
                MediaSessionHelper.seekToPosition(seekBar.getProgress());
                updateTimes();
            }
        });

        // Same replacement rule as the progress timer.
        if (mBufferingTimer != null)
            mBufferingTimer.cancel();
        mBufferingTimer = new Timer();
        // Runs immediately and then every 100 to detect when playback resumes after buffering.
        mBufferingTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // While not checking, the stored position is cleared so a later check
                        // starts from a fresh sample.
                        if (mCheckForBuffering) {
                            MediaSessionHelper.updateSession();
                            // The first tick stores the position; a later tick that sees a larger
                            // one ends buffering, for example 5000 stored and 5100 read.
                            if (mLastBufferingPosition==null)
                                mLastBufferingPosition = BaseApplication.getInstance().getMediaPlayer().getCurrentPosition();
                            else if (BaseApplication.getInstance().getMediaPlayer().getCurrentPosition()>mLastBufferingPosition
                                    && mProgress.getVisibility() == View.VISIBLE) {
                                // Hides the spinner only if it is showing, then stops checking
                                // until showLoading(true) arms it again.
                                showLoading(false);
                                evaluatePlayButton();
                                mCheckForBuffering = false;
                                mLastBufferingPosition = null;
                            }
                        } else
                            mLastBufferingPosition = null;
                    }
                });
            }
        }, 0, 100);
    }

    private void updateTimes() {
        int progress;
        int totalDuration;

        // PREPARED reads the live player; otherwise saved progress for this post is shown, or
        // zeros if there is none.
        if (mIsPreparingAudio == State.PREPARED) {
            progress = BaseApplication.getInstance().getMediaPlayer().getCurrentPosition();
            totalDuration = BaseApplication.getInstance().getMediaPlayer().getDuration();
            mTimeCurrent.setText(StringUtils.getFormattedTime(progress));
            mTimeLeft.setText("- " + StringUtils.getFormattedTime(totalDuration - progress));
            mSeekBar.setMax(totalDuration);
            mSeekBar.setProgress(progress);
        } else {
            // Saved progress lets the screen show where a post was left before its audio is
            // prepared.
            BaseApplication.AudioProgressData data = BaseApplication.getInstance().mAudioProgressData.get(mPostId);
            if (data != null) {
                progress = data.latestPosition;
                mTimeCurrent.setText(StringUtils.getFormattedTime(progress));
                totalDuration = data.duration;
                // Remaining time is duration minus position: a position of 65000 with a duration
                // of 300000 shows 235000 as remaining.
                progress = totalDuration - progress;
                mTimeLeft.setText("- " + StringUtils.getFormattedTime(progress));
                mSeekBar.setMax(data.duration);
                mSeekBar.setProgress(data.latestPosition);
            } else {
                // With no data the bar's maximum is 0, so the thumb sits at the start.
                mTimeCurrent.setText("00:00");
                mTimeLeft.setText("00:00");
                mSeekBar.setMax(0);
                mSeekBar.setProgress(0);
            }
        }
    }

    private void updateImageSize() {
        // Only phones in portrait are checked; tablets and landscape keep the layout's image size.
        if (!BaseApplication.getInstance().isRunningOnTablet()) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int height = displayMetrics.heightPixels;
                // Screens shorter than this threshold get the smaller square image so the header
                // leaves room for the list.
                if (height < getResources().getDimensionPixelSize(R.dimen.audio_min_header_height_for_big_image)) {
                    //set small imageview size
                    ViewGroup.LayoutParams params = mArticleImage.getLayoutParams();
                    params.height = getResources().getDimensionPixelSize(R.dimen.audio_small_image);
                    params.width = getResources().getDimensionPixelSize(R.dimen.audio_small_image);
                    mArticleImage.setLayoutParams(params);
                }
            }
        }

    }

    private void cancelTimers() {
        // Either timer may still be null if audio was never prepared.
        if (mTimer != null)
            mTimer.cancel();
        if (mBufferingTimer!=null)
            mBufferingTimer.cancel();
    }

    /**
     * Adapter for the recommended list; it relies on the header, posts and footer order built by
     * showRecommends.
     */
    public class AudioPostsAdapter extends RecyclerView.Adapter {
        private final Context mContext;
        /**
         * Null until showRecommends sets it and again after clearData; getItemCount then reports 0
         * so no other method reads it.
         */
        private List<ListItem> mData;

        public AudioPostsAdapter(Context context) {
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Any type other than header or footer gets a post row.
            if (viewType == ListItem.VIEW_TYPE_HEADER) {
                view = LayoutInflater.from(mContext).inflate(R.layout.listitem_audio_post_header, parent, false);
                return new HeaderViewHolder(view);
            } else if (viewType == ListItem.VIEW_TYPE_FOOTER) {
                view = LayoutInflater.from(mContext).inflate(R.layout.listitem_audio_post_footer, parent, false);
                return new FooterViewHolder(view);
            } else {
                view = LayoutInflater.from(mContext).inflate(R.layout.listitem_audio_post_item, parent, false);
                return new PostViewHolder(view);
            }

        }

        @Override
        public int getItemViewType(int position) {
            ListItem item = mData.get(position);
            return item.viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final int viewType = getItemViewType(position);
            ListItem item = mData.get(position);
            if (viewType == ListItem.VIEW_TYPE_HEADER) {
                ((HeaderViewHolder) holder).show(item.headerName);
            } else if (viewType == ListItem.VIEW_TYPE_FOOTER) {
                ((FooterViewHolder) holder).show();
            } else if (viewType == ListItem.VIEW_TYPE_POST) {
                PostViewHolder postViewHolder = (PostViewHolder) holder;
                final Post post = item.post;
                // Tapping a row's audio control switches playback to that post through the history
                // stack.
                final View.OnClickListener onClickAudioListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playAudio(post.getId());
                    }
                };
                postViewHolder.viewHolder.show(mContext,
                        post.getTitle(),
                        post.getImageUrl(mContext, 0),
                        post.getIconUrl(mContext),
                        post.getAuthorsString(),
                        false,
                        post.isRead(),
                        0,
                        post.getAudio(),
                        post.getId(),
                        onClickAudioListener,
                        null,
                        null,
                        post.isBlog());
                // Rows between header and footer use the middle background, so header, rows and
                // footer draw as one card.
                postViewHolder.viewHolder.holder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.audio_post_bckg_middle_dark : R.drawable.audio_post_bckg_middle);
                postViewHolder.showDivider();
                // Tapping the row opens the article with the list's ids, so the detail screen can
                // page through these posts.
                postViewHolder.viewHolder.clickHolder.setOnClickListener(v -> {
                    ArticleDetailActivity.startActivity((AppCompatActivity) mContext, post.getId(), mLoadedPostsIds);
                });
                ArticleViewHolder.setupBookmarkIcon(postViewHolder.viewHolder.bookmarkView, post.getId(), false);
            }
        }

        @Override
        public int getItemCount() {
            if (mData != null)
                return mData.size();
            else
                return 0;
        }

        /**
         * Replaces the whole list; the RecyclerView's item animator is off, so the refresh has no
         * animation.
         */
        public void setData(List<ListItem> data) {
            mData = data;
            notifyDataSetChanged();
        }

        /**
         * Called from onStop so no rows keep Post objects after mRealm closes.
         */
        public void clearData() {
            mData = null;
            notifyDataSetChanged();
        }

        /**
         * Header row: sets the section title and the top card background for the current mode.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.header_name)
            TextView headerName;
            @BindView(R.id.header_holder)
            View holder;

            public HeaderViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }

            public void show(String headerText) {
                headerName.setText(headerText);
                holder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.audio_post_bckg_top_dark : R.drawable.audio_post_bckg_top);
            }
        }

        /**
         * Post row: the shared article row binds its content, while this holder only adds the
         * divider.
         */
        public class PostViewHolder extends RecyclerView.ViewHolder {
            ArticleViewHolder viewHolder;
            @BindView(R.id.article_divider)
            View divider;

            public PostViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
                // The same inflated view is wrapped by the shared article row holder, which binds
                // the title, image and bookmark.
                viewHolder = new ArticleViewHolder(view);
            }

            void showDivider() {
                divider.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.color.divider_for_gray_dark : R.color.divider_for_gray);
                divider.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Footer row: grey logo on the bottom card background.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.footer_holder)
            View holder;
            @BindView(R.id.footer_logo)
            ImageView footerLogo;

            public FooterViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }

            public void show() {
                ColoringUtils.tintGrayIcon(footerLogo);
                holder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.audio_post_bckg_bottom_dark : R.drawable.audio_post_bckg_bottom);
            }
        }
    }

    /**
     * One row of the recommended list; only the field for its view type is set, the others stay
     * null.
     */
    public static class ListItem {
        public static final int VIEW_TYPE_HEADER = 0;
        public static final int VIEW_TYPE_POST = 1;
        public static final int VIEW_TYPE_FOOTER = 3;

        int viewType;
        Post post;
        String headerName;

        public static ListItem createForPost(Post post) {
            ListItem item = new ListItem();
            item.post = post;
            item.viewType = VIEW_TYPE_POST;
            return item;
        }

        public static ListItem createForHeader(String headerName) {
            ListItem item = new ListItem();
            item.headerName = headerName;
            item.viewType = VIEW_TYPE_HEADER;
            return item;
        }

        public static ListItem createForFooter() {
            ListItem item = new ListItem();
            item.viewType = VIEW_TYPE_FOOTER;
            return item;
        }
    }

    /**
     * The post id passed here is read in onCreateActivity as the first post to play.
     */
    public static Intent getIntent(Context context, String postId) {
        Intent intent = new Intent(context, AudioPlayerActivity.class);
        intent.putExtra(PARAM_POST_ID, postId);
        return intent;
    }

    /**
     * Starts the player screen from any context for the given post id.
     */
    public static void startActivity(Context context, String postId) {
        context.startActivity(getIntent(context, postId));
    }

    @Override
    public int getLayoutXml() {
        // Layout inflated for this screen; its ids must match every @BindView field above.
        return R.layout.activity_audio_player;
    }

}
