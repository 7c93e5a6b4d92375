/*
 * Sets up the app process: it builds shared helper objects, configures the Realm database with a
 * step-by-step schema migration, runs one-time upgrade cleanups, and starts Beam analytics
 * sessions, OneSignal notifications, billing and audio restore. Other code reaches the helpers
 * through the static getInstance accessor. onCreate sets the default Realm configuration before
 * any Realm use. The upgrade checks all read the previously saved version code, so they must run
 * before saveVersionCode stores the current one. Beam sessions are kept in memory and rolled over
 * after 15 idle minutes. Leftover Realm sessions are closed and synced whenever a session is
 * replaced.
 */
package com.zenririx.android.zenririx;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.billingclient.api.BillingClient;
import com.zenririx.android.zenririx.data.AdData;
import com.zenririx.android.zenririx.data.ApplicationData;
import com.zenririx.android.zenririx.data.CappingTracker;
import com.zenririx.android.zenririx.data.ColoringUtils;
import com.zenririx.android.zenririx.data.DennikUser;
import com.zenririx.android.zenririx.data.FirebaseTracker;
import com.zenririx.android.zenririx.data.GoogleLoginManager;
import com.zenririx.android.zenririx.data.InAppPurchase;
import com.zenririx.android.zenririx.data.RestAdapters;
import com.zenririx.android.zenririx.data.SharedPreferencesData;
import com.zenririx.android.zenririx.data.SubscriptionsData;
import com.zenririx.android.zenririx.data.beam.BeamEventJson;
import com.zenririx.android.zenririx.data.realm.Asset;
import com.zenririx.android.zenririx.data.realm.BeamArticleSession;
import com.zenririx.android.zenririx.data.realm.BeamListingSession;
import com.zenririx.android.zenririx.data.realm.BeamSync;
import com.zenririx.android.zenririx.data.realm.Bookmark;
import com.zenririx.android.zenririx.data.realm.BookmarkSync;
import com.zenririx.android.zenririx.data.realm.ImageDownload;
import com.zenririx.android.zenririx.data.realm.PlaylistItem;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.data.realm.PostAudioDownload;
import com.zenririx.android.zenririx.onesignal.OneSignalNotificationOpener;
import com.zenririx.android.zenririx.services.BookmarkDownloaderService;
import com.zenririx.android.zenririx.services.SetupService;
import com.zenririx.android.zenririx.services.audio.AudioDownloader;
import com.zenririx.android.zenririx.services.beam.BeamSyncService;
import com.zenririx.android.zenririx.services.bookmarks.BookmarkSyncService;
import com.zenririx.android.zenririx.services.posts.AudioPodcastsService;
import com.zenririx.android.zenririx.ui.audio.AndroidAutoConnectionDetector;
import com.zenririx.android.zenririx.ui.audio.AudioManager;
import com.zenririx.android.zenririx.ui.audio.AudioPlayerState;
import com.zenririx.android.zenririx.ui.follow.NewsfilterFollowPromptActivity;
import com.zenririx.android.zenririx.utils.NetworkingUtils;
import com.zenririx.android.zenririx.utils.StringUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.Continue;
import com.onesignal.OneSignal;
import com.onesignal.notifications.INotificationClickEvent;
import com.onesignal.notifications.INotificationClickListener;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmResults;
import io.realm.RealmSchema;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * Process-wide Application that owns the helper objects and exposes them as a singleton; most
 * members here call getInstance() rather than this, so they expect onCreate to have run.
 */
public class BaseApplication extends Application {

    /**
     * Assigned partway through onCreate. Until then getInstance returns null, and that includes
     * the time when the helper constructors above the assignment run.
     */
    private static BaseApplication instance;

    private SharedPreferencesData mSharedPrefsData;
    private AdData mAdData;
    private ApplicationData mAppData;
    private RestAdapters mRestAdapters;
    private ColoringUtils mColoringUtils;
    private FirebaseTracker mFirebaseTracker;
    private CappingTracker mCappingTracker;
    private GoogleLoginManager mGoogleLoginManager;
    private AudioManager mAudioManager;
    /**
     * Last time the current Beam session was used. updateBeamSessionIfNeeded compares it with now,
     * and createBeamSession must set it before that comparison, or the subtraction dereferences
     * null.
     */
    private Date mBeamSessionLastDate;
    /**
     * Random UUID that identifies the current Beam session; createBeamSession replaces it.
     */
    private String mBeamSessionId;
    public Date mLastSubErrorShowDate = null;

    public boolean mMainActivityIsOpened;
    public String mOpenedArticleIdForSubscription;
    public Date mLastSubscriptionSync;
    public boolean mShowAlreadyLoggedInDialog = false;
    public boolean shouldReloadRecommended = false;
    public ArrayList<String> mBookmarkAudioPostIdsIgnoreList = new ArrayList<>();

    /**
     * Name of the cache subfolder where post images are saved
     */

    public final static String FOLDER_POST_IMAGES = "post_images";

    /**
     * Kept under getFilesDir rather than the cache dir, so the cache wipe in
     * deleteOldCachedFilesIfNeeded does not remove downloaded audio; that method only clears the
     * separate images subfolder there.
     */
    private static final String FOLDER_POST_AUDIO = "post_audio";

    /*Schemas for realm migration*/
    private static final int SCHEMA_VERSION_ONE = 1;
    /**
     * Each migration block in setupDefaultRealmConfiguration matches one of these values.
     * TWENTY_TWO is the version passed to the Realm configuration, so a new schema change needs a
     * new constant, a new block and a raised configuration version.
     */
    private static final int SCHEMA_VERSION_TWO = 2;
    private static final int SCHEMA_VERSION_THREE = 3;
    private static final int SCHEMA_VERSION_FOUR = 4;
    private static final int SCHEMA_VERSION_FIVE = 5;
    private static final int SCHEMA_VERSION_SIX = 6;
    private static final int SCHEMA_VERSION_SEVEN = 7;
    private static final int SCHEMA_VERSION_EIGHT = 8;
    private static final int SCHEMA_VERSION_NINE = 9;
    private static final int SCHEMA_VERSION_TEN = 10;
    private static final int SCHEMA_VERSION_ELEVEN = 11;
    private static final int SCHEMA_VERSION_TWELVE = 12;
    private static final int SCHEMA_VERSION_THIRTEEN = 13;
    private static final int SCHEMA_VERSION_FOURTEEN = 14;
    private static final int SCHEMA_VERSION_FIFTEEN = 15;
    private static final int SCHEMA_VERSION_SIXTEEN = 16;
    private static final int SCHEMA_VERSION_SEVENTEEN = 17;
    private static final int SCHEMA_VERSION_EIGHTEEN = 18;
    private static final int SCHEMA_VERSION_NINETEEN = 19;
    private static final int SCHEMA_VERSION_TWENTY = 20;
    private static final int SCHEMA_VERSION_TWENTY_ONE = 21;
    private static final int SCHEMA_VERSION_TWENTY_TWO = 22;

