/*
 * Holds the signed-in user's profile and token, and stores the whole object as Gson JSON in a
 * private SharedPreferences file. The same file also keeps per-user load timestamps, which use -1
 * to mean "never", and the paging state for read posts. The token is also copied into a WebView
 * cookie and into a system account of the app's account type, and upgradeAccountIfNeeded rebuilds
 * a user from such an account. logout undoes each of these stores and resets related app-wide
 * flags.
 */
package com.zenririx.android.zenririx.data;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.R;
import com.zenririx.android.zenririx.data.realm.Bookmark;
import com.zenririx.android.zenririx.data.realm.BookmarkSync;
import com.zenririx.android.zenririx.data.realm.Follow;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.auth.SubscriptionsService;
import com.zenririx.android.zenririx.services.bookmarks.ReadsService;
import com.zenririx.android.zenririx.ui.audio.AndroidAutoBrowserService;
import com.zenririx.android.zenririx.utils.StringUtils;
import com.google.gson.Gson;

import io.realm.Realm;

import java.util.Date;

public class DennikUser {

    /**
     * Token type under which createAccount stores the token and upgradeAccountIfNeeded reads it
     * back, so both must use this same value.
     */
    private static final String PARAM_AUTH_TOKEN_TYPE = "oAuth";
    private static final String SHARED_PREFS_USER_JSON = "SharedPreferences_UserJson";
    /**
     * Name of the preferences file that holds every key below, so the single clear in logout wipes
     * the user JSON, all timestamps and the saved read state together.
     */
    private static final String SHARED_PREFS_USER = "SharedPreferences_User";
    private static final String SHARED_PREFS_BOOKMARKS_LAST_LOAD_TIMESTAMP = "SharedPreferences_BookmarksLastSuccessLoad";
    private static final String SHARED_PREFS_BOOKMARKS_LAST_REFRESH_TIMESTAMP = "SharedPreferences_BookmarksLastLoadTimestamp";
    private static final String SHARED_PREFS_FOLLOWS_LAST_LOAD_TIMESTAMP = "SharedPreferences_FollowsLastLoadTimestamp";
    private static final String SHARED_PREFS_USER_INFO_LAST_LOAD_TIMESTAMP = "SharedPreferences_UserInfoLastLoadTimestamp";
    private static final String SHARED_PREFS_USER_READ_LOAD_STATE = "SharedPreferences_UserReadLoadState";

    public int id;
    public String uuid;
    public String first_name;
    public String last_name;
    public String email;

    /**
     * Raw token without a scheme; getAuthTokenValue adds the header prefix and saveTokenToCookie
     * writes it unchanged.
     */
    public String token;
    public boolean addsDisabled;

    /**
     * Lazily loaded cache of the read-post paging state. Gson writes private non-transient fields,
     * so once this has been loaded, saveUser also puts it into the user JSON.
     */
    private ReadsService.ReadsLoadState mReadLoadState;

    public String getAuthTokenValue() {
        return "Bearer " + token;
    }

    /**
     * Joins only the non-empty name parts, with a single space between them: first "X" and last
     * null give "X", while "X" and "Y" give "X Y". The joined text is then passed through
     * StringUtils.unescape.
     */
    public String getFullName() {
        String fullName = "";
        if (!TextUtils.isEmpty(first_name)) {
            fullName += first_name;
        }

        if (!TextUtils.isEmpty(last_name)) {
            if (!TextUtils.isEmpty(fullName)) {
                fullName += " ";
            }
            fullName += last_name;
        }

        return StringUtils.unescape(fullName);
    }

    /**
     * Prefers the email, then the full name, and falls back to an empty string when both are
     * empty.
     */
    public String getEmailOrName() {
        if (!TextUtils.isEmpty(email)) return email;
        if (!TextUtils.isEmpty(getFullName())) return getFullName();
        else return "";
    }

    /**
     * Returns null when no user JSON has been saved, which is how the logged-out state reads.
     * Otherwise Gson rebuilds every stored field, including the token.
     */
    public static DennikUser getLoggedUser(Context context) {
        SharedPreferences userSharedPrefs = context.getSharedPreferences(SHARED_PREFS_USER, Context.MODE_PRIVATE);
        String jsonUserData = userSharedPrefs.getString(SHARED_PREFS_USER_JSON, null);

        if (!TextUtils.isEmpty(jsonUserData)) {
            Gson gson = new Gson();
            return gson.fromJson(jsonUserData, DennikUser.class);
        } else return null;
    }

