/*
 * Shows a screen of things the user can follow: a horizontal row of popular tags, a horizontal row
 * of popular authors, and a block of featured tags built from inflated rows. A Realm instance is
 * opened in onStart and closed in onStop. Every list is re-queried from it when the screen starts
 * or the user is logged out. The featured block is also rebuilt when night-mode colors change.
 * Follow toggles go through AuthorTagCategory when the user is logged in and otherwise open the
 * login flow. Follow results and logout notices arrive as sticky EventBus events, which are
 * handled only while the activity is resumed and then removed.
 */
package com.zenririx.android.zenririx.ui.follow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.services.BaseIntentService;
import com.zenririx.android.zenririx.services.SetupService;
import com.zenririx.android.zenririx.services.follows.TopicFollowUnfollowService;
import com.zenririx.android.zenririx.ui.SearchActivity;
import com.zenririx.android.zenririx.ui.articles.ArticlesActivity;
import com.zenririx.android.zenririx.ui.audio.AudioPlayerService;
import com.zenririx.android.zenririx.ui.login.RegisterLauncherActivity;
import com.zenririx.android.zenririx.ui.viewholders.NewsFilterViewHolder;
import com.zenririx.android.zenririx.utils.FontLineHeightFixSpan;
import com.zenririx.android.zenririx.utils.GlideUtils;
import com.zenririx.android.zenririx.utils.TalkBackUtils;
import com.zenririx.android.zenririx.views.CircleCheckView;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowOptionsActivity extends BaseActivity implements BaseActivity.OpenLoginHandler {

    /**
     * Request code handed to RegisterLauncherActivity whenever a follow or bookmark on this screen
     * needs a logged-in user.
     */
    private static final int ACTIVITY_LOGIN = 1;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.toolbar_holder)
    View mToolbarHolder;
    @BindView(R.id.search_icon)
    ImageView mSearchIcon;
    @BindView(R.id.scroll_view)
    NestedScrollView mScrollView;
    @BindView(R.id.follow_option_popular_themes)
    TextView mPopularThemesTitle;
    @BindView(R.id.follow_option_popular_themes_show_all)
    TextView mPopularThemesShowAll;
    @BindView(R.id.follow_option_popular_authors)
    TextView mPopularAuthorsTitle;
    @BindView(R.id.follow_option_popular_authors_show_all)
    TextView mPopularAuthorsShowAll;
    @BindView(R.id.follow_option_recommend)
    TextView mRecommendTitle;
    @BindView(R.id.recycler_tags)
    RecyclerView mRecyclerTags;
    @BindView(R.id.recycler_authors)
    RecyclerView mRecyclerAuthors;
    @BindView(R.id.follow_option_recommend_holder)
    View mFollowOptionsRecommendedHolder;
    @BindView(R.id.follow_option_recommend_items_holder)
    LinearLayout mFollowOptionsRecommendedItemsHolder;
    /**
     * Open only between onStart and onStop. The RealmResults given to both adapters and the
     * featured-tag query all read through it. onStop sets it back to null, so showRecommendedItems
     * can tell the screen is stopped.
     */
    private Realm mRealm;

    /**
     * Both rows use the same adapter class; the boolean passed at construction picks the author or
     * tag layout, the image loading and the tint.
     */
    private AuthorsTagsAdapter mAuthorsAdapter;
    private AuthorsTagsAdapter mTagsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen has to be installed before super.onCreate so it can take over from the
        // launch theme.
        SplashScreen.installSplashScreen(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_follow_options;
    }

    @Override
    public void onCreateActivity(Bundle bundle) {
        // Binding has to run first, because every view field used below is filled by it.
        ButterKnife.bind(this);

        setupToolbarWithBack(mToolbar, R.string.follow_options_title);
        showColors();

        //recycler podľa tagov
        mRecyclerTags.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mTagsAdapter = new AuthorsTagsAdapter(this, false);
        mRecyclerTags.setAdapter(mTagsAdapter);

        //recycler podla autorov
        mRecyclerAuthors.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        mAuthorsAdapter = new AuthorsTagsAdapter(this, true);
        mRecyclerAuthors.setAdapter(mAuthorsAdapter);

        // Reset elevation
        mToolbar.setElevation(0);
        // The toolbar's own elevation is cleared and the holder gets the standard toolbar
        // elevation, so only the holder casts the shadow.
        mToolbarHolder.setElevation(getResources().getDimensionPixelSize(R.dimen.toolbar_elevation));

        // Load setup data if needed
        SetupService.loadIfNeeded(this);
    }



    @Override
    public boolean shouldShowSmallAudioPlayerInActivity() {
        return true;
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();

        // Recommended rows are plain inflated views, not adapter items, so the
        // notifyDataSetChanged calls in showColors do not reach them; they are rebuilt to pick up
        // the new colors.
        showColors();
        showRecommendedItems();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opened before showItems because every query it runs reads from this instance.
        mRealm = Realm.getDefaultInstance();
        showItems();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Nulling the field after closing makes showRecommendedItems skip its work while the
        // screen is stopped.
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here delivers any pending sticky event (follow result, logout, audio
        // callback) at once. Because this window lies inside onStart/onStop, mRealm is open
        // whenever a handler runs.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregistering in onPause means sticky events posted while paused are delivered on the
        // next resume.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void openLogin() {
        // Every login-required action on this screen, whether for a follow or a bookmark, ends in
        // this same launch with ACTIVITY_LOGIN.
        RegisterLauncherActivity.startActivity(this, ACTIVITY_LOGIN, true);
    }

    @Override
    public void openLoginForBookmark(String articleGuid) {
        openLogin();
    }

    @Override
    public void openLoginForFollow(final AuthorTagCategory object) {
        openLogin();
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAudioCallback(AudioPlayerService.AudioPlaybackCallback cb) {
        handleAudioCallback(cb);
        // Removing the sticky event after handling keeps the same callback from being replayed on
        // the next registration.
        EventBus.getDefault().removeStickyEvent(cb);
    }

    @OnClick(R.id.search_click)
    void onSearchClick() {
        SearchActivity.startActivity(this, false);
    }

    @OnClick(R.id.follow_option_popular_authors_show_all)
    void onAuthorsShowAll() {
        FollowAuthorsThemesActivity.startActivityForAuthors(this);
    }

    @OnClick(R.id.follow_option_popular_themes_show_all)
    void onThemesShowAll() {
        FollowAuthorsThemesActivity.startActivityForTags(this);
    }



    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOnTopicFollowUnfollow(TopicFollowUnfollowService.FollowResponse data){
        // The error is shown only on failure, but both rows are refreshed either way, so each
        // follow icon is redrawn from the stored state.
        if (!data.isOk()) data.showNetworkError(this);
        mTagsAdapter.notifyDataSetChanged();
        mAuthorsAdapter.notifyDataSetChanged();
        EventBus.getDefault().removeStickyEvent(data);
    }



    /**
     * Feeds one horizontal row from a list of AuthorTagCategory items. A row stays empty until
     * setData is called, and every bind reattaches click listeners that capture the item at that
     * position.
     */
    public class AuthorsTagsAdapter extends RecyclerView.Adapter {

        private final Context mContext;
        private List<AuthorTagCategory> mListItems;
        private boolean mIsAuthor;

        public AuthorsTagsAdapter(Context context, boolean isAuthor) {
            mContext = context;
            mIsAuthor = isAuthor;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // isAuthor picks the row layout. Both layouts must contain the views that
            // AuthorTagViewHolder binds.
            View v = LayoutInflater.from(mContext).inflate(mIsAuthor ? R.layout.listitem_author : R.layout.listitem_tag, parent, false);

            return new AuthorTagViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            final AuthorTagViewHolder vholder = (AuthorTagViewHolder) holder;
            final AuthorTagCategory author = mListItems.get(position);
            final String name = author.getName();

            FontLineHeightFixSpan.setText(vholder.name, name);

            // The spoken description ends with the 1-based position and the count. For example,
            // the third of eight items reads "<name>. 3 z 8".
            String talkBack = author.getNameForTalkBack(mContext) + ". " + (position + 1) + " z " + getItemCount();
            vholder.holder.setContentDescription(talkBack);

            // Follow
            vholder.followIcon.show(author.isFollowed(), name);

            int imageSize = mContext.getResources().getDimensionPixelSize(R.dimen.follow_option_author_image_size);

            // Author rows load getImageUrl as a plain image and tag rows load getIconOrImage as a
            // circle, both at the same dimension-based pixel size.
            if (mIsAuthor) {
                GlideUtils.showImage(mContext, vholder.image, author.getImageUrl(imageSize));
            } else {
                GlideUtils.showCircleImage(mContext, vholder.image, author.getIconOrImage(imageSize));
            }

            // Listeners are replaced on every bind, so a recycled holder always acts on the item
            // it now shows.
            vholder.followIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logged-in users toggle at once, and the icon is redrawn from the item's new
                    // state. Anyone else is sent to login, and nothing is toggled.
                    if (BaseApplication.getInstance().isUserLoggedIn()) {
                        author.followUnfollow(mContext);
                        vholder.followIcon.show(author.isFollowed(), author.getName());
                    }
                    else openLoginForFollow(author);
                }
            });

            // The click handler casts mContext to AppCompatActivity, so the adapter must be built
            // with an activity, as onCreateActivity does.
            vholder.holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ArticlesActivity.startActivity((AppCompatActivity)mContext, author.getName(), author.getObjectId(), author.getType(), null);
                }
            });

            // Tinting runs on every bind, so a notifyDataSetChanged after a color change recolors
            // the visible rows. tagHolder is only touched for tag rows.
            ColoringUtils.tintTextNormal(vholder.name);
            if (mIsAuthor) {
                ColoringUtils.ripple(vholder.holder);
            } else {
                ColoringUtils.tintBorderBckg(vholder.tagHolder);
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 until setData is first called.
            return mListItems == null ? 0 : mListItems.size();
        }

        /**
         * Keeps the given list itself and redraws the whole row. The list is read again on every
         * bind, so it must stay valid while it is shown.
         */
        public void setData(List<AuthorTagCategory> follows) {
            mListItems = follows;
            notifyDataSetChanged();
        }

        public class AuthorTagViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.holder)
            View holder;
            @BindView(R.id.follow_option_name)
            TextView name;
            @BindView(R.id.follow_option_image)
            ImageView image;
            @BindView(R.id.follow_option_follow)
            CircleCheckView followIcon;
            /**
             * Looked up with findViewById instead of a required binding, so it is null when the
             * layout lacks that id; only tag rows read it.
             */
            View tagHolder;

            public AuthorTagViewHolder(View v) {
                super(v);
                ButterKnife.bind(this, v);
                // ButterKnife.bind has to run before this, though the order does not matter for
                // tagHolder itself.
                tagHolder = v.findViewById(R.id.tag_holder);
            }
        }
    }
    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAutomaticLogout(BaseIntentService.OnServerLogout data) {
        // The lists are re-queried from mRealm before onLogoutResponse runs, so the rows are
        // rebuilt from current data.
        showItems();
        onLogoutResponse();
        EventBus.getDefault().removeStickyEvent(data);
    }

    /**
     * Queries popular tags, popular authors and featured tags from mRealm and hands them to the
     * views. It needs mRealm open and both adapters created, which onStart and onCreateActivity
     * provide.
     */
    private void showItems() {
        RealmResults<AuthorTagCategory> trendingTags;
        trendingTags = AuthorTagCategory.getPopularFollowOptionsTags(mRealm);
        mTagsAdapter.setData(trendingTags);

        RealmResults<AuthorTagCategory> trendingAuthors;
        trendingAuthors = AuthorTagCategory.getPopularFollowOptionsAuthors(mRealm);
        mAuthorsAdapter.setData(trendingAuthors);
        // The three section titles are marked as headers with indexes 0, 1 and 2 out of 3, each
        // with the item count of its own section.
        TalkBackUtils.showAsHeader(mPopularThemesTitle, 0, trendingTags.size(), 3);
        TalkBackUtils.showAsHeader(mPopularAuthorsTitle, 1, trendingAuthors.size(), 3);

        showRecommendedItems();

        TalkBackUtils.setViewAsButton(mPopularThemesShowAll, getString(R.string.accessibility_show_more_popular_tags));
        TalkBackUtils.setViewAsButton(mPopularAuthorsShowAll, getString(R.string.accessibility_show_more_popular_authors));
    }

    private void showRecommendedItems() {
        // changeNightModeColors can call this while the screen is stopped and mRealm is closed; in
        // that case nothing is rebuilt.
        if (mRealm == null) return;
        // Rows are appended one by one, so the old ones are removed first; otherwise each rebuild
        // would duplicate the list.
        mFollowOptionsRecommendedItemsHolder.removeAllViews();
        RealmResults<AuthorTagCategory> tags = AuthorTagCategory.getFeaturedTags(mRealm);
        for (int i = 0; i < tags.size(); i++) {
            inflateRecommendedFollowOptions(this, tags.get(i), i, tags.size());
        }
        // With no featured tags the whole recommended section is hidden rather than left empty.
        if (tags.isEmpty()) mFollowOptionsRecommendedHolder.setVisibility(View.GONE);
        else mFollowOptionsRecommendedHolder.setVisibility(View.VISIBLE);
        TalkBackUtils.showAsHeader(mRecommendTitle, 2, tags.size(), 3);
    }

    private void showColors() {
        ColoringUtils.tintToolbar(this, mToolbar);
        ColoringUtils.tintScreenBackground(mToolbarHolder);
        ColoringUtils.tintTextNormal(mPopularAuthorsTitle);
        ColoringUtils.tintTextRedWhite(mPopularAuthorsShowAll);
        ColoringUtils.ripple(mPopularAuthorsShowAll);
        ColoringUtils.tintTextNormal(mPopularThemesTitle);
        ColoringUtils.tintTextRedWhite(mPopularThemesShowAll);
        ColoringUtils.ripple(mPopularThemesShowAll);
        ColoringUtils.tintTextNormal(mRecommendTitle);
        // These null checks cover the first call from onCreateActivity, which happens before the
        // adapters are created.
        if (mAuthorsAdapter != null) mAuthorsAdapter.notifyDataSetChanged();
        if (mTagsAdapter != null) mTagsAdapter.notifyDataSetChanged();
        ColoringUtils.tintToolbarCircleIcon(mSearchIcon);
    }

    public void inflateRecommendedFollowOptions(final BaseActivity activity, final AuthorTagCategory authorTagCategory, final int position, final int size) {
        // The row is inflated against the holder without attaching, so it gets the holder's layout
        // params, and is then added explicitly at the end of the block.
        View v = LayoutInflater.from(activity).inflate(R.layout.listitem_newsfilter, mFollowOptionsRecommendedItemsHolder, false);
        NewsFilterViewHolder holder = new NewsFilterViewHolder(v);
        holder.show(activity, authorTagCategory, position, size,true, true);
        mFollowOptionsRecommendedItemsHolder.addView(v);
    }

    /**
     * Plain launch with no extras; the screen reads nothing from its intent.
     */
    public static void startActivity(final AppCompatActivity context) {
        Intent intent = new Intent(context, FollowOptionsActivity.class);
        context.startActivity(intent);
    }

    public interface FollowListener {
        void onFollowClick();
    }
}
