/*
 * Builds the settings screen: it binds a fixed layout, recolours it for the current light or dark
 * theme, and fills account, category menu, look, audio, subscription, developer and legal
 * sections, each row either opening another screen or a URL, or writing a shared preference. One
 * Realm instance is opened in onStart and closed in onStop, and both the category menu builder and
 * the audio section read it, so both depend on running between those two callbacks. The EventBus
 * subscription spans onResume to onPause, so sticky setup-menu and audio-download events are
 * handled when the screen is visible and then removed. The static sendHelpEmail flow asks the
 * billing client for current subscription purchases and then opens an email draft carrying device,
 * push, user and purchase details.
 */
package com.zenririx.android.zenririx.ui.menu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.zenririx.android.zenririx.BaseActivity;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.BaseFragment;
import com.zenririx.android.zenririx.MainActivity;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.DennikUser;
import com.zenririx.android.zenririx.data.InAppPurchase;
import com.zenririx.android.zenririx.data.SubscriptionsData;
import com.zenririx.android.zenririx.data.realm.Menu;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.data.realm.PostAudioDownload;
import com.zenririx.android.zenririx.services.SetupService;
import com.zenririx.android.zenririx.services.audio.AudioDownloader;
import com.zenririx.android.zenririx.ui.articles.ArticleDetailActivity;
import com.zenririx.android.zenririx.ui.audio.AndroidAutoBrowserService;
import com.zenririx.android.zenririx.ui.login.SubscriptionLauncherActivity;
import com.zenririx.android.zenririx.ui.settings.AllCategoriesActivity;
import com.zenririx.android.zenririx.ui.settings.FontSizeActivity;
import com.zenririx.android.zenririx.ui.settings.NotificationSettingsActivity;
import com.zenririx.android.zenririx.ui.settings.ProfileActivity;
import com.zenririx.android.zenririx.utils.DarkModeUtils;
import com.zenririx.android.zenririx.utils.DateUtils;
import com.zenririx.android.zenririx.utils.GooglePlayReviewManager;
import com.zenririx.android.zenririx.utils.IntentUtils;
import com.zenririx.android.zenririx.utils.OnSingleClickListener;
import com.zenririx.android.zenririx.utils.TalkBackUtils;
import com.zenririx.android.zenririx.utils.UrlOpener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OneSignal;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment hosted by a BaseActivity; several handlers cast that host to MainActivity or
 * AppCompatActivity, so placing it in another activity type makes those taps throw
 * ClassCastException.
 */
public class SettingsFragment extends BaseFragment {

    /**
     * Every view field is injected by ButterKnife.bind in onCreateView, so none may be touched
     * before that call.
     */
    @BindView(R.id.screen_title) TextView mScreenTitle;

    @BindView(R.id.settings_holder) LinearLayout mHolder;
    @BindView(R.id.scroll_view) ScrollView mScrollView;

    @BindView(R.id.settings_account_holder) View mAccountHolder;
    @BindView(R.id.settings_account_icon) ImageView mAccountIcon;
    @BindView(R.id.settings_account_info) TextView mAccountInfo;
    @BindView(R.id.settings_account_title) TextView mAccountTitle;
    @BindView(R.id.settings_account_name) TextView mAccountName;
    @BindView(R.id.settings_account_sub_button) TextView mAccountSubButton;

    @BindView(R.id.settings_categories_title) TextView mCategoriesTitle;
    @BindView(R.id.settings_menu_holder) LinearLayout mMenuHolder;
    @BindView(R.id.settings_category_all_holder) LinearLayout mCategoryShowAllHolder;
    @BindView(R.id.settings_category_all) TextView mCategoryShowAll;
    @BindView(R.id.settings_category_all_unseen_indicator) View mMenuUnseenIndicator;

    @BindView(R.id.settings_notifications_title) TextView mNotificationsTitle;
    @BindView(R.id.settings_notifications_options_holder) LinearLayout mNotificationsOptionsHolder;
    @BindView(R.id.settings_notifications_options_icon) ImageView mNotificationsOptionsIcon;
    @BindView(R.id.settings_notifications_options) TextView mNotificationsOptionsLabel;

    @BindView(R.id.settings_look_title) TextView mLookTitle;
    @BindView(R.id.settings_look_font_size_holder) LinearLayout mLookFontSizeHolder;
    @BindView(R.id.settings_look_font_size_icon) ImageView mLookFontSizeIcon;
    @BindView(R.id.settings_look_font_size) TextView mLookFontSize;
    @BindView(R.id.settings_look_dark_mode_holder) LinearLayout mDarkModeHolder;
    @BindView(R.id.settings_look_dark_mode_label) TextView mLookDarkModeLabel;
    @BindView(R.id.settings_look_dark_mode_value) TextView mLookDarkModeValue;

    @BindView(R.id.settings_other_title) TextView mOtherTitle;
    @BindView(R.id.settings_other_tip_holder) LinearLayout mOtherTipHolder;
    @BindView(R.id.settings_other_tip) TextView mOtherTip;
    @BindView(R.id.settings_other_share_holder) LinearLayout mOtherShareHolder;
    @BindView(R.id.settings_other_share) TextView mOtherShare;
    @BindView(R.id.settings_other_rate_holder) LinearLayout mOtherRateHolder;
    @BindView(R.id.settings_other_rate) TextView mOtherRate;
    @BindView(R.id.settings_other_help_holder) LinearLayout mOtherHelpHolder;
    @BindView(R.id.settings_other_help) TextView mOtherHelp;

    @BindView(R.id.settings_sub_title) TextView mOtherSubTitle;
    @BindView(R.id.settings_other_sub_renew_holder) View mOtherSubRenewHolder;
    @BindView(R.id.settings_other_sub_renew) TextView mOtherSubRenew;
    @BindView(R.id.settings_other_show_subs_holder) View mOtherShowSubsHolder;
    @BindView(R.id.settings_other_show_subs_title) TextView mOtherShowSubsTitle;

    @BindView(R.id.settings_developer_holder) View mDeveloperHolder;
    @BindView(R.id.settings_developer_title) TextView mDeveloperTitle;
    @BindView(R.id.settings_developer_refresh_setup) TextView mDeveloperRefreshSetup;
    @BindView(R.id.settings_developer_reset_intro) TextView mDeveloperResetIntro;
    @BindView(R.id.settings_developer_test_article) TextView mDeveloperTestArticle;

    @BindView(R.id.settings_dennik_header_title) TextView mZenriRixTitle;
    @BindView(R.id.settings_mpm_holder) LinearLayout mMpmHolder;
    @BindView(R.id.settings_mpm_label) TextView mMpmLabel;
    @BindView(R.id.settings_mpm_arrow_icon) ImageView mMpmArrow;
    @BindView(R.id.settings_mpm_icon) ImageView mMpmIcon;
    @BindView(R.id.settings_dennik_holder) LinearLayout mDennikHolder;
    @BindView(R.id.settings_dennik_label) TextView mDennikLabel;
    @BindView(R.id.settings_dennik_arrow_icon) ImageView mDennikArrowIcon;
    @BindView(R.id.settings_dennik_icon) ImageView mDennikIcon;

    @BindView(R.id.settings_audio_title) TextView mSettingsAudioTitle;
    @BindView(R.id.settings_audio_auto_delete_holder) View mSettingsAudioAutoDeleteClickHolder;
    @BindView(R.id.settings_audio_auto_delete_label) TextView mSettingsAudioAutoDeleteLabel;
    @BindView(R.id.settings_audio_auto_delete_sublabel) TextView mSettingsAudioAutoDeleteSublabel;
    @BindView(R.id.settings_audio_auto_delete_switch) SwitchCompat mSettingsAudioAutoDeleteSwitch;

