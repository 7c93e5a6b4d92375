/*
 * Wires the views of an audio list row into the fields of an AudioViewHolder and later releases
 * them. The constructor looks up each view in the source view by resource id and assigns it to the
 * matching field. unbind nulls every one of those fields and drops the holder. The binding keeps
 * its target from construction until unbind, and unbind may run only once per binding, because a
 * second call finds the target already cleared and throws.
 */
package com.zenririx.android.zenririx.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatSeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.views.AudioActionsView;
import com.zenririx.android.zenririx.views.BookmarkView;
import com.zenririx.android.zenririx.views.DownloadView;

public class AudioViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder whose fields are filled; set in the constructor and nulled by unbind, which treats
   * a null value as the sign that the bindings are already cleared.
   */
  private AudioViewHolder target;

  /**
   * Every lookup is a required one: findRequiredView throws when the id is absent from source, and
   * findRequiredViewAsType also throws when the view is not of the given class, naming the field
   * from the quoted description. So the row layout must contain all of these ids, and a renamed or
   * removed id fails here rather than leaving a null field for later code to hit.
   */
  @UiThread
  public AudioViewHolder_ViewBinding(AudioViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.article_title, "field 'title'", TextView.class);
    target.holder = Utils.findRequiredView(source, R.id.article_holder, "field 'holder'");
    target.clickHolder = Utils.findRequiredView(source, R.id.click_holder, "field 'clickHolder'");
    target.imageView = Utils.findRequiredViewAsType(source, R.id.article_image, "field 'imageView'", ImageView.class);
    target.bookmarkView = Utils.findRequiredViewAsType(source, R.id.article_bookmark_icon, "field 'bookmarkView'", BookmarkView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.article_subtitle, "field 'subtitle'", TextView.class);
    target.mDownloadIconHolder = Utils.findRequiredView(source, R.id.article_download_icon_holder, "field 'mDownloadIconHolder'");
    target.mDownloadView = Utils.findRequiredViewAsType(source, R.id.article_download_icon, "field 'mDownloadView'", DownloadView.class);
    target.mAudioActionsIconHolder = Utils.findRequiredView(source, R.id.article_audio_actions_icon_holder, "field 'mAudioActionsIconHolder'");
    target.mAudioActionsIconView = Utils.findRequiredViewAsType(source, R.id.article_audio_actions_icon, "field 'mAudioActionsIconView'", AudioActionsView.class);
    target.mArticleDivider = Utils.findRequiredView(source, R.id.article_divider, "field 'mArticleDivider'");
    target.mDownloadBar = Utils.findRequiredView(source, R.id.audio_download_bar, "field 'mDownloadBar'");
    target.actionButton = Utils.findRequiredViewAsType(source, R.id.audio_download_button, "field 'actionButton'", TextView.class);
    target.mDownloadedHolder = Utils.findRequiredView(source, R.id.audio_downloaded_holder, "field 'mDownloadedHolder'");
    target.mProgressHolder = Utils.findRequiredView(source, R.id.audio_progres_holder, "field 'mProgressHolder'");
    target.mProgressPercentage = Utils.findRequiredViewAsType(source, R.id.audio_progres_percentage, "field 'mProgressPercentage'", TextView.class);
    target.mWaitingForWifiHolder = Utils.findRequiredView(source, R.id.audio_waiting_for_wifi, "field 'mWaitingForWifiHolder'");
    target.mWaitingForWifiIcon = Utils.findRequiredViewAsType(source, R.id.audio_waiting_for_wifi_icon, "field 'mWaitingForWifiIcon'", ImageView.class);
    target.mWaitingForWifiText = Utils.findRequiredViewAsType(source, R.id.audio_waiting_for_wifi_text, "field 'mWaitingForWifiText'", TextView.class);
    target.mAudioSize = Utils.findRequiredViewAsType(source, R.id.audio_size, "field 'mAudioSize'", TextView.class);
    target.mAudioDivider = Utils.findRequiredView(source, R.id.article_audio_divider, "field 'mAudioDivider'");
    target.mAudioProgressSeekBarHolder = Utils.findRequiredView(source, R.id.article_audio_seekbar_holder, "field 'mAudioProgressSeekBarHolder'");
    // This view must be an AppCompatSeekBar, while the view on the next line only has to be a
    // ProgressBar, so each of the two ids must point at a view of the matching class.
    target.mDownloadProgressSeekBar = Utils.findRequiredViewAsType(source, R.id.audio_progres_seekbar, "field 'mDownloadProgressSeekBar'", AppCompatSeekBar.class);
    target.mAudioProgressSeekBar = Utils.findRequiredViewAsType(source, R.id.audio_progres, "field 'mAudioProgressSeekBar'", ProgressBar.class);
    target.mReorderIcon = Utils.findRequiredView(source, R.id.audio_reorder_icon, "field 'mReorderIcon'");
  }

  /**
   * Copies the target to a local and clears this.target before nulling the fields, so the holder
   * no longer references the row's views. A repeated call throws IllegalStateException instead of
   * silently doing nothing.
   */
  @Override
  @CallSuper
  @UiThread
  public void unbind() {
    AudioViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.holder = null;
    target.clickHolder = null;
    target.imageView = null;
    target.bookmarkView = null;
    target.subtitle = null;
    target.mDownloadIconHolder = null;
    target.mDownloadView = null;
    target.mAudioActionsIconHolder = null;
    target.mAudioActionsIconView = null;
    target.mArticleDivider = null;
    target.mDownloadBar = null;
    target.actionButton = null;
    target.mDownloadedHolder = null;
    target.mProgressHolder = null;
    target.mProgressPercentage = null;
    target.mWaitingForWifiHolder = null;
    target.mWaitingForWifiIcon = null;
    target.mWaitingForWifiText = null;
    target.mAudioSize = null;
    target.mAudioDivider = null;
    target.mAudioProgressSeekBarHolder = null;
    target.mDownloadProgressSeekBar = null;
    target.mAudioProgressSeekBar = null;
    target.mReorderIcon = null;
  }
}
