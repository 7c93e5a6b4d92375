/*
 * Connects a footer row's views to the fields of its holder: the constructor looks up the row's
 * holder view and logo image in the inflated row and stores them on the target, and unbind()
 * clears those fields again.
 */
package com.zenririx.android.zenririx.ui.audio;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class AudioPlayerActivity$AudioPostsAdapter$FooterViewHolder_ViewBinding implements Unbinder {
  private AudioPlayerActivity.AudioPostsAdapter.FooterViewHolder target;

  public AudioPlayerActivity$AudioPostsAdapter$FooterViewHolder_ViewBinding(
      AudioPlayerActivity.AudioPostsAdapter.FooterViewHolder target, View source) {
    this.target = target;

    // Butter Knife's findRequiredView throws when the id is missing from source, so the footer
    // layout must contain both ids.
    target.holder = Utils.findRequiredView(source, R.id.footer_holder, "field 'holder'");
    target.footerLogo = Utils.findRequiredViewAsType(source, R.id.footer_logo, "field 'footerLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    AudioPlayerActivity.AudioPostsAdapter.FooterViewHolder target = this.target;
    // A second unbind() on the same binding throws, because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.holder = null;
    target.footerLogo = null;
  }
}
