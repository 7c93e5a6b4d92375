/*
 * Header row that shows a screen title; show sets the text and re-applies the normal text tint
 * each time the row is bound, including on a recycled header.
 */
package com.zenririx.android.zenririx.ui.viewholders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;

public class TitleViewHolder extends RecyclerView.ViewHolder {
  public static final int LAYOUT_RES = R.layout.header_title;

  @BindView(R.id.screen_title)
  TextView title;

  public TitleViewHolder(View itemView) {
    super(itemView);
    ButterKnife.bind(this, itemView);
  }

  public void show(String titleText) {
    title.setText(titleText);

    ColoringUtils.tintTextNormal(title);
  }
}
