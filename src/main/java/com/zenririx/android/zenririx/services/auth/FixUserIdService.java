/*
 * Repairs a logged-in user whose stored id is zero by asking the auth server for the user's info
 * and copying the returned id into the saved user. The static trigger starts the service only when
 * a user is logged in with id 0, and handleLoad checks the same condition again before writing.
 * Exceptions while saving are recorded to Crashlytics and not rethrown, and a non-successful HTTP
 * reply goes to handleServerError.
 */
package com.zenririx.android.zenririx.services.auth;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.callers.AuthServiceCaller;
import com.zenririx.android.zenririx.data.DennikUser;
import com.zenririx.android.zenririx.services.BaseIntentService;
import com.zenririx.android.zenririx.services.BaseResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;

import retrofit2.Response;

public class FixUserIdService extends BaseIntentService<FixUserIdService.UserInfoResponse> {


    public FixUserIdService() {
        super("UserInfoService", FixUserIdService.UserInfoResponse.class);
    }

    @Override
    public void initParams(Intent intent) {

    }

    @Override
    public void handleLoad() throws IOException {
        AuthServiceCaller service = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class);

        Response<UserInfoResponse> response =
                service.getUserInfo(BaseApplication.getInstance().getAuthTokenHeaderValue()).execute();
        if (response.isSuccessful()) {
            UserInfoResponse userInfoResponse = response.body();
            if (userInfoResponse.isOk()) {
                // The login state and zero id are checked again here, so a user whose id is
                // already nonzero by now is not overwritten.
                if (BaseApplication.getInstance().isUserLoggedIn() && BaseApplication.getInstance().getLoggedUser().id == 0) {
                    try {
                        DennikUser user = BaseApplication.getInstance().getLoggedUser();
                        // Only the id is taken from the server reply; every other field of the
                        // stored user stays as it was.
                        user.id = userInfoResponse.user.id;
                        DennikUser.saveUser(this, user);
                        // Runs after the user has been saved with the new id.
                        BaseApplication.getInstance().getSharedPrefsData().getNotificationsData().updateUserId();
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        } else {
            handleServerError(response);
        }
    }

    @Override
    public UserInfoResponse getResponseObject(Exception e) {
        // Wraps the exception in the same reply type the successful path uses.
        return new UserInfoResponse(e);
    }

    @Override
    public void modifyResponseObject(UserInfoResponse response) {

    }

    /**
     * Useful when upgrading from mofa to app, the id is not saved correctly in this case
     */
    public static void fixBrokenUserIdFromMofaUpdateIfNeeded(Context context) {
        // Any exception, for example from reading the logged user or starting the service, is
        // recorded instead of thrown to the caller.
        try {
            if (BaseApplication.getInstance().isUserLoggedIn()) {
                if (BaseApplication.getInstance().getLoggedUser().id == 0) {
                    Intent intent = new Intent(context, FixUserIdService.class);
                    context.startService(intent);
                }
            }
        }catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Reply body of the user-info request; only user.id is read from it here.
     */
    public static class UserInfoResponse extends BaseResponse {
        public DennikUser user;

        public UserInfoResponse(Exception e) {
            super(e);
        }
    }
}
