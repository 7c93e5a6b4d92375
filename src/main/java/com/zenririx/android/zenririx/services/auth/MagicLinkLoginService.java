/*
 * Logs in with a magic-link token, stores the returned user and loads subscriptions. login puts
 * the token into an intent extra, initParams reads it into a field, and handleLoad sends it with
 * the stored device token. On an OK reply the access token is copied onto the user before the user
 * is saved, user meta is parsed from the same JSON and the subscription error flag is set before
 * subscriptions load. The parsed reply is posted to the main thread whether it was OK or not.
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

public class MagicLinkLoginService extends BaseIntentService<MagicLinkLoginService.MagicLinkLoginResponse> {

    private static final String PARAM_TOKEN = "PARAM_TOKEN";

    private String mToken;

    public MagicLinkLoginService() {
        super("LoginService", MagicLinkLoginService.MagicLinkLoginResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mToken = intent.getStringExtra(PARAM_TOKEN);
    }

    @Override
    public void handleLoad() throws IOException, JSONException {
        AuthServiceCaller service = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class);

        Response<JsonObject> userResponse =
                service.loginWithMagicLinkToken(mToken, mToken,
                        BaseApplication.getInstance().getSharedPrefsData().getDeviceToken(), "zenririx_app").execute();
        if (userResponse.isSuccessful()) {

            // Parsed once so the same JSON serves both Gson and parseUserMeta.
            JSONObject json = getJSONObjectResponse(userResponse);
            MagicLinkLoginResponse loginResponse = new Gson().fromJson(json.toString(), MagicLinkLoginResponse.class);
            if (loginResponse.isOk()) {
                // The token comes in the access object and must be set on the user before it is
                // saved.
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
    public MagicLinkLoginService.MagicLinkLoginResponse getResponseObject(Exception e) {
        return new MagicLinkLoginService.MagicLinkLoginResponse(e);
    }

    public static void login(Context context, String token) {
        Intent intent = new Intent(context, MagicLinkLoginService.class);
        intent.putExtra(PARAM_TOKEN, token);

        context.startService(intent);
    }

    @Override
    public void modifyResponseObject(MagicLinkLoginService.MagicLinkLoginResponse response) {}

    public static class MagicLinkLoginResponse extends BaseResponse {
        public DennikUser user;
        public MagicLinkLoginResponse.Access access;

        private static final String AUTH_FAILED = "auth_failed";

        public MagicLinkLoginResponse(Exception e) {
            super(e);
        }

        /**
         * True only when the error code equals auth_failed; any other code or a null error gives
         * false.
         */
        public boolean isWrongEmailOrPassError() {
            return AUTH_FAILED.equals(this.getError());
        }

        /**
         * Its own Access type, shaped like the password login's: a single token string.
         */
        public static class Access {
            public String token;
        }
    }

}
