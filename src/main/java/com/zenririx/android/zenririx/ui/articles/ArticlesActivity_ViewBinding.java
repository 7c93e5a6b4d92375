/*
 * Connects the bound fields of ArticlesActivity to views in its layout and routes clicks on the
 * share view and the three tab views to their handlers. It uses debouncing listeners, which drop
 * rapid repeated clicks. The constructor requires each view to exist and to have the expected
 * type. It keeps the clickable views so that unbind can detach their listeners, and it clears the
 * activity's fields; unbind may run only once.
 */
package com.zenririx.android.zenririx.ui.articles;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class ArticlesActivity_ViewBinding implements Unbinder {
  private ArticlesActivity target;

  private View shareClickView;

  private View tabOneView;

  private View tabTwoView;

  private View tabThreeView;

  public ArticlesActivity_ViewBinding(ArticlesActivity target) {
    // Uses the window's decor view as the search root, so ids are looked up across the whole
    // activity layout.
    this(target, target.getWindow().getDecorView());
  }

  public ArticlesActivity_ViewBinding(final ArticlesActivity target, View source) {
    this.target = target;

    View view;
    // A missing id or a wrong type throws, and the message names the field.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.holder, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.share_click, "field 'mShareHolder' and method 'onShareClick'");
    target.mShareHolder = view;
    // Clickable views are also kept here so that unbind can remove their listeners.
    shareClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick();
      }
    });
    target.mShareIcon = Utils.findRequiredViewAsType(source, R.id.share_icon, "field 'mShareIcon'", ImageView.class);
    target.mToolbarHolder = Utils.findRequiredView(source, R.id.toolbar_holder, "field 'mToolbarHolder'");
    target.mTabhostHolder = Utils.findRequiredView(source, R.id.tabhost_holder, "field 'mTabhostHolder'");
    view = Utils.findRequiredView(source, R.id.tabhost_tab_one, "field 'mTabhostTabOne' and method 'onTabOneClick'");
    target.mTabhostTabOne = view;
    tabOneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabOneClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tabhost_tab_two, "field 'mTabhostTabTwo' and method 'onTabTwoClick'");
    target.mTabhostTabTwo = view;
    tabTwoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabTwoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tabhost_tab_three, "field 'mTabhostTabThree' and method 'onTabThreeClick'");
    target.mTabhostTabThree = view;
    tabThreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onTabThreeClick();
      }
    });
  }

  @Override
  public void unbind() {
    ArticlesActivity target = this.target;
    // A second call fails at once, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mSwipeRefresh = null;
    target.mShareHolder = null;
    target.mShareIcon = null;
    target.mToolbarHolder = null;
    target.mTabhostHolder = null;
    target.mTabhostTabOne = null;
    target.mTabhostTabTwo = null;
    target.mTabhostTabThree = null;

    // Removing the listeners drops the references they hold to the activity.
    shareClickView.setOnClickListener(null);
    shareClickView = null;
    tabOneView.setOnClickListener(null);
    tabOneView = null;
    tabTwoView.setOnClickListener(null);
    tabTwoView = null;
    tabThreeView.setOnClickListener(null);
    tabThreeView = null;
  }
}
