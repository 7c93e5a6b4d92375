/*
 * Binds the five widget views of an AudioWidgetViewHolder by id from the source view and clears
 * them again on unbind. Each lookup is required, so the layout must contain all five ids with
 * views of the named types, or construction throws. unbind nulls the target first and throws if it
 * is called a second time.
 */
package com.zenririx.android.zenririx.ui.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

public class AudioWidgetViewHolder_ViewBinding implements Unbinder {
  private AudioWidgetViewHolder target;

  @UiThread
  public AudioWidgetViewHolder_ViewBinding(AudioWidgetViewHolder target, View source) {
    this.target = target;

    target.mHolder = Utils.findRequiredView(source, R.id.holder, "field 'mHolder'");
    target.mHeaderTitle = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'mHeaderTitle'", TextView.class);
    target.mHeaderButton = Utils.findRequiredViewAsType(source, R.id.header_button, "field 'mHeaderButton'", TextView.class);
    // Must be an androidx ViewPager, because AudioWidgetViewHolder sets its adapter, tag and
    // indicator on it directly.
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.dotsIndicator = Utils.findRequiredViewAsType(source, R.id.dots_indicator, "field 'dotsIndicator'", ScrollingPagerIndicator.class);
  }

  @Override
  @CallSuper
  @UiThread
  public void unbind() {
    AudioWidgetViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHolder = null;
    target.mHeaderTitle = null;
    target.mHeaderButton = null;
    target.mPager = null;
    target.dotsIndicator = null;
  }
}