    /**
     * Replaces the whole stored user JSON with this user. Other keys in the same file, such as the
     * timestamps, are kept.
     */
    public static void saveUser(Context context, DennikUser user) {
        SharedPreferences userSharedPrefs = context.getSharedPreferences(SHARED_PREFS_USER, Context.MODE_PRIVATE);

        Gson gson = new Gson();
        String jsonUserData = gson.toJson(user);

        SharedPreferences.Editor prefsEditor = userSharedPrefs.edit();
        prefsEditor.putString(SHARED_PREFS_USER_JSON, jsonUserData);
        prefsEditor.apply();
    }

    /**
     * Sets the cookie on the shared CookieManager so that WebView pages from the site's domain
     * receive the token. flush writes it to persistent storage at once.
     */
    public void saveTokenToCookie() {
        CookieManager cookieManager = CookieManager.getInstance();

        // Longest relative lifetime, so the cookie outlives the app session until logout clears it.
        String tokenCookie = "n_token=" + token +
                "; max-age=" + Integer.MAX_VALUE;

        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(".newsportal.example", tokenCookie);
        cookieManager.flush();
    }

    /**
     * Clears the prefs file first, then the Realm rows, the system accounts and the cookies, and
     * then sets the app-wide flags back to their first-run values. Subscriptions are reloaded only
     * after the user data is gone. The posted refresh event then updates the audio browser list.
     */
    public void logout(Context context) {
        SharedPreferences userSharedPrefs = context.getSharedPreferences(SHARED_PREFS_USER, Context.MODE_PRIVATE);
        userSharedPrefs.edit().clear().apply();
        removeRealmUserData();
        removeAccounts(context);
        clearTokenCookie(context);
        BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().removeAllOnesignalTags();
        BaseApplication.getInstance().getSharedPrefsData().clearBlackListedAuthorTags();
        BaseApplication.getInstance().getSharedPrefsData().setShowShootyFollowPrompt(true);
        BaseApplication.getInstance().getSharedPrefsData().setShowNewsfilterFollowPrompt(true);
        BaseApplication.getInstance().getSharedPrefsData().setShouldShowSubError(true);
        BaseApplication.getInstance().getSharedPrefsData().clearAppOpensForLoggedUser();
        BaseApplication.getInstance().getSharedPrefsData().setAppOpensForNewsfilterReminder(null);
        BaseApplication.getInstance().getSharedPrefsData().setWasNewOnboardingShown(false);
        SubscriptionsService.loadSubscriptions(context);
        BaseApplication.postOnMain(new AndroidAutoBrowserService.AudioAndroidAutoListRefresh());// for removing data from android auto
    }

