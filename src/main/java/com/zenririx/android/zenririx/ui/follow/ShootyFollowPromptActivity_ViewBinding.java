/*
 * Binds six views of the follow-prompt screen into the activity's fields, and later clears them.
 * The one-argument constructor searches from the window's decor view and hands off to the
 * two-argument constructor. That constructor looks up each id and casts it to the field's type,
 * throwing if a view is missing or has the wrong type. unbind nulls every field and can run once;
 * a second call throws.
 */
package com.zenririx.android.zenririx.ui.follow;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.views.FollowButtonView;

public class ShootyFollowPromptActivity_ViewBinding implements Unbinder {
  private ShootyFollowPromptActivity target;

  /**
   * Lookups start at the window's decor view, so this must run after the activity's layout has
   * been set.
   */
  public ShootyFollowPromptActivity_ViewBinding(ShootyFollowPromptActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ShootyFollowPromptActivity_ViewBinding(ShootyFollowPromptActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mFollowButton = Utils.findRequiredViewAsType(source, R.id.shooty_prompt_follow, "field 'mFollowButton'", FollowButtonView.class);
    target.mContinue = Utils.findRequiredViewAsType(source, R.id.shooty_prompt_continue, "field 'mContinue'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.shooty_prompt_title, "field 'mTitle'", TextView.class);
    target.mMessage = Utils.findRequiredViewAsType(source, R.id.shooty_prompt_message, "field 'mMessage'", TextView.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.shooty_prompt_image, "field 'mImage'", ImageView.class);
  }

  @Override
  public void unbind() {
    ShootyFollowPromptActivity target = this.target;
    // The target is cleared before the fields are nulled, so any later call finds null and throws
    // instead of nulling the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mFollowButton = null;
    target.mContinue = null;
    target.mTitle = null;
    target.mMessage = null;
    target.mImage = null;
  }
}
