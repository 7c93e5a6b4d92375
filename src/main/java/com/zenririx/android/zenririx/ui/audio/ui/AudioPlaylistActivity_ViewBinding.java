/*
 * Binds the playlist screen's toolbar holder, toolbar, Clear text and list from a root view into
 * AudioPlaylistActivity fields. It attaches no listeners, and each lookup throws if its id is
 * missing from the layout.
 */
package com.zenririx.android.zenririx.ui.audio.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class AudioPlaylistActivity_ViewBinding implements Unbinder {
  private AudioPlaylistActivity target;

  public AudioPlaylistActivity_ViewBinding(AudioPlaylistActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AudioPlaylistActivity_ViewBinding(AudioPlaylistActivity target, View source) {
    this.target = target;

    target.mToolbarHolder = Utils.findRequiredView(source, R.id.toolbar_holder, "field 'mToolbarHolder'");
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mToolbarClear = Utils.findRequiredViewAsType(source, R.id.clear, "field 'mToolbarClear'", TextView.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
  }

  /**
   * Nulls the four fields; a second call throws, because target is already cleared by the first.
   */
  @Override
  public void unbind() {
    AudioPlaylistActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbarHolder = null;
    target.mToolbar = null;
    target.mToolbarClear = null;
    target.mRecycler = null;
  }
}
