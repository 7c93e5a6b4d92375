/*
 * Runs the full-screen audio player: a collapsible header with the playing article's image, title,
 * transport buttons, seek bar and speed and sleep-timer controls floats above a RecyclerView that
 * lists the user's own queue and then a recommended queue. Playback itself lives in the
 * application-wide AudioManager; this activity reads its state (playing post id, preparation
 * state, media player position, history, sleep timer) and pushes user choices back into it. Sticky
 * EventBus events, registered in onResume and removed after handling, drive list rebuilds through
 * showPlaylists and addRecommendsToAdapter. A Realm instance is opened in onStart and closed in
 * onStop, so every method that queries mRealm depends on running between those two calls.
 * Scrolling the list moves and shrinks the header until only its control row stays pinned, and
 * dragging a queue item temporarily fades the collapsed header out.
 */
package com.zenririx.android.zenririx.ui.audio.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.splashscreen.SplashScreen;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.MainActivity;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.realm.Audio;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.data.realm.PlaylistItem;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.data.realm.PostAudioDownload;
import com.zenririx.android.zenririx.services.AudioRecommendedService;
import com.zenririx.android.zenririx.services.audio.AudioDownloader;
import com.zenririx.android.zenririx.services.bookmarks.BookmarkSyncService;
import com.zenririx.android.zenririx.services.posts.BookmarksAudioService;
import com.zenririx.android.zenririx.services.posts.PostService;
import com.zenririx.android.zenririx.ui.articles.ArticleDetailActivity;
import com.zenririx.android.zenririx.ui.audio.AudioManager;
import com.zenririx.android.zenririx.ui.audio.AudioPlayerService;
import com.zenririx.android.zenririx.ui.audio.AudioSessionManager;
import com.zenririx.android.zenririx.ui.dialog.ChoiceBottomDialog;
import com.zenririx.android.zenririx.ui.login.RegisterLauncherActivity;
import com.zenririx.android.zenririx.ui.login.SubscriptionLauncherActivity;
import com.zenririx.android.zenririx.ui.menu.NewAudioFragment;
import com.zenririx.android.zenririx.ui.viewholders.ArticleViewHolder;
import com.zenririx.android.zenririx.utils.DateUtils;
import com.zenririx.android.zenririx.utils.GlideUtils;
import com.zenririx.android.zenririx.utils.NetworkingUtils;
import com.zenririx.android.zenririx.utils.OnSingleClickListener;
import com.zenririx.android.zenririx.utils.StringUtils;
import com.zenririx.android.zenririx.utils.TalkBackUtils;
import com.zenririx.android.zenririx.views.BookmarkView;
import com.zenririx.android.zenririx.views.DownloadView;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen-level controller that also acts as the login and subscription opener for shared
 * base-class flows, so actions that need an account route back here and reload the post afterwards
 * through onActivityResult.
 */
public class AudioPlayerActivity extends BaseActivity implements BaseActivity.OpenLoginHandler, BaseActivity.OpenSubscriptionScreenHandler {

    /**
     * Preparation states read from AudioManager.mIsPreparingAudio; PREPARED enables live times and
     * seeking, PREPARE_IN_PROGRESS resets the seek bar and list, ERROR shows the play icon and
     * disables seeking.
     */
    public enum State {
        PREPARED, PREPARE_IN_PROGRESS, ERROR;
    }

    /**
     * Selectable playback rates, each pairing the float handed to the player with the label shown
     * on the speed button. The speed popup depends on the constants being declared from slowest to
     * fastest, because it walks values() backwards to list 4.00x first.
     */
    public enum PlaybackSpeed {
        ZERO_FIVE(0.5f, "0.50x"),
        ZERO_EIGHT(0.75f, "0.75x"),
        ONE(1f, "1.00x"),
        ONE_ONE(1.1f, "1.1x"),
        ONE_TWO(1.2f, "1.2x"),
        ONE_TWO_FIVE(1.25f, "1.25x"),
        ONE_FIVE(1.5f, "1.50x"),
        ONE_EIGHT(1.75f, "1.75x"),
        TWO(2f, "2.00x"),
        THREE(3f, "3.00x"),
        FOUR(4f, "4.00x");

        public String label;
        public float speed;

        PlaybackSpeed(float speed, String label) {
            this.label = label;
            this.speed = speed;
        }

        /**
         * Maps a stored float back to its constant by exact float equality; any value not declared
         * here, for example 1.3f, falls back to ONE so the label and the popup check mark always
         * have a valid constant.
         */
        public static PlaybackSpeed getPlaybackSpeed(float speed) {
            for (PlaybackSpeed playbackSpeed : PlaybackSpeed.values()) {
                if (playbackSpeed.speed == speed) {
                    return playbackSpeed;
                }
            }
            return ONE;
        }
    }

    /**
     * Sticky event payload asking an open player to switch to a post and audio; consumed by
     * openAudio, which removes it so it is not replayed on the next registration.
     */
    public static class OpenAudio {
        public String postId;
        public String audioId;

        public static OpenAudio create(String postId, String audioId) {
            OpenAudio event = new OpenAudio();
            event.postId = postId;
            event.audioId = audioId;
            return event;
        }
    }

    /**
     * Request codes for login and subscription screens; onActivityResult treats both the same way
     * and reloads the playing post regardless of the result code.
     */
    private static final int ACTIVITY_MANUAL_REGISTER_LAUNCHER = 2;
    private static final int ACTIVITY_SUBSCRIPTION = 1;

    /**
     * Keys for the saved-state bundle and launch extras; getIntent and onCreateActivity must use
     * the same keys.
     */
    private static final String BUNDLE_SCREEN_TITLE = "BUNDLE_SCREEN_TITLE";
    private static final String PARAM_POST_ID = "PARAM_POST_ID";
    private static final String PARAM_AUDIO_ID = "PARAM_AUDIO_ID";
    private static final String PARAM_AUDIO_SHOULD_PLAY_AFTER_OPEN = "PARAM_AUDIO_SHOULD_PLAY_AFTER_OPEN";
    private static final String PARAM_ARTICLE_DETAIL_POST_ID = "PARAM_ARTICLE_DETAIL_POST_ID";
    private static final String PARAM_OPENED_FROM_MEDIA_NOTIF = "PARAM_OPENED_FROM_MEDIA_NOTIF";

    /**
     * Duration in milliseconds of the fade used by hideHeader and showHeader while a queue item is
     * dragged.
     */
    private static final long HEADER_ANIM_DURATION = 200L;

