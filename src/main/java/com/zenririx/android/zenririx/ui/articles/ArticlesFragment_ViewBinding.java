/*
 * Connects an ArticlesFragment to the views of its layout and later releases them. The constructor
 * looks up five views by id under the given root and stores them in the fragment's fields. It
 * fails if any view is missing or has the wrong type. unbind clears the same fields, so the
 * fragment keeps no references to those views.
 */
package com.zenririx.android.zenririx.ui.articles;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class ArticlesFragment_ViewBinding implements Unbinder {
  private ArticlesFragment target;

  public ArticlesFragment_ViewBinding(ArticlesFragment target, View source) {
    this.target = target;

    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
    target.mImageView = Utils.findRequiredViewAsType(source, R.id.meta_image, "field 'mImageView'", ImageView.class);
    target.mImageGradient = Utils.findRequiredView(source, R.id.meta_image_gradient, "field 'mImageGradient'");
    target.mDataHolder = Utils.findRequiredView(source, R.id.data_holder, "field 'mDataHolder'");
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.loaderProgress, "field 'mLoading'", ProgressWheel.class);
  }

  @Override
  public void unbind() {
    // Unbinding is allowed only once. The target is read and set to null before the fields are
    // cleared, so a second call finds null and throws.
    ArticlesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycler = null;
    target.mImageView = null;
    target.mImageGradient = null;
    target.mDataHolder = null;
    target.mLoading = null;
  }
}
