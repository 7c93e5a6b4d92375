/*
 * Fetches a device token from the auth server and stores it in shared preferences, then posts the
 * parsed reply to the main thread. getTokenIfNeeded and handleLoad both skip all work when a token
 * is already stored, so starts after the first success do nothing. The reply is marked OK locally
 * only when it carries a non-empty token.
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

public class GetDeviceTokenService extends BaseIntentService<GetDeviceTokenService.DeviceTokenResponse> {

    public GetDeviceTokenService() {
        super("GetDeviceTokenService", GetDeviceTokenService.DeviceTokenResponse.class);
    }

    @Override
    public void initParams(Intent intent) {

    }

    @Override
    public void handleLoad() throws IOException {

        // When a token is already stored, no request is made and nothing is posted.
        if (TextUtils.isEmpty(BaseApplication.getInstance().getSharedPrefsData().getDeviceToken())) {
            AuthServiceCaller service = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class);

            // The request is keyed by the phone's device id; the second argument is passed as
            // null.
            Response<DeviceTokenResponse> response = service.getDeviceToken(BaseApplication.getInstance().getPhoneDeviceId(), null).execute();
            if (response.isSuccessful()) {

                DeviceTokenResponse loginResponse = response.body();

                if (loginResponse != null) {
                    // An empty or missing token leaves the stored value untouched and the status
                    // as the server sent it.
                    if (!TextUtils.isEmpty(loginResponse.device_token)) {
                        BaseApplication.getInstance().getSharedPrefsData().setDeviceToken(loginResponse.device_token);
                        loginResponse.setStatusOk();
                    }
                }
                // Posted whether or not a token was found.
                BaseApplication.postOnMain(loginResponse);

            } else {
                handleServerError(response);
            }
        }
    }

    @Override
    public GetDeviceTokenService.DeviceTokenResponse getResponseObject(Exception e) {
        return new DeviceTokenResponse(e);
    }

    @Override
    public void modifyResponseObject(GetDeviceTokenService.DeviceTokenResponse response) {

    }

    public static void getTokenIfNeeded(Context context) {
        // Checked here too so no service is started when a token exists; a failing startService is
        // ignored.
        if (TextUtils.isEmpty(BaseApplication.getInstance().getSharedPrefsData().getDeviceToken())) {
            try {
                Intent intent = new Intent(context, GetDeviceTokenService.class);
                context.startService(intent);
            } catch (Exception e) {
                //no need to handle
            }
        }
    }

    public static class DeviceTokenResponse extends BaseResponse {
        public String device_token;

        public DeviceTokenResponse(Exception e) {
            super(e);
        }
        public DeviceTokenResponse() {
            super();
        }
    }
}
