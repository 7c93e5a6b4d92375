/*
 * Binds the single header text view of a HeaderViewHolder by id and drops the reference on unbind.
 * The target is nulled first, so a repeated unbind throws.
 */
package com.zenririx.android.zenririx.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class SearchActivity$SearchAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private SearchActivity.SearchAdapter.HeaderViewHolder target;

  public SearchActivity$SearchAdapter$HeaderViewHolder_ViewBinding(
      SearchActivity.SearchAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    target.headerName = Utils.findRequiredViewAsType(source, R.id.header_name, "field 'headerName'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchActivity.SearchAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerName = null;
  }
}
