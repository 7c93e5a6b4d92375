/*
 * Fills FooterViewHolder's holder and footerLogo from the footer layout by id, and unbind sets
 * both to null; a second unbind throws because target is already null.
 */
package com.zenririx.android.zenririx.ui.audio.ui;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class AudioAdapter$FooterViewHolder_ViewBinding implements Unbinder {
  private AudioAdapter.FooterViewHolder target;

  @UiThread
  public AudioAdapter$FooterViewHolder_ViewBinding(AudioAdapter.FooterViewHolder target,
      View source) {
    this.target = target;

    // Each required lookup throws if its id is absent from source, so the footer layout must
    // contain both footer_holder and footer_logo.
    target.holder = Utils.findRequiredView(source, R.id.footer_holder, "field 'holder'");
    target.footerLogo = Utils.findRequiredViewAsType(source, R.id.footer_logo, "field 'footerLogo'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioAdapter.FooterViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.holder = null;
    target.footerLogo = null;
  }
}
