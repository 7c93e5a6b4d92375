/*
 * Binds the footer_logo ImageView of a FooterLogoViewHolder from the source view and nulls it
 * again on unbind. The lookup is required, so a layout without that id, or with a view that is not
 * an ImageView, makes construction throw. unbind clears the target first and throws on a second
 * call.
 */
package com.zenririx.android.zenririx.ui.viewholders;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class FooterLogoViewHolder_ViewBinding implements Unbinder {
  private FooterLogoViewHolder target;

  @UiThread
  public FooterLogoViewHolder_ViewBinding(FooterLogoViewHolder target, View source) {
    this.target = target;

    target.footerLogo = Utils.findRequiredViewAsType(source, R.id.footer_logo, "field 'footerLogo'", ImageView.class);
  }

  @Override
  @CallSuper
  @UiThread
  public void unbind() {
    FooterLogoViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.footerLogo = null;
  }
}
