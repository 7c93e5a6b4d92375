/*
 * Binds the upgrade screen's subtitle and progress wheel into the activity's fields. Construction
 * throws if either id is missing or has the wrong type. unbind nulls both fields and throws if
 * called a second time.
 */
package com.zenririx.android.zenririx.ui.login;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;
import com.pnikosis.materialishprogress.ProgressWheel;

public class AppUpgradeActivity_ViewBinding implements Unbinder {
  private AppUpgradeActivity target;

  public AppUpgradeActivity_ViewBinding(AppUpgradeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public AppUpgradeActivity_ViewBinding(AppUpgradeActivity target, View source) {
    this.target = target;

    target.mSubitle = Utils.findRequiredViewAsType(source, R.id.importSubtitle, "field 'mSubitle'", TextView.class);
    target.mProgressWheel = Utils.findRequiredViewAsType(source, R.id.progress, "field 'mProgressWheel'", ProgressWheel.class);
  }

  @Override
  public void unbind() {
    AppUpgradeActivity target = this.target;
    // A second unbind fails here because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSubitle = null;
    target.mProgressWheel = null;
  }
}