    /**
     * Build numbers compared against the version code saved on the previous launch, so that
     * one-time upgrade steps run only for installs coming from an older build.
     */
    private static final int VERSION_CODE_NEWSFILTER = 2302;
    private static final int VERSION_CODE_SHOW_WHAT_IS_NEW = 30015;
    private static final int VERSION_CODE_VERSION_THREE_UPDATE = 30003;
    private static final int VERSION_CODE_CHANGED_BOOKMARKS = 2900;

    public BillingClient billingClient;

    /**
     * Returns the instance stored in onCreate; this is null before that point.
     */
    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * The order of steps matters. The helpers are created first, then the Realm configuration is
     * set before any Realm instance is opened. Version-gated cleanups run before saveVersionCode,
     * and the Beam session and audio restore come last.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // SharedPreferencesData is built first because nearly every later step, including the
        // version checks, reads from it.
        mSharedPrefsData = new SharedPreferencesData(this);
        mAppData = new ApplicationData(this);
        mRestAdapters = new RestAdapters(this);
        mColoringUtils = new ColoringUtils(this);

        mFirebaseTracker = new FirebaseTracker(this);
        mCappingTracker = new CappingTracker(this);
        mGoogleLoginManager = new GoogleLoginManager(this);
        mAudioManager = new AudioManager(this);
        mAdData = new AdData(this);


        // car listener
        AndroidAutoConnectionDetector androidAutoConnectionDetector = new AndroidAutoConnectionDetector(this);
        // Keeps the audio manager's Android Auto flags in step with the car connection. On
        // connect, if audio is already playing, it logs an analytics audio event with the playing
        // post ID. Disconnect only clears both flags.
        androidAutoConnectionDetector.setListener(new AndroidAutoConnectionDetector.OnCarConnectionStateListener() {
            @Override
            public void onCarConnected() {
                Log.e("DNcar", "onCarConnected");
                mAudioManager.mConnectedToAndroidAuto = true;
                mAudioManager.mLogOpenedOnAndroidAuto = true;
                if(mAudioManager.isPlayingAudio()) {
                    Log.e("DNcar", "log playing audio: " + mAudioManager.getPlayingPostId());
                    getInstance().getAnalyticsTrackers().logAudioEvents("spustenie_prehrávania_auto", mAudioManager.getPlayingPostId());
                }
            }

            @Override
            public void onCarDisconnected() {
                Log.e("DNcar", "onCarDisconnected");
                mAudioManager.mConnectedToAndroidAuto = false;
                mAudioManager.mLogOpenedOnAndroidAuto = false;
            }
        });
        androidAutoConnectionDetector.registerCarConnectionReceiver();


