/*
 * Binds the article screen's views into the activity's fields and connects three click targets
 * (lock, share and comments holder) to the activity's handler methods through debouncing
 * listeners. The three clickable views are also kept in this object's own fields, so unbind can
 * detach their listeners after the activity's fields are cleared. unbind may run only once; a
 * second call throws IllegalStateException.
 */
package com.zenririx.android.zenririx.ui.articles;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.utils.WebViewPager;
import com.zenririx.android.zenririx.views.BookmarkView;
import com.zenririx.android.zenririx.views.CommentsView;

public class ArticleDetailActivity_ViewBinding implements Unbinder {
  private ArticleDetailActivity target;

  /**
   * These three references exist only so unbind can remove the listeners set in the constructor;
   * all are null after unbind.
   */
  private View lockClickView;
  private View shareClickView;
  private View commentsIconHolderView;

  public ArticleDetailActivity_ViewBinding(ArticleDetailActivity target) {
    // The window's decor view is the search root, so lookups cover the entire window, including
    // the toolbar area.
    this(target, target.getWindow().getDecorView());
  }

  public ArticleDetailActivity_ViewBinding(final ArticleDetailActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mHolder = Utils.findRequiredView(source, R.id.holder, "field 'mHolder'");
    target.mToolbarHolder = Utils.findRequiredView(source, R.id.toolbar_holder, "field 'mToolbarHolder'");
    target.mToolbarIconsHolder = Utils.findRequiredView(source, R.id.toolbar_icons_holder, "field 'mToolbarIconsHolder'");
    View view;
    // The description names both the field and the click method, so the exception thrown for a
    // missing id reports both uses of the view.
    view = Utils.findRequiredView(source, R.id.article_lock_click, "field 'mArticleLockClick' and method 'onLockClick'");
    target.mArticleLockClick = view;
    lockClickView = view;
    // The debouncing listener drops rapid repeat taps, so a quick double tap does not call
    // onLockClick twice. The anonymous class captures target, which is why the listener must be
    // removed in unbind.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onLockClick();
      }
    });
    target.mArticleLock = Utils.findRequiredViewAsType(source, R.id.article_lock_icon, "field 'mArticleLock'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.article_share_click, "field 'mArticleShareClick' and method 'onShareClick'");
    target.mArticleShareClick = view;
    shareClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onShareClick();
      }
    });
    target.mArticleShare = Utils.findRequiredViewAsType(source, R.id.article_share_icon, "field 'mArticleShare'", ImageView.class);
    target.mBookmarkViewClick = Utils.findRequiredView(source, R.id.article_bookmark_click, "field 'mBookmarkViewClick'");
    target.mBookmarkView = Utils.findRequiredViewAsType(source, R.id.article_bookmark_view, "field 'mBookmarkView'", BookmarkView.class);
    target.mArticleCommentsView = Utils.findRequiredViewAsType(source, R.id.article_comments_view, "field 'mArticleCommentsView'", CommentsView.class);
    view = Utils.findRequiredView(source, R.id.article_comments_icon_holder, "field 'mArticleCommentsIconHolder' and method 'onCommentsClick'");
    // The view is first found as a plain View so the same reference can receive the listener and
    // be stored in commentsIconHolderView. castView then checks that it is a LinearLayout and
    // throws if it is not.
    target.mArticleCommentsIconHolder = Utils.castView(view, R.id.article_comments_icon_holder, "field 'mArticleCommentsIconHolder'", LinearLayout.class);
    commentsIconHolderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onCommentsClick();
      }
    });
    target.mAuthorDialog = Utils.findRequiredViewAsType(source, R.id.authors_dialog, "field 'mAuthorDialog'", AuthorsDialog.class);
    target.mScrollIndicator = Utils.findRequiredView(source, R.id.web_scroll_indicator, "field 'mScrollIndicator'");
    target.mPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mPager'", WebViewPager.class);
    target.mCustomViewContainer = Utils.findRequiredViewAsType(source, R.id.full_screen_video_holder, "field 'mCustomViewContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ArticleDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mHolder = null;
    target.mToolbarHolder = null;
    target.mToolbarIconsHolder = null;
    target.mArticleLockClick = null;
    target.mArticleLock = null;
    target.mArticleShareClick = null;
    target.mArticleShare = null;
    target.mBookmarkViewClick = null;
    target.mBookmarkView = null;
    target.mArticleCommentsView = null;
    target.mArticleCommentsIconHolder = null;
    target.mAuthorDialog = null;
    target.mScrollIndicator = null;
    target.mPager = null;
    target.mCustomViewContainer = null;

    // Removing the listeners stops these views, which may outlive the binding, from keeping the
    // anonymous listeners and, through them, the activity alive. This must run before the fields
    // are nulled, or the calls would throw NullPointerException.
    lockClickView.setOnClickListener(null);
    lockClickView = null;
    shareClickView.setOnClickListener(null);
    shareClickView = null;
    commentsIconHolderView.setOnClickListener(null);
    commentsIconHolderView = null;
  }
}
