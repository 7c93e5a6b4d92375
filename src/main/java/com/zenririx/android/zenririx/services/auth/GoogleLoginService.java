/*
 * Logs in with a Google token and auth code, stores the returned user and starts follow-up loads.
 * launchGoogleLogin puts both values into intent extras, initParams reads them back into fields,
 * and handleLoad sends them together with the stored device token. On an OK reply the access token
 * is copied onto the user before the user is saved, user meta is parsed from the same JSON, the
 * subscription error flag is set and subscriptions are loaded. The parsed reply is posted to the
 * main thread whether it was OK or not.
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
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class GoogleLoginService extends BaseIntentService<GoogleLoginService.GoogleLoginResponse> {

    /**
     * Extra keys shared by launchGoogleLogin and initParams; both sides must use the same key.
     */
    private static final String PARAM_TOKEN = "PARAM_TOKEN";
    private static final String PARAM_AUTH_CODE = "PARAM_AUTH_CODE";

    private String mToken;
    private String mAuthCode;

    public GoogleLoginService() {
        super("UserInfoService", GoogleLoginService.GoogleLoginResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mToken = intent.getStringExtra(PARAM_TOKEN);
        mAuthCode = intent.getStringExtra(PARAM_AUTH_CODE);
    }

    @Override
    public void handleLoad() throws IOException, JSONException {
        AuthServiceCaller service = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class);

        // The boolean and the client name string are sent as fixed values on every call.
        Response<JsonObject> userResponse =
                service.loginWithGoogle(BaseApplication.getInstance().getSharedPrefsData().getDeviceToken(),
                        mToken, mAuthCode, true, "zenririx_app").execute();
        if (userResponse.isSuccessful()) {

            // The body is turned into a JSONObject once so the same data feeds both Gson and
            // parseUserMeta.
            JSONObject json = getJSONObjectResponse(userResponse);
            GoogleLoginService.GoogleLoginResponse loginResponse = new Gson().fromJson(json.toString(), GoogleLoginService.GoogleLoginResponse.class);
            if (loginResponse.isOk()) {
                // The token arrives in the separate access object, so it is copied onto the user
                // before saving; saving first would store the user without it.
                loginResponse.user.token = loginResponse.access.token;
                BaseApplication.getInstance().getAppData().saveLoggedUser(this, loginResponse.user, true);
                UserInfoService.parseUserMeta(this, json);
                BaseApplication.getInstance().getSharedPrefsData().setShouldShowSubError(true);
                SubscriptionsService.loadSubscriptions(this);
            }
            // Posted for OK and not-OK replies alike.
            BaseApplication.postOnMain(loginResponse);
        } else {
            handleServerError(userResponse);
        }
    }

    @Override
    public GoogleLoginService.GoogleLoginResponse getResponseObject(Exception e) {
        return new GoogleLoginService.GoogleLoginResponse(e);
    }

    public static void launchGoogleLogin(Context context, String googleToken, String authCode) {
        try {
            Intent intent = new Intent(context, GoogleLoginService.class);
            intent.putExtra(PARAM_TOKEN, googleToken);
            intent.putExtra(PARAM_AUTH_CODE, authCode);
            context.startService(intent);
        } catch (Exception e) {
            // A failure to start the service is recorded to Crashlytics instead of thrown.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    @Override
    public void modifyResponseObject(GoogleLoginService.GoogleLoginResponse response) {}

    public static class GoogleLoginResponse extends BaseResponse {
        public DennikUser user;
        /**
         * Reuses the password login's Access type, which holds just the token string.
         */
        public LoginWithPassService.LoginResponse.Access access;

        public GoogleLoginResponse(Exception e) {
            super(e);
        }
    }

}
