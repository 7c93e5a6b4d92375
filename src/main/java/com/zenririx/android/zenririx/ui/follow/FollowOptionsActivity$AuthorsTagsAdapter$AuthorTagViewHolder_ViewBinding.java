/*
 * Fills the four bound views of an AuthorTagViewHolder from its row view and clears them again on
 * unbind. Each lookup fails if the row layout lacks the id or the view has the wrong type, so both
 * row layouts must carry these ids. tagHolder is not set here.
 */
package com.zenririx.android.zenririx.ui.follow;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.views.CircleCheckView;

public class FollowOptionsActivity$AuthorsTagsAdapter$AuthorTagViewHolder_ViewBinding implements Unbinder {
  private FollowOptionsActivity.AuthorsTagsAdapter.AuthorTagViewHolder target;

  @UiThread
  public FollowOptionsActivity$AuthorsTagsAdapter$AuthorTagViewHolder_ViewBinding(FollowOptionsActivity.AuthorsTagsAdapter.AuthorTagViewHolder target,
      View source) {
    this.target = target;

    target.holder = Utils.findRequiredView(source, R.id.holder, "field 'holder'");
    target.name = Utils.findRequiredViewAsType(source, R.id.follow_option_name, "field 'name'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.follow_option_image, "field 'image'", ImageView.class);
    target.followIcon = Utils.findRequiredViewAsType(source, R.id.follow_option_follow, "field 'followIcon'", CircleCheckView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FollowOptionsActivity.AuthorsTagsAdapter.AuthorTagViewHolder target = this.target;
    // A second unbind throws instead of silently doing nothing, because the target reference is
    // dropped on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.holder = null;
    target.name = null;
    target.image = null;
    target.followIcon = null;
  }
}
