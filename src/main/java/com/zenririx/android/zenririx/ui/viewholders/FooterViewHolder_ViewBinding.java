/*
 * Binds the footerView field of a FooterViewHolder to the ListFooterView with id footerView and
 * nulls it on unbind. The lookup is required, so construction throws when the id is missing or the
 * view has another class. A second unbind call throws IllegalStateException because the target is
 * already cleared.
 */
package com.zenririx.android.zenririx.ui.viewholders;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.views.ListFooterView;

public class FooterViewHolder_ViewBinding implements Unbinder {
  private FooterViewHolder target;

  @UiThread
  public FooterViewHolder_ViewBinding(FooterViewHolder target, View source) {
    this.target = target;

    target.footerView = Utils.findRequiredViewAsType(source, R.id.footerView, "field 'footerView'", ListFooterView.class);
  }

  @Override
  @CallSuper
  @UiThread
  public void unbind() {
    FooterViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.footerView = null;
  }
}