    @BindView(R.id.settings_audio_celular_holder) View mSettingsAudioCellularClickHolder;
    @BindView(R.id.settings_audio_celular_label) TextView mSettingsAudioCellularLabel;
    @BindView(R.id.settings_audio_celular_switch) SwitchCompat mSettingsAudioCellularSwitch;

    @BindView(R.id.settings_audio_auto_play_holder) View mSettingsAudioAutoPlayClickHolder;
    @BindView(R.id.settings_audio_auto_play_label) TextView mSettingsAudioAutoPlayLabel;
    @BindView(R.id.settings_audio_auto_play_sublabel) TextView mSettingsAudioAutoPlaySubLabel;
    @BindView(R.id.settings_audio_auto_play_switch) SwitchCompat mSettingsAudioAutoPlaySwitch;

    @BindView(R.id.settings_audio_delete_all_holder) LinearLayout mSettingsAudioDeleteAllHolder;
    @BindView(R.id.settings_audio_delete_all_sublabel) TextView mSettingsAudioDeleteAllSublabel;
    @BindView(R.id.settings_audio_delete_all_label) TextView mSettingsAudioDeleteAllLabel;

    @BindView(R.id.settings_agreements_header_title) TextView mSettingsAgreementsTitle;
    @BindView(R.id.settings_agreements_general_icon) ImageView mSettingsGeneralIcon;
    @BindView(R.id.settings_agreements_general) TextView mSettingsGeneralLabel;
    @BindView(R.id.settings_agreements_personal_icon) ImageView mSettingsPersonalIcon;
    @BindView(R.id.settings_agreements_personal) TextView mSettingsPersonalLabel;

    @BindView(R.id.settings_info) TextView mSettingsInfo;
    @BindView(R.id.settings_copyright) TextView mSettingsCopyright;

    /**
     * Plain separator lines; their only job here is to be recoloured one by one near the end of
     * updateColors.
     */
    @BindView(R.id.divider1) View mDivider1;
    @BindView(R.id.divider2) View mDivider2;
    @BindView(R.id.divider3) View mDivider3;
    @BindView(R.id.divider4) View mDivider4;
    @BindView(R.id.divider5) View mDivider5;
    @BindView(R.id.divider6) View mDivider6;
    @BindView(R.id.divider7) View mDivider7;
    @BindView(R.id.divider8) View mDivider8;
    @BindView(R.id.divider9) View mDivider9;
    @BindView(R.id.divider10) View mDivider10;
    @BindView(R.id.divider11) View mDivider11;
    @BindView(R.id.divider12) View mDivider12;
    @BindView(R.id.divider13) View mDivider13;
    @BindView(R.id.divider14) View mDivider14;
    @BindView(R.id.divider15) View mDivider15;
    @BindView(R.id.divider16) View mDivider16;
    @BindView(R.id.divider17) View mDivider17;
    @BindView(R.id.divider18) View mDivider18;
    @BindView(R.id.divider19) View mDivider19;
    @BindView(R.id.divider20) View mDivider20;
    @BindView(R.id.divider21) View mDivider21;
    @BindView(R.id.divider22) View mDivider22;
    @BindView(R.id.divider23) View mDivider23;
    @BindView(R.id.divider24) View mDivider24;
    @BindView(R.id.divider25) View mDivider25;
    @BindView(R.id.divider26) View mDivider26;
    @BindView(R.id.divider27) View mDivider27;
    @BindView(R.id.divider28) View mDivider28;
    @BindView(R.id.divider29) View mDivider29;

    /**
     * Each COUNT_ value is the number of rows TalkBack is told a section list holds, and each
     * matching POSITION_ value is a row's index in that list; changing a section's rows means
     * keeping both in step.
     */
    private static final int COUNT_AGREEMENTS = 2;
    private static final int COUNT_DEVELOPER = 3;
    private static final int COUNT_DN = 2;
    private static final int COUNT_AUDIO = 4;
    private static final int COUNT_NOTIFICATIONS = 1;
    private static final int COUNT_LOOK = 2;
    private static final int COUNT_OTHER = 4;
    private static final int COUNT_SUB = 2;

    // AGREEMENTS
    private static final int POSITION_AGREEMENTS_GENERAL = 0;
    /**
     * Agreement rows are exposed to TalkBack as links, not buttons, at these indices.
     */
    private static final int POSITION_AGREEMENTS_PERSONAL = 1;

    // DEVELOPER
    private static final int POSITION_DEVELOPER_RESET = 0;
    /**
     * Developer rows only reach TalkBack when onStart makes the developer section visible.
     */
    private static final int POSITION_DEVELOPER_TEST_ARTICLE = 1;
    private static final int POSITION_DEVELOPER_REFRESH = 2;

    // DN
    private static final int POSITION_MPM_APP = 0;
    /**
     * Both rows of this section are announced as links at these indices.
     */
    private static final int POSITION_DN_APP = 1;

    // AUDIO
    private static final int POSITION_AUDIO_AUTO_PLAY = 2;
    /**
     * The audio indices are handed to TalkBackUtils together with the list size computed in
     * showAudioData, either 3 or COUNT_AUDIO.
     */
    private static final int POSITION_AUDIO_AUTO_DELETE = 0;
    private static final int POSITION_AUDIO_CELLULAR = 1;
    private static final int POSITION_AUDIO_DELETE = 3;

    // NOTIFICATIONS
    private static final int POSITION_NOTIFICATIONS_SETTINGS = 0;

    // LOOK
    private static final int POSITION_LOOK_FONT_SIZE = 0;
    private static final int POSITION_LOOK_DARK_MODE = 1;

    // OTHER
    private static final int POSITION_OTHER_FEEDBACK = 0;
    private static final int POSITION_OTHER_SHARE = 1;
    private static final int POSITION_OTHER_RATE = 2;
    private static final int POSITION_OTHER_HELP = 3;

    // SUB
    private static final int POSITION_SUB_SHOW = 0;
    private static final int POSITION_SUB_RESTORE = 1;

    /**
     * Opened in onStart and closed in onStop; showMenuItems, showAudioData and the EventBus
     * handlers all query through it, so they must run while the fragment is started.
     */
    private Realm mRealm;

    /**
     * Request codes passed to the launched subscription and font-size activities; only the
     * font-size one is public.
     */
    private static final int ACTIVITY_SUB = 201;
    public static final int ACTIVITY_FONT_SIZE = 200;

    /**
     * Factory that attaches an empty arguments bundle; the fragment reads no arguments itself.
     */
    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflates and binds the layout, then colours it before filling text, because updateColors
     * also fills the account block through showAccountData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        ButterKnife.bind(this, rootView);

        mScreenTitle.setText(R.string.settings_title);

        // The menu holder is still empty here, so the per-row loop in updateColors does nothing;
        // rows built later are tinted by showMenuItems.
        updateColors();
        updateData();

