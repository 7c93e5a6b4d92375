/*
 * Shows a screen where the user turns push notifications on or off for one important-news item and
 * for each followed tag, author and blogger. On start it reads the OneSignal user tags once. It
 * keeps the author: and tag: keys whose value is 1 as enabled, and records enabled keys that have
 * no matching local follow. showData then merges these keys with the Realm follows into a flat
 * list of headers and rows for the adapter. The key lists are shared state: the item switches add
 * keys to them and remove keys from them, and nulling them forces a fresh read from OneSignal.
 */
package com.zenririx.android.zenririx.ui.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.data.realm.Follow;
import com.zenririx.android.zenririx.ui.audio.AudioPlayerService;
import com.zenririx.android.zenririx.utils.GlideUtils;
import com.zenririx.android.zenririx.utils.OnSingleClickListener;
import com.zenririx.android.zenririx.utils.StringUtils;
import com.zenririx.android.zenririx.utils.TalkBackUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OneSignal;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.realm.Realm;
import io.realm.RealmResults;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The rows are rebuilt on every onStart from fresh Realm queries. The OneSignal key lists are
 * cached across stop and restart, because the only place that clears them is switching off a key
 * that has no local follow.
 */
public class NotificationSettingsActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.progress)
    ProgressWheel mProgress;
    @BindView(R.id.recycler)
    RecyclerView mRecycler;
    @BindView(R.id.holder)
    View mHolder;

    /**
     * Created in onCreateActivity; changeNightModeColors and onStop assume it already exists.
     */
    private NotificationSettingsAdapter mAdapter;
    /**
     * Open only between onStart and onStop; showData builds nothing while it is null.
     */
    private Realm mRealm;

    /**
     * Enabled OneSignal keys, still carrying their author: or tag: prefix. When both lists are
     * null the keys count as not loaded, which makes loadOrShowData query OneSignal again.
     */
    private List<String> mEnabledOneSignalAuthors;
    private List<String> mEnabledOneSignalTags;

    /**
     * Enabled keys for which Follow.getFollowedOnesignalKeys has no entry. Rows for them are built
     * from AuthorTagCategory lookups, and switching such a row off deletes the OneSignal tag
     * instead of changing it.
     */
    private List<String> mUnFollowedBuggyOneSignalAuthorsKeys;
    private List<String> mUnFollowedBuggyOneSignalTagsKeys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed before super.onCreate so the splash screen is set up before the rest of the
        // activity starts.
        SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateActivity(Bundle savedInstance) {
        // Binding must come before the toolbar, holder and recycler are used below.
        ButterKnife.bind(this);
        setupToolbarWithBack(mToolbar, R.string.settings_notifications_options);

        showColors();

        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no list, so the recycler shows nothing until showData supplies
        // rows.
        mAdapter = new NotificationSettingsAdapter(this);
        mRecycler.setAdapter(mAdapter);
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();
        showColors();
        // Rebinds every row so that the per-row ColoringUtils tints are applied again with the new
        // colors.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opened before loadOrShowData, because showData reads the follows through this instance.
        mRealm = Realm.getDefaultInstance();
        loadOrShowData();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
        // Drops the list, whose rows hold objects read through the Realm that was just closed.
        mAdapter.clearData();
    }

    // listen to AUDIO callback
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAudioCallback(AudioPlayerService.AudioPlaybackCallback callback) {
        handleAudioCallback(callback);
        // remove sticky event as a final call so this event is not re-received in other activities and cause unnecessary handling
        EventBus.getDefault().removeStickyEvent(callback);
    }

    //region DATA HANDLING
    private void loadOrShowData() {
        // When the key lists from an earlier pass are still held, for example on return from
        // another screen, the OneSignal read is skipped and only the rows are rebuilt.
        if (!tagsAreLoaded()) {
            if (BaseApplication.getInstance().isUserLoggedIn()) {

                // Hidden again at the start of showData.
                showProgress(true);
                Map<String, String> tagsMap = OneSignal.getUser().getTags();
                List<String> followingOnesignalKeys = Follow.getFollowedOnesignalKeys();
                // Fresh empty lists, so that keys from an earlier load do not carry over after a
                // reset.
                initiateLists();

                for (String key : tagsMap.keySet()) {
                    // Only keys with these two prefixes are considered; any other OneSignal tag is
                    // ignored.
                    if ((!key.startsWith("author:")) && (!key.startsWith("tag:"))) {
                        continue;
                    }

                    String value = tagsMap.get(key);

                    // Only a numeric value equal to 1 counts as enabled. isInt screens out
                    // non-numeric values before parseInt could throw, and values such as 0 or 2
                    // leave the key out. For example, author:12 with value 1 goes to the enabled
                    // authors, and also to the unfollowed authors if the follow keys lack
                    // author:12.
                    if (StringUtils.isInt(value) && Integer.parseInt(value) == 1) {
                        if (key.startsWith("author:")) {
                            mEnabledOneSignalAuthors.add(key);
                            // check if user is not following what OneSignal tags have enabled
                            if (!followingOnesignalKeys.contains(key)) {
                                mUnFollowedBuggyOneSignalAuthorsKeys.add(key);
                            }
                        } else if (key.startsWith("tag:")) {
                            mEnabledOneSignalTags.add(key);
                            // check if user is not following what OneSignal tags have enabled
                            if (!followingOnesignalKeys.contains(key)) {
                                mUnFollowedBuggyOneSignalTagsKeys.add(key);
                            }
                        }
                    }
                }
                showData();
            } else { // user is NOT logged in
                // Logged-out users get empty lists, so only the Realm follows are listed and every
                // follow switch shows off.
                initiateLists();
                showData();
            }

        } else {
            showData();
        }
    }

    private void showData() {

        // The progress wheel is hidden even when the Realm is closed and no rows are built.
        showProgress(false);

        if ((mRealm != null) && (tagsAreLoaded())) {

            List<NotificationListItem> listItems = new ArrayList<>();

            // =====================================================
            // IMPORTANT NOTIFICATIONS =============================
            // =====================================================

            NotificationListItem featuredItem = NotificationListItem.createFeaturedItem(R.string.settings_notifications_important_title, R.string.settings_notifications_important_subtitle, R.drawable.ic_logo_dn_full);
            // The featured item is always the first row. Its positions stay null, so its spoken
            // label has no position suffix.
            listItems.add(featuredItem);

            // =====================================================
            // TAGS ================================================
            // =====================================================

            List<NotificationListItem> tagItems = new ArrayList<>();

            // check for tags
            RealmResults<Follow> followTags = Follow.getFollowingTags(mRealm);
            if (!followTags.isEmpty()) {
                for (Follow follow : followTags) {
                    // Follows with no linked category produce no row.
                    if (follow.getAuthorTagCategory() != null) {
                        tagItems.add(NotificationListItem.createFollowItem(follow.getAuthorTagCategory(), NotificationListItem.FollowType.TAG, follow.getKeyForOnesignal()));
                    }
                }
                // Sorting happens before the de-synced keys are appended, so those rows follow the
                // sorted ones in the order they were collected.
                Collections.sort(tagItems);
                // find tags that are de-synced
                for (String unFollowedTagOneSignalKey : mUnFollowedBuggyOneSignalTagsKeys) {
                    try {
                        // Any exception from this log line or from the lookup only skips this key.
                        FirebaseCrashlytics.getInstance().log("Key: " + unFollowedTagOneSignalKey + " User: " + BaseApplication.getInstance().getLoggedUser().id + " Onesignal: " + OneSignal.getUser().getOnesignalId());
                        // The prefix is stripped so the lookup gets the bare id with the type tag.
                        // A key with no stored category adds no row.
                        AuthorTagCategory fakeFollowItem = AuthorTagCategory.find(mRealm, unFollowedTagOneSignalKey.replace("tag:", ""), "tag");
                        if (fakeFollowItem != null) {
                            tagItems.add(NotificationListItem.createFollowItem(fakeFollowItem, NotificationListItem.FollowType.TAG, unFollowedTagOneSignalKey));
                        }
                    } catch (Exception ex) {
                        // ignored
                    }
                }
            }

            // =====================================================
            // DIVIDE AUTHORS INTO SUB GROUPS
            // =====================================================

            List<NotificationListItem> authorItems = new ArrayList<>();
            List<NotificationListItem> bloggerItems = new ArrayList<>();

            // check for followed authors
            RealmResults<Follow> followAuthors = Follow.getFollowingAuthors(mRealm);
            if (!followAuthors.isEmpty()) {
                for (Follow follow : followAuthors) {
                    AuthorTagCategory authorTagCategory = follow.getAuthorTagCategory();
                    if (authorTagCategory != null) {
                        NotificationListItem item = NotificationListItem.createFollowItem(follow.getAuthorTagCategory(), NotificationListItem.FollowType.AUTHOR, follow.getKeyForOnesignal());
                        // Bloggers and other authors become separate groups, each with its own
                        // header.
                        if (authorTagCategory.isBlogger()) {
                            bloggerItems.add(item);
                        } else {
                            authorItems.add(item);
                        }
                    }
                }
                Collections.sort(authorItems);
                Collections.sort(bloggerItems);

                // find authors that are de-synced
                if (!authorItems.isEmpty()) {
                    for (String unFollowedAuthorOneSignalKey : mUnFollowedBuggyOneSignalAuthorsKeys) {
                        try {
                            FirebaseCrashlytics.getInstance().log("Key: " + unFollowedAuthorOneSignalKey + " User: " + BaseApplication.getInstance().getLoggedUser().id + " Onesignal: " + OneSignal.getUser().getOnesignalId());
                            // Same lookup as for tags, with the author: prefix stripped and the
                            // type author.
                            AuthorTagCategory fakeFollowItem = AuthorTagCategory.find(mRealm, unFollowedAuthorOneSignalKey.replace("author:", ""), "author");
                            if (fakeFollowItem != null) {
                                authorItems.add(NotificationListItem.createFollowItem(fakeFollowItem, NotificationListItem.FollowType.AUTHOR, unFollowedAuthorOneSignalKey));
                            }
                        } catch (Exception ex) {
                            // ignored
                        }
                    }
                }
            }

            // =====================================================
            // POPULATE AUTHORS AND TAGS ADAPTER ITEMS =============
            // =====================================================

            int authorsCount = 0;
            if (!tagItems.isEmpty()) {
                authorsCount += 1;
            }
            if (!authorItems.isEmpty()) {
                authorsCount += 1;
            }
            if (!bloggerItems.isEmpty()) {
                authorsCount += 1;
            }

            // count is the index of the next header to add. In the example above, the tags header
            // gets 0 and the bloggers header gets 1, because the empty authors group does not
            // advance count.
            int count = 0;

            // tags
            if (!tagItems.isEmpty()) {
                // The header carries its group index, the number of groups and its row count, all
                // of which feed its spoken label.
                NotificationListItem headerTags = NotificationListItem.createHeader(R.string.settings_notifications_header_tags, count, authorsCount, tagItems.size());
                listItems.add(headerTags);

                for (int position = 0; position < tagItems.size(); position++) {
                    NotificationListItem item = tagItems.get(position);
                    // Each row learns its index and the group size; the third of five tag rows
                    // gets 2 and 5 and is read out as 3 z 5.
                    item.setItemPositions(position, tagItems.size());
                    listItems.add(item);
                }
                count += 1;
            }

            // authors
            if (!authorItems.isEmpty()) {
                NotificationListItem headerAuthors = NotificationListItem.createHeader(R.string.settings_notifications_header_authors, count, authorsCount, authorItems.size());
                listItems.add(headerAuthors);

                for (int position = 0; position < authorItems.size(); position++) {
                    NotificationListItem item = authorItems.get(position);
                    item.setItemPositions(position, authorItems.size());
                    listItems.add(item);
                }
                count += 1;
            }

            // bloggers
            if (!bloggerItems.isEmpty()) {
                // Bloggers are always the last group, so count is not advanced afterwards.
                NotificationListItem headerAuthors = NotificationListItem.createHeader(R.string.settings_notifications_header_bloggers, count, authorsCount, bloggerItems.size());
                listItems.add(headerAuthors);

                for (int position = 0; position < bloggerItems.size(); position++) {
                    NotificationListItem item = bloggerItems.get(position);
                    item.setItemPositions(position, bloggerItems.size());
                    listItems.add(item);
                }
            }

            // Replaces the whole list at once; no row-level diffing is done.
            mAdapter.setData(listItems);
        }
    }

    private void initiateLists() {
        mEnabledOneSignalAuthors = new ArrayList<>();
        mEnabledOneSignalTags = new ArrayList<>();
        mUnFollowedBuggyOneSignalAuthorsKeys = new ArrayList<>();
        mUnFollowedBuggyOneSignalTagsKeys = new ArrayList<>();
    }

    /**
     * The two unfollowed lists are always created together with these two, so checking these
     * suffices.
     */
    private boolean tagsAreLoaded() {
        return ((mEnabledOneSignalAuthors != null) && (mEnabledOneSignalTags != null));
    }
    //endregion

    //region OTHER FUNCTIONS
    private void showProgress(boolean loading) {
        // The recycler and the progress wheel are never visible at the same time.
        mRecycler.setVisibility(loading ? View.GONE : View.VISIBLE);
        mProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    private void showColors() {
        ColoringUtils.tintToolbar(this, mToolbar);
        ColoringUtils.tintScreenBackground(mHolder);
    }
    //endregion

    //region ADAPTER
    public class NotificationSettingsAdapter extends RecyclerView.Adapter {

        /**
         * Used to inflate the rows and to resolve the string resources.
         */
        private final Context mContext;
        /**
         * Null before setData and after clearData; getItemCount treats null as empty.
         */
        private List<NotificationListItem> mListItems;

        public NotificationSettingsAdapter(Context context) {
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;

            // Every non-header view type, which covers both featured and follow rows, uses the
            // item layout.
            if (viewType == NotificationListItem.VIEW_TYPE_HEADER) {
                View headerView;
                headerView = LayoutInflater.from(mContext).inflate(R.layout.listitem_notification_settings_header, parent, false);
                holder = new HeaderViewHolder(headerView);
            } else {
                View itemView;
                itemView = LayoutInflater.from(mContext).inflate(R.layout.listitem_notification_settings, parent, false);
                holder = new ItemViewHolder(itemView);
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Featured and follow rows share ItemViewHolder and are told apart inside show.
            NotificationListItem item = mListItems.get(position);
            if (item.viewType == NotificationListItem.VIEW_TYPE_HEADER) {
                ((HeaderViewHolder) holder).show(item);
            } else {
                ((ItemViewHolder) holder).show(mContext, item);
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            // Detaching the switch listener before reuse stops setChecked in the next bind from
            // firing the previous row's listener and writing that row's key.
            if (holder instanceof ItemViewHolder) {
                ((ItemViewHolder) holder).notificationsSwitch.setOnCheckedChangeListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return (mListItems == null) ? 0 : mListItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Only called for positions below getItemCount, so the list is non-null here.
            return mListItems.get(position).viewType;
        }

        public void setData(List<NotificationListItem> listItems) {
            mListItems = listItems;
            notifyDataSetChanged();
        }

        public void clearData() {
            mListItems = null;
            notifyDataSetChanged();
        }

        public class HeaderViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.header_name)
            TextView header;

            public HeaderViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            public void show(NotificationListItem item) {
                // Kept outside the delegate so the spoken label reuses the resolved text.
                String headerName = mContext.getString(item.titleRes);
                header.setText(headerName);
                ColoringUtils.tintTextNormal(header);

                // Replaced on every bind so the spoken label matches the item currently shown.
                ViewCompat.setAccessibilityDelegate(header, new AccessibilityDelegateCompat() {
                    @Override
                    public void onInitializeAccessibilityNodeInfo(View view, AccessibilityNodeInfoCompat info) {
                        super.onInitializeAccessibilityNodeInfo(view, info);

                        String containsXItems = TalkBackUtils.getContainsXItemsLabel(mContext, item.groupItemCount);
                        // Omitted when there is only one group. With groupIndex 1 and groupCount 2
                        // it becomes " . 2 z 2", and the full label is the name, this part, then
                        // the item-count label.
                        String collection = (item.groupCount <= 1) ? "" : " . " + (item.groupIndex + 1) + " z " + item.groupCount;
                        view.setContentDescription(headerName + collection + " . " + containsXItems);
                    }
                });
            }
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.notif_holder)
            View holder;
            @BindView(R.id.notif_image)
            ImageView image;
            @BindView(R.id.notif_title)
            TextView title;
            @BindView(R.id.notif_subtitle)
            TextView subtitle;
            @BindView(R.id.notif_switch)
            SwitchCompat notificationsSwitch;
            @BindView(R.id.divider)
            View divider;

            public ItemViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            public void show(Context context, NotificationListItem item) {
                String talkBackLabel;
                // Featured rows take their title from a resource, while follow rows take it from
                // the category, which also supplies a separate spoken name.
                if (item.followItem == null) {
                    title.setText(item.titleRes);
                    talkBackLabel = title.getText().toString();
                } else {
                    title.setText(item.followItem.getName());
                    talkBackLabel = item.followItem.getNameForTalkBack(context);
                }

                // Only follow rows have positions, set through setItemPositions; for them the
                // suffix uses a 1-based index, for example ". 1 z 3".
                if ((item.itemIndexInGroup != null) && (item.groupItemCount != null)) {
                    talkBackLabel += ". " + (item.itemIndexInGroup + 1) + " z " + item.groupItemCount;
                }

                if (item.followItem == null) { // featured settings
                    subtitle.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.GONE);
                    subtitle.setText(item.subtitleRes);

                    image.setImageResource(item.iconRes);
                    // The featured switch reflects the stored preference, not the OneSignal keys.
                    boolean enabled = BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().getImportantNotificationsEnabled();
                    notificationsSwitch.setChecked(enabled);
                    // need to set this after checking, then there's no unwanted state check
                    String finalTalkBackLabel = talkBackLabel;
                    notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                            TalkBackUtils.onSwitchCheckChange(notificationsSwitch, holder, finalTalkBackLabel, null);
                            // Saves the new state, and enabling also asks for notification
                            // permission.
                            BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().setImportantNotifEnabled(checked, true);
                            if (checked) {
                                BaseApplication.getInstance().showNotificationPermissionDialog(NotificationSettingsActivity.this);
                            }
                        }
                    });
                } else { // follow settings
                    subtitle.setVisibility(View.GONE);
                    divider.setVisibility(View.VISIBLE);
                    // Pixel size passed so the icon or image is requested at the circle's size.
                    int size = context.getResources().getDimensionPixelSize(R.dimen.author_tag_small_circle_image_size);
                    // Clears any color filter left on the reused ImageView before the follow image
                    // is loaded.
                    image.setColorFilter(null);
                    GlideUtils.showImage(context, image, item.followItem.getIconOrImage(size));

                    // A row is on when its key sits in either list; the prefixes keep author and
                    // tag keys from matching each other.
                    boolean enabled = mEnabledOneSignalAuthors.contains(item.oneSignalKey) || mEnabledOneSignalTags.contains(item.oneSignalKey);

                    // if the switch is reused, the current state gets saved somehow and then listener is invoked with unwanted state, so need to clear listener, check, and add listener again
                    notificationsSwitch.setOnCheckedChangeListener(null);
                    notificationsSwitch.setChecked(enabled);
                    String finalTalkBackLabel = talkBackLabel;
                    notificationsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                            TalkBackUtils.onSwitchCheckChange(notificationsSwitch, holder, finalTalkBackLabel, null);
                            if (checked) {
                                // notifications enabled
                                if (item.followType == NotificationListItem.FollowType.AUTHOR) {
                                    // The shared lists are updated so that rows bound later, or
                                    // rebuilt after onStart, show the new state without a
                                    // OneSignal read.
                                    mEnabledOneSignalAuthors.add(item.oneSignalKey);
                                } else if (item.followType == NotificationListItem.FollowType.TAG) {
                                    mEnabledOneSignalTags.add(item.oneSignalKey);
                                }

                                BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().changeForFollow(checked, item.oneSignalKey);
                                BaseApplication.getInstance().showNotificationPermissionDialog(NotificationSettingsActivity.this);
                            } else {
                                // notifications disabled
                                if (item.followType == NotificationListItem.FollowType.AUTHOR) {
                                    mEnabledOneSignalAuthors.remove(item.oneSignalKey);
                                } else if (item.followType == NotificationListItem.FollowType.TAG) {
                                    mEnabledOneSignalTags.remove(item.oneSignalKey);
                                }

                                // keys enabled in OneSignal without a local follow are deleted instead of changed
                                if (mUnFollowedBuggyOneSignalAuthorsKeys.contains(item.oneSignalKey) || mUnFollowedBuggyOneSignalTagsKeys.contains(item.oneSignalKey)) {
                                    // remove the tag
                                    BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().deleteOneSignalTag(item.oneSignalKey);
                                    // reset lists
                                    mEnabledOneSignalAuthors = null;
                                    mEnabledOneSignalTags = null;
                                    // data will update
                                    loadOrShowData();
                                } else { // reflect change
                                    BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().changeForFollow(checked, item.oneSignalKey);
                                }
                            }
                        }
                    });
                }

                // Exposes the whole row as a single switch for TalkBack, using the label built
                // above.
                TalkBackUtils.setViewAsSwitch(notificationsSwitch, holder, talkBackLabel, null);

                holder.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // Tapping the row flips the switch, which fires the listener set above, so
                        // a row tap and a switch tap take the same path.
                        boolean newValueForSwitch = !notificationsSwitch.isChecked();
                        notificationsSwitch.setChecked(newValueForSwitch);
                    }
                });

                ColoringUtils.ripple(holder);
                ColoringUtils.tintTextNormal(title);
                ColoringUtils.tintTextNeutral90(subtitle);
                ColoringUtils.tintSwitch(notificationsSwitch);
                ColoringUtils.tintDivider(divider);
            }
        }
    }
    //endregion

    public static void startActivity(AppCompatActivity activity) {
        // Plain launch with no extras; the screen loads everything in onStart.
        Intent activityIntent = new Intent(activity, NotificationSettingsActivity.class);
        activity.startActivity(activityIntent);
    }

    /**
     * One class covers headers, the featured row and follow rows. The factory method used decides
     * which fields are set; the rest stay at their defaults.
     */
    public static class NotificationListItem implements Comparable<NotificationListItem> {

        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_ITEM = 1;

        public enum FollowType {
            AUTHOR,
            TAG
        }

        /**
         * Either VIEW_TYPE_HEADER or VIEW_TYPE_ITEM; the adapter returns it as the view type.
         */
        int viewType;
        int titleRes;
        int subtitleRes;
        int iconRes;
        AuthorTagCategory followItem;
        FollowType followType;
        String oneSignalKey;
        /**
         * Used only on headers, for the group position in the spoken label.
         */
        int groupIndex;
        int groupCount;
        /**
         * Boxed so that null means no position. On headers only groupItemCount is set, and there
         * it holds the number of rows in the group.
         */
        Integer itemIndexInGroup;
        Integer groupItemCount;

        public static NotificationListItem createHeader(int titleRes, int groupIndex, int groupCount, int groupItemCount) {
            NotificationListItem item = new NotificationListItem();
            item.viewType = VIEW_TYPE_HEADER;
            item.titleRes = titleRes;
            item.groupIndex = groupIndex;
            item.groupCount = groupCount;
            item.groupItemCount = groupItemCount;
            return item;
        }

        public static NotificationListItem createFeaturedItem(int titleRes, int subtitleRes, int iconRes) {
            NotificationListItem item = new NotificationListItem();
            item.viewType = VIEW_TYPE_ITEM;
            item.titleRes = titleRes;
            item.subtitleRes = subtitleRes;
            item.iconRes = iconRes;
            return item;
        }

        public static NotificationListItem createFollowItem(AuthorTagCategory item, FollowType followType, String oneSignalKey) {
            NotificationListItem listItem = new NotificationListItem();
            listItem.viewType = VIEW_TYPE_ITEM;
            listItem.followItem = item;
            listItem.followType = followType;
            listItem.oneSignalKey = oneSignalKey;
            return listItem;
        }

        /**
         * Called only on follow rows, after sorting, so the positions match the final order.
         */
        public void setItemPositions(int itemIndexInGroup, int groupItemCount) {
            this.itemIndexInGroup = itemIndexInGroup;
            this.groupItemCount = groupItemCount;
        }

        @Override
        public int compareTo(NotificationListItem item) {
            // Only follow rows can be compared, because followItem must be non-null on both sides.
            // NFD splits accented letters into a base letter plus a combining mark before the
            // case-insensitive comparison.
            final String thisName = Normalizer.normalize(followItem.getName(), Normalizer.Form.NFD);
            final String otherName = Normalizer.normalize(item.followItem.getName(), Normalizer.Form.NFD);

            return thisName.compareToIgnoreCase(otherName);
        }
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_notification_settings;
    }

    @Override
    public boolean shouldShowSmallAudioPlayerInActivity() {
        return true;
    }
}
