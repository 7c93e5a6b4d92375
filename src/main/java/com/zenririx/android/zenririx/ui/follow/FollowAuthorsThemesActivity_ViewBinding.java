/*
 * Binds FollowAuthorsThemesActivity's toolbar and recycler fields to views by id and clears them
 * again on unbind. The one-argument constructor searches the activity's decor view.
 * findRequiredViewAsType throws if a view is missing or has another type.
 */
package com.zenririx.android.zenririx.ui.follow;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class FollowAuthorsThemesActivity_ViewBinding implements Unbinder {
  private FollowAuthorsThemesActivity target;

  @UiThread
  public FollowAuthorsThemesActivity_ViewBinding(FollowAuthorsThemesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FollowAuthorsThemesActivity_ViewBinding(FollowAuthorsThemesActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FollowAuthorsThemesActivity target = this.target;
    // A second unbind throws, because the first one has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRecycler = null;
  }
}