        // Set only after the helpers and the car receiver are created, so their constructors
        // cannot use getInstance on this process start.
        instance = this;
        try {
            // getCurrentWebViewPackage can return null when no WebView provider is present. That
            // null, like any split or parse failure, ends in the catch below and is only logged
            // and reported, so startup continues.
            PackageInfo info = WebView.getCurrentWebViewPackage();
            if (info.packageName.startsWith("com.google.android.webview")) {
                // For the Google WebView provider, the major version decides: a versionName such
                // as "120.0.1" splits to "120", which is numeric and at least 100, so slow
                // whole-document drawing is enabled; "99.0.1" leaves it off. Any other provider
                // package always gets it enabled.
                String[] versionArray = info.versionName.split("\\.");
                if (versionArray.length > 0) {
                    String major = versionArray[0];
                    if (StringUtils.isNumeric(major) && Integer.parseInt(major) >= 100) {
                        WebView.enableSlowWholeDocumentDraw();
                    }
                }
            } else {
                WebView.enableSlowWholeDocumentDraw();
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        // Runs before Realm is configured and opened. It clears cache and file folders only for
        // fresh installs or builds at or below 2005.
        deleteOldCachedFilesIfNeeded();

        // Must come before updateRealmData and every other Realm.getDefaultInstance call; without
        // a default configuration those calls cannot open the intended bsg.realm file.
        setupDefaultRealmConfiguration();

        updateRealmData();

        // Initialises OneSignal with the app ID from resources, then hands every notification
        // click to a new OneSignalNotificationOpener bound to this application.
        OneSignal.initWithContext(this, getResources().getString(R.string.onesignal_app_id));
        OneSignal.getNotifications().addClickListener(new INotificationClickListener() {
            @Override
            public void onClick(INotificationClickEvent event) {
                new OneSignalNotificationOpener(BaseApplication.this).onNotificationReceived(event);
            }
        });



        // On a fresh install getPreviousVersionCode is still null here. This call and the checks
        // after it see the old value because saveVersionCode runs only afterwards.
        cleanupIfFreshInstall();
        // Only logged-out users are checked; when DennikUser.upgradeAccountIfNeeded reports true,
        // a flag is saved so the upgrade screen appears later.
        if (!isUserLoggedIn() && DennikUser.upgradeAccountIfNeeded(this)) getSharedPrefsData().setShouldShowUpgradeScreen(true);
        checkIfUpdatedFromBeforeNewsFilterPrompt();
        checkIfShowWhatIsNew();
        changeBookmarkTimestamps();
        updateDataForVersionThree();

        /*Saving of application version must be after all tasks that deletes data*/
        getSharedPrefsData().saveVersionCode();

        // Logged-out users should carry no OneSignal tags, so all of them are removed on each
        // start while no one is logged in.
        if (!getInstance().isUserLoggedIn()) {
            getInstance().getSharedPrefsData().getNotificationsData().removeAllOnesignalTags();
        }

        // Remote WebView debugging is turned on only when the stored developer-mode flag is set.
        if (getInstance().getSharedPrefsData().isDeveloperMode()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        InAppPurchase.setupInAppPurchasesClient(this);

        // The Crashlytics user ID is the device's ANDROID_ID from getPhoneDeviceId, so crash
        // reports from one device are grouped under that value.
        FirebaseCrashlytics.getInstance().setUserId(getPhoneDeviceId());

        getCappingTracker().initSdk();
        // Audio download state is cleared first. Then article and listing sessions left in Realm
        // by earlier runs are finished in app-start mode, and only after that is a fresh in-memory
        // Beam session ID created.
        PostAudioDownload.clearAudioOnStart();
        createBeamEventOfUnSyncedSessions(true);
        createBeamSession();

        getInstance().getSharedPrefsData().getNotificationsData().updateUserId();
        getInstance().getSharedPrefsData().setFirstOpenIfNeeded();

        // These counters go up once per process start, not per activity launch, because onCreate
        // of the Application runs once per process.
        getInstance().getSharedPrefsData().increaseAppOpen();
        getInstance().getSharedPrefsData().increaseAppOpenForLoggedUser();
        getInstance().getSharedPrefsData().increaseAppOpenForNewsfilterReminder();
        getInstance().getSharedPrefsData().increaseAppOpensCountForPushPermissionDialog();

        // Runs last, so the audio manager and shared preferences already exist when playback state
        // is rebuilt.
        restoreAudioState();
    }

    /**
     * Posts as a sticky EventBus event: the last event of each type is kept and delivered to
     * subscribers that register later, as well as to current ones. The thread it is delivered on
     * depends on each subscriber's thread mode.
     */
    public static void postOnMain(Object event) {
        EventBus.getDefault().postSticky(event);
    }

    /**
     * Plain EventBus post: only subscribers registered right now receive it, and nothing is kept
     * for later subscribers.
     */
    public static void postOnMainNonSticky(Object event) {
        EventBus.getDefault().post(event);
    }

    public SharedPreferencesData getSharedPrefsData() {
        return mSharedPrefsData;
    }

    public AdData getAdData() {
        return mAdData;
    }

    public SubscriptionsData getSubscriptionsData() {
        return getSharedPrefsData().getSubscriptionsData();
    }

    public String getDeviceTokenHeaderValue() {
        return getInstance().getSharedPrefsData().getDeviceTokenHeaderValue();
    }

    /**
     * Reads the token straight from getLoggedUser(), so callers should check isUserLoggedIn first.
     */
    public String getAuthTokenHeaderValue() {
        return getInstance().getAppData().getLoggedUser().getAuthTokenValue();
    }

    public ApplicationData getAppData() {
        return mAppData;
    }

    public RestAdapters getRestAdapters() {
        return mRestAdapters;
    }

    public ColoringUtils getColoringUtils() {
        return mColoringUtils;
    }

    public FirebaseTracker getAnalyticsTrackers() {
        return mFirebaseTracker;
    }

    public CappingTracker getCappingTracker() {
        return mCappingTracker;
    }

    public GoogleLoginManager getGoogleLoginManager() {
        return mGoogleLoginManager;
    }

    public AudioManager getAudioManager() {
        return mAudioManager;
    }

    public boolean isDarkModeActive() {
        return getSharedPrefsData().isDarkModeActive();
    }

    public boolean isUserLoggedIn() {
        return getAppData().isUserLoggedIn();
    }

    public DennikUser getLoggedUser() {
        return getAppData().getLoggedUser();
    }


    /**
     * Full screen width in physical pixels from the system display metrics, minus default_padding
     * on both sides. For example, 1080 px with a 48 px padding gives 1080 - 96 = 984 px. It
     * ignores window size in split-screen.
     */
    public int getFullWidthImageSize() {
        return Resources.getSystem().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.default_padding) * 2;
    }

    /**
     * Tablet detection comes from a resource boolean, so it follows the resource qualifiers chosen
     * for the device configuration.
     */
    public boolean isRunningOnTablet() {
        return getResources().getBoolean(R.bool.internal__device__is_tablet);
    }

    public boolean isInPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Secure.ANDROID_ID is per device, app signing key and user on recent Android versions; it
     * also serves as the Crashlytics user ID.
     */
    public String getPhoneDeviceId() {
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void addNotificationBookmarksIfNeeded() {
        // Each stored post ID becomes a "read_later" bookmark through BookmarkSyncService with a
        // null third argument. The stored ID list is not cleared here.
        for (String id : getInstance().getSharedPrefsData().getPostIdsToBookmark()) {
            BookmarkSyncService.addBookmark(this, id, null, "read_later");
        }
    }

    public boolean isSetupLoaded() {
        // Opens its own Realm instance and closes it before returning; setup counts as loaded when
        // any Asset rows exist.
        Realm realm = Realm.getDefaultInstance();
        boolean exists = Asset.someAssetsExists(realm);
        realm.close();
        return exists;
    }

    /**
     * Created on demand with a single mkdir, which works because getCacheDir exists. The mkdir
     * result is ignored, so callers get the File even if creation failed.
     */
    public File getImagesFolder() {
        String cacheFolderPath = getCacheDir().getAbsolutePath();
        File imagePath = new File(cacheFolderPath + "/" + FOLDER_POST_IMAGES);
        if (!imagePath.exists())
            imagePath.mkdir();
        return imagePath;
    }

    /**
     * Same on-demand creation as getImagesFolder, but under the internal files dir, so the system
     * does not clear it as cache.
     */
    public File getAudioFolder() {
        String oldCacheFolderPath = getFilesDir().getAbsolutePath();
        File audioPath = new File(oldCacheFolderPath + "/" + FOLDER_POST_AUDIO);
        if (!audioPath.exists())
            audioPath.mkdir();
        return audioPath;
    }

    /**
     * Starts a new Beam session: a new random ID, with the last-use time set to now so the
     * 15-minute idle window restarts.
     */
    public void createBeamSession() {
        mBeamSessionId = UUID.randomUUID().toString();
        mBeamSessionLastDate = new Date();
    }

    public void updateBeamSessionLastUseDate() {
        mBeamSessionLastDate = new Date();
    }

    public void updateBeamSessionIfNeeded() {
        Date now = new Date();

        // Elapsed time since the last recorded use of the session, in milliseconds; a clock set
        // backwards makes this negative.
        long timeDifference = now.getTime() - mBeamSessionLastDate.getTime();
        // toMinutes truncates, so 14 minutes 59 seconds counts as 14 and the session is kept.
        int timeDifferenceMinutes = Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(timeDifference)).intValue();
        // Idle 0 to 14 minutes keeps the session. At 20 minutes, or a negative value after a clock
        // change, the code falls through: old sessions are finished and synced, and a new ID is
        // created.
        if (timeDifferenceMinutes >= 0 && timeDifferenceMinutes < 15) {
            return;
        }

        // Passing false means an article session tied to audio that is still playing is left open
        // instead of being synced.
        createBeamEventOfUnSyncedSessions(false);
        createBeamSession();
    }

    /**
     * Finishes every article and listing session stored in Realm, then starts a Beam upload. At
     * app start, audio sessions first get an interrupted event. Otherwise the session matching the
     * audio manager's Beam ID is skipped while audio plays, and its ID is cleared once playback
     * has stopped. An exception stops the loop, cancels any open transaction and is reported; the
     * Realm is still closed and syncBeam still runs.
     */
    private void createBeamEventOfUnSyncedSessions(boolean isAppStart) {
        FirebaseCrashlytics.getInstance().log("createBeamEventOfUnSyncedSessions closeAudioSession: " + isAppStart);
        Realm realm = Realm.getDefaultInstance();
        try {
            // create event for unsynced article sessions
            RealmResults<BeamArticleSession> unSyncedSessions = BeamArticleSession.getAllSessions(realm);
            // Each session gets its own transaction, so a failure part-way leaves the earlier
            // sessions already committed.
            for (BeamArticleSession session : unSyncedSessions) {
                boolean syncAllowed = true;
                // prevent updating audio session if playback is in progress
                if (!isAppStart) {
                    // Only the session whose ID equals the audio manager's Beam session ID is
                    // affected. When playback is idle, that link is cleared before the session is
                    // synced, so later audio starts a new session.
                    if (Objects.equals(session.getId(), getInstance().getAudioManager().getBeamSessionId())) {
                        if (getInstance().getAudioManager().isPlayingAudio()) {
                            syncAllowed = false;
                        } else {
                            getAudioManager().clearBeamSessionId();
                        }
                    }
                } else {
                    // At app start any audio session was cut off by the process ending, so an
                    // interrupted event is created for it before it is synced.
                    if (session.isAudioSession())
                        BeamEventJson.createInterruptedEvent(session.getId());
                }
                // The transaction is opened and committed even when syncing is skipped, because
                // syncSession changes the managed Realm object and needs a write transaction.
                realm.beginTransaction();
                if (syncAllowed) {
                    session.syncSession(false);
                }
                realm.commitTransaction();
            }

            // create event for unsynced listing session
            RealmResults<BeamListingSession> unSyncedListingSessions = BeamListingSession.getAllSessions(realm);
            // Listing sessions have no audio exception; finishSession is called for every one and
            // receives the open Realm.
            for (BeamListingSession session : unSyncedListingSessions) {
                session.finishSession(realm);
            }


        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            // Cancels a transaction that was open when the exception happened, so close below does
            // not run with an open write.
            if (realm.isInTransaction())
                realm.cancelTransaction();
        }
        // Closed before syncBeam, which starts a separate service that works with its own Realm
        // instances.
        realm.close();
        syncBeam();
    }

    public String getBeamSessionId() {
        return mBeamSessionId;
    }

    public void syncBeam() {
        // Uploads only when there is a network connection and the stored tracker settings allow
        // Beam events; otherwise events stay in Realm until a later call.
        if (NetworkingUtils.isConnected(this) && getInstance().getSharedPrefsData().getTracker().shouldSendBeamEvents()) {
            BeamSyncService.syncBeam(this);
        }
    }

    public int calculateColumns(Activity activity, boolean includeColumnForBigPost) {

        // Phones in portrait get fixed counts; tablets and any landscape window get a count
        // derived from the width in dp.
        if (isRunningOnTablet() || !getInstance().isInPortrait(activity)) {
            float size;
            float density;
            // On API 30 and later the current window bounds are used, which reflect split-screen
            // width; older versions fall back to the display metrics width.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                size = activity.getWindowManager().getCurrentWindowMetrics().getBounds().width();
                density = activity.getResources().getDisplayMetrics().density;
            } else {
                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                size = displayMetrics.widthPixels;
                density = displayMetrics.density;
            }
            // Converts pixels to dp. For example, 2560 px at density 2.0 is 1280 dp, and 1280 /
            // 340 = 3.76 truncates to 3 columns.
            float dpWidth = size / density;
            int scalingFactor = 340;
            int columns = (int) (dpWidth / scalingFactor);
            // The optional big-post column adds one, so the 1280 dp case gives 4. The result is
            // never below 1: 600 dp gives 0 columns, which rises to 1 (or to 1 + 1 = 2 with the
            // big post).
            return Math.max(includeColumnForBigPost ? (columns + 1) : columns, 1);
        } else {
            // Portrait phones: 2 columns when a big post takes its own column, otherwise 1.
            if (includeColumnForBigPost) {
                return 2;
            } else {
                return 1;
            }
        }
    }

