/*
 * Connects the home screen's fields to its layout: the swipe-refresh holder, the header holder and
 * the recycler are looked up by id and stored on the fragment, failing if any is missing. unbind()
 * nulls all three, and a second call throws.
 */
package com.zenririx.android.zenririx.ui.menu;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.holder, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mHeaderHolder = Utils.findRequiredView(source, R.id.header_holder, "field 'mHeaderHolder'");
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // Throws on a second unbind because the target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefresh = null;
    target.mHeaderHolder = null;
    target.mRecycler = null;
  }
}
