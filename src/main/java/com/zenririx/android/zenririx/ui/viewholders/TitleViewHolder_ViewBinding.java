/*
 * Finds the title TextView by id, throwing if it is absent or not a TextView, and clears it on
 * unbind; unbinding a second time throws IllegalStateException.
 */
package com.zenririx.android.zenririx.ui.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class TitleViewHolder_ViewBinding implements Unbinder {
  private TitleViewHolder target;

  public TitleViewHolder_ViewBinding(TitleViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.screen_title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    TitleViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
  }
}
