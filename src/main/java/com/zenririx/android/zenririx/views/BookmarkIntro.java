/*
 * Intro overlay that places copies of two icons over real anchor views on screen, puts an info
 * panel beside them and fades in. show positions both icon holders, sizes and places the panel,
 * fades in the dim layer, menu icon and panel, and then arms the menu-icon click. The close button
 * and the menu icon both end in hideWithAnim, which records the intro as opened and fades the
 * overlay out. hide only makes it invisible and records nothing.
 */
package com.zenririx.android.zenririx.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;

public class BookmarkIntro extends LinearLayout {

    private View mDimView;
    private ImageView mListIcon;
    private FrameLayout mListIconHolder;
    private ImageView mBottomMenuIcon;
    private FrameLayout mBottomMenuIconHolder;
    private View mInfoHolder;
    private ImageView mInfoClose;

    public BookmarkIntro(Context context) {
        super(context);
        initialize(context, null);
    }

    public BookmarkIntro(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public BookmarkIntro(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    public BookmarkIntro(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        inflate(getContext(), R.layout.view_bookmark_intro, this);

        mDimView = findViewById(R.id.dim_view);

        mListIcon = findViewById(R.id.bookmark_intro_list_icon);
        mListIconHolder = findViewById(R.id.bookmark_intro_list_icon_holder);

        mBottomMenuIcon = findViewById(R.id.bookmark_intro_menu_icon);
        mBottomMenuIconHolder = findViewById(R.id.bookmark_intro_menu_icon_holder);

        mInfoHolder = findViewById(R.id.info_holder);
        mInfoClose = findViewById(R.id.info_holder_close);
        mInfoClose.setOnClickListener(v -> hideWithAnim());
    }

    public void hide() {
        setVisibility(INVISIBLE);
    }

    public void hideWithAnim() {
        // The flag is saved before the fade starts, so it is stored even if the animation never
        // finishes.
        BaseApplication.getInstance().getSharedPrefsData().setBookmarkIntroOpened();

        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setDuration(300);
        startAnimation(animation);
    }

    private void showViewWithAnim(View view) {
        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Makes the whole overlay visible, not just the animated child, when each child's
                // fade begins.
                setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setDuration(300);
        view.startAnimation(animation);
    }

    private void showWithAnimation() {
        setVisibility(VISIBLE);
        // The list icon holder gets no fade; it appears at once when the overlay becomes visible.
        showViewWithAnim(mDimView);
        showViewWithAnim(mBottomMenuIconHolder);
        showViewWithAnim(mInfoHolder);
    }

    public void updateColors() {
        mListIconHolder.setBackgroundResource(R.drawable.circle_white);
        mBottomMenuIconHolder.setBackgroundResource(R.drawable.circle_white);

        mInfoClose.setBackgroundResource(R.drawable.ripple);
        mInfoClose.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
        mInfoClose.setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
        mBottomMenuIcon.setColorFilter(getResources().getColor(R.color.bottom_menu_icon_unselected), PorterDuff.Mode.SRC_IN);
    }

    public void show(View bottomMenuIconAnchor, View listIconAnchor, Runnable onBottomMenuIconClick) {
        showIconOnPosition(bottomMenuIconAnchor, mBottomMenuIconHolder, mBottomMenuIcon);
        showIconOnPosition(listIconAnchor, mListIconHolder, mListIcon);
        setInfoViewPosition();

        showWithAnimation();

        // The listener is set on each show, replacing any earlier one; the caller's action runs
        // before the fade-out starts.
        mBottomMenuIconHolder .setOnClickListener(v -> {
            onBottomMenuIconClick.run();
            hideWithAnim();
        });
    }

    private void setInfoViewPosition() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mInfoHolder.getLayoutParams();
        // showIconOnPosition has already called setX, so getX reads the new position. The panel
        // fills the space left of the list icon minus twice its left padding: holder X 600 and
        // padding 16 give width 568.
        params.width = (int) (mListIconHolder.getX() - mInfoHolder.getPaddingLeft() * 2);
        mInfoHolder.setLayoutParams(params);

        // The vertical placement is posted, so it runs later on the UI thread after the new width
        // has had a chance to be laid out and getHeight reflects it.
        mInfoHolder.post(new Runnable() {
            @Override
            public void run() {
                // Centres the panel on the list icon: holder Y 400 and height 80 give centre 440,
                // and a 200-high panel then starts at 340.
                int offset = (int) (mListIconHolder.getY() + mListIconHolder.getHeight() / 2);
                offset -= mInfoHolder.getHeight() / 2;
                // If centring would push the panel above the top, it is placed one default padding
                // below the top instead.
                if (offset < 0) {
                    offset = getResources().getDimensionPixelSize(R.dimen.default_padding);
                }
                else {
                    int bottomBarHeight = getResources().getDimensionPixelSize(R.dimen.bottom_bar_height);
                    // If the panel would reach into the bottom bar, it is pulled up so its bottom
                    // meets the bar's top edge. For example, overlay 1000, bar 100, and a 200-high
                    // panel at 750 moves to 700.
                    if (offset + mInfoHolder.getHeight() > getHeight() - bottomBarHeight) {
                        offset = getHeight() - bottomBarHeight - mInfoHolder.getHeight();
                    }
                }

                mInfoHolder.setY(offset);
            }
        });
    }

    private void showIconOnPosition(View anchor, View holder, View icon) {
        int[] positionOnScreen = getViewPositionOnScreen(anchor);

        int offsetX = positionOnScreen[0];
        int offsetY = positionOnScreen[1];

        // The holder is larger than the icon it wraps, so it is shifted up and left by half the
        // size difference to line the icon up with the anchor's top-left corner. For example,
        // holder 48 and icon 24 give a 12-pixel shift.
        int yDiff = (holder.getHeight() - icon.getHeight()) / 2;
        int xDiff = (holder.getWidth() - icon.getWidth()) / 2;

        // Subtracting the overlay's own screen position turns the anchor's screen coordinates into
        // coordinates inside this overlay.
        holder.setY(offsetY - getStatusBarHeight() - yDiff);
        holder.setX(offsetX - xDiff - getNavigationPartDiffIfAny());
    }

    private int[] getViewPositionOnScreen(View view) {
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        return position;
    }

    /**
     * Returns this overlay's top on screen, the vertical screen-to-overlay offset; the next method
     * returns its left edge.
     */
    private int getStatusBarHeight() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return location[1];
    }

    private int getNavigationPartDiffIfAny() {
        int[] location = new int[2];
        getLocationOnScreen(location);
        return location[0];
    }
}
