/*
 * Wires the onboarding activity to its layout. The constructor looks up nine views by id, stores
 * them in the activity's fields, and attaches click listeners to eight views that forward to the
 * activity's step, skip and continue handlers. The views that carry listeners are also kept in
 * this object's own fields, so unbind can detach their listeners after clearing the activity's
 * fields. unbind may be called only once, and the target field marks whether bindings are live.
 */
package com.zenririx.android.zenririx.ui.onboarding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class OnboardingActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bindings are live; unbind sets it to null and uses that to reject a second
   * call.
   */
  private OnboardingActivity target;

  /**
   * The view fields below hold each view that got a click listener, because the activity keeps no
   * field for the skip and continue buttons.
   */
  private View view7f0902f4;

  private View view7f0902f3;

  private View view7f0902f8;

  private View view7f0902f7;

  private View view7f0902f6;

  private View view7f0902f5;

  private View view7f0902eb;

  private View view7f0902ea;

  public OnboardingActivity_ViewBinding(OnboardingActivity target) {
    // Without an explicit root, views are searched in the activity window's decor view, so the
    // content layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public OnboardingActivity_ViewBinding(final OnboardingActivity target, View source) {
    this.target = target;

    View view;
    // The required-view lookups fail when the id is absent from the layout; the description string
    // names the field or method for that failure message.
    target.mColorHolder = Utils.findRequiredViewAsType(source, R.id.holder, "field 'mColorHolder'", LinearLayout.class);
    target.mStepsHolder = Utils.findRequiredViewAsType(source, R.id.onboarding_steps_holder, "field 'mStepsHolder'", LinearLayout.class);
    // For each step, one lookup serves both the field and the click handler, and the number and
    // label views share the same handler, so tapping either one selects that step.
    view = Utils.findRequiredView(source, R.id.onboarding_step_one_number, "field 'mStepOneNumber' and method 'onStepOneClick'");
    target.mStepOneNumber = Utils.castView(view, R.id.onboarding_step_one_number, "field 'mStepOneNumber'", TextView.class);
    view7f0902f4 = view;
    // A debouncing listener keeps a rapid repeated tap from running the handler twice in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStepOneClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.onboarding_step_one_label, "field 'mStepOneLabel' and method 'onStepOneClick'");
    target.mStepOneLabel = Utils.castView(view, R.id.onboarding_step_one_label, "field 'mStepOneLabel'", TextView.class);
    view7f0902f3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStepOneClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.onboarding_step_two_number, "field 'mStepTwoNumber' and method 'onStepTwoClick'");
    target.mStepTwoNumber = Utils.castView(view, R.id.onboarding_step_two_number, "field 'mStepTwoNumber'", TextView.class);
    view7f0902f8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStepTwoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.onboarding_step_two_label, "field 'mStepTwoLabel' and method 'onStepTwoClick'");
    target.mStepTwoLabel = Utils.castView(view, R.id.onboarding_step_two_label, "field 'mStepTwoLabel'", TextView.class);
    view7f0902f7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStepTwoClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.onboarding_step_three_number, "field 'mStepThreeNumber' and method 'onStepThreeClick'");
    target.mStepThreeNumber = Utils.castView(view, R.id.onboarding_step_three_number, "field 'mStepThreeNumber'", TextView.class);
    view7f0902f6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStepThreeClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.onboarding_step_three_label, "field 'mStepThreeLabel' and method 'onStepThreeClick'");
    target.mStepThreeLabel = Utils.castView(view, R.id.onboarding_step_three_label, "field 'mStepThreeLabel'", TextView.class);
    view7f0902f5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onStepThreeClick();
      }
    });
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    // Skip and continue get click handlers but no fields; the view is kept here only so unbind can
    // remove its listener.
    view = Utils.findRequiredView(source, R.id.onboarding_button_skip, "method 'onSkip'");
    view7f0902eb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkip();
      }
    });
    view = Utils.findRequiredView(source, R.id.onboarding_button_continue, "method 'onContinue'");
    view7f0902ea = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onContinue();
      }
    });
  }

  @Override
  public void unbind() {
    OnboardingActivity target = this.target;
    // A second unbind fails here instead of dereferencing view fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After unbind, any activity code that touches these views sees null.
    target.mColorHolder = null;
    target.mStepsHolder = null;
    target.mStepOneNumber = null;
    target.mStepOneLabel = null;
    target.mStepTwoNumber = null;
    target.mStepTwoLabel = null;
    target.mStepThreeNumber = null;
    target.mStepThreeLabel = null;
    target.mPager = null;

    // Removing the listeners means the views no longer reach the activity through its click
    // handlers.
    view7f0902f4.setOnClickListener(null);
    view7f0902f4 = null;
    view7f0902f3.setOnClickListener(null);
    view7f0902f3 = null;
    view7f0902f8.setOnClickListener(null);
    view7f0902f8 = null;
    view7f0902f7.setOnClickListener(null);
    view7f0902f7 = null;
    view7f0902f6.setOnClickListener(null);
    view7f0902f6 = null;
    view7f0902f5.setOnClickListener(null);
    view7f0902f5 = null;
    view7f0902eb.setOnClickListener(null);
    view7f0902eb = null;
    view7f0902ea.setOnClickListener(null);
    view7f0902ea = null;
  }
}
