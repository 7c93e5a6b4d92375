/*
 * Connects an MpmStickyViewHolder to its row. The constructor finds seven views by id inside the
 * source view and stores each in the matching holder field. unbind drops the stored target and
 * nulls each of those fields, so the holder no longer refers to the row's views. The object can be
 * unbound once only.
 */
package com.zenririx.android.zenririx.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class ArticlesAdapter$MpmStickyViewHolder_ViewBinding implements Unbinder {
  private ArticlesAdapter.MpmStickyViewHolder target;

  public ArticlesAdapter$MpmStickyViewHolder_ViewBinding(ArticlesAdapter.MpmStickyViewHolder target,
      View source) {
    this.target = target;

    // Each lookup is a required one, so a layout missing one of these ids, or holding a view of
    // another class there, fails while the holder is being built.
    target.holder = Utils.findRequiredViewAsType(source, R.id.holder, "field 'holder'", LinearLayout.class);
    target.mpmAppLabel = Utils.findRequiredViewAsType(source, R.id.mpm_sticky_app_label, "field 'mpmAppLabel'", TextView.class);
    target.mpmAppLogo = Utils.findRequiredViewAsType(source, R.id.mpm_sticky_app_logo, "field 'mpmAppLogo'", ImageView.class);
    target.stickyText = Utils.findRequiredViewAsType(source, R.id.mpm_sticky_text, "field 'stickyText'", TextView.class);
    target.livesHolder = Utils.findRequiredViewAsType(source, R.id.mpm_sticky_lives, "field 'livesHolder'", LinearLayout.class);
    target.mAllButton = Utils.findRequiredViewAsType(source, R.id.mpm_sticky_button, "field 'mAllButton'", TextView.class);
    target.mTriangle = Utils.findRequiredViewAsType(source, R.id.mpm_sticky_triangle, "field 'mTriangle'", ImageView.class);
  }

  @Override
  public void unbind() {
    ArticlesAdapter.MpmStickyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a second unbind call is caught by the check
    // above.
    this.target = null;

    target.holder = null;
    target.mpmAppLabel = null;
    target.mpmAppLogo = null;
    target.stickyText = null;
    target.livesHolder = null;
    target.mAllButton = null;
    target.mTriangle = null;
  }
}
