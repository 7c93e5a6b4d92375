/*
 * Looks up every view the audio player screen needs from a root view and stores each one in a
 * field of the AudioPlayerActivity, using ButterKnife's Utils helpers. Twelve of those views also
 * get debounced click listeners that call a matching handler method on the activity. The
 * constructor must run before the activity touches any bound field. unbind() is the reverse step:
 * it clears the fields, detaches every listener and drops its own view references, and it may be
 * called only once.
 */
package com.zenririx.android.zenririx.ui.audio.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.views.BookmarkView;
import com.zenririx.android.zenririx.views.DownloadView;
import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * Holds the activity being bound plus one raw View reference for each view that got a listener, so
 * unbind() can later detach those listeners.
 */
public class AudioPlayerActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind(); unbind() uses a null value here to detect a second
   * call.
   */
  private AudioPlayerActivity target;

  /**
   * Kept only so unbind() can remove its listener; the remaining View fields below follow the same
   * pattern for their own click targets.
   */
  private View articleClickView;

  private View audioPlayView;

  private View audioPreviousView;

  private View audioNextView;

  private View audioForwardView;

  private View audioRewindView;

  private View articleShareClickView;

  private View audioCloseClickView;

  private View audioMinimizeClickView;

  private View audioDownloadClickView;

  private View audioSpeedView;

  private View audioSleepTimerView;

  public AudioPlayerActivity_ViewBinding(AudioPlayerActivity target) {
    // Uses the window's decor view as the search root, so ids are looked up across the whole
    // activity window rather than a single sub-tree.
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final because each anonymous listener below captures it and calls its handler when
   * clicked. Every lookup throws IllegalStateException if the id is absent, so a layout missing
   * any listed id fails at bind time, not later on first use.
   */
  public AudioPlayerActivity_ViewBinding(final AudioPlayerActivity target, View source) {
    this.target = target;

    // One scratch variable, reused for each view that needs both a field assignment and a
    // listener.
    View view;
    target.mToolbarHolder = Utils.findRequiredView(source, R.id.toolbar_holder, "field 'mToolbarHolder'");
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mToolbarIconsHolder = Utils.findRequiredView(source, R.id.toolbar_icons_holder, "field 'mToolbarIconsHolder'");
    target.mHeaderHolder = Utils.findRequiredView(source, R.id.header_holder, "field 'mHeaderHolder'");
    target.mHeaderControlsHolder = Utils.findRequiredView(source, R.id.audio_controls_holder, "field 'mHeaderControlsHolder'");
    // The description string names both the field and the click method, so a missing-id error
    // identifies both.
    view = Utils.findRequiredView(source, R.id.article_click_holder, "field 'mHeaderArticleClickHolder' and method 'onPlayingArticleClick'");
    target.mHeaderArticleClickHolder = view;
    articleClickView = view;
    // DebouncingOnClickListener filters out rapid repeated taps, so a double tap runs
    // onPlayingArticleClick once, not twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayingArticleClick();
      }
    });
    target.mHolder = Utils.findRequiredView(source, R.id.holder, "field 'mHolder'");
    target.mAudioDataHolder = Utils.findRequiredView(source, R.id.audio_data_holder, "field 'mAudioDataHolder'");
    target.mPostLoadingProgress = Utils.findRequiredViewAsType(source, R.id.loaderProgress, "field 'mPostLoadingProgress'", ProgressWheel.class);
    target.mArticleImage = Utils.findRequiredViewAsType(source, R.id.article_image, "field 'mArticleImage'", ImageView.class);
    target.mArticleTitleImage = Utils.findRequiredViewAsType(source, R.id.article_title_image, "field 'mArticleTitleImage'", ImageView.class);
    target.mArticleTitle = Utils.findRequiredViewAsType(source, R.id.article_title, "field 'mArticleTitle'", TextView.class);
    target.mArticleSubtitle = Utils.findRequiredViewAsType(source, R.id.article_subtitle, "field 'mArticleSubtitle'", TextView.class);
    target.mArticleSubtitleMedium = Utils.findRequiredViewAsType(source, R.id.article_subtitle_medium, "field 'mArticleSubtitleMedium'", TextView.class);
    target.mArticleAuthorIcon = Utils.findRequiredViewAsType(source, R.id.article_subtitle_icon, "field 'mArticleAuthorIcon'", ImageView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.audio_progress, "field 'mProgress'", ProgressWheel.class);
    view = Utils.findRequiredView(source, R.id.audio_play_holder, "field 'mAudioPlayHolder' and method 'onPlayClick'");
    // castView checks that the view is a FrameLayout before storing it in the typed field, while
    // audioPlayView keeps the untyped reference needed for unbinding.
    target.mAudioPlayHolder = Utils.castView(view, R.id.audio_play_holder, "field 'mAudioPlayHolder'", FrameLayout.class);
    audioPlayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.audio_previous, "field 'mAudioPrevious' and method 'onPreviousClick'");
    target.mAudioPrevious = Utils.castView(view, R.id.audio_previous, "field 'mAudioPrevious'", ImageView.class);
    audioPreviousView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreviousClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.audio_next, "field 'mAudioNext' and method 'onNextClick'");
    target.mAudioNext = Utils.castView(view, R.id.audio_next, "field 'mAudioNext'", ImageView.class);
    audioNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.audio_forward, "field 'mAudioForward' and method 'onForwardClick'");
    target.mAudioForward = Utils.castView(view, R.id.audio_forward, "field 'mAudioForward'", ImageView.class);
    audioForwardView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForwardClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.audio_rewind, "field 'mAudioRewind' and method 'onRewindClick'");
    target.mAudioRewind = Utils.castView(view, R.id.audio_rewind, "field 'mAudioRewind'", ImageView.class);
    audioRewindView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRewindClick();
      }
    });
    // A separate id from audio_play_holder; the play click is attached to the holder, and this
    // image only receives the field assignment.
    target.mAudioPlay = Utils.findRequiredViewAsType(source, R.id.audio_play, "field 'mAudioPlay'", ImageView.class);
    target.mTimeCurrent = Utils.findRequiredViewAsType(source, R.id.audio_time_current, "field 'mTimeCurrent'", TextView.class);
    target.mTimeLeft = Utils.findRequiredViewAsType(source, R.id.audio_time_left, "field 'mTimeLeft'", TextView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.audio_seekbar, "field 'mSeekBar'", AppCompatSeekBar.class);
    target.mArticleShare = Utils.findRequiredViewAsType(source, R.id.article_share_icon, "field 'mArticleShare'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.article_share_click, "field 'mArticleShareClick' and method 'onShareClick'");
    target.mArticleShareClick = view;
    articleShareClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick();
      }
    });
    target.mAudioClose = Utils.findRequiredViewAsType(source, R.id.audio_close, "field 'mAudioClose'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.audio_close_click, "field 'mAudioCloseClick' and method 'onAudioCloseClick'");
    target.mAudioCloseClick = view;
    audioCloseClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAudioCloseClick();
      }
    });
    target.mAudioMinimize = Utils.findRequiredViewAsType(source, R.id.audio_minimize, "field 'mAudioMinimize'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.audio_minimize_click, "field 'mAudioMinimizeClick' and method 'onMinimizeClick'");
    target.mAudioMinimizeClick = view;
    audioMinimizeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMinimizeClick();
      }
    });
    target.mAudioDownload = Utils.findRequiredViewAsType(source, R.id.audio_download_view, "field 'mAudioDownload'", DownloadView.class);
    view = Utils.findRequiredView(source, R.id.audio_download_click, "field 'mAudioDownloadClick' and method 'onDownloadClick'");
    target.mAudioDownloadClick = view;
    audioDownloadClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDownloadClick();
      }
    });
    target.mBookmarkView = Utils.findRequiredViewAsType(source, R.id.article_bookmark_view, "field 'mBookmarkView'", BookmarkView.class);
    // Bound as a field only; no click listener is attached to it here.
    target.mBookmarkViewClick = Utils.findRequiredView(source, R.id.article_bookmark_click, "field 'mBookmarkViewClick'");
    target.mAudioSecondaryControlsHolder = Utils.findRequiredView(source, R.id.audio_controls_secondary_holder, "field 'mAudioSecondaryControlsHolder'");
    view = Utils.findRequiredView(source, R.id.audio_speed, "field 'mAudioSpeed' and method 'onSpeedClick'");
    target.mAudioSpeed = Utils.castView(view, R.id.audio_speed, "field 'mAudioSpeed'", TextView.class);
    audioSpeedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSpeedClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.audio_sleep_timer, "field 'mAudioSleepTimer' and method 'onSleepTimerClick'");
    target.mAudioSleepTimer = Utils.castView(view, R.id.audio_sleep_timer, "field 'mAudioSleepTimer'", ImageView.class);
    audioSleepTimerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSleepTimerClick();
      }
    });
    // Last lookup; after this line every annotated field of the activity is non-null.
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
  }

  /**
   * Undoes the constructor so the activity no longer points at views from a window that is going
   * away.
   */
  @Override
  public void unbind() {
    AudioPlayerActivity target = this.target;
    // A second call throws instead of silently doing nothing, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the field nulling, so the guard above also catches a re-entrant call made
    // while this one is still running.
    this.target = null;

    // From here on the activity's view fields are null, so its code must not read them after
    // unbinding.
    target.mToolbarHolder = null;
    target.mToolbar = null;
    target.mToolbarIconsHolder = null;
    target.mHeaderHolder = null;
    target.mHeaderControlsHolder = null;
    target.mHeaderArticleClickHolder = null;
    target.mHolder = null;
    target.mAudioDataHolder = null;
    target.mPostLoadingProgress = null;
    target.mArticleImage = null;
    target.mArticleTitleImage = null;
    target.mArticleTitle = null;
    target.mArticleSubtitle = null;
    target.mArticleSubtitleMedium = null;
    target.mArticleAuthorIcon = null;
    target.mProgress = null;
    target.mAudioPlayHolder = null;
    target.mAudioPrevious = null;
    target.mAudioNext = null;
    target.mAudioForward = null;
    target.mAudioRewind = null;
    target.mAudioPlay = null;
    target.mTimeCurrent = null;
    target.mTimeLeft = null;
    target.mSeekBar = null;
    target.mArticleShare = null;
    target.mArticleShareClick = null;
    target.mAudioClose = null;
    target.mAudioCloseClick = null;
    target.mAudioMinimize = null;
    target.mAudioMinimizeClick = null;
    target.mAudioDownload = null;
    target.mAudioDownloadClick = null;
    target.mBookmarkView = null;
    target.mBookmarkViewClick = null;
    target.mAudioSecondaryControlsHolder = null;
    target.mAudioSpeed = null;
    target.mAudioSleepTimer = null;
    target.mRecycler = null;

    // Removing each listener matters because the listeners capture the activity; a view that
    // outlives the screen would otherwise keep the activity reachable.
    articleClickView.setOnClickListener(null);
    articleClickView = null;
    audioPlayView.setOnClickListener(null);
    audioPlayView = null;
    audioPreviousView.setOnClickListener(null);
    audioPreviousView = null;
    audioNextView.setOnClickListener(null);
    audioNextView = null;
    audioForwardView.setOnClickListener(null);
    audioForwardView = null;
    audioRewindView.setOnClickListener(null);
    audioRewindView = null;
    articleShareClickView.setOnClickListener(null);
    articleShareClickView = null;
    audioCloseClickView.setOnClickListener(null);
    audioCloseClickView = null;
    audioMinimizeClickView.setOnClickListener(null);
    audioMinimizeClickView = null;
    audioDownloadClickView.setOnClickListener(null);
    audioDownloadClickView = null;
    audioSpeedView.setOnClickListener(null);
    audioSpeedView = null;
    audioSleepTimerView.setOnClickListener(null);
    audioSleepTimerView = null;
  }
}
