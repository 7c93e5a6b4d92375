/*
 * Looks up each view of an audio download row by its id in the row's inflated view, stores it in
 * the row holder's fields, and clears those fields again on unbind. Every lookup goes through
 * findRequiredView, which throws if the id is absent. A layout that lacks any of these eleven
 * views therefore fails when the holder is built rather than on first use. The holder reference is
 * the only state, and it marks the binding as spent.
 */
package com.zenririx.android.zenririx.ui.audio.manager;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatSeekBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class AudioDownloadManagerActivity$AudioManagerAdapter$AudioViewHolder_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, so null here means the bindings were already
   * cleared.
   */
  private AudioDownloadManagerActivity.AudioManagerAdapter.AudioViewHolder target;

  @UiThread
  public AudioDownloadManagerActivity$AudioManagerAdapter$AudioViewHolder_ViewBinding(
      AudioDownloadManagerActivity.AudioManagerAdapter.AudioViewHolder target, View source) {
    this.target = target;

    target.mHolder = Utils.findRequiredView(source, R.id.holder, "field 'mHolder'");
    // The AsType lookups also cast to the given class, so a view of another type under this id
    // fails here as well.
    target.actionButton = Utils.findRequiredViewAsType(source, R.id.audio_download_button, "field 'actionButton'", TextView.class);
    target.mDownloadedHolder = Utils.findRequiredView(source, R.id.audio_downloaded_holder, "field 'mDownloadedHolder'");
    target.mProgressHolder = Utils.findRequiredView(source, R.id.audio_progres_holder, "field 'mProgressHolder'");
    target.mProgressPercentage = Utils.findRequiredViewAsType(source, R.id.audio_progres_percentage, "field 'mProgressPercentage'", TextView.class);
    target.mWaitingForWifiHolder = Utils.findRequiredView(source, R.id.audio_waiting_for_wifi, "field 'mWaitingForWifiHolder'");
    target.mWaitingForWifiIcon = Utils.findRequiredViewAsType(source, R.id.audio_waiting_for_wifi_icon, "field 'mWaitingForWifiIcon'", ImageView.class);
    target.mWaitingForWifiText = Utils.findRequiredViewAsType(source, R.id.audio_waiting_for_wifi_text, "field 'mWaitingForWifiText'", TextView.class);
    target.mAudioSize = Utils.findRequiredViewAsType(source, R.id.audio_size, "field 'mAudioSize'", TextView.class);
    target.mDivider = Utils.findRequiredView(source, R.id.article_audio_divider, "field 'mDivider'");
    target.mProgressSeekBar = Utils.findRequiredViewAsType(source, R.id.audio_progres_seekbar, "field 'mProgressSeekBar'", AppCompatSeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioDownloadManagerActivity.AudioManagerAdapter.AudioViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so a second unbind call hits the check above and throws instead
    // of clearing twice.
    this.target = null;

    target.mHolder = null;
    target.actionButton = null;
    target.mDownloadedHolder = null;
    target.mProgressHolder = null;
    target.mProgressPercentage = null;
    target.mWaitingForWifiHolder = null;
    target.mWaitingForWifiIcon = null;
    target.mWaitingForWifiText = null;
    target.mAudioSize = null;
    target.mDivider = null;
    target.mProgressSeekBar = null;
  }
}
