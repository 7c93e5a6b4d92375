package com.zenririx.android.zenririx.views;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.utils.TalkBackUtils;

/**
 * Wrapper class for follow button view
 * Class is used to manipulate view with proper coloring and to show proper on-screen state
 * according to current design
 */
public class FollowButtonView extends LinearLayout {

    /**
     * View holder where background element will be applied
     */
    private View mHolder;

    /**
     * Follow icon
     */
    private ImageView mIcon;

    /**
     * Follow button text
     */
    private TextView mButtonText;

    /**
     * String for follow button
     */
    private String mFollowText;

    /**
     * String for following button
     */
    private String mFollowingText;

    /**
     * Class constructor
     *
     * @param context application context
     */
    public FollowButtonView(Context context) {
        super(context);
        initialize(context, null);
    }

    /**
     * Class constructor
     *
     * @param context application context
     * @param attrs attribute set that can be defined in XML
     */
    public FollowButtonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    /**
     * Class constructor
     *
     * @param context application context
     * @param attrs attribute set that can be defined in XML
     * @param defStyleAttr default style attribute
     */
    public FollowButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    /**
     * Class constructor
     *
     * @param context application context
     * @param attrs attribute set that can be defined in XML
     * @param defStyleAttr default style attribute
     * @param defStyleRes default style resource
     */
    public FollowButtonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs);
    }

    /**
     * Object initialization method
     *
     * @param context application context
     * @param attrs attribute set that can be defined in XML
     */
    private void initialize(Context context, AttributeSet attrs) {
        // Inflating with this as root attaches the layout's children to this LinearLayout, so the
        // findViewById lookups below search only this view's own subtree.
        inflate(getContext(), R.layout.view_follow_button, this);
        mHolder = findViewById(R.id.follow_holder);
        mIcon = findViewById(R.id.follow_icon);
        mButtonText = findViewById(R.id.follow_text);
    }

    /**
     * Method sets text for follow/following button
     *
     * @param follow the string that will be displayed when author is not followed
     * @param following the string that will be displayed when author is followed
     */
    public void setText(String follow, String following) {
        // Only stores the strings; nothing on screen changes until show is called, and show must
        // not come first or the label is set to null.
        mFollowText = follow;
        mFollowingText = following;
    }

    /**
     * Method used to show proper state of follow button view
     *
     * @param isFollowing false - show follow button view, true - show following button view state
     * @param authorFollowName author name used for accessibility description
     */
    public void show(boolean isFollowing, String authorFollowName) {
        // Text, icon, background and accessibility label all switch together, so the visible state
        // and the TalkBack announcement always match.
        if (isFollowing) {
            mButtonText.setText(mFollowingText);
            ColoringUtils.tintGreenButtonBckg(mHolder);
            mIcon.setImageResource(R.drawable.ic_check_circle);
            // With an empty or null name the accessibility description is left as it was, which
            // may still describe the previous state.
            if (!TextUtils.isEmpty(authorFollowName)) TalkBackUtils.setViewAsButton(this, getContext().getString(R.string.accessibility_cancel_subscribe_to, authorFollowName));
        } else {
            mButtonText.setText(mFollowText);
            ColoringUtils.tintRedButtonBckg(mHolder);
            mIcon.setImageResource(R.drawable.ic_plus_circle);
            if (!TextUtils.isEmpty(authorFollowName)) TalkBackUtils.setViewAsButton(this, getContext().getString(R.string.accessibility_subscribe_to, authorFollowName));
        }
        // Text and icon tints are the same in both states; only the background tint differs
        // between follow and following.
        mIcon.setVisibility(VISIBLE);
        ColoringUtils.tintTextRedButton(mButtonText);
        ColoringUtils.tintRedButtonIcon(mIcon);
    }
}
