/*
 * Connects MagicLinkActivity's view fields to the views in its layout and routes clicks on the
 * send button and the password-login text to the activity's handlers. The constructor does all the
 * lookups and listener wiring, and unbind undoes them; unbind may be called only once.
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

public class MagicLinkActivity_ViewBinding implements Unbinder {
    private MagicLinkActivity target;

    private View view7f09024b;

    private View view7f09024d;

    public MagicLinkActivity_ViewBinding(MagicLinkActivity target) {
        // The window's decor view is used as the root, so the ids are looked up across the whole
        // activity layout.
        this(target, target.getWindow().getDecorView());
    }

    public MagicLinkActivity_ViewBinding(final MagicLinkActivity target, View source) {
        this.target = target;

        View view;
        // If a required view is missing or has the wrong type, the lookup fails with an error that
        // uses this description to name the field.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.magic_link_title, "field 'mTitle'", TextView.class);
        target.mSubitle = Utils.findRequiredViewAsType(source, R.id.magic_link_subtitle, "field 'mSubitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.magic_link_button, "field 'mButton' and method 'onSendMagicLinkClick'");
        target.mButton = Utils.castView(view, R.id.magic_link_button, "field 'mButton'", TextView.class);
        // The clicked view is kept in a field so that unbind can detach its listener later.
        view7f09024b = view;
        // The debouncing listener filters out rapid repeated taps, so a quick double tap does not
        // send two requests.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSendMagicLinkClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.magic_link_login_with_pass, "field 'mLoginWithPass' and method 'onLoginWithPassClick'");
        target.mLoginWithPass = Utils.castView(view, R.id.magic_link_login_with_pass, "field 'mLoginWithPass'", TextView.class);
        view7f09024d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLoginWithPassClick();
            }
        });
        target.mMagicLinkImage = Utils.findRequiredViewAsType(source, R.id.magic_link_image, "field 'mMagicLinkImage'", ImageView.class);
    }

    @Override
    public void unbind() {
        MagicLinkActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mTitle = null;
        target.mSubitle = null;
        target.mButton = null;
        target.mLoginWithPass = null;
        target.mMagicLinkImage = null;

        // Detaching the listeners drops the views' references to the activity that the anonymous
        // listeners hold.
        view7f09024b.setOnClickListener(null);
        view7f09024b = null;
        view7f09024d.setOnClickListener(null);
        view7f09024d = null;
    }
}
