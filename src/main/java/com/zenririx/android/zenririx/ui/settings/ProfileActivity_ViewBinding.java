/*
 * Binds ProfileActivity's toolbar, text views, image and buttons to layout views, and wires the
 * two clickable views to their handlers. Every lookup fails fast with the field description if a
 * view is missing or has the wrong type. Both clickable views are kept in fields so unbind can
 * detach their listeners after clearing the activity's fields. Unbinding a second time throws.
 */
package com.zenririx.android.zenririx.ui.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class ProfileActivity_ViewBinding implements Unbinder {
  private ProfileActivity target;

  /**
   * Keeps the profile button so unbind can remove its listener.
   */
  private View view7f09032a;

  /**
   * Keeps the logout view so unbind can remove its listener.
   */
  private View view7f090249;

  public ProfileActivity_ViewBinding(ProfileActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ProfileActivity_ViewBinding(final ProfileActivity target,
      View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.profile_title, "field 'mTitle'", TextView.class);
    target.mSubtitle = Utils.findRequiredViewAsType(source, R.id.profile_subtitle, "field 'mSubtitle'", TextView.class);
    // One view carries the field and two handler methods, so its description names all three.
    view = Utils.findRequiredView(source, R.id.profile_button, "field 'mButton', method 'onProfileClick', and method 'onWebClick'");
    target.mButton = Utils.castView(view, R.id.profile_button, "field 'mButton'", TextView.class);
    view7f09032a = view;
    // A single debounced listener calls onProfileClick and then onWebClick for each accepted
    // click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onProfileClick();
        target.onWebClick();
      }
    });
    target.mProfileImage = Utils.findRequiredViewAsType(source, R.id.profile_image, "field 'mProfileImage'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.logout, "field 'mLogout' and method 'onLogout'");
    target.mLogout = Utils.castView(view, R.id.logout, "field 'mLogout'", TextView.class);
    view7f090249 = view;
    // Logout clicks are debounced too, before onLogout opens the dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLogout();
      }
    });
  }

  @Override
  public void unbind() {
    ProfileActivity target = this.target;
    // A second unbind throws because target was cleared the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mTitle = null;
    target.mSubtitle = null;
    target.mButton = null;
    target.mProfileImage = null;
    target.mLogout = null;

    // Detaching both listeners drops their references to the activity.
    view7f09032a.setOnClickListener(null);
    view7f09032a = null;
    view7f090249.setOnClickListener(null);
    view7f090249 = null;
  }
}