    @BindView(R.id.holder)
    View mHolder;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.toolbar_holder)
    View mToolbarHolder;

    @BindView(R.id.audio_controls_secondary_holder)
    View mAudioSecondaryControlsHolder;
    @BindView(R.id.audio_speed)
    TextView mAudioSpeed;
    @BindView(R.id.audio_sleep_timer)
    ImageView mAudioSleepTimer;

    @BindView(R.id.audio_data_holder)
    View mAudioDataHolder;
    @BindView(R.id.audio_play_holder)
    FrameLayout mAudioPlayHolder;
    @BindView(R.id.audio_play)
    ImageView mAudioPlay;
    @BindView(R.id.audio_progress)
    ProgressWheel mProgress;
    @BindView(R.id.loaderProgress)
    ProgressWheel mPostLoadingProgress;

    @BindView(R.id.toolbar_icons_holder)
    View mToolbarIconsHolder;
    @BindView(R.id.audio_close)
    ImageView mAudioClose;
    @BindView(R.id.audio_close_click)
    View mAudioCloseClick;
    @BindView(R.id.audio_minimize)
    ImageView mAudioMinimize;
    @BindView(R.id.audio_minimize_click)
    View mAudioMinimizeClick;

    @BindView(R.id.article_subtitle)
    TextView mArticleSubtitle;
    @BindView(R.id.article_subtitle_medium)
    TextView mArticleSubtitleMedium;
    @BindView(R.id.article_subtitle_icon)
    ImageView mArticleAuthorIcon;
    @BindView(R.id.article_title)
    TextView mArticleTitle;
    @BindView(R.id.article_title_image)
    ImageView mArticleTitleImage;
    @BindView(R.id.article_share_icon)
    ImageView mArticleShare;
    @BindView(R.id.article_share_click)
    View mArticleShareClick;
    @BindView(R.id.audio_download_view)
    DownloadView mAudioDownload;
    @BindView(R.id.audio_download_click)
    View mAudioDownloadClick;

    @BindView(R.id.article_bookmark_view)
    public BookmarkView mBookmarkView;
    @BindView(R.id.article_bookmark_click)
    public View mBookmarkViewClick;

    @BindView(R.id.audio_rewind)
    ImageView mAudioRewind;
    @BindView(R.id.audio_forward)
    ImageView mAudioForward;
    @BindView(R.id.audio_previous)
    ImageView mAudioPrevious;
    @BindView(R.id.audio_next)
    ImageView mAudioNext;

    @BindView(R.id.audio_seekbar)
    AppCompatSeekBar mSeekBar;
    @BindView(R.id.audio_time_current)
    TextView mTimeCurrent;
    @BindView(R.id.audio_time_left)
    TextView mTimeLeft;

    @BindView(R.id.article_image)
    ImageView mArticleImage;
    @BindView(R.id.header_holder)
    View mHeaderHolder;
    @BindView(R.id.audio_controls_holder)
    View mHeaderControlsHolder;
    @BindView(R.id.article_click_holder)
    View mHeaderArticleClickHolder;

    @BindView(R.id.recycler)
    RecyclerView mRecycler;
    private AudioAdapter mAdapter;
    private AudioAdapter.AdapterCallbacks mAdapterCallbacks;
    /**
     * Starts as the header dimension and is replaced by the measured header height once
     * showAudioPostData has laid out the header; addRecommendsToAdapter uses it for the spacer
     * row, so list and header stay aligned only after that measurement.
     */
    private int mHeaderHeight;
    /**
     * Measured height of the control row that stays pinned when the header collapses; it is zero
     * until the first post data has been laid out, so the scroll listener's collapse range equals
     * the whole header height until then.
     */
    private int mHeaderControlsHeight;
    /**
     * Opened in onStart and closed and nulled in onStop; callers check for null or closed before
     * querying.
     */
    private Realm mRealm;

    /**
     * While true the scroll listener leaves the header alone, so programmatic scrolls to the top
     * are not fought by the collapse animation; it is set on resume, on new preparation and in
     * prepareAudio, and cleared after the header post-layout runnable scrolls.
     */
    private boolean mScrollToTop = false;
    private String mScreenTitle;
    private String openedFromHtmlArticle;
    /**
     * Ids of the recommended posts currently in the list, rebuilt from scratch on every
     * showPlaylists call; own-queue items are not added.
     */
    private ArrayList<String> mLoadedPostsIds;
    private boolean mOpenedFromMediaNotification;
    private ItemTouchHelper mItemTouchHelper;
    /**
     * True while the user drags the seek-bar thumb, which stops updateAudioTimes from moving the
     * thumb back to the live position mid-drag.
     */
    private boolean mSeekbarIsTouched = false;
    /**
     * Taken from the launch intent (default true) and consumed by the first prepareAudio call,
     * after which it is forced to true so later track changes always start playing.
     */
    private boolean mShouldPlayAfterOpen;

    private static final int DIALOG_CLEAR_QUE = 1;

    private static final boolean CLOSE_AUDIO_WHEN_ARTICLE_OPENED = false;

    //region life cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen library requires installation before super.onCreate, which is why this
        // override exists at all.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        // Views must be bound before anything below touches them, including the toolbar setup and
        // the header size lookup.
        ButterKnife.bind(this);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.audio_player_header_height);

        // Lets AudioManager drop stale player state first, so the playing-post comparison that
        // follows works on current data.
        BaseApplication.getInstance().getAudioManager().clearPlayerIfServiceKilled();

        openedFromHtmlArticle = getIntent().getStringExtra(PARAM_ARTICLE_DETAIL_POST_ID);
        mOpenedFromMediaNotification = getIntent().getBooleanExtra(PARAM_OPENED_FROM_MEDIA_NOTIF, false);
        mShouldPlayAfterOpen = getIntent().getBooleanExtra(PARAM_AUDIO_SHOULD_PLAY_AFTER_OPEN, true);

        // The post id extra must be present; it is compared with equals below without a null
        // check.
        String postId = getIntent().getStringExtra(PARAM_POST_ID);
        // Only a fresh launch may switch the playing post; after recreation the current playback
        // is kept and only the saved collapsed-toolbar title is restored. If the requested post is
        // already the playing one, its audio state is left untouched even on a fresh launch.
        if (savedInstanceState == null) {
            String audioId = getIntent().getStringExtra(PARAM_AUDIO_ID);
            if (!postId.equals(BaseApplication.getInstance().getAudioManager().getPlayingPostId())) {
                BaseApplication.getInstance().getAudioManager().clearAudioData();
                BaseApplication.getInstance().getAudioManager().setPlayingPostId(postId, audioId);
            }
        }
        if (savedInstanceState != null) {
            mScreenTitle = savedInstanceState.getString(BUNDLE_SCREEN_TITLE);
        }

        // The toolbar gets a spoken title only when TalkBack is on; the visible toolbar title is
        // instead driven by the scroll listener.
        Integer accessibilityTitle = null;
        if (TalkBackUtils.isAccessibilityEnabled(this)) {
            accessibilityTitle = R.string.accessibility_audio_player_title;
        }
        setupToolbarWithBack(mToolbar, accessibilityTitle);
        // The transparent indicator keeps the home button's position and accessibility action
        // while drawing nothing, since the minimize and close icons are separate views.
        getSupportActionBar().setHomeAsUpIndicator(android.R.color.transparent);

        // Adapter callbacks tie drag and drop to the screen: the drag handle starts
        // ItemTouchHelper, the header fades out during the drag and back afterwards, and the final
        // order is written to mRealm, so a drag must finish while the Realm is still open.
        mAdapterCallbacks = new AudioAdapter.AdapterCallbacks() {
            @Override
            public void onDragStart(RecyclerView.ViewHolder holder) {
                mItemTouchHelper.startDrag(holder);
            }

            @Override
            public void onDragging() {
                hideHeader();
            }

            @Override
            public void onDragFinished() {
                showHeader();
                mAdapter.saveOrderAfterDragAndDrop(mRealm);
            }

            @Override
            public void onPlaylistItemDeleted(String postId, String audioId) {
                AudioPlayerActivity.this.onPlaylistItemDeleted(postId, audioId);
            }

            @Override
            public boolean isQueEmpty() {
                return PlaylistItem.playlistIsEmpty(mRealm);
            }

            @Override
            public void onClearQueClick() {
                showClearQueDialog();
            }
        };
        mAdapter = new AudioAdapter(this, mAdapterCallbacks);
        ((SimpleItemAnimator) mRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.setAdapter(mAdapter);
        // The same callbacks object is shared with the drag helper so both the adapter and the
        // touch helper report drag lifecycle through one place.
        mItemTouchHelper = new ItemTouchHelper(new AudioDragManageAdapter(mAdapter, mAdapterCallbacks));
        mItemTouchHelper.attachToRecyclerView(mRecycler);
        showColors();

        // Must run before the header is measured, because it may replace the article image size on
        // short portrait phones.
        updateImageSize();

        // Drives the header from the position of list row 0, the empty spacer sized to the header.
        // Only that row is consulted, so once it scrolls out of view the header keeps whatever
        // state the last visible frame gave it.
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) mRecycler.getLayoutManager();
                if (layoutManager != null && !mScrollToTop) {
                    // Final image size when fully collapsed: zero for portrait, the control row
                    // height minus two default paddings for other orientations, and eight more
                    // pixels of padding less on landscape tablets.
                    int lastImageSize = 0;
                    View view = layoutManager.findViewByPosition(0);
                    if (view != null) {
                        int postImageSize = getResources().getDimensionPixelSize(R.dimen.audio_player_post_image_size);
                        int controlsImageSize = mHeaderControlsHeight - 2 * getResources().getDimensionPixelSize(R.dimen.default_padding);
                        // portrait phones shrink the image completely, other layouts keep it beside the controls
                        if (BaseApplication.getInstance().isRunningOnTablet() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            lastImageSize = controlsImageSize - getResources().getDimensionPixelSize(R.dimen.default_padding_8);
                        } else if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                            lastImageSize = controlsImageSize;
                        }

                        int top = view.getTop();
                        int positionAbs = Math.abs(top);
                        // A non-negative top means the spacer is fully visible, so the header is
                        // expanded: no title, no elevation, full-size image.
                        if (positionAbs <= 0) {
                            mHeaderHolder.setY(0);
                            setTitle(null);
                            mHeaderHolder.setElevation(0);
                            setImageScale(postImageSize);
                        } else if (positionAbs < mHeaderHeight - mHeaderControlsHeight) {
                            mHeaderHolder.setY(top);
                            setTitle(null);
                            mHeaderHolder.setElevation(0);

                            // The percentage is truncated to an int before scaling, so the image
                            // size steps in one-percent increments rather than per pixel.
                            int size = (int) ((double) (postImageSize - lastImageSize) / 100.0 *
                                    (100 - ((int) (100f * Math.abs(top) / (mHeaderHeight - mHeaderControlsHeight))))) +
                                    lastImageSize;
                            setImageScale(size);
                        } else {
                            mHeaderHolder.setY(-(mHeaderHeight - mHeaderControlsHeight));

                            setTitle(mScreenTitle);
                            mHeaderHolder.setElevation(getResources().getDimensionPixelSize(R.dimen.toolbar_elevation));

                            mAudioToastHolder.setZ(100f);
                            setImageScale(lastImageSize);
                        }
                    }
                }
            }
        });
        // Asks AudioDownloader to process pending audio downloads when the screen is created;
        // onDownloadClick repeats the call after every toggle.
        AudioDownloader.downloadAudio(this);
        // TalkBack reaches the list only after the sleep timer button
        mRecycler.setAccessibilityTraversalAfter(R.id.audio_sleep_timer);
    }

    /**
     * Scales the article image relative to its full dimension rather than resizing it, so layout
     * is untouched. A size of 100 with a 200 px full size gives a scale of 0.5; the absolute value
     * keeps the scale non-negative.
     */
    private void setImageScale(int imageSize) {
        int initialImageSize = getResources().getDimensionPixelSize(R.dimen.audio_player_post_image_size);
        float imageScalePercentage = (float) (Math.abs(imageSize) * 100f / initialImageSize) / 100;
        // Pivoting at the bottom centre makes the image shrink toward the control row beneath it
        // instead of toward its own middle.
        mArticleImage.setPivotY(mArticleImage.getHeight());
        mArticleImage.setPivotX(mArticleImage.getWidth() / 2);
        mArticleImage.setScaleX(imageScalePercentage);
        mArticleImage.setScaleY(imageScalePercentage);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The title is only set by showAudioPostData, so it is saved here to let the collapsed
        // toolbar show it right after recreation.
        outState.putString(BUNDLE_SCREEN_TITLE, mScreenTitle);
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_audio_player;
    }

    @Override
    public NavigationMode getNavigationMode() {
        return NavigationMode.X;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either request code reloads the post, regardless of resultCode, so content unlocked by
        // login or a new subscription appears without reopening the screen.
        if ((requestCode == ACTIVITY_SUBSCRIPTION || requestCode == ACTIVITY_MANUAL_REGISTER_LAUNCHER)) {
            loadAudioPostIfNeeded();
        }
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();
        // Colors that do not need data are refreshed at once; bookmark, download and next/previous
        // icons need the Realm and are refreshed only while it is open, between onStart and
        // onStop.
        refreshColors();
        if (mRealm != null) {
            mAdapter.notifyDataSetChanged();
            showBookmark();
            evaluateNextPreviousIcons();
            Post post = Post.find(mRealm, BaseApplication.getInstance().getAudioManager().getPlayingPostId());
            if (post != null) {
                showDownloadIcon(post);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sticky subscribers receive any pending events as soon as registration happens, so
        // callbacks can run before the rest of onResume; each handler removes its event to avoid
        // replays.
        EventBus.getDefault().register(this);
        showPlaybackSpeed();
        // Without the main activity in the back stack, going back must open the dashboard instead
        // of leaving the app.
        if (!BaseApplication.getInstance().mMainActivityIsOpened) {
            mOpenDashboardWhenGoingBack = true;
        }
        mScrollToTop = true;
        // The adapter was emptied in onStop, so the list is rebuilt here with the freshly opened
        // Realm.
        showPlaylists();
        updateTalkBack();

        // If playback was stopped while the screen was hidden, there is nothing left to show and
        // the activity closes.
        if (TextUtils.isEmpty(BaseApplication.getInstance().getAudioManager().getPlayingPostId())) {
            finish();
        }
    }

    @Override
    public void performOnBackPressed(boolean fromSwipe) {
        // Opened from the media notification with no main activity running: the whole task is
        // cleared and the main activity started as the new root, so back lands on the app rather
        // than the launcher.
        if (mOpenedFromMediaNotification && !BaseApplication.getInstance().mMainActivityIsOpened) {
            finishAffinity();
            finishAndRemoveTask();
            MainActivity.startAsMainActivity(this);
        } else {
            super.performOnBackPressed(fromSwipe);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters in the call mirroring onResume's register, so events are only handled while
        // the screen is in the foreground.
        EventBus.getDefault().unregister(this);
        // When the screen is closing and the playing post no longer exists in the database,
        // playback is stopped instead of continuing in the background. mRealm is still open here
        // because onStop runs after onPause.
        if (isFinishing() && !TextUtils.isEmpty(BaseApplication.getInstance().getAudioManager().getPlayingPostId())) {
            Post post = Post.find(mRealm, BaseApplication.getInstance().getAudioManager().getPlayingPostId());
            if (post == null) {
                BaseApplication.getInstance().getAudioManager().stopPlayer(false);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mRealm = Realm.getDefaultInstance();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
        // The adapter holds Realm-backed items that become invalid once the Realm is closed, so
        // its data is cleared together with closing; onResume rebuilds it.
        mAdapter.clearData();
    } //endregion

    //region open login / open subscription
    @Override
    public void openLogin() {
        // Login, follow login and bookmark login all lead to the same register launcher with the
        // same request code, so they share the reload in onActivityResult.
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

    @Override
    public void openSubscription() {
        SubscriptionLauncherActivity.startActivity(this, false, ACTIVITY_SUBSCRIPTION);
    }
    // endregion

    @Override
    public void onDialogResult(int dialogId, int result) {
        super.onDialogResult(dialogId, result);
        if (dialogId == DIALOG_CLEAR_QUE) {
            if (result == ChoiceBottomDialog.BUTTON_POSITIVE) {
                // The queue is deleted in the database first and then the whole list is rebuilt so
                // the empty-queue placeholder appears.
                PlaylistItem.deleteQue();
                showPlaylists();
            }
        }
    }

    //region buttons click
    @OnClick(R.id.audio_minimize_click)
    public void onMinimizeClick() {
        performOnBackPressed(false);
    }

    @OnClick(R.id.audio_close_click)
    public void onAudioCloseClick() {
        // Playback is stopped before leaving, unlike minimize, which only navigates back and keeps
        // audio running.
        BaseApplication.getInstance().getAudioManager().stopPlayer(true);
        performOnBackPressed(false);
    }

    @OnClick(R.id.article_share_click)
    void onShareClick() {
        // Share does nothing when the playing post is missing from the database.
        Post post = Post.find(mRealm, BaseApplication.getInstance().getAudioManager().getPlayingPostId());
        if (post != null) {
            showSharePost(post);
        }
    }

    /**
     * Toggles the offline download of the playing audio. With no download row, one is created only
     * if the subscription allows downloads, otherwise the subscription screen opens; an existing
     * row is deleted. Either way the downloader runs again, the icon is refreshed, and the list is
     * rebuilt when the queue is the downloads queue because its content depends on download rows.
     * The analytics event is logged before the post lookup, so it is recorded even when the post
     * is missing.
     */
    @OnClick(R.id.audio_download_click)
    void onDownloadClick() {
        BaseApplication.getInstance().getAnalyticsTrackers().logAudioEvents("stiahnutie_offline", BaseApplication.getInstance().getAudioManager().getPlayingPostId());
        Post post = Post.find(mRealm, BaseApplication.getInstance().getAudioManager().getPlayingPostId());
        if (post != null) {
            String audioId = BaseApplication.getInstance().getAudioManager().getPlayingAudioId();
            PostAudioDownload download = PostAudioDownload.find(mRealm, post.getId(), audioId);
            if (download == null) {
                if (BaseApplication.getInstance().getSubscriptionsData().canDownloadAudio()) {
                    showDownloadToast();
                    PostAudioDownload.createAudioDownload(mRealm, post.getId(), Audio.find(mRealm, audioId), true);
                    TalkBackUtils.announceEvent(this, R.string.accessibility_audio_download_added);
                } else {
                    openSubscription();
                }
            } else {
                download.delete(mRealm);
                hideDownloadToast();
                mAudioDownloadClick.announceForAccessibility(getString(R.string.accessibility_audio_download_removed));
            }
            AudioDownloader.downloadAudio(this);
            showDownloadIcon(post);
            if (BaseApplication.getInstance().getAudioManager().getQueType() == AudioManager.AudioQueType.DOWNLOAD){
                showPlaylists();
            }
        }
    }

    @OnClick(R.id.audio_play_holder)
    void onPlayClick() {
        onAudioPlayPauseClick();
    }

    @OnClick(R.id.audio_next)
    void onNextClick() {
        // Both next and previous query mRealm, so taps between onStop and onStart are ignored;
        // analytics is logged after the switch and therefore records the newly playing post id.
        if (mRealm != null && !mRealm.isClosed()) {
            playNextAudio();
            BaseApplication.getInstance().getAnalyticsTrackers().logAudioEvents("nasledujúci_track", BaseApplication.getInstance().getAudioManager().getPlayingPostId());
        }
    }

    @OnClick(R.id.audio_previous)
    void onPreviousClick() {
        if (mRealm != null && !mRealm.isClosed()) {
            playPreviousAudio();
            BaseApplication.getInstance().getAnalyticsTrackers().logAudioEvents("predchádzajúci_track", BaseApplication.getInstance().getAudioManager().getPlayingPostId());
        }
    }

    @OnClick(R.id.audio_rewind)
    void onRewindClick() {
        // Seeking is not done here; the request is posted as an event for AudioPlayerService to
        // act on.
        BaseApplication.postOnMain(new AudioPlayerService.PlaybackRewind());
    }

    @OnClick(R.id.audio_forward)
    void onForwardClick() {
        BaseApplication.postOnMain(new AudioPlayerService.PlaybackForward());
    }

    @OnClick(R.id.article_click_holder)
    void onPlayingArticleClick() {
        // create beam session, if needed
        BaseApplication.getInstance().getAudioManager().createBeamSessionIfPossible();
        // The beam session id created just above is passed along so the article screen can join
        // the same session.
        ArticleDetailActivity.startActivity(this, BaseApplication.getInstance().getAudioManager().getPlayingPostId(), BaseApplication.getInstance().getAudioManager().getBeamSessionId());
    }

    @OnClick(R.id.audio_speed)
    void onSpeedClick(){
        showSpeedPopup();
    }

    @OnClick(R.id.audio_sleep_timer)
    void onSleepTimerClick(){
        showSleepTimerPopup();
    }
    //endregion

    //region event bus
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAudioCallback(AudioPlayerService.AudioStoppedBySleepTimer event) {
        showSleepTimerIcon();
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAudioCallback(AudioPlayerService.AudioPlaybackCallback event) {
        handleAudioCallback(event);
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPlaylistLoaded(AudioRecommendedService.AudioRecomendedServiceResponse event) {
        // Responses for a post other than the one now playing are discarded, which covers results
        // arriving after the user switched tracks.
        if (event.isOk() && event.postId.equals(BaseApplication.getInstance().getAudioManager().getPlayingPostId())) {
            showPlaylists();
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void openAudio(AudioPlayerActivity.OpenAudio event) {
        // Switching is skipped when the requested post already plays, but the header is still
        // reset so the player is shown expanded either way.
        if (!BaseApplication.getInstance().getAudioManager().getPlayingPostId().equals(event.postId)) {
            playAudio(event.postId, event.audioId);
        }
        forceHeaderToTop();
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPostLoaded(PostService.PostResponse event) {
        // Only the playing post's response matters: success prepares the last audio, failure shows
        // the network error; other posts' responses are just removed.
        if (event.postId.equals(BaseApplication.getInstance().getAudioManager().getPlayingPostId())) {
            if (event.isOk()) {
                prepareLastAudioIfNeeded();
            } else {
                event.showNetworkError(this);
            }
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onNotificationPermissionDenied(BaseApplication.NotificationPermissionFallback event) {
        BaseApplication.getInstance().showNotificationPermissionDialogFallback(this);
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBookmarkChange(BookmarkSyncService.OnBookmarkChange event) {
        // The adapter is updated in place first. When a deletion removed rows, a full rebuild
        // follows half a second later instead of immediately. If the playing post's bookmark
        // changed while the queue is built from bookmarks, the list is rebuilt right away because
        // the queue itself changed.
        showBookmark();
        if (event.isAddingBookmark) {
            mAdapter.onBookmarkCreated(event.postId);
        } else {
            boolean dataChanged = mAdapter.onBookmarkDeleted(event.postId);
            if (dataChanged) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPlaylists();
                    }
                }, 500L);
            }
        }
        if (event.postId.equals(BaseApplication.getInstance().getAudioManager().getPlayingPostId())
                && BaseApplication.getInstance().getAudioManager().getQueType() == AudioManager.AudioQueType.BOOKMARKS) {
            showPlaylists();
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPostAudioDeleted(NewAudioFragment.OnPostAudioDownloadDeleted event) {
        // Same delayed rebuild as for bookmark deletion, applied when a download was removed on
        // another screen.
        boolean dataChanged = mAdapter.removeAudioDownload(event.postId);
        if (dataChanged) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showPlaylists();
                }
            }, 500L);
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPostAudioDownloadCreated(NewAudioFragment.OnPostAudioDownloadCreated event) {
        mAdapter.onAudioCreated(event.postId);
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBookmarkAudioNextPageLoaded(BookmarksAudioService.BookmarksAudioResponse event) {
        // A new page of bookmarked audio replaces the loader row with the newly loaded items.
        if (event.isOk()) {
            showPlaylists();
        }
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    protected void evaluateAudioPlayButton() {
        if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == AudioPlayerActivity.State.ERROR) {
            mAudioPlay.setImageResource(R.drawable.ic_audio_play);
            TalkBackUtils.setViewAsButton(mAudioPlayHolder, getString(R.string.accessibility_audio_play));
        } else {
            if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) {
                mAudioPlay.setImageResource(R.drawable.ic_audio_pause);
                TalkBackUtils.setViewAsButton(mAudioPlayHolder, getString(R.string.accessibility_audio_pause));
            } else if (BaseApplication.getInstance().getAudioManager().getCachedLockTime() != null
                    && BaseApplication.getInstance().getAudioManager().getMediaPlayer().getCurrentPosition() >= BaseApplication.getInstance().getAudioManager().getCachedLockTime()) {
                mAudioPlay.setImageResource(R.drawable.ic_audio_lock);
                TalkBackUtils.setViewAsButton(mAudioPlayHolder, getString(R.string.accessibility_audio_unlock));
            } else {
                mAudioPlay.setImageResource(R.drawable.ic_audio_play);
                TalkBackUtils.setViewAsButton(mAudioPlayHolder, getString(R.string.accessibility_audio_play));
            }
        }
    }

    @Override
    protected void updateAudioTimes() {
        if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == AudioPlayerActivity.State.PREPARED) {
            int duration = BaseApplication.getInstance().getAudioManager().getMediaPlayer().getDuration();
            mSeekBar.setMax(duration);
            if (!mSeekbarIsTouched) {
                int currentPosition = BaseApplication.getInstance().getAudioManager().getMediaPlayer().getCurrentPosition();
                showAudioTimesTexts(currentPosition, (duration - currentPosition));
                mSeekBar.setProgress(currentPosition);
            }
        } else {
            // A short-lived Realm is used instead of mRealm, so this works even while the
            // activity's own instance is closed.
            Realm realm = Realm.getDefaultInstance();
            Integer savedAudioPosition = BaseApplication.getInstance().getAudioManager().getAudioLatestPosition(realm);
            if (savedAudioPosition != null) {
                Audio audio = Audio.find(realm, BaseApplication.getInstance().getAudioManager().getPlayingAudioId());
                Integer durationInMilis = audio != null ? audio.getDurationInMilis() : null;
                if (durationInMilis != null) {
                    mTimeCurrent.setText(StringUtils.getFormattedTime(savedAudioPosition));
                    int leftTime = durationInMilis - savedAudioPosition;
                    mTimeLeft.setText("- " + StringUtils.getFormattedTime(leftTime));
                    mSeekBar.setMax(durationInMilis);
                    mSeekBar.setProgress(savedAudioPosition);
                } else {
                    mTimeCurrent.setText("00:00");
                    mTimeLeft.setText("00:00");
                    mSeekBar.setMax(0);
                    mSeekBar.setProgress(0);
                }
            } else {
                mTimeCurrent.setText("00:00");
                mTimeLeft.setText("00:00");
                mSeekBar.setMax(0);
                mSeekBar.setProgress(0);
            }
            realm.close();
        }
    }

    @Override
    protected boolean loadingIsVisible() {
        // Reports the same visibility that showAudioLoading toggles, so the spinner and play icon
        // are never both visible.
        return mProgress.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void showAudioLoading(boolean resultShouldShowAudioLoading) {
        if (resultShouldShowAudioLoading) {
            mProgress.setVisibility(View.VISIBLE);
            mAudioPlay.setVisibility(View.GONE);
        } else {
            mProgress.setVisibility(View.GONE);
            mAudioPlay.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void prepareAudio(boolean playImmediately) {
        // The playImmediately argument is not passed on; the launch flag is used for the first
        // preparation.
        super.prepareAudio(mShouldPlayAfterOpen);
        // after audio is prepared, next prepare should play immediately
        mShouldPlayAfterOpen = true;
        mScrollToTop = true;
    }

    @Override
    protected void showAudioPostData(Post post) {
        post.getId();
        String authorIcon = post.getTileIcon(this);
        if (!TextUtils.isEmpty(authorIcon)) {
            mArticleAuthorIcon.setVisibility(View.VISIBLE);
            GlideUtils.showImage(this, mArticleAuthorIcon, authorIcon);
        } else {
            mArticleAuthorIcon.setVisibility(View.GONE);
        }

        mArticleSubtitle.setText(post.getAuthorsString(this));
        mArticleSubtitle.setContentDescription(post.getAuthorsContentDescription(this));
        mArticleSubtitleMedium.setText(post.getTileTitle());
        mArticleSubtitleMedium.setContentDescription(post.getTileTitle());
        mScreenTitle = post.getTitle();

        mArticleTitle.setContentDescription(getString(R.string.accessibility_audio_played_audio, post.getTitle()));

        // Title size and the 24 passed to showTitleWithImage must agree so the title image lines
        // up with the text it sits beside.
        mArticleTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        String titleImage = post.getTitleImage(this);
        ArticleViewHolder.showTitleWithImage(this, mArticleTitle, mArticleTitleImage, post.getTitle(), titleImage, 24, 5, false);
        showArticleTitleImageOnCorrectPosition(titleImage);


        // Image URL requested for the audio player image size; with no image the view is removed
        // from layout.
        String articleImage = post.getImageForHtml(getResources().getDimensionPixelSize(R.dimen.audio_player_image_size));
        if (!TextUtils.isEmpty(articleImage)) {
            mArticleImage.setVisibility(View.VISIBLE);
            GlideUtils.showImage(this, mArticleImage, articleImage);
        } else {
            mArticleImage.setVisibility(View.GONE);
        }

        showBookmark();
        showDownloadIcon(post);

        // Posting runs after the header is laid out, so getHeight returns real values.
        mHeaderHolder.post(new Runnable() {
            @Override
            public void run() {
                mHeaderHeight = mHeaderHolder.getHeight();
                mHeaderControlsHeight = mHeaderControlsHolder.getHeight();
                if (mScrollToTop) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) mRecycler.getLayoutManager();
                    int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    // Near the top (first visible row below 9) the list scrolls smoothly. Further
                    // down it jumps via forceHeaderToTop, and mScrollToTop stays true for another
                    // 500 ms so the listener does not override the reset header during the jump.
                    if (firstVisiblePosition < 9) {
                        mRecycler.smoothScrollToPosition(0);
                        mScrollToTop = false;
                    } else {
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

    @Override
    protected void onAudioPrepared() {
        super.onAudioPrepared();
        mSeekBar.setContentDescription(getString(R.string.accessibility_audio_seekbar));
        mSeekBar.setMax(BaseApplication.getInstance().getAudioManager().getMediaPlayer().getDuration());
        mSeekBar.setEnabled(true);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the time texts here; programmatic progress comes from
                // updateAudioTimes, which already sets them.
                if (fromUser) {
                    int leftTime = BaseApplication.getInstance().getAudioManager().getMediaPlayer().getDuration() - progress;
                    showAudioTimesTexts(progress, leftTime);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mSeekbarIsTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The touch flag is cleared before seeking so the following updateAudioTimes
                // redraws the live position.
                mSeekbarIsTouched = false;
                if (seekBar.getProgress() < 2000) { // within the first 2 s the saved position is cleared
                    Realm realm = Realm.getDefaultInstance();
                    BaseApplication.getInstance().getAudioManager().setAudioLatestPosition(realm, null, false);
                    realm.close();
                }
                BaseApplication.getInstance().getAudioManager().seekToPosition(seekBar.getProgress(), true);
                updateAudioTimes();
            }
        });
    }

    @Override
    protected void showPostLoading(boolean visible) {
        // While the post loads, the data area and toolbar icons are hidden so no stale post is
        // shown with the spinner.
        if (visible) {
            mPostLoadingProgress.setVisibility(View.VISIBLE);
            mAudioDataHolder.setVisibility(View.GONE);
            mToolbarIconsHolder.setVisibility(View.GONE);
        } else {
            mPostLoadingProgress.setVisibility(View.GONE);
            mAudioDataHolder.setVisibility(View.VISIBLE);
            mToolbarIconsHolder.setVisibility(View.VISIBLE);
        }

    }

    @Override
    protected void onPlaybackChange() {
        super.onPlaybackChange();
        evaluateNextPreviousIcons();
        // A new preparation resets the screen: the list scrolls back to the top, seeking is
        // disabled until onAudioPrepared, and the list is rebuilt because the queue depends on the
        // playing post.
        if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == AudioPlayerActivity.State.PREPARE_IN_PROGRESS) {
            mScrollToTop = true;
            mSeekBar.setOnSeekBarChangeListener(null);
            mSeekBar.setEnabled(false);
            showPlaylists();
        } else if (BaseApplication.getInstance().getAudioManager().mIsPreparingAudio == AudioPlayerActivity.State.ERROR) {
            mSeekBar.setOnSeekBarChangeListener(null);
            mSeekBar.setEnabled(false);
        }
    } //endregion

    /**
     * Time texts get their own spoken descriptions so TalkBack reads the formatted values instead
     * of raw characters.
     */
    private void showAudioTimesTexts(int timeCurrent, int timeLeft) {
        String timeCurrentString = StringUtils.getFormattedTime(timeCurrent);
        mTimeCurrent.setText(timeCurrentString);
        String timeLeftString = StringUtils.getFormattedTime(timeLeft);
        mTimeLeft.setText("- " + timeLeftString);
        mTimeCurrent.setContentDescription(getString(R.string.accessibility_audio_time_current, timeCurrentString));
        mTimeLeft.setContentDescription(getString(R.string.accessibility_audio_time_left, timeLeftString));
    }

    //region playback / playlist
    private void playAudio(String postId, String audioId) {
        // The currently playing post is pushed onto the history before switching so Previous can
        // return to it.
        BaseApplication.getInstance().getAudioManager().getAudioQueHistory().add(BaseApplication.getInstance().getAudioManager().getPlayingPostId());
        playPostAudio(postId, audioId);
    }

    /**
     * Plays the post AudioManager reports as next, pushing the current post onto history and
     * letting AudioManager update the beam queue type first. If that post has no audio, nothing
     * plays and only the icons are re-evaluated.
     */
    private void playNextAudio() {
        String nextPostId = getNextPostId();
        Post post = Post.find(mRealm, nextPostId);
        Audio nextPostAudio = post.getAudio();
        if (nextPostAudio != null) {
            BaseApplication.getInstance().getAudioManager().getAudioQueHistory().add(BaseApplication.getInstance().getAudioManager().getPlayingPostId());
            BaseApplication.getInstance().getAudioManager().evaluateBeamQueType(post, nextPostAudio);
            playPostAudio(getNextPostId(), nextPostAudio.getId());
        } else {
            evaluateNextPreviousIcons();
        }
    }

    private void playPreviousAudio() {
        // History works as a stack: the last entry is read and removed, and the current post is
        // not pushed, so repeated Previous walks back through earlier tracks.
        // evaluateNextPreviousIcons disables the button once the history is empty.
        String previousPostId = BaseApplication.getInstance().getAudioManager().getAudioQueHistory().get(BaseApplication.getInstance().getAudioManager().getAudioQueHistory().size() - 1);
        BaseApplication.getInstance().getAudioManager().getAudioQueHistory().remove(BaseApplication.getInstance().getAudioManager().getAudioQueHistory().size() - 1);
        Post post = Post.find(mRealm, previousPostId);
        Audio audio = post.getAudio();
        if (audio != null) {
            BaseApplication.getInstance().getAudioManager().setBeamQueTypeForPrevious();
            playPostAudio(previousPostId, audio.getId());
        } else {
            evaluateNextPreviousIcons();
        }
    }

    /**
     * Common switch path: pause if playing, store the new post and audio ids, prepare, show the
     * header data, update next and previous, and finally load the post from the network if needed.
     */
    private void playPostAudio(String previousPostId, String originalAudioId) {
        if (BaseApplication.getInstance().getAudioManager().getMediaPlayer().isPlaying()) {
            BaseApplication.getInstance().getAudioManager().pauseMediaPlayer(true);
        }
        BaseApplication.getInstance().getAudioManager().setPlayingPostId(previousPostId, originalAudioId);
        Post post = Post.find(mRealm, BaseApplication.getInstance().getAudioManager().getPlayingPostId());
        prepareAudio();
        showAudioPostData(post);
        evaluateNextPreviousIcons();

        loadAudioPostIfNeeded();
    }

    private void showPlaylists() {
        if (mRealm != null && !mRealm.isClosed()) {
            // Refresh makes writes from other Realm instances visible before building the list; it
            // is skipped inside a write transaction.
            if (!mRealm.isInTransaction()) {
                mRealm.refresh();
            }
            mLoadedPostsIds = new ArrayList<>();
            String postId = BaseApplication.getInstance().getAudioManager().getPlayingPostId();
            Post post = Post.find(mRealm, postId);
            // Nothing is rebuilt when the playing post is not in the database.
            if (post != null) {
                List<Post> ownPlaylist = BaseApplication.getInstance().getAudioManager().getOwnPlaylistQue(mRealm);
                List<Post> recommends = BaseApplication.getInstance().getAudioManager().getQue(mRealm, post);
                addRecommendsToAdapter(ownPlaylist, recommends);
                evaluateNextPreviousIcons();
            }
        }
    }

    /**
     * Builds the whole list in a fixed order: a spacer as tall as the header, the own-queue
     * header, the queue items or an empty-queue placeholder, the header named by the current queue
     * type, recommended items, and finally either a footer or a loader row.
     */
    private void addRecommendsToAdapter(List<Post> ownPlaylist, List<Post> recommends) {
        List<AudioAdapter.ListItem> listItemList = new ArrayList<>();
        listItemList.add(AudioAdapter.ListItem.createForEmptyHeader(mHeaderHeight));
        listItemList.add(AudioAdapter.ListItem.createForHeader(getString(R.string.audio_posts_title_your_que), true));
        if (ownPlaylist.isEmpty()) {
            listItemList.add(AudioAdapter.ListItem.createForEmptyQue());
        } else {
            for (Post playlistPost : ownPlaylist) {
                listItemList.add(AudioAdapter.ListItem.createForAudio(playlistPost, playlistPost.getAudio(), true));
            }
        }
        listItemList.add(AudioAdapter.ListItem.createForHeader(getString(BaseApplication.getInstance().getAudioManager().getQueType().queTitleRes), false));
        if (!recommends.isEmpty()) {
            for (Post recommendedPost : recommends) {
                mLoadedPostsIds.add(recommendedPost.getId());
                listItemList.add(AudioAdapter.ListItem.createForAudio(recommendedPost, recommendedPost.getAudio(), false));
            }
            // For a bookmarks queue with items, a loader row appears only when online, more
            // bookmark pages exist and at most ten items are shown; 10 items gives a loader, 11
            // gives a footer.
            if (BaseApplication.getInstance().getAudioManager().getQueType() == AudioManager.AudioQueType.BOOKMARKS) {
                // nacitanie audiovych poloziek pre zalozky
                if (NetworkingUtils.isConnected(this) && BaseApplication.getInstance().getAppData().mContainsMoreBookmarkAudioPostsToLoad && recommends.size() <= 10) {
                    listItemList.add(AudioAdapter.ListItem.createForLoader());
                } else {
                    listItemList.add(AudioAdapter.ListItem.createForFooter());
                }
            } else {
                listItemList.add(AudioAdapter.ListItem.createForFooter());
            }
        } else {
            // An empty downloads queue never loads more, so it always ends with a footer.
            if (BaseApplication.getInstance().getAudioManager().getQueType() == AudioManager.AudioQueType.DOWNLOAD){
                listItemList.add(AudioAdapter.ListItem.createForFooter());
            } else {
                if (BaseApplication.getInstance().getAudioManager().getQueType() == AudioManager.AudioQueType.BOOKMARKS) {
                    // An empty bookmarks queue shows a footer when logged out, offline or with
                    // nothing more to load; otherwise it shows a loader and requests
                    // recommendations.
                    if (!BaseApplication.getInstance().isUserLoggedIn() || !NetworkingUtils.isConnected(this) || !BaseApplication.getInstance().getAppData().mContainsMoreBookmarkAudioPostsToLoad) {
                        listItemList.add(AudioAdapter.ListItem.createForFooter());
                    } else {
                        listItemList.add(AudioAdapter.ListItem.createForLoader());
                        BaseApplication.getInstance().getAudioManager().loadRecommendsIfNeeded(this);
                    }
                } else {
                    // Other empty queue types show a loader without starting a request here; their
                    // results arrive through onPlaylistLoaded.
                    listItemList.add(AudioAdapter.ListItem.createForLoader());
                }
            }
        }
        mAdapter.setData(listItemList);
    }

    /**
     * Uses its own Realm and returns only the id string, because the Post object cannot be used
     * after that Realm is closed; returns null when AudioManager has no next post.
     */
    private String getNextPostId() {
        String nextPostId = null;
        Realm realm = Realm.getDefaultInstance();
        Post nextPostObject = BaseApplication.getInstance().getAudioManager().getNextAudioPostId(realm);
        if (nextPostObject != null) {
            nextPostId = nextPostObject.getId();
        }
        realm.close();
        return nextPostId;
    }

    /**
     * Next is enabled when a next post exists, previous when the history stack is not empty;
     * disabled buttons also get the dimmer tint.
     */
    private void evaluateNextPreviousIcons() {
        boolean isNextPossible = !TextUtils.isEmpty(getNextPostId());
        boolean isPreviousPossible = !BaseApplication.getInstance().getAudioManager().getAudioQueHistory().isEmpty();
        if (isNextPossible) {
            ColoringUtils.tintNeutral90Icon(mAudioNext);
            mAudioNext.setEnabled(true);
        } else {
            ColoringUtils.tintNeutral60Icon(mAudioNext);
            mAudioNext.setEnabled(false);
        }
        if (isPreviousPossible) {
            ColoringUtils.tintNeutral90Icon(mAudioPrevious);
            mAudioPrevious.setEnabled(true);
        } else {
            ColoringUtils.tintNeutral60Icon(mAudioPrevious);
            mAudioPrevious.setEnabled(false);
        }
    }

    /**
     * Jumps without animation and resets the header to its expanded state directly, since the
     * scroll listener may be suppressed by mScrollToTop.
     */
    private void forceHeaderToTop() {
        mRecycler.scrollToPosition(0);
        mHeaderHolder.setY(0);
        mHeaderHolder.setElevation(0);
        setImageScale(getResources().getDimensionPixelSize(R.dimen.audio_player_post_image_size));
    }

    private void showBookmark() {
        Post post = Post.find(mRealm, BaseApplication.getInstance().getAudioManager().getPlayingPostId());
        ArticleViewHolder.setupBookmarkIcon(mBookmarkView, mBookmarkViewClick, post, true);
    }
    //endregion

    //region colors
    private void showDownloadIcon(Post post) {
        // The download icon is tinted when the playing audio is marked for download on the post.
        boolean tint = post.isAudioMarkedToDownload(BaseApplication.getInstance().getAudioManager().getPlayingAudioId());
        mAudioDownload.show(tint, mAudioDownloadClick);
    }

    private void updateImageSize() {
        // Only portrait phones can get the smaller image; when the screen height is below the
        // dimension threshold, both sides are set to the small image size.
        if (!BaseApplication.getInstance().isRunningOnTablet() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int minDisplaySizeForBigImage = getResources().getDimensionPixelSize(R.dimen.audio_min_header_height_for_big_image);
            if (metrics.heightPixels < minDisplaySizeForBigImage) {
                // set smaller image on small phones
                ViewGroup.LayoutParams imageLayout = mArticleImage.getLayoutParams();
                imageLayout.height = getResources().getDimensionPixelSize(R.dimen.audio_small_image);
                imageLayout.width = getResources().getDimensionPixelSize(R.dimen.audio_small_image);
                mArticleImage.setLayoutParams(imageLayout);
            }
        }
    }

    private void showPlaybackSpeed() {
        // Shows the secondary controls row and the stored speed label, with a spoken label
        // describing the current speed and the change action.
        mAudioSecondaryControlsHolder.setVisibility(View.VISIBLE);
        String label = BaseApplication.getInstance().getSharedPrefsData().getPlaybackSpeed().label;
        mAudioSpeed.setText(label);
        TalkBackUtils.setViewAsButtonWithCustomActionLabel(mAudioSpeed, getString(R.string.accessibility_audio_speed, label), getString(R.string.accessibility_audio_speed_change));
    }

    private void showSleepTimerIcon() {
        String sleepStatus;
        String buttonAction;
        // No timer gives the neutral icon and an off state; an active timer gives the red icon and
        // a spoken description with its minutes.
        if (BaseApplication.getInstance().getAudioManager().mSleepTimer == null) {
            ColoringUtils.tintNeutral90Icon(mAudioSleepTimer);
            sleepStatus = getString(R.string.accessibility_audio_sleep_off);
            buttonAction = getString(R.string.accessibility_audio_sleep_set);
        } else {
            ColoringUtils.tintRedWhiteIcon(mAudioSleepTimer);
            sleepStatus = getString(R.string.accessibility_audio_sleep_on, BaseApplication.getInstance().getAudioManager().mSleepTimer.getMinutes());
            buttonAction = getString(R.string.accessibility_audio_sleep_change);
        }
        TalkBackUtils.setViewAsButtonWithCustomActionLabel(mAudioSleepTimer, sleepStatus, buttonAction);
    }

    /**
     * Builds the sleep-timer popup in one of two modes. Without a timer it lists all durations
     * plus the next-episode option. With a timer the title shows the end time, or the next-episode
     * text when no end date is set, the first row becomes turn off, and every other row with its
     * divider is hidden.
     */
    private void showSleepTimerPopup() {

        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        ScrollView popupView = (ScrollView) layoutInflater.inflate(R.layout.audio_sleep_timer_popup, null);
        final PopupWindow popupWindow;

        // views
        TextView title = popupView.findViewById(R.id.audio_sleep_title);
        TextView option5 = popupView.findViewById(R.id.audio_sleep_5);
        TextView option10 = popupView.findViewById(R.id.audio_sleep_10);
        TextView option15 = popupView.findViewById(R.id.audio_sleep_15);
        TextView option30 = popupView.findViewById(R.id.audio_sleep_30);
        TextView option45 = popupView.findViewById(R.id.audio_sleep_45);
        TextView option60 = popupView.findViewById(R.id.audio_sleep_60);
        TextView optionNext = popupView.findViewById(R.id.audio_sleep_next);
        LinearLayout optionHolder5 = popupView.findViewById(R.id.audio_sleep_5_holder);
        LinearLayout optionHolder10 = popupView.findViewById(R.id.audio_sleep_10_holder);
        LinearLayout optionHolder15 = popupView.findViewById(R.id.audio_sleep_15_holder);
        LinearLayout optionHolder30 = popupView.findViewById(R.id.audio_sleep_30_holder);
        LinearLayout optionHolder45 = popupView.findViewById(R.id.audio_sleep_45_holder);
        LinearLayout optionHolder60 = popupView.findViewById(R.id.audio_sleep_60_holder);
        LinearLayout optionHolderNext = popupView.findViewById(R.id.audio_sleep_next_holder);
        ImageView checkIcon5 = popupView.findViewById(R.id.audio_sleep_5_icon);
        ImageView checkIcon10 = popupView.findViewById(R.id.audio_sleep_10_icon);
        ImageView checkIcon15 = popupView.findViewById(R.id.audio_sleep_15_icon);
        ImageView checkIcon30 = popupView.findViewById(R.id.audio_sleep_30_icon);
        ImageView checkIcon45 = popupView.findViewById(R.id.audio_sleep_45_icon);
        ImageView checkIcon60 = popupView.findViewById(R.id.audio_sleep_60_icon);
        ImageView checkIconNext = popupView.findViewById(R.id.audio_sleep_next_icon);
        View divider5 = popupView.findViewById(R.id.audio_sleep_5_divider);
        View divider10 = popupView.findViewById(R.id.audio_sleep_10_divider);
        View divider15 = popupView.findViewById(R.id.audio_sleep_15_divider);
        View divider30 = popupView.findViewById(R.id.audio_sleep_30_divider);
        View divider45 = popupView.findViewById(R.id.audio_sleep_45_divider);
        View divider60 = popupView.findViewById(R.id.audio_sleep_60_divider);
        View dividerNext = popupView.findViewById(R.id.audio_sleep_next_divider);

        // views inicialization
        checkIcon5.setVisibility(View.GONE);
        checkIcon10.setVisibility(View.GONE);
        checkIcon15.setVisibility(View.GONE);
        checkIcon30.setVisibility(View.GONE);
        checkIcon45.setVisibility(View.GONE);
        checkIcon60.setVisibility(View.GONE);
        checkIconNext.setVisibility(View.GONE);

        title.setTextColor(BaseApplication.getInstance().getColoringUtils().getGrayTextColor());
        option5.setTextColor(BaseApplication.getInstance().getColoringUtils().getBlackColor());
        option10.setTextColor(BaseApplication.getInstance().getColoringUtils().getBlackColor());
        option15.setTextColor(BaseApplication.getInstance().getColoringUtils().getBlackColor());
        option30.setTextColor(BaseApplication.getInstance().getColoringUtils().getBlackColor());
        option45.setTextColor(BaseApplication.getInstance().getColoringUtils().getBlackColor());
        option60.setTextColor(BaseApplication.getInstance().getColoringUtils().getBlackColor());
        optionNext.setTextColor(BaseApplication.getInstance().getColoringUtils().getBlackColor());

        tintPopupDivider(divider5);
        tintPopupDivider(divider10);
        tintPopupDivider(divider15);
        tintPopupDivider(divider30);
        tintPopupDivider(divider45);
        tintPopupDivider(divider60);
        tintPopupDivider(dividerNext);

        ColoringUtils.ripple(optionHolder5);
        ColoringUtils.ripple(optionHolder10);
        ColoringUtils.ripple(optionHolder15);
        ColoringUtils.ripple(optionHolder30);
        ColoringUtils.ripple(optionHolder45);
        ColoringUtils.ripple(optionHolder60);
        ColoringUtils.ripple(optionHolderNext);

        // The timer is read once when the popup opens; the title, rows, height and first-row
        // action all follow that snapshot.
        final AudioManager.SleepTimer sleepTimer = BaseApplication.getInstance().getAudioManager().mSleepTimer;
        if (sleepTimer == null) {
            title.setText(R.string.audio_sleep_timer_title);
            option5.setText(R.string.audio_sleep_timer_option_5_min);

            optionHolder10.setVisibility(View.VISIBLE);
            optionHolder15.setVisibility(View.VISIBLE);
            optionHolder30.setVisibility(View.VISIBLE);
            optionHolder45.setVisibility(View.VISIBLE);
            optionHolder60.setVisibility(View.VISIBLE);
            optionHolderNext.setVisibility(View.VISIBLE);
            divider10.setVisibility(View.VISIBLE);
            divider15.setVisibility(View.VISIBLE);
            divider30.setVisibility(View.VISIBLE);
            divider45.setVisibility(View.VISIBLE);
            divider60.setVisibility(View.VISIBLE);
            dividerNext.setVisibility(View.VISIBLE);
        } else {
            String nextEpisode = getString(R.string.audio_sleep_timer_option_next_episode).toLowerCase();
            Date date = BaseApplication.getInstance().getAudioManager().mSleepTimerEndDate;
            if (date != null) {
                nextEpisode = getString(R.string.audio_sleep_timer_enabled_title_time_label, DateUtils.getFormattedTime(date));
            }
            String title1 = getString(R.string.audio_sleep_timer_enabled_title, nextEpisode);
            title.setText(title1);
            option5.setText(R.string.audio_sleep_timer_turn_off);

            optionHolder10.setVisibility(View.GONE);
            optionHolder15.setVisibility(View.GONE);
            optionHolder30.setVisibility(View.GONE);
            optionHolder45.setVisibility(View.GONE);
            optionHolder60.setVisibility(View.GONE);
            optionHolderNext.setVisibility(View.GONE);
            divider10.setVisibility(View.GONE);
            divider15.setVisibility(View.GONE);
            divider30.setVisibility(View.GONE);
            divider45.setVisibility(View.GONE);
            divider60.setVisibility(View.GONE);
            dividerNext.setVisibility(View.GONE);
        }

        // init popup
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                BaseApplication.getInstance().isDarkModeActive() ? R.drawable.audio_speed_picker_bckg_dark :
                        R.drawable.audio_speed_picker_bckg));

        popupWindow.setElevation(getResources().getDimensionPixelSize(R.dimen.audio_popup_elevation));

        Rect buttonRect = locateView(mAudioSleepTimer);
        // If the button's screen position cannot be read, the popup is never shown.
        if (buttonRect == null) return;
        float normalItemWidth = getResources().getDimension(R.dimen.audio_popup_item_width);
        float normalItemHeight = getResources().getDimension(R.dimen.audio_popup_item_height);
        int twoLinedItemHeight = getResources().getDimensionPixelSize(R.dimen.audio_popup_item_2_line_height);

        // Centres the popup on the button: a 48 px button and a 160 px item width give 24 - 80 =
        // -56, so the popup starts 56 px left of the button.
        int horizontalOffset = (mAudioSleepTimer.getWidth() / 2) - (int) (normalItemWidth / 2f);

        // The height estimate is eight normal rows plus one two-line row, or three normal rows
        // when the timer is active; it only matters when the popup opens upward.
        int totalHeight = (int) (normalItemHeight * 8) + twoLinedItemHeight;
        if (sleepTimer != null) {
            // dialog when sleep timer is active
            totalHeight = (int) (normalItemHeight * 3);
        }
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;

        int topOffset;
        // A button in the lower half of the screen opens the popup upward with its bottom at the
        // button's bottom; otherwise the popup starts at the button's bottom edge.
        if (buttonRect.bottom > screenHeight / 2) {
            // open to the top
            topOffset = buttonRect.bottom - totalHeight;
        } else {
            // open to the bottom
            topOffset = buttonRect.bottom;
        }

        popupWindow.showAtLocation(mAudioSleepTimer, Gravity.TOP | Gravity.LEFT, buttonRect.left + horizontalOffset, topOffset);

        TalkBackUtils.announceEvent(this, R.string.accessibility_audio_sleep_popup_opened);


        final AudioManager.SleepTimer finalSleepTimer = sleepTimer;
        optionHolder5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first row starts a five-minute timer or cancels the active one, depending on
                // the timer state when the popup opened.
                if (finalSleepTimer == null) {
                    setSleepTimer(AudioManager.SleepTimer.MINUTE_5);
                } else {
                    cancelSleepTimer();
                }
                popupWindow.dismiss();
            }
        });
        optionHolder10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSleepTimer(AudioManager.SleepTimer.MINUTE_10);
                popupWindow.dismiss();
            }
        });
        optionHolder15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSleepTimer(AudioManager.SleepTimer.MINUTE_15);
                popupWindow.dismiss();
            }
        });
        optionHolder30.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSleepTimer(AudioManager.SleepTimer.MINUTE_30);
                popupWindow.dismiss();
            }
        });
        optionHolder45.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSleepTimer(AudioManager.SleepTimer.MINUTE_45);
                popupWindow.dismiss();
            }
        });
        optionHolder60.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSleepTimer(AudioManager.SleepTimer.MINUTE_60);
                popupWindow.dismiss();
            }
        });
        optionHolderNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSleepTimer(AudioManager.SleepTimer.NEXT_EPISODE);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Builds one row per playback speed from fastest to slowest, checks the row of the stored
     * speed, and positions the popup against the speed button the same way as the sleep-timer
     * popup, with a fixed eight-row height estimate.
     */
    private void showSpeedPopup() {
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
        ScrollView popupView = (ScrollView) layoutInflater.inflate(R.layout.audio_speed_popup, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                BaseApplication.getInstance().isDarkModeActive() ? R.drawable.audio_speed_picker_bckg_dark :
                        R.drawable.audio_speed_picker_bckg));

        popupWindow.setElevation(getResources().getDimensionPixelSize(R.dimen.audio_popup_elevation));

        LinearLayout optionsHolder = popupView.findViewById(R.id.audio_speed_options_holder);

        PlaybackSpeed[] playbackSpeedValues = PlaybackSpeed.values();
        PlaybackSpeed currentPlaybackSpeed = BaseApplication.getInstance().getSharedPrefsData().getPlaybackSpeed();

        // array is from lowest speed to highest and UI should be from highest, so iterate in reverse
        for (int i = playbackSpeedValues.length - 1; i >= 0; --i) {
            final PlaybackSpeed playbackSpeed = playbackSpeedValues[i];
            final LinearLayout rootContainer = (LinearLayout) layoutInflater.inflate(R.layout.audio_speed_popup_item, null);

            LinearLayout holder = rootContainer.findViewById(R.id.audio_speed_holder);
            TextView label = rootContainer.findViewById(R.id.audio_speed_label);
            View divider = rootContainer.findViewById(R.id.audio_speed_divider);
            final ImageView checkIcon = rootContainer.findViewById(R.id.audio_speed_icon);

            label.setText(playbackSpeed.label);
            checkIcon.setVisibility(View.INVISIBLE);

            // tint
            ColoringUtils.tintBlackIcon(checkIcon);
            label.setTextColor(BaseApplication.getInstance().getColoringUtils().getBlackColor());
            tintPopupDivider(divider);
            ColoringUtils.ripple(holder);

            // logic
            if (playbackSpeed == currentPlaybackSpeed) {
                checkIcon.setVisibility(View.VISIBLE);
            }

            // Selecting a row applies the speed and closes the popup; the listener is an
            // OnSingleClickListener rather than a plain click listener.
            holder.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    changePlaybackSpeed(playbackSpeed);
                    popupWindow.dismiss();
                }
            });

            optionsHolder.addView(rootContainer);
        }

        Rect buttonRect = locateView(mAudioSpeed);
        if (buttonRect == null) return;
        float normalItemWidth = getResources().getDimension(R.dimen.audio_popup_item_width);
        float normalItemHeight = getResources().getDimension(R.dimen.audio_popup_item_height);

        int horizontalOffset = (mAudioSpeed.getWidth() / 2) - (int) (normalItemWidth / 2f);

        int totalHeight = (int) (normalItemHeight * 8);
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenHeight = metrics.heightPixels;

        int topOffset;
        if (buttonRect.bottom > screenHeight / 2) {
            // open to the top
            topOffset = buttonRect.bottom - totalHeight;
        } else {
            // open to the bottom
            topOffset = buttonRect.bottom;
        }

        popupWindow.showAtLocation(mAudioSpeed, Gravity.TOP | Gravity.LEFT, buttonRect.left + horizontalOffset, topOffset);
        TalkBackUtils.announceEvent(this, R.string.accessibility_audio_speed_popup_opened);
    }

    private void tintPopupDivider(View divider) {
        ColoringUtils.tintDivider(divider);
    }

    /**
     * Returns the view's bounds in screen coordinates, or null when the view is null or reading
     * its location throws a NullPointerException.
     */
    public static Rect locateView(View v) {
        int[] loc_int = new int[2];
        if (v == null) return null;
        try {
            v.getLocationOnScreen(loc_int);
        } catch (NullPointerException npe) {
            return null;
        }
        Rect location = new Rect();
        location.left = loc_int[0];
        location.top = loc_int[1];
        location.right = location.left + v.getWidth();
        location.bottom = location.top + v.getHeight();
        return location;
    }

    /**
     * Persists the speed first so showPlaybackSpeed and the player both read the new value, then
     * updates the media session's playback state.
     */
    private void changePlaybackSpeed(PlaybackSpeed speed) {
        BaseApplication.getInstance().getSharedPrefsData().setPlaybackSpeed(speed);
        showPlaybackSpeed();

        BaseApplication.getInstance().getAudioManager().setMediaPlayerPlaybackSpeed(true);
        AudioSessionManager.updatePlaybackState();
    }

    /**
     * Starts the timer in AudioManager and redraws the icon so it turns red immediately.
     */
    private void setSleepTimer(AudioManager.SleepTimer sleepTimer) {
        BaseApplication.getInstance().getAudioManager().startSleepTimer(sleepTimer);
        showSleepTimerIcon();
    }

    private void cancelSleepTimer() {
        BaseApplication.getInstance().getAudioManager().cancelSleepTimer();
        showSleepTimerIcon();
    }

    private void refreshColors() {
        showColors();
    }

    /**
     * Applies all theme-dependent colors and drawables; it runs at creation and again on every
     * night-mode change, and also refreshes the sleep-timer icon state.
     */
    private void showColors() {
        mToolbar.setElevation(0f);
        ColoringUtils.tintToolbar(this, mToolbar);
        ColoringUtils.tintScreenBackground(mHolder);
        ColoringUtils.tintScreenBackground(mToolbarHolder);
        ColoringUtils.tintScreenBackground(mHeaderHolder);

        ColoringUtils.tintTextNormal(mArticleTitle);
        ColoringUtils.tintTextNeutral90(mArticleSubtitle);
        ColoringUtils.tintTextHighlighted(mArticleSubtitleMedium);
        ColoringUtils.tintTextNeutral90(mTimeCurrent);
        ColoringUtils.tintTextNeutral90(mTimeLeft);

        ColoringUtils.tintNeutral90Icon(mAudioNext);
        ColoringUtils.tintNeutral90Icon(mAudioPrevious);
        ColoringUtils.tintNeutral90Icon(mAudioForward);
        ColoringUtils.tintNeutral90Icon(mAudioRewind);
        ColoringUtils.tintNeutral90Icon(mAudioPlay);

        ColoringUtils.rippleCircle(mAudioNext);
        ColoringUtils.rippleCircle(mAudioPrevious);
        ColoringUtils.rippleCircle(mAudioRewind);
        ColoringUtils.rippleCircle(mAudioForward);

        ColoringUtils.tintProgress(mProgress);

        ColoringUtils.ripple(mHeaderArticleClickHolder);

        ColoringUtils.tintToolbarCircleIcon(mArticleShare);
        ColoringUtils.tintToolbarCircleIcon(mAudioClose);
        ColoringUtils.tintToolbarCircleIcon(mAudioMinimize);

        ColoringUtils.tintTextNeutral90(mAudioSpeed);
        showSleepTimerIcon();
        ColoringUtils.ripple(mAudioSpeed);
        ColoringUtils.ripple(mAudioSleepTimer);

        mAudioPlayHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.audio_play_bckg_dark : R.drawable.audio_play_bckg);
        mSeekBar.setThumb(getResources().getDrawable(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.seekbar_thumb_night : R.drawable.seekbar_thumb));
        mSeekBar.setProgressDrawable(getResources().getDrawable(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.seekbar_dark : R.drawable.seekbar));
    }

    /**
     * Re-applied on every resume. The minimize icon and its click area are removed from
     * accessibility, leaving the toolbar back button, labelled by getBackButtonTalkBackRes as
     * minimize, to announce that action.
     */
    private void updateTalkBack() {
        TalkBackUtils.setViewAsButton(mArticleShareClick, getString(R.string.accessibility_post_share));
        TalkBackUtils.setViewAsButton(mAudioCloseClick, getString(R.string.accessibility_audio_cancel));
        mAudioMinimize.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mAudioMinimizeClick.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mAudioMinimizeClick.setClickable(false);
        TalkBackUtils.setViewAsButton(mAudioRewind, getString(R.string.accessibility_audio_seek_back));
        TalkBackUtils.setViewAsButton(mAudioForward, getString(R.string.accessibility_audio_seek_forward));
        TalkBackUtils.setViewAsButton(mAudioPrevious, getString(R.string.accessibility_audio_previous_audio));
        TalkBackUtils.setViewAsButton(mAudioNext, getString(R.string.accessibility_audio_next_audio));
    }

    //endregion

    //region article title image
    private void showArticleTitleImageOnCorrectPosition(String articleTitleImage) {
        // The title image sits beside the first line of the title, so its position depends on the
        // laid-out text; it is kept invisible rather than gone so the layout does not change.
        if (TextUtils.isEmpty(articleTitleImage)) {
            mArticleTitleImage.setVisibility(View.INVISIBLE);
        } else {
            // The tag holds the title text the image was last positioned for; matching text means
            // the position is still valid and nothing is recomputed.
            if (!mArticleTitle.getText().toString().equals(mArticleTitleImage.getTag())) {
                mArticleTitleImage.setVisibility(View.INVISIBLE);
                mArticleTitle.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!mArticleTitle.getText().toString().equals(mArticleTitleImage.getTag())) {
                            // Without a layout yet, the image stays invisible and the tag unset,
                            // so the next call tries again.
                            Layout layout = mArticleTitle.getLayout();
                            if (layout != null) {
                                mArticleTitleImage.setVisibility(View.VISIBLE);
                                float titleWidth = mArticleTitle.getWidth();
                                float textLineWidth = layout.getLineWidth(0);
                                // The first line is centred, so its left margin is half the spare
                                // width: a 600 px title with a 400 px first line gives a 100 px
                                // offset from the title's x.
                                float margin = Math.max(0, (titleWidth - textLineWidth) / 2f);
                                mArticleTitleImage.setX(mArticleTitle.getX() + margin);
                                mArticleTitleImage.setTag(mArticleTitle.getText().toString());
                            }
                        }
                    }
                });
            }
        }
    } //endregion

    private void showClearQueDialog() {
        // The dialog result comes back through onDialogResult under DIALOG_CLEAR_QUE.
        getChoiceDialog().showDialog(DIALOG_CLEAR_QUE,
                getString(R.string.audio_posts_que_clear_title),
                null,
                getString(R.string._yes),
                getString(R.string.audio_posts_que_clear_cancel),
                true);
    }

    /**
     * Inserts a newly queued post into the list without a full rebuild. At the top it goes right
     * below the queue header; otherwise its index is the header position plus the stored playlist
     * count, so with the header at 1 and a count of 3 the item goes to index 4. The header row is
     * then refreshed and the empty-queue placeholder removed if present.
     */
    public void onAddedToPlaylist(String postId, String audioId, boolean storedAtTop) {
        // 1 = "your playlist" header item
        int yourPlaylistPosition = mAdapter.findPosition(1);
        int insertPosition;
        if (storedAtTop) {
            insertPosition = yourPlaylistPosition + 1;
        } else {
            long playlistCount = PlaylistItem.getPlaylistCount(mRealm);
            insertPosition = (int) (yourPlaylistPosition + playlistCount);
        }
        mAdapter.getData().add(insertPosition, AudioAdapter.ListItem.createForAudio(
                Post.find(mRealm, postId),
                Audio.find(mRealm, audioId),
                true));
        mAdapter.notifyItemRangeInserted(insertPosition, 1);
        mAdapter.refreshPost(postId);
        mAdapter.notifyItemChanged(yourPlaylistPosition);
        // 5 = empty queue item
        Integer emptyPlaylistPosition = mAdapter.findPosition(5);
        if (emptyPlaylistPosition != null) {
            mAdapter.getData().remove(emptyPlaylistPosition.intValue());
            mAdapter.notifyItemRemoved(emptyPlaylistPosition);
        }
    }

    /**
     * Removes a queue row in place, refreshes the queue header, and inserts the empty-queue
     * placeholder right below the header once the stored playlist is empty.
     */
    public void onPlaylistItemDeleted(String postId, String audioId) {
        // 1 = "your playlist" header item
        int yourPlaylistPosition = mAdapter.findPosition(1);
        mAdapter.removeItem(postId, true);
        mAdapter.refreshPost(postId);
        mAdapter.notifyItemChanged(yourPlaylistPosition);

        boolean addEmptyQue = PlaylistItem.playlistIsEmpty(mRealm);
        if (addEmptyQue) {
            int insertPosition = yourPlaylistPosition + 1;
            mAdapter.getData().add(insertPosition, AudioAdapter.ListItem.createForEmptyQue());
            mAdapter.notifyItemRangeInserted(insertPosition, 1);
        }
    }

    /**
     * Only fades when the header has elevation, which is set only in the collapsed state; an
     * expanded header stays visible during a drag.
     */
    private void hideHeader() {
        if (mHeaderHolder.getVisibility() == View.VISIBLE) {
            if (mHeaderHolder.getElevation() <= 0) {
                return;
            }
            mHeaderHolder.animate()
                    .alpha(0)
                    .setDuration(HEADER_ANIM_DURATION)
                    .withEndAction(() -> {
                        // Alpha is restored after hiding, so a later visibility change shows the
                        // header fully opaque; showHeader sets its own starting alpha anyway.
                        mHeaderHolder.setVisibility(View.GONE);
                        mHeaderHolder.setAlpha(1f);
                    }).start();
        }
    }

    /**
     * Does nothing when the header was never hidden; otherwise fades it back in from fully
     * transparent.
     */
    private void showHeader() {
        if (mHeaderHolder.getVisibility() == View.VISIBLE) {
            return;
        }
        mHeaderHolder.setAlpha(0f);
        mHeaderHolder.setVisibility(View.VISIBLE);
        mHeaderHolder.animate()
                .setDuration(HEADER_ANIM_DURATION)
                .alpha(1f)
                .start();
    }

    /**
     * Builds the launch intent read by onCreateActivity; the article detail extra is always stored
     * as null here.
     */
    public static Intent getIntent(Context context, String postId, String audioId, boolean openedFromMediaNotif, boolean shouldPlayAfterOpen) {
        Intent intent = new Intent(context, AudioPlayerActivity.class);
        intent.putExtra(PARAM_POST_ID, postId);
        intent.putExtra(PARAM_AUDIO_ID, audioId);
        intent.putExtra(PARAM_ARTICLE_DETAIL_POST_ID, (String) null);
        intent.putExtra(PARAM_OPENED_FROM_MEDIA_NOTIF, openedFromMediaNotif);
        intent.putExtra(PARAM_AUDIO_SHOULD_PLAY_AFTER_OPEN, shouldPlayAfterOpen);
        return intent;
    }

    /**
     * Launches a normal in-app player, never flagged as opened from the media notification, so
     * back navigation follows the regular path.
     */
    public static void startActivity(Context context, String postId, String audioId, boolean shouldPlayAfterOpen) {
        context.startActivity(getIntent(context, postId, audioId, false, shouldPlayAfterOpen));
    }

    @Override
    public int getBackButtonTalkBackRes() {
        return R.string.accessibility_audio_minimize;
    }

}
