/*
 * Keeps app settings and small pieces of state in memory on top of one private SharedPreferences
 * file named by SHARED_PREFS. Each key is read lazily on first access, and every setter writes
 * straight through to the file. Scalar values use the typed preference getters with defaults,
 * while composite objects and string lists are stored as Gson JSON strings. Most getters treat a
 * null field as "not loaded yet", and several numeric keys use -1 on disk for "no value", which
 * the getters turn back into null. Some methods combine stored values with network state, the
 * system night-mode configuration, OneSignal's permission status or the application singleton to
 * decide whether a screen, prompt or error should appear.
 */
package com.zenririx.android.zenririx.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.data.realm.Menu;
import com.zenririx.android.zenririx.ui.audio.AudioPlayerState;
import com.zenririx.android.zenririx.ui.audio.ui.AudioPlayerActivity;
import com.zenririx.android.zenririx.utils.DarkModeUtils;
import com.zenririx.android.zenririx.utils.NetworkingUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.onesignal.OneSignal;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * One instance caches every value it has read or written. A value written through another
 * instance, or straight into the same preferences file, is not seen here once the matching field
 * is already loaded, except by the getters that reread the file on every call.
 */
public class SharedPreferencesData {

    /**
     * Every key below lives in this one file. The key strings are what is stored on the device, so
     * changing a string's text makes the app lose the value saved under the old text, even if the
     * constant keeps its name.
     */
    public static final String SHARED_PREFS = "SharedPreferences";
    private static final String SHARED_PREFS_DARK_MODE = "SharedPreferences_DarkMode";
    /**
     * Public, unlike most keys, so code outside this class can read or observe the automatic
     * dark-mode flag by its key.
     */
    public static final String SHARED_PREFS_DARK_MODE_AUTOMATIC = "SharedPreferences_DarkModeAutomatic";
    private static final String SHARED_PREFS_FONT_SIZE = "SharedPreferences_FontSize";
    private static final String SHARED_PREFS_PLAYER_STATE = "SharedPreferences_PlayerState";
    private static final String SHARED_PREFS_NOTIFICATIONS_JSON = "SharedPreferences_NotificationsJson";
    private static final String SHARED_PREFS_SUBSCRIPTIONS_JSON = "SharedPreferences_SubscriptionsJson";
    private static final String SHARED_PREFS_LOGIN_LAUNCHER_WAS_OPENED = "SharedPreferences_LoginLauncherOpened";
    private static final String SHARED_PREFS_SUBSCRIPTION_LAUNCHER_WAS_OPENED = "SharedPreferences_SubscriptionLauncherOpened";
    private static final String SHARED_PREFS_NOTIFICATIONS_DIALOG_WAS_OPENED = "SharedPreferences_NotificationsDialogOpened";
    private static final String SHARED_PREFS_NEW_ONBOARDING_OPENED = "SharedPreferences_NewOnboardingOpened";
    private static final String SHARED_PREFS_OPEN_BOOKMARK_INTRO = "SharedPreferences_OpenBookmarkIntro";
    private static final String SHARED_PREFS_TEST_POST_ID = "SharedPreferences_TestPostId";
    private static final String SHARED_PREFS_AUDIO_CATEGORY = "SharedPreferences_AudioCategory";
    private static final String SHARED_PREFS_APP_VERSION_CODE = "SharedPreferences_AppVersionCode";
    private static final String SHARED_PREFS_DEVICE_TOKEN = "SharedPreferences_DeviceToken";
    private static final String SHARED_PREFS_SHOW_SUB_ERROR = "SharedPreferences_ShowSubError";
    /**
     * The stored key text differs from the constant's name. The text is what matters on disk, so
     * it has to stay as written for existing installs to keep their flag.
     */
    private static final String SHARED_PREFS_IS_DEVELOPER_MODE = "SharedPreferences_ShowDebugOptions";
    private static final String SHARED_PREFS_LAST_VALUE_CAN_READ_FULL_ARTICLES = "SharedPreferences_CanReadFullArticles";
    private static final String SHARED_PREFS_LAST_SUBSCRIPTION_LOAD = "SharedPreferences_LastSubscriptionLoad";
    /**
     * The stored key text says Last while the constant and its getter say First. Only the text is
     * persisted, so keep it unchanged.
     */
    private static final String SHARED_PREFS_FIRST_SUBSCRIPTION_LOAD_FAIL = "SharedPreferences_LastSubscriptionLoadFail";
    private static final String SHARED_PREFS_POST_IDS_TO_BOOKMARK = "SharedPreferences_PostIdsToBookmark";
    private static final String SHARED_PREFS_TRACKER = "SharedPreferences_Tracker";
    private static final String SHARED_PREFS_CAPPING = "SharedPreferences_Capping";
    private static final String SHARED_PREFS_TRACKER_LISTING_URLS = "SharedPreferences_TrackerListingUrls";
    private static final String SHARED_PREFS_BLACKLISTED_AUTHOR_TAGS = "SharedPreferences_BlackListedAuthorTags";
    private static final String SHARED_PREFS_NEWSFILTER_AUTHORS = "SharedPreferences_NewsFiltersAuthors";
    private static final String SHARED_PREFS_APP_OPENS = "SharedPreferences_AppOpens";
    private static final String SHARED_PREFS_APP_OPENS_LOGGED_USER = "SharedPreferences_AppOpensLoggedUser";
    private static final String SHARED_PREFS_APP_OPENS_NEWSFILTER_REMINDER = "SharedPreferences_AppOpensNewsfilterReminder";
    private static final String SHARED_PREFS_APP_OPENS_PUSH_PERMISSION_DIALOG = "SharedPreferences_AppOpensPushPermissionDialog";
    private static final String SHARED_PREFS_LAST_PUSH_PERMISSION_NEEDED = "SharedPreferences_LastPushPermissionNeeded";
    private static final String SHARED_PREFS_AUDIO_PLAYBACK_SPEED = "SharedPreferences_AudioPlaybackSpeed";
    private static final String SHARED_PREFS_FULL_SETUP_LOAD = "SharedPreferences_FullSetupLoad";
    private static final String SHARED_PREFS_PARTIAL_SETUP_LOAD = "SharedPreferences_PartialSetupLoad";
    private static final String SHARED_PREFS_LAST_ANDROID_AUTO_PODCASTS_LOAD = "SharedPreferences_LastAndroidAutoPodcastsLoad";
    private static final String SHARED_PREFS_LAST_ANDROID_AUTO_POSTS_LOAD = "SharedPreferences_LastAndroidAutoPostsLoad";
    private static final String SHARED_PREFS_FEATURE = "SharedPreferences_Feature";
    private static final String SHARED_PREFS_SHOW_UPGRADE_SCREEN = "SharedPreferences_ShowUpgradeScreen";
    private static final String SHARED_PREFS_AUDIO_AUTO_DELETE = "SharedPreferences_AudioAutoDelete";
    private static final String SHARED_PREFS_AUDIO_AUTO_PLAY = "SharedPreferences_AudioAutoPlay";
    private static final String SHARED_PREFS_MENU_COUNT = "SharedPreferences_MenuCount";
    private static final String SHARED_PREFS_AUDIO_DOWNLOAD_ON_CELLULAR = "SharedPreferences_AudioDownloadOnCellular";
    private static final String SHARED_PREFS_SHOW_NEWSFILTER_FOLLOW_PROMPT = "SharedPreferences_ShowNewsfilterFollowPrompt";
    /**
     * The stored key text does not match the constant's name. Leave the text as it is, or the
     * saved prompt flag is lost.
     */
    private static final String SHARED_PREFS_SHOW_SHOOTY_FOLLOW_PROMPT = "SharedPreferences_ShowCartoonFollowPrompt";
    private static final String SHARED_PREFS_SHOOTY_BUY_URL = "SharedPreferences_ShootyBuyUrl";
    private static final String SHARED_PREFS_REVIEW_RESULT = "SharedPreferences_ReviewResult";
    private static final String SHARED_PREFS_REVIEW_REMINDER_DATE = "SharedPreferences_ReviewReminderDate";
    private static final String SHARED_PREFS_FIRST_OPEN = "SharedPreferences_FirstOpen";
    private static final String SHARED_PREFS_SHOW_WHAT_IS_NEW_SCREEN = "SharedPreferences_ShowWhatIsNew";
    private static final String SHARED_PREFS_STATUS_BAR_HEIGHT = "SharedPreferences_StatusBarHeight";

