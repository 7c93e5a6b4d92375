/*
 * Compound view for a bookmark toggle icon. Construction inflates the layout and fixes the icon's
 * square size from a styleable boolean. show then swaps the image and styling for the on or off
 * state. The on state picks its image by dark mode and removes any tint. The off state uses one
 * image with the toolbar circle tint.
 */
package com.zenririx.android.zenririx.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;

public class BookmarkView extends LinearLayout {

    private View mHolder;
    private ImageView mIcon;

    public BookmarkView(Context context) {
        super(context);
        initialize(context, null);
    }

    public BookmarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public BookmarkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    public BookmarkView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.view_bookmark, this);
        mHolder = findViewById(R.id.bookmark_view_bckg);
        mIcon = findViewById(R.id.bookmark_view_icon);

        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.BookmarkView);
        // Defaults to false, the small size, when attrs is null or the attribute is unset.
        boolean isBigSize = ta.getBoolean(0, false);
        ta.recycle();

        showCorrectSize(isBigSize);
    }

    public ImageView getIcon() {
        return mIcon;
    }

    private void showCorrectSize(boolean isBigSize) {
        // Both sides get the same whole-pixel size from the dimension resource.
        int dpSize = getResources().getDimensionPixelSize(isBigSize ? R.dimen.icon_big : R.dimen.icon_small);
        ViewGroup.LayoutParams params = mIcon.getLayoutParams();
        params.height = dpSize;
        params.width = dpSize;
        mIcon.setLayoutParams(params);
    }

    public void show(boolean isToggled) {
        if (isToggled) {
            // The background and color filter are cleared so the on image keeps its own colors,
            // not a tint left from an earlier off state.
            mIcon.setBackgroundResource(android.R.color.transparent);
            mIcon.setImageResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.ic_toolbar_bookmark_on_dark : R.drawable.ic_toolbar_bookmark_on);
            mIcon.clearColorFilter();
            ColoringUtils.rippleCircle(mIcon);
        }
        else {
            mIcon.setImageResource(R.drawable.ic_toolbar_bookmark_off);
            ColoringUtils.tintToolbarCircleIcon(mIcon);
        }
    }
}
