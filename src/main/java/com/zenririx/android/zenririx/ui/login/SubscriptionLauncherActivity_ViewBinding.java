/*
 * Binds the subscription launcher's views to its fields and routes the continue, login and info
 * clicks to their handler methods. The constructor looks up each view by ID in the given root.
 * unbind nulls the fields and detaches the listeners, and a second unbind throws.
 */
package com.zenririx.android.zenririx.ui.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.views.SubscriptionView;

public class SubscriptionLauncherActivity_ViewBinding implements Unbinder {
  private SubscriptionLauncherActivity target;

  private View mContinueView;

  private View mLoginView;

  private View mInfoView;

  @UiThread
  public SubscriptionLauncherActivity_ViewBinding(SubscriptionLauncherActivity target) {
    // Uses the window's decor view as the lookup root, so the whole activity layout is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SubscriptionLauncherActivity_ViewBinding(final SubscriptionLauncherActivity target,
      View source) {
    this.target = target;

    View view;
    // The required lookups throw an exception naming the field when the ID is missing, and
    // castView throws when the view has the wrong type.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mScreenTitle = Utils.findRequiredViewAsType(source, R.id.subscription_title, "field 'mScreenTitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.subscription_continue_without, "field 'mContinue' and method 'onContinueClick'");
    target.mContinue = Utils.castView(view, R.id.subscription_continue_without, "field 'mContinue'", TextView.class);
    // Clickable views are kept so unbind can remove their listeners.
    mContinueView = view;
    // ButterKnife's debouncing listener ignores further clicks until the next main-thread frame,
    // so a quick double tap calls onContinueClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinueClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.subscription_login, "field 'mLogin' and method 'onLoginClick'");
    target.mLogin = Utils.castView(view, R.id.subscription_login, "field 'mLogin'", TextView.class);
    mLoginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.subscription_info, "field 'mInfoIcon' and method 'onInfoClick'");
    target.mInfoIcon = Utils.castView(view, R.id.subscription_info, "field 'mInfoIcon'", ImageView.class);
    mInfoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onInfoClick();
      }
    });
    target.mSubscriptionImage = Utils.findRequiredViewAsType(source, R.id.sub_image, "field 'mSubscriptionImage'", ImageView.class);
    target.mSubOne = Utils.findRequiredViewAsType(source, R.id.subscription_sub_one, "field 'mSubOne'", SubscriptionView.class);
    target.mSubTwo = Utils.findRequiredViewAsType(source, R.id.subscription_sub_two, "field 'mSubTwo'", SubscriptionView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SubscriptionLauncherActivity target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mScreenTitle = null;
    target.mContinue = null;
    target.mLogin = null;
    target.mInfoIcon = null;
    target.mSubscriptionImage = null;
    target.mSubOne = null;
    target.mSubTwo = null;

    // Detaching the listeners drops their references to the activity.
    mContinueView.setOnClickListener(null);
    mContinueView = null;
    mLoginView.setOnClickListener(null);
    mLoginView = null;
    mInfoView.setOnClickListener(null);
    mInfoView = null;
  }
}
