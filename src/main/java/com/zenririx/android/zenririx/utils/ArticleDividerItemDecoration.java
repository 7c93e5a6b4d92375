/*
 * Draws grid lines between RecyclerView items and reserves a small inset around each one. The
 * constructor and updateDividerDrawable pick a light or a dark drawable from the app's dark-mode
 * flag. On each redraw, onDrawOver walks the visible children and draws a left line, a right line
 * and a bottom line; the bottom line is skipped when the item's view type is in the list given to
 * the constructor. getItemOffsets supplies the insets that the edge tests in drawVertical measure
 * against.
 */
package com.zenririx.android.zenririx.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;

import java.util.List;

public class ArticleDividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Kept so that updateDividerDrawable can reload the drawable later without needing a new
     * context.
     */
    private Context mContext;
    private Drawable mDivider;
    /**
     * Inset in pixels on every side of an item. It is also the threshold that decides whether a
     * child sits at the left or right screen edge.
     */
    private int mInsets;
    /**
     * Read once at construction from the system display metrics. It is used only for the
     * right-edge test.
     */
    private int screenWidth;
    private List<Integer> mViewTypesWithoutBottomDivider;

    public ArticleDividerItemDecoration(Context context, List<Integer> viewTypesWithoutBottomDivider) {
        mContext = context;
        mDivider = ContextCompat.getDrawable(context, BaseApplication.getInstance().isDarkModeActive() ? R.drawable.divider_tablet_grid_dark : R.drawable.divider_tablet_grid);
        mInsets = 1;
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        mViewTypesWithoutBottomDivider = viewTypesWithoutBottomDivider;
    }

    public void updateDividerDrawable() {
        // The new drawable shows only on the list's next redraw, because onDrawOver reads mDivider
        // each time it runs.
        mDivider = ContextCompat.getDrawable(mContext, BaseApplication.getInstance().isDarkModeActive() ? R.drawable.divider_tablet_grid_dark : R.drawable.divider_tablet_grid);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Drawn over the children, so the lines stay visible on top of the item backgrounds.
        drawVertical(c, parent);
    }

    public void drawVertical(Canvas c, RecyclerView parent) {
        if (parent.getChildCount() == 0)
            return;

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Only children away from the left edge get a left line. With an inset of 1, a
            // first-column child has left 1, which is not above 1, so it is skipped.
            if (child.getLeft() > mInsets) {
                // The drawable's intrinsic height serves as the line thickness here too. The
                // bottom is extended by that amount so the vertical and horizontal lines meet at
                // the corner.
                final int l = child.getLeft() - mDivider.getIntrinsicHeight();
                final int r = child.getLeft();
                final int t = child.getTop();
                final int b = child.getBottom() + mDivider.getIntrinsicHeight();
                mDivider.setBounds(l, t, r, b);
                mDivider.draw(c);
            }

            // A right line is drawn only if the child ends before the screen edge. For example, at
            // width 1080 a last-column child ending at 1079 gives 1079 + 1, which is not below
            // 1080, so it is skipped.
            if (child.getRight() + mInsets < screenWidth) {
                final int l = child.getRight();
                final int r = child.getRight() + mDivider.getIntrinsicHeight();
                final int t = child.getTop();
                final int b = child.getBottom() + mDivider.getIntrinsicHeight();
                mDivider.setBounds(l, t, r, b);
                mDivider.draw(c);
            }

            int position = parent.getChildAdapterPosition(child);
            // Children without an adapter position get no bottom line, since their view type
            // cannot be looked up.
            if (position != RecyclerView.NO_POSITION) {
                int viewType = parent.getAdapter().getItemViewType(position);
                if (!mViewTypesWithoutBottomDivider.contains(viewType)) {
                    // The bottom line spans the child plus its left and right margins.
                    final int left = child.getLeft() - params.leftMargin;
                    final int right = child.getRight() + params.rightMargin;
                    final int top = child.getBottom();
                    final int bottom = top + mDivider.getIntrinsicHeight();

                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // View type 3 gets no inset. Every other item gets mInsets on all four sides, which the
        // edge checks in drawVertical depend on.
        if (position != RecyclerView.NO_POSITION && parent.getAdapter().getItemViewType(position) != 3)
            outRect.set(mInsets, mInsets, mInsets, mInsets);
    }

}
