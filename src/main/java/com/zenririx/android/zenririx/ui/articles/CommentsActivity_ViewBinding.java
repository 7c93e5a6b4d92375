/*
 * Connects a CommentsActivity to its toolbar, web view, progress wheel and color holder, and later
 * clears those fields. The one-argument constructor searches the window's decor view, so the
 * content view must already be set. Each lookup fails if its view is missing or has the wrong
 * type.
 */
package com.zenririx.android.zenririx.ui.articles;

import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class CommentsActivity_ViewBinding implements Unbinder {
  private CommentsActivity target;

  public CommentsActivity_ViewBinding(CommentsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CommentsActivity_ViewBinding(CommentsActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.commentsWebview, "field 'mWebView'", WebView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.commentsProgress, "field 'mProgress'", ProgressWheel.class);
    target.mColorHolder = Utils.findRequiredView(source, R.id.colorHolder, "field 'mColorHolder'");
  }

  @Override
  public void unbind() {
    // A second unbind throws, because the target is set to null before the fields are cleared.
    CommentsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mWebView = null;
    target.mProgress = null;
    target.mColorHolder = null;
  }
}
