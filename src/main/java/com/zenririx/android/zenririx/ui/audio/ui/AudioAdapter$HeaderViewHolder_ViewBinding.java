/*
 * Binds the header row's name label, clear button, container and divider from its layout, and
 * unbind releases them. HeaderViewHolder.show uses all four, so this constructor has to run before
 * any bind.
 */
package com.zenririx.android.zenririx.ui.audio.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class AudioAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private AudioAdapter.HeaderViewHolder target;

  @UiThread
  public AudioAdapter$HeaderViewHolder_ViewBinding(AudioAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws, naming the field, if its id is missing, and the two TextView lookups
    // also fail if the view is not a TextView.
    target.headerName = Utils.findRequiredViewAsType(source, R.id.header_name, "field 'headerName'", TextView.class);
    target.headerButton = Utils.findRequiredViewAsType(source, R.id.header_button, "field 'headerButton'", TextView.class);
    target.holder = Utils.findRequiredView(source, R.id.header_holder, "field 'holder'");
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioAdapter.HeaderViewHolder target = this.target;
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.headerName = null;
    target.headerButton = null;
    target.holder = null;
    target.divider = null;
  }
}
