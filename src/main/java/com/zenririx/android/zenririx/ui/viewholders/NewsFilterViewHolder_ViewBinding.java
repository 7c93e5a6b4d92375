/*
 * Looks up the six views of a NewsFilterViewHolder row by id and stores them in its
 * package-private fields, then clears them on unbind. Utils.findRequiredViewAsType throws with the
 * field's name when an id is absent or the view has another type. The divider is fetched with
 * findRequiredView because it is held as a plain View.
 */
package com.zenririx.android.zenririx.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.views.CircleCheckView;

public class NewsFilterViewHolder_ViewBinding implements Unbinder {
  private NewsFilterViewHolder target;

  public NewsFilterViewHolder_ViewBinding(NewsFilterViewHolder target, View source) {
    this.target = target;

    target.recommendedHolder = Utils.findRequiredViewAsType(source, R.id.newsfilter_holder, "field 'recommendedHolder'", LinearLayout.class);
    target.recommendedTitle = Utils.findRequiredViewAsType(source, R.id.newsfilter_title, "field 'recommendedTitle'", TextView.class);
    target.recommendedText = Utils.findRequiredViewAsType(source, R.id.newsfilter_text, "field 'recommendedText'", TextView.class);
    target.recommendedIcon = Utils.findRequiredViewAsType(source, R.id.newsfilter_icon, "field 'recommendedIcon'", ImageView.class);
    target.recommendedFollow = Utils.findRequiredViewAsType(source, R.id.newsfilter_follow, "field 'recommendedFollow'", CircleCheckView.class);
    target.newsfilterDivider = Utils.findRequiredView(source, R.id.newsfilter_divider, "field 'newsfilterDivider'");
  }

  @Override
  public void unbind() {
    NewsFilterViewHolder target = this.target;
    // Unbinding twice throws; target is nulled first so the binding drops its reference to the
    // holder before the fields are cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recommendedHolder = null;
    target.recommendedTitle = null;
    target.recommendedText = null;
    target.recommendedIcon = null;
    target.recommendedFollow = null;
    target.newsfilterDivider = null;
  }
}
