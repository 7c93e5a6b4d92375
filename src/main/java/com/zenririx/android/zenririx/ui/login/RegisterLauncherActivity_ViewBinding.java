/*
 * Wires RegisterLauncherActivity's annotated view fields to views found under a root view. It also
 * routes clicks on the submit and skip views to onLoginRegisterClick and
 * onContinueWithoutLoginClick. Each required lookup throws, naming the field, when the id is
 * absent or the view has the wrong type. unbind nulls every field, detaches both click listeners,
 * and may run only once per binding.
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
import com.zenririx.android.zenririx.views.CustomEditText;

public class RegisterLauncherActivity_ViewBinding implements Unbinder {
    /**
     * Held until unbind, where null marks the binding as cleared.
     */
    private RegisterLauncherActivity target;

    /**
     * view7f090339 and view7f090342 keep the two clickable views, so unbind can detach their
     * listeners after the fields are nulled.
     */
    private View view7f090339;

    private View view7f090342;

    @UiThread
    public RegisterLauncherActivity_ViewBinding(RegisterLauncherActivity target) {
        // Uses the activity window's decor view as the root for every lookup.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RegisterLauncherActivity_ViewBinding(final RegisterLauncherActivity target, View source) {
        this.target = target;

        View view;
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.register_launcher_title, "field 'mTitle'", TextView.class);
        target.mSubitle = Utils.findRequiredViewAsType(source, R.id.register_launcher_subtitle, "field 'mSubitle'", TextView.class);
        // The view is looked up first and cast separately, because the same object serves as the
        // field and gets the click listener.
        view = Utils.findRequiredView(source, R.id.register_launcher_button, "field 'mButton' and method 'onLoginRegisterClick'");
        target.mButton = Utils.castView(view, R.id.register_launcher_button, "field 'mButton'", TextView.class);
        view7f090339 = view;
        // DebouncingOnClickListener drops a second click that arrives before the first has been
        // handled, so a quick double tap submits only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLoginRegisterClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.register_launcher_without_login, "field 'mContinueWithoutLogin' and method 'onContinueWithoutLoginClick'");
        target.mContinueWithoutLogin = Utils.castView(view, R.id.register_launcher_without_login, "field 'mContinueWithoutLogin'", TextView.class);
        view7f090342 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onContinueWithoutLoginClick();
            }
        });
        target.mEmail = Utils.findRequiredViewAsType(source, R.id.register_launcher_email, "field 'mEmail'", CustomEditText.class);
        target.mAgreementLabel = Utils.findRequiredViewAsType(source, R.id.register_launcher_agreement, "field 'mAgreementLabel'", TextView.class);
        target.mAgreementTermsLabel = Utils.findRequiredViewAsType(source, R.id.register_launcher_agreement_policy, "field 'mAgreementTermsLabel'", TextView.class);
        target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
        // View-typed fields need no cast, so the plain required lookup is enough.
        target.mGoogleSignInButton = Utils.findRequiredView(source, R.id.register_launcher_google_button, "field 'mGoogleSignInButton'");
        target.mSeparatorHolder = Utils.findRequiredView(source, R.id.register_launcher_separator_holder, "field 'mSeparatorHolder'");
        target.mSeparatorLeft = Utils.findRequiredView(source, R.id.register_launcher_separator_left, "field 'mSeparatorLeft'");
        target.mSeparatorRight = Utils.findRequiredView(source, R.id.register_launcher_separator_right, "field 'mSeparatorRight'");
        target.mSeparatorText = Utils.findRequiredViewAsType(source, R.id.register_launcher_separator_text, "field 'mSeparatorText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RegisterLauncherActivity target = this.target;
        // A second unbind throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mTitle = null;
        target.mSubitle = null;
        target.mButton = null;
        target.mContinueWithoutLogin = null;
        target.mEmail = null;
        target.mAgreementLabel = null;
        target.mAgreementTermsLabel = null;
        target.mImage = null;
        target.mGoogleSignInButton = null;
        target.mSeparatorHolder = null;
        target.mSeparatorLeft = null;
        target.mSeparatorRight = null;
        target.mSeparatorText = null;

        // Clearing the listeners stops the views from keeping a reference to the activity through
        // the click callbacks.
        view7f090339.setOnClickListener(null);
        view7f090339 = null;
        view7f090342.setOnClickListener(null);
        view7f090342 = null;
    }
}
