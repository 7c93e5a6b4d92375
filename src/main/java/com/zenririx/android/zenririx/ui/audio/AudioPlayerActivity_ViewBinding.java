/*
 * Binds an AudioPlayerActivity's view fields to views looked up by id in its layout and routes
 * clicks on six of those views to activity methods, then undoes all of it in unbind. The
 * one-argument constructor searches the window's decor view; the two-argument constructor fetches
 * each required view through Butter Knife's Utils, casting where a field needs more than View, and
 * keeps its own reference to every view that gets a listener. unbind may succeed only once: it
 * nulls the activity fields, then detaches the listeners through those kept references and drops
 * them.
 */
package com.zenririx.android.zenririx.ui.audio;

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
import com.pnikosis.materialishprogress.ProgressWheel;

public class AudioPlayerActivity_ViewBinding implements Unbinder {
  /**
   * Activity being bound; unbind sets it to null, which is how a second unbind call is detected.
   */
  private AudioPlayerActivity target;

  /**
   * The view references from here down exist only so unbind can still reach the views and clear
   * their listeners after the target's fields have been nulled.
   */
  private View articleClickView;

  private View playHolderView;

  private View previousView;

  private View nextView;

  private View shareView;

  private View downloadView;

  public AudioPlayerActivity_ViewBinding(AudioPlayerActivity target) {
    // Searches the whole window, so the activity must already have its content view set or the
    // required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  public AudioPlayerActivity_ViewBinding(final AudioPlayerActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails if the id is missing under source, and the quoted text names the
    // field, and any method, in that failure's message.
    target.mToolbarHolder = Utils.findRequiredView(source, R.id.toolbar_holder, "field 'mToolbarHolder'");
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mHeaderHolder = Utils.findRequiredView(source, R.id.header_holder, "field 'mHeaderHolder'");
    target.mHeaderControlsHolder = Utils.findRequiredView(source, R.id.audio_controls_holder, "field 'mHeaderControlsHolder'");
    // This view fills a field and also gets a click handler, so one lookup supplies the field, the
    // kept reference and the listener target.
    view = Utils.findRequiredView(source, R.id.article_click_holder, "field 'mHeaderArticleClickHolder' and method 'onPlayingArticleClick'");
    target.mHeaderArticleClickHolder = view;
    articleClickView = view;
    // The debouncing listener suppresses rapid repeat clicks, so a quick double tap does not run
    // onPlayingArticleClick twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayingArticleClick();
      }
    });
    target.mHolder = Utils.findRequiredView(source, R.id.holder, "field 'mHolder'");
    target.mArticleImage = Utils.findRequiredViewAsType(source, R.id.article_image, "field 'mArticleImage'", ImageView.class);
    target.mArticleTitle = Utils.findRequiredViewAsType(source, R.id.article_title, "field 'mArticleTitle'", TextView.class);
    target.mArticleAuthor = Utils.findRequiredViewAsType(source, R.id.article_subtitle, "field 'mArticleAuthor'", TextView.class);
    target.mArticleAuthorIcon = Utils.findRequiredViewAsType(source, R.id.article_subtitle_icon, "field 'mArticleAuthorIcon'", ImageView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.audio_progress, "field 'mProgress'", ProgressWheel.class);
    view = Utils.findRequiredView(source, R.id.audio_play_holder, "field 'mAudioPlayHolder' and method 'onPlayClick'");
    // castView type-checks the already-found view as a FrameLayout for the field, while the uncast
    // view is what is kept and given the listener.
    target.mAudioPlayHolder = Utils.castView(view, R.id.audio_play_holder, "field 'mAudioPlayHolder'", FrameLayout.class);
    playHolderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPlayClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.audio_previous, "field 'mAudioPrevious' and method 'onPreviousClick'");
    target.mAudioPrevious = Utils.castView(view, R.id.audio_previous, "field 'mAudioPrevious'", ImageView.class);
    previousView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPreviousClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.audio_next, "field 'mAudioNext' and method 'onNextClick'");
    target.mAudioNext = Utils.castView(view, R.id.audio_next, "field 'mAudioNext'", ImageView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNextClick();
      }
    });
    // mAudioPlay gets no listener here; onPlayClick is wired to audio_play_holder above.
    target.mAudioPlay = Utils.findRequiredViewAsType(source, R.id.audio_play, "field 'mAudioPlay'", ImageView.class);
    target.mTimeCurrent = Utils.findRequiredViewAsType(source, R.id.audio_time_current, "field 'mTimeCurrent'", TextView.class);
    target.mTimeLeft = Utils.findRequiredViewAsType(source, R.id.audio_time_left, "field 'mTimeLeft'", TextView.class);
    target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.audio_seekbar, "field 'mSeekBar'", AppCompatSeekBar.class);
    view = Utils.findRequiredView(source, R.id.article_share, "field 'mArticleShare' and method 'onShareClick'");
    target.mArticleShare = Utils.castView(view, R.id.article_share, "field 'mArticleShare'", ImageView.class);
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.audio_download, "field 'mAudioDownload' and method 'onDownloadClick'");
    target.mAudioDownload = Utils.castView(view, R.id.audio_download, "field 'mAudioDownload'", ImageView.class);
    downloadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDownloadClick();
      }
    });
    target.mBookmarkView = Utils.findRequiredViewAsType(source, R.id.article_bookmark_view, "field 'mBookmarkView'", BookmarkView.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AudioPlayerActivity target = this.target;
    // A second call fails here because the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before any other work so the guard above trips on every later call.
    this.target = null;

    target.mToolbarHolder = null;
    target.mToolbar = null;
    target.mHeaderHolder = null;
    target.mHeaderControlsHolder = null;
    target.mHeaderArticleClickHolder = null;
    target.mHolder = null;
    target.mArticleImage = null;
    target.mArticleTitle = null;
    target.mArticleAuthor = null;
    target.mArticleAuthorIcon = null;
    target.mProgress = null;
    target.mAudioPlayHolder = null;
    target.mAudioPrevious = null;
    target.mAudioNext = null;
    target.mAudioPlay = null;
    target.mTimeCurrent = null;
    target.mTimeLeft = null;
    target.mSeekBar = null;
    target.mArticleShare = null;
    target.mAudioDownload = null;
    target.mBookmarkView = null;
    target.mRecycler = null;

    // Listeners go through the binding's own references because the target fields are already
    // null; removing them releases the anonymous listeners, which hold target.
    articleClickView.setOnClickListener(null);
    articleClickView = null;
    playHolderView.setOnClickListener(null);
    playHolderView = null;
    previousView.setOnClickListener(null);
    previousView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    downloadView.setOnClickListener(null);
    downloadView = null;
  }
}
