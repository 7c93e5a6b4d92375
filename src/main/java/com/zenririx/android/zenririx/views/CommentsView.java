/*
 * Shows a comment count beside an icon inside a bordered holder, in a big or small style chosen
 * once from an XML attribute. Construction inflates the layout, reads that attribute into
 * mBigStyle and sizes the holder, padding, icon, font and count margin to match. show(count) then
 * applies tinting, picks the light or dark border for the current mode and sets or hides the count
 * text. mBigStyle is shared by showCorrectSize and setPadding, so both always agree on the style.
 */
package com.zenririx.android.zenririx.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.res.ResourcesCompat;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;

public class CommentsView extends LinearLayout {

    private View mHolder;
    private ImageView mIcon;
    private TextView mCount;
    /**
     * Set only in initialize and never changed afterwards; every big/small resource choice in this
     * class branches on it.
     */
    private boolean mBigStyle;

    public CommentsView(Context context) {
        super(context);
        initialize(context, null);
    }

    public CommentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public CommentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CommentsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        // The three lookups below only work because this inflate has already attached the layout's
        // children under this view.
        inflate(getContext(), R.layout.view_comments, this);

        mHolder = findViewById(R.id.comments_view_bckg);
        mIcon = findViewById(R.id.comments_view_icon);
        mCount = findViewById(R.id.comments_view_count);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CommentsView);
        // Index 0 is the first attribute of the CommentsView styleable. When attrs is null, as
        // from the one-argument constructor, the default false applies, so the small style is
        // used.
        mBigStyle = a.getBoolean(0, false);
        a.recycle();

        showCorrectSize();
    }

    private void showCorrectSize() {
        int size = mBigStyle ? R.dimen.icon_big : R.dimen.icon_small;
        // The holder is at least as wide as it is tall (both come from the same icon dimension),
        // so with no count and no padding it stays a circle-sized square.
        mHolder.setMinimumWidth(getResources().getDimensionPixelSize(size));

        int height = mBigStyle ? R.dimen.icon_big : R.dimen.icon_small;
        int heightPixels = getResources().getDimensionPixelSize(height);

        int countLeftMargin = mBigStyle ? R.dimen.comments_count_margin_left_big : R.dimen.comments_count_margin_left_small;
        int countLeftMarginPixels = getResources().getDimensionPixelSize(countLeftMargin);

        int font = mBigStyle ? R.font.inter_600 : R.font.inter_500;
        Typeface fontTypeface = ResourcesCompat.getFont(getContext(), font);

        int fontSize = mBigStyle ? 12 : 10;

        int iconDrawable = mBigStyle ? R.drawable.ic_toolbar_comments : R.drawable.ic_post_comments;

        ViewGroup.LayoutParams params = mHolder.getLayoutParams();
        params.height = heightPixels;
        // The height is fixed and the width wraps content, so the holder grows sideways only when
        // the count is visible and padding is applied.
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        mHolder.setLayoutParams(params);

        setPadding();

        // Icon
        mIcon.setImageResource(iconDrawable);

        // Text
        mCount.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
        mCount.setTypeface(fontTypeface);

        // This cast throws ClassCastException unless the count's layout params are LinearLayout
        // ones.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mCount.getLayoutParams();
        lp.leftMargin = countLeftMarginPixels;
        mCount.setLayoutParams(lp);
    }

    private void setPadding() {
        int padding = mBigStyle ? R.dimen.comments_padding_big : R.dimen.comments_padding_small;
        int paddingPixels = getResources().getDimensionPixelSize(padding);
        mHolder.setPadding(paddingPixels,0, paddingPixels,0);
    }

    /**
     * The border drawable is picked from the dark-mode flag at call time, so calling show again
     * after a theme change swaps the border.
     */
    public void show(int count) {
        ColoringUtils.tintToolbarCircleIcon(mIcon);
        mIcon.setBackgroundResource(android.R.color.transparent);
        mHolder.setBackgroundResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.icon_circle_border_toolbar_dark_selector : R.drawable.icon_circle_border_toolbar_selector);

        ColoringUtils.tintTextNeutral90(mCount);
        String stringCount = count + "";
        // Counts of 100 or more collapse to "99+": 250 shows "99+" and 99 shows "99". Zero and
        // negative counts still get text here but are hidden just below.
        if (count >= 100) {
            stringCount = "99+";
        }

        mCount.setText(stringCount);

        // Zero or a negative count hides the text and strips all holder padding, leaving just the
        // icon in its border. A positive count restores the style's horizontal padding through
        // setPadding, undoing an earlier empty state.
        if (count <= 0) {
            mCount.setVisibility(View.GONE);
            // Show empty border
            mHolder.setPadding(0,0, 0,0);
        } else {
            mCount.setVisibility(View.VISIBLE);
            setPadding();
        }
    }
}
