/*
 * Connects AudioFragment's annotated fields to views in the fragment's layout and clears them
 * again in unbind. The lookups happen once, in the constructor, which fails with the given
 * description if a required id is missing or of the wrong type. No click handlers are attached, so
 * unbind only nulls the fields and drops its reference to the fragment.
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

public class AudioFragment_ViewBinding implements Unbinder {
  private AudioFragment target;

  /**
   * source must be the inflated root of the fragment's layout, because every id is searched
   * beneath it.
   */
  public AudioFragment_ViewBinding(AudioFragment target, View source) {
    this.target = target;

    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.holder, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
    // Both holders are bound as plain Views with no cast, so any view type with these ids is
    // accepted.
    target.mHeaderHolder = Utils.findRequiredView(source, R.id.header_holder, "field 'mHeaderHolder'");
    target.mNoDataHolder = Utils.findRequiredView(source, R.id.no_data_holder, "field 'mNoDataHolder'");
    target.mNoDataTitle = Utils.findRequiredViewAsType(source, R.id.no_data_title, "field 'mNoDataTitle'", TextView.class);
    target.mNoDataSubtitle = Utils.findRequiredViewAsType(source, R.id.no_data_subtitle, "field 'mNoDataSubtitle'", TextView.class);
    target.mNoDataIcon = Utils.findRequiredViewAsType(source, R.id.no_data_icon, "field 'mNoDataIcon'", ImageView.class);
    target.mNoDataImage = Utils.findRequiredViewAsType(source, R.id.no_data_image, "field 'mNoDataImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    AudioFragment target = this.target;
    // After the first unbind the target is null, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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
