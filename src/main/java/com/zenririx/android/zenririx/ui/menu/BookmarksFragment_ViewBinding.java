/*
 * Connects the bookmarks screen's fields to views in its inflated layout, and disconnects them
 * later. The constructor looks up each required view by id, casts it to the field's type and
 * stores it on the target fragment. Butterknife's Utils fails with an IllegalStateException naming
 * the field when a required view is missing. unbind() nulls the same eight fields.
 */
package com.zenririx.android.zenririx.ui.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class BookmarksFragment_ViewBinding implements Unbinder {
  private BookmarksFragment target;

  /**
   * All lookups run against the given root view, so it must already hold the layout with every
   * listed id.
   */
  public BookmarksFragment_ViewBinding(BookmarksFragment target, View source) {
    this.target = target;

    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.holder, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
    target.mHeaderHolder = Utils.findRequiredView(source, R.id.header_holder, "field 'mHeaderHolder'");
    target.mNoDataHolder = Utils.findRequiredView(source, R.id.no_data_holder, "field 'mNoDataHolder'");
    target.mNoDataTitle = Utils.findRequiredViewAsType(source, R.id.no_data_title, "field 'mNoDataTitle'", TextView.class);
    target.mNoDataSubtitle = Utils.findRequiredViewAsType(source, R.id.no_data_subtitle, "field 'mNoDataSubtitle'", TextView.class);
    target.mNoDataIcon = Utils.findRequiredViewAsType(source, R.id.no_data_icon, "field 'mNoDataIcon'", ImageView.class);
    target.mNoDataImage = Utils.findRequiredViewAsType(source, R.id.no_data_image, "field 'mNoDataImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    BookmarksFragment target = this.target;
    // unbind may run only once per binding, because the first call drops the target reference and
    // any later call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the binding no longer keeps the
    // fragment reachable.
    this.target = null;

    target.mSwipeRefresh = null;
    target.mRecycler = null;
    target.mHeaderHolder = null;
    target.mNoDataHolder = null;
    target.mNoDataTitle = null;
    target.mNoDataSubtitle = null;
    target.mNoDataIcon = null;
    target.mNoDataImage = null;
  }
}
