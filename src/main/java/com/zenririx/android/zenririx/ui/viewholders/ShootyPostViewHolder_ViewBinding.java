/*
 * Fills the six view fields of a ShootyPostViewHolder by id, and nulls them on unbind. Each lookup
 * throws with the field's name when the view is missing or, for the typed ones, of another class.
 * textsHolder is looked up as a plain View because only its layout params are used.
 */
package com.zenririx.android.zenririx.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class ShootyPostViewHolder_ViewBinding implements Unbinder {
  private ShootyPostViewHolder target;

  public ShootyPostViewHolder_ViewBinding(ShootyPostViewHolder target, View source) {
    this.target = target;

    target.holder = Utils.findRequiredViewAsType(source, R.id.article_holder, "field 'holder'", LinearLayout.class);
    target.clickHolder = Utils.findRequiredViewAsType(source, R.id.article_click_holder, "field 'clickHolder'", LinearLayout.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.shooty_item_image, "field 'image'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.shooty_item_name, "field 'name'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.shooty_item_date, "field 'date'", TextView.class);
    target.textsHolder = Utils.findRequiredView(source, R.id.shooty_item_texts_holder, "field 'textsHolder'");
  }

  @Override
  public void unbind() {
    ShootyPostViewHolder target = this.target;
    // A second unbind throws since target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.holder = null;
    target.clickHolder = null;
    target.image = null;
    target.name = null;
    target.date = null;
    target.textsHolder = null;
  }
}
