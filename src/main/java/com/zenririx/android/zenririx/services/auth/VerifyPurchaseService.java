package com.zenririx.android.zenririx.services.auth;

import android.content.Context;
import android.content.Intent;

import com.android.billingclient.api.Purchase;
import com.zenririx.android.zenririx.BaseApplication;
import com.zenririx.android.zenririx.callers.AuthServiceCaller;
import com.zenririx.android.zenririx.data.InAppPurchase;
import com.zenririx.android.zenririx.services.BaseIntentService;
import com.zenririx.android.zenririx.services.BaseResponse;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

import retrofit2.Response;

/**
 * Sends Google Play receipts to the server for verification, for a new purchase or a restore.
 * Nothing is granted here: after the server accepts them, new purchases are acknowledged in the
 * store and subscriptions are reloaded, and access follows from what that load answers.
 */
public class VerifyPurchaseService extends BaseIntentService<VerifyPurchaseService.VerifyPurchaseResponse> {

    private static final String PARAM_RECEIPTS = "PARAM_RECEIPTS";
    private static final String PARAM_IS_RESTORE = "PARAM_IS_RESTORE";

    private ArrayList<String> mReceipts;
    private boolean mIsRestore;
    private String mActivatedSubId;

    public VerifyPurchaseService() {
        super("VerifyPurchaseService", VerifyPurchaseResponse.class);
    }

    @Override
    public void initParams(Intent intent) {
        mReceipts = intent.getStringArrayListExtra(PARAM_RECEIPTS);
        mIsRestore = intent.getBooleanExtra(PARAM_IS_RESTORE, false);
        // A new purchase names the product it activates; a restore leaves it null, which is how
        // listeners tell the two apart.
        mActivatedSubId = null;
        if (!mIsRestore) {
            try {
                mActivatedSubId = new Purchase(mReceipts.get(0), "").getProducts().get(0);
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                mActivatedSubId = "";
            }
        }
    }

    @Override
    public void handleLoad() throws IOException, JSONException {
        AuthServiceCaller service = BaseApplication.getInstance().getRestAdapters().getAuthRestAdapter().create(AuthServiceCaller.class);

        VerifyPaymentBody body = new VerifyPaymentBody(mReceipts, BaseApplication.getInstance().mOpenedArticleIdForSubscription);
        Response<VerifyPurchaseResponse> response = service.verifyPurchase(BaseApplication.getInstance().getDeviceTokenHeaderValue(), body).execute();
        if (response.isSuccessful()) {
            VerifyPurchaseResponse verifyResponse = response.body();
            modifyResponseObject(verifyResponse);
            if (verifyResponse.isOk()) {
                // Restored purchases are acknowledged already; only new ones need it.
                if (!mIsRestore) {
                    for (String receipt : mReceipts) {
                        String orderId = new Purchase(receipt, "").getOrderId();
                        if (orderId != null) {
                            InAppPurchase.markAsAcknowledged(orderId);
                        }
                    }
                }
                SubscriptionsService.loadSubscriptions(this);
            }
            BaseApplication.postOnMain(verifyResponse);
        } else {
            handleServerError(response);
        }
    }

    @Override
    public VerifyPurchaseResponse getResponseObject(Exception e) {
        VerifyPurchaseResponse response = new VerifyPurchaseResponse(e);
        modifyResponseObject(response);
        return response;
    }

    @Override
    public void modifyResponseObject(VerifyPurchaseResponse response) {
        response.mActivatedSubId = mActivatedSubId;
    }

    public static void verifyPurchase(Context context, String receipt) {
        ArrayList<String> receipts = new ArrayList<>();
        receipts.add(receipt);
        start(context, receipts, false);
    }

    public static void verifyRestoration(Context context, List<String> receipts) {
        start(context, new ArrayList<>(receipts), true);
    }

    private static void start(Context context, ArrayList<String> receipts, boolean isRestore) {
        Intent intent = new Intent(context, VerifyPurchaseService.class);
        intent.putStringArrayListExtra(PARAM_RECEIPTS, receipts);
        intent.putExtra(PARAM_IS_RESTORE, isRestore);
        context.startService(intent);
    }

    /**
     * Sent as JSON: the raw purchase JSONs as the store signed them, and the article that led to
     * the purchase, if any.
     */
    public static class VerifyPaymentBody {
        public List<String> receipts;
        public String article_id;

        public VerifyPaymentBody(List<String> receipts, String articleId) {
            this.receipts = receipts;
            this.article_id = articleId;
        }
    }

    public static class VerifyPurchaseResponse extends BaseResponse {
        /**
         * Product id of a new purchase, null for a restore; set by the service, not the server.
         */
        public transient String mActivatedSubId;

        public VerifyPurchaseResponse(Exception e) {
            super(e);
        }
    }
}