    /*REALM-INIT*/

    private void setupDefaultRealmConfiguration() {
        // Each block matches the current oldVersion and then increments it, so a file at version N
        // runs every block from N up to the last in order. For example, a version-19 file runs
        // blocks 19, 20 and 21. A block must finish its schema changes before the next one builds
        // on them.
        RealmMigration migration = new RealmMigration() {
            @Override
            public void migrate(@NonNull DynamicRealm realm, long oldVersion, long newVersion) {
                RealmSchema schema = realm.getSchema();
                // Nullable Long fields added here hold null on existing Post rows until new data
                // sets them.
                if (oldVersion == BaseApplication.SCHEMA_VERSION_ONE) {
                    schema.get("Post").addField("lastObjectUpdateTime", Long.class);
                    schema.get("Post").addField("lastRecommendedPostsUpdateTime", Long.class);
                    oldVersion++;
                }

                if (oldVersion == BaseApplication.SCHEMA_VERSION_TWO) {
                    schema.create("BeamArticleSession")
                            .addField("id", String.class)
                            .addPrimaryKey("id")
                            .addField("appSessionId", String.class)
                            .addField("postId", String.class)
                            .addField("timeSpent", int.class)
                            .addField("articleRatio", Float.class)
                            .addField("pageRatio", Float.class)
                            .addField("openedFromNotification", boolean.class)
                            .addField("referer", String.class)
                            .addField("url", String.class)
                            .addField("userId", String.class)
                            .addField("ip", String.class)
                            .addField("subscriber", boolean.class);

                    schema.create("BeamSync")
                            .addField("id", String.class)
                            .addPrimaryKey("id")
                            .addField("json", String.class)
                            .addField("syncState", int.class);
                    oldVersion++;
                }

                if (oldVersion == BaseApplication.SCHEMA_VERSION_THREE) {
                    schema.create("Audio")
                            .addField("id", String.class)
                            .addPrimaryKey("id")
                            .addField("url", String.class)
                            .addField("size", Integer.class)
                            .addField("duration", Integer.class)
                            .addField("lock", Integer.class);
                    // Post gains a single Audio link and a self-referencing list of recommended
                    // posts. Both start empty on existing rows.
                    schema.get("Post").addRealmObjectField("audio", schema.get("Audio"));
                    schema.get("Post").addRealmListField("audioRecommends", schema.get("Post"));
                    schema.create("PostAudioDownload")
                            .addField("id", String.class)
                            .addPrimaryKey("id")
                            .addField("postId", String.class)
                            .addField("audioId", String.class)
                            .addField("state", int.class)
                            .addField("audioFile", String.class)
                            .addField("fileSize", Integer.class)
                            .addField("audioUrl", String.class)
                            .addField("createdAt", Long.class);
                    oldVersion++;
                }

                if (oldVersion == BaseApplication.SCHEMA_VERSION_FOUR) {
                    schema.get("BeamArticleSession")
                            .addField("commaSeparatedSubscriptionIds", String.class);
                    oldVersion++;
                }

                if (oldVersion == BaseApplication.SCHEMA_VERSION_FIVE) {
                    // Existing Menu rows get seen = true when type is "tag", "category" or "url",
                    // and false for any other type, so only entries of other types count as unseen
                    // after the upgrade.
                    schema.get("Menu")
                            .addField("seen", boolean.class)
                            .transform(new RealmObjectSchema.Function() {
                                @Override
                                public void apply(DynamicRealmObject obj) {
                                    String type = obj.getString("type");
                                    if (type.equals("tag")
                                            || type.equals("category")
                                            || type.equals("url")) {
                                        obj.setBoolean("seen", true);
                                    } else {
                                        obj.setBoolean("seen", false);
                                    }
                                }
                            });

                    // removeField drops the followable and isNewsfilter values stored on existing
                    // AuthorTagCategory rows.
                    schema.get("AuthorTagCategory")
                            .addField("settingsList", String.class)
                            .addField("featuredText", String.class)
                            .addField("featuredOrder", Integer.class)
                            .addField("isBlogger", boolean.class)
                            .removeField("followable")
                            .removeField("isNewsfilter");
                    oldVersion++;
                }

                if (oldVersion == BaseApplication.SCHEMA_VERSION_SIX) {
                    schema.get("Post").addField("imageExcerpt", String.class);
                    schema.get("AuthorTagCategory").addField("excerptRecommend", boolean.class);
                    oldVersion++;
                }

                if (oldVersion == BaseApplication.SCHEMA_VERSION_SEVEN) {
                    schema.get("AuthorTagCategory").addField("dailyDigestOrder", Integer.class);
                    oldVersion++;
                }

                if (oldVersion == BaseApplication.SCHEMA_VERSION_EIGHT) {
                    schema.get("Menu").renameField("sort", "sortValue");
                    oldVersion++;
                }

                if (oldVersion == BaseApplication.SCHEMA_VERSION_NINE) {
                    schema.get("BeamSync")
                            .addField("createdAt", Long.class);
                    // Existing Beam sessions get syncTimeSpent = true, numberOfUsages = 0 and
                    // createdAt set to the moment the migration runs, since the new fields would
                    // otherwise hold defaults.
                    schema.get("BeamArticleSession")
                            .addField("numberOfUsages", int.class)
                            .addField("syncTimeSpent", boolean.class)
                            .addField("createdAt", Long.class)
                            .addField("audioListenedLength", Double.class)
                            .transform(new RealmObjectSchema.Function() {
                                @Override
                                public void apply(@NonNull DynamicRealmObject dynamicRealmObject) {
                                    dynamicRealmObject.setBoolean("syncTimeSpent", true);
                                    dynamicRealmObject.setInt("numberOfUsages", 0);
                                    dynamicRealmObject.setLong("createdAt", new Date().getTime());
                                }
                            });
                    oldVersion++;
                }

                if (oldVersion == BaseApplication.SCHEMA_VERSION_TEN) {
                    schema.get("Post").addField("lastAudioPlayingPosition", Integer.class);
                    oldVersion++;
                }

                if (oldVersion == BaseApplication.SCHEMA_VERSION_ELEVEN) {
                    schema.create("Meta")
                            .addField("id", String.class)
                            .addPrimaryKey("id")
                            .addField("excerpt", String.class);
                    schema.get("Meta").addRealmListField("lives", schema.get("AuthorTagCategory"));
                    oldVersion++;
                }
                if (oldVersion == BaseApplication.SCHEMA_VERSION_TWELVE) {
                    schema.get("Post").addField("audioIsCompleted", boolean.class);
                    oldVersion++;
                }
                if (oldVersion == BaseApplication.SCHEMA_VERSION_THIRTEEN) {
                    // Existing Audio rows get a default settingsJson value; the new name and voice
                    // fields stay null.
                    schema.get("Audio")
                            .addField("name", String.class)
                            .addField("voice", String.class)
                            .addField("settingsJson", String.class)
                            .transform(new RealmObjectSchema.Function() {
                                @Override
                                public void apply(@NonNull DynamicRealmObject dynamicRealmObject) {
                                    dynamicRealmObject.setString("settingsJson", "[ \"native\" ]");
                                }
                            });
                    // Each post's single audio link is copied into the new audioFiles list before
                    // the audio field is removed. If these steps were reversed the link would be
                    // lost.
                    schema.get("Post")
                            .addRealmListField("audioFiles", schema.get("Audio"))
                            .transform(new RealmObjectSchema.Function() {
                                @Override
                                public void apply(@NonNull DynamicRealmObject dynamicRealmObject) {
                                    DynamicRealmObject obj = dynamicRealmObject.getObject("audio");
                                    if (obj != null) {
                                        dynamicRealmObject.getList("audioFiles").add(obj);
                                    }
                                }
                            })
                            .removeField("audio");
                    schema.get("BeamArticleSession").addField("audioId", String.class);
                    oldVersion++;
                }
                if (oldVersion == BaseApplication.SCHEMA_VERSION_FOURTEEN) {
                    schema.get("Post")
                            .addField("commentsJson", String.class)
                            .addField("commentsCount", Integer.class)
                            .addField("commentsOpen", Boolean.class);
                    oldVersion++;
                }
                if (oldVersion == BaseApplication.SCHEMA_VERSION_FIFTEEN) {
                    schema.get("BeamArticleSession").addField("canonicalUrl", String.class);
                    schema.get("Post").addField("audioOrder", Integer.class);
                    oldVersion++;
                }
                if (oldVersion == BaseApplication.SCHEMA_VERSION_SIXTEEN) {
                    schema.create("BeamListingSession")
                            .addField("id", String.class)
                            .addPrimaryKey("id")
                            .addField("listingUrl", String.class)
                            .addField("referer", String.class)
                            .addField("lastSessionId", String.class)
                            .addField("timeSpent", Integer.class);

                    schema.get("Post").addField("readOrder", Integer.class);

                    schema.get("Bookmark")
                            .addField("type", String.class)
                            .transform(new RealmObjectSchema.Function() {
                                @Override
                                public void apply(@NonNull DynamicRealmObject dynamicRealmObject) {
                                    dynamicRealmObject.setString("type", "read_later");
                                }
                            });

                    // All BookmarkSync rows are deleted before the new id field becomes the
                    // primary key, because the existing rows would all hold the same default id
                    // and break uniqueness.
                    realm.delete("BookmarkSync");
                    schema.get("BookmarkSync")
                            .addField("id", String.class)
                            .addField("type", String.class)
                            .removePrimaryKey()
                            .addPrimaryKey("id");
                    oldVersion++;
                }

                if (oldVersion == BaseApplication.SCHEMA_VERSION_SEVENTEEN) {
                    // BookmarkSync is emptied again before its fields are reshaped, so no row
                    // exists with a missing url, synced or updated value.
                    realm.delete("BookmarkSync");
                    schema.get("BookmarkSync")
                            .removeField("numberOfSyncs")
                            .addField("url", String.class)
                            .addField("synced", boolean.class)
                            .addField("updated", long.class);
                    oldVersion++;
                }
                if (oldVersion == BaseApplication.SCHEMA_VERSION_EIGHTEEN) {
                    // Renaming audioRecommends keeps its stored list under the new name. The old
                    // audioOrder values are dropped, and the new list and order fields start
                    // empty.
                    schema.get("Post")
                            .removeField("audioOrder")
                            .renameField("audioRecommends", "audioPodcastsRecommends")
                            .addRealmListField("audioPostsRecommends", schema.get("Post"))
                            .addField("audioPodcastsOrder", Integer.class)
                            .addField("audioPostsOrder", Integer.class);

                    schema.get("Bookmark").addField("offlineBookmark", boolean.class);
                    oldVersion++;
                }
                if (oldVersion == BaseApplication.SCHEMA_VERSION_NINETEEN) {
                    schema.get("BeamSync")
                            .addField("pageviewId", String.class)
                            .addField("action", String.class);

                    schema.get("Post")
                            .addField("tileTitle", String.class)
                            .addRealmObjectField("tileIcon", schema.get("Image"));

                    oldVersion++;
                }

                if (oldVersion == BaseApplication.SCHEMA_VERSION_TWENTY) {
                    schema.create("PlaylistItem")
                            .addField("audioId", String.class)
                            .addPrimaryKey("audioId")
                            .addField("order", long.class)
                            .addField("postId", String.class)
                            .addField("markedToDelete", boolean.class);

                    oldVersion++;
                }

                if (oldVersion == BaseApplication.SCHEMA_VERSION_TWENTY_ONE) {
                    // PlaylistItem is removed, if present, and rebuilt keyed by postId instead of
                    // audioId. All playlist rows stored under the old key are discarded.
                    if (schema.contains("PlaylistItem")) {
                        schema.remove("PlaylistItem");
                    }
                    schema.create("PlaylistItem")
                            .addField("postId", String.class)
                            .addPrimaryKey("postId")
                            .addField("audioId", String.class)
                            .addField("order", long.class)
                            .addField("markedToDelete", boolean.class);
                }
            }
        };

        // Realm.init must run before the configuration builder and before the default
        // configuration is set.
        Realm.init(this);
        // allowWritesOnUiThread is needed because onCreate writes to Realm on the main thread in
        // updateRealmData and in the Beam session cleanup. compactOnLaunch shrinks the file when
        // Realm's default rule finds it worth doing.
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("bsg.realm")
                .schemaVersion(BaseApplication.SCHEMA_VERSION_TWENTY_TWO)
                .compactOnLaunch()
                .allowWritesOnUiThread(true)
                .migration(migration)
                .build();
        // From here on, Realm.getDefaultInstance opens bsg.realm at schema 22, running the
        // migration above if the stored file is older.
        Realm.setDefaultConfiguration(config);
    }

