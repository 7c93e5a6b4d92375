/*
 * Looks up the screen's toolbar, list and empty-state views by id and stores them in the
 * activity's fields, then clears them on unbind. The single-argument constructor searches the
 * window's decor view, so it needs the content layout already set. Any missing id, or a view of
 * the wrong type, throws during the lookup. The target reference marks whether unbind has already
 * run.
 */
package com.zenririx.android.zenririx.ui.audio.manager;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class AudioDownloadManagerActivity_ViewBinding implements Unbinder {
  private AudioDownloadManagerActivity target;

  @UiThread
  public AudioDownloadManagerActivity_ViewBinding(AudioDownloadManagerActivity target) {
    // Uses the decor view so that lookups cover the whole window, including the toolbar.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AudioDownloadManagerActivity_ViewBinding(AudioDownloadManagerActivity target,
      View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
    target.mNoDataHolder = Utils.findRequiredView(source, R.id.no_data_holder, "field 'mNoDataHolder'");
    target.mNoDataIcon = Utils.findRequiredViewAsType(source, R.id.no_data_icon, "field 'mNoDataIcon'", ImageView.class);
    target.mNoDataTitle = Utils.findRequiredViewAsType(source, R.id.no_data_title, "field 'mNoDataTitle'", TextView.class);
    target.mNoDataSubtitle = Utils.findRequiredViewAsType(source, R.id.no_data_subtitle, "field 'mNoDataSubtitle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioDownloadManagerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields are cleared, so a repeated unbind throws at the check above.
    this.target = null;

    target.mToolbar = null;
    target.mRecycler = null;
    target.mNoDataHolder = null;
    target.mNoDataIcon = null;
    target.mNoDataTitle = null;
    target.mNoDataSubtitle = null;
  }
}
