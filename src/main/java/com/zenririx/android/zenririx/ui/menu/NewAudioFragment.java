/*
 * Shows an audio screen with a custom four-tab header over a ViewPager whose pages are
 * AudioFragment instances for podcasts, posts, bookmarks and downloads. The outer fragment and its
 * inner PagerAdapter share mSelectedMenuItem. Tab clicks and page swipes both update it, and the
 * adapter uses it to decide which cached page receives "current page" calls. While resumed, the
 * fragment listens on EventBus for download, post and bookmark events. It hands each one to the
 * adapter, which fans it out to whichever page fragments exist, then removes the sticky copy so it
 * is not delivered again.
 */
package com.zenririx.android.zenririx.ui.menu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.BaseFragment;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.services.audio.AudioDownloader;
import com.zenririx.android.zenririx.services.bookmarks.BookmarksService;
import com.zenririx.android.zenririx.services.posts.AudioPodcastsService;
import com.zenririx.android.zenririx.services.posts.AudioPostsService;
import com.zenririx.android.zenririx.services.posts.BookmarksAudioService;
import com.zenririx.android.zenririx.services.posts.PostsService;
import com.zenririx.android.zenririx.utils.TalkBackUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Views are bound by ButterKnife in onCreateView, so mHeaderHolder, mPager and mPagerAdapter are
 * only usable after that call; the adapter is created only when the pager view was found.
 */
public class NewAudioFragment extends BaseFragment {

    @BindView(R.id.header_holder)
    View mHeaderHolder;

    @BindView(R.id.viewPager)
    ViewPager mPager;

    private PagerAdapter mPagerAdapter;

    /**
     * Tab selection shared with PagerAdapter and read by every routing method; it starts on
     * podcasts, so the first page shown and the first highlighted tab are both position 0.
     */
    private AudioMenuItem mSelectedMenuItem = AudioMenuItem.PODCASTS;

    /**
     * Last value given to setUserVisibleHint, reported by isVisibleInPager; it defaults to false
     * until the hosting pager sets it.
     */
    private boolean mIsVisible;