    /**
     * First empties the token cookie and flushes it, then removes every cookie. A WebView has to
     * be created on the main thread, so the cache clear is posted to the main looper and may run
     * after this method returns.
     */
    private void clearTokenCookie(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(".newsportal.example", "n_token=");
        cookieManager.flush();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                WebView webView = new WebView(context);
                webView.clearCache(true);
            }
        });
        // With a null callback the removal is not awaited and finishes asynchronously.
        CookieManager.getInstance().removeAllCookies(null);
    }

    /**
     * Returns the stored "never loaded" marker -1 as null. A real stored value of exactly -1
     * therefore cannot be told apart from no value.
     */
    public Long getLastBookmarksLoadTimestamp(Context context) {
        SharedPreferences userSharedPrefs = context.getSharedPreferences(SHARED_PREFS_USER, Context.MODE_PRIVATE);
        long value = userSharedPrefs.getLong(SHARED_PREFS_BOOKMARKS_LAST_LOAD_TIMESTAMP, -1);
        return value == -1 ? null : value;
    }

    /**
     * Passing null writes the -1 marker, which resets the value to "never", so the getter then
     * returns null.
     */
    public void setLastBookmarksLoadTimestamp(Long timestamp, Context context) {
        SharedPreferences userSharedPrefs = context.getSharedPreferences(SHARED_PREFS_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = userSharedPrefs.edit();
        if (timestamp != null) prefsEditor.putLong(SHARED_PREFS_BOOKMARKS_LAST_LOAD_TIMESTAMP, timestamp);
        else prefsEditor.putLong(SHARED_PREFS_BOOKMARKS_LAST_LOAD_TIMESTAMP, -1L);
        prefsEditor.apply();
    }

    public Long getLastBookmarksRefreshTimestamp(Context context) {
        SharedPreferences userSharedPrefs = context.getSharedPreferences(SHARED_PREFS_USER, Context.MODE_PRIVATE);
        long value = userSharedPrefs.getLong(SHARED_PREFS_BOOKMARKS_LAST_REFRESH_TIMESTAMP, -1);
        return value == -1 ? null : value;
    }

    /**
     * Takes a primitive long, so unlike the other setters it cannot be reset through null. Passing
     * -1 has the same effect.
     */
    public void setLastBookmarksRefreshTimestamp(long timestamp, Context context) {
        SharedPreferences userSharedPrefs = context.getSharedPreferences(SHARED_PREFS_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = userSharedPrefs.edit();
        prefsEditor.putLong(SHARED_PREFS_BOOKMARKS_LAST_REFRESH_TIMESTAMP, timestamp);
        prefsEditor.apply();
    }

    /**
     * Uses the same -1-to-null mapping as the bookmark getters.
     */
    public Long getLastFollowsLoadTimestamp(Context context) {
        SharedPreferences userSharedPrefs = context.getSharedPreferences(SHARED_PREFS_USER, Context.MODE_PRIVATE);
        long value = userSharedPrefs.getLong(SHARED_PREFS_FOLLOWS_LAST_LOAD_TIMESTAMP, -1);
        return value == -1 ? null : value;
    }

    public void setLastFollowsLoadTimestamp(Long timestamp, Context context) {
        SharedPreferences userSharedPrefs = context.getSharedPreferences(SHARED_PREFS_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = userSharedPrefs.edit();
        if (timestamp != null) prefsEditor.putLong(SHARED_PREFS_FOLLOWS_LAST_LOAD_TIMESTAMP, timestamp);
        else prefsEditor.putLong(SHARED_PREFS_FOLLOWS_LAST_LOAD_TIMESTAMP, -1L);
        prefsEditor.apply();
    }

    /**
     * Uses the same -1 marker; null means user info has not been loaded since the file was last
     * cleared.
     */
    public Long getLastUserInfoLoadTimestamp(Context context) {
        SharedPreferences userSharedPrefs = context.getSharedPreferences(SHARED_PREFS_USER, Context.MODE_PRIVATE);
        long value = userSharedPrefs.getLong(SHARED_PREFS_USER_INFO_LAST_LOAD_TIMESTAMP, -1);
        return value == -1 ? null : value;
    }

    public void setLastUserInfoLoadTimestamp(Long timestamp, Context context) {
        SharedPreferences userSharedPrefs = context.getSharedPreferences(SHARED_PREFS_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = userSharedPrefs.edit();
        if (timestamp != null) prefsEditor.putLong(SHARED_PREFS_USER_INFO_LAST_LOAD_TIMESTAMP, timestamp);
        else prefsEditor.putLong(SHARED_PREFS_USER_INFO_LAST_LOAD_TIMESTAMP, -1L);
        prefsEditor.apply();
    }

    /**
     * Loads the state once per instance. With nothing saved it starts from a fresh ReadsLoadState,
     * otherwise it parses the saved JSON. Later calls return the same object, and changes to that
     * object are persisted only when saveReadLoadState runs.
     */
    public ReadsService.ReadsLoadState getReadLoadState(Context context) {
        if (mReadLoadState == null) {
            mReadLoadState = new ReadsService.ReadsLoadState();
            SharedPreferences userSharedPrefs = context.getSharedPreferences(SHARED_PREFS_USER, Context.MODE_PRIVATE);
            String value = userSharedPrefs.getString(SHARED_PREFS_USER_READ_LOAD_STATE, null);
            if (value != null) {
                Gson gson = new Gson();
                mReadLoadState = gson.fromJson(value, ReadsService.ReadsLoadState.class);
            }
        }
        return mReadLoadState;
    }

    /**
     * Loads the cached state first if needed, then serializes it and writes it in the background
     * through apply.
     */
    public void saveReadLoadState(Context context) {
        ReadsService.ReadsLoadState readsLoadState = getReadLoadState(context);
        SharedPreferences userSharedPrefs = context.getSharedPreferences(SHARED_PREFS_USER, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = userSharedPrefs.edit();
        Gson gson = new Gson();
        prefsEditor.putString(SHARED_PREFS_USER_READ_LOAD_STATE, gson.toJson(readsLoadState));
        prefsEditor.apply();
    }

    /**
     * All three calls return the same cached object, so the three fields are set on one instance
     * and then saved together.
     */
    public void setReadLoadStateData(Context context, boolean hasMorePosts, Date lastLoadDate, String lastPostId) {
        getReadLoadState(context).containsMorePosts = hasMorePosts;
        getReadLoadState(context).lastLoadDate = lastLoadDate;
        getReadLoadState(context).lastPostId = lastPostId;
        saveReadLoadState(context);
    }

    /**
     * Runs in a single transaction. It deletes all bookmarks, bookmark sync entries and follows
     * outright. Posts are kept; only their recommended and read order fields are set to null. The
     * Realm instance is closed after the commit.
     */
    public void removeRealmUserData() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(Bookmark.class);
        realm.delete(BookmarkSync.class);
        realm.delete(Follow.class);
        // Deleting orders from posts
        Post.getRecommendedPosts(realm).setValue("recommendedOrder", null);
        Post.getReadPosts(realm).setValue("readOrder", null);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * In its own transaction, sets the saved audio position to null on every post that has one.
     * logout does not call this.
     */
    public void removeRealmListeningProgress() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Post.getPostsWithSavedAudioPosition(realm).setValue("lastAudioPlayingPosition", null);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Rebuilds the user only when exactly one account of the app's type exists; with none or
     * several it saves nothing and returns false. The account name becomes the email. The token
     * comes from peekAuthToken, which returns only what was already stored, possibly null, without
     * any request.
     */
    public static boolean upgradeAccountIfNeeded(Context context) {
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = accountManager.getAccountsByType(context.getString(R.string.ACCOUNT_TYPE));

        //should be only one account
        if (accounts.length == 1) {
            Account account = accounts[0];
            String accountEmail = account.name;
            // Reads the same user-data keys that createAccount writes.
            String firstName = accountManager.getUserData(account, "sk.zenririx.zenririx.User.KEY.FirstName");
            String lastName = accountManager.getUserData(account, "sk.zenririx.zenririx.User.KEY.LastName");
            String token = accountManager.peekAuthToken(account, PARAM_AUTH_TOKEN_TYPE);

            DennikUser dennikUser = new DennikUser();
            dennikUser.email = accountEmail;
            dennikUser.first_name = firstName;
            dennikUser.last_name = lastName;
            dennikUser.token = token;

            BaseApplication.getInstance().getAppData().saveLoggedUser(context, dennikUser, false);
            return true;
        }
        return false;
    }

    /**
     * Uses the email as the account name, so email must be non-empty, because the Account
     * constructor rejects an empty name. The account is added without a password. The token and
     * the name parts are then attached under the keys that upgradeAccountIfNeeded reads.
     */
    public void createAccount(Context context) {
        AccountManager accountManager = (AccountManager) context.getSystemService(
                Context.ACCOUNT_SERVICE);

        Account account = new Account(email, context.getString(R.string.ACCOUNT_TYPE));
        accountManager.addAccountExplicitly(account, null, null);
        accountManager.setAuthToken(account, PARAM_AUTH_TOKEN_TYPE, token);
        accountManager.setUserData(account, "sk.zenririx.zenririx.User.KEY.FirstName", first_name);
        accountManager.setUserData(account, "sk.zenririx.zenririx.User.KEY.LastName", last_name);
    }

    /**
     * Removes every account of the app's type. With a null callback and handler, the removals
     * finish asynchronously and are not awaited.
     */
    public static void removeAccounts(Context context) {
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccountsByType(context.getString(R.string.ACCOUNT_TYPE));
        for (Account account : accounts) {
            accountManager.removeAccount(account, null, null);
        }
    }
}
