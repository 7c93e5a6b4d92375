/*
 * Connects the views of an advertising row's layout to the AdvertisingViewHolder fields by id, and
 * releases them again. The constructor fills all four fields from the source view, and unbind sets
 * them to null. The target reference is cleared first, so a second unbind throws
 * IllegalStateException.
 */
package com.zenririx.android.zenririx.ui.viewholders;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenririx.android.zenririx.R;

public class AdvertisingViewHolder_ViewBinding implements Unbinder {
    private AdvertisingViewHolder target;

    public AdvertisingViewHolder_ViewBinding(AdvertisingViewHolder target, View source) {
        this.target = target;

        // findRequiredView throws if the id is missing from the source layout, and names the field
        // in its message.
        target.advertisingHolder = Utils.findRequiredView(source, R.id.advertisingHolder, "field 'advertisingHolder'");
        target.advertisingDivider = Utils.findRequiredView(source, R.id.advertisingDivider, "field 'advertisingDivider'");
        target.advertisingPlaceHolder = Utils.findRequiredView(source, R.id.advertisingBilboardPlaceholder, "field 'advertisingPlaceHolder'");
        target.advertisingBillboardHolder = Utils.findRequiredViewAsType(source, R.id.advertisingBillboardHolder, "field 'advertisingBillboardHolder'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        AdvertisingViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.advertisingHolder = null;
        target.advertisingDivider = null;
        target.advertisingPlaceHolder = null;
        target.advertisingBillboardHolder = null;
    }
}
