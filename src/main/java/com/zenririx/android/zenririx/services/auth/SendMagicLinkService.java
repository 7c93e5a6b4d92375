/*
 * Asks the auth server to send a login link to the given email address and posts the server's
 * reply to the main thread. sendMagicLink stores the address in an intent extra, initParams reads
 * it into a field, and handleLoad sends it with a fixed client string. Nothing is stored locally
 * by this service.
 */
package com.zenririx.android.zenririx.services.auth;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.callers.AuthServiceCaller;
import com.zenririx.android.zenririx.services.BaseIntentService;
import com.zenririx.android.zenririx.services.BaseResponse;

import java.io.IOException;

import retrofit2.Response;

public class SendMagicLinkService extends BaseIntentService<SendMagicLinkService.SendMagicLinkResponse> {

    private static final String PARAM_EMAIL = "PARAM_EMAIL";

    private String mEmail;

    public SendMagicLinkService() {
        super("SendMagicLinkService", SendMagicLinkService.SendMagicLinkResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mEmail = intent.getStringExtra(PARAM_EMAIL);
    }

    @Override
    public void handleLoad() throws IOException{
        AuthServiceCaller service = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class);

        Response<SendMagicLinkService.SendMagicLinkResponse> httpResponse =
                service.sendMagicLink(mEmail, "dnapp").execute();
        if (httpResponse.isSuccessful()) {

            // The body is posted as received; no status is set locally.
            SendMagicLinkService.SendMagicLinkResponse response = httpResponse.body();
            BaseApplication.postOnMain(response);
        } else {
            // An HTTP failure goes to handleServerError and nothing is posted from here.
            handleServerError(httpResponse);
        }
    }

    @Override
    public SendMagicLinkService.SendMagicLinkResponse getResponseObject(Exception e) {
        return new SendMagicLinkService.SendMagicLinkResponse(e);
    }

    public static void sendMagicLink(Context context, String email) {
        Intent intent = new Intent(context, SendMagicLinkService.class);
        intent.putExtra(PARAM_EMAIL, email);

        context.startService(intent);
    }

    @Override
    public void modifyResponseObject(SendMagicLinkService.SendMagicLinkResponse response) {}

    /**
     * Adds no fields of its own.
     */
    public static class SendMagicLinkResponse extends BaseResponse {
        public SendMagicLinkResponse(Exception e) {
            super(e);
        }
    }

}
