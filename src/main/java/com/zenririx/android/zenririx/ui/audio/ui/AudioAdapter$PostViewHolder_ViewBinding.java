/*
 * Binds PostViewHolder's divider to article_divider in the row layout; unbind sets it to null so
 * the holder no longer references the view.
 */
package com.zenririx.android.zenririx.ui.audio.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class AudioAdapter$PostViewHolder_ViewBinding implements Unbinder {
  private AudioAdapter.PostViewHolder target;

  @UiThread
  public AudioAdapter$PostViewHolder_ViewBinding(AudioAdapter.PostViewHolder target, View source) {
    this.target = target;

    target.divider = Utils.findRequiredView(source, R.id.article_divider, "field 'divider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioAdapter.PostViewHolder target = this.target;
    // Throws when unbind runs again after target was cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.divider = null;
  }
}
