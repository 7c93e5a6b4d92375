/*
 * Sets the fragment's view fields from the inflated layout by id and wires the empty-state button
 * to onNoDataButtonClick; unbind undoes all of it. Each lookup is required, so a missing id or a
 * view of the wrong type fails at bind time with the field name in the message.
 */
package com.zenririx.android.zenririx.ui.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class RecommendedFragment_ViewBinding implements Unbinder {
  private RecommendedFragment target;

  /**
   * Kept so unbind can remove the click listener after the target's fields are cleared.
   */
  private View noDataButtonView;

  public RecommendedFragment_ViewBinding(final RecommendedFragment target, View source) {
    this.target = target;

    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.holder, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mHeaderHolder = Utils.findRequiredView(source, R.id.header_holder, "field 'mHeaderHolder'");
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
    target.mNoDataHolder = Utils.findRequiredView(source, R.id.no_data_holder, "field 'mNoDataHolder'");
    target.mScreenTitle = Utils.findRequiredViewAsType(source, R.id.screen_title, "field 'mScreenTitle'", TextView.class);
    target.mNoDataTitle = Utils.findRequiredViewAsType(source, R.id.no_data_title, "field 'mNoDataTitle'", TextView.class);
    target.mNoDataSubtitle = Utils.findRequiredViewAsType(source, R.id.no_data_subtitle, "field 'mNoDataSubtitle'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.no_data_button, "field 'mNoDataButton' and method 'onNoDataButtonClick'");
    target.mNoDataButton = Utils.castView(view, R.id.no_data_button, "field 'mNoDataButton'", TextView.class);
    noDataButtonView = view;
    // The debouncing listener drops rapid repeat clicks, so the follow options screen is not
    // opened twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNoDataButtonClick();
      }
    });
    target.mNoDataLogo = Utils.findRequiredViewAsType(source, R.id.no_data_image_logo, "field 'mNoDataLogo'", ImageView.class);
  }

  @Override
  public void unbind() {
    RecommendedFragment target = this.target;
    // A second unbind throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefresh = null;
    target.mHeaderHolder = null;
    target.mRecycler = null;
    target.mNoDataHolder = null;
    target.mScreenTitle = null;
    target.mNoDataTitle = null;
    target.mNoDataSubtitle = null;
    target.mNoDataButton = null;
    target.mNoDataLogo = null;

    noDataButtonView.setOnClickListener(null);
    noDataButtonView = null;
  }
}