    /**
     * Creates the fragment with an empty arguments bundle, so no state is passed in; the selected
     * tab always starts at the field default.
     */
    public static NewAudioFragment newInstance() {

        Bundle args = new Bundle();
        NewAudioFragment fragment = new NewAudioFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is styled before the pager is built, so showHeader runs while mPagerAdapter
        // is still null; it only reads the adapter inside click listeners, which cannot fire yet.
        View view = inflater.inflate(R.layout.fragment_new_audio, container, false);
        ButterKnife.bind(this, view);


        showColors();
        initViewPager();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here delivers any sticky events posted while paused. Each handler below then
        // removes its sticky event so that a later resume does not replay it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The flag is stored even when the fragment is not resumed, so isVisibleInPager stays
        // accurate before the views exist.
        mIsVisible = isVisibleToUser;

        // Forwarding waits for a resumed fragment with a built adapter. Otherwise the child pages
        // may not exist yet and nothing is refreshed.
        if (isResumed() && mPagerAdapter != null) {
            mPagerAdapter.setUserVisibleHint(isVisibleToUser);
            mPagerAdapter.refreshDataForCurrentFrag();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPostAudioDeleted(OnPostAudioDownloadDeleted event) {
        // Runs on the main thread because the adapter touches page views; the delete is treated as
        // a post refresh on three tabs and an item removal on the downloads tab.
        mPagerAdapter.removeAudioDownload(event.postId, event.audioId);

        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPostAudioDownloadCreated(OnPostAudioDownloadCreated event) {
        // Only postId is read from this event; every existing page redraws that post so its
        // download state can change.
        mPagerAdapter.onAudioDownloadCreated(event.postId);

        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDownloadStateChange(AudioDownloader.AudioDownloadStateChange event) {

        // A state change goes only to the downloads page, which redraws the entry without a
        // progress value.
        mPagerAdapter.onAudioDownloadStateChange(event.postId, event.audioId);

        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDownloadProgressChange(AudioDownloader.AudioDownloadProgressChange event) {

        // Progress updates also reach only the downloads page; other tabs do not show live
        // progress.
        mPagerAdapter.onAudioDownloadProgressChange(event.postId, event.audioId, event.progress);

        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPostsLoaded(AudioPostsService.AudioPostsResponse event) {
        mPagerAdapter.onPostsLoaded(event);

        EventBus.getDefault().removeStickyEvent(event);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onBookmarkAudioNextPageLoaded(BookmarksAudioService.BookmarksAudioResponse event) {
        // A page of bookmarked audio reaches only the bookmarks page, whichever tab is selected.
        mPagerAdapter.onBookmarksNextPageLoaded(event);

        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * Without a Subscribe annotation, EventBus does not deliver here, so this runs only when
     * called directly and removes no sticky event. The response is accepted by the adapter as a
     * PostsService.PostsResponse.
     */
    public void onPodcastsLoaded(AudioPodcastsService.AudioPodcastsResponse event) {
        mPagerAdapter.onPodcastsLoaded(event);
    }

    public void showColors() {
        showHeader(mHeaderHolder, false);
    }

    /**
     * Restyles the header first and then every existing page. The null check lets this be called
     * before the views are created.
     */
    public void refreshColors() {
        showColors();
        if (mPagerAdapter != null) {
            mPagerAdapter.refreshColors();
        }
    }

    public void refreshPost(String postId) {
        if (mPagerAdapter != null) {
            mPagerAdapter.refreshPost(postId);
        }
    }

    public void scrollToTop() {
        if (mPagerAdapter != null) {
            mPagerAdapter.scrollToTop();
        }
    }

    public void createBeamEvent() {
        if (mPagerAdapter != null) {
            mPagerAdapter.createBeamEvent();
        }
    }

    /**
     * Reflects the tab last chosen by click or swipe, not whether this fragment itself is on
     * screen.
     */
    public boolean isBookmarkTabShown() {
        return mSelectedMenuItem == AudioMenuItem.BOOKMARKS;
    }

    /**
     * Reloads only when the bookmarks tab is selected; otherwise the call does nothing, and fresh
     * data appears the next time that page is refreshed.
     */
    public void refreshBookmarksIfNeeded() {
        if (mSelectedMenuItem == AudioMenuItem.BOOKMARKS && mPagerAdapter != null) {
            mPagerAdapter.refreshDataForCurrentFrag();
        }
    }

    /**
     * Only applied while the bookmarks tab is selected. A deletion that arrives on another tab is
     * not passed to the bookmarks page.
     */
    public void onBookmarkDeleted(String postId, String bookmarkId) {
        if (mSelectedMenuItem == AudioMenuItem.BOOKMARKS && mPagerAdapter != null) {
            mPagerAdapter.onBookmarkDeleted(postId, bookmarkId);
        }
    }

    /**
     * Same selection guard as onBookmarkDeleted, so a response that arrives while another tab is
     * showing is dropped here.
     */
    public void onBookmarksLoaded(BookmarksService.BookmarksServiceResponse response) {
        if (mSelectedMenuItem == AudioMenuItem.BOOKMARKS && mPagerAdapter != null) {
            mPagerAdapter.onBookmarksLoaded(response);
        }
    }

    /**
     * Routed only to the page of the selected tab, so a playing item on a hidden page keeps its
     * old time until it is shown and refreshed.
     */
    public void refreshAudioTimeForPlayingAudio() {
        if (mPagerAdapter != null) {
            mPagerAdapter.refreshAudioTimeForPlayingAudio();
        }
    }

    public void updateAudioAfterPrepareChangeInAudioTab() {
        if (mPagerAdapter != null) {
            mPagerAdapter.updateAudioAfterPrepareChangeInAudioTab();
        }
    }

    public boolean isVisibleInPager() {
        return mIsVisible;
    }

    /**
     * Offscreen limit 4 with four pages means that from any page, for example page 0, pages 1 to 3
     * are all within range. All four fragments therefore stay created and their cached references
     * stay filled. The jump to the stored position is not animated, and the adapter is attached as
     * a page listener last, so swipes update mSelectedMenuItem.
     */
    private void initViewPager() {
        if (mPager != null) {
            mPagerAdapter = new PagerAdapter(getChildFragmentManager());
            mPager.setAdapter(mPagerAdapter);
            mPager.setOffscreenPageLimit(4);
            mPager.setCurrentItem(mSelectedMenuItem.position, false);
            mPagerAdapter.notifyDataSetChanged();
            mPager.addOnPageChangeListener(mPagerAdapter);
        }
    }


    /**
     * Called with mHeaderHolder itself; View.findViewById also matches the view it is called on,
     * so headerHolderView is that same holder. Every call shown passes false. It re-reads the
     * selection, rebuilds all four tabs' accessibility state, listeners and indicators each time,
     * so it must be called again after any change to mSelectedMenuItem or colors.
     */
    public void showHeader(View view, boolean emptyHeader) {
        View headerHolderView = view.findViewById(R.id.header_holder);

        // Tinting is applied before the visibility branch, so the holder keeps the current
        // background color even when hidden.
        ColoringUtils.tintScreenBackground(headerHolderView);

        if (emptyHeader) {
            // INVISIBLE keeps the header's space in the layout, so the pager below does not shift
            // up.
            headerHolderView.setVisibility(View.INVISIBLE);
        } else {
            headerHolderView.setVisibility(View.VISIBLE);

            TextView screenTitleView = view.findViewById(R.id.screen_title);
            ColoringUtils.tintTextNormal(screenTitleView);

            screenTitleView.setText(R.string.menu_audio);

            View tabHostHolder = view.findViewById(R.id.tabhost_holder);
            View tabOne = view.findViewById(R.id.tabhost_tab_one);
            View tabTwo = view.findViewById(R.id.tabhost_tab_two);
            View tabThree = view.findViewById(R.id.tabhost_tab_three);
            View tabFour = view.findViewById(R.id.tabhost_tab_four);

            //accessibility
            TalkBackUtils.showAsTabHost(tabHostHolder, PagerAdapter.COUNT);

            // Labels come from the text already in the layout, so TalkBack reads the same words
            // the user sees; the tab index passed is the enum's pager position.
            String audioLabel = ((TextView)tabOne.findViewById(R.id.tabhost_tab_title)).getText().toString();
            boolean podcastsSelected = mSelectedMenuItem == AudioMenuItem.PODCASTS;
            TalkBackUtils.setTabHostItem(tabOne, audioLabel, podcastsSelected, AudioMenuItem.PODCASTS.position);

            String postsAudioLabel = ((TextView)tabTwo.findViewById(R.id.tabhost_tab_title)).getText().toString();
            boolean postsSelected = mSelectedMenuItem == AudioMenuItem.POSTS;
            TalkBackUtils.setTabHostItem(tabTwo, postsAudioLabel, postsSelected, AudioMenuItem.POSTS.position);

            String bookmarkedAudioLabel = ((TextView)tabThree.findViewById(R.id.tabhost_tab_title)).getText().toString();
            boolean bookmarkedSelected = mSelectedMenuItem == AudioMenuItem.BOOKMARKS;
            TalkBackUtils.setTabHostItem(tabThree, bookmarkedAudioLabel, bookmarkedSelected, AudioMenuItem.BOOKMARKS.position);

            String downloadedAudioLabel = ((TextView)tabFour.findViewById(R.id.tabhost_tab_title)).getText().toString();
            boolean downloadsSelected = mSelectedMenuItem == AudioMenuItem.DOWNLOADED;
            TalkBackUtils.setTabHostItem(tabFour, downloadedAudioLabel, downloadsSelected, AudioMenuItem.DOWNLOADED.position);


            // Each listener is replaced on every showHeader call, so they always see the current
            // fields. Selecting a new tab sets mSelectedMenuItem before moving the pager, because
            // the adapter's createBeamEvent routes by that field. The active beam session is
            // finished before the new page starts its own. Tapping the tab already selected
            // scrolls its list to the top instead.
            tabOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectedMenuItem != AudioMenuItem.PODCASTS) {
                        mSelectedMenuItem = AudioMenuItem.PODCASTS;
                        // setCurrentItem also fires onPageSelected, which sets the same selection
                        // and redraws the header again; the explicit showHeader keeps the header
                        // right if no page change is reported.
                        mPager.setCurrentItem(mSelectedMenuItem.position, false);
                        showHeader(mHeaderHolder, false);
                        getBaseActivity().finishBeamSession();
                        mPagerAdapter.createBeamEvent();
                    } else {
                        scrollToTop();
                    }
                }
            });

            tabTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectedMenuItem != AudioMenuItem.POSTS) {
                        mSelectedMenuItem = AudioMenuItem.POSTS;
                        mPager.setCurrentItem(mSelectedMenuItem.position, false);
                        showHeader(mHeaderHolder, false);
                        getBaseActivity().finishBeamSession();
                        mPagerAdapter.createBeamEvent();
                    } else {
                        scrollToTop();
                    }
                }
            });

            tabThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectedMenuItem != AudioMenuItem.BOOKMARKS) {
                        mSelectedMenuItem = AudioMenuItem.BOOKMARKS;
                        mPager.setCurrentItem(mSelectedMenuItem.position, false);
                        showHeader(mHeaderHolder, false);
                        getBaseActivity().finishBeamSession();
                        mPagerAdapter.createBeamEvent();
                    } else {
                        scrollToTop();
                    }
                }
            });

            tabFour.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSelectedMenuItem != AudioMenuItem.DOWNLOADED) {
                        mSelectedMenuItem = AudioMenuItem.DOWNLOADED;
                        mPager.setCurrentItem(mSelectedMenuItem.position, false);
                        showHeader(mHeaderHolder, false);
                        getBaseActivity().finishBeamSession();
                        mPagerAdapter.createBeamEvent();
                    } else {
                        scrollToTop();
                    }
                }
            });

            // All four tabs are first drawn unselected, which hides every indicator; the switch
            // then turns on just the selected one, so exactly one indicator is visible.
            showTabHostTab(tabOne, false);
            showTabHostTab(tabTwo, false);
            showTabHostTab(tabThree, false);
            showTabHostTab(tabFour, false);


            switch (mSelectedMenuItem) {
                case PODCASTS:
                    showTabHostTab(tabOne, true);
                    break;

                case POSTS:
                    showTabHostTab(tabTwo, true);
                    break;

                case BOOKMARKS:
                    showTabHostTab(tabThree, true);
                    break;

                case DOWNLOADED:
                    showTabHostTab(tabFour, true);
                    break;
            }
        }
    }

    /**
     * The indicator color is read from the app's coloring utils on each call, so refreshColors
     * picks up a theme change without rebuilding views. Unselected tabs use GONE, so their
     * indicator takes no space.
     */
    private void showTabHostTab(View view, boolean selected) {
        TextView titleView = view.findViewById(R.id.tabhost_tab_title);
        View indicatorView = view.findViewById(R.id.tabhost_tab_indicator);

        indicatorView.setVisibility(selected ? View.VISIBLE : View.GONE);
        indicatorView.setBackgroundColor(BaseApplication.getInstance().getColoringUtils().getRedWhiteColor());
        ColoringUtils.tintTextNormal(titleView);
    }

    /**
     * Inner, non-static class so it can read and write the outer mSelectedMenuItem and redraw the
     * header on swipes. It keeps one reference per page so events can be routed by tab. Each
     * reference stays null until the pager creates or restores that page, and every routing method
     * checks for null.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {


        /**
         * These positions fix both the page order and the tab order; AudioMenuItem maps its
         * constants onto them.
         */
        public static final int POSITION_PODCASTS = 0;
        public static final int POSITION_POSTS = 1;
        public static final int POSITION_BOOKMARKS = 2;
        public static final int POSITION_DOWNLOADED = 3;
        /**
         * Used both as the page count and as the tab count given to TalkBack; it must match the
         * four tab views in the header layout.
         */
        private static final int COUNT = 4;


        private AudioFragment mPodcasts;
        private AudioFragment mPosts;
        private AudioFragment mBookmarks;
        private AudioFragment mDownloaded;

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getCount() {
            return COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the pager has no saved fragment for the position; positions outside
            // 0 to 3 fall through to null, which the fixed count prevents.
            if (position == POSITION_PODCASTS) {
                mPodcasts = AudioFragment.newInstance(AudioMenuItem.PODCASTS);
                return mPodcasts;
            } else if (position == POSITION_POSTS) {
                mPosts = AudioFragment.newInstance(AudioMenuItem.POSTS);
                return mPosts;
            } else if (position == POSITION_BOOKMARKS) {
                mBookmarks = AudioFragment.newInstance(AudioMenuItem.BOOKMARKS);
                return mBookmarks;
            } else if (position == POSITION_DOWNLOADED) {
                mDownloaded = AudioFragment.newInstance(AudioMenuItem.DOWNLOADED);
                return mDownloaded;
            }
            return null;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a configuration change FragmentStatePagerAdapter can restore pages from saved
            // state without calling getItem. Re-capturing each returned fragment here keeps the
            // cached references pointing at the live instances.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);

            if (position == POSITION_PODCASTS) {
                mPodcasts = (AudioFragment) fragment;
            } else if (position == POSITION_POSTS) {
                mPosts = (AudioFragment) fragment;
            } else if (position == POSITION_BOOKMARKS) {
                mBookmarks = (AudioFragment) fragment;
            } else if (position == POSITION_DOWNLOADED) {
                mDownloaded = (AudioFragment) fragment;
            }

            return fragment;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The pager reports positions 0 to 3, each of which maps to a constant. The method is
            // called on BOOKMARKS only because it is an instance method; any constant gives the
            // same result.
            mSelectedMenuItem = AudioMenuItem.BOOKMARKS.getItemForPosition(position);
            showHeader(mHeaderHolder, false);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }



        /**
         * Only the selected page can be marked visible. For example, with the outer hint true and
         * POSTS selected, mPosts gets true and the other three get false. With the outer hint
         * false, all four get false.
         */
        public void setUserVisibleHint(boolean isVisibleToUser) {
            if (mPodcasts != null) {
                mPodcasts.setUserVisibleHint(isVisibleToUser && mSelectedMenuItem == AudioMenuItem.PODCASTS);
            }
            if (mPosts != null) {
                mPosts.setUserVisibleHint(isVisibleToUser && mSelectedMenuItem == AudioMenuItem.POSTS);
            }

            if (mBookmarks != null) {
                mBookmarks.setUserVisibleHint(isVisibleToUser && mSelectedMenuItem == AudioMenuItem.BOOKMARKS);
            }

            if (mDownloaded != null) {
                mDownloaded.setUserVisibleHint(isVisibleToUser && mSelectedMenuItem == AudioMenuItem.DOWNLOADED);
            }
        }

        /**
         * Reloads just the selected page's items; pages not yet created are skipped silently.
         */
        public void refreshDataForCurrentFrag() {
            if (mSelectedMenuItem == AudioMenuItem.PODCASTS) {
                if (mPodcasts != null) {
                    mPodcasts.showItems();
                }
            } else if (mSelectedMenuItem == AudioMenuItem.POSTS) {
                if (mPosts != null) {
                    mPosts.showItems();
                }
            } else if (mSelectedMenuItem == AudioMenuItem.BOOKMARKS) {
                if (mBookmarks != null) {
                    mBookmarks.showItems();
                }
            } else if (mSelectedMenuItem == AudioMenuItem.DOWNLOADED) {
                if (mDownloaded != null) {
                    mDownloaded.showItems();
                }
            }
        }

        public void onBookmarksNextPageLoaded(BookmarksAudioService.BookmarksAudioResponse event) {
            if (mBookmarks != null) {
                mBookmarks.onAudioLoadResponse(event);
            }
        }

        public void onBookmarksLoaded(BookmarksService.BookmarksServiceResponse event) {
            if (mBookmarks != null) {
                mBookmarks.onBookmarksLoaded(event);
            }
        }

        public void onBookmarkDeleted(String postId, String bookmarkId) {
            if (mBookmarks != null) {
                mBookmarks.handleBookmarkDeleted(postId, bookmarkId);
            }
        }

        public void refreshColors() {
            if (mPodcasts != null) {
                mPodcasts.refreshColors();
            }

            if (mPosts != null) {
                mPosts.refreshColors();
            }

            if (mBookmarks != null) {
                mBookmarks.refreshColors();
            }

            if (mDownloaded != null) {
                mDownloaded.refreshColors();
            }
        }

        public void refreshPost(String postId) {
            if (mPodcasts != null) {
                mPodcasts.refreshPost(postId);
            }

            if (mPosts != null) {
                mPosts.refreshPost(postId);
            }

            if (mBookmarks != null) {
                mBookmarks.refreshPost(postId);
            }

            if (mDownloaded != null) {
                mDownloaded.refreshPost(postId);
            }
        }

        /**
         * Pages that list posts redraw the affected post, while the downloads page removes that
         * audio entry outright, since it no longer exists on disk.
         */
        public void removeAudioDownload(String postId, String audioId) {
            if (mPodcasts != null) {
                mPodcasts.refreshPost(postId);
            }

            if (mPosts != null) {
                mPosts.refreshPost(postId);
            }

            if (mBookmarks != null) {
                mBookmarks.refreshPost(postId);
            }

            if (mDownloaded != null) {
                mDownloaded.removeDownload(postId, audioId);
            }
        }

        /**
         * Every existing page redraws the post, including downloads, so a new download shows up
         * wherever the post is listed.
         */
        public void onAudioDownloadCreated(String postId) {
            if (mPodcasts != null) {
                mPodcasts.refreshPost(postId);
            }

            if (mPosts != null) {
                mPosts.refreshPost(postId);
            }

            if (mBookmarks != null) {
                mBookmarks.refreshPost(postId);
            }

            if (mDownloaded != null) {
                mDownloaded.refreshPost(postId);
            }
        }

        public void onAudioDownloadProgressChange(String postId, String audioId, int progress) {
            if (mDownloaded != null) {
                // false marks a progress tick carrying a percentage. The state-change path below
                // passes true with null progress.
                mDownloaded.refreshDownloadProgress(false, postId, audioId, progress);
            }
        }

        public void onAudioDownloadStateChange(String postId, String audioId) {
            if (mDownloaded != null) {
                mDownloaded.refreshDownloadProgress(true, postId, audioId, null);
            }
        }

        public void onPodcastsLoaded(PostsService.PostsResponse message) {
            if (mPodcasts != null) {
                mPodcasts.onAudioLoadResponse(message);
            }
        }

        public void onPostsLoaded(PostsService.PostsResponse message) {

            if (mPosts != null) {
                mPosts.onAudioLoadResponse(message);
            }
        }

        /**
         * Routing follows the same selected-tab pattern as refreshDataForCurrentFrag, so only the
         * visible page updates the playing item's time.
         */
        public void refreshAudioTimeForPlayingAudio() {
            if (mSelectedMenuItem == AudioMenuItem.PODCASTS) {
                if (mPodcasts != null) {
                    mPodcasts.refreshAudioTimeForPlayingAudio();
                }
            } else if (mSelectedMenuItem == AudioMenuItem.POSTS) {
                if (mPosts != null) {
                    mPosts.refreshAudioTimeForPlayingAudio();
                }
            } else if (mSelectedMenuItem == AudioMenuItem.BOOKMARKS) {
                if (mBookmarks != null) {
                    mBookmarks.refreshAudioTimeForPlayingAudio();
                }
            } else if (mSelectedMenuItem == AudioMenuItem.DOWNLOADED) {
                if (mDownloaded != null) {
                    mDownloaded.refreshAudioTimeForPlayingAudio();
                }
            }
        }


        public void updateAudioAfterPrepareChangeInAudioTab() {
            if (mSelectedMenuItem == AudioMenuItem.PODCASTS) {
                if (mPodcasts != null) {
                    mPodcasts.updateAudioAfterPrepareChangeInAudioTab();
                }
            } else if (mSelectedMenuItem == AudioMenuItem.POSTS) {
                if (mPosts != null) {
                    mPosts.updateAudioAfterPrepareChangeInAudioTab();
                }
            } else if (mSelectedMenuItem == AudioMenuItem.BOOKMARKS) {
                if (mBookmarks != null) {
                    mBookmarks.updateAudioAfterPrepareChangeInAudioTab();
                }
            } else if (mSelectedMenuItem == AudioMenuItem.DOWNLOADED) {
                if (mDownloaded != null) {
                    mDownloaded.updateAudioAfterPrepareChangeInAudioTab();
                }
            }
        }

        public void scrollToTop() {
            if (mSelectedMenuItem == AudioMenuItem.PODCASTS) {
                if (mPodcasts != null) {
                    mPodcasts.scrollToTop();
                }
            } else if (mSelectedMenuItem == AudioMenuItem.POSTS) {
                if (mPosts != null) {
                    mPosts.scrollToTop();
                }
            } else if (mSelectedMenuItem == AudioMenuItem.BOOKMARKS) {
                if (mBookmarks != null) {
                    mBookmarks.scrollToTop();
                }
            } else if (mSelectedMenuItem == AudioMenuItem.DOWNLOADED) {
                if (mDownloaded != null) {
                    mDownloaded.scrollToTop();
                }
            }
        }

        /**
         * The beam event is raised for the page matching mSelectedMenuItem, so callers must update
         * the selection first, as the tab listeners do.
         */
        public void createBeamEvent() {
            if (mSelectedMenuItem == AudioMenuItem.PODCASTS) {
                if (mPodcasts != null) {
                    mPodcasts.createBeamEvent();
                }
            } else if (mSelectedMenuItem == AudioMenuItem.POSTS) {
                if (mPosts != null) {
                    mPosts.createBeamEvent();
                }
            } else if (mSelectedMenuItem == AudioMenuItem.BOOKMARKS) {
                if (mBookmarks != null) {
                    mBookmarks.createBeamEvent();
                }
            } else if (mSelectedMenuItem == AudioMenuItem.DOWNLOADED) {
                if (mDownloaded != null) {
                    mDownloaded.createBeamEvent();
                }
            }
        }
    }

    /**
     * Ties each tab to its pager position. The header, the click handlers and the adapter's
     * routing all compare against these constants.
     */
    public enum AudioMenuItem {
        PODCASTS(PagerAdapter.POSITION_PODCASTS),
        POSTS(PagerAdapter.POSITION_POSTS),
        BOOKMARKS(PagerAdapter.POSITION_BOOKMARKS),
        DOWNLOADED(PagerAdapter.POSITION_DOWNLOADED);

        int position;

        AudioMenuItem(int position) {
            this.position = position;
        }

        /**
         * Linear search over the four constants; it returns null for any position without a match,
         * for example 4 or -1.
         */
        public AudioMenuItem getItemForPosition(int position) {
            for(AudioMenuItem item : AudioMenuItem.values()) {
                if (item.position == position) {
                    return item;
                }
            }
            return null;
        }
    }

    /**
     * Event data for a deleted download; EventBus delivers it by type to onPostAudioDeleted, which
     * reads both ids.
     */
    public static class OnPostAudioDownloadDeleted {
        public String postId;
        public String audioId;

        public OnPostAudioDownloadDeleted(String postId, String audioId) {
            this.postId = postId;
            this.audioId = audioId;
        }
    }

    /**
     * Event data for a new download; the handler here reads only postId, and audioId is carried
     * but unused in this class.
     */
    public static class OnPostAudioDownloadCreated {
        public String postId;
        public String audioId;

        public OnPostAudioDownloadCreated(String postId, String audioId) {
            this.postId = postId;
            this.audioId = audioId;
        }
    }
}
