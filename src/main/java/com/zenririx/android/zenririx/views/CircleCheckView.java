/*
 * Round follow-style toggle with an icon and an optional label. initialize only inflates the
 * layout and finds the child views. show repaints everything for the on or off state and stores
 * that state for isShownAsFollowed. setButtonCustomLabels and showImageWithStroke only store
 * values, so they take effect on the next show call. When show gets a non-empty name, it also sets
 * a spoken button description that includes it.
 */
package com.zenririx.android.zenririx.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.utils.TalkBackUtils;

public class CircleCheckView extends LinearLayout {

    private View mHolder;
    private ImageView mIcon;
    private TextView mLabel;
    private int mOnLabelRes = R.string.follow_following;
    private int mOffLabelRes = R.string.follow_follow;
    private boolean mShowImageWithStroke;
    private boolean mIsShownAsOn;

    public CircleCheckView(Context context) {
        super(context);
        initialize(context, null);
    }

    public CircleCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CircleCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    public CircleCheckView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.view_circle_check, this);
        mHolder = findViewById(R.id.circle_check_bckg);
        mIcon = findViewById(R.id.circle_check_icon);
        mLabel = findViewById(R.id.circle_check_label);
    }

    public void show(boolean isOn, String name) {
        mIsShownAsOn = isOn;

        // Cleared on every call so the icon keeps no background from an earlier state.
        mIcon.setBackgroundResource(android.R.color.transparent);

        if (isOn) {
            mHolder.setBackgroundResource(R.drawable.circle_green);
            mIcon.setImageResource(R.drawable.ic_check);
            ColoringUtils.tintWhiteIcon(mIcon);
            // Guards the case where findViewById found no label view in the inflated layout.
            if (mLabel != null) {
                ColoringUtils.tintTextWhite(mLabel);
                mLabel.setText(mOnLabelRes);
            }
            // A null or empty name leaves any earlier accessibility description unchanged.
            if (!TextUtils.isEmpty(name)) {
                TalkBackUtils.setViewAsButton(this, getContext().getString(R.string.accessibility_cancel_subscribe_to, name));
            }
        }
        else {
            mIcon.setImageResource(R.drawable.ic_plus);
            if (mLabel != null) {
                ColoringUtils.tintTextRedWhite(mLabel);
                mLabel.setText(mOffLabelRes);
            }
            // In stroke style the icon sits on a transparent holder with the toolbar tint.
            // Otherwise a filled highlight circle, chosen by dark mode, sits behind a red-white
            // tinted icon.
            if (mShowImageWithStroke) {
                mHolder.setBackgroundResource(android.R.color.transparent);
                ColoringUtils.tintToolbarCircleIcon(mIcon);
            }
            else {
                mHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.circle_highlight_dark : R.drawable.circle_highlight);
                ColoringUtils.tintRedWhiteIcon(mIcon);
            }
            if (!TextUtils.isEmpty(name)) {
                TalkBackUtils.setViewAsButton(this, getContext().getString(R.string.accessibility_subscribe_to, name));
            }
        }
        mIcon.setVisibility(VISIBLE);
    }

    public boolean isShownAsFollowed() {
        return mIsShownAsOn;
    }

    public void setButtonCustomLabels(int labelOnRes, int labelOffRes) {
        mOnLabelRes = labelOnRes;
        mOffLabelRes = labelOffRes;
    }

    public void showImageWithStroke() {
        mShowImageWithStroke = true;
    }
}
