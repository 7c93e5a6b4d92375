/*
 * Wraps a list footer row and passes the button label, footer label and click listener straight to
 * its ListFooterView, which decides how they are shown.
 */
package com.zenririx.android.zenririx.ui.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.views.ListFooterView;

public class FooterViewHolder extends RecyclerView.ViewHolder {
    public static final int LAYOUT_RES = R.layout.listitem_list_footer;

    @BindView(R.id.footerView) ListFooterView footerView;

    public FooterViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * Call on every bind, because the holder keeps neither the labels nor the listener.
     */
    public void show(String buttonLabel, String footerLabel, View.OnClickListener onFooterClick) {
        footerView.show(buttonLabel, footerLabel, onFooterClick);
    }
}
