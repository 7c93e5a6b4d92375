/*
 * Binds HtmlActivity's view fields and share-button click to views in its layout, looked up from a
 * root view. The single-argument constructor uses the window's decor view as that root. Each
 * required lookup throws if a view with the id is missing or has the wrong type, so the layout
 * must contain all seven. unbind clears the fields and detaches the click listener, and may be
 * called only once.
 */
package com.zenririx.android.zenririx.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class HtmlActivity_ViewBinding implements Unbinder {
  private HtmlActivity target;

  /**
   * Holds the share view so unbind can remove the click listener it was given.
   */
  private View view7f090215;

  @UiThread
  public HtmlActivity_ViewBinding(HtmlActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HtmlActivity_ViewBinding(final HtmlActivity target, View source) {
    this.target = target;

    View view;
    target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mHolder = Utils.findRequiredView(source, R.id.holder, "field 'mHolder'");
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.article_detail_web_view, "field 'mWebView'", WebView.class);
    target.mToolbarHolder = Utils.findRequiredView(source, R.id.toolbar_holder, "field 'mToolbarHolder'");
    target.mToolbarIconsHolder = Utils.findRequiredView(source, R.id.toolbar_icons_holder, "field 'mToolbarIconsHolder'");
    // One lookup serves both the field and the click handler, which is why the description names
    // both.
    view = Utils.findRequiredView(source, R.id.html_share, "field 'mArticleShare' and method 'onShareClick'");
    target.mArticleShare = Utils.castView(view, R.id.html_share, "field 'mArticleShare'", ImageView.class);
    view7f090215 = view;
    // Repeated clicks arriving in quick succession are filtered, so a burst of taps triggers one
    // share.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShareClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HtmlActivity target = this.target;
    // A second unbind throws because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefresh = null;
    target.mToolbar = null;
    target.mHolder = null;
    target.mWebView = null;
    target.mToolbarHolder = null;
    target.mToolbarIconsHolder = null;
    target.mArticleShare = null;

    // Detaches the listener so the view no longer refers back to the activity through it.
    view7f090215.setOnClickListener(null);
    view7f090215 = null;
  }
}
