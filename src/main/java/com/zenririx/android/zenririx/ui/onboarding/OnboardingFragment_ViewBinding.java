/*
 * Binds the five view fields of OnboardingFragment by looking up each id in the inflated layout,
 * and unbind clears them again. The constructor assigns every field, so the layout must contain
 * each id with the expected type, and unbind may run only once per binding.
 */
package com.zenririx.android.zenririx.ui.onboarding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class OnboardingFragment_ViewBinding implements Unbinder {
  private OnboardingFragment target;

  public OnboardingFragment_ViewBinding(OnboardingFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not of the given class;
    // the string names the field in that error.
    target.mIntroHolder = Utils.findRequiredViewAsType(source, R.id.onboarding_intro_holder, "field 'mIntroHolder'", LinearLayout.class);
    target.mIntroTitle = Utils.findRequiredViewAsType(source, R.id.onboarding_intro_title, "field 'mIntroTitle'", TextView.class);
    target.mIntroSubtitle = Utils.findRequiredViewAsType(source, R.id.onboarding_intro_subtitle, "field 'mIntroSubtitle'", TextView.class);
    target.mIntroBell = Utils.findRequiredViewAsType(source, R.id.onboarding_intro_bell, "field 'mIntroBell'", ImageView.class);
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.onboarding_recycler, "field 'mRecycler'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    OnboardingFragment target = this.target;
    // A second unbind call fails here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIntroHolder = null;
    target.mIntroTitle = null;
    target.mIntroSubtitle = null;
    target.mIntroBell = null;
    target.mRecycler = null;
  }
}
