/*
 * Holds the footer logo row of a list and, when shown, tints the logo image with the neutral icon
 * color from ColoringUtils.
 */
package com.zenririx.android.zenririx.ui.viewholders;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;

public class FooterLogoViewHolder extends RecyclerView.ViewHolder {
    public static final int LAYOUT_RES = R.layout.listitem_list_footer_logo;

    @BindView(R.id.footer_logo) ImageView footerLogo;

    public FooterLogoViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Only tints the image; call it again after a color change to re-tint the logo.
     */
    public void show() {
        ColoringUtils.tintNeutral80Icon(footerLogo);
    }
}
