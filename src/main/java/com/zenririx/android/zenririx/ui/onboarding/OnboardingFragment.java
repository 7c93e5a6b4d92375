/*
 * Shows one onboarding page whose content depends on a Mode passed through the fragment arguments.
 * INTRO shows a static title, subtitle and bell image, and each other mode fills a RecyclerView
 * with AuthorTagCategory rows read from Realm. The mode is read in onCreateView, a Realm is opened
 * in onStart and closed in onStop, and showData runs between the two so its queries have an open
 * instance. The nested ListAdapter renders ListItem wrappers and picks a row layout for each item
 * from its view type.
 */
package com.zenririx.android.zenririx.ui.onboarding;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.BaseFragment;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.ui.viewholders.AuthorTagViewHolder;
import com.zenririx.android.zenririx.ui.viewholders.NewsFilterViewHolder;
import com.zenririx.android.zenririx.utils.TalkBackUtils;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class OnboardingFragment extends BaseFragment {

    /**
     * Selects what the page shows: INTRO uses the static header, NEWSFILTERS uses news filter
     * rows, and TAGS and AUTHORS use author/tag rows.
     */
    public enum Mode {
        INTRO, NEWSFILTERS, TAGS, AUTHORS
    }

    private Mode mMode;
    private static final String PARAM_MODE = "PARAM_MODE";

    @BindView(R.id.onboarding_intro_holder)
    LinearLayout mIntroHolder;
    @BindView(R.id.onboarding_intro_title)
    TextView mIntroTitle;
    @BindView(R.id.onboarding_intro_subtitle)
    TextView mIntroSubtitle;
    @BindView(R.id.onboarding_intro_bell)
    ImageView mIntroBell;
    @BindView(R.id.onboarding_recycler)
    RecyclerView mRecycler;
    /**
     * Created in onCreateView, so it is null before that and refreshData skips it.
     */
    private ListAdapter mAuthorsTagsAdapter;

    /**
     * Open only between onStart and onStop, and null otherwise.
     */
    private Realm mRealm;

    /**
     * Keeps the mode in the arguments Bundle, so a fragment the system recreates comes back with
     * the same mode.
     */
    public static OnboardingFragment newInstance(Mode mode) {
        Bundle args = new Bundle();
        args.putSerializable(PARAM_MODE, mode);

        OnboardingFragment onboardingFragment = new OnboardingFragment();
        onboardingFragment.setArguments(args);
        return onboardingFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding, container, false);
        ButterKnife.bind(this, view);
        // Read before showData runs, which picks its branch from this value.
        mMode = (Mode) getArguments().getSerializable(PARAM_MODE);
        // The adapter is still null at this point, so the refreshData call inside showColors only
        // tints the header views.
        showColors();

        mRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        mAuthorsTagsAdapter = new ListAdapter(getContext());
        mRecycler.setAdapter(mAuthorsTagsAdapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        mRealm = Realm.getDefaultInstance();
        // Runs after mRealm is assigned, because the TAGS and NEWSFILTERS queries read through
        // mRealm.
        showData();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }

        // Drops the list so rows tied to the closed Realm are not bound again; getItemCount
        // reports 0 until showData sets new data on the next onStart.
        mAuthorsTagsAdapter.clearData();
    }

    private void showData() {

        if (getContext() == null) {
            return;
        }

        // A separate instance that is closed at the end of this method; only the AUTHORS query
        // reads through it.
        Realm realm = Realm.getDefaultInstance();

        if (mMode == Mode.INTRO) {
            // Intro
            mIntroHolder.setVisibility(View.VISIBLE);
            mRecycler.setVisibility(View.GONE);
            // Force description of all views
            mIntroHolder.setContentDescription(mIntroTitle.getText().toString());
        } else {
            // Choose something
            mIntroHolder.setVisibility(View.GONE);
            mRecycler.setVisibility(View.VISIBLE);

            // Stays empty if no branch matches, which gives an empty list.
            List<AuthorTagCategory> data = new ArrayList<>();
            if (mMode == Mode.TAGS) {
                data = AuthorTagCategory.getPopularFollowOptionsTags(mRealm);
            } else if (mMode == Mode.AUTHORS) {
                data = AuthorTagCategory.getPopularFollowOptionsAuthors(realm);
            } else if (mMode == Mode.NEWSFILTERS) {
                data = AuthorTagCategory.getFeaturedTags(mRealm);
            }

            List<ListItem> listItems = new ArrayList<>();
            for (AuthorTagCategory authorTagCategory : data) {
                // In NEWSFILTERS mode every row gets type 1 and the news filter layout, and in
                // TAGS or AUTHORS every row gets type 2.
                int viewType = ListItem.VIEW_TYPE_TAG_AUTHOR;
                if (mMode == Mode.NEWSFILTERS) {
                    viewType = ListItem.VIEW_TYPE_NEWSFILTER;
                }
                listItems.add(new ListItem(authorTagCategory, viewType));
            }
            mAuthorsTagsAdapter.setData(listItems);
            // Passes listItems.size() to TalkBackUtils along with the recycler.
            TalkBackUtils.setHolderAsList(mRecycler, listItems.size(), false);
        }

        realm.close();
    }

    public void showColors() {
        ColoringUtils.tintTextNormal(mIntroTitle);
        ColoringUtils.tintTextNormal(mIntroSubtitle);

        // Picks the bell drawable that matches the dark mode flag from BaseApplication.
        mIntroBell.setImageResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.ic_onboarding_bell_dark : R.drawable.ic_onboarding_bell);
        // Rebinds the visible rows after a color change, if the adapter exists.
        refreshData();
    }

    public void refreshData() {
        if (mAuthorsTagsAdapter != null) {
            mAuthorsTagsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Classes for saved authors tags
     */

    public static class ListItem {

        /**
         * Returned by getItemViewType; onCreateViewHolder treats 2 as an author/tag row and any
         * other value as a news filter row.
         */
        public static final int VIEW_TYPE_TAG_AUTHOR = 2;
        public static final int VIEW_TYPE_NEWSFILTER = 1;

        AuthorTagCategory authorTagCategory;
        int viewType;

        public ListItem(AuthorTagCategory authorTagCategory, int viewType) {
            this.authorTagCategory = authorTagCategory;
            this.viewType = viewType;
        }

    }

    /**
     * Holds no data until setData is called, and it keeps the given list by reference.
     */
    public static class ListAdapter extends RecyclerView.Adapter {

        private final Context mContext;
        private List<ListItem> mData;

        public ListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == ListItem.VIEW_TYPE_TAG_AUTHOR) {
                View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_author_tag_row, parent, false);
                return new AuthorTagViewHolder(view);
            } else {
                View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_newsfilter, parent, false);
                return new NewsFilterViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            final int viewType = getItemViewType(position);
            // mData is non-null here, because getItemCount returns 0 while it is null and no row
            // is then bound.
            final ListItem item = mData.get(position);

            if (viewType == ListItem.VIEW_TYPE_TAG_AUTHOR) {
                AuthorTagViewHolder viewHolder = (AuthorTagViewHolder) holder;
                viewHolder.show(mContext, item.authorTagCategory, false, position, getItemCount(), false);
            } else {
                NewsFilterViewHolder viewHolder = (NewsFilterViewHolder) holder;
                // The news filter holder takes the position and count before its two flags, while
                // the author/tag holder takes them after its first flag.
                viewHolder.show(mContext, item.authorTagCategory, position, getItemCount(), false, false);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return mData.get(position).viewType;
        }

        @Override
        public int getItemCount() {
            // Null before setData and after clearData, which gives an empty list.
            return mData != null ? mData.size() : 0;
        }

        public void setData(List<ListItem> data) {
            this.mData = data;
            notifyDataSetChanged();
        }

        public void clearData() {
            this.mData = null;
            notifyDataSetChanged();
        }
    }

}
