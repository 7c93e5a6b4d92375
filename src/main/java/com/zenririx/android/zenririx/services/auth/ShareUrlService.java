/*
 * Sends the path of a stored article's URL to the auth server's share endpoint and posts the
 * reply, which may carry a URL, to the main thread. shareUrl puts the article id in an intent
 * extra, initParams reads it, and handleLoad looks the article up in Realm by that id. The host
 * part is cut from the article URL so only what follows it is sent. When URL parsing fails, the
 * exception is recorded and a fallback strips the http prefix and known domain strings instead.
 */
package com.zenririx.android.zenririx.services.auth;

import android.content.Context;
import android.content.Intent;

import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.callers.AuthServiceCaller;
import com.zenririx.android.zenririx.data.realm.Post;
import com.zenririx.android.zenririx.services.BaseIntentService;
import com.zenririx.android.zenririx.services.BaseResponse;
import com.zenririx.android.zenririx.utils.StringUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.net.URL;

import retrofit2.Response;

public class ShareUrlService extends BaseIntentService<ShareUrlService.ShareUrlResponse>{
    private static final String PARAM_ARTICLE_ID = "PARAM_EMAIL";
    private String mArticleId;

    public ShareUrlService () {
        super("ShareUrlService", ShareUrlResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mArticleId = intent.getStringExtra(PARAM_ARTICLE_ID);
    }

    @Override
    public void handleLoad() throws IOException {
        AuthServiceCaller request = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class);
        Post post = Post.find(getRealm(), mArticleId);
        //Only the path of the article URL is sent
        String articleUrl = post.getUrl();
        String url;
        try {
            String domain = new URL(articleUrl).getHost();
            url = articleUrl.substring(articleUrl.indexOf(domain) + domain.length());
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            //Just in case the - .getHost() fails
            url = StringUtils.removeHttpPrefix(articleUrl);
            // The longer domain is checked first because it contains the shorter one; replacing
            // the shorter one first would leave an "e." prefix behind.
            if (url.contains("e.news.example")) {
                url = url.replace("e.news.example", "");
            } else if (url.contains("news.example")) {
                url = url.replace("news.example", "");
            }
        }

        // The request carries the device-token header.
        Response<ShareUrlResponse> responseResponse = request.shareArticleUrl(BaseApplication.getInstance().getDeviceTokenHeaderValue(), url).execute();

        if (responseResponse.isSuccessful()) {
            BaseApplication.postOnMain(responseResponse.body());
        } else {
            handleServerError(responseResponse);
        }
    }

    @Override
    public ShareUrlResponse getResponseObject(Exception e) {
        return new ShareUrlResponse(e);
    }

    public static void shareUrl(Context context, String articleId) {
        Intent intent = new Intent(context, ShareUrlService.class);
        intent.putExtra(PARAM_ARTICLE_ID, articleId);

        context.startService(intent);
    }

    @Override
    public void modifyResponseObject(ShareUrlResponse response) {

    }

    public static class ShareUrlResponse extends BaseResponse {

        /**
         * Mirrors the nested data object of the server reply.
         */
        class Data {
            public String url;
        }

        private Data data;

        public String getUrl() {
            // Returns null when the reply has no data block or that block has no url.
            if (data == null || data.url == null) {
                return null;
            }
            return data.url;
        }

        public ShareUrlResponse(Exception e) {
            super(e);
        }
    }
}
