/*
 * Shows a horizontally paged audio widget inside a RecyclerView row: a header with a title and a
 * show-all button, plus a ViewPager of four fragment pages with a dots indicator. show recolors
 * the views and refreshes any pages already created. Only on the first call for a given pager does
 * it request the audio podcasts load and install the pager adapter; the pager's tag records that
 * this setup is done. The nested adapter keeps references to the fragments it has created or
 * restored. Through them, updatePosts and show pass an audio enclosure URL to the three post pages
 * and recolor the last page.
 */
package com.zenririx.android.zenririx.ui.viewholders;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.MainActivity;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.services.posts.AudioPodcastsService;
import com.zenririx.android.zenririx.ui.audio.widget.AudioWidgetExploreFragment;
import com.zenririx.android.zenririx.ui.audio.widget.AudioWidgetPostsFragment;
import com.zenririx.android.zenririx.utils.OnSingleClickListener;
import com.zenririx.android.zenririx.utils.TalkBackUtils;

import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator;

public class AudioWidgetViewHolder extends RecyclerView.ViewHolder {

    /**
     * Row layout resource; it must contain the holder, header_title, header_button, pager and
     * dots_indicator ids that the bindings require.
     */
    public static final int LAYOUT_RES = R.layout.listitem_audio_widget;

    /* View variables */
    @BindView(R.id.holder) View mHolder;
    @BindView(R.id.header_title) TextView mHeaderTitle;
    @BindView(R.id.header_button) TextView mHeaderButton;
    @BindView(R.id.pager) ViewPager mPager;
    @BindView(R.id.dots_indicator) ScrollingPagerIndicator dotsIndicator;

    /**
     * Stays null until initViewPager runs; both show and updatePosts skip the page refresh while
     * it is null.
     */
    private WidgetPagerAdapter mPagerAdapter;

