/*
 * A ButterKnife binding class that fills the eight @BindView fields of
 * NewsfilterFollowPromptActivity from a view hierarchy and sets them back to null in unbind.
 * ButterKnife.bind in onCreateActivity is what creates it.
 */
package com.zenririx.android.zenririx.ui.follow;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class NewsfilterFollowPromptActivity_ViewBinding implements Unbinder {
  private NewsfilterFollowPromptActivity target;

  public NewsfilterFollowPromptActivity_ViewBinding(NewsfilterFollowPromptActivity target) {
    // Uses the window's decor view as the root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  public NewsfilterFollowPromptActivity_ViewBinding(NewsfilterFollowPromptActivity target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type. The field
    // name is included in the error message.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mButtonLater = Utils.findRequiredViewAsType(source, R.id.newsfilter_prompt_later, "field 'mButtonLater'", TextView.class);
    target.mButtonContinue = Utils.findRequiredViewAsType(source, R.id.newsfilter_prompt_confirm, "field 'mButtonContinue'", TextView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.newsfilter_prompt_title, "field 'mTitle'", TextView.class);
    target.mMessage = Utils.findRequiredViewAsType(source, R.id.newsfilter_prompt_message, "field 'mMessage'", TextView.class);
    target.mDataHolder = Utils.findRequiredViewAsType(source, R.id.newsfilter_prompt_data_holder, "field 'mDataHolder'", LinearLayout.class);
    // mImageHolder is declared as a plain View, so no type check or cast is needed.
    target.mImageHolder = Utils.findRequiredView(source, R.id.newsfilter_prompt_image_holder, "field 'mImageHolder'");
    target.mBellIcon = Utils.findRequiredViewAsType(source, R.id.newsfilter_prompt_bell, "field 'mBellIcon'", ImageView.class);
  }

  @Override
  public void unbind() {
    NewsfilterFollowPromptActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mButtonLater = null;
    target.mButtonContinue = null;
    target.mTitle = null;
    target.mMessage = null;
    target.mDataHolder = null;
    target.mImageHolder = null;
    target.mBellIcon = null;
  }
}
