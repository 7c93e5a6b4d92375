/*
 * Binds NotificationSettingsActivity's toolbar, holder, recycler and progress wheel fields to
 * views found by id, and nulls them again on unbind. Each lookup fails with the field description
 * if the view is absent or of the wrong type. No click listeners are attached, so unbind only
 * clears fields.
 */
package com.zenririx.android.zenririx.ui.settings;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class NotificationSettingsActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; this is how a repeated unbind is detected.
   */
  private NotificationSettingsActivity target;

  public NotificationSettingsActivity_ViewBinding(
      NotificationSettingsActivity target) {
    // Searches from the window decor view.
    this(target, target.getWindow().getDecorView());
  }

  public NotificationSettingsActivity_ViewBinding(
      NotificationSettingsActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mHolder = Utils.findRequiredView(source, R.id.holder, "field 'mHolder'");
    target.mRecycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'mRecycler'", RecyclerView.class);
    target.mProgress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgress'", ProgressWheel.class);
  }

  @Override
  public void unbind() {
    NotificationSettingsActivity target = this.target;
    // Unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mHolder = null;
    target.mRecycler = null;
    target.mProgress = null;
  }
}
