/*
 * Renders a round follow toggle: one layout supplies a background, icon, optional label and
 * progress wheel, and show restyles them together. The public show(boolean) always passes no
 * progress, so the icon stays visible and the wheel hidden. The private two-argument form can swap
 * the icon for the wheel on a white circle. Every constructor runs initialize first, so the child
 * views exist before show is called.
 */
package com.zenririx.android.zenririx.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.pnikosis.materialishprogress.ProgressWheel;

public class CircleFollowView extends LinearLayout {
    private View mHolder;
    private ImageView mIcon;
    private TextView mLabel;
    private ProgressWheel mProgressWheel;

    public CircleFollowView(Context context) {
        super(context);
        initialize(context, null);
    }

    public CircleFollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CircleFollowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    public CircleFollowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs);
    }

    /**
     * The ctx and attrs arguments are not read. The layout is inflated with getContext() and
     * attached to this view.
     */
    private void initialize(Context ctx, AttributeSet attrs) {
        inflate(getContext(), R.layout.view_follow_circle, this);

        mHolder = findViewById(R.id.follow_bckg);
        mProgressWheel = (ProgressWheel) findViewById(R.id.follow_progress);
        mIcon = (ImageView) findViewById(R.id.follow_icon);
        // findViewById returns null when the layout lacks an id, so mLabel is checked in show. The
        // other three views are used unchecked.
        mLabel = (TextView) findViewById(R.id.follow_label);
    }

    public void show(boolean isFollowed) {
        show(isFollowed, false);
    }

    private void show(boolean isFollowed, boolean showProgress) {
        if (isFollowed) {
            mHolder.setBackgroundResource(R.drawable.circle_green);
            mIcon.setImageResource(R.drawable.ic_check_scaled);

            ColoringUtils.tintAlwaysWhiteIcon(mIcon);

            if(mLabel != null) {
                ColoringUtils.tintTextAlwaysWhite(mLabel);
                mLabel.setText(R.string.follow_following);
            }
        } else {
            mHolder.setBackgroundResource(R.drawable.circle_white);
            mIcon.setImageResource(R.drawable.ic_plus);

            ColoringUtils.tintPrimaryIcon(mIcon);

            if(mLabel != null) {
                ColoringUtils.tintTextRed(mLabel);
                mLabel.setText(R.string.follow_follow);
            }
        }

        // This runs after the followed or unfollowed styling, so with progress on, the background
        // is forced back to white even when followed.
        if (showProgress) {
            mHolder.setBackgroundResource(R.drawable.circle_white);
            mIcon.setVisibility(GONE);
            mProgressWheel.setVisibility(VISIBLE);
        } else {
            mIcon.setVisibility(VISIBLE);
            mProgressWheel.setVisibility(GONE);
        }

        // The wheel is tinted on every call, whatever its visibility.
        ColoringUtils.tintProgress(mProgressWheel);
    }
}
