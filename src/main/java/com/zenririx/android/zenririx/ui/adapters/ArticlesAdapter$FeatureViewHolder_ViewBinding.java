/*
 * Connects a FeatureViewHolder to its row: the constructor finds the featureView id inside the
 * source view and stores it in the holder's field, and unbind clears that field again.
 */
package com.zenririx.android.zenririx.ui.adapters;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.views.FeatureView;

public class ArticlesAdapter$FeatureViewHolder_ViewBinding implements Unbinder {
  private ArticlesAdapter.FeatureViewHolder target;

  public ArticlesAdapter$FeatureViewHolder_ViewBinding(ArticlesAdapter.FeatureViewHolder target,
      View source) {
    this.target = target;

    target.mFeatureView = Utils.findRequiredViewAsType(source, R.id.featureView, "field 'mFeatureView'", FeatureView.class);
  }

  @Override
  public void unbind() {
    ArticlesAdapter.FeatureViewHolder target = this.target;
    // Unbinding twice fails here, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mFeatureView = null;
  }
}