    /**
     * Hour bounds for the clock-based fallback in changeNightModeIfAutomatic: light from 6:00 up
     * to 20:59, dark otherwise. For example, hour 5 gives dark, 6 gives light, 20 gives light and
     * 21 gives dark.
     */
    private static final int MIN_DAY_MODE_HOUR = 6;
    private static final int MAX_DAY_MODE_HOUR = 21;

    /**
     * Application or caller context kept for the life of this object. Every method reads and
     * writes through it, except those that take their own Context argument.
     */
    private Context context;

    /**
     * Static, so all instances share these three monitors. They guard the lazy loading and the
     * replacement of the three cached string lists.
     */
    public static final Object mPostIdsToBookmarkLock = new Object();
    public static final Object mBlackListedAuthorsTagsLock = new Object();
    public static final Object mNewsFilterAuthorsLock = new Object();

    /**
     * Cached values. For the object-typed fields, null means the key has not been read from the
     * file yet. A getter therefore reads the file at most once, unless the stored value itself
     * maps back to null.
     */
    private TimelineFontSize mFontSize;
    private Boolean isDarkModeActive = null;
    private Boolean isDarkModeAutomatic = null;
    private AudioPlayerState mPlayerState;
    private NotificationData mNotificationData;
    private SubscriptionsData mSubscriptionsData;
    private Boolean wasLoginLauncherOpened = null;
    private Boolean wasSubscriptionLauncherOpened = null;
    private Boolean wasNotificationDialogShown = null;
    private Boolean wasNewOnboardingShown = null;
    private Boolean mOpenBookmarkIntro = null;
    private Long mSyncTopicsTimestamp = null;
    private Boolean mShowWhatIsNew;

    /**
     * Public cache fields can be read directly, but they stay null until their getter or setter
     * runs. Code that reads them should go through the getter to get the stored or default value.
     */
    public Boolean mShowAppUpgradeScreen = null;
    public String mDeviceToken = null;
    private String testPostId;
    public Boolean mShowSubscriptionError = null;
    public Boolean mIsDeveloperMode = null;
    public Boolean mLastValueCanReadArticles = null;
    public Long mLastSuccessSubscriptionLoad = null;
    public Long mFirstSubscriptionLoadFail = null;
    public List<String> mPostIdsToBookmark;
    private BeamTracker mTracker;
    private Capping mCapping;
    private BeamTrackerListingUrls mTrackerListingUrls;
    public List<String> mBlackListedAuthorsTags;
    public List<String> mNewsfilterAuthors;
    private AudioPlayerActivity.PlaybackSpeed mAudioPlaybackSpeed;
    public Boolean mAudioAutoDelete = null;
    public Boolean mAudioDownloadOnCellular = null;
    public Boolean mAudioAutoPlay = null;
    public Integer mMenuCount = null;
    public Boolean mShowNewsfilterFollowPrompt = null;
    public Boolean mShowShootyFollowPrompt = null;
    public String mShootyBuyUrl= null;
    public String mReviewResult= null;
    public Date mReviewReminderDate;
    public Date mFirstOpen;
    /**
     * Plain int counters with no "not loaded" state. Their getters reread the file on every call
     * and overwrite these fields.
     */
    public int mNumberOfAppOpens;
    public int mNumberOfAppOpensForLoggedUser;
    /**
     * Null means the counter has not been started. On disk this is kept as -1, and the count
     * getters map -1 back to null.
     */
    public Integer mNumberOfAppOpensForNewsfilterReminder;
    public Integer mNumberOfAppOpensForPushPermissionDialog;
    public Boolean mLastPushPermissionNeeded;
    public Long mLastSetupFullLoad = null;
    public Long mLastSetupPartialLoad = null;
    public Long mLastAudioAndroidAutoPodcastsLoad = null;
    public Long mLastAudioAndroidAutoPostsLoad = null;
    private Feature mFeature;
    private String audioCategory;

    /**
     * Does no I/O. Nothing is read until the first getter call.
     */
    public SharedPreferencesData(Context context) {
        this.context = context;
    }

    public void clearSyncTimestamps() {
    }

    /**
     * Defaults to the position of TimelineFontSize.NORMAL when no size was saved. The stored int
     * is mapped back through TimelineFontSize.getFontSizeForPosition.
     */
    public TimelineFontSize getFontSize() {
        if (mFontSize == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            int timelineFontSize = prefs.getInt(SHARED_PREFS_FONT_SIZE, TimelineFontSize.NORMAL.position);
            mFontSize = TimelineFontSize.getFontSizeForPosition(timelineFontSize);
        }
        return mFontSize;
    }

    /**
     * Defaults to false. After changeNightModeIfAutomatic runs, the cached value can differ from
     * what is stored on disk, because that method changes only the field.
     */
    public boolean isDarkModeActive() {
        if (isDarkModeActive == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            isDarkModeActive = prefs.getBoolean(SHARED_PREFS_DARK_MODE, false);
        }
        return isDarkModeActive;
    }

    /**
     * Does nothing unless automatic mode is on. It updates only the in-memory isDarkModeActive and
     * never persists it, so a later read in a new process starts again from the stored value or
     * from this method. It reads the UI mode from the Context passed in, not from the stored one.
     */
    public void changeNightModeIfAutomatic(Context context) {
        if (!isNightModeAutomatic()) {
            return;
        }
        if (DarkModeUtils.isSystemWithDarkMode()) {
            // Masking keeps only the night bits of uiMode, so that they can be compared with the
            // UI_MODE_NIGHT constants.
            int themeResourceId = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
            // Any other masked value, such as UI_MODE_NIGHT_UNDEFINED, matches no case, and the
            // cached flag keeps whatever value it had before.
            switch (themeResourceId) {
                case Configuration.UI_MODE_NIGHT_YES:
                    isDarkModeActive = true;
                    break;
                case Configuration.UI_MODE_NIGHT_NO:
                    isDarkModeActive = false;
                    break;
            }
        } else {
            // Clock fallback, used when DarkModeUtils does not report a system dark mode. It uses
            // the device's local hour in 24-hour form against the two bounds above.
            Calendar c = Calendar.getInstance();
            int currentHour = c.get(Calendar.HOUR_OF_DAY);
            isDarkModeActive = currentHour < MIN_DAY_MODE_HOUR || currentHour >= MAX_DAY_MODE_HOUR;
        }
    }

