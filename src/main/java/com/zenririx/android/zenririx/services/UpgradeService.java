/*
 * Re-establishes the logged-in session through three chained calls on the auth adapter: user info,
 * then a new device token, then a subscription refresh. Each call runs only if the one before it
 * succeeded. The device token saved in the second step is stored in shared prefs before the
 * subscription request, whose header comes from getDeviceTokenHeaderValue(). When the user-info
 * call returns successfully, an UpgradeResponse is posted to the main thread; otherwise the
 * failure goes to handleServerError.
 */
package com.zenririx.android.zenririx.services;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.callers.AuthServiceCaller;
import com.zenririx.android.zenririx.services.auth.FixUserIdService;
import com.zenririx.android.zenririx.services.auth.GetDeviceTokenService;
import com.zenririx.android.zenririx.services.auth.SubscriptionsResponse;

import java.io.IOException;

import retrofit2.Response;

public class UpgradeService extends BaseIntentService<UpgradeService.UpgradeResponse> {

    public UpgradeService() {
        super("UpgradeService", UpgradeResponse.class);
    }

    @Override
    public void initParams(Intent intent) {

    }

    @Override
    public void handleLoad() throws IOException {
        AuthServiceCaller caller = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter()
                .create(AuthServiceCaller.class);

        Response<FixUserIdService.UserInfoResponse> userInfoResponse = caller.getUserInfo(BaseApplication.getInstance().getAuthTokenHeaderValue()).execute();
        if (userInfoResponse.isSuccessful()) {
            // A successful HTTP reply whose body is not ok skips the rest of the chain and ends
            // with an error response.
            boolean continueWithThisService = userInfoResponse.body().isOk();
            boolean connectionSelfOk = false;
            boolean isSubscriptionError = false;

            // next action - register for new token
            if (continueWithThisService) {
                Response<GetDeviceTokenService.DeviceTokenResponse> getDeviceTokenResponse = caller.getDeviceToken(BaseApplication.getInstance().getPhoneDeviceId(), BaseApplication.getInstance().getLoggedUser().token).execute();
                if (getDeviceTokenResponse.isSuccessful()) {
                    GetDeviceTokenService.DeviceTokenResponse loadedDeviceTokenResponse = getDeviceTokenResponse.body();
                    // A missing body or an empty token counts as failure and leaves
                    // connectionSelfOk false.
                    if (loadedDeviceTokenResponse != null && !TextUtils.isEmpty(loadedDeviceTokenResponse.device_token)) {
                        BaseApplication.getInstance().getSharedPrefsData().setDeviceToken(loadedDeviceTokenResponse.device_token);
                        connectionSelfOk = true;

                        // try to refresh subscriptions
                        try {
                            // Subscription failures of any kind, including thrown exceptions, only
                            // set isSubscriptionError and never turn the overall response into an
                            // error.
                            Response<SubscriptionsResponse> subsResp = caller.loadSubscriptions(BaseApplication.getInstance().getDeviceTokenHeaderValue(), "zenririx_app").execute();
                            if (subsResp.isSuccessful()) {
                                SubscriptionsResponse subsBody = subsResp.body();
                                if (subsBody.isOk()) {
                                    BaseApplication.getInstance().getSubscriptionsData().setSubscriptions(subsBody.subscriptions);
                                } else {
                                    isSubscriptionError = true;
                                }
                            } else {
                                isSubscriptionError = true;
                            }
                        } catch (Exception e) {
                            isSubscriptionError = true;
                        }
                    }
                }
            }

            UpgradeService.UpgradeResponse response;
            // Success depends only on getting a device token. For example, a saved token with
            // failed subscriptions gives an ok response with isSubscriptionError set to true.
            if (connectionSelfOk) {
                response = new UpgradeService.UpgradeResponse();
                response.setStatusOk();
                response.isSubscriptionError = isSubscriptionError;

                if (isSubscriptionError) {
                    // Persisted in shared prefs, so the error outlives this response.
                    BaseApplication.getInstance().getSharedPrefsData().setShouldShowSubError(true);
                }
            } else {
                // A plain RuntimeException marks the failure without a specific cause.
                response = new UpgradeService.UpgradeResponse(new RuntimeException());
            }

            BaseApplication.postOnMain(response);
        } else {
            handleServerError(userInfoResponse);
            return;
        }
    }

    @Override
    public UpgradeResponse getResponseObject(Exception error) {
        return new UpgradeResponse(error);
    }

    @Override
    public void modifyResponseObject(UpgradeResponse response) {

    }

    /**
     * Exceptions from startService are not caught here and reach the caller.
     */
    public static void upgrade(Context ctx) {
        ctx.startService(new Intent(ctx, UpgradeService.class));
    }

    public static class UpgradeResponse extends BaseResponse {
        /**
         * Set only on success responses, so error responses keep false.
         */
        public boolean isSubscriptionError = false;

        public UpgradeResponse() {

        }

        public UpgradeResponse(Exception e) {
            super(e);
        }
    }
}
