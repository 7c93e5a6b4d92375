/*
 * Looks up the five views of the empty-queue row by id and stores them in EmptyQueViewHolder's
 * fields, and unbind sets all of them back to null. The constructor must run before show() reads
 * these fields, and unbind may be called only once.
 */
package com.zenririx.android.zenririx.ui.audio.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class AudioAdapter$EmptyQueViewHolder_ViewBinding implements Unbinder {
  private AudioAdapter.EmptyQueViewHolder target;

  @UiThread
  public AudioAdapter$EmptyQueViewHolder_ViewBinding(AudioAdapter.EmptyQueViewHolder target,
      View source) {
    this.target = target;

    target.holder = Utils.findRequiredView(source, R.id.empty_que_background, "field 'holder'");
    // The AsType lookups also cast the view, and they fail with the field name in the message if
    // the id is missing or the view has another type.
    target.title = Utils.findRequiredViewAsType(source, R.id.empty_que_title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.empty_que_subtitle, "field 'subtitle'", TextView.class);
    target.emptyQueIcon = Utils.findRequiredViewAsType(source, R.id.empty_que_icon, "field 'emptyQueIcon'", ImageView.class);
    target.emptyQueIconBckg = Utils.findRequiredView(source, R.id.empty_que_icon_background, "field 'emptyQueIconBckg'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AudioAdapter.EmptyQueViewHolder target = this.target;
    // Throws on a second call, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.holder = null;
    target.title = null;
    target.subtitle = null;
    target.emptyQueIcon = null;
    target.emptyQueIconBckg = null;
  }
}
