/*
 * Connects the activity's bound view fields to views in its layout and routes clicks on the two
 * buttons to onDoneClick and onGoBackClick. The constructor fills every field and fails at once if
 * a view is missing or has the wrong type. unbind reverses all of it and may be called only once.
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

public class RegistrationSuccessActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private RegistrationSuccessActivity target;

  /**
   * Kept only so unbind can detach the click listeners.
   */
  private View doneButtonView;
  private View goBackButtonView;

  public RegistrationSuccessActivity_ViewBinding(RegistrationSuccessActivity activity) {
    // Looks views up in the whole window, starting from its decor view.
    this(activity, activity.getWindow().getDecorView());
  }

  public RegistrationSuccessActivity_ViewBinding(final RegistrationSuccessActivity target,
      View source) {
    this.target = target;

    View view;
    // Throws if the id is absent or the view is not a Toolbar; the quoted text names the field in
    // the message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.registration_success_title, "field 'mTitle'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.registration_success_subtitle, "field 'mSubtitle'", TextView.class);
    target.mSubtitleTwo = Utils.findRequiredViewAsType(source, R.id.registration_success_subtitle_two, "field 'mSubtitleTwo'", TextView.class);
    // One lookup serves both the field and the click handler, so the quoted text names both.
    view = Utils.findRequiredView(source, R.id.registration_success_button, "field 'mButton' and method 'onDoneClick'");
    target.mButton = Utils.castView(view, R.id.registration_success_button, "field 'mButton'", TextView.class);
    doneButtonView = view;
    // The debouncing listener drops rapid repeat clicks, so onDoneClick is not run twice for one
    // double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDoneClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.registration_success_button_two, "field 'mButtonTwo' and method 'onGoBackClick'");
    target.mButtonTwo = Utils.castView(view, R.id.registration_success_button_two, "field 'mButtonTwo'", TextView.class);
    goBackButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onGoBackClick();
      }
    });
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    RegistrationSuccessActivity target = this.target;
    // A second call throws instead of clearing fields that are already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mTitle = null;
    target.mSubtitle = null;
    target.mSubtitleTwo = null;
    target.mButton = null;
    target.mButtonTwo = null;
    target.mImage = null;

    // Removing the listeners drops the views' references to the activity through the anonymous
    // listener classes.
    doneButtonView.setOnClickListener(null);
    doneButtonView = null;
    goBackButtonView.setOnClickListener(null);
    goBackButtonView = null;
  }
}
