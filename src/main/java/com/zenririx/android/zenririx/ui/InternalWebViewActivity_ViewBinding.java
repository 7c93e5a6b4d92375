/*
 * Copies the views of the InternalWebViewActivity layout into the activity's fields and routes
 * taps on the close view to onClose. unbind undoes both and may run only once.
 */
package com.zenririx.android.zenririx.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class InternalWebViewActivity_ViewBinding implements Unbinder {
    private InternalWebViewActivity target;

    /**
     * Kept only so that unbind can detach the click listener from the close view.
     */
    private View closeView;

    public InternalWebViewActivity_ViewBinding(InternalWebViewActivity target) {
        // Uses the window's decor view as the lookup root, so the activity's content view must
        // already be set or the first required lookup throws.
        this(target, target.getWindow().getDecorView());
    }

    public InternalWebViewActivity_ViewBinding(final InternalWebViewActivity target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the id is missing or the view has another type, and the
        // message names the field.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.commentsProgress, "field 'mProgress'", ProgressWheel.class);
        target.mColorHolder = Utils.findRequiredView(source, R.id.colorHolder, "field 'mColorHolder'");
        target.mSwipeRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mSwipeRefresh'", SwipeRefreshLayout.class);
        target.mCustomToolbarHolder = Utils.findRequiredView(source, R.id.customToolbarHolder, "field 'mCustomToolbarHolder'");
        target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.close, "field 'mClose' and method 'onClose'");
        target.mClose = Utils.castView(view, R.id.close, "field 'mClose'", ImageView.class);
        closeView = view;
        // The debouncing listener drops a rapid second tap, so a double tap on close does not call
        // onClose twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClose();
            }
        });
    }

    @Override
    public void unbind() {
        InternalWebViewActivity target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mWebView = null;
        target.mProgress = null;
        target.mColorHolder = null;
        target.mSwipeRefresh = null;
        target.mCustomToolbarHolder = null;
        target.mTitle = null;
        target.mClose = null;

        // Removing the listener drops the anonymous class's reference to the activity.
        closeView.setOnClickListener(null);
        closeView = null;
    }
}
