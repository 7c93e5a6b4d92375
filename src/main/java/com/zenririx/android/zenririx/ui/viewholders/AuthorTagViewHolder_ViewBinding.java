/*
 * Fills the four view fields of an AuthorTagViewHolder from the source view by id and nulls them
 * on unbind. Every lookup is required, so a missing id or a view of the wrong class makes the
 * constructor throw. unbind clears the target before the fields and throws IllegalStateException
 * when the binding was already cleared.
 */
package com.zenririx.android.zenririx.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.views.CircleCheckView;

public class AuthorTagViewHolder_ViewBinding implements Unbinder {
  private AuthorTagViewHolder target;

  @UiThread
  public AuthorTagViewHolder_ViewBinding(AuthorTagViewHolder target, View source) {
    this.target = target;

    target.holder = Utils.findRequiredView(source, R.id.holder, "field 'holder'");
    target.name = Utils.findRequiredViewAsType(source, R.id.author_name, "field 'name'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.author_image, "field 'image'", ImageView.class);
    // Must be a CircleCheckView, because the holder calls its show method with the followed state
    // and the name.
    target.followIcon = Utils.findRequiredViewAsType(source, R.id.author_follow, "field 'followIcon'", CircleCheckView.class);
  }

  @Override
  @CallSuper
  @UiThread
  public void unbind() {
    AuthorTagViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.holder = null;
    target.name = null;
    target.image = null;
    target.followIcon = null;
  }
}
