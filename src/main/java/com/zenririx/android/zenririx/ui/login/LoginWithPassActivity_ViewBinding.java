/*
 * Binds the login screen's eight views into the activity's fields and wires the login and help
 * buttons to onLoginClick and onHelpClick. Each clickable view is looked up as a plain View, cast
 * to its field type, and kept in its own field so unbind can later remove its listener. Any
 * missing or wrongly typed id throws during construction. unbind nulls the fields, detaches both
 * listeners, and throws if called twice.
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
import com.zenririx.android.zenririx.views.CustomEditText;

public class LoginWithPassActivity_ViewBinding implements Unbinder {
  private LoginWithPassActivity target;

  /**
   * Kept so unbind can detach the listener after the activity's field has been nulled.
   */
  private View viewLoginButton;

  private View viewHelpButton;

  public LoginWithPassActivity_ViewBinding(LoginWithPassActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * target is final so the anonymous listeners below can call it.
   */
  public LoginWithPassActivity_ViewBinding(final LoginWithPassActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.login_title, "field 'mTitle'", TextView.class);
    target.mSubitle = Utils.findRequiredViewAsType(source, R.id.login_subtitle, "field 'mSubitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.login_button, "field 'mLoginButton' and method 'onLoginClick'");
    target.mLoginButton = Utils.castView(view, R.id.login_button, "field 'mLoginButton'", TextView.class);
    viewLoginButton = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks, so a double tap does not send
    // two logins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLoginClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.login_button_help, "field 'mHelpButton' and method 'onHelpClick'");
    target.mHelpButton = Utils.castView(view, R.id.login_button_help, "field 'mHelpButton'", TextView.class);
    viewHelpButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onHelpClick();
      }
    });
    target.mEmail = Utils.findRequiredViewAsType(source, R.id.login_email, "field 'mEmail'", CustomEditText.class);
    target.mPass = Utils.findRequiredViewAsType(source, R.id.login_pass, "field 'mPass'", CustomEditText.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    LoginWithPassActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mTitle = null;
    target.mSubitle = null;
    target.mLoginButton = null;
    target.mHelpButton = null;
    target.mEmail = null;
    target.mPass = null;
    target.mImage = null;

    // The listeners are detached through the stored views because the activity's fields were
    // already nulled above.
    viewLoginButton.setOnClickListener(null);
    viewLoginButton = null;
    viewHelpButton.setOnClickListener(null);
    viewHelpButton = null;
  }
}
