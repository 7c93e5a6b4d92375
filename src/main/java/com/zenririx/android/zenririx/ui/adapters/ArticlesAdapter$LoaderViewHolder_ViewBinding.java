/*
 * Connects a LoaderViewHolder to its row: the constructor finds the loaderProgress wheel inside
 * the source view and stores it in the holder, and unbind clears it.
 */
package com.zenririx.android.zenririx.ui.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class ArticlesAdapter$LoaderViewHolder_ViewBinding implements Unbinder {
  private ArticlesAdapter.LoaderViewHolder target;

  public ArticlesAdapter$LoaderViewHolder_ViewBinding(ArticlesAdapter.LoaderViewHolder target,
      View source) {
    this.target = target;

    target.progressWheel = Utils.findRequiredViewAsType(source, R.id.loaderProgress, "field 'progressWheel'", ProgressWheel.class);
  }

  @Override
  public void unbind() {
    ArticlesAdapter.LoaderViewHolder target = this.target;
    // Unbinding twice fails here, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressWheel = null;
  }
}