    private void updateRealmData() {
        // All deletions share one write transaction: synced bookmark records, offline bookmarks,
        // synced Beam events, playlist items marked for deletion, and assets queued for removal.
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        // delete synced bookmarks
        BookmarkSync.getSyncedBookmarksToDelete(realm).deleteAllFromRealm();
        // delete bookmarks that has been created on offline state
        Bookmark.getOfflineBookmarks(realm).deleteAllFromRealm();
        // remove unnecessary beam events
        BeamSync.getSyncedEvents(realm).deleteAllFromRealm();
        // delete all items marked for delete
        PlaylistItem.getPlaylistItemsToDelete(realm).deleteAllFromRealm();

        // remove assets
        for (Asset asset : Asset.getAssetsToDelete(realm)) {
            // The asset's file is deleted from disk before its row is removed, while the managed
            // object is still valid. The delete result is ignored, so a missing file does not stop
            // the row removal.
            asset.getFile().delete();
            asset.deleteFromRealm();
        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Runs the catch-up work after connectivity returns: image downloads, changed-bookmark sync,
     * setup loading, pending notification bookmarks, the Beam upload and audio downloads.
     */
    public void launchLoaderAfterConnectionEstablished(Context context) {
        BookmarkDownloaderService.downloadImages(context);
        BookmarkSyncService.syncChangedBookmarks(context);
        SetupService.loadIfNeeded(context);
        addNotificationBookmarksIfNeeded();
        syncBeam();
        AudioDownloader.downloadAudio(getApplicationContext());
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Post> posts = Post.getAudioPodcasts(realm);
        // Podcasts are fetched only when Realm holds none, so a reconnect does not reload a list
        // that is already present.
        if (posts.isEmpty()) {
            AudioPodcastsService.loadAudioPodcasts(this, false);
        }
        realm.close();
    }


    private void cleanupIfFreshInstall() {
        // A null previous version code means no version was saved before, which is treated as a
        // fresh install: OneSignal tags and stored accounts are removed.
        if (getSharedPrefsData().getPreviousVersionCode() == null) {
            getInstance().getSharedPrefsData().getNotificationsData().removeAllOnesignalTags();
            DennikUser.removeAccounts(this);
        }
    }

    private void checkIfUpdatedFromBeforeNewsFilterPrompt() {
        Integer savedVersionCode = getSharedPrefsData().getPreviousVersionCode();
        // Logged-in users coming from a build below 2302 get their logged-user open counter set to
        // the prompt's threshold count, so the follow prompt becomes due at once.
        if (isUserLoggedIn() && savedVersionCode != null && savedVersionCode < VERSION_CODE_NEWSFILTER) {
            getInstance().getSharedPrefsData().setAppOpenForLoggedUser(NewsfilterFollowPromptActivity.COUNT_LOGGED_USER_OPENS);
        }
    }

    private void updateDataForVersionThree() {
        // Users coming from a build below 30003 get every Post marked for reload, and downloaded
        // images and assets are dropped so they are fetched again.
        Integer savedVersionCode = getSharedPrefsData().getPreviousVersionCode();
        /*Mark all posts for reload and drop downloaded images and assets*/
        if (savedVersionCode != null && savedVersionCode < VERSION_CODE_VERSION_THREE_UPDATE) {
            Realm realm = Realm.getDefaultInstance();
            RealmResults<Post> posts = Post.getAll(realm);
            // All reload flags are written in one transaction. ImageDownload.deleteAll and
            // Asset.deleteAll are called after the commit with the same open Realm.
            realm.beginTransaction();
            for (Post post : posts) {
                post.reload = true;
            }
            realm.commitTransaction();
            ImageDownload.deleteAll(realm);
            Asset.deleteAll(realm);
            realm.close();
        }
    }

    private void checkIfShowWhatIsNew() {
        Integer savedVersionCode = getSharedPrefsData().getPreviousVersionCode();
        // The what's-new screen is flagged only for upgrades from below 30015 and only if the
        // intro was finished; a fresh install (null) never gets it.
        if (savedVersionCode != null && savedVersionCode < VERSION_CODE_SHOW_WHAT_IS_NEW) {
            if (getInstance().getSharedPrefsData().introWasFinished()) {
                getInstance().getSharedPrefsData().setShowWhatIsNewScreen(true);
            }
        }
    }

    private void changeBookmarkTimestamps() {
        Integer savedVersionCode = getSharedPrefsData().getPreviousVersionCode();
        // Applies only to logged-in users upgrading from below 2900.
        if (getInstance().isUserLoggedIn() && savedVersionCode != null && savedVersionCode < VERSION_CODE_CHANGED_BOOKMARKS) {
            // A fixed refresh timestamp is stored, and the load timestamp is cleared to null, so
            // bookmarks are loaded again under the new rule.
            long timestampFromFixedDate = 1706054400; // 24th January, 2024
            getInstance().getLoggedUser().setLastBookmarksRefreshTimestamp(timestampFromFixedDate, this);
            getInstance().getLoggedUser().setLastBookmarksLoadTimestamp(null, this);
        }
    }

    private void deleteOldCachedFilesIfNeeded() {
        Integer savedVersionCode = getSharedPrefsData().getPreviousVersionCode();
        // Returns early for upgrades from any build above 2005. A previous code of 2005 or lower,
        // or null on a fresh install, runs all three wipes. For example, 2005 runs them and 2006
        // skips them.
        if (savedVersionCode != null && savedVersionCode > 2005)
            return;

        /*external folder*/
        try {
            File externPath = getExternalFilesDir(null);
            if (externPath != null) {
                String externalPath = externPath.getAbsolutePath();
                // replace removes every "/files" in the path, turning the app-specific external
                // files dir into its parent. The whole external app folder, siblings included, is
                // then emptied while the folder itself is kept.
                externalPath = externalPath.replace("/files", "");
                deleteRecursive(new File(externalPath), false);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        /*cache folder*/
        try {
            String cacheFolderPath = getCacheDir().getAbsolutePath();
            // The cache dir is emptied, and the flag makes it delete the cache folder itself as
            // well. This runs before Realm is set up, and later getImagesFolder calls rebuild the
            // images subfolder.
            deleteRecursive(new File(cacheFolderPath), true);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }

        /*old internal folder*/
        try {
            String oldCacheFolderPath = getFilesDir().getAbsolutePath();
            // Only the old images subfolder of internal storage is removed; other internal files
            // such as the audio folder stay.
            deleteRecursive(new File(oldCacheFolderPath + "/images"), true);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
        }
    }

    public void deleteRecursive(File dir, boolean deleteDirectory) {
        try {
            // A null or missing path is a no-op, so callers can pass folders that may not exist.
            if (dir == null || !dir.exists())
                return;

            // A plain file is deleted whatever the flag says; the flag only matters for
            // directories.
            if (!dir.isDirectory()) {
                dir.delete();
                return;
            }

            // Children are always deleted with true, so subdirectories vanish completely; the flag
            // only decides whether the top directory survives empty.
            for (File file : dir.listFiles())
                deleteRecursive(file, true);

            if (deleteDirectory)
                dir.delete();
        } catch (Exception e) {
            // Any exception ends the traversal at that point and is reported to Crashlytics; files
            // not yet reached stay on disk.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /*NOTIFICATION PERMISSION------------------------------------------------------------------------------------------------------*/

    public void showNotificationPermissionDialog(Context context) {
        // Asks at once; the delayed variant below waits two seconds before making the same call.
        showNotificationPermissionDialogInternal(context);
    }

    public void showNotificationPermissionDialogWithDelay(Context context) {
        // The Handler binds to the calling thread's Looper, so this must be called from a thread
        // with a Looper, such as the main thread.
        Handler handler = new Handler();
        long delay = 2000;
        // The request runs 2000 ms later with the captured context; if that screen has gone away
        // by then, the fallback dialog may fail and the event path is used.
        handler.postDelayed(new Runnable() {
            public void run() {
                showNotificationPermissionDialogInternal(context);
            }
        }, delay);
    }

    public void showNotificationPermissionDialogInternal(Context context) {
        // Passes false so OneSignal itself does not send the user to settings. Denial and a failed
        // request both go to the app's own fallback handling.
        OneSignal.getNotifications().requestPermission(false, Continue.with(response -> {
            if (response.isSuccess()) {
                if (response.getData()) {
                    // `requestPermission` completed successfully and the user has accepted permission
                } else {
                    // Permission was refused by the user.
                    handleNotAllowedNotificationPermission(context);
                    // `requestPermission` completed successfully but the user has rejected permission
                }
            } else {
                // `requestPermission` completed unsuccessfully, check `response.getThrowable()` for the cause
                handleNotAllowedNotificationPermission(context);
            }
        }));
    }

    private void handleNotAllowedNotificationPermission(Context context) {
        try {
            // Tries the fallback dialog on the given context. If building or showing it throws,
            // for example because the context cannot host a dialog, the code falls back to an
            // event.
            showNotificationPermissionDialogFallback(context);
        } catch (Exception exception) {
            // Posted sticky so a screen that subscribes later still receives it and can show its
            // own permission prompt.
            postOnMain(new BaseApplication.NotificationPermissionFallback());
        }
    }

    public void showNotificationPermissionDialogFallback(Context context) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        ColoringUtils.tintDialog(builder);
        // Cancelable dialog with two buttons. Only the positive button has an action; the negative
        // one just dismisses it.
        MaterialDialog dialog = builder.title(R.string.notification_permission_disabled_title)
                .content(R.string.notification_permission_disabled_message)
                .cancelable(true)
                .positiveText(R.string.notification_permission_disabled_button_positive)
                .negativeText(R.string.notification_permission_disabled_button_negative)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        try {
                            // Opens the system notification settings page for this package; if no
                            // activity can handle it, the failure is only reported to Crashlytics.
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                            context.startActivity(intent);
                        } catch (Exception e) {
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                })
                .build();
        dialog.show();
    }

    /*NOTIFICATION PERMISSION------------------------------------------------------------------------------------------------------*/

    public void restoreAudioState() {
        AudioPlayerState state = BaseApplication.getInstance().getSharedPrefsData().getPlayerRestoreState();
        // Restores only when saved state exists and names a playing post; an empty or null post ID
        // means nothing to resume.
        if(state != null && !TextUtils.isEmpty(state.playingPostId)) {
            AudioManager.AudioBeamQueType queType = state.audioBeamQueType;
            queType = AudioManager.AudioBeamQueType.DIRECT; // always set to DIRECT
            // Hands the saved queue type, post ID and audio ID to the audio manager, using DIRECT
            // as the Beam queue type instead of the saved value.
            BaseApplication.getInstance().getAudioManager().onRestore(state.audioQueType, queType, state.playingPostId, state.playingAudioId);
        }
    }

    public static boolean isHighContrastTextEnabled(Context ctx) {
        if (ctx != null) {
            // Looks up isHighTextContrastEnabled by reflection, since it is not part of the public
            // AccessibilityManager API.
            AccessibilityManager accessibilityManager = (AccessibilityManager) ctx.getSystemService(Context.ACCESSIBILITY_SERVICE);
            Method isHighTextContrastEnabledMethod;
            if (accessibilityManager != null) {
                try {
                    // A missing method is logged and treated the same as an unavailable service:
                    // the result falls through to false.
                    isHighTextContrastEnabledMethod = accessibilityManager.getClass().getMethod("isHighTextContrastEnabled");
                } catch (NoSuchMethodException ignore) {
                    Log.i("FAIL", "isHighTextContrastEnabled not found in AccessibilityManager");
                    isHighTextContrastEnabledMethod = null;
                }

            } else
                isHighTextContrastEnabledMethod = null;

            // The invoke result is trusted only if it is a Boolean; any other result or an
            // exception leaves the default.
            if (isHighTextContrastEnabledMethod != null) {
                try {
                    Object isHighTextContrastEnabled = isHighTextContrastEnabledMethod.invoke(accessibilityManager);
                    if (isHighTextContrastEnabled instanceof Boolean) {
                        return (Boolean) isHighTextContrastEnabled;
                    }
                } catch (Exception ignored) {
                    Log.i("fail", "isHighTextContrastEnabled invoked with an exception" + ignored.getMessage());
                }
            }
        }
        // The default for a null context, a missing service or method, a failed call or a
        // non-Boolean result.
        return false;
    }

    /*MESSAGES----------------------------------------------------------------------------------------*/

    public static class NotificationPermissionFallback {

    }
}
