/*
 * Fills the header text field of a HeaderDefaultViewHolder from its row layout and clears it again
 * on unbind, allowing only one unbind per binding.
 */
package com.zenririx.android.zenririx.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class SearchActivity$SearchAdapter$HeaderDefaultViewHolder_ViewBinding implements Unbinder {
  private SearchActivity.SearchAdapter.HeaderDefaultViewHolder target;

  public SearchActivity$SearchAdapter$HeaderDefaultViewHolder_ViewBinding(
      SearchActivity.SearchAdapter.HeaderDefaultViewHolder target, View source) {
    this.target = target;

    // The lookup fails with a message naming the field if the row layout has no view with this id
    // or it is not a TextView.
    target.headerName = Utils.findRequiredViewAsType(source, R.id.header_name, "field 'headerName'", TextView.class);
  }

  @Override
  public void unbind() {
    SearchActivity.SearchAdapter.HeaderDefaultViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerName = null;
  }
}
