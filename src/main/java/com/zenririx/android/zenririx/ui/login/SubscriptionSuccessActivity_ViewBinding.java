/*
 * Connects SubscriptionSuccessActivity's annotated fields to views in its layout and sends clicks
 * on its two buttons to onDoneClick and onGoBackClick. The constructor looks up every view by id
 * and fails with the given description if one is missing or of the wrong type. It keeps the two
 * clickable views so unbind can later null the activity's fields and remove the listeners. unbind
 * may run only once.
 */
package com.zenririx.android.zenririx.ui.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class SubscriptionSuccessActivity_ViewBinding implements Unbinder {
  private SubscriptionSuccessActivity target;

  private View buttonView;

  private View buttonTwoView;

  public SubscriptionSuccessActivity_ViewBinding(SubscriptionSuccessActivity target) {
    // Without an explicit root, the lookups search the window's decor view, which holds the whole
    // content layout.
    this(target, target.getWindow().getDecorView());
  }

  public SubscriptionSuccessActivity_ViewBinding(final SubscriptionSuccessActivity target,
      View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.subscription_success_title, "field 'mTitle'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.subscription_success_subtitle, "field 'mSubtitle'", TextView.class);
    target.mSubtitleTwo = Utils.findRequiredViewAsType(source, R.id.subscription_success_subtitle_two, "field 'mSubtitleTwo'", TextView.class);
    // The button is first found as a plain View and then cast, because the same view backs both a
    // field and a click handler.
    view = Utils.findRequiredView(source, R.id.subscription_success_button, "field 'mButton' and method 'onDoneClick'");
    target.mButton = Utils.castView(view, R.id.subscription_success_button, "field 'mButton'", TextView.class);
    buttonView = view;
    // The debouncing listener drops repeat taps that arrive before the first tap has been handled,
    // so the login screen is not started twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDoneClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.subscription_success_button_two, "field 'mButtonTwo' and method 'onGoBackClick'");
    target.mButtonTwo = Utils.castView(view, R.id.subscription_success_button_two, "field 'mButtonTwo'", TextView.class);
    buttonTwoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGoBackClick();
      }
    });
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    SubscriptionSuccessActivity target = this.target;
    // A second unbind throws instead of acting on views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mTitle = null;
    target.mSubtitle = null;
    target.mSubtitleTwo = null;
    target.mButton = null;
    target.mButtonTwo = null;
    target.mImage = null;

    // The anonymous listeners capture target, so removing them stops the views from keeping the
    // activity alive.
    buttonView.setOnClickListener(null);
    buttonView = null;
    buttonTwoView.setOnClickListener(null);
    buttonTwoView = null;
  }
}
