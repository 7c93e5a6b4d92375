/*
 * Lists followable authors or tags in a RecyclerView, with an intent flag choosing which. Items
 * come from Realm. The activity opens a Realm in onStart. In onResume it builds the list from all
 * follow options plus any followed category missing from them, sorts it by title and hands it to
 * the adapter. In onStop it closes the Realm and drops the list. While resumed, it listens on
 * EventBus for sticky audio, follow-result and logout events, and removes each one after handling
 * so it is not delivered again.
 */
package com.zenririx.android.zenririx.ui.follow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.splashscreen.SplashScreen;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.data.realm.Follow;
import com.zenririx.android.zenririx.services.BaseIntentService;
import com.zenririx.android.zenririx.services.follows.TopicFollowUnfollowService;
import com.zenririx.android.zenririx.ui.audio.AudioPlayerService;
import com.zenririx.android.zenririx.ui.login.RegisterLauncherActivity;
import com.zenririx.android.zenririx.ui.viewholders.AuthorTagViewHolder;
import com.zenririx.android.zenririx.utils.StringUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FollowAuthorsThemesActivity extends BaseActivity implements BaseActivity.OpenLoginHandler {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.recycler)
    RecyclerView mRecycler;

    /**
     * Request code passed to RegisterLauncherActivity when opening the login screen.
     */
    private static final int ACTIVITY_LOGIN = 1;
    /**
     * Intent extra: true shows authors, while false or a missing extra shows tags.
     */
    private static final String PARAM_AUTHORS = "PARAM_AUTHORS";

    private boolean mIsAuthorsMode;

    /**
     * Open only between onStart and onStop; showItems and the Realm objects held by the adapter
     * depend on it.
     */
    private Realm mRealm;
    private AuthorsTagsAdapter mAuthorsTagsAdapter;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // need to be called before super!
        SplashScreen.installSplashScreen(this);

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onCreateActivity(final Bundle savedInstanceState) {
        ButterKnife.bind(this);

        // A missing extra defaults to false, which selects tags mode.
        mIsAuthorsMode = getIntent().getBooleanExtra(PARAM_AUTHORS, false);

        setupToolbarWithBack(mToolbar, mIsAuthorsMode ? R.string.follow_options_authors_title : R.string.follow_options_tags_title);
        showColors();

        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mAuthorsTagsAdapter = new AuthorsTagsAdapter(this);
        mRecycler.setAdapter(mAuthorsTagsAdapter);
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();
        showColors();
        // All rows are rebound so they also pick up the new colours.
        mAuthorsTagsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mRealm = Realm.getDefaultInstance();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
        // The list holds objects read from the now closed Realm, so it is dropped; onResume
        // rebuilds it once a new Realm is open.
        mAuthorsTagsAdapter.clearData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onStart, so mRealm is open here.
        showItems();

        // Registering delivers any sticky events that were posted while the activity was paused.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void openLogin() {
        RegisterLauncherActivity.startActivity(this, ACTIVITY_LOGIN, true);
    }

    @Override
    public void openLoginForFollow(AuthorTagCategory authorTagCategory) {
        openLogin();
    }

    @Override
    public void openLoginForBookmark(String articleId) {
        openLogin();
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAudioCallback(AudioPlayerService.AudioPlaybackCallback response) {
        handleAudioCallback(response);

        // remove loaded data
        EventBus.getDefault().removeStickyEvent(response);
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onOnTopicFollowUnfollow(TopicFollowUnfollowService.FollowResponse response) {
        // A failed follow or unfollow shows a network error; the rows are refreshed in either
        // case.
        if (!response.isOk()) {
            response.showNetworkError(this);
        }
        mAuthorsTagsAdapter.notifyDataSetChanged();

        // remove loaded data
        EventBus.getDefault().removeStickyEvent(response);
    }

    @SuppressWarnings("unused")
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAutomaticLogout(BaseIntentService.OnServerLogout response) {
        // The list is rebuilt from Realm before onLogoutResponse runs.
        showItems();
        onLogoutResponse();

        // remove loaded data
        EventBus.getDefault().removeStickyEvent(response);
    }


    private void showItems() {
        RealmResults<AuthorTagCategory> allFollowOptions;
        RealmResults<Follow> follows;

        if (mIsAuthorsMode) {
            allFollowOptions = AuthorTagCategory.getAllFollowOptionsAuthors(mRealm);
            follows = Follow.getFollowingAuthors(mRealm);
        } else {
            allFollowOptions = AuthorTagCategory.getAllFollowOptionsTags(mRealm);
            follows = Follow.getFollowingTags(mRealm);
        }

        // Starts from all follow options and appends each followed category that is not already
        // present, found with contains, that is, equals. Example: options [A, B] and follows
        // pointing to B and C give [A, B, C] before sorting. A follow with no category is skipped.
        List<AuthorTagCategory> mergedList = new ArrayList<>(allFollowOptions);
        for (Follow follow : follows) {
            AuthorTagCategory categoryToCheck = follow.getAuthorTagCategory();
            if (categoryToCheck != null && !mergedList.contains(categoryToCheck)) {
                mergedList.add(categoryToCheck);
            }
        }

        // Sorted by the keys StringUtils.getStringForCompare builds from each title, not by the
        // raw titles.
        Collections.sort(mergedList, new Comparator<AuthorTagCategory>() {
            @Override
            public int compare(AuthorTagCategory o1, AuthorTagCategory o2) {
                return StringUtils.getStringForCompare(o1.getTitle()).compareTo(StringUtils.getStringForCompare(o2.getTitle()));
            }
        });
        // The adapter keeps this list itself rather than a copy.
        mAuthorsTagsAdapter.setData(mergedList);
    }

    private void showColors() {
        ColoringUtils.tintToolbar(this, mToolbar);
    }

    /**
     * The two starters differ only in the PARAM_AUTHORS value they put in the intent.
     */
    public static void startActivityForAuthors(final AppCompatActivity activity) {
        Intent intent = new Intent(activity, FollowAuthorsThemesActivity.class);
        intent.putExtra(PARAM_AUTHORS, true);
        activity.startActivity(intent);
    }

    public static void startActivityForTags(final AppCompatActivity activity) {
        Intent intent = new Intent(activity, FollowAuthorsThemesActivity.class);
        intent.putExtra(PARAM_AUTHORS, false);
        activity.startActivity(intent);
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_authors;
    }

    @Override
    public boolean shouldShowSmallAudioPlayerInActivity() {
        return true;
    }

    /**
     * Holds the plain list set by showItems and cleared in onStop; a null list means no rows.
     */
    public class AuthorsTagsAdapter extends RecyclerView.Adapter {

        private final Context mContext;
        private List<AuthorTagCategory> mData;

        public AuthorsTagsAdapter(final Context context) {
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_author_tag_row, parent, false);
            return new AuthorTagViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            AuthorTagViewHolder authorTagViewHolder = (AuthorTagViewHolder) holder;
            AuthorTagCategory data = mData.get(position);
            // The holder receives the position and the total count along with each item.
            authorTagViewHolder.show(mContext, data, false, position, getItemCount());
        }

        @Override
        public int getItemCount() {
            // mData is null before the first setData and after clearData, which gives zero rows.
            if (mData != null) {
                return mData.size();
            } else {
                return 0;
            }
        }

        public void setData(final List<AuthorTagCategory> data) {
            mData = data;
            notifyDataSetChanged();
        }

        public void clearData() {
            mData = null;
            notifyDataSetChanged();
        }
    }
}
