/*
 * Binds EmptyHeaderViewHolder's emptyHeader field to its view when constructed and clears it again
 * in unbind, so the holder keeps the view reference only while bound.
 */
package com.zenririx.android.zenririx.ui.audio.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class AudioAdapter$EmptyHeaderViewHolder_ViewBinding implements Unbinder {
  private AudioAdapter.EmptyHeaderViewHolder target;

  @UiThread
  public AudioAdapter$EmptyHeaderViewHolder_ViewBinding(AudioAdapter.EmptyHeaderViewHolder target,
      View source) {
    this.target = target;

    // findRequiredView throws if the layout has no empty_header_view, and its message names the
    // field.
    target.emptyHeader = Utils.findRequiredView(source, R.id.empty_header_view, "field 'emptyHeader'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioAdapter.EmptyHeaderViewHolder target = this.target;
    // A second unbind throws here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.emptyHeader = null;
  }
}
