/*
 * Binds the divider view of a recommended-post row to its holder's field from the inflated row,
 * and clears it again on unbind().
 */
package com.zenririx.android.zenririx.ui.audio;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class AudioPlayerActivity$AudioPostsAdapter$PostViewHolder_ViewBinding implements Unbinder {
  private AudioPlayerActivity.AudioPostsAdapter.PostViewHolder target;

  public AudioPlayerActivity$AudioPostsAdapter$PostViewHolder_ViewBinding(
      AudioPlayerActivity.AudioPostsAdapter.PostViewHolder target, View source) {
    this.target = target;

    // Throws when the row layout has no article_divider view, so the divider is never null after
    // construction.
    target.divider = Utils.findRequiredView(source, R.id.article_divider, "field 'divider'");
  }

  @Override
  public void unbind() {
    AudioPlayerActivity.AudioPostsAdapter.PostViewHolder target = this.target;
    // Guards against a second unbind(); target is cleared first, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.divider = null;
  }
}
