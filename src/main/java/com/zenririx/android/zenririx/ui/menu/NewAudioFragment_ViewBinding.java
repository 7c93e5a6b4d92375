/*
 * Connects the audio screen's pager and header holder to their views by id, failing if either is
 * missing. unbind() clears both fields, and it may be called only once.
 */
package com.zenririx.android.zenririx.ui.menu;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class NewAudioFragment_ViewBinding implements Unbinder {
  private NewAudioFragment target;

  public NewAudioFragment_ViewBinding(NewAudioFragment target, View source) {
    this.target = target;

    target.mPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'mPager'", ViewPager.class);
    target.mHeaderHolder = Utils.findRequiredView(source, R.id.header_holder, "field 'mHeaderHolder'");
  }

  @Override
  public void unbind() {
    NewAudioFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.mHeaderHolder = null;
  }
}
