/*
 * Looks up the footer row's logo by id, stores it in the footer holder, and clears it on unbind.
 * The lookup throws if the footer layout has no such view or if it is not an ImageView. A second
 * unbind throws because the first one nulls the holder reference.
 */
package com.zenririx.android.zenririx.ui.audio.manager;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class AudioDownloadManagerActivity$AudioManagerAdapter$FooterViewHolder_ViewBinding implements Unbinder {
  private AudioDownloadManagerActivity.AudioManagerAdapter.FooterViewHolder target;

  @UiThread
  public AudioDownloadManagerActivity$AudioManagerAdapter$FooterViewHolder_ViewBinding(
      AudioDownloadManagerActivity.AudioManagerAdapter.FooterViewHolder target, View source) {
    this.target = target;

    target.footerLogo = Utils.findRequiredViewAsType(source, R.id.footer_logo, "field 'footerLogo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioDownloadManagerActivity.AudioManagerAdapter.FooterViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.footerLogo = null;
  }
}
