package com.zenririx.android.zenririx.services.auth;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.callers.AuthServiceCaller;
import com.zenririx.android.zenririx.data.SharedPreferencesData;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.BaseIntentService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import io.realm.RealmResults;

import java.io.IOException;
import java.util.Date;

import retrofit2.Response;

/**
 * Loads the subscriptions of the device's user, stores them and records when a load last succeeded
 * or first failed. Access comes only from what the server answers. When the right to read full
 * articles changes, every stored post is marked for reload and PostNeedsToBeReloaded is posted.
 */
public class SubscriptionsService extends BaseIntentService<SubscriptionsResponse> {

    public SubscriptionsService() {
        super("SubscriptionsService", SubscriptionsResponse.class);
    }

    @Override
    public void initParams(Intent intent) {

    }

    @Override
    public void handleLoad() throws IOException {
        AuthServiceCaller caller = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class);

        // Same call as the inline copy in UpgradeService: device token header and app source.
        Response<SubscriptionsResponse> response;
        try {
            response = caller.loadSubscriptions(BaseApplication.getInstance().getDeviceTokenHeaderValue(), "zenririx_app").execute();
        } catch (IOException e) {
            markLoadFailed();
            throw e;
        }

        if (response.isSuccessful()) {
            SubscriptionsResponse subscriptionsResponse = response.body();
            if (subscriptionsResponse.isOk()) {
                SharedPreferencesData prefs = BaseApplication.getInstance().getSharedPrefsData();
                BaseApplication.getInstance().getSubscriptionsData().setSubscriptions(subscriptionsResponse.subscriptions);
                BaseApplication.getInstance().getCappingTracker().refreshUserState();
                prefs.setLastSuccessSubscriptionLoad();
                prefs.setShouldShowSubError(false);
                BaseApplication.getInstance().getAppData().reloadSubscriptions = false;

                boolean canReadArticles = BaseApplication.getInstance().getSubscriptionsData().canReadFullArticles();
                if (canReadArticles != prefs.getLastValueCanReadArticles()) {
                    prefs.setLastValueCanReadArticles(canReadArticles);
                    // Stored content was fetched with the old access, so every post is fetched
                    // again before it is shown.
                    RealmResults<Post> posts = Post.getAll(getRealm());
                    getRealm().beginTransaction();
                    for (Post post : posts) {
                        post.reload = true;
                    }
                    getRealm().commitTransaction();
                    BaseApplication.postOnMain(new PostNeedsToBeReloaded());
                }
            } else {
                markLoadFailed();
            }
            BaseApplication.postOnMain(subscriptionsResponse);
        } else {
            markLoadFailed();
            handleServerError(response);
        }
    }

    /**
     * Only the first failure after a success is stamped; shouldShowSubError measures from it.
     */
    private void markLoadFailed() {
        SharedPreferencesData prefs = BaseApplication.getInstance().getSharedPrefsData();
        if (prefs.getFirstSubscriptionLoadFail() == null) {
            prefs.setFirstSubscriptionLoadFail(new Date().getTime());
        }
    }

    @Override
    public SubscriptionsResponse getResponseObject(Exception e) {
        return new SubscriptionsResponse(e);
    }

    @Override
    public void modifyResponseObject(SubscriptionsResponse response) {

    }

    public static void loadSubscriptions(Context context) {
        try {
            context.startService(new Intent(context, SubscriptionsService.class));
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static class PostNeedsToBeReloaded {
    }
}
