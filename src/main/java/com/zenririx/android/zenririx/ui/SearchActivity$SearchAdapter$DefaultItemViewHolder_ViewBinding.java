/*
 * Binds the views of a DefaultItemViewHolder from its row view, looking each up by id, and unbind
 * later releases them by setting the three fields to null.
 */
package com.zenririx.android.zenririx.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class SearchActivity$SearchAdapter$DefaultItemViewHolder_ViewBinding implements Unbinder {
  private SearchActivity.SearchAdapter.DefaultItemViewHolder target;

  public SearchActivity$SearchAdapter$DefaultItemViewHolder_ViewBinding(
      SearchActivity.SearchAdapter.DefaultItemViewHolder target, View source) {
    this.target = target;

    target.holder = Utils.findRequiredView(source, R.id.holder, "field 'holder'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
  }

  @Override
  public void unbind() {
    SearchActivity.SearchAdapter.DefaultItemViewHolder target = this.target;
    // A second unbind call fails with this exception because the target reference is cleared
    // before the fields are released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.holder = null;
    target.title = null;
    target.divider = null;
  }
}
