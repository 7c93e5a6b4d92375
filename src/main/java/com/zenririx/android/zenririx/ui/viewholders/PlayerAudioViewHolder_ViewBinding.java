/*
 * Binds the delete holder and swipe layout of a PlayerAudioViewHolder by id, throwing if either is
 * missing or the swipe layout has another type, and clears both on unbind. A second unbind throws
 * because target is already null.
 */
package com.zenririx.android.zenririx.ui.viewholders;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;
import com.zerobranch.layout.SwipeLayout;

public class PlayerAudioViewHolder_ViewBinding implements Unbinder {
  private PlayerAudioViewHolder target;

  public PlayerAudioViewHolder_ViewBinding(PlayerAudioViewHolder target, View source) {
    this.target = target;

    target.deleteHolder = Utils.findRequiredView(source, R.id.audio_delete_holder, "field 'deleteHolder'");
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.audio_swipe_layout, "field 'swipeLayout'", SwipeLayout.class);
  }

  @Override
  public void unbind() {
    PlayerAudioViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deleteHolder = null;
    target.swipeLayout = null;
  }
}
