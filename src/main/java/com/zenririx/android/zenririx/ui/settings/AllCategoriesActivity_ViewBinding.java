/*
 * Assigns the toolbar and recycler of the activity from a view hierarchy and clears them in
 * unbind, which may run only once. The one-argument constructor searches the window's decor view,
 * so it finds the ids only after the content view has been set.
 */
package com.zenririx.android.zenririx.ui.settings;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class AllCategoriesActivity_ViewBinding implements Unbinder {
  private AllCategoriesActivity target;

  public AllCategoriesActivity_ViewBinding(AllCategoriesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AllCategoriesActivity_ViewBinding(AllCategoriesActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AllCategoriesActivity target = this.target;
    // A second unbind throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRecycler = null;
  }
}
