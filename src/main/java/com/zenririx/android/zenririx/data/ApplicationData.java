/*
 * Holds process-wide session state: the signed-in user, cached after the first lookup, and public
 * flags that tell other code which data to reload. saveLoggedUser and logout keep the in-memory
 * user, the persisted user and the shared preferences in step. Both refresh the notification user
 * id and the capping state after the user changes.
 */
package com.zenririx.android.zenririx.data;

import android.content.Context;

import com.zenririx.android.zenririx.BaseApplication;

public class ApplicationData {
    public boolean reloadSubscriptions = false;
    public DennikUser mLoggedUser;
    public boolean mSetupShouldBeLoaded = true;
    public boolean mFollowsShouldBeLoaded = true;
    public boolean mBookmarksShouldBeLoaded = true;
    public boolean mContainsMoreBookmarkAudioPostsToLoad = true;
    public boolean mRequestAddConsent = true;

    private Context context;
    public Integer mLastKnownNumberOfActiveSubscriptions;

    public ApplicationData(Context context) {
        this.context = context;
    }

    public boolean isUserLoggedIn() {
        return getLoggedUser() != null;
    }

    /**
     * Loads the persisted user only while the cache is null, so after logout clears it the next
     * call reads storage again.
     */
    public DennikUser getLoggedUser() {
        if (mLoggedUser == null) {
            mLoggedUser = DennikUser.getLoggedUser(context);
        }

        return mLoggedUser;
    }

    public void saveLoggedUser(Context context, DennikUser dennikUser, boolean saveAsNewUser) {
        mLoggedUser = dennikUser;
        DennikUser.saveUser(context, dennikUser);
        BaseApplication.getInstance().getSharedPrefsData().clearSyncTimestamps();
        BaseApplication.getInstance().getSharedPrefsData().setLoginLauncherWasOpened(true);
        BaseApplication.getInstance().getSharedPrefsData().setSubscriptionLauncherOpened(true);
        BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().updateUserId();
        BaseApplication.getInstance().getCappingTracker().refreshUserState();

        // Runs after the user is saved, so the cookie reflects the user just stored. dennikUser
        // must be non-null here, because this line dereferences the cached field.
        mLoggedUser.saveTokenToCookie();

        if (saveAsNewUser) {
            mLoggedUser.createAccount(context);
            mLoggedUser.removeRealmUserData();
            BaseApplication.getInstance().getAppData().mFollowsShouldBeLoaded = true;
            BaseApplication.getInstance().getAppData().mBookmarksShouldBeLoaded = true;
            BaseApplication.getInstance().getAppData().mContainsMoreBookmarkAudioPostsToLoad = true;
        }
    }

    public void logout() {
        if (getLoggedUser() != null) {
            getLoggedUser().logout(context);
            mLoggedUser = null;
            BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().updateUserId();
            BaseApplication.getInstance().getCappingTracker().refreshUserState();
        }

        // Google sign-out runs even when no user was logged in, so a leftover Google session is
        // cleared either way.
        BaseApplication.getInstance().getGoogleLoginManager().signOut();
    }

}
