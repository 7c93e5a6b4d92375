package com.zenririx.android.zenririx.services.auth;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.callers.AuthServiceCaller;
import com.zenririx.android.zenririx.data.DennikUser;
import com.zenririx.android.zenririx.services.BaseIntentService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.Date;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Refreshes the logged-in user's name, email and user meta from the user info endpoint, at most
 * once a day unless asked directly.
 */
public class UserInfoService extends BaseIntentService<FixUserIdService.UserInfoResponse> {

    private static final long LOAD_INTERVAL = 24 * 60 * 60 * 1000L;
    private static final String JSON_USER_META = "user_meta";
    private static final String META_ADS_DISABLED = "ads_disabled";

    public UserInfoService() {
        super("UserInfoService", FixUserIdService.UserInfoResponse.class);
    }

    @Override
    public void initParams(Intent intent) {

    }

    @Override
    public void handleLoad() throws IOException, JSONException {
        if (!BaseApplication.getInstance().isUserLoggedIn()) {
            return;
        }
        AuthServiceCaller service = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class);

        // The raw body is read, because the user meta is not part of the typed response.
        Response<ResponseBody> response = service.getUserInfoJson(BaseApplication.getInstance().getAuthTokenHeaderValue()).execute();
        if (response.isSuccessful()) {
            JSONObject json = getJSONObjectResponseFromBody(response);
            FixUserIdService.UserInfoResponse userInfoResponse = new Gson().fromJson(json.toString(), FixUserIdService.UserInfoResponse.class);
            // Re-checked because the user may have logged out while the call was running.
            if (userInfoResponse.isOk() && BaseApplication.getInstance().isUserLoggedIn()) {
                DennikUser user = BaseApplication.getInstance().getLoggedUser();
                // The token and id stay as stored; FixUserIdService repairs a missing id.
                if (userInfoResponse.user != null) {
                    user.uuid = userInfoResponse.user.uuid;
                    user.first_name = userInfoResponse.user.first_name;
                    user.last_name = userInfoResponse.user.last_name;
                    user.email = userInfoResponse.user.email;
                    DennikUser.saveUser(this, user);
                }
                parseUserMeta(this, json);
                user.setLastUserInfoLoadTimestamp(new Date().getTime(), this);
            }
        } else {
            handleServerError(response);
        }
    }

    @Override
    public FixUserIdService.UserInfoResponse getResponseObject(Exception e) {
        return new FixUserIdService.UserInfoResponse(e);
    }

    @Override
    public void modifyResponseObject(FixUserIdService.UserInfoResponse response) {

    }

    /**
     * Reads the "user_meta" object of a login or user info answer into the logged-in user. A
     * missing meta, or one without "ads_disabled" set to 1 or true, leaves ads on.
     */
    public static void parseUserMeta(Context context, JSONObject json) {
        DennikUser user = BaseApplication.getInstance().getLoggedUser();
        if (user == null) {
            return;
        }
        JSONObject meta = json.optJSONObject(JSON_USER_META);
        String adsDisabled = meta == null ? null : String.valueOf(meta.opt(META_ADS_DISABLED));
        user.addsDisabled = "1".equals(adsDisabled) || "true".equalsIgnoreCase(adsDisabled);
        DennikUser.saveUser(context, user);
    }

    public static void loadUserInfo(Context context) {
        if (BaseApplication.getInstance().isUserLoggedIn()) {
            try {
                context.startService(new Intent(context, UserInfoService.class));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Loads when no load is recorded for this user or the last one is at least a day old.
     */
    public static void loadUserInfoIfNeeded(Context context) {
        if (BaseApplication.getInstance().isUserLoggedIn()) {
            Long lastLoad = BaseApplication.getInstance().getLoggedUser().getLastUserInfoLoadTimestamp(context);
            if (lastLoad == null || new Date().getTime() - lastLoad >= LOAD_INTERVAL) {
                loadUserInfo(context);
            }
        }
    }
}
