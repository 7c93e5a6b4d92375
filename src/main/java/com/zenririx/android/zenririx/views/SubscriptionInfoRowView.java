/*
 * Shows one row of a subscription benefit list, with a label and an icon inflated from a layout.
 * Both show overloads set the label, either from a string resource id or from a plain string. Each
 * then calls showColors to tint the text and icon for the current scheme, and a parent can call
 * showColors alone to repaint.
 */
package com.zenririx.android.zenririx.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;

public class SubscriptionInfoRowView extends LinearLayout {

    private TextView mLabel;

    private ImageView mIcon;

    public SubscriptionInfoRowView(Context context) {
        super(context);
        initialize(context, null);
    }

    public SubscriptionInfoRowView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public SubscriptionInfoRowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    public SubscriptionInfoRowView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs);
    }

    /**
     * Each constructor calls this, so the label and icon fields are set before any show or
     * showColors call.
     */
    private void initialize(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.view_subscription_info_row, this);
        mLabel = findViewById(R.id.text);
        mIcon = findViewById(R.id.image);
    }

    public void show(int textRes) {
        mLabel.setText(textRes);
        showColors();
    }

    public void show(String text) {
        mLabel.setText(text);
        showColors();
    }

    public void showColors() {
        ColoringUtils.tintTextNormal(mLabel);
        ColoringUtils.tintRedWhiteIcon(mIcon);
    }
}
