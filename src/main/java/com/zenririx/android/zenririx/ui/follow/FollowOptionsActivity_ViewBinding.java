/*
 * Wires FollowOptionsActivity's fields and click handlers to the views in its window and detaches
 * them in unbind. The one-argument constructor searches from the window's decor view, so it works
 * once the content view is set. Each required lookup fails when an id is missing or the view has
 * the wrong type. Views that get click listeners are also kept in fields of this class, so unbind
 * can remove those listeners, which hold the activity.
 */
package com.zenririx.android.zenririx.ui.follow;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class FollowOptionsActivity_ViewBinding implements Unbinder {
  private FollowOptionsActivity target;

  /**
   * Kept only so unbind can remove the listener set on this view.
   */
  private View popularThemesShowAll;

  private View popularAuthorsShowAll;

  private View searchClick;

  @UiThread
  public FollowOptionsActivity_ViewBinding(FollowOptionsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FollowOptionsActivity_ViewBinding(final FollowOptionsActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mToolbarHolder = Utils.findRequiredView(source, R.id.toolbar_holder, "field 'mToolbarHolder'");
    target.mSearchIcon = Utils.findRequiredViewAsType(source, R.id.search_icon, "field 'mSearchIcon'", ImageView.class);
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", NestedScrollView.class);
    target.mPopularThemesTitle = Utils.findRequiredViewAsType(source, R.id.follow_option_popular_themes, "field 'mPopularThemesTitle'", TextView.class);
    // One lookup serves both the field and the click handler. castView then checks the type before
    // the view is stored in the field.
    view = Utils.findRequiredView(source, R.id.follow_option_popular_themes_show_all, "field 'mPopularThemesShowAll' and method 'onThemesShowAll'");
    target.mPopularThemesShowAll = Utils.castView(view, R.id.follow_option_popular_themes_show_all, "field 'mPopularThemesShowAll'", TextView.class);
    popularThemesShowAll = view;
    // The debouncing listener ignores a click that follows another too quickly, so a quick double
    // tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onThemesShowAll();
      }
    });
    target.mPopularAuthorsTitle = Utils.findRequiredViewAsType(source, R.id.follow_option_popular_authors, "field 'mPopularAuthorsTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.follow_option_popular_authors_show_all, "field 'mPopularAuthorsShowAll' and method 'onAuthorsShowAll'");
    target.mPopularAuthorsShowAll = Utils.castView(view, R.id.follow_option_popular_authors_show_all, "field 'mPopularAuthorsShowAll'", TextView.class);
    popularAuthorsShowAll = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAuthorsShowAll();
      }
    });
    target.mRecommendTitle = Utils.findRequiredViewAsType(source, R.id.follow_option_recommend, "field 'mRecommendTitle'", TextView.class);
    target.mRecyclerTags = Utils.findRequiredViewAsType(source, R.id.recycler_tags, "field 'mRecyclerTags'", RecyclerView.class);
    target.mRecyclerAuthors = Utils.findRequiredViewAsType(source, R.id.recycler_authors, "field 'mRecyclerAuthors'", RecyclerView.class);
    target.mFollowOptionsRecommendedHolder = Utils.findRequiredView(source, R.id.follow_option_recommend_holder, "field 'mFollowOptionsRecommendedHolder'");
    target.mFollowOptionsRecommendedItemsHolder = Utils.findRequiredViewAsType(source, R.id.follow_option_recommend_items_holder, "field 'mFollowOptionsRecommendedItemsHolder'", LinearLayout.class);
    // search_click has only a click handler and no field, so its view is held only in searchClick.
    view = Utils.findRequiredView(source, R.id.search_click, "method 'onSearchClick'");
    searchClick = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FollowOptionsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind throw.
    this.target = null;

    target.mToolbar = null;
    target.mToolbarHolder = null;
    target.mSearchIcon = null;
    target.mScrollView = null;
    target.mPopularThemesTitle = null;
    target.mPopularThemesShowAll = null;
    target.mPopularAuthorsTitle = null;
    target.mPopularAuthorsShowAll = null;
    target.mRecommendTitle = null;
    target.mRecyclerTags = null;
    target.mRecyclerAuthors = null;
    target.mFollowOptionsRecommendedHolder = null;
    target.mFollowOptionsRecommendedItemsHolder = null;

    // The listeners are removed so these views no longer reach the activity through them.
    popularThemesShowAll.setOnClickListener(null);
    popularThemesShowAll = null;
    popularAuthorsShowAll.setOnClickListener(null);
    popularAuthorsShowAll = null;
    searchClick.setOnClickListener(null);
    searchClick = null;
  }
}
