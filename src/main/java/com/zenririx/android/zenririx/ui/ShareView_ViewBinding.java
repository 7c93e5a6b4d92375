/*
 * Looks up the share panel's child views by resource id inside a root view, stores them in the
 * ShareView's fields, and clears those fields again on unbind. The fields are only populated once
 * the constructor has run. unbind works once: a second call finds target null and throws.
 */
package com.zenririx.android.zenririx.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class ShareView_ViewBinding implements Unbinder {
  private ShareView target;

  /**
   * With one argument, the ShareView itself is the search root, so every id below must belong to
   * its own inflated children.
   */
  public ShareView_ViewBinding(ShareView target) {
    this(target, target);
  }

  public ShareView_ViewBinding(ShareView target, View source) {
    this.target = target;

    // Each findRequired call throws if the id is missing from source, so a layout without any of
    // these nine views fails here rather than later with a null field.
    target.mBackground = Utils.findRequiredView(source, R.id.share_view_background, "field 'mBackground'");
    target.mHandle = Utils.findRequiredViewAsType(source, R.id.share_view_handle, "field 'mHandle'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.share_view_title, "field 'mTitle'", TextView.class);
    target.mText = Utils.findRequiredViewAsType(source, R.id.share_view_text, "field 'mText'", TextView.class);
    target.mCopyHolder = Utils.findRequiredView(source, R.id.share_view_copy_holder, "field 'mCopyHolder'");
    target.mCopyIcon = Utils.findRequiredViewAsType(source, R.id.share_view_copy_icon, "field 'mCopyIcon'", ImageView.class);
    target.mCopyText = Utils.findRequiredViewAsType(source, R.id.share_view_copy_text, "field 'mCopyText'", TextView.class);
    target.separator = Utils.findRequiredView(source, R.id.share_view_divider, "field 'separator'");
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.shareViewRecyclerView, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    // Reading target into a local and then nulling the field makes this check a one-shot guard
    // against a double unbind.
    ShareView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBackground = null;
    target.mHandle = null;
    target.mTitle = null;
    target.mText = null;
    target.mCopyHolder = null;
    target.mCopyIcon = null;
    target.mCopyText = null;
    target.separator = null;
    target.mRecycler = null;
  }
}
