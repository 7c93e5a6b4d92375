/*
 * Lays out one post card in a multi-column grid. Padding depends on the card's column, and the
 * image height is derived from the screen width and the column count. Title, date, colors and font
 * sizes are applied after that. The context must be a BaseActivity, since it is cast to Activity
 * and BaseActivity for the column count and display metrics.
 */
package com.zenririx.android.zenririx.ui.viewholders;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.utils.DateUtils;
import com.zenririx.android.zenririx.utils.FontLineHeightFixSpan;
import com.zenririx.android.zenririx.utils.FontUtils;
import com.zenririx.android.zenririx.utils.GlideUtils;

public class ShootyPostViewHolder extends RecyclerView.ViewHolder {
  public static final int LAYOUT_RES = R.layout.listitem_shooty_post;

  @BindView(R.id.article_holder)
  LinearLayout holder;

  @BindView(R.id.article_click_holder)
  public LinearLayout clickHolder;

  @BindView(R.id.shooty_item_image)
  ImageView image;

  @BindView(R.id.shooty_item_name)
  TextView name;

  @BindView(R.id.shooty_item_date)
  TextView date;

  @BindView(R.id.shooty_item_texts_holder)
  View textsHolder;

  public ShootyPostViewHolder(View itemView) {
    super(itemView);

    ButterKnife.bind(this, itemView);
  }

  public void show(Context context, Post post, int position) {
    int numberOfBlocks = BaseApplication.getInstance().calculateColumns((Activity)context, true);
    int margin = context.getResources().getDimensionPixelSize(R.dimen.default_padding);
    int margin8 = context.getResources().getDimensionPixelSize(R.dimen.default_padding_8);
    // With 3 columns, positions 1, 4 and 7 are first, 3, 6 and 9 are last, and 2 and 5 are in
    // between; position 0 also counts as first. First is tested before last, so with one column
    // every item gets first-column padding.
    boolean isFirst = position == 0 || (position - 1) % numberOfBlocks == 0;
    boolean isLast = position % numberOfBlocks == 0;

    // Outer edges get default_padding and inner edges default_padding_8; there is no bottom
    // padding.
    if (isFirst) {
      clickHolder.setPadding(margin, margin, margin8, 0);
    }
    else if (isLast){
      clickHolder.setPadding(margin8, margin, margin, 0);
    }
    else {
      clickHolder.setPadding(margin8, margin, margin8, 0);
    }

    DisplayMetrics displayMetrics = new DisplayMetrics();
    ((BaseActivity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    // Example with a 1080 px wide screen, 32 px default_padding, 16 px default_padding_8 and 2
    // columns: 1080 - (64 + 32) = 984, so each column is 492 px and the image height is 492 / 1.5
    // = 328 px, a 3:2 ratio.
    int myColumnWidth = displayMetrics.widthPixels - (2 * context.getResources().getDimensionPixelSize(R.dimen.default_padding) + numberOfBlocks * context.getResources().getDimensionPixelSize(R.dimen.default_padding_8));
    myColumnWidth = myColumnWidth / numberOfBlocks;

    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image.getLayoutParams();
    layoutParams.height = (int) (myColumnWidth / 1.5);
    image.setLayoutParams(layoutParams);

    GlideUtils.showImage(context, image, post.getImageUrl(context, 1));
    FontLineHeightFixSpan.setText(name, post.getTitle());
    date.setText(DateUtils.getFormattedShortDateTime(context, post.getPublishedAt()));

    ColoringUtils.tintTextNormal(name);
    ColoringUtils.tintTextNeutral90(date);
    ColoringUtils.tintScreenBackground(holder);
    ColoringUtils.ripple(clickHolder);

    FontUtils.setAuthorSize(date);
    FontUtils.setSmallTitleSize(name);

    ViewGroup.LayoutParams lastItemParams = textsHolder.getLayoutParams();
    // A fixed height taken from the current font size setting gives every card's text area the
    // same height, whatever the title length.
    lastItemParams.height = BaseApplication.getInstance().getSharedPrefsData().getFontSize().getShootyTextHeight();
    textsHolder.setLayoutParams(lastItemParams);
  }
}
