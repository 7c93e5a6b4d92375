/*
 * Binds the three views of one share-grid item holder and later releases them: the constructor
 * looks each id up in the inflated item view and stores it on the holder, and unbind clears them.
 */
package com.zenririx.android.zenririx.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class ShareView$ShareItemsAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind; null afterwards marks the bindings as released.
   */
  private ShareView.ShareItemsAdapter.ItemViewHolder target;

  public ShareView$ShareItemsAdapter$ItemViewHolder_ViewBinding(
      ShareView.ShareItemsAdapter.ItemViewHolder target, View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.holder = Utils.findRequiredViewAsType(source, R.id.holder, "field 'holder'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    ShareView.ShareItemsAdapter.ItemViewHolder target = this.target;
    // A second unbind call fails here, since the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.icon = null;
    target.holder = null;
  }
}
