/*
 * Assigns the four views of one AllCategoriesActivity list row from that row's view, so
 * onBindViewHolder can reach the title, divider, unseen indicator and clickable holder. unbind
 * nulls these fields and rejects a second call.
 */
package com.zenririx.android.zenririx.ui.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class AllCategoriesActivity$ItemsAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private AllCategoriesActivity.ItemsAdapter.ItemViewHolder target;

  public AllCategoriesActivity$ItemsAdapter$ItemViewHolder_ViewBinding(AllCategoriesActivity.ItemsAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // holder, divider and unseenIndicator are bound as plain View, so only title is checked for
    // its type; a missing id still throws.
    target.holder = Utils.findRequiredView(source, R.id.holder, "field 'holder'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
    target.unseenIndicator = Utils.findRequiredView(source, R.id.unseen_indicator, "field 'unseenIndicator'");
  }

  @Override
  public void unbind() {
    AllCategoriesActivity.ItemsAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.holder = null;
    target.title = null;
    target.divider = null;
    target.unseenIndicator = null;
  }
}
