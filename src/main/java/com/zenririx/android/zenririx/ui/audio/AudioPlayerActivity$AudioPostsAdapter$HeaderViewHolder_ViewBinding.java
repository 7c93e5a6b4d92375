/*
 * Connects a header row's views to the fields of its holder: the constructor finds the title text
 * and the row's holder view in the inflated row and assigns them to the target, and unbind() sets
 * both back to null.
 */
package com.zenririx.android.zenririx.ui.audio;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class AudioPlayerActivity$AudioPostsAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private AudioPlayerActivity.AudioPostsAdapter.HeaderViewHolder target;

  public AudioPlayerActivity$AudioPostsAdapter$HeaderViewHolder_ViewBinding(
      AudioPlayerActivity.AudioPostsAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    // The typed lookup also fails, with the field name in its message, when the view under this id
    // is not a TextView.
    target.headerName = Utils.findRequiredViewAsType(source, R.id.header_name, "field 'headerName'", TextView.class);
    target.holder = Utils.findRequiredView(source, R.id.header_holder, "field 'holder'");
  }

  @Override
  public void unbind() {
    AudioPlayerActivity.AudioPostsAdapter.HeaderViewHolder target = this.target;
    // Unbinding twice throws here, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerName = null;
    target.holder = null;
  }
}
