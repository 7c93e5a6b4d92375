/*
 * Declares the Retrofit endpoints for account work: subscriptions, Google Play purchase
 * verification, user info, device tokens, password, Google and magic-link sign-in, account
 * creation, logout and article-URL sharing. Each method only builds a Call, and nothing is sent
 * until the caller executes or enqueues it. Relative paths resolve against the base URL of the
 * Retrofit instance that creates the proxy. Authenticated calls take the token as the raw
 * Authorization header value, so any scheme prefix must already be in the string. Retrofit skips
 * null @Query, @Field and @Header values, so passing null drops that parameter instead of sending
 * it empty.
 */
package com.zenririx.android.zenririx.callers;

import com.zenririx.android.zenririx.services.auth.FixUserIdService;
import com.zenririx.android.zenririx.services.auth.GetDeviceTokenService;
import com.zenririx.android.zenririx.services.auth.LogoutService;
import com.zenririx.android.zenririx.services.auth.SendMagicLinkService;
import com.zenririx.android.zenririx.services.auth.ShareUrlService;
import com.zenririx.android.zenririx.services.auth.SubscriptionsResponse;
import com.zenririx.android.zenririx.services.auth.UserCreateService;
import com.zenririx.android.zenririx.services.auth.VerifyPurchaseService;
import com.google.gson.JsonObject;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AuthServiceCaller {

    @GET("api/v3/users/subscriptions")
    Call<SubscriptionsResponse> loadSubscriptions(
            @Header("Authorization") String token,
            @Query("source") String source
    );

    /**
     * The body object is serialized by the converter configured on the Retrofit instance, not
     * form-encoded like most other calls here.
     */
    @POST("api/v1/google-play-billing/verify-purchase/")
    Call<VerifyPurchaseService.VerifyPurchaseResponse> verifyPurchase(
            @Header("Authorization") String accessToken,
            @Body VerifyPurchaseService.VerifyPaymentBody data
    );

    @GET("api/v1/user/info")
    Call<FixUserIdService.UserInfoResponse> getUserInfo(
        @Header("Authorization") String accessToken
    );

    /**
     * Same endpoint as getUserInfo, but it returns the unparsed body so the caller can read fields
     * the typed response does not map; the caller must close the body after reading it.
     */
    @GET("api/v1/user/info")
    Call<ResponseBody> getUserInfoJson(
            @Header("Authorization") String accessToken
    );

    @FormUrlEncoded
    @POST("api/v1/users/get-device-token")
    Call<GetDeviceTokenService.DeviceTokenResponse> getDeviceToken(
            @Field("device_id") String deviceId,
            @Field("access_token") String accessToken
    );

    @FormUrlEncoded
    @POST("api/v1/users/login/")
    Call<JsonObject> login(
            @Field("device_token") String deviceToken,
            @Field("email") String email,
            @Field("password") String password,
            @Field("source") String source
    );

    @FormUrlEncoded
    @POST("api/v1/users/google-token-sign-in")
    Call<JsonObject> loginWithGoogle(
        @Field("device_token") String deviceToken,
        @Field("id_token") String idToken,
        @Field("gsi_auth_code") String code,
        @Field("create_access_token") boolean createAccessToken,
        @Field("source") String source
    );

    @FormUrlEncoded
    @POST("api/v1/users/create/")
    Call<UserCreateService.UserCreateResponse> createUser(
            @Header("Authorization") String accessToken,
            @Field("device_token") String deviceToken,
            @Field("email") String email,
            @Field("source") String source
    );

    @FormUrlEncoded
    @POST("api/v1/users/logout/")
    Call<LogoutService.LogoutResponse> logout(
            @Header("Authorization") String accessToken,
            @Field("nothing") String nothing
    );

    @FormUrlEncoded
    @POST("api/v1/magic-link/send")
    Call<SendMagicLinkService.SendMagicLinkResponse> sendMagicLink(
            @Field("email") String email,
            @Field("source") String source
    );

    // the autologin token goes both into the form body and the query string
    @FormUrlEncoded
    @POST("api/v1/users/autologin-token-login")
    Call<JsonObject> loginWithMagicLinkToken(
            @Field("autologin_token") String tokenInBody,
            @Query("autologin_token") String tokenInQuery,
            @Field("device_token") String deviceToken,
            @Field("source") String source
    );

    @FormUrlEncoded
    @POST("api/v1/content/share-url")
    Call<ShareUrlService.ShareUrlResponse> shareArticleUrl(
            @Header("Authorization") String accessToken,
            @Field("url") String articleUrl
    );
}
