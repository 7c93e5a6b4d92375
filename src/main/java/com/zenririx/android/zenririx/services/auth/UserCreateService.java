/*
 * Creates an account from an email address and, when the server accepts it, stores the returned
 * user as the logged-in one. The static createUser puts the email in the start intent, initParams
 * reads it back into mEmail, and handleLoad sends it to the auth endpoint together with the device
 * token header and value. After an OK answer the user is saved, then the subscription and user
 * info loads are started. Every 2xx answer is posted to the main thread as a UserCreateResponse,
 * while other HTTP codes go to handleServerError.
 */
package com.zenririx.android.zenririx.services.auth;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.callers.AuthServiceCaller;
import com.zenririx.android.zenririx.data.DennikUser;
import com.zenririx.android.zenririx.services.BaseIntentService;
import com.zenririx.android.zenririx.services.BaseResponse;

import java.io.IOException;

import retrofit2.Response;

/**
 * Registers a new account for an email address and, when the server creates it, logs the new user
 * in the way LoginWithPassService does.
 */
public class UserCreateService extends BaseIntentService<UserCreateService.UserCreateResponse> {

    /**
     * Intent extra key written by createUser and read by initParams.
     */
    private static final String PARAM_EMAIL = "PARAM_EMAIL";

    private String mEmail;

    public UserCreateService() {
        super("UserCreateService", UserCreateResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        // With no extra this is null, and handleLoad sends that null unchanged.
        mEmail = intent.getStringExtra(PARAM_EMAIL);
    }

    @Override
    public void handleLoad() throws IOException {
        AuthServiceCaller service = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class);

        // Sends the device token header value, the stored device token, the email and the fixed
        // string "zenririx_app".
        Response<UserCreateResponse> response = service.createUser(BaseApplication.getInstance().getDeviceTokenHeaderValue(),
                BaseApplication.getInstance().getSharedPrefsData().getDeviceToken(), mEmail, "zenririx_app").execute();
        if (response.isSuccessful()) {
            UserCreateResponse createResponse = response.body();
            // A 2xx body that is not OK skips saving and both loads, and listeners read the reason
            // through isEmailTaken or isWrongEmail.
            if (createResponse.isOk()) {
                // As in the other logins, the access token is copied into the user before saving.
                createResponse.user.token = createResponse.access.token;
                BaseApplication.getInstance().getAppData().saveLoggedUser(this, createResponse.user, true);
                // The flag is set after the user is saved and before the subscription load is
                // started.
                BaseApplication.getInstance().getSharedPrefsData().setShouldShowSubError(true);
                SubscriptionsService.loadSubscriptions(this);
                UserInfoService.loadUserInfo(this);
            }
            // Posted on success and failure alike; listeners tell them apart by status and error.
            BaseApplication.postOnMain(createResponse);
        } else {
            // Only non-2xx answers reach this branch, and none of them is posted from this method.
            handleServerError(response);
        }
    }

    @Override
    public UserCreateResponse getResponseObject(Exception e) {
        // Wraps a failure in this service's response type so listeners get the same class on every
        // path.
        return new UserCreateResponse(e);
    }

    @Override
    public void modifyResponseObject(UserCreateResponse response) {}

    /**
     * Public entry point that starts the service with the email as its only parameter.
     */
    public static void createUser(Context context, String email) {
        Intent intent = new Intent(context, UserCreateService.class);
        intent.putExtra(PARAM_EMAIL, email);

        context.startService(intent);
    }

    public static class UserCreateResponse extends BaseResponse {
        public DennikUser user;
        public LoginWithPassService.LoginResponse.Access access;

        /**
         * Error codes are compared with the constant first, so a null error gives false. For
         * example, an error of "email_taken" makes isEmailTaken true and isWrongEmail false.
         */
        private static final String EMAIL_TAKEN = "email_taken";
        private static final String WRONG_EMAIL = "invalid_email";

        public UserCreateResponse(Exception e) {
            super(e);
        }

        public boolean isEmailTaken() {
            return EMAIL_TAKEN.equals(getError());
        }

        public boolean isWrongEmail() {
            return WRONG_EMAIL.equals(getError());
        }
    }
}