        return rootView;
    }

    /**
     * Runs before onResume, so the Realm is open by the time onResume builds the menu and
     * registers for sticky events that read it.
     */
    @Override
    public void onStart() {
        super.onStart();

        // A fresh instance each start, matched by the close in onStop.
        mRealm = Realm.getDefaultInstance();

        // Switch states and the delete-all row are reloaded from preferences and the Realm each
        // time the screen is started.
        showAudioData();

        // The developer section is shown only while the developer-mode flag is set, and is
        // rechecked on every start.
        mDeveloperHolder.setVisibility(BaseApplication.getInstance().getSharedPrefsData().isDeveloperMode() ? View.VISIBLE : View.GONE);
    }

    /**
     * Closes the Realm opened in onStart and drops the menu rows built from it, so no row stays
     * bound to Realm objects after the instance is closed.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (mRealm != null) {
            mRealm.close();
        }

        // onResume rebuilds these rows through showMenuItems on the next return to the screen.
        mMenuHolder.removeAllViews();
    }

    /**
     * Refreshes account text, menu rows and TalkBack labels on every return, since login state,
     * menu data or strings may have changed while away.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Login state can change on the profile or login screens, so this is redone each time.
        showAccountData();
        showMenuItems();
        updateTalkBack();

        // Registering here delivers any pending sticky SetupMenuLoaded or AudioDownloadStateChange
        // event at once, after the menu above has already been built.
        EventBus.getDefault().register(this);
    }

    /**
     * Paired with the register call in onResume, so handlers only run while the fragment is
     * resumed.
     */
    @Override
    public void onPause() {
        super.onPause();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Logged-in users go to their profile; everyone else is sent to the login flow owned by
     * MainActivity.
     */
    @OnClick(R.id.settings_account_holder)
    void onAccountClick() {
        if (BaseApplication.getInstance().isUserLoggedIn()) {
            ProfileActivity.startActivity(getBaseActivity(), MainActivity.ACTIVITY_PROFILE);
        } else {
            // Assumes the host is MainActivity, since only it provides openLogin.
            final MainActivity activity = (MainActivity)getBaseActivity();
            activity.openLogin();
        }
    }

    /**
     * Opens the subscription screen and waits for its result under ACTIVITY_SUB.
     */
    @OnClick(R.id.settings_account_sub_button)
    void onSubscriptionButtonClick() {
        SubscriptionLauncherActivity.startActivity(getBaseActivity(), false, ACTIVITY_SUB);
    }

    /**
     * Opens the full category list; the row is only visible when showMenuItems finds hidden
     * categories.
     */
    @OnClick(R.id.settings_category_all_holder)
    void onShowAllCategoriesClick() {
        AllCategoriesActivity.startActivity(getBaseActivity());
    }

    @OnClick(R.id.settings_notifications_options_holder)
    void onNotificationOptionsClick() {
        NotificationSettingsActivity.startActivity(getBaseActivity());
    }

    /**
     * Starts the font-size screen from the host activity with ACTIVITY_FONT_SIZE, so the result
     * goes to the activity rather than this fragment.
     */
    @OnClick(R.id.settings_look_font_size_holder)
    void onFontSizeClick() {
        // getContext must be an AppCompatActivity here, otherwise this cast fails.
        FontSizeActivity.startActivity(((AppCompatActivity)getContext()), ACTIVITY_FONT_SIZE);
    }

    /**
     * Shows a single-choice dialog with three options whose indices map to stored night-mode
     * flags: 0 dark on, 1 dark off, 2 automatic.
     */
    @OnClick(R.id.settings_look_dark_mode_holder)
    void onDarkModeClick() {
        // Pre-selects the option matching the saved state; for example automatic mode selects 2
        // whatever the dark flag holds, and a manual dark mode selects 0.
        int current;
        // Automatic takes priority over the dark flag, matching how showNightModeRow reads the
        // same two values.
        if (BaseApplication.getInstance().getSharedPrefsData().isNightModeAutomatic()) {
            current = 2;
        } else {
            current = (BaseApplication.getInstance().getSharedPrefsData().isDarkModeActive()) ? 0 : 1;
        }

        // Item order must stay in step with the indices tested in onSelection below.
        List<String> items = new ArrayList<>();
        items.add(getString(R.string.settings_dark_mode_dark_on));
        items.add(getString(R.string.settings_dark_mode_dark_off));
        // The third option has the same meaning either way; only its label differs, depending on
        // whether the system offers its own dark mode.
        if (DarkModeUtils.isSystemWithDarkMode()) {
            items.add(getString(R.string.settings_dark_mode_auto_system));//auto - system
        } else {
            items.add(getString(R.string.settings_dark_mode_auto_clock));//auto - clock
        }

        // The selection callback runs as soon as an item is picked; returning true keeps that
        // choice as the selection.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(R.string.settings_dark_mode)
                .items(items)
                .itemsCallbackSingleChoice(current, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // Choosing a fixed mode clears the automatic flag, so a later automatic
                        // check cannot override the manual choice.
                        if (which == 0) {
                            BaseApplication.getInstance().getSharedPrefsData().saveNightMode(true);
                            BaseApplication.getInstance().getSharedPrefsData().saveNightModeAutomatic(false);
                        } else if (which == 1) {
                            BaseApplication.getInstance().getSharedPrefsData().saveNightMode(false);
                            BaseApplication.getInstance().getSharedPrefsData().saveNightModeAutomatic(false);
                        } else if (which == 2) {
                            BaseApplication.getInstance().getSharedPrefsData().saveNightModeAutomatic(true);
                            BaseApplication.getInstance().getSharedPrefsData().changeNightModeIfAutomatic(getContext());
                        }

                        // The host recolours itself after the preference change, and the row text
                        // is then refreshed so the value label matches the new choice.
                        BaseActivity activity = ((BaseActivity)getActivity());
                        activity.changeNightModeColors();

                        showNightModeRow();
                        return true;
                    }
                })
                .positiveText(R.string._set);

        // The dialog is tinted before build so it follows the current light or dark palette.
        ColoringUtils.tintDialog(builder);

        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Sends feedback with no extra top text; the body is still built from device and purchase
     * details by sendHelpEmail.
     */
    @OnClick(R.id.settings_other_tip_holder)
    void onTipClick() {
        sendHelpEmail(getBaseActivity(), getString(R.string.settings_email_feedback_subject), "app@publisher.example", null);
    }

    /**
     * Shares a plain-text store link through the system chooser, so the user picks the target app
     * each time.
     */
    @OnClick(R.id.settings_other_share_holder)
    void onShareHolder() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String url = "https://play.google.com/store/apps/details?id=sk.zenririx.zenririx";
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(shareIntent, getString(R.string._share_app)));
    }

    /**
     * Opens the store listing for this app's package id.
     */
    @OnClick(R.id.settings_other_rate_holder)
    void onRateHolder() {
        GooglePlayReviewManager.openGooglePlay(getBaseActivity(), "sk.zenririx.zenririx");
    }

    /**
     * Same email flow as feedback, differing only in subject and recipient.
     */
    @OnClick(R.id.settings_other_help_holder)
    void onHelpClick() {
        sendHelpEmail(getBaseActivity(), getString(R.string.settings_other_help_email_subject), "info@publisher.example", null);
    }

    /**
     * Leaves the app for the store's subscription management page.
     */
    @OnClick(R.id.settings_other_show_subs_holder)
    void onShowSubsClick() {
        InAppPurchase.showSubscriptionsInGooglePlay(getBaseActivity());
    }

    /**
     * Restores purchases only when the billing client reports it is ready; otherwise the tap is
     * silently ignored.
     */
    @OnClick(R.id.settings_other_sub_renew_holder)
    void onSubRenewClick() {
        if (BaseApplication.getInstance().billingClient.isReady()) {
            InAppPurchase.handleSubscriptionRestore(getBaseActivity());
        }
    }

    @OnClick(R.id.settings_dennik_holder)
    void onDennikClick() {
        UrlOpener.openRegularUrlInBrowser(getBaseActivity(), "https://www.publisher.example");
    }

    /**
     * Opens the companion app through its custom URL scheme when it is installed, otherwise sends
     * the user to its store page.
     */
    @OnClick(R.id.settings_mpm_holder)
    void onMpmClick() {
        // Installation is tested with isPackageExisted, which asks the PackageManager for the
        // package.
        if (isPackageExisted("com.zenririx.android.minutapominute")) {
            UrlOpener.openRegularUrlInBrowser(getBaseActivity(), "minuta://open");
        } else {
            GooglePlayReviewManager.openGooglePlay(getBaseActivity(), "com.zenririx.android.minutapominute");
        }
    }

    /**
     * Developer action that logs out and clears the flags marking the login launcher, subscription
     * launcher and notification dialog as already shown, then asks MainActivity to run its login
     * process again.
     */
    @OnClick(R.id.settings_developer_reset_intro)
    void onDeveloperResetIntro() {
        // Logout and flag resets must come before showLoginProcessIfNeeded, which decides from
        // these same values what to show.
        BaseApplication.getInstance().getAppData().logout();
        BaseApplication.getInstance().getSharedPrefsData().setLoginLauncherWasOpened(false);
        BaseApplication.getInstance().getSharedPrefsData().setSubscriptionLauncherOpened(false);
        BaseApplication.getInstance().getSharedPrefsData().setNotificationDialogOpened(false);
        ((MainActivity)getBaseActivity()).showLoginProcessIfNeeded();
    }

    /**
     * Developer action that asks SetupService to load setup data again regardless of its normal
     * schedule.
     */
    @OnClick(R.id.settings_developer_refresh_setup)
    void onDeveloperRefreshSetup() {
        SetupService.forceLoad(getBaseActivity());
    }

    /**
     * Developer action that opens the post whose id is stored as the test post id, first setting
     * that post's reload flag if it is stored locally.
     */
    @OnClick(R.id.settings_developer_test_article)
    void onDeveloperTestArticle() {
        // An empty or missing id means nothing happens at all.
        String id = BaseApplication.getInstance().getSharedPrefsData().getTestPostId();

        if (!TextUtils.isEmpty(id)) {
            // Uses its own Realm instance, closed right after the write, instead of the fragment's
            // field.
            Realm realm = Realm.getDefaultInstance();
            Post post = Post.find(realm, id);

            // The post may not be stored yet; the article screen is opened by id either way.
            if (post != null) {
                realm.beginTransaction();
                post.reload = true;
                realm.commitTransaction();
            }
            realm.close();

            ArticleDetailActivity.startActivity(getBaseActivity(), id, null);
        }
    }

    /**
     * Confirms before deleting every downloaded audio file, then refreshes the audio section and
     * the Android Auto downloads list.
     */
    @OnClick(R.id.settings_audio_delete_all_holder)
    void onAudioDeleteAllClick() {
        new MaterialDialog.Builder(getBaseActivity())
                .title(R.string.audio_delete_all_title)
                .content(R.string.audio_delete_all_message)
                .positiveText(R.string.settings_audio_delete_all)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // After deletion showAudioData finds no downloads, so it hides the
                        // delete-all row and lowers the TalkBack list size to 3.
                        PostAudioDownload.deleteAllAudio();
                        showAudioData();

                        // Posted on the main thread so the Android Auto browser service rebuilds
                        // its downloads list without the deleted files.
                        BaseApplication.postOnMain(new AndroidAutoBrowserService.AudioAndroidAutoDownloadsListRefresh());

                        // The base callback is still called after the custom work.
                        super.onPositive(dialog);
                    }
                })
                .autoDismiss(true)
                .cancelable(true)
                .show();
    }

    /**
     * Both agreement rows open fixed web pages in the external browser.
     */
    @OnClick(R.id.settings_agreements_general_holder)
    void onGeneralAgreementsClick() {
        UrlOpener.openRegularUrlInBrowser(getBaseActivity(), "https://publisher.example/vseobecne-obchodne-podmienky/");
    }

    @OnClick(R.id.settings_agreements_personal_holder)
    void onPersonalAgreementsClick() {
        UrlOpener.openRegularUrlInBrowser(getBaseActivity(), "https://publisher.example/podmienky-spracuvania-osobnych-udajov/");
    }

    /**
     * Sticky so a menu load that finished while the screen was away is still handled when onResume
     * registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSetupMenuLoaded(SetupService.SetupMenuLoaded info) {
        // The refresh is skipped while a write transaction is open, for example mid-click in a
        // menu row.
        if (!mRealm.isInTransaction()) {
            mRealm.refresh();
        }

        // Rebuilds rows from the refreshed data so new names and unseen markers appear.
        showMenuItems();

        // refresh unread indicator and talk back in main activity
        MainActivity activity = (MainActivity)getBaseActivity();
        // The host's unread badge and its TalkBack text read the same Realm data, so they are
        // refreshed here too; the host must be MainActivity.
        activity.refreshUnreadMenuIndicator(mRealm);
        activity.updateTalkBack(mRealm);

        // Removing the sticky event stops it from being delivered again on the next onResume
        // registration.
        EventBus.getDefault().removeStickyEvent(info);
    }

    /**
     * Any audio download state change rebuilds the audio section, then the sticky event is removed
     * so it is not replayed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onDownloadStateChange(AudioDownloader.AudioDownloadStateChange result) {
        showAudioData();
        EventBus.getDefault().removeStickyEvent(result);
    }

    /**
     * Lets the host scroll the settings list back to its first row.
     */
    public void scrollToTop() {
        mScrollView.smoothScrollTo(0, 0);
    }

    /**
     * Fills the account block from the subscription data and login state and sets its TalkBack
     * label; called from updateColors and from onResume.
     */
    public void showAccountData() {
        SubscriptionsData subscriptionsData = BaseApplication.getInstance().getSubscriptionsData();

        // The highlight background is picked for the active theme, so this must run again after a
        // theme change, which updateColors does.
        int backgroundResourceId = (BaseApplication.getInstance().isDarkModeActive()) ? R.drawable.bckg_highlight_selector_dark : R.drawable.bckg_highlight_selector;
        mAccountHolder.setBackgroundResource(backgroundResourceId);

        // The duration label is shown whether or not a user is logged in.
        mAccountInfo.setText(subscriptionsData.getSubscriptionDurationLabel(getBaseActivity()));

        // Logged-in users see their email or name and get a label combining it with the
        // subscription info, joined by " . " and wrapped in the logged-as string.
        if (BaseApplication.getInstance().isUserLoggedIn()){
            DennikUser user = BaseApplication.getInstance().getLoggedUser();

            mAccountName.setText(user.getEmailOrName());

            String accessibilityInfo = mAccountName.getText() + " . " + mAccountInfo.getText();
            accessibilityInfo = getString(R.string.accessibility_logged_as, accessibilityInfo);
            TalkBackUtils.setViewAsButton(mAccountHolder, accessibilityInfo);
        } else {
            // Logged-out users see the login prompt and the subscription button is made visible;
            // this branch does not hide it again.
            mAccountName.setText(R.string.settings_login);
            mAccountSubButton.setVisibility(View.VISIBLE);

            TalkBackUtils.setViewAsButton(mAccountHolder, mAccountName.getText().toString());
        }

        ColoringUtils.tintTextNormal(mAccountName);
        ColoringUtils.tintBlackIcon(mAccountIcon);
        // The subscription data decides the button's text.
        subscriptionsData.showSubscriptionButtonLabel(mAccountSubButton);
    }

    /**
     * Sets fixed header, app and info texts once per view creation.
     */
    private void updateData() {
        mZenriRixTitle.setText("Daily Publisher");
        mMpmLabel.setText(getString(R.string.settings_minuta_app, "Minúta po minúte"));
        mDennikLabel.setText("Publisher.example");

        mMpmIcon.setImageResource(R.drawable.ic_logo_mpm);

        // The version text is passed into the settings_info format string.
        mSettingsInfo.setText(getString(R.string.settings_info, "3.2.0"));
        mSettingsCopyright.setText(getString(R.string.settings_copyright, Calendar.getInstance().get(Calendar.YEAR)));

        // The dark-mode value label is set here for the first time; the dialog callback keeps it
        // current afterwards.
        showNightModeRow();
    }

    /**
     * Applies theme colours, ripples and switch tints to every static view and to any menu rows
     * already present; refreshColors calls it again after a theme change.
     */
    private void updateColors() {
        ColoringUtils.tintScreenBackground(mHolder);
        ColoringUtils.tintTextNormal(mScreenTitle);

        ColoringUtils.tintTextNeutral90(mAccountTitle);
        ColoringUtils.tintTextNeutral90(mAccountInfo);

        ColoringUtils.tintTextNormal(mCategoriesTitle);

        // Only rows currently in mMenuHolder are recoloured; rows created later by showMenuItems
        // tint themselves.
        int childes = mMenuHolder.getChildCount();
        for (int i = 0; i < childes; i++) {
            // Every child must be a LinearLayout inflated from the menu item layout, since each
            // one is cast and searched for those four ids.
            LinearLayout holder = (LinearLayout)mMenuHolder.getChildAt(i);

            TextView label = holder.findViewById(R.id.settings_menu_item);
            View indicator = holder.findViewById(R.id.settings_menu_item_unseen_indicator);
            ImageView icon = holder.findViewById(R.id.settings_menu_item_arrow);
            View divider = holder.findViewById(R.id.divider);

            ColoringUtils.tintTextNormal(label);
            ColoringUtils.ripple(holder);
            ColoringUtils.tintUnseenIndicator(indicator);
            ColoringUtils.tintDivider(divider);
            ColoringUtils.tintNeutral80Icon(icon);
        }

        // The indicator next to All categories is tinted separately because it is not part of any
        // menu row.
        ColoringUtils.tintUnseenIndicator(mMenuUnseenIndicator);

        ColoringUtils.tintTextRedWhite(mCategoryShowAll);
        ColoringUtils.ripple(mCategoryShowAllHolder);

        ColoringUtils.tintTextNormal(mNotificationsTitle);
        ColoringUtils.ripple(mNotificationsOptionsHolder);
        ColoringUtils.tintTextNormal(mNotificationsOptionsLabel);
        ColoringUtils.tintNeutral80Icon(mNotificationsOptionsIcon);

        ColoringUtils.tintTextNormal(mLookTitle);

        ColoringUtils.ripple(mLookFontSizeHolder);
        ColoringUtils.tintTextNormal(mLookFontSize);
        ColoringUtils.tintNeutral80Icon(mLookFontSizeIcon);

        ColoringUtils.ripple(mDarkModeHolder);
        ColoringUtils.tintTextNormal(mLookDarkModeLabel);
        ColoringUtils.tintTextRedWhite(mLookDarkModeValue);

        ColoringUtils.tintTextNormal(mOtherTitle);

        ColoringUtils.tintTextNormal(mOtherTip);
        ColoringUtils.ripple(mOtherTipHolder);

        ColoringUtils.tintTextNormal(mOtherShare);
        ColoringUtils.ripple(mOtherShareHolder);

        ColoringUtils.tintTextNormal(mOtherRate);
        ColoringUtils.ripple(mOtherRateHolder);

        ColoringUtils.tintTextNormal(mOtherHelp);
        ColoringUtils.ripple(mOtherHelpHolder);

        ColoringUtils.tintTextNormal(mOtherSubTitle);
        ColoringUtils.tintTextNormal(mOtherSubRenew);
        ColoringUtils.ripple(mOtherSubRenewHolder);
        ColoringUtils.tintTextNormal(mOtherShowSubsTitle);
        ColoringUtils.ripple(mOtherShowSubsHolder);

        ColoringUtils.tintTextNormal(mZenriRixTitle);

        ColoringUtils.ripple(mDennikHolder);
        ColoringUtils.tintTextNormal(mDennikLabel);

        ColoringUtils.tintNeutral80Icon(mDennikArrowIcon);

        ColoringUtils.ripple(mMpmHolder);
        ColoringUtils.tintTextNormal(mMpmLabel);
        ColoringUtils.tintNeutral80Icon(mMpmArrow);

        ColoringUtils.tintTextNormal(mDeveloperTitle);
        ColoringUtils.tintTextNormal(mDeveloperRefreshSetup);
        ColoringUtils.tintTextNormal(mDeveloperResetIntro);
        ColoringUtils.tintTextNormal(mDeveloperTestArticle);
        ColoringUtils.ripple(mDeveloperRefreshSetup);
        ColoringUtils.ripple(mDeveloperResetIntro);
        ColoringUtils.ripple(mDeveloperTestArticle);

        ColoringUtils.tintTextNeutral90(mSettingsInfo);
        ColoringUtils.tintTextNeutral90(mSettingsCopyright);

        // The subscription button gets the red button style, unlike the other rows, which only get
        // text tint and ripple.
        ColoringUtils.tintRedButton(mAccountSubButton);


        // audio
        ColoringUtils.tintTextNormal(mSettingsAudioTitle);
        ColoringUtils.tintTextNormal(mSettingsAudioAutoDeleteLabel);
        ColoringUtils.tintTextNeutral90(mSettingsAudioAutoDeleteSublabel);
        ColoringUtils.tintSwitch(mSettingsAudioAutoDeleteSwitch);

        ColoringUtils.tintTextNormal(mSettingsAudioCellularLabel);
        ColoringUtils.tintSwitch(mSettingsAudioCellularSwitch);

        ColoringUtils.tintTextNormal(mSettingsAudioAutoPlayLabel);
        ColoringUtils.tintTextNeutral90(mSettingsAudioAutoPlaySubLabel);
        ColoringUtils.tintSwitch(mSettingsAudioAutoPlaySwitch);

        ColoringUtils.ripple(mSettingsAudioDeleteAllHolder);
        ColoringUtils.tintTextRedWhite(mSettingsAudioDeleteAllSublabel);
        ColoringUtils.tintTextRedWhite(mSettingsAudioDeleteAllLabel);

        ColoringUtils.ripple(mSettingsAudioAutoDeleteClickHolder);
        ColoringUtils.ripple(mSettingsAudioCellularClickHolder);
        ColoringUtils.ripple(mSettingsAudioAutoPlayClickHolder);

        ColoringUtils.tintTextNormal(mSettingsAgreementsTitle);
        ColoringUtils.tintTextNormal(mSettingsGeneralLabel);
        ColoringUtils.tintNeutral80Icon(mSettingsGeneralIcon);
        ColoringUtils.tintTextNormal(mSettingsPersonalLabel);
        ColoringUtils.tintNeutral80Icon(mSettingsPersonalIcon);

        // dividers
        ColoringUtils.tintDivider(mDivider1);
        // All twenty-nine dividers get the same divider colour; a divider added to the layout must
        // also get a field and a line here.
        ColoringUtils.tintDivider(mDivider2);
        ColoringUtils.tintDivider(mDivider3);
        ColoringUtils.tintDivider(mDivider4);
        ColoringUtils.tintDivider(mDivider5);
        ColoringUtils.tintDivider(mDivider6);
        ColoringUtils.tintDivider(mDivider7);
        ColoringUtils.tintDivider(mDivider8);
        ColoringUtils.tintDivider(mDivider9);
        ColoringUtils.tintDivider(mDivider10);
        ColoringUtils.tintDivider(mDivider11);
        ColoringUtils.tintDivider(mDivider12);
        ColoringUtils.tintDivider(mDivider13);
        ColoringUtils.tintDivider(mDivider14);
        ColoringUtils.tintDivider(mDivider15);
        ColoringUtils.tintDivider(mDivider16);
        ColoringUtils.tintDivider(mDivider17);
        ColoringUtils.tintDivider(mDivider18);
        ColoringUtils.tintDivider(mDivider19);
        ColoringUtils.tintDivider(mDivider20);
        ColoringUtils.tintDivider(mDivider21);
        ColoringUtils.tintDivider(mDivider22);
        ColoringUtils.tintDivider(mDivider23);
        ColoringUtils.tintDivider(mDivider24);
        ColoringUtils.tintDivider(mDivider25);
        ColoringUtils.tintDivider(mDivider26);
        ColoringUtils.tintDivider(mDivider27);
        ColoringUtils.tintDivider(mDivider28);
        ColoringUtils.tintDivider(mDivider29);

        // Account data is filled last and any failure is reported to Crashlytics, so a problem
        // there does not break the colouring done above.
        try {
            showAccountData();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Shows the current dark-mode choice using the same three labels as the dialog, then marks the
     * row for TalkBack as a picker at index 1.
     */
    private void showNightModeRow() {
        // As in onDarkModeClick, automatic mode wins over the stored dark flag.
        if (BaseApplication.getInstance().getSharedPrefsData().isNightModeAutomatic()) {
            if (DarkModeUtils.isSystemWithDarkMode()) {
                mLookDarkModeValue.setText(R.string.settings_dark_mode_auto_system);
            } else {
                mLookDarkModeValue.setText(R.string.settings_dark_mode_auto_clock);
            }
        } else {
            if (BaseApplication.getInstance().getSharedPrefsData().isDarkModeActive()) {
                mLookDarkModeValue.setText(R.string.settings_dark_mode_dark_on);
            } else {
                mLookDarkModeValue.setText(R.string.settings_dark_mode_dark_off);
            }
        }

        // The picker text pairs the row label with the value just set, so this call must come
        // after the value label is updated.
        TalkBackUtils.setViewAsPicker(mDarkModeHolder, mLookDarkModeLabel.getText().toString(), mLookDarkModeValue.getText().toString(), 1);
    }

    /**
     * Reloads the three audio switches from preferences, wires row taps and switch changes, and
     * shows or hides the delete-all row, all from mRealm and the stored preferences.
     */
    private void showAudioData() {
        // States are set before listeners are attached, so on the first call no listener writes
        // these values back; on later calls the old listeners are still attached but only fire
        // when a state really changes.
        mSettingsAudioAutoDeleteSwitch.setChecked(BaseApplication.getInstance().getSharedPrefsData().isAudioAutoDeleteEnabled());
        mSettingsAudioCellularSwitch.setChecked(BaseApplication.getInstance().getSharedPrefsData().isAudioDownloadOnCellularEnabled());
        mSettingsAudioAutoPlaySwitch.setChecked(BaseApplication.getInstance().getSharedPrefsData().isAudioAutoPlayEnabled());

        // Tapping a whole row only flips its switch; saving happens in the switch's own change
        // listener below, so both paths persist the same way.
        mSettingsAudioAutoDeleteClickHolder.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                boolean value = !mSettingsAudioAutoDeleteSwitch.isChecked();
                mSettingsAudioAutoDeleteSwitch.setChecked(value);
            }
        });

        mSettingsAudioCellularClickHolder.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                boolean value = !mSettingsAudioCellularSwitch.isChecked();
                mSettingsAudioCellularSwitch.setChecked(value);
            }
        });

        mSettingsAudioAutoPlayClickHolder.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                boolean value = !mSettingsAudioAutoPlaySwitch.isChecked();
                mSettingsAudioAutoPlaySwitch.setChecked(value);
            }
        });

        // Each change updates the TalkBack state of the row first, then stores the new value, so
        // the switch is the one place that writes the preference.
        mSettingsAudioAutoPlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                TalkBackUtils.onSwitchCheckChange(mSettingsAudioAutoPlaySwitch, mSettingsAudioAutoPlayClickHolder, mSettingsAudioAutoPlayLabel.getText().toString(), POSITION_AUDIO_AUTO_PLAY);
                BaseApplication.getInstance().getSharedPrefsData().setAudioAutoPlayEnabled(b);
            }
        });
        TalkBackUtils.setViewAsSwitch(mSettingsAudioAutoPlaySwitch, mSettingsAudioAutoPlayClickHolder, mSettingsAudioAutoPlayLabel.getText().toString(), POSITION_AUDIO_AUTO_PLAY);

        mSettingsAudioAutoDeleteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The auto-delete label for TalkBack joins the main label and the sublabel with a
                // space.
                TalkBackUtils.onSwitchCheckChange(mSettingsAudioAutoDeleteSwitch, mSettingsAudioAutoDeleteClickHolder, mSettingsAudioAutoDeleteLabel.getText() + " " + mSettingsAudioAutoDeleteSublabel.getText(), POSITION_AUDIO_AUTO_DELETE);

                BaseApplication.getInstance().getSharedPrefsData().setAudioAutoDeleteEnabled(b);
            }
        });
        TalkBackUtils.setViewAsSwitch(mSettingsAudioAutoDeleteSwitch, mSettingsAudioAutoDeleteClickHolder, mSettingsAudioAutoDeleteLabel.getText() + " " + mSettingsAudioAutoDeleteSublabel.getText(), POSITION_AUDIO_AUTO_DELETE);

        // cellular
        mSettingsAudioCellularSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                TalkBackUtils.onSwitchCheckChange(mSettingsAudioCellularSwitch, mSettingsAudioCellularClickHolder, mSettingsAudioCellularLabel.getText().toString(), POSITION_AUDIO_CELLULAR);
                BaseApplication.getInstance().getSharedPrefsData().setAudioDownloadOnCellularEnabled(b);
            }
        });
        TalkBackUtils.setViewAsSwitch(mSettingsAudioCellularSwitch, mSettingsAudioCellularClickHolder, mSettingsAudioCellularLabel.getText().toString(), POSITION_AUDIO_CELLULAR);

        // list size depends on whether the delete row is shown
        int count = 3;
        // With no downloads the delete-all row is hidden and the list holds 3 rows; with downloads
        // it shows the total size and the list grows to COUNT_AUDIO, 4.
        if (PostAudioDownload.getDownloadedAudio(mRealm).isEmpty()) {
            mSettingsAudioDeleteAllHolder.setVisibility(View.GONE);
        } else {
            mSettingsAudioDeleteAllHolder.setVisibility(View.VISIBLE);

            mSettingsAudioDeleteAllSublabel.setText(PostAudioDownload.getAllAudioSize(getBaseActivity()));
            // Only when this row is visible does it get a TalkBack role, at POSITION_AUDIO_DELETE.
            count = COUNT_AUDIO;
            TalkBackUtils.setViewAsButton(mSettingsAudioDeleteAllHolder, mSettingsAudioDeleteAllLabel.getText() + " " + mSettingsAudioDeleteAllSublabel.getText(), POSITION_AUDIO_DELETE);
        }

        // The audio section container is found by id inside mHolder and told how many rows it
        // holds.
        View cell = mHolder.findViewById(R.id.settings_audio);
        TalkBackUtils.setHolderAsList(cell, count, false);
    }

    /**
     * Public entry point for re-applying theme colours from outside the fragment.
     */
    public void refreshColors() {
        updateColors();
    }

    /**
     * Returns true when the PackageManager can describe the package and false when it reports the
     * name as not found; the returned info itself is ignored.
     */
    public boolean isPackageExisted(String targetPackage){
        PackageManager pm = getBaseActivity().getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(targetPackage, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    /**
     * Rebuilds the category rows from Realm, each with tint, click handling and an unseen marker,
     * then updates the All categories row and its indicator.
     */
    private void showMenuItems() {
        // Returns early before onStart has opened the Realm.
        if (mRealm == null) return;

        // The number of menu items shown is capped by the menu count stored in preferences.
        RealmResults<Menu> items = Menu.getSettingsMenu(mRealm, BaseApplication.getInstance().getSharedPrefsData().getMenuCount());

        // Clears old rows first so repeated calls, from onResume, from the setup event or after a
        // failed click, never duplicate rows.
        mMenuHolder.removeAllViews();

        // The list size given to TalkBack counts only these menu rows.
        TalkBackUtils.setHolderAsList(mMenuHolder, items.size(), false);

        LayoutInflater inflater = LayoutInflater.from(getBaseActivity());
        for (int i = 0; i < items.size(); i++) {
            final Menu menuItem = items.get(i);

            // Inflated without a parent, so the row's own layout params are ignored until addView
            // attaches it to mMenuHolder.
            LinearLayout holder = (LinearLayout)inflater.inflate(R.layout.listitem_settings_menu_item, null);
            TextView title = holder.findViewById(R.id.settings_menu_item);
            View indicator = holder.findViewById(R.id.settings_menu_item_unseen_indicator);
            View divider = holder.findViewById(R.id.divider);
            ImageView arrow = holder.findViewById(R.id.settings_menu_item_arrow);

            title.setText(menuItem.getName());
            // A click marks the item seen inside a write transaction and then opens it; any
            // failure cancels an open transaction, is recorded, and the rows are rebuilt so the
            // screen reflects the stored state.
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // markAsSeen writes to the managed object, so it needs the surrounding
                        // transaction on this same Realm.
                        mRealm.beginTransaction();
                        menuItem.markAsSeen();
                        mRealm.commitTransaction();

                        menuItem.openMenuItem(getBaseActivity());
                    } catch (Exception e) {
                        // The transaction is cancelled only if it is still open, since the failure
                        // may have come from openMenuItem after the commit.
                        if (mRealm != null && mRealm.isInTransaction()) {
                            mRealm.cancelTransaction();
                        }
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);

                        // Rebuilding redraws the rows from the stored state after the failed
                        // attempt.
                        showMenuItems();
                    }
                }
            });

            ColoringUtils.tintTextNormal(title);
            ColoringUtils.ripple(holder);
            ColoringUtils.tintUnseenIndicator(indicator);
            ColoringUtils.tintDivider(divider);
            ColoringUtils.tintNeutral80Icon(arrow);

            // icon
            indicator.setVisibility((menuItem.isSeen()) ? View.GONE : View.VISIBLE);

            // talk back
            String item = title.getText().toString();
            // Unseen items get ". " and the unseen phrase appended to their TalkBack label; for
            // example a row named News is read as "News. " followed by that phrase.
            if (!menuItem.isSeen()) {
                item = item + ". ";
                item = item + getString(R.string.accessibility_menu_item_is_unseen);
            }

            // The loop index i gives each row its position in the TalkBack list.
            TalkBackUtils.setViewAsButton(holder, item, i);
            mMenuHolder.addView(holder);
        }

        // This indicator tells whether some unread item is hidden behind All categories, not one
        // of the rows shown.
        boolean isUnread = Menu.containsHiddenUnreadMenuItem(mRealm);
        mMenuUnseenIndicator.setVisibility((isUnread) ? View.VISIBLE : View.GONE);

        // show all menu, allow always
        TalkBackUtils.setViewAsButton(mCategoryShowAllHolder, mCategoryShowAll.getText().toString(), items.size());

        // show "All categories" only when some menu items are hidden
        boolean addAllCategories = Menu.containsHiddenMenuItem(mRealm);
        // The row's TalkBack index is set to items.size() above, placing it right after the last
        // menu row, for example index 5 after five rows, even while hidden.
        mCategoryShowAllHolder.setVisibility((addAllCategories) ? View.VISIBLE : View.GONE);
    }

    /**
     * Gives each static section its TalkBack list size and each row its role, label and index; the
     * audio section is set up in showAudioData and the menu in showMenuItems.
     */
    private void updateTalkBack() {
        // account
        TalkBackUtils.setViewAsButton(mAccountSubButton, mAccountSubButton.getText().toString());

        // notifications
        View cell = mHolder.findViewById(R.id.settings_notifications);
        // Each section container is found by id inside mHolder and paired with its COUNT_
        // constant; every row gets the matching POSITION_ index.
        TalkBackUtils.setHolderAsList(cell, COUNT_NOTIFICATIONS, false);
        TalkBackUtils.setViewAsButton(mNotificationsOptionsHolder, mNotificationsOptionsLabel.getText().toString(), POSITION_NOTIFICATIONS_SETTINGS);

        // look
        cell = mHolder.findViewById(R.id.settings_look);
        TalkBackUtils.setHolderAsList(cell, COUNT_LOOK, false);
        TalkBackUtils.setViewAsButton(mLookFontSizeHolder, mLookFontSize.getText().toString(), POSITION_LOOK_FONT_SIZE);

        // sub
        cell = mHolder.findViewById(R.id.settings_sub);
        TalkBackUtils.setHolderAsList(cell, COUNT_SUB, false);
        TalkBackUtils.setViewAsButton(mOtherShowSubsHolder, mOtherShowSubsTitle.getText().toString(), POSITION_SUB_SHOW);
        TalkBackUtils.setViewAsButton(mOtherSubRenewHolder, mOtherSubRenew.getText().toString(), POSITION_SUB_RESTORE);

        // other
        cell = mHolder.findViewById(R.id.settings_other);
        TalkBackUtils.setHolderAsList(cell, COUNT_OTHER, false);
        TalkBackUtils.setViewAsButton(mOtherTipHolder, mOtherTip.getText().toString(), POSITION_OTHER_FEEDBACK);
        TalkBackUtils.setViewAsButton(mOtherShareHolder, mOtherShare.getText().toString(), POSITION_OTHER_SHARE);
        TalkBackUtils.setViewAsButton(mOtherRateHolder, mOtherRate.getText().toString(), POSITION_OTHER_RATE);
        TalkBackUtils.setViewAsButton(mOtherHelpHolder, mOtherHelp.getText().toString(), POSITION_OTHER_HELP);

        // developer
        cell = mHolder.findViewById(R.id.settings_developer);
        TalkBackUtils.setHolderAsList(cell, COUNT_DEVELOPER, false);
        TalkBackUtils.setViewAsButton(mDeveloperResetIntro, mDeveloperResetIntro.getText().toString(), POSITION_DEVELOPER_RESET);
        TalkBackUtils.setViewAsButton(mDeveloperTestArticle, mDeveloperTestArticle.getText().toString(), POSITION_DEVELOPER_TEST_ARTICLE);
        TalkBackUtils.setViewAsButton(mDeveloperRefreshSetup, mDeveloperRefreshSetup.getText().toString(), POSITION_DEVELOPER_REFRESH);

        // dennik n
        cell = mHolder.findViewById(R.id.settings_dennik);
        // Only this section gets the header text as the container's own content description.
        cell.setContentDescription(mZenriRixTitle.getText());
        TalkBackUtils.setHolderAsList(cell, COUNT_DN, false);
        TalkBackUtils.setViewAsLink(mMpmHolder, mMpmLabel.getText().toString(), POSITION_MPM_APP);
        TalkBackUtils.setViewAsLink(mDennikHolder, mDennikLabel.getText().toString(), POSITION_DN_APP);

        // agreements
        cell = mHolder.findViewById(R.id.settings_agreements);
        TalkBackUtils.setHolderAsList(cell, COUNT_AGREEMENTS, false);
        TalkBackUtils.setViewAsLink(mHolder.findViewById(R.id.settings_agreements_general_holder), mSettingsGeneralLabel.getText().toString(), POSITION_AGREEMENTS_GENERAL);
        TalkBackUtils.setViewAsLink(mHolder.findViewById(R.id.settings_agreements_personal_holder), mSettingsPersonalLabel.getText().toString(), POSITION_AGREEMENTS_PERSONAL);
    }

    /**
     * Convenience overload with no text appended at the bottom of the body.
     */
    public static void sendHelpEmail(BaseActivity context, String subject, String sendTo, String contentInBodyInTop) {
        sendHelpEmail(context, subject, sendTo, contentInBodyInTop, null);
    }

    /**
     * Shows a progress dialog, queries current subscription purchases asynchronously, and in the
     * callback hides the dialog and opens the email draft with those purchases' JSON.
     */
    public static void sendHelpEmail(BaseActivity context, String subject, String sendTo, String contentInBodyInTop, String contentInBodyOnBottom) {
        // The dialog stays up until the billing callback runs; the context must stay usable until
        // then because the callback uses it.
        context.showProgressDialog();

        // The listener captures the context and all arguments, so the draft is built with the
        // values given at call time.
        PurchasesResponseListener listener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                context.hideProgressDialog();

                // The JSON of all purchases is joined with no separator; an empty list leaves the
                // string empty, which becomes N/A later.
                String purchaseJson = "";
                for (Purchase purchase : list) {
                    purchaseJson = purchaseJson + purchase.getOriginalJson();
                }

                sendEmailWithData(context, subject, sendTo, contentInBodyInTop, purchaseJson, contentInBodyOnBottom);
            }
        };

        // Only the subscription product type is queried, so one-time purchases do not appear in
        // the email.
        BaseApplication.getInstance().billingClient.queryPurchasesAsync("subs", listener);
    }

    /**
     * Builds the email draft: subject tagged with platform and version, optional top text, device,
     * WebView, push, user, subscription and purchase lines, a timestamp and optional bottom text,
     * then hands it to IntentUtils.
     */
    private static void sendEmailWithData(Context context, String subject, String sendTo, String contentInBodyInTop, String purchaseJson, String contentInBodyOnBottom) {
        // ACTION_SENDTO with a bare mailto: URI limits handlers to email apps, while recipient,
        // subject and body go in as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{sendTo});

        // The same version string goes into the subject and into the version line, where the extra
        // number is added after " - ".
        String version = "3.2.0";
        // For example the subject "Help" becomes "Help (Android 3.2.0)".
        subject += " (Android " + version + ")";
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // Body parts are added in a fixed order; the top text, if not empty, comes before the
        // standard message with no separator.
        String body = "";

        if (!TextUtils.isEmpty(contentInBodyInTop)) {
            body += contentInBodyInTop;
        }

        // Each formatted string resource supplies its own wording and spacing, and no newlines are
        // added between them here.
        body += context.getString(R.string.settings_email_feedback_message);
        body += context.getString(R.string.settings_email_feedback_message_app_version, version + " - 30021");
        body += context.getString(R.string.settings_email_feedback_message_phone_os, android.os.Build.VERSION.RELEASE + " - API: " + android.os.Build.VERSION.SDK_INT);
        body += context.getString(R.string.settings_email_feedback_message_phone, Build.MANUFACTURER + " - " + Build.MODEL);

        // resolution
        AppCompatActivity activity = ((AppCompatActivity)context);
        // The context is cast to AppCompatActivity to reach its WindowManager, so this method only
        // works with an activity as context.
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point realSize = new Point();
        // The resolution comes from Display.getSize and is written as width x height, for example
        // 1080x2200.
        display.getSize(realSize);
        String resolution = realSize.x + "x" + realSize.y;
        body += context.getString(R.string.settings_email_feedback_message_resolution, resolution);

        // Any exception while reading the WebView package, including a null result, is recorded
        // and the WebView line is left out.
        try {
            PackageInfo info = WebView.getCurrentWebViewPackage();
            body += "\n" + "WebView: " + info.packageName + " " + info.versionName;
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        // The push line holds the opted-in flag as 1 or 0 and the push user id, subscription id
        // and token from OneSignal.
        String osSubscribed = (OneSignal.getUser().getPushSubscription().getOptedIn()) ? "1" : "0";
        String osId = OneSignal.getUser().getOnesignalId();
        String osPlayerId = OneSignal.getUser().getPushSubscription().getId();
        String osToken = OneSignal.getUser().getPushSubscription().getToken();
        // An empty or null token is written as N/A so the field is never blank.
        osToken = (TextUtils.isEmpty(osToken)) ? "N/A" : osToken;
        body += "\n" + "Push: s-" + osSubscribed + "; " + "uid-" + osId + "; sid-" + osPlayerId + "; pt-" + osToken;

        // Logged-out users are reported as N/A instead of an email.
        String loggedEmail = "N/A";
        if (BaseApplication.getInstance().isUserLoggedIn()) {
            DennikUser user = BaseApplication.getInstance().getLoggedUser();
            loggedEmail = user.email;
        }
        // The device id and stored device token are added after the email on the same line.
        String userDeviceId = BaseApplication.getInstance().getPhoneDeviceId();
        String deviceToken = BaseApplication.getInstance().getSharedPrefsData().getDeviceToken();
        body += "\n" + "User: " + "e-" + loggedEmail + "; " + "did-" + userDeviceId  + "; dt-" + deviceToken;

        // The subscription log is prefixed with the last sync time, or u-N/A when no sync has been
        // recorded.
        String subscriptionInfo = BaseApplication.getInstance().getSharedPrefsData().getSubscriptionsData().getSubscriptionsLog(true);
        String lastSubscriptionSync = (BaseApplication.getInstance().mLastSubscriptionSync != null) ? "u-" + DateUtils.getDateForEmail(BaseApplication.getInstance().mLastSubscriptionSync) : "u-N/A";
        body += "\n" + "Subscriptions: " + lastSubscriptionSync + " " + subscriptionInfo;

        // An empty purchase string, meaning no active subscription purchases were returned, is
        // written as N/A.
        purchaseJson = (!TextUtils.isEmpty(purchaseJson)) ? purchaseJson : "N/A";
        body += "\n" + "InApp: " + purchaseJson;

        // The draft ends with the current time in brackets, formatted for email.
        body += "\n" + "[" + DateUtils.getDateForEmail(new Date()) + "]";

        // Bottom text is added after a newline and a space, and only when not empty.
        if (!TextUtils.isEmpty(contentInBodyOnBottom)) {
            body += "\n" + " " + contentInBodyOnBottom;
        }

        intent.putExtra(Intent.EXTRA_TEXT, body);

        // Opening the draft is left to IntentUtils, which receives the intent with all extras
        // already set.
        IntentUtils.openEmailIntent(context, intent);
    }

}
