/*
 * Binds the article fragment's loading spinner, its holder, the web view and the feature view from
 * a supplied root view into the fragment's fields, and clears them on unbind. Only the
 * two-argument constructor exists, so the caller must pass a root that contains these ids.
 */
package com.zenririx.android.zenririx.ui.articles;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.utils.ObservableWebView;
import com.zenririx.android.zenririx.views.FeatureView;
import com.pnikosis.materialishprogress.ProgressWheel;

public class ArticleDetailFragment_ViewBinding implements Unbinder {
  private ArticleDetailFragment target;

  public ArticleDetailFragment_ViewBinding(ArticleDetailFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or, for typed lookups, if the view has a different
    // class.
    target.mLoadingProgress = Utils.findRequiredViewAsType(source, R.id.loaderProgress, "field 'mLoadingProgress'", ProgressWheel.class);
    target.mLoadingProgressHolder = Utils.findRequiredView(source, R.id.loaderProgressHolder, "field 'mLoadingProgressHolder'");
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.article_detail_web_view, "field 'mWebView'", ObservableWebView.class);
    target.mFeatureView = Utils.findRequiredViewAsType(source, R.id.featureView, "field 'mFeatureView'", FeatureView.class);
  }

  @Override
  public void unbind() {
    // This is a one-shot guard; a second unbind throws IllegalStateException instead of silently
    // nulling fields again.
    ArticleDetailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLoadingProgress = null;
    target.mLoadingProgressHolder = null;
    target.mWebView = null;
    target.mFeatureView = null;
  }
}
