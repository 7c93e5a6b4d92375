/*
 * Generated ButterKnife binding for AudioCompactViewHolder. The constructor assigns the five
 * required views from the item root and throws if any id is missing, and unbind clears them again.
 */
package com.zenririx.android.zenririx.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class AudioCompactViewHolder_ViewBinding implements Unbinder {
  private AudioCompactViewHolder target;

  public AudioCompactViewHolder_ViewBinding(AudioCompactViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.article_title, "field 'title'", TextView.class);
    target.holder = Utils.findRequiredView(source, R.id.article_holder, "field 'holder'");
    target.clickHolder = Utils.findRequiredView(source, R.id.click_holder, "field 'clickHolder'");
    target.imageView = Utils.findRequiredViewAsType(source, R.id.article_image, "field 'imageView'", ImageView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.article_subtitle, "field 'subtitle'", TextView.class);
  }

  @Override
  public void unbind() {
    AudioCompactViewHolder target = this.target;
    // Unbinding twice throws, since the target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.holder = null;
    target.clickHolder = null;
    target.imageView = null;
    target.subtitle = null;
  }
}
