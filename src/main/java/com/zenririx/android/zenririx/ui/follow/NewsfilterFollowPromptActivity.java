/*
 * Shows a full-screen prompt that lists the daily-digest tags, one row with a switch per tag, and
 * lets a logged-in user follow the ones they pick. The checked state lives in mTagValues, keyed by
 * tag object id, and survives recreation through the saved-state bundle. mRealm is open only
 * between onStart and onStop, and showData rebuilds every row from it each time it runs. Confirm
 * follows the checked tags and, if there were any, opens the follow-notification dialog;
 * onDialogResult then turns notifications on or off per tag and finishes. The static startIfNeeded
 * uses prefs, OneSignal user tags and two open counters to decide whether to launch the screen.
 */
package com.zenririx.android.zenririx.ui.follow;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.splashscreen.SplashScreen;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.realm.AuthorTagCategory;
import com.zenririx.android.zenririx.data.realm.Follow;
import com.zenririx.android.zenririx.ui.dialog.ChoiceBottomDialog;
import com.zenririx.android.zenririx.utils.FontLineHeightFixSpan;
import com.zenririx.android.zenririx.utils.GlideUtils;
import com.zenririx.android.zenririx.utils.StringUtils;
import com.zenririx.android.zenririx.utils.TalkBackUtils;
import com.onesignal.OneSignal;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewsfilterFollowPromptActivity extends BaseActivity {

    /**
     * Bundle key under which mTagValues is saved in onSaveInstanceState and read back in
     * onCreateActivity.
     */
    private static final String BUNDLE_TAG_VALUES = "BUNDLE_TAG_VALUES";
    /**
     * startScreenStartLogic returns early while the logged-user open count is below this value.
     * The field is public and not final, so other code can change the threshold.
     */
    public static int COUNT_LOGGED_USER_OPENS = 5;
    /**
     * Once the reminder counter has been started (non-null), the prompt stays hidden while that
     * counter is below this value.
     */
    public static int COUNT_REMINDER = 5;

    /**
     * Non-null only between onStart and onStop. showColors checks it to decide whether it may call
     * showData.
     */
    private Realm mRealm;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.newsfilter_prompt_later)
    TextView mButtonLater;

    @BindView(R.id.newsfilter_prompt_confirm)
    TextView mButtonContinue;

    @BindView(R.id.newsfilter_prompt_title)
    TextView mTitle;

    @BindView(R.id.newsfilter_prompt_message)
    TextView mMessage;

    @BindView(R.id.newsfilter_prompt_data_holder)
    LinearLayout mDataHolder;

    @BindView(R.id.newsfilter_prompt_image_holder)
    View mImageHolder;

    @BindView(R.id.newsfilter_prompt_bell)
    ImageView mBellIcon;

    /**
     * Maps a tag object id to whether its switch is on. showData adds a false entry for each
     * digest tag that has none, so a switch's post callback finds a value for its own tag.
     */
    private HashMap<String, Boolean> mTagValues = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The splash-screen compat API is installed before super.onCreate, as that library
        // requires.
        SplashScreen.installSplashScreen(this);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateActivity(Bundle savedInstanceState) {
        ButterKnife.bind(this);

        // After recreation, the user's switch choices come back from the bundle. On a fresh start
        // the map begins empty.
        if (savedInstanceState != null) {
            mTagValues = (HashMap<String, Boolean>)savedInstanceState.getSerializable(BUNDLE_TAG_VALUES);
        } else{
            mTagValues = new HashMap<>();
        }

        setupToolbarWithBack(mToolbar, R.string.newsfilter_follow_prompt_title);

        // The toolbar is shown only when accessibility is enabled, which gives TalkBack users a
        // title and navigation.
        if (!TalkBackUtils.isAccessibilityEnabled(this)) {
            mToolbar.setVisibility(View.GONE);
        }

        hideToolbarElevation(mToolbar);

        // On a phone in landscape, the image, title and message are hidden to leave room for the
        // list. Tablets and portrait layouts show them.
        if (!BaseApplication.getInstance().isRunningOnTablet() && !BaseApplication.getInstance().isInPortrait(this)) {
            mImageHolder.setVisibility(View.GONE);
            mMessage.setVisibility(View.GONE);
            mTitle.setVisibility(View.GONE);
        } else {
            mImageHolder.setVisibility(View.VISIBLE);
            mMessage.setVisibility(View.VISIBLE);
            mTitle.setVisibility(View.VISIBLE);
        }

        // This runs before onStart, so mRealm is still null and showColors does not call showData
        // yet.
        showColors();

        // A null reminder counter means the user has not postponed yet. A non-null one means this
        // is the reminder showing, so the Later button gets a different label.
        if (BaseApplication.getInstance().getSharedPrefsData().getAppOpensCountForNewsfilterReminder() == null) {
            mButtonLater.setText(R.string.newsfilter_follow_prompt_button_negative);
        } else {
            mButtonLater.setText(R.string.newsfilter_follow_prompt_button_negative_when_remind);
        }

        // The TalkBack labels are read from the texts just set, so these calls must come after
        // setText.
        TalkBackUtils.setViewAsButton(mButtonLater, mButtonLater.getText().toString());
        TalkBackUtils.setViewAsButton(mButtonContinue, mButtonContinue.getText().toString());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The map is stored as a Serializable, which HashMap is, and cast back on restore.
        outState.putSerializable(BUNDLE_TAG_VALUES, mTagValues);
    }

    @Override
    public NavigationMode getNavigationMode() {
        return NavigationMode.X;
    }

    @Override
    public int getLayoutXml() {
        return R.layout.activity_newsfilter_prompt;
    }

    /**
     * The system back key is swallowed and does not close the prompt.
     */
    @Override
    public void onBackPressed () {
    }

    @Override
    protected void onStart() {
        super.onStart();

        // showData reads the digest tags from this instance, so it is opened before showData is
        // called.
        mRealm = Realm.getDefaultInstance();

        showData();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (mRealm != null) {
            mRealm.close();
            mRealm = null;
        }
    }

    @Override
    public void changeNightModeColors() {
        super.changeNightModeColors();

        showColors();
    }

    @Override
    public void onDialogResult(int requestCode, int result) {
        // Only the follow-notification dialog result (REQUEST_DIALOG_FOLLOW) is handled here.
        if (requestCode != REQUEST_DIALOG_FOLLOW) {
            return;
        }

        // A positive result means the user accepted notifications. Any other value turns them off
        // on each chosen tag.
        boolean notifications = result == ChoiceBottomDialog.BUTTON_POSITIVE;

        // A local Realm instance is opened and closed here, separate from mRealm.
        Realm realm = Realm.getDefaultInstance();

        for (String key : mTagValues.keySet()) {
            Boolean value = mTagValues.get(key);

            if (value == null || !value) {
                continue;
            }

            AuthorTagCategory v = AuthorTagCategory.find(realm, key, "tag");

            // The Follow record is looked up by the tag's id. saveFollows has already followed
            // these same checked tags before the dialog was shown.
            Follow follow = Follow.find(realm, v.getId());
            if (notifications) {
                // When the user accepts, the notification-permission request runs inside the loop,
                // once for each checked tag.
                BaseApplication.getInstance().showNotificationPermissionDialog(this);
                follow.enableNotifications();
            } else {
                follow.disableNotifications();
            }
        }

        realm.close();

        // finish runs 100 ms later on this thread's looper instead of directly inside the dialog
        // callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    /**
     * Wires both buttons and rebuilds the tag rows from mRealm. It is called from onStart and from
     * showColors, and each call replaces the earlier click listeners.
     */
    private void showData() {

        mButtonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // saveFollows follows every checked tag and returns true if it followed at least
                // one.
                boolean someFollows = saveFollows();

                // Confirming turns the prompt off and clears the reminder counter, so
                // startIfNeeded will not launch it again.
                BaseApplication.getInstance().getSharedPrefsData().setShowNewsfilterFollowPrompt(false);
                BaseApplication.getInstance().getSharedPrefsData().setAppOpensForNewsfilterReminder(null);
                if (someFollows) {
                    // The notification dialog appears only when something was followed. Its answer
                    // arrives in onDialogResult, which finishes the screen.
                    showFollowNotificationDialog(null, null);
                } else {
                    finish();
                }
            }
        });

        // invalidateButtons disables this button while any switch is on, so saveFollows normally
        // finds nothing checked here.
        mButtonLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveFollows();

                // The first Later (counter null) starts the reminder counter at 0, and
                // startScreenStartLogic then waits until it reaches COUNT_REMINDER (5). A Later on
                // the reminder (counter non-null) turns the prompt off for good.
                if (BaseApplication.getInstance().getSharedPrefsData().getAppOpensCountForNewsfilterReminder() == null) {
                    BaseApplication.getInstance().getSharedPrefsData().setAppOpensForNewsfilterReminder(0);
                }
                else{
                    BaseApplication.getInstance().getSharedPrefsData().setShowNewsfilterFollowPrompt(false);
                    BaseApplication.getInstance().getSharedPrefsData().setAppOpensForNewsfilterReminder(null);
                }

                finish();
            }
        });

            RealmResults<AuthorTagCategory> digestTags = AuthorTagCategory.getDailyDigestTags(mRealm);

            // Old rows are removed first, so repeated showData calls from onStart or a color
            // change do not duplicate them.
            mDataHolder.removeAllViews();

            TalkBackUtils.setHolderAsList(mDataHolder, digestTags.size(), false);

            for (int i = 0; i < digestTags.size(); i++) {
                AuthorTagCategory authorTag = digestTags.get(i);

                // An existing choice is kept and new tags default to false. For example, a tag
                // that was switched on before rotation stays true, and a newly synced tag is added
                // as false.
                if (mTagValues.get(authorTag.getObjectId()) == null) {
                    mTagValues.put(authorTag.getObjectId(), false);
                }

                // The index i is passed through as the row's position for TalkBack announcements.
                inflateRecommendedFollowOptions(this, authorTag, i);
            }

            // The bell icon and the Later button are refreshed from the possibly restored map, not
            // only when a switch changes.
            showBellIcon();

        invalidateButtons();
    }

    /**
     * Uses the "on" bell when any switch is checked, and picks the dark variant of each icon when
     * dark mode is active.
     */
    private void showBellIcon() {
        if (isSomeCheckboxChecked()) {
            mBellIcon.setImageResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.ic_bell_with_circle_on_dark : R.drawable.ic_bell_with_circle_on);
        } else {
            mBellIcon.setImageResource(BaseApplication.getInstance().isDarkModeActive() ? R.drawable.ic_bell_with_circle_dark : R.drawable.ic_bell_with_circle);
        }
    }

    /**
     * The shake runs on each switch change, in both directions.
     */
    private void showBellAnimation(){
        Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
        mBellIcon.startAnimation(shake);
    }

    /**
     * While any tag is checked, Later is dimmed to 50% and disabled, so the user can only confirm.
     * When every switch is off, it is re-enabled with its red/white tint.
     */
    private void invalidateButtons() {
        if (isSomeCheckboxChecked()) {
            ColoringUtils.tintTextNormal(mButtonLater);
            mButtonLater.setAlpha(.5f);
            mButtonLater.setEnabled(false);
        } else {
            ColoringUtils.tintTextRedWhite(mButtonLater);

            mButtonLater.setEnabled(true);
            mButtonLater.setAlpha(1f);
        }
    }

    /**
     * Scans every entry, treating null as unchecked. An empty map returns false.
     */
    private boolean isSomeCheckboxChecked() {
        boolean oneChecked = false;
        for (String key : mTagValues.keySet()) {
            Boolean value = mTagValues.get(key);
            if (value != null && value) {
                oneChecked = true;
            }
        }

        return oneChecked;
    }

    /**
     * tintTextRedWhite is followed by invalidateButtons, which re-tints Later as normal and dims
     * it if something is checked, so this order matters.
     */
    private void showColors() {
        ColoringUtils.tintToolbar(this, mToolbar);

        ColoringUtils.tintTextNormal(mTitle);
        ColoringUtils.tintTextNormal(mMessage);

        ColoringUtils.ripple(mButtonLater);
        ColoringUtils.tintTextRedWhite(mButtonLater);
        invalidateButtons();

        ColoringUtils.tintRedButton(mButtonContinue);

        // Before onStart, mRealm is null and the rows are left for onStart to build.
        if (mRealm != null) {
            showData();
        }
    }

    /**
     * Builds one row for a tag: its title, featured text, an optional circular icon and a follow
     * switch. The row is appended to mDataHolder.
     */
    public void inflateRecommendedFollowOptions(final BaseActivity activity, final AuthorTagCategory item, final int position) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // The row is inflated with mDataHolder as its parent for layout params but not attached.
        // It is added at the end with addView.
        final View recommendedFollowView = inflater.inflate(R.layout.listitem_newsfilter_prompt, mDataHolder, false);

        final LinearLayout recommendedHolder = recommendedFollowView.findViewById(R.id.newsfilter_holder);

        final TextView recommendedTitle = recommendedFollowView.findViewById(R.id.newsfilter_title);
        final TextView recommendedText = recommendedFollowView.findViewById(R.id.newsfilter_text);

        final ImageView recommendedImage = recommendedFollowView.findViewById(R.id.newsfilter_icon);

        final SwitchCompat followSwitch = recommendedFollowView.findViewById(R.id.newsfilter_switch);

        recommendedTitle.setText(item.getName());
        FontLineHeightFixSpan.setText(recommendedText, item.getFeaturedText());

        // The icon URL is requested for the dimen size in pixels. An empty or null URL hides the
        // image.
        String iconUrl = item.getIconUrl(activity.getResources().getDimensionPixelSize(R.dimen.follow_option_newsfilter_icon_size));

        if (!TextUtils.isEmpty(iconUrl)) {
            recommendedImage.setVisibility(View.VISIBLE);
            GlideUtils.showCircleImage(activity, recommendedImage, iconUrl);
        } else {
            recommendedImage.setVisibility(View.GONE);
        }

        // Tapping anywhere on the row flips the switch. Once the posted listener is attached,
        // setChecked fires it like a direct switch tap.
        recommendedHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean newValue = !followSwitch.isChecked();
                followSwitch.setChecked(newValue);
            }
        });

        final String objectId = item.getObjectId();

        followSwitch.setVisibility(View.VISIBLE);
        // The stored value is applied before the change listener is attached. Restoring it
        // therefore does not write to mTagValues, refresh the buttons or shake the bell.
        followSwitch.post(new Runnable() {
            @Override
            public void run() {
                Boolean isFollowed = mTagValues.get(objectId);

                followSwitch.setChecked(isFollowed);
                followSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        TalkBackUtils.onSwitchCheckChange(followSwitch, recommendedHolder, recommendedTitle.getText() + ". " + recommendedText.getText(), position);

                        // The choice is recorded under the same object id used as the map key in
                        // showData.
                        mTagValues.put(item.getObjectId(), isChecked);

                        invalidateButtons();
                        showBellIcon();
                        showBellAnimation();
                    }
                });

                TalkBackUtils.setViewAsSwitch(followSwitch, recommendedHolder, recommendedTitle.getText() + ". " + recommendedText.getText(), position);
            }
        });

        ColoringUtils.tintTextNormal(recommendedTitle);
        ColoringUtils.tintTextNormal(recommendedText);

        ColoringUtils.tintBorderBckg(recommendedHolder);
        ColoringUtils.tintSwitch(followSwitch);

        mDataHolder.addView(recommendedFollowView);
    }

    /**
     * Follows each tag whose value is true, using a local Realm instance. For example, {a: true,
     * b: false} follows only a and returns true, and an empty map returns false.
     */
    private boolean saveFollows() {

        boolean someFollowed = false;
        Realm realm = Realm.getDefaultInstance();
        for (String key : mTagValues.keySet()) {
            Boolean value = mTagValues.get(key);

            if (value == null || !value) {
                continue;
            }

            // The key is an object id, and the tag is looked up with the type "tag".
            AuthorTagCategory.find(realm, key, "tag").follow(NewsfilterFollowPromptActivity.this);
            someFollowed = true;

        }

        realm.close();

        return someFollowed;
    }

    /**
     * Gated on a finished intro, the prompt flag being set and a logged-in user. It then checks
     * the OneSignal user tags: if any digest tag's key has the value "1", the prompt is turned off
     * for good. Otherwise startScreenStartLogic applies the open-count thresholds.
     */
    public static void startIfNeeded(AppCompatActivity activity) {

        if (BaseApplication.getInstance().getSharedPrefsData().introWasFinished()
                && BaseApplication.getInstance().getSharedPrefsData().showNewsfilterFollowPrompt()
                && BaseApplication.getInstance().isUserLoggedIn()) {

            Realm realm = Realm.getDefaultInstance();
            RealmResults<AuthorTagCategory> digestTags = AuthorTagCategory.getDailyDigestTags(realm);

            List<String> digestTagKeys = new ArrayList<>();
            // The empty check and the key strings are taken before realm.close, because the
            // results cannot be read after the instance is closed.
            boolean digestTagsEmpty = digestTags.isEmpty();

            for (AuthorTagCategory a: digestTags) {
                // Keys are built in the form OneSignal tags use here, "tag:" plus the object id,
                // so they can be matched against the user's tag map.
                digestTagKeys.add("tag:" + a.getObjectId());
            }

            realm.close();

            if (!digestTagsEmpty) {
                // if there isnt any tag in Newsfilter - we wont ever show this window
                Map<String, String> all = OneSignal.getUser().getTags();

                boolean notificationIsSet = false;
                for (String key : all.keySet()) {
                    String value = all.get(key);
                    // Non-numeric values are skipped, so parseInt only runs on values that isInt
                    // accepts.
                    if (!StringUtils.isInt(value)) {
                        continue;
                    }
                    int tagValue = Integer.parseInt(value);

                    if (tagValue != 1) { // we are looking only for 1's - those are the notifications
                        continue;
                    }

                    if (digestTagKeys.contains(key)) { // one of newsfilter tags is set
                        notificationIsSet = true;
                        break;
                    }
                }

                if (notificationIsSet) {
                    // has notification on any of Newsfilter tags
                    BaseApplication.getInstance().getSharedPrefsData().setShowNewsfilterFollowPrompt(false);
                } else {
                    startScreenStartLogic(activity);
                }
            }
        }
    }

    /**
     * An example: 3 logged-user opens returns early. 7 opens with a null reminder counter launches
     * the prompt. 7 opens with a reminder count of 2 returns early, and with a count of 5
     * launches.
     */
    private static void startScreenStartLogic(AppCompatActivity activity) {

        if (BaseApplication.getInstance().getSharedPrefsData().getAppOpensCountForLoggedUser() < NewsfilterFollowPromptActivity.COUNT_LOGGED_USER_OPENS) {
            return;
        }

        if (BaseApplication.getInstance().getSharedPrefsData().getAppOpensCountForNewsfilterReminder() != null &&
                BaseApplication.getInstance().getSharedPrefsData().getAppOpensCountForNewsfilterReminder() < NewsfilterFollowPromptActivity.COUNT_REMINDER) {
            return;
        }

        Intent intent = new Intent(activity, NewsfilterFollowPromptActivity.class);

        // REORDER_TO_FRONT brings an existing instance of this activity forward instead of
        // stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

        activity.startActivity(intent);
    }
}
