/*
 * Binds the loader row's container and its ProgressWheel from the layout by id; unbind sets both
 * to null and throws on a second call.
 */
package com.zenririx.android.zenririx.ui.audio.ui;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class AudioAdapter$LoaderViewHolder_ViewBinding implements Unbinder {
  private AudioAdapter.LoaderViewHolder target;

  @UiThread
  public AudioAdapter$LoaderViewHolder_ViewBinding(AudioAdapter.LoaderViewHolder target,
      View source) {
    this.target = target;

    target.holder = Utils.findRequiredView(source, R.id.loader_holder, "field 'holder'");
    // The cast lookup fails, naming the field in the error, if loaderProgress is not a
    // ProgressWheel, so the layout and the holder's field type must agree.
    target.progress = Utils.findRequiredViewAsType(source, R.id.loaderProgress, "field 'progress'", ProgressWheel.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioAdapter.LoaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.holder = null;
    target.progress = null;
  }
}
