/*
 * Logs in with email and password, stores the returned user and starts follow-up loads. login puts
 * both values into intent extras, initParams reads them into fields, and handleLoad sends them
 * with the stored device token. On an OK reply the access token is copied onto the user before
 * saving, user meta is parsed from the same JSON, the subscription error flag is set, and both
 * subscriptions and user info are loaded. The parsed reply is posted to the main thread whether it
 * was OK or not.
 */
package com.zenririx.android.zenririx.services.auth;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.callers.AuthServiceCaller;
import com.zenririx.android.zenririx.data.DennikUser;
import com.zenririx.android.zenririx.services.BaseIntentService;
import com.zenririx.android.zenririx.services.BaseResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class LoginWithPassService extends BaseIntentService<LoginWithPassService.LoginResponse> {

    private static final String PARAM_EMAIL = "PARAM_EMAIL";
    private static final String PARAM_PASS = "PARAM_PASS";

    private String mEmail;
    private String mPass;

    public LoginWithPassService() {
        super("LoginService", LoginResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        // handleLoad sends these fields as they are; a missing extra leaves them null.
        mEmail = intent.getStringExtra(PARAM_EMAIL);
        mPass = intent.getStringExtra(PARAM_PASS);
    }

    @Override
    public void handleLoad() throws JSONException, IOException {
        AuthServiceCaller service = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class);

        Response<JsonObject> userResponse =
                service.login(BaseApplication.getInstance().getSharedPrefsData().getDeviceToken(),
                        mEmail, mPass, "zenririx_app").execute();
        if (userResponse.isSuccessful()) {

            // Parsed once so the same JSON serves both Gson and parseUserMeta.
            JSONObject json = getJSONObjectResponse(userResponse);
            LoginResponse loginResponse = new Gson().fromJson(json.toString(), LoginResponse.class);
            if (loginResponse.isOk()) {
                // The token must be copied onto the user before saveLoggedUser, or the saved user
                // would lack it.
                loginResponse.user.token = loginResponse.access.token;
                BaseApplication.getInstance().getAppData().saveLoggedUser(this, loginResponse.user, true);
                UserInfoService.parseUserMeta(this, json);
                BaseApplication.getInstance().getSharedPrefsData().setShouldShowSubError(true);
                SubscriptionsService.loadSubscriptions(this);
                // Unlike the Google and magic-link logins, this path also loads user info.
                UserInfoService.loadUserInfo(this);
            }
            // Posted for OK and not-OK replies alike, so listeners can call
            // isWrongEmailOrPassError.
            BaseApplication.postOnMain(loginResponse);
        } else {
            handleServerError(userResponse);
        }
    }

    @Override
    public LoginResponse getResponseObject(Exception e) {
        return new LoginResponse(e);
    }

    public static void login(Context context, String email, String pass) {
        Intent intent = new Intent(context, LoginWithPassService.class);
        intent.putExtra(PARAM_EMAIL, email);
        intent.putExtra(PARAM_PASS, pass);

        context.startService(intent);
    }

    @Override
    public void modifyResponseObject(LoginResponse response) {}

    public static class LoginResponse extends BaseResponse {
        public DennikUser user;
        public Access access;

        private static final String AUTH_FAILED = "auth_failed";

        public LoginResponse(Exception e) {
            super(e);
        }

        /**
         * True only when the error code equals auth_failed; any other code, or a null one, gives
         * false.
         */
        public boolean isWrongEmailOrPassError() {
            return AUTH_FAILED.equals(this.getError());
        }

        /**
         * Holds the access token from the reply; the Google login reply uses this type as well.
         */
        public static class Access {
            public String token;
        }
    }

}
