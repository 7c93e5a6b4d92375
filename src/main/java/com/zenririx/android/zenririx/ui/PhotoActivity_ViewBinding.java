/*
 * Copies the photo view, toolbar and progress holder of the PhotoActivity layout into the
 * activity's fields and clears them again in unbind, which throws if called twice.
 */
package com.zenririx.android.zenririx.ui;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.utils.photo_view.PhotoView;

public class PhotoActivity_ViewBinding implements Unbinder {
    private PhotoActivity target;

    public PhotoActivity_ViewBinding(PhotoActivity target) {
        // The decor view is the lookup root, so the content view must be set first.
        this(target, target.getWindow().getDecorView());
    }

    public PhotoActivity_ViewBinding(PhotoActivity target, View source) {
        this.target = target;

        target.mPhotoImage = Utils.findRequiredViewAsType(source, R.id.photo, "field 'mPhotoImage'", PhotoView.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        // Bound as a plain View, since PhotoActivity only changes its visibility, padding and
        // animation.
        target.mProgressHolder = Utils.findRequiredView(source, R.id.photo_progress_holder, "field 'mProgressHolder'");
    }

    @Override
    public void unbind() {
        PhotoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPhotoImage = null;
        target.mToolbar = null;
        target.mProgressHolder = null;
    }
}