    public AudioWidgetViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    /**
     * context must be a MainActivity, because the header button click casts it to one. On the very
     * first call mPagerAdapter is still null, so the refresh with a null URL is skipped.
     */
    public void show(final Context context, FragmentManager fragmentManager) {
        updateColors(context);

        if (mPagerAdapter != null) {
            mPagerAdapter.updateShownPosts(null);
        }

        // initViewPager sets the pager's tag once the adapter is installed, so this branch,
        // podcast load request included, runs once per pager view; later show calls on the same
        // holder skip it.
        if (mPager.getTag() == null) {
            AudioPodcastsService.loadAudioPodcasts(context, false);
            initViewPager(fragmentManager);
        }

        // The click listener is replaced on every show call, so it casts the context passed most
        // recently.
        TalkBackUtils.setViewAsButton(mHeaderButton, context.getString(R.string.accessibility_audio_n_show_all));
        mHeaderButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ((MainActivity) context).onAudioMenuItemClick();
            }
        });

        BaseApplication.getInstance().isRunningOnTablet();
    }

    /**
     * Passes audioEnclosureURL to the three post pages and recolors the explore page; does nothing
     * before the first show has installed the adapter.
     */
    public void updatePosts(String audioEnclosureURL) {
        if (mPagerAdapter != null) {
            mPagerAdapter.updateShownPosts(audioEnclosureURL);
        }
    }

    /**
     * The adapter is set before setCurrentItem, and the tag is written only after the adapter is
     * set and registered as a page change listener. show and the check below therefore treat the
     * pager as set up only once those steps have run.
     */
    private void initViewPager(FragmentManager fragmentManager) {
        if (mPager == null) {
            return;
        }

        if (mPager.getTag() == null) {
            mPagerAdapter = new WidgetPagerAdapter(fragmentManager);
            mPager.setAdapter(mPagerAdapter);
            mPager.setOffscreenPageLimit(0);
            mPager.setCurrentItem(0, false);
            mPagerAdapter.notifyDataSetChanged();
            mPager.addOnPageChangeListener(mPagerAdapter);
            mPager.setTag(mPagerAdapter);

            dotsIndicator.attachToPager(mPager);
        }
    }

    /**
     * Chooses the dark or light dot colors from isDarkModeActive at the time of the call, so
     * calling this again after a theme switch recolors the indicator.
     */
    public void updateColors(Context context) {
        ColoringUtils.tintTextNormal(mHeaderTitle);
        ColoringUtils.tintTextRedWhite(mHeaderButton);
        ColoringUtils.ripple(mHeaderButton);

        mHolder.setBackgroundColor(BaseApplication.getInstance().getColoringUtils().getHighlightBackgroundColor());

        dotsIndicator.setSelectedDotColor(context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.pager_indicator_selected_dark : R.color.pager_indicator_selected));
        dotsIndicator.setDotColor(context.getResources().getColor(BaseApplication.getInstance().isDarkModeActive() ? R.color.pager_indicator_unselected_dark : R.color.pager_indicator_unselected));
    }



    /**
     * Serves four fixed pages: three AudioWidgetPostsFragment pages created with their position
     * index 0, 1 and 2, and an AudioWidgetExploreFragment at index 3. FragmentStatePagerAdapter
     * can restore fragments from saved state without calling getItem. instantiateItem therefore
     * also records each fragment into its field, so the four fields point at the live instances.
     */
    private static class WidgetPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {

        public static final int POSITION_POSTS_ONE = 0;
        public static final int POSITION_POSTS_TWO = 1;
        public static final int POSITION_POSTS_THREE = 2;
        public static final int POSITION_END = 3;

        private AudioWidgetPostsFragment mOne;
        private AudioWidgetPostsFragment mTwo;
        private AudioWidgetPostsFragment mThree;
        private AudioWidgetExploreFragment  mLast;

        /**
         * Must equal POSITION_END + 1, because getItem has a branch for each of the positions 0 to
         * 3.
         */
        private static final int COUNT = 4;

        public WidgetPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if(position == POSITION_POSTS_ONE) {
                mOne = AudioWidgetPostsFragment.newInstance(POSITION_POSTS_ONE);
                return mOne;
            }

            if(position == POSITION_POSTS_TWO) {
                mTwo = AudioWidgetPostsFragment.newInstance(POSITION_POSTS_TWO);
                return mTwo;
            }

            if(position == POSITION_POSTS_THREE) {
                mThree = AudioWidgetPostsFragment.newInstance(POSITION_POSTS_THREE);
                return mThree;
            }

            if(position == POSITION_END) {
                mLast = AudioWidgetExploreFragment.newInstance();
                return mLast;
            }

            return null;
        }

        /**
         * For example, position 1 stores in mTwo the fragment returned by the base class, whether
         * getItem just created it or it came back from saved state. Positions outside 0 to 3 are
         * returned without being recorded.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);

            if(position == POSITION_POSTS_ONE) {
                mOne = (AudioWidgetPostsFragment) fragment;
                return mOne;
            }

            if(position == POSITION_POSTS_TWO) {
                mTwo = (AudioWidgetPostsFragment) fragment;
                return mTwo;
            }

            if(position == POSITION_POSTS_THREE) {
                mThree = (AudioWidgetPostsFragment) fragment;
                return mThree;
            }

            if(position == POSITION_END) {
                mLast = (AudioWidgetExploreFragment) fragment;
                return mLast;
            }

            return fragment;
        }

        /**
         * Checks each field for null because a page may not have been instantiated yet; the
         * explore page gets only a recolor, not the URL.
         */
        private void updateShownPosts(String audioEnclosureURL) {
            if(mOne != null) {
                mOne.updateShownPosts(audioEnclosureURL);
            }

            if(mTwo != null) {
                mTwo.updateShownPosts(audioEnclosureURL);
            }

            if(mThree != null) {
                mThree.updateShownPosts(audioEnclosureURL);
            }

            if(mLast != null) {
                mLast.updateColors();
            }
        }

        @Override
        public int getCount() {
            return COUNT;
        }

        // Pages are narrower than the pager so part of the neighbouring page stays visible
        @Override
        public float getPageWidth(int position) {
            // Each page takes 0.82 of the pager's width; on a 1000 px pager a page is 820 px wide,
            // which leaves 180 px of the next page in view.
            return (float) 0.82;
        }

        @Override
        public void onPageSelected(int position) {}

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageScrollStateChanged(int state) {}
    }


}
