/*
 * Lists every Menu entry from Realm with an unseen dot, and opening an entry marks it seen before
 * navigating to it. The activity and its adapter share one Realm, opened in onResume and closed in
 * onPause, and getItemCount returns 0 while it is closed. EventBus is registered over the same
 * span, and sticky audio and menu setup events update the player or reload the list. A night mode
 * change reapplies the toolbar tint and rebinds the rows.
 */
package com.zenririx.android.zenririx.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import com.zenririx.android.zenririx.data.realm.Menu;
import com.zenririx.android.zenririx.services.SetupService;
import com.zenririx.android.zenririx.ui.audio.AudioPlayerService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AllCategoriesActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.recycler)
    RecyclerView mRecycler;

    private Realm mRealm;
    private ItemsAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen has to be installed before super.onCreate.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        ButterKnife.bind(this);
        setupToolbarWithBack(mToolbar, R.string.settings_categories_all);
        showColors();

        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ItemsAdapter(this);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_all_categories;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mRealm = Realm.getDefaultInstance();
        showItems();
        // Registering only after the Realm is open matters, because sticky events are delivered
        // during register and onSetupMenuLoaded uses mRealm.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mRealm != null) {
            mRealm.close();
            // A null field makes getItemCount return 0 and showItems do nothing until the next
            // onResume.
            mRealm = null;
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();

        showColors();
        // Rebinding runs onBindViewHolder again, so every row is tinted again with the new colors.
        showItems();
    }

    @Override
    public boolean shouldShowSmallAudioPlayerInActivity() {
        return true;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAudioCallback(AudioPlayerService.AudioPlaybackCallback playbackCallback) {
        handleAudioCallback(playbackCallback);
        // Removing the sticky event keeps it from being delivered again at the next register.
        EventBus.getDefault().removeStickyEvent(playbackCallback);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSetupMenuLoaded(SetupService.SetupMenuLoaded event) {
        // Realm cannot refresh while a write transaction is open, so in that case the list is
        // shown from the current state.
        if (!mRealm.isInTransaction()) {
            mRealm.refresh();
        }
        showItems();
        EventBus.getDefault().removeStickyEvent(event);
    }

    private void showItems() {
        if (mRealm != null) {
            // The adapter keeps these RealmResults by reference as its list.
            RealmResults<Menu> results = Menu.getAll(mRealm);
            mAdapter.setData(results);
        }
    }

    private void showColors() {
        ColoringUtils.tintToolbar(this, mToolbar);
    }

    public class ItemsAdapter extends RecyclerView.Adapter {

        private final Context mContext;
        private List<Menu> mListItems;

        public ItemsAdapter(Context context) {
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.listitem_single_line, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            ItemViewHolder itemHolder = (ItemViewHolder) holder;

            final Menu menuItem = mListItems.get(position);
            itemHolder.title.setText(menuItem.getName());

            int indicatorVisibility = menuItem.isSeen() ? View.GONE : View.VISIBLE;
            itemHolder.unseenIndicator.setVisibility(indicatorVisibility);

            ColoringUtils.tintTextNormal(itemHolder.title);
            ColoringUtils.tintDivider(itemHolder.divider);
            ColoringUtils.ripple(itemHolder.holder);
            ColoringUtils.tintUnseenIndicator(itemHolder.unseenIndicator);

            // The last row hides its divider: with 5 items, position 4 gets GONE and positions 0
            // to 3 get VISIBLE, and the else branch resets recycled holders.
            if (position == getItemCount() - 1) {
                itemHolder.divider.setVisibility(View.GONE);
            } else {
                itemHolder.divider.setVisibility(View.VISIBLE);
            }

            // A new listener is set on every bind, so a recycled holder acts on its current
            // menuItem.
            itemHolder.holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The seen flag is written inside a transaction and committed before
                        // navigation starts.
                        mRealm.beginTransaction();
                        menuItem.markAsSeen();
                        mRealm.commitTransaction();
                        menuItem.openMenuItem(AllCategoriesActivity.this);
                    } catch (Exception e) {
                        // On failure an open transaction is cancelled so the shared Realm is not
                        // left mid-write, then the error is sent to Crashlytics and the list is
                        // reloaded.
                        if (mRealm != null && mRealm.isInTransaction()) {
                            mRealm.cancelTransaction();
                        }
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                        showItems();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // While the Realm is closed the list reports no rows, so no results are read from a
            // closed instance.
            if (mRealm == null) {
                return 0;
            }
            return mListItems == null ? 0 : mListItems.size();
        }

        public void setData(List<Menu> data) {
            this.mListItems = data;
            notifyDataSetChanged();
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {

            @BindView(R.id.holder)
            View holder;
            @BindView(R.id.title)
            TextView title;
            @BindView(R.id.divider)
            View divider;
            @BindView(R.id.unseen_indicator)
            View unseenIndicator;

            public ItemViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /**
     * Starts this screen from any AppCompatActivity without extras.
     */
    public static void startActivity(AppCompatActivity activity) {
        activity.startActivity(new Intent(activity, AllCategoriesActivity.class));
    }

}
