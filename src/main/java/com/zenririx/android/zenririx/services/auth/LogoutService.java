/*
 * Logs the user out, calling the server only when a device token is stored. Without a stored token
 * the local logout happens at once and an OK response is posted. With a token, the server logout
 * runs and local data is cleared only if the server replies OK; the server's body is then posted
 * either way. An HTTP failure goes to handleServerError and posts nothing from here.
 */
package com.zenririx.android.zenririx.services.auth;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.callers.AuthServiceCaller;
import com.zenririx.android.zenririx.services.BaseIntentService;
import com.zenririx.android.zenririx.services.BaseResponse;

import java.io.IOException;

import retrofit2.Response;

public class LogoutService extends BaseIntentService<LogoutService.LogoutResponse> {

    public LogoutService() {
        super("LogoutService", LogoutResponse.class);
    }

    @Override
    public void initParams(Intent intent) {

    }

    @Override
    public void handleLoad() throws IOException {

        AuthServiceCaller service = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class);

        String deviceToken = BaseApplication.getInstance().getSharedPrefsData().getDeviceToken();
        // Default reply, used as is only on the no-token path.
        LogoutService.LogoutResponse response = new LogoutResponse();

        if (TextUtils.isEmpty(deviceToken)) {
            BaseApplication.getInstance().getAppData().logout();
            response.setStatusOk();
        }else {
            // Sends the device-token header rather than the auth-token header; the second argument
            // is null.
            Response<LogoutResponse> serviceResponse = service.logout(BaseApplication.getInstance().getDeviceTokenHeaderValue(), null).execute();
            if (serviceResponse.isSuccessful()) {
                response = serviceResponse.body();
                // A reply that is not OK keeps the local session and is still posted below.
                if (response.isOk()) {
                    BaseApplication.getInstance().getAppData().logout();
                }
            } else {
                handleServerError(serviceResponse);
                // Returns so the default response is not posted after the server error has been
                // handled.
                return;
            }
        }
        BaseApplication.postOnMain(response);
    }

    @Override
    public LogoutService.LogoutResponse getResponseObject(Exception e) {
        return new LogoutResponse(e);
    }

    @Override
    public void modifyResponseObject(LogoutService.LogoutResponse response) {

    }

    public static void logout(Context context) {
        Intent intent = new Intent(context, LogoutService.class);

        context.startService(intent);
    }

    public static class LogoutResponse extends BaseResponse {

        public LogoutResponse() {
        }

        public LogoutResponse(Exception e) {
            super(e);
        }
    }
}