    /**
     * Defaults to true, so a fresh install follows the automatic rule until the user turns it off.
     */
    public boolean isNightModeAutomatic() {
        if (isDarkModeAutomatic == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            isDarkModeAutomatic = prefs.getBoolean(SHARED_PREFS_DARK_MODE_AUTOMATIC, true);
        }
        return isDarkModeAutomatic;
    }

    /**
     * The cache is set first and the write uses apply(). Reads through this object see the new
     * value at once, while the disk write runs in the background.
     */
    public void saveNightModeAutomatic(boolean status) {
        isDarkModeAutomatic = status;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_DARK_MODE_AUTOMATIC, isDarkModeAutomatic);
        editor.apply();
    }

    /**
     * Persists the enum's position int, not its name. Reordering positions in TimelineFontSize
     * would therefore remap saved values, and a null argument fails with a NullPointerException
     * when .position is read.
     */
    public void saveFontSize(TimelineFontSize timelineFontSize) {
        mFontSize = timelineFontSize;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putInt(SHARED_PREFS_FONT_SIZE, mFontSize.position);
        editor.apply();
    }

    /**
     * Stores the manual dark-mode choice. A later changeNightModeIfAutomatic call can still change
     * the cached value while automatic mode is on.
     */
    public void saveNightMode(boolean status) {
        isDarkModeActive = status;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_DARK_MODE, isDarkModeActive);
        editor.apply();
    }

    /**
     * With no saved JSON it returns a fresh default AudioPlayerState. Otherwise it deserializes
     * the stored JSON once and returns that same cached object on every later call.
     */
    public AudioPlayerState getPlayerRestoreState() {
        if (mPlayerState == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            String json = prefs.getString(SHARED_PREFS_PLAYER_STATE, null);
            if (json == null) {
                mPlayerState = new AudioPlayerState();
            } else {
                mPlayerState = new Gson().fromJson(json, AudioPlayerState.class);
            }
        }
        return mPlayerState;
    }

    /**
     * Serializes the whole state on every call. Changes made to the returned object after this
     * call reach the file only on the next save.
     */
    public void savePlayerRestoreState(AudioPlayerState state) {
        mPlayerState = state;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(SHARED_PREFS_PLAYER_STATE, new Gson().toJson(state));
        editor.apply();
    }

    /**
     * Same lazy pattern as the player state: a default NotificationData when the key is absent,
     * and otherwise the deserialized JSON, cached for later calls.
     */
    public NotificationData getNotificationsData() {
        if (mNotificationData == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            String json = prefs.getString(SHARED_PREFS_NOTIFICATIONS_JSON, null);
            if (json == null) {
                mNotificationData = new NotificationData();
            } else {
                mNotificationData = new Gson().fromJson(json, NotificationData.class);
            }
        }
        return mNotificationData;
    }

    /**
     * Replaces both the cached object and its JSON on disk.
     */
    public void saveNotificationData(NotificationData data) {
        mNotificationData = data;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(SHARED_PREFS_NOTIFICATIONS_JSON, new Gson().toJson(data));
        editor.apply();
    }

    /**
     * The default object is built first and replaced only when JSON exists, so the result is never
     * null when no JSON is stored.
     */
    public SubscriptionsData getSubscriptionsData() {
        if (mSubscriptionsData == null) {
            mSubscriptionsData = new SubscriptionsData();
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            String json = prefs.getString(SHARED_PREFS_SUBSCRIPTIONS_JSON, null);
            if (json != null) {
                mSubscriptionsData = new Gson().fromJson(json, SubscriptionsData.class);
            }
        }
        return mSubscriptionsData;
    }

    /**
     * Takes no argument and persists whatever the cached object now holds. Callers change the
     * object returned by getSubscriptionsData and then call this method to write it out.
     */
    public void saveSubscriptionsData() {
        SubscriptionsData data = getSubscriptionsData();
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(SHARED_PREFS_SUBSCRIPTIONS_JSON, new Gson().toJson(data));
        editor.apply();
    }

    /**
     * Defaults to false until setLoginLauncherWasOpened stores a value. Together with the
     * subscription launcher flag and the upgrade-screen flag it feeds introWasFinished.
     */
    public boolean wasLoginLauncherOpened() {
        if (wasLoginLauncherOpened == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            wasLoginLauncherOpened = prefs.getBoolean(SHARED_PREFS_LOGIN_LAUNCHER_WAS_OPENED, false);
        }
        return wasLoginLauncherOpened;
    }

    /**
     * Stores the given value as it is, so passing false marks the launcher as not opened again.
     */
    public void setLoginLauncherWasOpened(boolean status) {
        wasLoginLauncherOpened = status;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_LOGIN_LAUNCHER_WAS_OPENED, wasLoginLauncherOpened);
        editor.apply();
    }

    /**
     * Defaults to false, and it is cached after the first read.
     */
    public boolean wasSubscriptionLauncherOpened() {
        if (wasSubscriptionLauncherOpened == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            wasSubscriptionLauncherOpened = prefs.getBoolean(SHARED_PREFS_SUBSCRIPTION_LAUNCHER_WAS_OPENED, false);
        }
        return wasSubscriptionLauncherOpened;
    }

    public void setSubscriptionLauncherOpened(boolean status) {
        wasSubscriptionLauncherOpened = status;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_SUBSCRIPTION_LAUNCHER_WAS_OPENED, wasSubscriptionLauncherOpened);
        editor.apply();
    }

    /**
     * Defaults to false. The field and the key use different words, shown and opened, for the same
     * flag.
     */
    public boolean wasNotificationDialogOpened() {
        if (wasNotificationDialogShown == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            wasNotificationDialogShown = prefs.getBoolean(SHARED_PREFS_NOTIFICATIONS_DIALOG_WAS_OPENED, false);
        }
        return wasNotificationDialogShown;
    }

    public void setNotificationDialogOpened(boolean status) {
        wasNotificationDialogShown = status;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_NOTIFICATIONS_DIALOG_WAS_OPENED, wasNotificationDialogShown);
        editor.apply();
    }

    /**
     * Defaults to false, so the onboarding counts as not shown on a fresh install.
     */
    public boolean wasNewOnboardingShown() {
        if (wasNewOnboardingShown == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            wasNewOnboardingShown = prefs.getBoolean(SHARED_PREFS_NEW_ONBOARDING_OPENED, false);
        }
        return wasNewOnboardingShown;
    }

    public void setWasNewOnboardingShown(boolean status) {
        wasNewOnboardingShown = status;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_NEW_ONBOARDING_OPENED, wasNewOnboardingShown);
        editor.apply();
    }

    /**
     * Defaults to true, so the intro is due until setBookmarkIntroOpened stores false.
     */
    public boolean shouldOpenBookmarkIntro() {
        if (mOpenBookmarkIntro == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            mOpenBookmarkIntro = prefs.getBoolean(SHARED_PREFS_OPEN_BOOKMARK_INTRO, true);
        }
        return mOpenBookmarkIntro;
    }

    /**
     * Only ever stores false. No method in this class sets the flag back to true.
     */
    public void setBookmarkIntroOpened() {
        mOpenBookmarkIntro = false;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_OPEN_BOOKMARK_INTRO, mOpenBookmarkIntro);
        editor.apply();
    }

    /**
     * When the key is absent the field stays null, so every call reads the file again until a
     * value is set.
     */
    public String getTestPostId() {
        if (testPostId == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            testPostId = prefs.getString(SHARED_PREFS_TEST_POST_ID, null);
        }
        return testPostId;
    }

    /**
     * Passing null stores null. SharedPreferences treats a null string like removing the key, so
     * the getter then returns null again.
     */
    public void setTestPostId(String testPostId) {
        this.testPostId = testPostId;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(SHARED_PREFS_TEST_POST_ID, this.testPostId);
        editor.apply();
    }

    /**
     * Same reread-while-null pattern as getTestPostId. A missing category returns null on every
     * call.
     */
    public String getAudioCategory() {
        if (audioCategory == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            audioCategory = prefs.getString(SHARED_PREFS_AUDIO_CATEGORY, null);
        }
        return audioCategory;
    }

    public void setAudioCategory(String audioCategory) {
        this.audioCategory = audioCategory;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(SHARED_PREFS_AUDIO_CATEGORY, this.audioCategory);
        editor.apply();
    }

    /**
     * Not cached; it reads the file each call. An absent key, or a stored -1, returns null, which
     * callers can read as "no version saved before".
     */
    public Integer getPreviousVersionCode() {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        int code = prefs.getInt(SHARED_PREFS_APP_VERSION_CODE, -1);
        return code == -1 ? null : code;
    }

    /**
     * Writes the literal in the code, not a value read at runtime. The next getPreviousVersionCode
     * call returns that literal.
     */
    public void saveVersionCode() {
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putInt(SHARED_PREFS_APP_VERSION_CODE, 30021);
        editor.apply();
    }

    /**
     * Defaults to false. It is one of the three conditions checked by introWasFinished.
     */
    public boolean shouldShowUpgradeScreen() {
        if (mShowAppUpgradeScreen == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            mShowAppUpgradeScreen = prefs.getBoolean(SHARED_PREFS_SHOW_UPGRADE_SCREEN, false);
        }
        return mShowAppUpgradeScreen;
    }

    public void setShouldShowUpgradeScreen(boolean status) {
        mShowAppUpgradeScreen = status;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_SHOW_UPGRADE_SCREEN, mShowAppUpgradeScreen);
        editor.apply();
    }

    /**
     * Reads all three flags from the application singleton's instance, not necessarily from this
     * object. It is true only when no upgrade screen is pending and both launchers were opened,
     * and it stops at the first condition that fails.
     */
    public boolean introWasFinished() {
        return !BaseApplication.getInstance().getSharedPrefsData().shouldShowUpgradeScreen()
                && BaseApplication.getInstance().getSharedPrefsData().wasSubscriptionLauncherOpened()
                && BaseApplication.getInstance().getSharedPrefsData().wasLoginLauncherOpened();
    }

    /**
     * Reread while null, so a missing token costs a file read on every call.
     */
    public String getDeviceToken() {
        if (mDeviceToken == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            mDeviceToken = prefs.getString(SHARED_PREFS_DEVICE_TOKEN, null);
        }
        return mDeviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.mDeviceToken = deviceToken;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(SHARED_PREFS_DEVICE_TOKEN, deviceToken);
        editor.apply();
    }

    /**
     * Plain concatenation. When no token is stored the result is the text Bearer null.
     */
    public String getDeviceTokenHeaderValue() {
        return "Bearer " + getDeviceToken();
    }

    /**
     * Defaults to false. It is cached after the first read and changed only through
     * setIsDeveloperMode.
     */
    public boolean isDeveloperMode() {
        if (mIsDeveloperMode == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            mIsDeveloperMode = prefs.getBoolean(SHARED_PREFS_IS_DEVELOPER_MODE, false);
        }
        return mIsDeveloperMode;
    }

    public void setIsDeveloperMode(boolean status) {
        mIsDeveloperMode = status;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_IS_DEVELOPER_MODE, mIsDeveloperMode);
        editor.apply();
    }

    /**
     * Последнее значение может ли пользователь читать полную версию статей
     */
    public boolean getLastValueCanReadArticles() {
        // Defaults to false when nothing was stored.
        if (mLastValueCanReadArticles == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            mLastValueCanReadArticles = prefs.getBoolean(SHARED_PREFS_LAST_VALUE_CAN_READ_FULL_ARTICLES, false);
        }
        return mLastValueCanReadArticles;
    }

    /**
     * Holds only the last value given. shouldShowSubError asks the application's subscription data
     * for the live value and does not read this one.
     */
    public void setLastValueCanReadArticles(boolean value) {
        mLastValueCanReadArticles = value;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_LAST_VALUE_CAN_READ_FULL_ARTICLES, mLastValueCanReadArticles);
        editor.apply();
    }

    /**
     * Returns true straight away when the persisted flag is set. Otherwise it looks at the time of
     * the first subscription load failure and reports an error only after that failure has lasted
     * a full day.
     */
    public boolean shouldShowSubError() {
        if (mShowSubscriptionError == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            mShowSubscriptionError = prefs.getBoolean(SHARED_PREFS_SHOW_SUB_ERROR, false);
        }
        // The persisted flag overrides the time-based rule below.
        if (mShowSubscriptionError) {
            return true;
        }

        // The time rule applies only while the application's subscription data says full articles
        // cannot be read. Otherwise the result is false.
        if (!BaseApplication.getInstance().getSubscriptionsData().canReadFullArticles()) {
            Date lastSubscriptionFail = getFirstSubscriptionLoadFail();
            // No recorded failure means there is nothing to time, so no error is shown.
            if (lastSubscriptionFail == null) {
                return false;
            }
            Date now = new Date();
            // Elapsed milliseconds become whole hours by truncation. For example, 23 h 59 min
            // gives 23, so false, and 25 h 10 min gives 25, so true.
            long diff = now.getTime() - lastSubscriptionFail.getTime();
            long hours = TimeUnit.MILLISECONDS.toHours(diff);

            return hours >= 24;
        }
        return false;
    }

    /**
     * The cache is updated before the write. Setting true also clears the application's last
     * error-show date, while setting false leaves that date alone.
     */
    public void setShouldShowSubError(boolean status) {
        mShowSubscriptionError = status;
        if (status) {
            // resetne to ze nebude datum na selhanie notifikacie ze notifikacia sa zobrazila
            BaseApplication.getInstance().mLastSubErrorShowDate = null;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_SHOW_SUB_ERROR, mShowSubscriptionError);
        editor.apply();
    }

    /**
     * An absent key is cached as -1 and returned as null. Because -1 is non-null, later calls no
     * longer read the file. Each call builds a new Date from the cached millis.
     */
    public Date getLastSuccessSubscriptionLoad() {
        if (mLastSuccessSubscriptionLoad == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            mLastSuccessSubscriptionLoad = prefs.getLong(SHARED_PREFS_LAST_SUBSCRIPTION_LOAD, -1);
        }

        if (mLastSuccessSubscriptionLoad == -1) {
            return null;
        }

        return new Date(mLastSuccessSubscriptionLoad);
    }

    /**
     * Stores the current wall-clock millis and then clears the recorded first failure. A success
     * therefore restarts the 24-hour timer used by shouldShowSubError.
     */
    public void setLastSuccessSubscriptionLoad() {
        mLastSuccessSubscriptionLoad = new Date().getTime();

        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putLong(SHARED_PREFS_LAST_SUBSCRIPTION_LOAD, mLastSuccessSubscriptionLoad);
        editor.apply();

        // resetne to ze nebude datum na selhanie notifikacie ze notifikacia sa zobrazila
        setFirstSubscriptionLoadFail(null);
    }

    /**
     * Same -1 caching as the success timestamp, with null for "no failure recorded". The caller
     * decides when to record the first failure, through setFirstSubscriptionLoadFail.
     */
    public Date getFirstSubscriptionLoadFail() {
        if (mFirstSubscriptionLoadFail == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            mFirstSubscriptionLoadFail = prefs.getLong(SHARED_PREFS_FIRST_SUBSCRIPTION_LOAD_FAIL, -1);
        }

        if (mFirstSubscriptionLoadFail == -1) {
            return null;
        }

        return new Date(mFirstSubscriptionLoadFail);
    }

    /**
     * Null removes the key rather than writing -1. With the field also set to null, the next get
     * reads the file again and finds the default -1, so it returns null.
     */
    public void setFirstSubscriptionLoadFail(Long timestamp) {
        mFirstSubscriptionLoadFail = timestamp;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        if (mFirstSubscriptionLoadFail == null) {
            editor.remove(SHARED_PREFS_FIRST_SUBSCRIPTION_LOAD_FAIL);
        } else {
            editor.putLong(SHARED_PREFS_FIRST_SUBSCRIPTION_LOAD_FAIL, mFirstSubscriptionLoadFail);
        }
        editor.apply();
    }

    /**
     * Only the lazy load is done under the lock. The returned list is the cached instance itself,
     * so callers that change it change the cache directly, and nothing reaches the file until add
     * or remove writes it.
     */
    public List<String> getPostIdsToBookmark() {
        synchronized (mPostIdsToBookmarkLock) {
            if (mPostIdsToBookmark == null) {
                SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
                mPostIdsToBookmark = new ArrayList<>();
                String json = prefs.getString(SHARED_PREFS_POST_IDS_TO_BOOKMARK, null);
                if (json != null) {
                    // The anonymous TypeToken subclass keeps the List<String> generic type at
                    // runtime, which Gson needs to build a list of strings rather than of untyped
                    // objects.
                    Type listType = new TypeToken<List<String>>() {
                    }.getType();
                    mPostIdsToBookmark = (new Gson().fromJson(json, listType));
                }
            }
            return mPostIdsToBookmark;
        }
    }

    /**
     * Appends without a duplicate check, so the same id can appear twice. The whole list is
     * written as JSON each time.
     */
    public void addPostIdToBookmarks(String postId) {
        List<String> list = getPostIdsToBookmark();
        list.add(postId);
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(SHARED_PREFS_POST_IDS_TO_BOOKMARK, new Gson().toJson(list));
        editor.apply();
    }

    /**
     * List.remove(Object) drops only the first matching entry. When the id is absent, nothing is
     * written.
     */
    public void removePostIdToBookmark(String postId) {
        List<String> list = getPostIdsToBookmark();
        if (list.contains(postId)) {
            list.remove(postId);
            SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
            editor.putString(SHARED_PREFS_POST_IDS_TO_BOOKMARK, new Gson().toJson(list));
            editor.apply();
        }
    }

    /**
     * Returns a default BeamTracker when no JSON is stored. The cached object is then shared with
     * every caller.
     */
    public BeamTracker getTracker() {
        if (mTracker == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            String json = prefs.getString(SHARED_PREFS_TRACKER, null);
            if (json == null) {
                mTracker = new BeamTracker();
            } else {
                mTracker = new Gson().fromJson(json, BeamTracker.class);
            }
        }
        return mTracker;
    }

    /**
     * The Beam rest adapter is cleared only when both the new and the cached tracker are non-null
     * and the cached URL is empty or differs. For example, changing the URL from a to b clears it,
     * and keeping a does not. If the tracker was never loaded, the cached field is null and no
     * clearing happens.
     */
    public void setTracker(BeamTracker tracker) {
        if (tracker != null && mTracker != null && (TextUtils.isEmpty(mTracker.getUrl()) || !mTracker.getUrl().equals(tracker.getUrl()))) {
            BaseApplication.getInstance().getRestAdapters().clearBeamRestAdapter();
        }
        mTracker = tracker;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(SHARED_PREFS_TRACKER, new Gson().toJson(mTracker));
        editor.apply();
    }

    /**
     * Same default-or-JSON lazy load as the other object settings, cached for later calls.
     */
    public Capping getCapping() {
        if (mCapping == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            String json = prefs.getString(SHARED_PREFS_CAPPING, null);
            if (json == null) {
                mCapping = new Capping();
            } else {
                mCapping = new Gson().fromJson(json, Capping.class);
            }
        }
        return mCapping;
    }

    /**
     * Replaces the cached Capping and writes its JSON.
     */
    public void setCapping(Capping capping) {
        mCapping = capping;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(SHARED_PREFS_CAPPING, new Gson().toJson(mCapping));
        editor.apply();
    }

    /**
     * Defaults to an empty BeamTrackerListingUrls object when nothing is stored.
     */
    public BeamTrackerListingUrls getTrackerListingUrls() {
        if (mTrackerListingUrls == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            String json = prefs.getString(SHARED_PREFS_TRACKER_LISTING_URLS, null);
            if (json == null) {
                mTrackerListingUrls = new BeamTrackerListingUrls();
            } else {
                mTrackerListingUrls = new Gson().fromJson(json, BeamTrackerListingUrls.class);
            }
        }
        return mTrackerListingUrls;
    }

    public void saveTrackerListingUrls(BeamTrackerListingUrls trackerListingUrls) {
        mTrackerListingUrls = trackerListingUrls;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(SHARED_PREFS_TRACKER_LISTING_URLS, new Gson().toJson(mTrackerListingUrls));
        editor.apply();
    }

    /**
     * Defaults to Menu.DEFAULT_MENU_ITEMS_COUNT when no count was saved.
     */
    public int getMenuCount() {
        if (mMenuCount == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            mMenuCount = prefs.getInt(SHARED_PREFS_MENU_COUNT, Menu.DEFAULT_MENU_ITEMS_COUNT);
        }
        return mMenuCount;
    }

    /**
     * Negative counts are clamped before they are cached and stored. For example, -3 becomes 0 and
     * 7 stays 7.
     */
    public void setMenuCount(int count) {
        mMenuCount = count < 0 ? 0 : count;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putInt(SHARED_PREFS_MENU_COUNT, mMenuCount);
        editor.apply();
    }

    /**
     * Defaults to true, so audio auto-play is on for a fresh install.
     */
    public boolean isAudioAutoPlayEnabled() {
        if (mAudioAutoPlay == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            mAudioAutoPlay = prefs.getBoolean(SHARED_PREFS_AUDIO_AUTO_PLAY, true);
        }
        return mAudioAutoPlay;
    }

    public void setAudioAutoPlayEnabled(boolean status) {
        mAudioAutoPlay = status;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_AUDIO_AUTO_PLAY, mAudioAutoPlay);
        editor.apply();
    }

    /**
     * Defaults to true, which lets canDownloadAudio accept any connection until the user turns the
     * setting off.
     */
    public boolean isAudioDownloadOnCellularEnabled() {
        if (mAudioDownloadOnCellular == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            mAudioDownloadOnCellular = prefs.getBoolean(SHARED_PREFS_AUDIO_DOWNLOAD_ON_CELLULAR, true);
        }
        return mAudioDownloadOnCellular;
    }

    public void setAudioDownloadOnCellularEnabled(boolean status) {
        mAudioDownloadOnCellular = status;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_AUDIO_DOWNLOAD_ON_CELLULAR, mAudioDownloadOnCellular);
        editor.apply();
    }

    /**
     * Uses the Context passed in for the network checks, not the stored one. The cellular setting
     * decides whether any connection or only Wi-Fi counts.
     */
    public boolean canDownloadAudio(Context context) {
        if (isAudioDownloadOnCellularEnabled()) {
            // musi byt nejaky internet
            return NetworkingUtils.isConnected(context);
        } else {
            // musi byt wifi
            return NetworkingUtils.isOnWifi(context);
        }
    }

    /**
     * Defaults to true.
     */
    public boolean isAudioAutoDeleteEnabled() {
        if (mAudioAutoDelete == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            mAudioAutoDelete = prefs.getBoolean(SHARED_PREFS_AUDIO_AUTO_DELETE, true);
        }
        return mAudioAutoDelete;
    }

    public void setAudioAutoDeleteEnabled(boolean status) {
        mAudioAutoDelete = status;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_AUDIO_AUTO_DELETE, mAudioAutoDelete);
        editor.apply();
    }

    /**
     * Defaults to true, so the follow prompt is due until a caller stores false.
     */
    public boolean showNewsfilterFollowPrompt() {
        if (mShowNewsfilterFollowPrompt == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            mShowNewsfilterFollowPrompt = prefs.getBoolean(SHARED_PREFS_SHOW_NEWSFILTER_FOLLOW_PROMPT, true);
        }
        return mShowNewsfilterFollowPrompt;
    }

    public void setShowNewsfilterFollowPrompt(boolean status) {
        mShowNewsfilterFollowPrompt = status;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_SHOW_NEWSFILTER_FOLLOW_PROMPT, mShowNewsfilterFollowPrompt);
        editor.apply();
    }

    /**
     * Defaults to true, like the other follow prompt.
     */
    public boolean showShootyFollowPrompt() {
        if (mShowShootyFollowPrompt == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            mShowShootyFollowPrompt = prefs.getBoolean(SHARED_PREFS_SHOW_SHOOTY_FOLLOW_PROMPT, true);
        }
        return mShowShootyFollowPrompt;
    }

    public void setShowShootyFollowPrompt(boolean status) {
        mShowShootyFollowPrompt = status;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_SHOW_SHOOTY_FOLLOW_PROMPT, mShowShootyFollowPrompt);
        editor.apply();
    }

    /**
     * The stored URL is a template. It returns null when the template is empty or lacks the {%id}
     * marker, and otherwise replaces every marker with id. For example, a template ending in
     * /buy/{%id} with id 42 gives /buy/42. A stored empty string is cached as non-null, so the
     * file is not read again.
     */
    public String getShootyBuyUrl(String id) {
        if (mShootyBuyUrl == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            mShootyBuyUrl = prefs.getString(SHARED_PREFS_SHOOTY_BUY_URL, null);
        }
        if (TextUtils.isEmpty(mShootyBuyUrl) || !mShootyBuyUrl.contains("{%id}")) {
            return null;
        }
        return mShootyBuyUrl.replace("{%id}", id);
    }

    /**
     * Stores the template as given. Validation of the marker happens only when a URL is built.
     */
    public void setShootyBuyUrl(String mShootyBuyUrl) {
        this.mShootyBuyUrl = mShootyBuyUrl;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(SHARED_PREFS_SHOOTY_BUY_URL, this.mShootyBuyUrl);
        editor.apply();
    }

    /**
     * Lazy load under the list's lock. It returns the cached list itself, which starts empty when
     * nothing is stored.
     */
    public List<String> getBlackListedAuthorTags() {
        synchronized (mBlackListedAuthorsTagsLock) {
            if (mBlackListedAuthorsTags == null) {
                SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
                mBlackListedAuthorsTags = new ArrayList<>();
                String json = prefs.getString(SHARED_PREFS_BLACKLISTED_AUTHOR_TAGS, null);
                if (json != null) {
                    Type listType = new TypeToken<List<String>>() {
                    }.getType();
                    mBlackListedAuthorsTags = (new Gson().fromJson(json, listType));
                }
            }
            return mBlackListedAuthorsTags;
        }
    }

    /**
     * Holds the lock across the read, add and save. Java monitors are reentrant, so the nested
     * synchronized block in the getter does not block. Duplicate tags are not filtered.
     */
    public void addBlackListedAuthorTags(String tag) {
        synchronized (mBlackListedAuthorsTagsLock) {
            List<String> list = getBlackListedAuthorTags();
            list.add(tag);
            saveBlackListedAuthorTags(list);
        }
    }

    /**
     * Swaps in a new empty list instead of clearing in place. A list handed out earlier keeps its
     * old contents and is no longer the cached one.
     */
    public void clearBlackListedAuthorTags() {
        synchronized (mBlackListedAuthorsTagsLock) {
            List<String> list = new ArrayList<>();
            saveBlackListedAuthorTags(list);
        }
    }

    /**
     * Callers hold mBlackListedAuthorsTagsLock. The list becomes the cache and its JSON replaces
     * the stored value.
     */
    private void saveBlackListedAuthorTags(List<String> list) {
        mBlackListedAuthorsTags = list;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(SHARED_PREFS_BLACKLISTED_AUTHOR_TAGS, new Gson().toJson(list));
        editor.apply();
    }

    /**
     * Same lazy, lock-guarded load as the other two lists. It returns the cached instance.
     */
    public List<String> getNewsFilterAuthors() {
        synchronized (mNewsFilterAuthorsLock) {
            if (mNewsfilterAuthors == null) {
                SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
                mNewsfilterAuthors = new ArrayList<>();
                String json = prefs.getString(SHARED_PREFS_NEWSFILTER_AUTHORS, null);
                if (json != null) {
                    Type listType = new TypeToken<List<String>>() {
                    }.getType();
                    mNewsfilterAuthors = (new Gson().fromJson(json, listType));
                }
            }
            return mNewsfilterAuthors;
        }
    }

    /**
     * Keeps the caller's list reference as the cache. Later changes the caller makes to that list
     * show up here, but reach the file only on the next set.
     */
    public void setNewsFilterAuthors(List<String> mNewsfilterAuthors) {
        synchronized (mNewsFilterAuthorsLock) {
            this.mNewsfilterAuthors = mNewsfilterAuthors;
            SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
            editor.putString(SHARED_PREFS_NEWSFILTER_AUTHORS, new Gson().toJson(mNewsfilterAuthors));
            editor.apply();
        }
    }

    /**
     * Reread while null. A stored null or a missing key returns null each time.
     */
    public String getReviewResult() {
        if (mReviewResult == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            mReviewResult = prefs.getString(SHARED_PREFS_REVIEW_RESULT, null);
        }
        return mReviewResult;
    }

    public void setReviewResult(String status) {
        mReviewResult = status;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(SHARED_PREFS_REVIEW_RESULT, mReviewResult);
        editor.apply();
    }

    /**
     * Reads the file on every call and updates the field only when a value exists. With no stored
     * key it returns whatever the field holds, which is null unless set earlier in this process.
     */
    public Date getReviewRemindDate() {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        long time = prefs.getLong(SHARED_PREFS_REVIEW_REMINDER_DATE, -1);
        if (time != -1) {
            mReviewReminderDate = new Date(time);
        }
        return mReviewReminderDate;
    }

    /**
     * The date must be non-null, because its millis are read to store it.
     */
    public void setReviewRemindDate(Date date) {
        mReviewReminderDate = date;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putLong(SHARED_PREFS_REVIEW_REMINDER_DATE, mReviewReminderDate.getTime());
        editor.apply();
    }

    /**
     * Cached once a value exists. While no first-open time is stored, each call reads the file
     * again.
     */
    public Date getFirstOpen() {
        if (mFirstOpen == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            long time = prefs.getLong(SHARED_PREFS_FIRST_OPEN, -1);
            if (time != -1) {
                mFirstOpen = new Date(time);
            }
        }
        return mFirstOpen;
    }

    /**
     * Records the current time only the first time. Later calls see a stored value and change
     * nothing, so the first-open date stays fixed.
     */
    public void setFirstOpenIfNeeded() {
        if (getFirstOpen() == null) {
            mFirstOpen = new Date();
            SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
            editor.putLong(SHARED_PREFS_FIRST_OPEN, mFirstOpen.getTime());
            editor.apply();
        }
    }

    /**
     * Always rereads the file and refreshes mNumberOfAppOpens. Increment code relies on that
     * refreshed field.
     */
    public int getAppOpensCount() {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        mNumberOfAppOpens = prefs.getInt(SHARED_PREFS_APP_OPENS, 0);
        return mNumberOfAppOpens;
    }

    /**
     * Reads the stored count into the field first, so the increment starts from disk rather than
     * from a stale field. For example, 4 on disk becomes 5.
     */
    public void increaseAppOpen() {
        getAppOpensCount();
        mNumberOfAppOpens = mNumberOfAppOpens + 1;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putInt(SHARED_PREFS_APP_OPENS, mNumberOfAppOpens);
        editor.apply();
    }

    /**
     * Rereads the file each call. The default is 0.
     */
    public int getAppOpensCountForLoggedUser() {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        mNumberOfAppOpensForLoggedUser = prefs.getInt(SHARED_PREFS_APP_OPENS_LOGGED_USER, 0);
        return mNumberOfAppOpensForLoggedUser;
    }

    /**
     * Counts only while the application reports a logged-in user. Otherwise the stored count is
     * left unchanged.
     */
    public void increaseAppOpenForLoggedUser() {
        if (BaseApplication.getInstance().isUserLoggedIn()) {
            getAppOpensCountForLoggedUser();
            setAppOpenForLoggedUser(mNumberOfAppOpensForLoggedUser + 1);
        }
    }

    /**
     * Overwrites the logged-in open count with the given value, in both the field and the file.
     */
    public void setAppOpenForLoggedUser(int count) {
        getAppOpensCountForLoggedUser();
        mNumberOfAppOpensForLoggedUser = count;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putInt(SHARED_PREFS_APP_OPENS_LOGGED_USER, mNumberOfAppOpensForLoggedUser);
        editor.apply();
    }

    /**
     * Resets the logged-in open count to 0 instead of removing the key.
     */
    public void clearAppOpensForLoggedUser() {
        setAppOpenForLoggedUser(0);
    }

    /**
     * A stored -1 or a missing key means the reminder counter has not been started, and it is
     * returned as null.
     */
    public Integer getAppOpensCountForNewsfilterReminder() {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        int count = prefs.getInt(SHARED_PREFS_APP_OPENS_NEWSFILTER_REMINDER, -1);
        if (count == -1) {
            mNumberOfAppOpensForNewsfilterReminder = null;
        } else {
            mNumberOfAppOpensForNewsfilterReminder = count;
        }
        return mNumberOfAppOpensForNewsfilterReminder;
    }

    /**
     * Advances only when the user is logged in and the counter was started by a non-null
     * setAppOpensForNewsfilterReminder call. For example, null stays null, and 0 becomes 1.
     */
    public void increaseAppOpenForNewsfilterReminder() {
        getAppOpensCountForNewsfilterReminder();
        if (BaseApplication.getInstance().isUserLoggedIn() && mNumberOfAppOpensForNewsfilterReminder != null) {
            setAppOpensForNewsfilterReminder(mNumberOfAppOpensForNewsfilterReminder + 1);
        }
    }

    /**
     * Null is written as -1 rather than removed, which the getter reads back as null.
     */
    public void setAppOpensForNewsfilterReminder(Integer count) {
        mNumberOfAppOpensForNewsfilterReminder = count;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        if (mNumberOfAppOpensForNewsfilterReminder == null) {
            editor.putInt(SHARED_PREFS_APP_OPENS_NEWSFILTER_REMINDER, -1);
        } else {
            editor.putInt(SHARED_PREFS_APP_OPENS_NEWSFILTER_REMINDER, mNumberOfAppOpensForNewsfilterReminder);
        }
        editor.apply();
    }

    /**
     * A stored -1 or a missing key returns null, meaning no baseline is recorded for the
     * push-permission dialog.
     */
    public Integer getAppOpensCountForPushPermissionDialog() {
        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
        int count = prefs.getInt(SHARED_PREFS_APP_OPENS_PUSH_PERMISSION_DIALOG, -1);
        if (count == -1) {
            mNumberOfAppOpensForPushPermissionDialog = null;
        } else {
            mNumberOfAppOpensForPushPermissionDialog = count;
        }
        return mNumberOfAppOpensForPushPermissionDialog;
    }

    /**
     * The dialog is needed when important notifications are on, or else when something is followed
     * with notifications. Either way the private overload then checks the OS permission.
     */
    public void increaseAppOpensCountForPushPermissionDialog() {
        boolean importantNotificationsEnabled = getNotificationsData().getImportantNotificationsEnabled();
        if (importantNotificationsEnabled) {
            increaseAppOpensCountForPushPermissionDialog(importantNotificationsEnabled);
            return;
        }

        increaseAppOpensCountForPushPermissionDialog(BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().isSomethingFollowedWithNotifications());
    }

    /**
     * Acts only when the need changes. When permission becomes needed it records the current total
     * open count as a baseline, for example 12, and when it stops being needed it clears the
     * baseline to -1. The flag is then saved so the next call can detect the next change.
     */
    private void increaseAppOpensCountForPushPermissionDialog(boolean value) {
        boolean wasAsked = BaseApplication.getInstance().getSharedPrefsData().getLastPushPermissionNeeded();
        // Permission is needed only when notifications are wanted and OneSignal reports that the
        // permission is not granted.
        boolean ask = value && !OneSignal.getNotifications().getPermission();

        if (wasAsked != ask) {
            if (!ask) {
                setAppOpensForPushPermissionDialog(null);
            } else {
                setAppOpensForPushPermissionDialog(getAppOpensCount());
            }
        }
        setLastPushPermissionNeeded(ask);
    }

    /**
     * Null is written as -1, matching the sentinel read by
     * getAppOpensCountForPushPermissionDialog.
     */
    public void setAppOpensForPushPermissionDialog(Integer count) {
        mNumberOfAppOpensForPushPermissionDialog = count;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        if (mNumberOfAppOpensForPushPermissionDialog == null) {
            editor.putInt(SHARED_PREFS_APP_OPENS_PUSH_PERMISSION_DIALOG, -1);
        } else {
            editor.putInt(SHARED_PREFS_APP_OPENS_PUSH_PERMISSION_DIALOG, mNumberOfAppOpensForPushPermissionDialog);
        }
        editor.apply();
    }

    /**
     * Defaults to false, so the first call that finds permission needed counts as a change and
     * records a baseline.
     */
    public boolean getLastPushPermissionNeeded() {
        if (mLastPushPermissionNeeded == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            mLastPushPermissionNeeded = prefs.getBoolean(SHARED_PREFS_LAST_PUSH_PERMISSION_NEEDED, false);
        }
        return mLastPushPermissionNeeded;
    }

    public void setLastPushPermissionNeeded(boolean value) {
        mLastPushPermissionNeeded = value;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_LAST_PUSH_PERMISSION_NEEDED, mLastPushPermissionNeeded);
        editor.apply();
    }

    /**
     * Defaults to the ONE speed's float when nothing is stored. The saved float is mapped back to
     * an enum through PlaybackSpeed.getPlaybackSpeed.
     */
    public AudioPlayerActivity.PlaybackSpeed getPlaybackSpeed() {
        if (mAudioPlaybackSpeed == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            mAudioPlaybackSpeed = AudioPlayerActivity.PlaybackSpeed.getPlaybackSpeed(prefs.getFloat(SHARED_PREFS_AUDIO_PLAYBACK_SPEED, AudioPlayerActivity.PlaybackSpeed.ONE.speed));
        }
        return mAudioPlaybackSpeed;
    }

    /**
     * Stores only the enum's speed float, which the getter then maps back.
     */
    public void setPlaybackSpeed(AudioPlayerActivity.PlaybackSpeed playbackSpeed) {
        mAudioPlaybackSpeed = playbackSpeed;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putFloat(SHARED_PREFS_AUDIO_PLAYBACK_SPEED, mAudioPlaybackSpeed.speed);
        editor.apply();
    }

    /**
     * Reads through the Context argument, not the stored one. A missing value is cached as -1, so
     * later calls return null without reading the file again, until a setter runs.
     */
    public Long getSetupFullLoadTimestamp(Context context) {
        if (mLastSetupFullLoad == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            mLastSetupFullLoad = prefs.getLong(SHARED_PREFS_FULL_SETUP_LOAD, -1);
        }
        if (mLastSetupFullLoad == -1) {
            return null;
        }
        return mLastSetupFullLoad;
    }

    /**
     * Null is stored as -1 rather than removed, and the getter then returns null.
     */
    public void setSetupFullLoadTimestamp(Long timestamp, Context context) {
        mLastSetupFullLoad = timestamp;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        if (mLastSetupFullLoad != null) {
            editor.putLong(SHARED_PREFS_FULL_SETUP_LOAD, mLastSetupFullLoad);
        } else {
            editor.putLong(SHARED_PREFS_FULL_SETUP_LOAD, -1);
        }
        editor.apply();
    }

    /**
     * Same sentinel and caching rules as the full-load timestamp, under its own key.
     */
    public Long getSetupPartialLoadTimestamp(Context context) {
        if (mLastSetupPartialLoad == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            mLastSetupPartialLoad = prefs.getLong(SHARED_PREFS_PARTIAL_SETUP_LOAD, -1);
        }
        if (mLastSetupPartialLoad == -1) {
            return null;
        }
        return mLastSetupPartialLoad;
    }

    /**
     * Writes through the Context argument. Null becomes -1 on disk.
     */
    public void setSetupPartialLoadTimestamp(Long timestamp, Context context) {
        mLastSetupPartialLoad = timestamp;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        if (mLastSetupPartialLoad != null) {
            editor.putLong(SHARED_PREFS_PARTIAL_SETUP_LOAD, mLastSetupPartialLoad);
        } else {
            editor.putLong(SHARED_PREFS_PARTIAL_SETUP_LOAD, -1);
        }
        editor.apply();
    }

    /**
     * Reads through the Context argument, with -1 returned as null and then cached.
     */
    public Long getLastAudioAndroidAutoPodcastsLoadTimestamp(Context context) {
        if (mLastAudioAndroidAutoPodcastsLoad == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            mLastAudioAndroidAutoPodcastsLoad = prefs.getLong(SHARED_PREFS_LAST_ANDROID_AUTO_PODCASTS_LOAD, -1);
        }
        if (mLastAudioAndroidAutoPodcastsLoad == -1) {
            return null;
        }
        return mLastAudioAndroidAutoPodcastsLoad;
    }

    /**
     * Same null-to-minus-one rule as the other load timestamps.
     */
    public void setLastAudioAndroidAutoPodcastsLoadTimestamp(Long timestamp, Context context) {
        mLastAudioAndroidAutoPodcastsLoad = timestamp;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        if (mLastAudioAndroidAutoPodcastsLoad != null) {
            editor.putLong(SHARED_PREFS_LAST_ANDROID_AUTO_PODCASTS_LOAD, mLastAudioAndroidAutoPodcastsLoad);
        } else {
            editor.putLong(SHARED_PREFS_LAST_ANDROID_AUTO_PODCASTS_LOAD, -1);
        }
        editor.apply();
    }

    /**
     * Reads through the Context argument, with -1 returned as null and then cached.
     */
    public Long getLastAudioAndroidAutoPostsLoadTimestamp(Context context) {
        if (mLastAudioAndroidAutoPostsLoad == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            mLastAudioAndroidAutoPostsLoad = prefs.getLong(SHARED_PREFS_LAST_ANDROID_AUTO_POSTS_LOAD, -1);
        }
        if (mLastAudioAndroidAutoPostsLoad == -1) {
            return null;
        }
        return mLastAudioAndroidAutoPostsLoad;
    }

    /**
     * Null is written as -1, which the getter turns back into null.
     */
    public void setLastAudioAndroidAutoPostsLoadTimestamp(Long timestamp, Context context) {
        mLastAudioAndroidAutoPostsLoad = timestamp;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        if (mLastAudioAndroidAutoPostsLoad != null) {
            editor.putLong(SHARED_PREFS_LAST_ANDROID_AUTO_POSTS_LOAD, mLastAudioAndroidAutoPostsLoad);
        } else {
            editor.putLong(SHARED_PREFS_LAST_ANDROID_AUTO_POSTS_LOAD, -1);
        }
        editor.apply();
    }

    /**
     * Returns a default Feature when no JSON is stored. Otherwise it deserializes the stored JSON
     * once and caches it.
     */
    public Feature getFeature() {
        if (mFeature == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            String json = prefs.getString(SHARED_PREFS_FEATURE, null);
            if (json == null) {
                mFeature = new Feature();
            } else {
                mFeature = new Gson().fromJson(json, Feature.class);
            }
        }
        return mFeature;
    }

    /**
     * Replaces the cached Feature and writes its JSON.
     */
    public void setFeature(Feature feature) {
        mFeature = feature;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putString(SHARED_PREFS_FEATURE, new Gson().toJson(mFeature));
        editor.apply();
    }

    /**
     * Defaults to false, so the screen appears only after a caller has stored true.
     */
    public boolean shouldShowWhatIsNewScreen() {
        if (mShowWhatIsNew == null) {
            SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE);
            mShowWhatIsNew = prefs.getBoolean(SHARED_PREFS_SHOW_WHAT_IS_NEW_SCREEN, false);
        }
        return mShowWhatIsNew;
    }

    /**
     * Writes the parameter directly. The cached field and the stored value always match after this
     * call.
     */
    public void setShowWhatIsNewScreen(boolean show) {
        mShowWhatIsNew = show;
        SharedPreferences.Editor editor = context.getSharedPreferences(SHARED_PREFS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(SHARED_PREFS_SHOW_WHAT_IS_NEW_SCREEN, show);
        editor.apply();
    }
}
